package com.pp.sdk;

import android.app.Activity;
import android.content.Context;

public class WindPPUtil {
    public static String pkgname = "";
    private static Context context;
    private static boolean isYinsiCheckInit = false;
    private static boolean receiveYinsi = false;

    /** Fills pkgname with the app's package name, and keeps the app to read its stored consent. */
    public static void getUMengName(Activity activity) {
        // The application context, so the kept reference does not hold on to the activity.
        context = activity.getApplicationContext();
        pkgname = activity.getPackageName();
    }

    public static void setIsYinsiCheckInit(boolean isInit) {
        isYinsiCheckInit = isInit;
    }

    /** Whether the privacy policy is accepted: read once, then kept until setIsYinsiCheckInit(false). */
    public static boolean isReceiveYinsi() {
        // While getUMengName has not run, the answer is false and nothing is cached, so a later
        // call reads again.
        if (!isYinsiCheckInit && context != null) {
            receiveYinsi = context.getSharedPreferences(PrivUtil.PREFS, Context.MODE_PRIVATE)
                    .getBoolean(PrivUtil.KEY_YINSI, false);
            isYinsiCheckInit = true;
        }
        return receiveYinsi;
    }
}
