/*
 * Builds a screen whose left navigation drawer lists the menu titles, with calendar and news
 * counts from the default shared preferences shown as row badges. onCreate fills one map per row,
 * hands the maps to MenuAdapter and wires the row click listener and the drawer toggle. The click
 * listener and selectItem share two position strings, so tapping the row already chosen does not
 * rerun the fragment task. onStart opens the hermesSDK and Flurry sessions, and back always
 * returns to the main activity.
 */
package com.drabeza.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.MenuAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.helper.FragmentImplementation;
import com.drabeza.android.utility.Utils;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackActivity extends ActionBarActivity  {
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
    private List<HashMap<String, String>> mList;
    private ListView mDrawerList;
    private MenuAdapter mAdapter;
    private CharSequence mTitle;
    private String[] menuTitles;
    /**
     * Fallback badge text for each row, one empty string per slot, indexed by row position in the
     * loop in onCreate.
     */
    private String[] mCount = {"","","","","","","",""};
    /**
     * Previously chosen row as text; it starts at "5", so a first tap on row 5 counts as a repeat
     * and runs no fragment task.
     */
    private String beforeSelectedItemPosition = "5";
    /**
     * Text position of the latest tap, empty until the first tap.
     */
    private String selectedFromListPosition = "";
    private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
   
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback_activity);

		FlurryAgent.logEvent(this.getString(R.string.flurry_feedback)+ "_" + this.getString(com.drabeza.pdflibrary.R.string.app_name), true);
		
		if(getResources().getBoolean(R.bool.landscape))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		menuTitles = getResources().getStringArray(R.array.menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mList = new ArrayList<HashMap<String,String>>(); 
		mTitle = getTitle();
		
	    // Stored badge counts: CalendarsCount defaults to empty and NewsCount to "0", and the loop
	    // below treats each default as no count.
	    String calendarCount = PreferenceManager.getDefaultSharedPreferences(this).getString("CalendarsCount", "");
	    String newsCount = PreferenceManager.getDefaultSharedPreferences(this).getString("NewsCount", "0");

	    // Each row map holds menuTitle, count and menuImage as strings, so the image resource id
	    // is stored as decimal text. Row 3 takes the calendar count unless it is empty, row 4 the
	    // news count unless it is "0", and any other row takes its mCount entry.
	    for(int i=0;i<menuTitles.length;i++){
	    	HashMap<String, String> menuItem = new HashMap<String,String>();
	    	menuItem.put("menuTitle", menuTitles[i]);
	    	if (i == 3 && !calendarCount.equals("")){
				menuItem.put("count", calendarCount);
			}else if (i == 4 && !newsCount.equals("0")){
				menuItem.put("count", newsCount);
			}else{
				menuItem.put("count",mCount[i]);
			}
			menuItem.put("menuImage",Integer.toString(MenuAdapter.mImages[i]));
	    	mList.add(menuItem);
	    }
	    // Portrait passes 5 to the adapter as its selected option, landscape passes
	    // NO_OPTION_SELECTED.
	    if(!getResources().getBoolean(R.bool.landscape))
	    	mAdapter = new MenuAdapter(this,mList,R.layout.layout_drawer_list_item,5);
	    else
	    	mAdapter = new MenuAdapter(this,mList,R.layout.layout_drawer_list_item,MenuAdapter.NO_OPTION_SELECTED);
	    
	    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	    		
	    // Set the adapter for the list view
	    mDrawerList.setAdapter(mAdapter);
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    // Set the list's click listener
	    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!selectedFromListPosition.equals("")){
					beforeSelectedItemPosition = selectedFromListPosition;
				}
				selectedFromListPosition = ""+position;
				selectItem(position);
			}
		});

	    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, /* nav drawer icon */
                R.string.categories, /* "open drawer" description for accessibility */
                R.string.closed /* "close drawer" description for accessibility */
        ) {
            // Closing restores the title at menu index 5 and opening shows the activity title;
            // both rebuild the options menu.
            public void onDrawerClosed(View view) {
            	getSupportActionBar().setTitle(menuTitles[5]);
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
            	getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu();
            }
        };
		
		mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        
	    getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
	    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setTitle(menuTitles[5]);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		try {
			// Loads the AsyncTask class on the thread running onStart; if the class is missing,
			// only a stack trace is printed.
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
		e.printStackTrace();
		}

		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
	}
	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-icon taps to open or close the drawer; other items go to the
        // superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	 
	 @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
	  
	/**
	 * Starts a PutFragmentTask only when the tap differs from the previous one, yet always sets
	 * the title from the tapped row and closes the drawer.
	 */
	private void selectItem(int position) {
		if (!selectedFromListPosition.equals(beforeSelectedItemPosition)){
			FragmentImplementation frag = new FragmentImplementation();
			FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(this, position, this, false);
			task.execute();
		}
		getSupportActionBar().setTitle(menuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onBackPressed() {
	  	// Opens the main activity from Utils.getMainActivity with CLEAR_TOP, plays the transition
	  	// animation and finishes this activity.
	  	Intent mainIntent = new Intent(getApplicationContext(),Utils.getMainActivity(this));
	  	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  	startActivity(mainIntent);
	  	overridePendingTransition(R.anim.animation_transition ,R.anim.animation_transition);
	  	finish();
	}
}
