/*
 * Shows the reinforcement welcome screen for one exam. Both the action bar home button and the
 * back key go to ExamResultActivity and pass the exam id on. The id comes from the launching
 * intent's "exam" extra and is sent under ReinforcementActivity.EXTRA_EXAM_ID. A Hermes session
 * starts on each onStart.
 */
package com.drabeza.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.drabeza.android.concursos.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

public class ReinforcementWelcomeActivity extends ActionBarActivity {
	
	int _examId;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reinforcement_welcome_activity);
		// getExtras() must be non-null; a missing "exam" key gives 0, which is then passed on.
		_examId = getIntent().getExtras().getInt("exam");
		
		if (getResources().getBoolean(R.bool.landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId())
	    {
	    // Home opens the result screen with no transition animation instead of doing the default
	    // up navigation, and reports the item as handled.
	    case android.R.id.home:
	    	Intent intent = new Intent(ReinforcementWelcomeActivity.this, ExamResultActivity.class);
			intent.putExtra(ReinforcementActivity.EXTRA_EXAM_ID, _examId);
			startActivity(intent);
			overridePendingTransition(0, 0);
	        return true;
	    default:
	    	return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ReinforcementWelcomeActivity.this, ExamResultActivity.class);
		intent.putExtra(ReinforcementActivity.EXTRA_EXAM_ID, _examId);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
	}
	
}
