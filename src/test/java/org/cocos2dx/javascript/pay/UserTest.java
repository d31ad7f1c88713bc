/*
 * Covers the user's state: status comes from the server for this device or user, saving and
 * logging out change the stored openid, DoPay refuses logged-out and already-paid users before
 * ordering, and unregistration clears the user both at the server and on the device.
 */
package org.cocos2dx.javascript.pay;

import org.cocos2dx.javascript.AppActivity;
import org.guixian.wxpay.CommPay;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserTest extends GxPayTestBase {
    @Test
    public void statusIsTheServersAnswerForThisDeviceAndUser() throws Exception {
        launchAndAgree();
        GxPay.saveUserInfo("unionid-42", "悟空", "", "1");
        assertEquals(DEVICE_ID, GxPay.getUserDevice());
        assertEquals(0, GxPay.getUserStatus());
        server.markPaid("unionid-42");
        // Turning 1 after markPaid shows the status is fetched anew on each call, not kept from
        // the first.
        assertEquals(1, GxPay.getUserStatus());
    }

    @Test
    public void saveThenLogout() {
        // Launched without consent: saving and logging out still work.
        launch();
        GxPay.saveUserInfo("unionid-42", "悟空", "https://example.invalid/head.png", "1");
        assertEquals("unionid-42", CommPay.getStorageOpenid());
        assertFalse(CommPay.isLoginOut());
        GxPay.nativeLoginout();
        assertTrue(CommPay.isLoginOut());
    }

    @Test
    public void payWhileLoggedOutAsksForLoginAndOrdersNothing() throws Exception {
        AppActivity game = launchAndAgree();
        GxPay.DoPay(game);
        await("login toast", () -> "请先使用微信登录！".equals(ShadowToast.getTextOfLatestToast()));
        // No order reached the server, so the refusal happened before any request.
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void payForAPaidUserOrdersNothing() throws Exception {
        AppActivity game = launchAndAgree();
        GxPay.saveUserInfo("unionid-42", "悟空", "", "1");
        server.markPaid("unionid-42");
        GxPay.DoPay(game);
        // Paid by user id here, unlike QrPayTest, which marks the device.
        await("VIP toast", () -> "您已经是会员，不能重复支付，请返回首页刷新状态！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void unregistrationForgetsTheUserAtTheServerAndHere() throws Exception {
        launchAndAgree();
        GxPay.saveUserInfo("unionid-42", "悟空", "", "1");
        server.markPaid("unionid-42");
        // Sends message 1, the confirmed-unregistration message, as the account screen would.
        GxPay.unregHandler.sendEmptyMessage(1);
        awaitScript("cc.onUnregAccBack();");
        // The server drops the oid it receives, so isPaid turning false shows the request arrived
        // with this user's id.
        await("the server forgets the user", () -> !server.isPaid("unionid-42"));
        // On the device, the stored openid is gone afterwards.
        assertTrue(CommPay.isLoginOut());
    }
}
