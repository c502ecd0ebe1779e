/*
 * Shows the security settings screen with a single on/off switch that starts off. The switch keeps
 * its state as a Boolean in its view tag, which SwitchClickListener flips.
 */
package com.pingplusplus.nocard.activity;

import android.os.Bundle;
import android.view.View;

import com.pingplusplus.nocard.activity.base.BaseActivity;
import com.pingplusplus.nocard.util.MResource;

public class SecurityCenterActivity extends BaseActivity {

    View switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout",
                "pingpp_activity_security_center"));

        switchButton = findViewById(MResource.getIdByName(this, "id", "imageButton"));
        // The tag must hold a Boolean before the first click, because SwitchClickListener casts it
        // and negates it.
        switchButton.setTag(false);
        switchButton.setBackgroundResource(MResource.getIdByName(this, "drawable",
                "pingpp_switch_off"));

        switchButton.setOnClickListener(new SwitchClickListener(this));
    }
}
