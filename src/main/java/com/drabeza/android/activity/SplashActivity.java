package com.drabeza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.drabeza.android.utility.Utils;

/**
 * Launcher screen. The first start goes to the first run; every later start, and a push
 * notification without a target screen, goes to the main activity.
 */
public class SplashActivity extends Activity {

	public static final String FIRST_RUN_SHOWN = "FirstRunShown";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		Intent intent;
		if (!preferences.getBoolean(FIRST_RUN_SHOWN, false)) {
			preferences.edit().putBoolean(FIRST_RUN_SHOWN, true).commit();
			intent = new Intent(this, FirstRunActivity.class);
		} else {
			intent = new Intent(this, Utils.getMainActivity(this));
		}
		startActivity(intent);
		finish();
	}
}
