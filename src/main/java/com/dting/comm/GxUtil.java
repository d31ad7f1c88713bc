package com.dting.comm;

import android.app.Activity;
import android.os.Handler;

import org.guixian.wxpay.Util;

public class GxUtil {
    /** The logged-in user's openid when known. */
    public static String OID = "";
    private static Handler unregHandler;
    private static Activity activity;

    /** Keeps the handler that the account screen tells of a confirmed unregistration (message 1). */
    public static void SetUnregHandler(Handler handler, Activity act) {
        unregHandler = handler;
        activity = act;
    }

    /**
     * The signed POST blocks on the network, so it runs on its own thread. Its answer, and any
     * failure, is not passed back to the caller.
     */
    public static void DoUnReg(final String url, final String oid, final String pkg, final String wxPayPkg,
                               final String comp, final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Util.sendGetToPostVI(activity, url + "?oid=" + oid + "&pkg=" + pkg + "&wxPayPkg=" + wxPayPkg
                        + "&comp=" + comp, "accunreg", key);
            }
        }).start();
    }
}
