/*
 * Runs the ad activity and its controller under Robolectric against the local AdServer and checks
 * which page, button, toast or exit each setup leads to. Before each test a free port is found and
 * the JVM's HTTP proxy is pointed at it, so the controller's requests to its usual hosts go to
 * whatever listens there. That may be AdServer with a given set of zones, a socket that never
 * answers, or nothing at all. start edits the activity's meta-data and launches the activity,
 * until polls for a condition, and the static cache and sns flag are reset because they persist
 * between tests.
 */
package mobi.cyleren.android.appwrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class CylerenAdControllerTest {
    static final String NOTIFY = "http://ads.vendor.example/delivery/notify.php?n=";
    int port;
    HttpServer server;
    CylerenAdManager manager;

    @Before
    public void proxy() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed at once so that AdServer
        // or a silent socket can bind that port later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // Both are static, so an ad cached or an SNS setting from one test would otherwise carry
        // into the next.
        CylerenAdController.cache.clear();
        CylerenAdController.sns = false;
    }

    @After
    public void stop() {
        // server is null when a test never started one, or stopped and cleared it itself.
        if (server != null)
            server.stop(0);
    }

    /**
     * Sets the manager's meta-data as key, value pairs (a null value leaves the key out), then
     * starts it as the game does.
     */
    CylerenAdController start(String... meta) {
        // meta must hold an even number of strings. The package info itself is edited, so changes
        // stay in place for later start calls in the same test.
        for (ActivityInfo activity : shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.daltazo.jimmy").activities)
            for (int i = 0; i < meta.length && activity.metaData != null; i += 2)
                if (meta[i + 1] == null)
                    activity.metaData.remove(meta[i]);
                else
                    activity.metaData.putString(meta[i], meta[i + 1]);
        // setup() runs the activity through create, start and resume, which is where the
        // controller begins fetching.
        manager = Robolectric.buildActivity(CylerenAdManager.class,
                new Intent(RuntimeEnvironment.getApplication(), CylerenAdManager.class)).setup().get();
        return manager.controller;
    }

    /**
     * Waits up to 200 rounds, about ten seconds, running queued main-looper tasks and sleeping so
     * background threads can progress, then asserts, so a condition never met fails the test.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Returns the HTML last loaded into the ad's web view, once the controller reports a delivered
     * ad.
     */
    static String shown(CylerenAdController controller) throws Exception {
        until(() -> controller.adDeliverdSuccess);
        return shadowOf(controller.adComponentView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Waits until a Button with this label is in the panel, then scans the panel again to return
     * it.
     */
    static Button button(CylerenAdController controller, String label) throws Exception {
        until(() -> {
            for (int i = 0; i < controller.adPanel.getChildCount(); i++) {
                View view = controller.adPanel.getChildAt(i);
                if (view instanceof Button && ((Button) view).getText().toString().equals(label))
                    return true;
            }
            return false;
        });
        for (int i = 0; ; i++)
            if (((TextView) controller.adPanel.getChildAt(i)).getText().toString().equals(label))
                return (Button) controller.adPanel.getChildAt(i);
    }

    @Test
    public void anAdIsFetchedAndShown() throws Exception {
        server = AdServer.start(port, "1001");
        CylerenAdController controller = start();
        String page = shown(controller);
        assertTrue(page.contains("Ad of zone 1001 shown at mid"));
        // The request carries the screen size from CylerenAdManager and the default locale's
        // language, which AdServer writes back into the page.
        assertTrue(page.contains("Screen " + CylerenAdManager.width + "x" + CylerenAdManager.height + ", language en"));
        // The page's script calls the object registered under this name, so it must be the
        // controller's own interface.
        assertSame(controller.jsInterface, shadowOf(controller.adComponentView).getJavascriptInterface("cyleren"));
    }

    @Test
    public void leavingByBackAsksTheServerAgainNextRound() throws Exception {
        server = AdServer.start(port, "1001");
        Locale language = Locale.getDefault();
        try {
            assertTrue(shown(start()).contains("language en"));
            // A full back press, down then up, must finish the activity; the French locale then
            // has to appear in the next ad, so the next round must ask the server again.
            manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(manager.isFinishing());
            Locale.setDefault(Locale.FRENCH);
            assertTrue(shown(start()).contains("language fr"));
        } finally {
            Locale.setDefault(language);
        }
    }

    @Test
    public void noAdForTheZoneGoesBackToTheGame() throws Exception {
        // With no zones, AdServer answers every zone with the no-ad reply.
        server = AdServer.start(port);
        start();
        until(() -> manager.isFinishing());
        // The activity must also finish when the static-ad position meta-data is removed.
        start("staticAdPosition", null);
        until(() -> manager.isFinishing());
    }

    @Test
    public void anUnreachableOrSlowServerGoesBackToTheGame() throws Exception {
        // Nothing listens on the port yet, so the connection fails at once.
        start();
        until(() -> manager.isFinishing());
        // This socket accepts the connection but never replies, so only the one-unit timeout from
        // meta-data can end the wait.
        try (ServerSocket silent = new ServerSocket(port)) {
            CylerenAdController controller = start("timeout", "1");
            until(() -> manager.isFinishing());
            assertTrue(controller.connectionTimedOut);
        }
    }

    /**
     * The qualifiers give an 800x480 screen, so the 800x480 image variant is chosen.
     */
    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void theStaticAdShowsFirstOrAfterAFailedDownload() throws Exception {
        // No server runs: position 1 shows the static ad first, and position 2 shows it after the
        // download fails.
        assertTrue(shown(start("staticAdPosition", "1")).contains("file:///android_asset/staticad_800x480.png"));
        assertTrue(shown(start("staticAdPosition", "2", "showAt", "start")).contains("staticad_800x480.png"));
    }

    @Test
    public void aMandatoryViewRetriesUntilTheAdComes() throws Exception {
        // No server runs, so a mandatory view shows the unavailable message with Retry and Exit
        // buttons instead of leaving.
        CylerenAdController controller = start("viewMandatory", "true", "showAt", "start");
        Button retry = button(controller, "Retry");
        button(controller, "Exit");
        assertEquals("Data connection unavailable", ((TextView) controller.adPanel.getChildAt(0)).getText().toString());
        // The server starts only now, so Retry must issue a new request.
        server = AdServer.start(port, "1001");
        retry.performClick();
        assertTrue(shown(controller).contains("Ad of zone 1001 shown at start"));
    }

    @Test
    public void theSkipButtonGoesOnToTheGame() throws Exception {
        server = AdServer.start(port, "1001");
        CylerenAdController controller = start();
        shown(controller);
        // The page's call brings up the Skip Ad button; with proceedTime set, the button must
        // appear without that call.
        controller.jsInterface.showSkipPage();
        button(controller, "Skip Ad").performClick();
        until(() -> manager.isFinishing());
        button(start("proceedTime", "1"), "Skip Ad");
    }

    @Test
    public void notificationsAreSentOnceWithThePagesMd5() throws Exception {
        server = AdServer.start(port);
        // Only the controller's page interface is used here, so no activity is needed.
        CylerenAdController.CylerenAdControllerInterface page = new CylerenAdController(RuntimeEnvironment.getApplication(), null).jsInterface;
        page.addNotifyUrlsToHashTable(NOTIFY + "1");
        page.addNotifyUrlsToHashTable(NOTIFY + "2", "<p>ad</p>");
        // The second notifyOnce must send nothing more, which leaves exactly two notifications.
        page.notifyOnce();
        page.notifyOnce();
        until(() -> AdServer.notified.size() == 2);
        page.notify(NOTIFY + "3", "<p>ad</p>");
        // The pause gives any extra notification time to arrive before the count is checked.
        Thread.sleep(300);
        // URLs registered or sent with page content get this ah parameter; the first URL was added
        // without content and has none.
        String md5 = "&ah=c4ce68605e60d0b116cb28b51262b3e2";
        assertEquals(3, AdServer.notified.size());
        assertTrue(AdServer.notified.containsAll(java.util.Arrays.asList(NOTIFY + "1", NOTIFY + "2" + md5, NOTIFY + "3" + md5)));
    }

    @Test
    public void theSnsPageShowsForTheGame() throws Exception {
        server = AdServer.start(port);
        CylerenAdController.sns = true;
        // The game id must match the one AdServer derives from the package name.
        assertTrue(shown(start("showAt", "end")).contains("Friends playing game " + AdServer.gameId("com.daltazo.jimmy")));
    }

    @Test
    public void theCachedExitAdShowsWithoutTheServer() throws Exception {
        server = AdServer.start(port, "1001", "2002");
        // The cache meta-data names zone 2002, which cacheExitAd loads into the static cache while
        // the server is still up.
        CylerenAdController controller = start("cache", "2002");
        shown(controller);
        controller.cacheExitAd();
        until(() -> CylerenAdController.cache.containsKey("2002"));
        // Stopping and clearing the server leaves the second start with only the cached zone 2002
        // to show at the end.
        server.stop(0);
        server = null;
        assertTrue(shown(start("zoneId", "2002")).contains("Ad of zone 2002 shown at end"));
    }

    @Test
    public void aPageMessageShowsAsAToast() throws Exception {
        new CylerenAdController(RuntimeEnvironment.getApplication(), null).jsInterface.showMsg("Hello");
        // The toast is shown asynchronously, so the test polls for it.
        until(() -> "Hello".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void specialCharactersAreEscaped() {
        // Each of -, <, >, /, space and : is percent-encoded, letters stay, and null comes back as
        // null.
        assertEquals("a%2Db%3C%3E%2F%20%3Ac", CylerenAdController.escapeSpecialChars("a-b<>/ :c"));
        assertNull(CylerenAdController.escapeSpecialChars(null));
    }

    @Test
    public void theImageVariantFitsTheScreen() {
        CylerenAdController controller = new CylerenAdController(RuntimeEnvironment.getApplication(), null);
        controller.cylerenConfigBundle = new Bundle();
        controller.cylerenConfigBundle.putString("supportedScreens", "480x320|800x480");
        // A screen at least 800x480 gets the 800x480 image, a smaller one gets 480x320, and so
        // does 320x240, below every listed size; other.png comes back unchanged.
        int[][] screens = {{1280, 720}, {800, 480}, {600, 400}, {320, 240}};
        String[] variants = {"staticad_800x480.png", "staticad_800x480.png", "staticad_480x320.png", "staticad_480x320.png"};
        for (int i = 0; i < screens.length; i++) {
            CylerenAdManager.width = screens[i][0];
            CylerenAdManager.height = screens[i][1];
            assertEquals(variants[i], controller.pickScreenVariant("staticad.png"));
        }
        assertEquals("other.png", controller.pickScreenVariant("other.png"));
    }
}
