/*
 * Builds the start screen in a fixed order. It opens the settings file, replaces the shared
 * interstitial with a fresh one and starts its load, then wires three buttons to gun screens and
 * two checkboxes to settings. The checkboxes come last because saveOnChange reads and writes the
 * preferences field set first.
 */
package com.branevio.gunshotsounds;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's start. It opens the gun screens, shows and saves the vibration and magazine settings
 * that ExtendedActivity reads, and loads the interstitial that the gun screens show.
 */
public class MainActivity extends Activity {

    /**
     * Static, so a gun screen can reach it with no reference to this activity; every onCreate puts
     * a new instance here, dropping the one before.
     */
    public static InterstitialAd interstitialAd;
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = getSharedPreferences(ExtendedActivity.PREFERENCES, MODE_PRIVATE);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        openOnClick(R.id.buttonMinigun, Minigun.class);
        openOnClick(R.id.buttonMp5, Mp5.class);
        openOnClick(R.id.buttonMp7, Mp7.class);
        saveOnChange(R.id.checkBoxVibrate, ExtendedActivity.VIBRATE_SETTING);
        saveOnChange(R.id.checkBoxReload, ExtendedActivity.RELOAD_SETTING);
    }

    private void openOnClick(int buttonId, final Class<? extends ExtendedActivity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private void saveOnChange(int checkBoxId, final String setting) {
        CheckBox checkBox = findViewById(checkBoxId);
        // Set before the listener is attached, so showing the stored value writes nothing; a
        // setting never saved shows as checked.
        checkBox.setChecked(ExtendedActivity.isOn(preferences, setting));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // gun screen started right after sees the new value.
                preferences.edit().putBoolean(setting, isChecked).apply();
            }
        });
    }
}
