package com.cysanix.tcloud.agent.network.protocol;

import org.json.JSONObject;

/**
 * A T cloud server reply: its result code (200 = success; -1 = the server could not be reached,
 * 401 = no account or login refused), the reply itself and the information a protocol read from it.
 */
public class ResponseBase {
	private final int responseCode;
	private final JSONObject reply;
	private Object infoObject;

	public ResponseBase(int responseCode, JSONObject reply) {
		this.responseCode = responseCode;
		this.reply = reply;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean isSuccess() {
		return responseCode == 200;
	}

	public JSONObject getReply() {
		return reply;
	}

	public Object getInfoObject() {
		return infoObject;
	}

	void setInfoObject(Object infoObject) {
		this.infoObject = infoObject;
	}
}
