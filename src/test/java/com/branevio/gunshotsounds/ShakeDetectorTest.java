/*
 * Feeds synthetic accelerometer events through the SensorManager shadow to whichever listeners the
 * screens have registered. It checks the reload each shake starts, its 3000 ms delay and what
 * pausing drops. The last test drives ShakeDetector directly, with its clock moved by idling the
 * looper.
 */
package com.branevio.gunshotsounds;

import static com.branevio.gunshotsounds.GunScreensTest.idle;
import static com.branevio.gunshotsounds.GunScreensTest.plays;
import static com.branevio.gunshotsounds.GunScreensTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    /**
     * SHAKE has a magnitude of about 31.56 m/s², about 3.22 g, above the 2.7 g threshold; GENTLE
     * is about 10.26 m/s², about 1.05 g, below it.
     */
    private static final float[] SHAKE = {30f, 0f, 9.81f};
    private static final float[] GENTLE = {3f, 0f, 9.81f};

    private Sensor accelerometer;
    private SensorManager sensorManager;

    @Before
    public void addAccelerometer() {
        Context app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added in @Before, before any screen is set up, so a screen asking for the accelerometer
        // finds this one.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // The host's part: the reload sound's media, so that MediaPlayer.create finds it.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.branevio.gunshotsounds/" + R.raw.ak47reload),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void shake() {
        // Goes to every listener registered at the moment of the call; it moves no time itself.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, SHAKE).build());
    }

    /** Holds fire until the magazine is empty, lets go, shakes, and fires again after the reload. */
    private void emptyShakeAndRefill(ExtendedActivity screen, ImageButton fireButton, SoundPool pool,
                                     int shotSound, int interval) {
        touch(fireButton, MotionEvent.ACTION_DOWN);
        // 200 + 34 × interval is when the 35th shot plays, the last in the magazine.
        idle(200 + 34L * interval);
        touch(fireButton, MotionEvent.ACTION_UP);
        assertEquals(35, plays(pool, shotSound));

        shake();
        assertEquals(R.raw.ak47reload, shadowOf(screen.mp).getSourceResId());
        assertTrue(shadowOf(screen.mp).isReallyPlaying());
        // At 2999 ms after the shake the magazine is still empty; the refill is due at exactly
        // 3000.
        idle(2999);
        assertEquals(0, screen.shotCount);
        idle(1);
        touch(fireButton, MotionEvent.ACTION_DOWN);
        // Pressing after the refill plays a 36th shot at once.
        assertEquals(36, plays(pool, shotSound));
    }

    @Test
    public void shakeReloadsMp5AndMp7After3000Ms() {
        Mp5 mp5 = Robolectric.setupActivity(Mp5.class);
        emptyShakeAndRefill(mp5, mp5.fireButton, mp5.soundPool, R.raw.mp5single2, 100);
        Mp7 mp7 = Robolectric.setupActivity(Mp7.class);
        emptyShakeAndRefill(mp7, mp7.fireButton, mp7.soundPool, R.raw.mp7single, 65);
    }

    @Test
    public void shakeWithTheMagazineOffDoesNothing() {
        // Written with commit, before the screen exists, because ExtendedActivity reads the
        // setting once in onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences(ExtendedActivity.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(ExtendedActivity.RELOAD_SETTING, false).commit();
        Mp5 mp5 = Robolectric.setupActivity(Mp5.class);
        shake();
        // No reload player was ever made.
        assertNull(mp5.mp);
    }

    @Test
    public void pauseDropsTheSensorAndAPendingRefillAndResumeTakesTheSensorBack() {
        ActivityController<Mp7> controller = Robolectric.buildActivity(Mp7.class).setup();
        Mp7 mp7 = controller.get();
        shake();
        controller.pause();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        idle(3000);
        // The refill pending at pause is dropped, so the count stays 0.
        assertEquals(0, mp7.shotCount);

        controller.resume();
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        shake();
        idle(3000);
        assertEquals(35, mp7.shotCount);
    }

    @Test
    public void detectorReportsHardShakesOncePerSlopTimeAndRecountsAfterAQuietSpell() {
        ShakeDetector detector = new ShakeDetector();
        // The slop time is an instance field, so the test can widen it to 3000 ms for this
        // detector only.
        detector.SHAKE_SLOP_TIME_MS = 3000;
        final List<Integer> counts = new ArrayList<>();
        detector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            public void onShake(int count) {
                counts.add(count);
            }
        });

        // About 1.05 g, under the threshold, so onSensorChanged returns before reading the clock.
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, GENTLE).build());
        assertTrue("a gentle movement is no shake", counts.isEmpty());
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, SHAKE).build());
        idle(2999);
        // 2999 ms after the first reported shake, inside the 3000 ms slop, so it is dropped.
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, SHAKE).build());
        assertEquals("a shake within the slop time is not reported", List.of(1), counts);
        idle(1);
        // At exactly 3000 ms the check now < timestamp + 3000 is false, so this shake is reported
        // with count 2.
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, SHAKE).build());
        idle(ShakeDetector.SHAKE_COUNT_RESET_TIME_MS + 1);
        // 10001 ms after the last reported shake is past SHAKE_COUNT_RESET_TIME_MS, so the count
        // restarts and 1 is reported.
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, SHAKE).build());
        assertEquals(List.of(1, 2, 1), counts);
    }
}
