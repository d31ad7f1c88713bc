/*
 * Checks the launch and consent rules: the first launch opens the privacy screen and WeChat setup
 * waits for agreement, a later launch after agreement opens nothing, and without consent the
 * game's status, pay and login requests are answered negatively.
 */
package org.cocos2dx.javascript.pay;

import android.content.Intent;

import com.pp.sdk.PrivActivity;

import org.guixian.wxpay.AgreeActivity;
import org.guixian.wxpay.CommPay;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends GxPayTestBase {
    @Test
    public void firstLaunchAsksConsentThenWeChatIsRegistered() throws Exception {
        WeChatApp.install();
        launch();
        // peek keeps the intent queued for agree().
        Intent priv = shadowOf(app).peekNextStartedActivity();
        assertEquals(PrivActivity.class.getName(), priv.getComponent().getClassName());
        assertFalse("DoInit stops before WeChat without consent", GxPay.isInit);

        agree();
        GxPay.DoLogin();
        assertTrue(GxPay.isInit);
        assertTrue(CommPay.checkWx(false));

        // Empties the queue so only what the second launch starts is seen.
        shadowOf(app).clearNextStartedActivities();
        launch();
        assertNull("no privacy screen after consent", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutConsentTheJavaScriptSideHearsNo() throws Exception {
        launch();
        // The device is marked paid, so a 0 can only mean the server was not asked.
        server.markPaid(DEVICE_ID);
        assertEquals("the server is not asked", 0, GxPay.getUserStatus());
        // With a pending pay and then a pending login, checkPremissionBack returns true each time;
        // after the second call OPER_TYPE is back to 0 and a third call returns false.
        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
        assertTrue(GxPay.checkPremissionBack());
        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal();
        assertTrue(GxPay.checkPremissionBack());
        assertEquals(AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal(), AgreeActivity.OPER_TYPE);
        assertFalse(GxPay.checkPremissionBack());
        // The refusals reach the game as pay and user callbacks with 0.
        awaitScript("cc.onPayBack(0);");
        awaitScript("cc.onUserBack(0);");
    }
}
