/*
 * Shows a screen with a left navigation drawer whose entries come from the menu string array, each
 * paired with a count and an icon from MenuAdapter. Tapping an entry runs
 * FragmentImplementation.PutFragmentTask for that position unless it repeats the last pick, and
 * the action bar title follows the drawer state. Home and back first remove a fragment tagged
 * "interest_area_fragment" or "state_fragment"; back with neither present returns to the main
 * activity. Lifecycle callbacks pair analytics session start and end in onStart and onStop, start
 * the hermesSDK session, set up billing in onCreate and unbind it in onDestroy.
 */
package com.drabeza.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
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

public class SettingsActivity extends ActionBarActivity {
	
	private ListView mDrawerList;
    /**
     * Static, so it refers to the toggle of the most recently created instance; the home and back
     * handlers switch its drawer indicator back on.
     */
    public static ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private CharSequence mTitle;
    private String[] menuTitles;
    
	private List<HashMap<String, String>> mList;
	private MenuAdapter mAdapter;
	
	// positions of the previously and currently selected drawer items
	private String beforeSelectedItemPosition ="6";
	/**
	 * Starts empty until the first tap; because beforeSelectedItemPosition starts at "6", a first
	 * tap on entry 6 counts as a repeat and loads nothing.
	 */
	private String selectedFromListPosition ="";
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings_activity);
		FlurryAgent.logEvent(getString(R.string.flurry_settings)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), true);
		if(getResources().getBoolean(R.bool.landscape)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if (!hermesSDK.isBillingInitiated()){
			hermesSDK.billingInit(this);
		}

		menuTitles = getResources().getStringArray(R.array.menu);
		
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mList= new ArrayList<HashMap<String, String>>();
        mTitle = getTitle();
        
        // The two preferences use different markers for "nothing to show": an empty
        // CalendarsCount, and a NewsCount of "0".
        String calendarCount = PreferenceManager.getDefaultSharedPreferences(this).getString("CalendarsCount", "");
        String newsCount = PreferenceManager.getDefaultSharedPreferences(this).getString("NewsCount","0");
        
        for(int i=0;i<menuTitles.length;i++){
        	HashMap<String, String> menuItem = new HashMap<String, String>();
           	menuItem.put("menuTitle", menuTitles[i]);
        	// Entry 3 shows the calendar count and entry 4 the news count when set; every other
        	// case takes mCount[i], which is empty. For example NewsCount "5" gives entry 4 a
        	// count of "5", while "0" leaves it empty.
        	if((i==3) && (!calendarCount.equals(""))){
        		menuItem.put("count",calendarCount);
        	}else if((i==4) && (!newsCount.equals("0"))){
            	menuItem.put("count",newsCount);
        	}else{
        		menuItem.put("count",mCount[i]);
        	}
        	menuItem.put("menuImage", Integer.toString(MenuAdapter.mImages[i]));
        	mList.add(menuItem);
        }
                
        if(!getResources().getBoolean(R.bool.landscape)){
        	 mAdapter = new MenuAdapter(this,mList, R.layout.layout_drawer_list_item, 6);
        }else{
        	mAdapter = new MenuAdapter(this,mList, R.layout.layout_drawer_list_item, MenuAdapter.NO_OPTION_SELECTED);
        }
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The previous pick is only overwritten once a first pick exists. Trace: tapping 2
				// sets current "2" against previous "6" and loads; tapping 2 again moves "2" to
				// previous, the two compare equal, and nothing loads.
				if(!selectedFromListPosition.equals(""))
					beforeSelectedItemPosition = selectedFromListPosition;
				selectedFromListPosition = "" +position;
				selectItem(position);
				
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.categories, R.string.closed) {
            @Override
            public void onDrawerClosed(View view) {
                // Closing the drawer restores entry 6's title; opening shows the activity title
                // captured in onCreate.
                getSupportActionBar().setTitle(menuTitles[6]);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            	getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
        getSupportActionBar().setTitle(menuTitles[6]);
    	getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		try {
			  Class.forName("android.os.AsyncTask");
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
		}
		FlurryAgent.onStartSession(this,getString(R.string.flurry_key) );
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			
			// A tagged fragment is removed before the toggle sees the event, so home closes that
			// fragment instead of opening the drawer, and the indicator is switched back on.
			if(getSupportFragmentManager().findFragmentByTag("interest_area_fragment")!=null){
				getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("interest_area_fragment")).commit();
				getSupportActionBar().setTitle(menuTitles[6]);
                supportInvalidateOptionsMenu();
         		mDrawerToggle.setDrawerIndicatorEnabled(true);
         		return true;
			}else if(getSupportFragmentManager().findFragmentByTag("state_fragment")!=null){
				getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("state_fragment")).commit();
				getSupportActionBar().setTitle(menuTitles[6]);
                supportInvalidateOptionsMenu();
        		mDrawerToggle.setDrawerIndicatorEnabled(true);
        		return true;
			}
		}

        // With no tagged fragment, the toggle handles home by opening or closing the drawer and
        // consumes the event.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onCreate has finished puts the indicator in step with the drawer's open or
        // closed state, including after a restore.
        mDrawerToggle.syncState();
    }
	
	private void selectItem(int position) {
		
		// Compares the string positions kept by the click listener; a repeat of the last pick
		// skips the fragment task but still sets the title and closes the drawer.
		if(!selectedFromListPosition.equals(beforeSelectedItemPosition)){
			FragmentImplementation frag = new FragmentImplementation();
			FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(this,position, this,false);
			task.execute();
		}
		
		getSupportActionBar().setTitle(menuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	@Override
	public void onBackPressed() {
		
       // Back removes a tagged fragment the same way home does and stays on this screen; only with
       // neither fragment present does it go to the main activity.
       if(getSupportFragmentManager().findFragmentByTag("interest_area_fragment")!=null){
    	   getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("interest_area_fragment")).commit();
    	   getSupportActionBar().setTitle(menuTitles[6]);
           supportInvalidateOptionsMenu();
       }else if(getSupportFragmentManager().findFragmentByTag("state_fragment")!=null){
    	   getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("state_fragment")).commit();
    	   getSupportActionBar().setTitle(menuTitles[6]);
           supportInvalidateOptionsMenu();
       }
       else{
           Intent mainIntent = new Intent(SettingsActivity.this.getApplicationContext(), 
        		   Utils.getMainActivity(this));
    	   // CLEAR_TOP brings back an existing main activity and drops the activities above it,
    	   // then finish() closes this one after the transition animation is set.
    	   mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	   startActivity(mainIntent);
    	   overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);
    	   finish();
        }
       mDrawerToggle.setDrawerIndicatorEnabled(true);
	}

	/**
	 * Declared below its use but filled before onCreate runs, since field initializers run at
	 * construction; eight empty placeholders indexed by menu position.
	 */
	private String[] mCount = {"","","","","","","",""};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hermesSDK.billingUnbind(this);
	}
	
}
