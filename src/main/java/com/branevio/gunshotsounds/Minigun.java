/*
 * Runs a one-button minigun sound screen. onCreate loads a firing clip and a wind-down clip into a
 * two-stream SoundPool, sets up the banner and attaches one FireRepeatListener to the button.
 * During a hold, the listener's own Handler repeats the click callback. The activity's handler
 * schedules the delayed vibration that each click asks for. Releasing the button, onPause and
 * onStop all pause the pool, and onPause also drops any pending repeat or vibration. Vibration,
 * banner choice and interstitial settings come from fields inherited from ExtendedActivity.
 */
package com.branevio.gunshotsounds;

import android.graphics.Color;
import android.media.AudioManager;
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

/**
 * Minigun screen. Pressing the fire button plays sound 1 at once and then again every 9122 ms
 * while held. Releasing it stops the loop and plays sound 2. Banner and interstitial behaviour
 * come from the fields that ExtendedActivity holds.
 */
public class Minigun extends ExtendedActivity {


    /**
     * Built in onCreate and released in onDestroy, so it must not be played after destruction.
     */
    public SoundPool soundPool;
    /**
     * Holds the sample id that SoundPool.load returned for the firing clip under key 1 and for the
     * wind-down clip under key 2.
     */
    public SparseIntArray soundIds;
    ImageButton fireButton;
    public int idleImage = R.drawable.minigundark;
    public int fireImage = R.drawable.minigunfire;
    Vibrator vibrator;
    /**
     * Used only for the delayed vibration; the repeat chain runs on FireRepeatListener's separate
     * handler, so each must be cleared on its own.
     */
    Handler handler = new Handler();
    /**
     * Holds the vibration runnable from the latest click so that release and onPause can remove it
     * before it fires.
     */
    Runnable vibrateRunnable;
    private AdView adView;
    /**
     * Kept so the banner-failure callback can re-anchor the button once the banner is gone.
     */
    public RelativeLayout.LayoutParams buttonLayoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        soundIds = new SparseIntArray();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);


        // SoundPool.Builder needs API 21, so older devices use the constructor with the music
        // stream and srcQuality 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2) //up to 2 sounds can play simultaneously
                    .build();
        } else {

            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        // Loading runs in the background, and starting it before the layout is set gives it time
        // to finish before the first press.
        soundIds.put(1, soundPool.load(this, R.raw.minigunshotgood, 1));
        soundIds.put(2, soundPool.load(this, R.raw.minigunend, 1));


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minigun);

        fireButton = findViewById(R.id.imageButtonMinigun);
        buttonLayoutParams = (RelativeLayout.LayoutParams)fireButton.getLayoutParams();

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        adView = findViewById(R.id.adMobMinigun);
        adView.setBackgroundColor(Color.BLACK);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdsLog", "AdmobBannerFailedToLoad");
                adView.setVisibility(View.GONE);
                Log.d("AdsLog", adMobOrAppodealBanner);
                // Passing 0 as the anchor removes the ABOVE rule, and the button is then pinned to
                // the parent's bottom in the space the hidden banner leaves.
                buttonLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                fireButton.setLayoutParams(buttonLayoutParams);
            }


            @Override
            public void onAdClosed() {

            }
        });
        // Only the "admob" setting loads this banner; any other value leaves it gone.
        if(adMobOrAppodealBanner.equals("admob")){
            Log.d("AdsLog", adMobOrAppodealBanner);
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }
        else{
            adView.setVisibility(View.GONE);
        }

        String text = getToastString(R.string.minigun_toast, R.string.minigun_toast2);


        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        // repeatListener reaches fireButton and adView only when events arrive, so both are
        // assigned before it is attached here.
        fireButton.setOnTouchListener(repeatListener);

        // An interstitial is shown only when enabled and already loaded; none is requested here.
        if(interOrNot)
        {
            if (MainActivity.interstitialAd!= null && MainActivity.interstitialAd.isLoaded()) {
                MainActivity.interstitialAd.show();
            }
        }
    }

    /**
     * Turns press-and-hold into repeated clicks. There is one click on ACTION_DOWN, one after
     * initialDelayMs, and then one every repeatIntervalMs until ACTION_UP or ACTION_CANCEL. Both
     * delays must be zero or more. A zero interval makes the ticks follow each other with no gap
     * on the handler's thread.
     */
    public class FireRepeatListener implements View.OnTouchListener {

        private Handler handler = new Handler();

        private int initialDelayMs;
        private final int repeatIntervalMs;

        private final View.OnClickListener clickListener;

        private View touchedView;

        /**
         * Reposts itself before the click so the next tick is timed from this tick's start: a hold
         * from t=0 clicks at 0, 9122, 18244 ms and so on.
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

                    fireButton.setImageResource(fireImage);
                    adView.setBackgroundColor(Color.WHITE);
                    // Clearing any pending tick first stops a second ACTION_DOWN from starting a
                    // parallel chain.
                    handler.removeCallbacks(repeatRunnable);
                    handler.postDelayed(repeatRunnable, initialDelayMs);
                    touchedView = view;
                    clickListener.onClick(view);
                    break;
                // A cancelled gesture ends firing exactly as a release does.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    vibrator.cancel();
                    // Qualified with Minigun.this because inside this class the bare name handler
                    // means the listener's own repeat handler, not the one that posted the
                    // vibration.
                    Minigun.this.handler.removeCallbacks(vibrateRunnable);
                    // autoPause pauses every active stream, so it must run before the wind-down
                    // clip starts; in the reverse order the new clip would be paused too.
                    soundPool.autoPause();
                    playSound(2, soundPool);
                    fireButton.setImageResource(idleImage);
                    adView.setBackgroundColor(Color.BLACK);
                    handler.removeCallbacks(repeatRunnable);
                    touchedView = null;

                    break;
            }
            // Returning false passes each event on to the button's own touch handling as well.
            return false;
        }
    }
    /**
     * Both delays are 9122 ms, so after the immediate first click each repeat comes one full
     * interval later.
     */
    FireRepeatListener repeatListener = new FireRepeatListener(9122, 9122, new View.OnClickListener() {

    public void onClick(View v) {
        playSound(1, soundPool);
        if (vibrateTorF) {


            // Each click builds a new runnable and stores it in the field, replacing the previous
            // one.
            vibrateRunnable = new Runnable() {
                public void run() {
                    vibrator.vibrate(8000);
                }
            };
            // The 8000 ms vibration starts 700 ms after the click and ends at 8700 ms, before the
            // next click at 9122 ms.
            handler.postDelayed(vibrateRunnable, 700);
        }
    }

});

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Once released, the pool cannot play again, which is why this happens only at
        // destruction.
        soundPool.autoPause();
        soundPool.release();
        vibrator = null;
        super.onDestroy();
    }

    @Override
    public void onStop(){
        soundPool.autoPause();
        super.onStop();
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The repeat chain only stops on ACTION_UP or ACTION_CANCEL, so without this a hold cut
        // short by pausing would keep firing.
        repeatListener.handler.removeCallbacks(repeatListener.repeatRunnable);
        // mp is the inherited MediaPlayer field and is released here if it is set.
        if(mp != null) {
            mp.release();

        }
        // Dropping the pending vibration and cancelling the running one keeps the device from
        // vibrating after the screen leaves.
        handler.removeCallbacks(vibrateRunnable);
        vibrator.cancel();
        soundPool.autoPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
