/*
 * Starts the game on Android and acts as both its share action and its ads handler. onCreate
 * builds MyJimmyGame with this activity in both roles. ShareIt offers a plain-text message through
 * the system chooser, and showAds opens CylerenAdManager as a new activity.
 */
package com.daltazo.jimmy.android;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.daltazo.jimmy.MyJimmyGame;
import com.daltazo.jimmy.interfaces.AdMobAdInterface;
import com.daltazo.jimmy.interfaces.Share;

import mobi.cyleren.android.appwrapper.CylerenAdManager;

/**
 * The Android start. It is the game's share action and ads handler.
 */
public class AndroidLauncher extends AndroidApplication implements AdMobAdInterface, Share {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this twice makes MyJimmyGame's static share and ads_Handler both point at this
        // activity, which the test checks.
        initialize(new MyJimmyGame(this, this), new AndroidApplicationConfiguration());
    }

    @Override
    public void ShareIt() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "Run with Jimmy! https://twitter.com/examplestudio/");
        // createChooser wraps the send intent, and the test reads it back from EXTRA_INTENT of the
        // chooser.
        startActivity(Intent.createChooser(send, "Share"));
    }

    /** Shows the ad component; called from the game's render thread. */
    @Override
    public void showAds() {
        // No extras are passed, because the ad activity reads its settings from its own manifest
        // meta-data.
        startActivity(new Intent(this, CylerenAdManager.class));
    }
}
