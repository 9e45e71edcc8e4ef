/*
 * Serializable holder for four fields parsed from ads-track data; optString and optInt give "" and
 * 0 for missing keys, so construction does not fail on absent fields.
 */
package com.dallerio.android;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The ads-track answer, handed on in the "com.dallerio.android.adstracklistener" broadcast.
 */
public class People implements Serializable {
	private static final long serialVersionUID = 1L;

	public String gameId;
	public String unionId;
	public String action;
	public int count;

	public People(JSONObject data) {
		gameId = data.optString("game_id");
		unionId = data.optString("union_id");
		action = data.optString("action");
		count = data.optInt("count");
	}
}
