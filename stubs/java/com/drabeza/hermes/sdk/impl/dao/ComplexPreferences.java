/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. Named by UserContext only: objects kept in shared preferences. The stand-in
 * stores none, so getObject finds nothing.
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;
import android.content.SharedPreferences;

public class ComplexPreferences {

	private SharedPreferences preferences;

	private ComplexPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static ComplexPreferences getComplexPreferences(Context context, String namePreferences, int mode) {
		return new ComplexPreferences(context.getSharedPreferences(namePreferences, mode));
	}

	public <T> T getObject(String key, Class<T> a) {
		return null;
	}
}
