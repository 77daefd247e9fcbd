/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. Restores a Google Play subscription: run on a Thread, it calls back with
 * "expired" = true unless the stand-in holds an active subscription (only a test sets one).
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.app.Activity;

import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.impl.util.Callback;

public class RestoreInAppBillingController implements Runnable {

	private Activity activity;
	private Callback<Boolean> callback;

	public RestoreInAppBillingController(Activity activity, Callback<Boolean> callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
		boolean expired = HermesSDKFactory.getHermesSDK()
				.getAllGooglePlayActiveSubscriptions(activity.getApplicationContext()).isEmpty();
		callback.callback(Boolean.valueOf(expired), null);
	}
}
