package com.branevio.gunshotsounds;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells its listener when the accelerometer reports a shake: a g-force above
 * SHAKE_THRESHOLD_GRAVITY. Shakes closer than SHAKE_SLOP_TIME_MS to the last reported one are
 * ignored. The count passed on grows with each reported shake and starts again at 1 after
 * SHAKE_COUNT_RESET_TIME_MS without one.
 */
public class ShakeDetector implements SensorEventListener {

    public static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    public static final int SHAKE_COUNT_RESET_TIME_MS = 10000;
    public int SHAKE_SLOP_TIME_MS = 500;

    private OnShakeListener listener;
    private long shakeTimestamp;
    private int shakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest this is about 1, gravity alone.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (shakeCount > 0 && now < shakeTimestamp + SHAKE_SLOP_TIME_MS) {
            return;
        }
        if (now > shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS) {
            shakeCount = 0;
        }
        shakeTimestamp = now;
        shakeCount++;
        listener.onShake(shakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
