package com.soltator.accountmaster.pro.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.virtual.InterstitialAdManager;

/**
 * Opened by home on a plain start: shows the loaded interstitial and closes after it, or closes
 * at once when none is loaded.
 */
public class PrepareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        if (manager.isAdLoaded()) {
            // The activity is attached before showing. finish runs when the ad reports back,
            // whatever type it passes.
            manager.attach(this);
            manager.showAd("type_enter_app", type -> finish());
        } else {
            // With no ad loaded, the screen closes without showing anything.
            finish();
        }
    }
}
