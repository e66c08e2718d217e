package mobi.cyleren.android.appwrapper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/*
 * The activity that shows an ad. Its configuration is its meta-data in the manifest.
 */
public class CylerenAdManager extends Activity {
	public static int 	width;
	public static int 	height;
	public Bundle 		cylerenConfigBundle;
	public int 			minimumSessionTimeInSeconds;
	public boolean 		adAvailable;
	public boolean 		runExitInstance;
	CylerenAdController	controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		try {
			cylerenConfigBundle = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		controller = new CylerenAdController(this, this);
		controller.adPanel = new LinearLayout(this);
		controller.adPanel.setOrientation(LinearLayout.VERTICAL);
		setContentView(controller.adPanel);
		controller.invokeApplication();
	}

	@Override
	public void onBackPressed() {
		// leaving by BACK drops the zone's page as loadMainApp does, so the next ad is asked for again
		if (cylerenConfigBundle.containsKey("zoneId"))
			CylerenAdController.cache.remove(cylerenConfigBundle.get("zoneId").toString());
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// ends the controller's worker threads and its timeout task
		controller.startThread = false;
		super.onDestroy();
	}
}
