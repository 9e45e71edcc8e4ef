package com.quadatix.android.gatasdkbase;

public class GATAConstant {

	// Upload address, set by GATAAgent.initContext
	public static String HOST;

	/**
	 * Server region; each one carries its upload path under the analytics server.
	 */
	public enum GATACountry {
		GATA_EUROPE("eu/upload");

		private String path;

		GATACountry(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

}
