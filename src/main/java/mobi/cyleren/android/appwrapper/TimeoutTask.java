package mobi.cyleren.android.appwrapper;

import java.util.TimerTask;

/*
 * Runs each second while the controller's worker runs. It gives up a connection open longer than
 * timeoutSeconds and goes on to the app, and shows the skip page proceedTime seconds after the
 * ad shows.
 */
public class TimeoutTask extends TimerTask {
	private CylerenAdController controller;
	private int secondsShown = 0;

	public TimeoutTask(CylerenAdController controller1) {
		controller = controller1;
	}

	@Override
	public void run() {
		if (!controller.startThread) {
			cancel();
			return;
		}
		long start = controller.connectionStartTime;
		if (start != 0L && System.currentTimeMillis() - start > controller.timeoutSeconds * 1000L) {
			controller.connectionStartTime = 0L;
			controller.connectionTimedOut = true;
			controller.loadMainApp(98, false);
		}
		if (controller.proceedTime >= 0 && controller.adDeliverdSuccess && !controller.showSkipButton
				&& secondsShown++ >= controller.proceedTime) {
			controller.viewState = 5;
			controller.uiHandler.post(controller.uiUpdater);
		}
	}
}
