package com.dallerio.afreecatv;

/**
 * The afreecaTV user's info as a JSON string; null until an afreecaTV login fills it.
 */
public class AfreeCatvUserInfo {
	private static AfreeCatvUserInfo instance;
	private String AFREECATV_USERINFO;

	public static synchronized AfreeCatvUserInfo getInstance() {
		if (instance == null) {
			instance = new AfreeCatvUserInfo();
		}
		return instance;
	}

	public String getAFREECATV_USERINFO() {
		return AFREECATV_USERINFO;
	}
}
