/*
 * Toggles the security switch: it negates the Boolean in the view tag, stores it back, and sets
 * the on or off drawable to match, with nothing saved beyond the tag.
 */
package com.pingplusplus.nocard.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.pingplusplus.nocard.util.MResource;

class SwitchClickListener implements OnClickListener{

    final SecurityCenterActivity activity;

    SwitchClickListener(SecurityCenterActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        Boolean isOn = !(Boolean) activity.switchButton.getTag();
        activity.switchButton.setTag(isOn);
        if (isOn) {
            activity.switchButton.setBackgroundResource(MResource.getIdByName(activity, "drawable",
                    "pingpp_switch_on"));
        } else {
            activity.switchButton.setBackgroundResource(MResource.getIdByName(activity, "drawable",
                    "pingpp_switch_off"));
        }
    }
}
