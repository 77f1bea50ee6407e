package com.beldavio.android.remote;

/**
 * Result of one remote control command, posted back as JSON. Gson uses the field names as the
 * keys: {"uuid", "state" ("ok" or "failed"), "message"}.
 */
public class BoxControlResultBean {

	private String uuid;
	private String state;
	private String message;

	public BoxControlResultBean() {
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
