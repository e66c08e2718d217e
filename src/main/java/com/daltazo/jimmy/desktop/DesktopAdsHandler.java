package com.daltazo.jimmy.desktop;

import com.badlogic.gdx.Gdx;
import com.daltazo.jimmy.interfaces.AdMobAdInterface;

/**
 * Stand-in: the desktop has no ad service, so the ads handler only logs where an ad would show.
 */
public class DesktopAdsHandler implements AdMobAdInterface {
    @Override
    public void showAds() {
        Gdx.app.log("ads", "no ad service on desktop");
    }
}
