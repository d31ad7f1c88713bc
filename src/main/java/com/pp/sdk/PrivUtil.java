package com.pp.sdk;

import android.app.Activity;
import android.content.Context;

public class PrivUtil {
    static final String PREFS = "pp_priv";
    static final String KEY_YINSI = "receive_yinsi";

    /** Stores that the privacy policy is accepted; WindPPUtil reads it again at its next check. */
    public static void receiveXieyi(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_YINSI, true).apply();
        // Without this reset, isReceiveYinsi would keep the false it read before consent.
        WindPPUtil.setIsYinsiCheckInit(false);
    }
}
