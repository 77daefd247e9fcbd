/*
 * Shows the result of one exam: the id comes from the intent, the inherited loader reads that
 * exam's questions from the database each time the screen resumes, and once they arrive an
 * ExamResultFragment replaces the whole content area. Both back and up return to the results list
 * instead of going back to the exam.
 */
package com.drabeza.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.drabeza.android.concursos.R;
import com.drabeza.android.fragment.ExamResultFragment;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

public class ExamResultActivity extends QuestionsFragmentActivity {

	private int _examId;
	private static final String TAG = "ExamResultActivity";
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.landscape))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Getting intent extras.
		_examId = getIntent().getIntExtra(ExamActivity.EXTRA_EXAM_ID, 1023);

		// Set icon to ActionBar.
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);

        // Set background color to ActionBar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.examResultTitle));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the questions are read again and the result fragment is
		// replaced after each return to this screen.
		asyncFetchQuestionsFromDB(_examId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP closes this screen and any exam screen above an existing results list in
			// the task.
			startActivity(new Intent(this, ExamsResultsListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			overridePendingTransition(0, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Overrides the default back action so it does not return to the finished exam.
		startActivity(new Intent(this, ExamsResultsListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		overridePendingTransition(0, 0);
	}

	@Override
	protected void failedToFetchQuestions() {
	}

	@Override
	protected void finishedFetchingQuestions() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// Replaces the root content view, tagging the fragment "results".
			transaction.replace(android.R.id.content, new ExamResultFragment(), "results");
			// Allows the commit after state has been saved, since the fetch can finish while the
			// activity is stopping.
			transaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			Log.i(TAG, "destroyed activity is trying to make a fragment transaction");
		}
	}

	/**
	 * Called when the activity should become visible to the user.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
	}
}
