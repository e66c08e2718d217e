/*
 * Robolectric tests that start AndroidLauncher as a real activity. They check that it hands itself
 * to the game as share action and ads handler, and that sharing starts a chooser around a
 * plain-text send intent. They also check that showing ads starts CylerenAdManager, which then
 * finds its zone settings in its manifest meta-data.
 */
package com.daltazo.jimmy.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltazo.jimmy.MyJimmyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import mobi.cyleren.android.appwrapper.CylerenAdManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.GL20.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

    /** Robolectric has no EGL to ask for OpenGL ES 2.0. */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class GL20 {
        /**
         * Making AndroidGraphics.checkGL20 return true lets the backend set up its graphics under
         * Robolectric; instrumentedPackages lets this shadow reach that non-SDK class.
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    /**
     * JUnit builds a new instance per test, so each test gets a fresh launcher; setup() runs
     * onCreate, so MyJimmyGame's static fields already point at it.
     */
    AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

    @Test
    public void theGameStartsWithTheLauncherAsShareAndAds() {
        assertSame(launcher, MyJimmyGame.share);
        assertSame(launcher, MyJimmyGame.ads_Handler);
    }

    @Test
    public void shareOpensTheChooserOverTheText() {
        MyJimmyGame.share.ShareIt();
        // getNextStartedActivity returns the intent the launcher started, here the chooser,
        // without running it.
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://twitter.com/examplestudio/"));
    }

    @Test
    public void adsStartTheAdManagerWithItsConfiguration() {
        MyJimmyGame.ads_Handler.showAds();
        Intent ad = shadowOf(launcher).getNextStartedActivity();
        // The manager is built from the started intent, so its meta-data must give showAt "mid"
        // and zoneId "1001".
        CylerenAdManager manager = Robolectric.buildActivity(CylerenAdManager.class, ad).setup().get();
        assertEquals("mid", manager.cylerenConfigBundle.getString("showAt"));
        assertEquals("1001", manager.cylerenConfigBundle.getString("zoneId"));
    }
}
