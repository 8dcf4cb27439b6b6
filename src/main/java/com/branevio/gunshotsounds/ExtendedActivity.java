package com.branevio.gunshotsounds;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;

/**
 * Base class of the gun screens. It holds the magazine count, the reload player and the user's
 * settings, which MainActivity saves and onCreate reads. The screens fill shotCount before they
 * call super.onCreate, so it is left alone here.
 */
public class ExtendedActivity extends Activity {

    public static final String PREFERENCES = "settings";
    public static final String VIBRATE_SETTING = "vibrate";
    public static final String RELOAD_SETTING = "reload";

    public int shotCount;
    public MediaPlayer mp;
    public boolean vibrateTorF;
    public boolean reloadTorF;
    // "admob" is the only banner network that the screens load; any other value hides the banner.
    public String adMobOrAppodealBanner = "admob";
    public boolean interOrNot = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        vibrateTorF = isOn(preferences, VIBRATE_SETTING);
        reloadTorF = isOn(preferences, RELOAD_SETTING);
    }

    /** A setting is on until the user turns it off on the main screen. */
    static boolean isOn(SharedPreferences preferences, String setting) {
        return preferences.getBoolean(setting, true);
    }

    /** The two strings, first then second, on two lines. */
    public String getToastString(int first, int second) {
        return getString(first) + "\n" + getString(second);
    }

    /** Plays sound id sound of pool once at full volume. */
    public void playSound(int sound, SoundPool pool) {
        pool.play(sound, 1f, 1f, 1, 0, 1f);
    }
}
