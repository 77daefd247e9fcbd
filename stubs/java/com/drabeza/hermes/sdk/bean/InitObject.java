/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. What the app hands to init(InitObject): the stand-in keeps it as given.
 */
package com.drabeza.hermes.sdk.bean;

import android.content.Context;

import java.util.HashMap;

public class InitObject {

	private Context context;
	private String hermesApplicationId;
	private String senderId;
	private boolean sandbox;
	private HashMap<String, String> userDetails;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getHermesApplicationId() {
		return hermesApplicationId;
	}

	public void setHermesApplicationId(String hermesApplicationId) {
		this.hermesApplicationId = hermesApplicationId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public boolean isSandbox() {
		return sandbox;
	}

	public void setSandbox(boolean sandbox) {
		this.sandbox = sandbox;
	}

	public HashMap<String, String> getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(HashMap<String, String> userDetails) {
		this.userDetails = userDetails;
	}
}
