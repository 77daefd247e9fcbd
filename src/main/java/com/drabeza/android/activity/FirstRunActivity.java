package com.drabeza.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drabeza.android.fragment.FirstRunWelcomeFragment;

/**
 * First run welcome screen; Start goes on to the next screens, Cancel to the main screen.
 */
public class FirstRunActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FirstRunWelcomeFragment()).commit();
		}
	}
}
