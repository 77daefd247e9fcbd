/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. Named by UserContext only: the device's id at the vendor, which the stand-in
 * never gets (null).
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;

import com.drabeza.hermes.sdk.bean.MID;

public class MIDDao {

	public static MID getMID(Context context, boolean forceUpdate) {
		return null;
	}

	public static String getMIDJson(Context context) {
		return null;
	}
}
