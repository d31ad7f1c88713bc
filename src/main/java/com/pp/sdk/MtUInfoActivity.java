/*
 * Writes a user's profile to one private preferences file whose id key CommPay reads to decide
 * login state; unRegClear empties the file, so that id reads as empty again.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;

/** The WeChat user stored after a login. */
public class MtUInfoActivity {
    public static final String PREFS = "mt_user_info";
    public static final String KEY_ID = "id";

    public static void saveUserInfo(Activity activity, String id, String nickname, String headUrl, String sex) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ID, id)
                .putString("nickname", nickname).putString("headUrl", headUrl).putString("sex", sex).apply();
    }

    public static void unRegClear(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
