/*
 * Single-method contract for showing ads, so callers need not know which implementation does it.
 */
package com.daltazo.jimmy.interfaces;

public interface AdMobAdInterface {
    public void showAds();
}
