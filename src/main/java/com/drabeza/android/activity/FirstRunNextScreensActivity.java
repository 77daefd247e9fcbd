package com.drabeza.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drabeza.android.fragment.FirstRunNextFragment;

/**
 * First run pages (states, interests, agenda, final); Finish opens the main activity.
 */
public class FirstRunNextScreensActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FirstRunNextFragment()).commit();
		}
	}
}
