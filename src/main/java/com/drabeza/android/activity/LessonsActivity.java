/*
 * Shows the lessons screen titled with the subject passed in the launch intent and logs a timed
 * Flurry event carrying that subject. onStart opens the hermesSDK and Flurry sessions, and onStop
 * ends the Flurry one. onActivityResult passes a successful purchase result to hermesSDK and
 * clears the stored free flag. The home and back handlers both check the current intent for a
 * notification extra, and onNewIntent keeps that intent current.
 */
package com.drabeza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.concursos.R;
import com.drabeza.android.helper.DrabezaResultReceiver;
import com.drabeza.android.utility.Utils;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.HashMap;

public class LessonsActivity extends ActionBarActivity {
  
	/**
	 * These static fields are shared by every instance of this activity.
	 */
	public static DrabezaResultReceiver receiver;
	private String[] menuTitles;
	private String _categoryName;

	private ActionBarDrawerToggle mDrawerToggle;

	public static IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
  @Override
  public void onCreate(Bundle savedInstanceState){
	  super.onCreate(savedInstanceState);

	  setContentView(R.layout.layout_lessons_activity);
	  // The toggle is never set as the drawer listener; its only other use is receiving
	  // configuration changes in onConfigurationChanged.
	  mDrawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.drawer_layout), R.drawable.ic_drawer, R.string.categories, R.string.closed);

	  if(getResources().getBoolean(R.bool.landscape))
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	  else
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  
	  menuTitles = getResources().getStringArray(R.array.menu);
	  getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
	  getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
	  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	  getSupportActionBar().setHomeButtonEnabled(true);
	  getSupportActionBar().setDisplayShowCustomEnabled(true);
	 
	  // With extras, the subjectName extra becomes the title and goes to Flurry under
	  // nome_disciplina; without extras, the title is the first menu title with an s appended.
	  if(getIntent().getExtras() != null){
		  _categoryName = getIntent().getExtras().getString("subjectName");
		  getSupportActionBar().setTitle(_categoryName);
	    	HashMap<String, String> flurryHash = new HashMap<String, String>();
        	flurryHash.put("nome_disciplina", _categoryName); 
            FlurryAgent.logEvent(this.getString(R.string.flurry_lesson)+ "_" + this.getString(com.drabeza.pdflibrary.R.string.app_name), flurryHash, true);
	  }else{
	      getSupportActionBar().setTitle(menuTitles[0] + "s");
	  }
    }

  @Override
  protected void onStart(){
      super.onStart();
      hermesSDK.startSession(this);    
      try {
          // Loads the AsyncTask class on the thread running onStart; if the class is missing, only
          // a stack trace is printed.
          Class.forName("android.os.AsyncTask");
      } catch(ClassNotFoundException e) {

          e.printStackTrace();
      }

      FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
  }
  @Override
  protected void onStop(){
      super.onStop();
      FlurryAgent.onEndSession(this);
  }
	
	/**
	 * Handles only request code 1001 with RESULT_OK: it passes the result to
	 * hermesSDK.billingSuccess and sets the free preference to false, written synchronously by
	 * commit. Any other result is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
			hermesSDK.billingSuccess(this, requestCode, resultCode, data);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("free", false).commit();
		}      
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up works like back: a launch with the notification extra goes to the main
                // activity with CLEAR_TOP instead of simply finishing.
                Bundle extras = getIntent().getExtras();
                if((extras != null) && (extras.containsKey("notification"))){
                    Intent mainIntent = new Intent(getApplicationContext(),Utils.getMainActivity(LessonsActivity.this));
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.animation_transition ,R.anim.animation_transition);
                    finish();
                }else{
                    finish();
                }
                
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	 
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	 
	 @Override
	 protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 setIntent(intent);
	 }

	@Override
	public void onBackPressed() {
		Bundle extras = getIntent().getExtras();
		// Without the notification extra, the default back behaviour applies.
		if((extras != null) && (extras.containsKey("notification"))){
		  	Intent mainIntent = new Intent(getApplicationContext(),Utils.getMainActivity(this));
		  	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  	startActivity(mainIntent);
		  	overridePendingTransition(R.anim.animation_transition ,R.anim.animation_transition);
		  	finish();
		}else{
			super.onBackPressed();
		}
	}   
}
