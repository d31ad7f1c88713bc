/*
 * Mirrors the stored status in receiveXieYi: getYH_XY_sts reloads it from preferences, and
 * saveYH_Xieyi writes the string and sets it at once, true only for exactly "1".
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;

/** The user agreement screen, and the user's stored agreement status ("1" agreed). */
public class XieYiActivity extends Activity {
    private static final String PREFS = "pp_xieyi";
    private static final String KEY_STS = "yh_xy_sts";
    public static boolean receiveXieYi = false;

    public static void getYH_XY_sts(Activity activity) {
        // Nothing stored reads as empty, which gives false.
        receiveXieYi = "1".equals(activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_STS, ""));
    }

    public static void saveYH_Xieyi(Activity activity, String sts) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_STS, sts).apply();
        receiveXieYi = "1".equals(sts);
    }
}
