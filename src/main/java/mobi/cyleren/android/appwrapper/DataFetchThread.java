package mobi.cyleren.android.appwrapper;

import java.net.URLEncoder;

/*
 * The controller's worker. It shows the waiting screen once when asked, sends the notifications
 * still pending, shows the static ad when asked, then, while startThread holds, fetches the ad
 * each time fetchConfig() asks and caches the exit ad when cacheExitAd() asks.
 */
public class DataFetchThread extends Thread {
	static final String STATIC_AD_PAGE = "staticAd.html";
	private CylerenAdController controller;

	public DataFetchThread(CylerenAdController controller1) {
		controller = controller1;
	}

	@Override
	public void run() {
		boolean showStatic;
		synchronized (controller) {
			if (controller.enableWaitingScreen) {
				controller.enableWaitingScreen = false;
				controller.showWaitingScreen();
			}
			showStatic = controller.staticAdShown && !controller.adLoaded;
			if (showStatic)
				controller.adLoaded = true;
		}
		if (controller.notifiedOnce) {
			for (Object url : controller.notifyUrls.keySet().toArray())
				if (controller.notifyUrls.replace(url, "false", "true"))
					controller.openStream((String) url, 2);
		}
		if (showStatic)
			controller.handleAdData(controller.localizeAssetPath(controller.readAssetText(STATIC_AD_PAGE)).getBytes());
		while (controller.startThread) {
			boolean fetch, cacheExit;
			synchronized (controller) {
				fetch = controller.configFetchPending;
				controller.configFetchPending = false;
				cacheExit = controller.exitAdCaching;
				controller.exitAdCaching = false;
			}
			if (fetch)
				controller.fetchAd();
			if (cacheExit) {
				String zone = controller.cylerenConfigBundle.getString("cache").trim();
				controller.downloadAndCache(controller.adUrl + "&showat=end&zoneid=" + URLEncoder.encode(zone), zone);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
