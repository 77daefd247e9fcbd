/*
 * Shows a layout under an action bar titled from an optional title extra, locked to the
 * orientation the landscape resource picks. Starting and stopping pair analytics sessions, and
 * onStart also starts the hermesSDK session. Home and back both check the notification extra: when
 * present they start the main activity with CLEAR_TOP and finish; otherwise home finishes and back
 * does the default.
 */
package com.drabeza.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.concursos.R;
import com.drabeza.android.utility.Utils;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

public class WebViewActivity extends ActionBarActivity {

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview_activity);
		FlurryAgent.logEvent(getString(R.string.flurry_webview)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name));
		if(getResources().getBoolean(R.bool.landscape)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Bundle extras = getIntent().getExtras();
		
		// Without a title extra the action bar keeps its default title.
		if((extras!=null) && (extras.containsKey("title"))){
			getSupportActionBar().setTitle(extras.getString("title"));
		}
		
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
    	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		
		try {
			// Loads the AsyncTask class on the thread running onStart, before any task is created.
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()){
                
                case android.R.id.home: 
            		
                	Bundle extras = getIntent().getExtras();
                	
                	//if come from notification
                	if ((extras!=null) && (extras.containsKey("notification"))){
                		Intent mainIntent = new Intent(getApplicationContext(), 
                      			   Utils.getMainActivity(this));
    	            	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            	startActivity(mainIntent);
    	            	overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);
    	            	finish();
                		
                	}else{
                		finish();
                	}
                	// Both branches finish, so home is always consumed here.
                	return true;

		}
		return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onBackPressed() {
		Bundle extras = getIntent().getExtras();
    	
    	//if come from notification
    	if ((extras!=null) && (extras.containsKey("notification"))){
    		Intent mainIntent = new Intent(getApplicationContext(), 
          			Utils.getMainActivity(this));
	    	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(mainIntent);
	    	overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);
	    	finish();
    		
    	}
    	//default back action
    	else{
    		super.onBackPressed();
    	}
	}
}
