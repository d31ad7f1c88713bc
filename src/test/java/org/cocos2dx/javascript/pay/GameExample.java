/*
 * Plays the JavaScript side's calls in one fixed order against a launched game and prints, after
 * each, what it caused: activities started towards WeChat with their _wx extras, the newest toast,
 * and new scripts. The toasts and scripts counters remember how much was already printed, so each
 * item shows once.
 */
package org.cocos2dx.javascript.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's example (README): the game's JavaScript side, played once by a first-time player,
 * against the pay server and WeChat app stand-ins. Everything it prints comes from the app's own classes.
 */
public class GameExample extends GxPayTestBase {
    private int toasts;
    private int scripts;

    @Test
    public void play() throws Exception {
        WeChatApp.install();
        launch();
        // peek leaves the privacy intent queued, so agree() can still take it.
        System.out.println("launch AppActivity: opens " + shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        agree();
        show("tap 同意 on the privacy screen", null);
        GxPay.saveUserInfo("unionid-42", "悟空", "https://example.invalid/head.png", "1");
        show("saveUserInfo(\"unionid-42\", \"悟空\", ...)", null);
        GxPay.DoLogin();
        show("DoLogin()", null);
        GxPay.DoShare();
        show("DoShare()", null);
        show("getUserDevice()", GxPay.getUserDevice());
        show("getUserStatus()", GxPay.getUserStatus());
        GxPay.DoPay(AppActivity._activity);
        show("DoPay()", null);
        GxPay.nativeLoginout();
        show("nativeLoginout()", null);
        // This second DoPay follows nativeLoginout, so no openid is stored; UserTest expects the
        // login toast and no order in that state.
        GxPay.DoPay(AppActivity._activity);
        show("DoPay()", null);
    }

    private void show(String call, Object result) {
        // Drains the main looper so work the call posted to the UI thread has run before anything
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("JS> " + call + (result == null ? "" : " returned " + result));
        // get takes each started intent off the queue, so none is printed twice.
        for (Intent sent; (sent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("    to WeChat (" + sent.getComponent().getShortClassName() + "):");
            Bundle req = sent.getExtras();
            for (String key : req.keySet()) {
                Object value = req.get(key);
                // Only WeChat SDK extras whose names start with _wx are printed; byte arrays, such
                // as a share thumbnail, print as their length.
                if (key.startsWith("_wx") && value != null) {
                    System.out.println("      " + key + " = " + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value));
                }
            }
        }
        // ShadowToast gives only the latest text, so at most one toast is printed per call even if
        // several were shown.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("    Toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<String> all = scripts();
        // scripts counts what was printed already; with 2 printed and 3 logged, only the third
        // prints.
        for (; scripts < all.size(); scripts++) System.out.println("    to JavaScript: " + all.get(scripts));
    }
}
