/*
 * Background loop that, while the controller is started, sleeps in 100 ms steps and adds the
 * measured time to elapsedMs. Once a stroke is finished (phase 3) and the refresh interval has
 * passed, it posts message 0 to the shared UI handler.
 */
package com.evlazo.ink.render2;

import com.evlazo.ink.config.AppConfig;

final class AutoSaveTimer implements Runnable {
	final PenInkController controller;
	AutoSaveTimer(PenInkController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		while (controller.isStarted()) {
			long startTime = System.currentTimeMillis();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			long endTime = System.currentTimeMillis();
			// Measured time is added rather than a fixed 100, so an interrupted or late sleep
			// counts as it really ran.
			controller.elapsedMs += endTime - startTime;
			if (controller.phase == 3
					&& controller.elapsedMs >= AppConfig.RenderConfig.refreshInterval) {
				PenInkController.uiHandler.sendEmptyMessage(0);
			}
		}
		// stop() clears started, so a later startIdleTimer can launch a new timer.
		controller.stop();
	}
}
