/*
 * Lazily created process-wide singleton holding the raw JSON of the last opened push and a flag
 * telling whether it still awaits handling.
 */
package com.galbenix.gq;

public class PushState {
	private boolean pushPending;
	private String pushData;
	private static PushState instance = null;

	private PushState() {

	}

	public static PushState getInstance() {
		if (instance == null) {
			instance = new PushState();
		}
		return instance;
	}

	public void setPushPending(boolean pushPending) {
		this.pushPending = pushPending;
	}

	public void setPushData(String data) {
		this.pushData = data;
	}

	public boolean isPushPending() {
		return pushPending;
	}

	public String getPushData() {
		return pushData;
	}

}
