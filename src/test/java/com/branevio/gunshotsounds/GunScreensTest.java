/*
 * Drives the three gun screens under Robolectric with touches dispatched straight to the fire
 * buttons and the paused main looper's clock moved by hand. It then reads the outcome from
 * shadows: SoundPool playbacks, the button's drawable, the vibrator, the latest toast and the
 * banner's layout. Timings are pinned to the millisecond by idling one ms short of a due task,
 * then the last ms. The other test classes reuse the static helpers.
 */
package com.branevio.gunshotsounds;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GunScreensTest {

    @After
    public void clearInterstitial() {
        // MainActivity.interstitialAd is static, so the always-loaded ad set by
        // openingAScreenShowsALoadedInterstitial would otherwise stay for the tests after it.
        MainActivity.interstitialAd = null;
    }

    static void touch(View view, int action) {
        // Down and event times are 0 and the position is the origin; dispatchTouchEvent runs the
        // view's touch handling at once, on the test thread.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void idle(long ms) {
        // Moves the looper clock ms forward and runs each task due by then, so a task posted with
        // delay d runs in the idle call that crosses d.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int plays(SoundPool pool, int resId) {
        // Playbacks add up over the pool's life, so each count is the total since the screen was
        // set up.
        return shadowOf(pool).getResourcePlaybacks(resId).size();
    }

    static int shownImage(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void minigunFiresEvery9122MsVibratesAndStopsOnRelease() {
        Minigun minigun = Robolectric.setupActivity(Minigun.class);
        View banner = minigun.findViewById(R.id.adMobMinigun);

        touch(minigun.fireButton, MotionEvent.ACTION_DOWN);
        assertEquals(1, plays(minigun.soundPool, R.raw.minigunshotgood));
        assertEquals(R.drawable.minigunfire, shownImage(minigun.fireButton));
        assertEquals(Color.WHITE, ((ColorDrawable) banner.getBackground()).getColor());
        idle(699);
        assertFalse(shadowOf(vibrator()).isVibrating());
        // Vibration starts 700 ms after the press: off at 699, on at 700, for 8000 ms.
        idle(1);
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals(8000, shadowOf(vibrator()).getMilliseconds());
        // 700 + 8421 brings the clock to 9121, one ms before the second shot is due at 9122.
        idle(9122 - 700 - 1);
        assertEquals(1, plays(minigun.soundPool, R.raw.minigunshotgood));
        idle(1);
        assertEquals(2, plays(minigun.soundPool, R.raw.minigunshotgood));

        touch(minigun.fireButton, MotionEvent.ACTION_UP);
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertEquals(1, plays(minigun.soundPool, R.raw.minigunend));
        assertEquals(R.drawable.minigundark, shownImage(minigun.fireButton));
        idle(700);
        assertFalse("the pending vibration is dropped on release", shadowOf(vibrator()).isVibrating());
    }

    /** Holds fire from a full magazine: shots at 0, 200, 200 + interval ... then the empty sound. */
    private static void holdUntilEmpty(ImageButton fireButton, SoundPool pool, int shotSound, int interval,
                                       int fireImage, int idleImage) {
        touch(fireButton, MotionEvent.ACTION_DOWN);
        // The 35 ms buzz is asserted right at the press, before the clock moves.
        assertEquals(35, shadowOf(vibrator()).getMilliseconds());
        idle(199);
        assertEquals(1, plays(pool, shotSound));
        idle(interval);
        assertEquals(2, plays(pool, shotSound));
        idle(1);
        assertEquals(3, plays(pool, shotSound));
        // For MP5 (interval 100) the shots fall at 0, then 200, 300 … 3500. At 200 + 33 × 100 =
        // 3500, all 35 have played and the fire image still shows.
        idle(32L * interval);
        assertEquals(35, plays(pool, shotSound));
        assertEquals(0, plays(pool, R.raw.emptysound));
        assertEquals(fireImage, shownImage(fireButton));
        // One more interval, to 3600, gives no 36th shot but one empty sound and the idle image.
        idle(interval);
        assertEquals(35, plays(pool, shotSound));
        assertEquals(1, plays(pool, R.raw.emptysound));
        assertEquals(idleImage, shownImage(fireButton));
    }

    @Test
    public void mp5AndMp7FireAtTheirRhythmAndEmptyAfter35Shots() {
        Mp5 mp5 = Robolectric.setupActivity(Mp5.class);
        // MP5 repeats every 100 ms and MP7 every 65 ms; each screen is expected to start with a
        // full 35-round magazine.
        holdUntilEmpty(mp5.fireButton, mp5.soundPool, R.raw.mp5single2, 100, R.drawable.mp5fire, R.drawable.mp5dark);
        Mp7 mp7 = Robolectric.setupActivity(Mp7.class);
        holdUntilEmpty(mp7.fireButton, mp7.soundPool, R.raw.mp7single, 65, R.drawable.mp7fire, R.drawable.mp7dark);
    }

    @Test
    public void aHoldCancelledByTheSystemStopsFiringOnEachScreen() {
        Minigun minigun = Robolectric.setupActivity(Minigun.class);
        Mp5 mp5 = Robolectric.setupActivity(Mp5.class);
        Mp7 mp7 = Robolectric.setupActivity(Mp7.class);
        ImageButton[] buttons = {minigun.fireButton, mp5.fireButton, mp7.fireButton};
        SoundPool[] pools = {minigun.soundPool, mp5.soundPool, mp7.soundPool};
        int[] shots = {R.raw.minigunshotgood, R.raw.mp5single2, R.raw.mp7single};
        int[] idleImages = {R.drawable.minigundark, R.drawable.mp5dark, R.drawable.mp7dark};
        for (int i = 0; i < buttons.length; i++) {
            // Each press plays one shot at once; the cancel after it must stop the repeats, so
            // after 20000 ms the count is still 1.
            touch(buttons[i], MotionEvent.ACTION_DOWN);
            touch(buttons[i], MotionEvent.ACTION_CANCEL);
            idle(20000);
            assertEquals(1, plays(pools[i], shots[i]));
            assertEquals(idleImages[i], shownImage(buttons[i]));
            // One vibrator serves all three screens, so this is checked after each screen's own
            // cancel; 20000 ms also covers the minigun's 700 ms delayed vibration.
            assertFalse(shadowOf(vibrator()).isVibrating());
        }
    }

    @Test
    public void eachScreenShowsItsHintAndGivesAFailedBannerSpaceToTheButton() {
        Object[][] screens = {
                {Minigun.class, R.id.imageButtonMinigun, R.id.adMobMinigun, "Minigun: hold the button to fire.\nIt keeps spinning until you let go."},
                {Mp5.class, R.id.imageButtonMp5, R.id.adMobMP5, "MP5: hold the button to fire.\nAutomatic, 35 rounds: shake the phone to reload."},
                {Mp7.class, R.id.imageButtonMp7, R.id.adMobMp7, "MP7: hold the button to fire.\nAutomatic, 35 rounds: shake the phone to reload."}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.setupActivity((Class<Activity>) screen[0]);
            assertEquals(screen[3], ShadowToast.getTextOfLatestToast());

            View button = activity.findViewById((Integer) screen[1]);
            View banner = activity.findViewById((Integer) screen[2]);
            // AdView here answers every load with a network error posted to the main looper; the
            // test expects that failure handled by the time setup returns, with the banner gone.
            assertEquals(View.GONE, banner.getVisibility());
            // getRules is indexed by verb. 0 means the rule is absent and RelativeLayout.TRUE
            // marks a boolean rule as set, so the button is no longer placed above the banner and
            // sits on the parent's bottom.
            int[] rules = ((RelativeLayout.LayoutParams) button.getLayoutParams()).getRules();
            assertEquals(0, rules[RelativeLayout.ABOVE]);
            assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        }
    }

    @Test
    public void openingAScreenShowsALoadedInterstitial() {
        // An array, because the anonymous class can only capture an effectively final local and
        // must still record the call.
        final boolean[] shown = {false};
        // InterstitialAd in this build never loads, so isLoaded is overridden to return true and
        // show to record that it ran.
        MainActivity.interstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shown[0] = true;
            }
        };
        Robolectric.setupActivity(Mp7.class);
        assertTrue(shown[0]);
    }

    @Test
    public void pauseDuringAHoldStopsTheRepeatsAndTheVibration() {
        ActivityController<Minigun> controller = Robolectric.buildActivity(Minigun.class).setup();
        Minigun minigun = controller.get();

        touch(minigun.fireButton, MotionEvent.ACTION_DOWN);
        // Pausing while the button is still held must end the repeats and keep the minigun's 700
        // ms delayed vibration from starting.
        controller.pause();
        idle(20000);
        assertEquals(1, plays(minigun.soundPool, R.raw.minigunshotgood));
        assertFalse(shadowOf(vibrator()).isVibrating());
        controller.stop().destroy();
    }
}
