/*
 * Plays an MP5 screen whose magazine is counted when reloading is enabled. onCreate loads a shot
 * clip and an empty-click clip, sets up the banner and a ShakeDetector, and attaches a
 * FireRepeatListener. The listener calls the click handler once on press and then every 100 ms
 * after a 200 ms wait. Each click uses reloadTorF and the inherited shotCount to decide whether to
 * fire and decrement or to play the empty clip. A shake sets shotCount to 0, plays a reload sound
 * and posts refillRunnable to restore the magazine 3000 ms later. onResume registers the shake
 * detector; onPause unregisters it and cancels pending repeats, refills and vibration.
 */
package com.branevio.gunshotsounds;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Mp5 extends ExtendedActivity {


    public SoundPool soundPool;
    public SparseIntArray soundIds;
    ImageButton fireButton;
    /**
     * Fetched in onCreate; the detector listens to the accelerometer only between onResume and
     * onPause.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeDetector shakeDetector;
    public int idleImage = R.drawable.mp5dark;
    public int fireImage = R.drawable.mp5fire;
    Vibrator vibrator;
    /**
     * Posts the delayed magazine refill; the firing repeats use FireRepeatListener's own handler
     * instead.
     */
    Handler handler = new Handler();
    Runnable refillRunnable;
    /**
     * Each fired click takes one from shotCount, and refillRunnable sets it back to this value.
     */
    public int magazineSize = 35;
    private AdView adView;
    public RelativeLayout.LayoutParams buttonLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Starting full means that with reloading on, the first 35 clicks fire before the empty
        // clip plays.
        shotCount = magazineSize;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        soundIds = new SparseIntArray();


        // SoundPool.Builder needs API 21; older devices use the constructor with the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2) //up to 2 sounds can play simultaneously
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        // Key 1 is the shot; key 2 is the click played once shotCount reaches 0.
        soundIds.put(1, soundPool.load(this, R.raw.mp5single2, 1));
        soundIds.put(2, soundPool.load(this, R.raw.emptysound, 1));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp5);


        fireButton = findViewById(R.id.imageButtonMp5);
        buttonLayoutParams = (RelativeLayout.LayoutParams)fireButton.getLayoutParams();


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView = findViewById(R.id.adMobMP5);
        adView.setBackgroundColor(Color.BLACK);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdsLog", "AdmobBannerFailedToLoad");
                adView.setVisibility(View.GONE);
                Log.d("AdsLog", adMobOrAppodealBanner);
                // Removing the ABOVE anchor and pinning the button to the parent's bottom fills
                // the space of the hidden banner.
                buttonLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                fireButton.setLayoutParams(buttonLayoutParams);
            }


            @Override
            public void onAdClosed() {

            }
        });
        // Only the "admob" setting loads the banner; any other value keeps it gone.
        if(adMobOrAppodealBanner.equals("admob")){
            Log.d("AdsLog", adMobOrAppodealBanner);
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }
        else{
            adView.setVisibility(View.GONE);
        }

        String text = getToastString(R.string.mp5_toast, R.string.automatic_toast);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();

        // The sensor is only looked up here; listening starts in onResume.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


        shakeDetector = new ShakeDetector();
        shakeDetector.SHAKE_SLOP_TIME_MS = 3000;
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {


            public void onShake(int count) {
                // With reloading off, shakes do nothing and the magazine is never counted.
                if (reloadTorF) {
                    // Emptying the magazine first makes presses during the reload play the empty
                    // clip until the refill.
                    shotCount = 0;
                    mp = MediaPlayer.create(Mp5.this, R.raw.ak47reload);
                    // The player releases itself when the reload clip finishes.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });

                    mp.start();
                    shotCount = 0;
                    // Each shake posts its own refill without removing earlier ones, so shakes at
                    // 0 and 1000 ms give refills at 3000 and 4000 ms.
                    handler.postDelayed(refillRunnable, 3000);
                }
            }
        });
        // Assigned before onResume registers the detector, so it exists before any shake can post
        // it.
        refillRunnable = new Runnable() {
            public void run() {
                shotCount = magazineSize;
            }
        };
        fireButton.setOnTouchListener(touchListener);
        // An interstitial is shown only when enabled and already loaded.
        if(interOrNot)
        {
            if (MainActivity.interstitialAd!= null && MainActivity.interstitialAd.isLoaded()) {
                MainActivity.interstitialAd.show();
            }
        }
    }

    /**
     * Turns press-and-hold into repeated clicks: one on ACTION_DOWN, then one every
     * repeatIntervalMs after initialDelayMs, until ACTION_UP or ACTION_CANCEL. Negative
     * delays are rejected.
     */
    public class FireRepeatListener implements View.OnTouchListener {

        private Handler handler = new Handler();

        private int initialDelayMs;
        private final int repeatIntervalMs;

        private final View.OnClickListener clickListener;

        private View touchedView;

        /**
         * Reposts before clicking so ticks stay one interval apart, measured from each tick's
         * start.
         */
        private Runnable repeatRunnable = new Runnable() {
            public void run() {
                handler.postDelayed(this, repeatIntervalMs);
                clickListener.onClick(touchedView);
            }
        };

        public FireRepeatListener(int initialDelayMs, int repeatIntervalMs, View.OnClickListener clickListener) {
            if (clickListener == null) throw new IllegalArgumentException("null runnable");
            if (initialDelayMs < 0 || repeatIntervalMs < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialDelayMs = initialDelayMs;
            this.repeatIntervalMs = repeatIntervalMs;
            this.clickListener = clickListener;
        }

        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The fire image shows on press unless reloading is on and the magazine is
                    // empty; in that case the click below sets the idle image and plays the empty
                    // clip.
                    if (!reloadTorF) {
                        fireButton.setImageResource(fireImage);
                        adView.setBackgroundColor(Color.WHITE);
                    }else if (shotCount !=0) {
                        fireButton.setImageResource(fireImage);
                        adView.setBackgroundColor(Color.WHITE);
                    }
                    // Removing any pending tick keeps a repeated ACTION_DOWN from running two
                    // chains.
                    handler.removeCallbacks(repeatRunnable);
                    handler.postDelayed(repeatRunnable, initialDelayMs);
                    touchedView = view;
                    clickListener.onClick(view);
                    break;
                // Cancel is treated like a release.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release only stops vibration, visuals and the repeat chain; shotCount
                    // carries over to the next press.
                    vibrator.cancel();
                    fireButton.setImageResource(idleImage);
                    adView.setBackgroundColor(Color.BLACK);
                    handler.removeCallbacks(repeatRunnable);
                    touchedView = null;

                    break;
            }
            // Returning false lets the button's own touch handling see the event too.
            return false;
        }
    }


    /**
     * A one-second hold clicks at 0, 200, 300 ... 1000 ms, ten shots that take shotCount from 35
     * to 25; the 35th shot lands at 3500 ms and the click at 3600 ms plays the empty clip.
     */
    FireRepeatListener touchListener = new FireRepeatListener(200, 100, new View.OnClickListener() {

        public void onClick(View v) {
            // With reloading off, fire is unlimited: the shot plays and shotCount is left alone.
            if (!reloadTorF) {
                playSound(1, soundPool);
            } else if (shotCount != 0) {
                // Images are set again here because repeat ticks arrive without a new ACTION_DOWN,
                // such as the first tick after a refill during a hold.
                fireButton.setImageResource(fireImage);
                adView.setBackgroundColor(Color.WHITE);
                shotCount -= 1;
                playSound(1, soundPool);
            } else {
                fireButton.setImageResource(idleImage);
                adView.setBackgroundColor(Color.BLACK);
                playSound(2, soundPool);

            }
            // Every click, empty ones included, vibrates for 35 ms when vibration is on.
            if (vibrateTorF) {
                vibrator.vibrate(35);
            }

        }
    });

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Pausing precedes release; the pool cannot be used afterwards.
        soundPool.autoPause();
        soundPool.release();
        vibrator = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Silences any clip still playing once the screen is hidden.
        soundPool.autoPause();
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onPause() {

        // The repeat chain only stops on ACTION_UP or ACTION_CANCEL, so without this a hold cut
        // short by pausing would keep firing.
        touchListener.handler.removeCallbacks(touchListener.repeatRunnable);

        // Releases the inherited player, which a shake may have started for the reload sound.
        if (mp != null) {
            mp.release();

        }

        // A refill still pending at pause is dropped, so a reload cut short here leaves shotCount
        // at 0 until the next shake.
        handler.removeCallbacks(refillRunnable);

        vibrator.cancel();
        soundPool.autoPause();
        // Pairs with the registration in onResume, so shakes are read only while the screen is in
        // front.
        sensorManager.unregisterListener(shakeDetector);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume because onPause removes it.
        sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }
}
