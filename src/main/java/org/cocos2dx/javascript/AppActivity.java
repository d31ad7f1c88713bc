/*
 * Launches the game: shows the privacy notice while consent is missing, then initialises GxPay
 * either way, without waiting for the notice.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.pp.sdk.PrivActivity;
import com.pp.sdk.WindPPUtil;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity _activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        // Must come first: isReceiveYinsi reads nothing until WindPPUtil has a context, and then
        // answers false.
        WindPPUtil.getUMengName(this);
        if (!WindPPUtil.isReceiveYinsi()) {
            startActivity(new Intent(this, PrivActivity.class));
        }
        GxPay.DoInit(this);
    }
}
