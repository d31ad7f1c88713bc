/*
 * Checks what reaches WeChat, read from the extras of the intent the SDK starts: the login scopes,
 * a timeline share with its 150 by 150 thumbnail, and a pay request whose sign matches
 * GxPay.createSign over the fields sent. Without WeChat, or when the server refuses the app's
 * signature, nothing is started.
 */
package org.cocos2dx.javascript.pay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import org.cocos2dx.javascript.AppActivity;
import org.guixian.wxpay.CommPay;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.SortedMap;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatTest extends GxPayTestBase {
    @Test
    public void loginReachesWeChat() throws Exception {
        WeChatApp.install();
        launchAndAgree();
        GxPay.DoLogin();
        // The SDK's request travels as intent extras, so the first started activity carries it.
        Bundle req = shadowOf(app).getNextStartedActivity().getExtras();
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact", req.getString("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void shareReachesWeChatTimelineWithThumbnail() throws Exception {
        WeChatApp.install();
        launchAndAgree();
        GxPay.DoShare();
        Bundle req = shadowOf(app).getNextStartedActivity().getExtras();
        // Scene 1 is the timeline in the WeChat SDK's numbering.
        assertEquals(1, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        // The shared link ends with this app's package name.
        assertTrue(req.getString("_wxwebpageobject_webpageUrl").endsWith("apkName=com.mizhong.programa"));
        byte[] thumb = req.getByteArray("_wxobject_thumbdata");
        // Decoding shows the bytes are a real image, whose final size is then checked.
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(150, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
    }

    @Test
    public void payRequestIsSignedOverTheFieldsSent() throws Exception {
        WeChatApp.install();
        AppActivity game = launchAndAgree();
        GxPay.saveUserInfo("unionid-42", "悟空", "", "1");
        GxPay.DoPay(game);
        // APP because WeChat is installed, as CommPay.getTradeType chooses.
        assertEquals("APP", server.orders.get(0).get("tradeType"));
        Bundle req = shadowOf(app).getNextStartedActivity().getExtras();
        // A TreeMap keeps the names sorted, so createSign gets the fields in key order.
        SortedMap<String, Object> fields = new TreeMap<>();
        for (String name : new String[]{"appid", "partnerid", "prepayid", "noncestr", "timestamp"}) {
            fields.put(name, req.getString("_wxapi_payreq_" + name));
        }
        // The SDK keeps package under packagevalue, so it is read separately and put back under
        // package, the name that is signed.
        fields.put("package", req.getString("_wxapi_payreq_packagevalue"));
        assertEquals("Sign=WXPay", fields.get("package"));
        // The sign must equal one computed over exactly these six fields.
        assertEquals(GxPay.createSign(fields), req.getString("_wxapi_payreq_sign"));
    }

    @Test
    public void withoutWeChatLoginTellsTheUserAndSendsNothing() throws Exception {
        launchAndAgree();
        GxPay.DoLogin();
        // checkWx's toast, since no WeChat app was installed in this test.
        assertEquals("您设备未安装微信，不能完成本次操作！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedSignSendsNoPayRequest() throws Exception {
        // Replaces the base class's server with one checking another key, so every signature from
        // the app fails and it answers sign error.
        server.stop();
        server = new PayServer(0, "another_key");
        CommPay.WEB_HOST = server.url();
        WeChatApp.install();
        AppActivity game = launchAndAgree();
        GxPay.saveUserInfo("unionid-42", "悟空", "", "1");
        GxPay.DoPay(game);
        // No pay request is started once the order is refused.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
