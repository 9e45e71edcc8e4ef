/*
 * Holds one process-wide set of upload settings behind a lazily made singleton. Until initConfig
 * runs they are a 30000 ms interval, a post limit of 20 and an empty block list. initConfig reads
 * all three keys before assigning any, so a missing key or a bad entry throws JSONException and
 * leaves the old values whole. Getters and initConfig share the instance lock.
 */
package com.quadatix.android.gatasdkbase.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload settings. Defaults until the server's config arrives.
 */
public class ConfigBean {

	private static ConfigBean configBean;
	private long uploadAllInterval = 30000;
	private int postLimit = 20;
	private ArrayList<Integer> blockDataType = new ArrayList<Integer>();

	public synchronized static ConfigBean getInstance() {
		if (configBean == null) {
			configBean = new ConfigBean();
		}
		return configBean;
	}

	/**
	 * Takes the config answer's data: upload_interval, post_limit, block_data_type.
	 */
	public synchronized void initConfig(JSONObject data) throws JSONException {
		long interval = data.getLong("upload_interval");
		int limit = data.getInt("post_limit");
		JSONArray array = data.getJSONArray("block_data_type");
		ArrayList<Integer> block = new ArrayList<Integer>();
		for (int i = 0; i < array.length(); i++) {
			block.add(array.getInt(i));
		}
		uploadAllInterval = interval;
		postLimit = limit;
		blockDataType = block;
	}

	// In ms
	public synchronized long getUploadAllInterval() {
		return uploadAllInterval;
	}

	public synchronized int getPostLimit() {
		return postLimit;
	}

	/**
	 * Returns the held list itself; initConfig swaps in a new list rather than changing this one.
	 */
	public synchronized ArrayList<Integer> getBlockDataType() {
		return blockDataType;
	}

}
