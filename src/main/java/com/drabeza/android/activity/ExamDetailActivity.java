/*
 * Shows the exam detail layout locked to the device's orientation, with an action bar whose title
 * is the second entry of the menu string array and whose up button closes the screen without
 * animation.
 */
package com.drabeza.android.activity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.drabeza.android.concursos.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

public class ExamDetailActivity extends ActionBarActivity {
	public static final String EXTRA = "examid";
	private String[] menuTitles;

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_exam_detail_activity);

		if (getResources().getBoolean(R.bool.landscape))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Index 1 is used below, so the menu array must hold at least two entries.
		menuTitles = getResources().getStringArray(R.array.menu);
		// Set icon to ActionBar.
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);

		// Set background color to ActionBar.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.application_background_color)));

		// Shows the up arrow; the tap arrives in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(menuTitles[1]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closes this screen and turns off the exit animation.
			finish();
			overridePendingTransition(0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called when the activity should become visible to the user.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Starts a session with the SDK each time the screen becomes visible.
		hermesSDK.startSession(this);
	}
}
