/*
 * Shows a static briefing layout for exercises, styles the action bar, and closes when the home
 * icon is tapped. onStart opens a Hermes session.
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

public class ExercisesBriefingActivity extends ActionBarActivity{
	
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.layout_exercisesbriefing_activity);
		
		// Orientation follows the R.bool.landscape resource, so the screen never rotates away from
		// the layout variant that was picked.
		if (getResources().getBoolean(R.bool.landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case finishes the activity and reports the item as handled. Other items go to
		// the superclass.
		boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; close this screen
        	this.finish();
        	result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;  
    }
	
	@Override
	protected void onStart() {
		super.onStart();

		hermesSDK.startSession(this);
	}
}
