/*
 * Gives each test a fresh start and shared steps: launch runs AppActivity through its lifecycle,
 * agree taps the privacy screen's button, and the scripts sent to the game are read back from the
 * log that the JavaScript bridge writes under its tag. await polls because the app answers from
 * its own threads, and on timeout fails the test listing the scripts seen so far.
 */
package org.cocos2dx.javascript.pay;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.mizhong.programa.Constants;
import com.mizhong.programa.R;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.WindPPUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.guixian.wxpay.CommPay;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts each test as a new process would: GxPay's statics cleared, a pay server stand-in, a device id. */
@RunWith(RobolectricTestRunner.class)
public abstract class GxPayTestBase {
    static final String DEVICE_ID = "device-0001";
    PayServer server;
    Application app;

    @Before
    public void newProcess() throws Exception {
        // Static state outlives a test, so GxPay's private activity field is cleared by
        // reflection; the name given here must match that field.
        Field activity = GxPay.class.getDeclaredField("activity");
        activity.setAccessible(true);
        activity.set(null, null);
        // Cleared too, since StartTest reads isInit to see whether initialisation got as far as
        // WeChat.
        GxPay.isInit = false;
        // Forces WindPPUtil to reread consent from this test's preferences instead of keeping an
        // earlier test's answer.
        WindPPUtil.setIsYinsiCheckInit(false);
        app = RuntimeEnvironment.getApplication();
        // Fixes the id CommPay.getDeviceID reads, so tests can mark this device paid by DEVICE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Port 0 lets the system pick a free port, which url() reports; the key is
        // Constants.pay_key, and WeChatTest swaps in another key to see requests refused.
        server = new PayServer(0, Constants.pay_key);
        CommPay.WEB_HOST = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    AppActivity launch() {
        // setup() runs create, start and resume, so onCreate has opened the privacy screen and
        // called DoInit before this returns.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Taps "同意" on the privacy screen that the game's launch opened. */
    void agree() {
        // Takes the next started intent, which must be the privacy screen's, so call this after
        // launch with no other activity started in between.
        Intent priv = shadowOf(app).getNextStartedActivity();
        // The click runs PrivActivity's handler, which saves both flags and finishes that
        // activity.
        Robolectric.buildActivity(PrivActivity.class, priv).setup().get().findViewById(R.id.agree).performClick();
    }

    AppActivity launchAndAgree() {
        AppActivity game = launch();
        agree();
        return game;
    }

    /** The scripts that reached the game's JavaScript so far. */
    static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // Works because evalString logs each script at info level under the bridge's TAG.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) scripts.add(item.msg);
        return scripts;
    }

    /** Runs the UI thread until done holds, which the app's background threads may take a while to bring about. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 seconds, before the test fails.
        for (int i = 0; i < 400; i++) {
            // Each round runs posted UI work, checks, then sleeps while background threads
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail(what + " never happened; scripts: " + scripts());
    }

    static void awaitScript(final String script) throws InterruptedException {
        await(script, () -> scripts().contains(script));
    }
}
