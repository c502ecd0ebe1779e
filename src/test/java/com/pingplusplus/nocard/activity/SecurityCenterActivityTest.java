/*
 * Checks that the security center's switch starts with the off drawable and swaps between on and
 * off on each click.
 */
package com.pingplusplus.nocard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pingplusplus.nocard.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityCenterActivityTest {

    @Test
    public void switchTurnsOnAndOffOnTaps() {
        SecurityCenterActivity screen = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        int on = MResource.getIdByName(screen, "drawable", "pingpp_switch_on");
        int off = MResource.getIdByName(screen, "drawable", "pingpp_switch_off");
        assertEquals(off, shadowOf(screen.switchButton.getBackground()).getCreatedFromResId());
        screen.switchButton.performClick();
        assertEquals(on, shadowOf(screen.switchButton.getBackground()).getCreatedFromResId());
        // The second click brings it back to off, so the switch toggles rather than staying on.
        screen.switchButton.performClick();
        assertEquals(off, shadowOf(screen.switchButton.getBackground()).getCreatedFromResId());
    }
}
