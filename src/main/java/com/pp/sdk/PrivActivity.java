/*
 * Shows the notice layout; one tap on agree saves the user agreement as "1" and the privacy
 * consent, then closes the screen.
 */
package com.pp.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mizhong.programa.R;

/** The privacy notice shown until the user agrees to it. */
public class PrivActivity extends Activity {
    public static String PRIV_SDK_TYPE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priv);
        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XieYiActivity.saveYH_Xieyi(PrivActivity.this, "1");
                // This also clears WindPPUtil's cached answer, so its next isReceiveYinsi call
                // rereads the stored consent.
                PrivUtil.receiveXieyi(PrivActivity.this);
                finish();
            }
        });
    }
}
