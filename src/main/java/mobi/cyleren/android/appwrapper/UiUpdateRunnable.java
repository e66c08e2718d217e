/*
 * Shows the controller's current viewState in its adPanel on the UI thread; the controller sets
 * viewState and posts this runnable to its uiHandler, as TimeoutTask does. State 0 replaces the
 * panel's views with a progress bar and 3 hides that bar. States 4 and 7 call clearAdPanel and add
 * new views, 5 inserts a skip button at the top, and 6 only calls clearAdPanel. Any other value
 * does nothing. Several states also set flags that TimeoutTask reads.
 */
package mobi.cyleren.android.appwrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.cyleren.org.ormma.view.OrmmaView;

/*
 * Runs on the UI thread and puts the controller's viewState on screen in its adPanel:
 * 0 waiting, 3 connected, 4 the ad, 5 the skip button, 6 back to the app, 7 the mandatory view.
 */
public class UiUpdateRunnable implements Runnable {
	private CylerenAdController controller;

	public UiUpdateRunnable(CylerenAdController controller1) {
		controller = controller1;
	}

	public void run() {
		LinearLayout panel = controller.adPanel;
		switch (controller.viewState) {
		case 0:
			panel.removeAllViews();
			controller.progressBar = new ProgressBar(controller.adManager);
			panel.addView(controller.progressBar);
			break;
		case 3:
			// The bar exists only after state 0 has run, so reaching state 3 first would otherwise
			// hit null.
			if (controller.progressBar != null)
				controller.progressBar.setVisibility(View.GONE);
			break;
		case 4:
			controller.clearAdPanel();
			controller.adComponentView = new OrmmaView(controller.adManager);
			controller.adComponentView.getSettings().setJavaScriptEnabled(true);
			// The ad page's script reaches jsInterface under the name cyleren.
			controller.adComponentView.addJavascriptInterface(controller.jsInterface, "cyleren");
			// With the assets folder as base URL, the page's relative links load from the app's
			// assets.
			controller.adComponentView.loadDataWithBaseURL("file:///android_asset/", controller.adHtml, "text/html", "UTF-8", null);
			panel.addView(controller.adComponentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// This lets TimeoutTask start counting its seconds toward proceedTime and the skip
			// button.
			controller.adDeliverdSuccess = true;
			break;
		case 5:
			// Setting this stops later TimeoutTask ticks from posting state 5 again.
			controller.showSkipButton = true;
			// Index 0 puts the button above the ad view.
			panel.addView(button(controller.skipLabel, new View.OnClickListener() {
				public void onClick(View v) {
					controller.loadMainApp(0, true);
				}
			}), 0);
			break;
		case 6:
			controller.clearAdPanel();
			break;
		case 7:
			controller.mandatoryViewShown = true;
			controller.clearAdPanel();
			TextView message = new TextView(controller.adManager);
			message.setText(controller.connectionErrorMessage);
			panel.addView(message);
			panel.addView(button(controller.retryLabel, new View.OnClickListener() {
				public void onClick(View v) {
					controller.showWaitingScreen();
					// Retry puts the waiting screen back and asks for the ad again.
					controller.fetchConfig();
				}
			}));
			panel.addView(button(controller.closeLabel, new View.OnClickListener() {
				public void onClick(View v) {
					// Close finishes the ad activity.
					controller.adManager.finish();
				}
			}));
			break;
		}
	}

	private Button button(String label, View.OnClickListener listener) {
		Button button = new Button(controller.adManager);
		button.setText(label);
		button.setOnClickListener(listener);
		return button;
	}
}
