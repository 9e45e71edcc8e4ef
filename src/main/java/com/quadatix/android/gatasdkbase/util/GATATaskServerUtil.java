package com.quadatix.android.gatasdkbase.util;

/**
 * Runs long work (the upload loop) on its own background thread.
 */
public class GATATaskServerUtil {

	private static GATATaskServerUtil taskServerUtil;

	public synchronized static GATATaskServerUtil getTaskServerInstall() {
		if (taskServerUtil == null) {
			taskServerUtil = new GATATaskServerUtil();
		}
		return taskServerUtil;
	}

	public void task(Runnable runnable) {
		Thread thread = new Thread(runnable, "GATATaskServer");
		// The loop never ends by itself, so it must not keep the process alive
		thread.setDaemon(true);
		thread.start();
	}

}
