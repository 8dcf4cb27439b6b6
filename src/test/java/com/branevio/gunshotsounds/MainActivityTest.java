/*
 * Checks the start screen against recorded intents rather than launched screens. Each button must
 * name its gun screen. Boxes unchecked here must reach both an Mp5 built from the recorded intent
 * and a second MainActivity, since all of them read the same settings file.
 */
package com.branevio.gunshotsounds;

import static com.branevio.gunshotsounds.GunScreensTest.idle;
import static com.branevio.gunshotsounds.GunScreensTest.plays;
import static com.branevio.gunshotsounds.GunScreensTest.touch;
import static com.branevio.gunshotsounds.GunScreensTest.vibrator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensEachGunScreenAndLoadsTheInterstitial() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The test expects the ad to be created during setup, before any button is pressed.
        assertNotNull(MainActivity.interstitialAd);

        int[] buttons = {R.id.buttonMinigun, R.id.buttonMp5, R.id.buttonMp7};
        Class<?>[] screens = {Minigun.class, Mp5.class, Mp7.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the recorded list, so each pass sees
            // only the one from its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void settingsTurnedOffReachTheGunScreensAndLastAcrossStarts() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CheckBox vibrate = main.findViewById(R.id.checkBoxVibrate);
        CheckBox reload = main.findViewById(R.id.checkBoxReload);
        assertTrue(vibrate.isChecked());
        assertTrue(reload.isChecked());
        // Each click flips a box from checked to unchecked, and its listener writes false.
        vibrate.performClick();
        reload.performClick();

        main.findViewById(R.id.buttonMp5).performClick();
        Mp5 mp5 = Robolectric.buildActivity(Mp5.class, shadowOf(main).getNextStartedActivity()).setup().get();
        touch(mp5.fireButton, MotionEvent.ACTION_DOWN);
        idle(5000);
        // With the magazine off nothing stops at 35: shots at 0 and then every 100 ms from 200 to
        // 5000 give 1 + 49 = 50.
        assertEquals(50, plays(mp5.soundPool, R.raw.mp5single2));
        // With vibration off the press gives no buzz.
        assertFalse(shadowOf(vibrator()).isVibrating());

        // A fresh start reads the same file, so the boxes show the saved false.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.checkBoxVibrate)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkBoxReload)).isChecked());
    }
}
