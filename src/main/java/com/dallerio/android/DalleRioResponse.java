package com.dallerio.android;

import org.json.JSONObject;

/**
 * The server's answer {"code", "message", "data"}; a body that is no such JSON gives code -1.
 */
public class DalleRioResponse {
	private Integer code;
	private String message;
	private String data;

	public DalleRioResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			code = json.getInt("code");
			message = json.optString("message");
			data = json.optString("data");
		} catch (Exception e) {
			code = -1;
			message = "bad response : " + response;
			data = "";
		}
	}

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
