package com.drabeza.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.MenuAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.fragment.NewsFragment;
import com.drabeza.android.fragment.WebViewFragment;
import com.drabeza.android.helper.FragmentImplementation;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.TypefaceSpan;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends ActionBarActivity implements NewsFragment.NewsFragmentListener  {
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private List<HashMap<String, String>> mList;
    private ListView mDrawerList;
    private MenuAdapter mAdapter;
    private CharSequence mTitle;
    private String[] menuTitles;
    private String[] mCount = {"","","","","","","",""};
    private String beforeSelectedItemPosition = "4";
    private String selectedFromListPosition = "";
    private String unreadNewsCount;
    private static HashMap<String, Boolean> newsState;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	private String calendarCount;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	  	setContentView(R.layout.layout_news_activity);

	  	FlurryAgent.logEvent(this.getString(R.string.flurry_news)+ "_" + this.getString(com.drabeza.pdflibrary.R.string.app_name), true);
	  	
		if(getResources().getBoolean(R.bool.landscape))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	    File file = new File(getDir("data", Context.MODE_PRIVATE), "newsState");
	    
	    unreadNewsCount = PreferenceManager.getDefaultSharedPreferences(this).getString("NewsCount", "0");
	    int intUnreadNewsCount = Integer.parseInt(unreadNewsCount);
	    try {
	    	InputStream is = new FileInputStream(file);
	    	ObjectInput oi = new ObjectInputStream(is);
	    	newsState = (HashMap<String, Boolean>) oi.readObject();
	    	System.out.println("news: "  + newsState + " com size: " + newsState.size() + " unreaded:" + unreadNewsCount);
	    	if (newsState.isEmpty()){
				for (Map.Entry<String, Boolean> currentMap : newsState.entrySet()) {
	                if (!currentMap.getValue()){
	                	intUnreadNewsCount++;
	                }
	            }
			}
	    	oi.close();
	    	unreadNewsCount = ""+intUnreadNewsCount;
	 	} catch (StreamCorruptedException e) {
			e.printStackTrace();
	 	} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} 
	    
	    NewsFragment newsListFragment = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.news_list);
     	if (newsListFragment != null){
     		newsListFragment.registerListener(this);
     	}
	  	menuTitles = getResources().getStringArray(R.array.menu);
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerList = (ListView) findViewById(R.id.left_drawer);
	    mList = new ArrayList<HashMap<String,String>>(); 
	    mTitle = getTitle();
	    
	    calendarCount = PreferenceManager.getDefaultSharedPreferences(this).getString("CalendarsCount", "");

	    for(int i=0;i<menuTitles.length;i++){
	    	HashMap<String, String> menuItem = new HashMap<String,String>();
	    	menuItem.put("menuTitle", menuTitles[i]);
	    	if (i == 3 && !calendarCount.equals("")){
				menuItem.put("count", calendarCount);
			}else if (i == 4 && !unreadNewsCount.equals("0")){
				menuItem.put("count",""+ unreadNewsCount);
			}else{
				menuItem.put("count",mCount[i]);
			}
			menuItem.put("menuImage",Integer.toString(MenuAdapter.mImages[i]));
	    	mList.add(menuItem);
	    }
	    mAdapter = new MenuAdapter(this,mList,R.layout.layout_drawer_list_item,4);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    		
	    // Set the adapter for the list view
	    mDrawerList.setAdapter(mAdapter);
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    // Set the list's click listener
	    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        if ( getResources().getBoolean(R.bool.landscape) &&
		        		(String.valueOf(position).equals("5") || String.valueOf(position).equals("6")|| String.valueOf(position).equals("7"))){
		        	selectSpecialItem(position);
		        }else{
					if (!selectedFromListPosition.equals("")){
						beforeSelectedItemPosition = selectedFromListPosition;
					}
					selectedFromListPosition = ""+position;
					selectItem(position);
		        }
			}
		});
	    
	    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, /* nav drawer icon */
                R.string.categories, /* "open drawer" description for accessibility */
                R.string.closed /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
            	getSupportActionBar().setTitle(menuTitles[4]);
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
	    SpannableString s = new SpannableString(menuTitles[4]);
        s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    getSupportActionBar().setTitle(s);
	    
	    WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.news_content);
    	if (!Utils.isNetworkAvailable(getApplicationContext()) && (getResources().getBoolean(R.bool.landscape))){
    		findViewById(R.id.news_content).setVisibility(View.GONE);
    		findViewById(R.id.noConn).setVisibility(View.VISIBLE);
    	}
	}

	 @Override
	 protected void onStart() {
	     super.onStart();
	     updateNewsCount();
         hermesSDK.startSession(this);
	     try {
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
    public void newsSelected(String _url) {
		WebViewFragment newsContentFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.news_content);
		if (!Utils.isNetworkAvailable(getApplicationContext())){
			if (newsContentFragment != null) {
				newsContentFragment.getResources().getDrawable(R.drawable.gohan_constrangido);
			}
		}else{
			updateNewsCount();
			if (newsContentFragment == null) {
				Intent webViewIntent = new Intent(this, WebViewActivity.class);
				webViewIntent.putExtra("title",menuTitles[4]);
				webViewIntent.putExtra("webview",_url);	
				startActivity(webViewIntent);
				overridePendingTransition(R.anim.animation_transition ,R.anim.animation_transition);
			} else{
				if(!newsContentFragment.updateContent(_url)){
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("title",menuTitles[4]);
					intent.putExtra("webview",_url);
					startActivity(intent);
					overridePendingTransition(R.anim.animation_transition ,R.anim.animation_transition);
				} 
			}		
		}
    }
	 
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (mDrawerToggle.onOptionsItemSelected(item)) {
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
  
	private void selectItem(int position) {
		if (!selectedFromListPosition.equals(beforeSelectedItemPosition)){
			FragmentImplementation frag = new FragmentImplementation();
			FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(this, position, this, false);
			task.execute();
		}
		getSupportActionBar().setTitle(menuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	/**
	 * Método utilizado para selecionar itens de menu especiais em landscape
	 * @param position - int
	 */
	private void selectSpecialItem(int position) {
		FragmentImplementation frag = new FragmentImplementation();
    	FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(this, position, this, false);
    	task.execute();
	    SpannableString s = new SpannableString(menuTitles[position]);
	    s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	@Override
	public void onBackPressed() {
	  	Intent mainIntent = new Intent(getApplicationContext(),Utils.getMainActivity(this));
	  	mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  	startActivity(mainIntent);
	  	overridePendingTransition(R.anim.animation_transition ,R.anim.animation_transition);
	  	finish();
	}

	
	public static HashMap<String,Boolean> getNewsState(){
		if (newsState == null){
			newsState = new HashMap<String, Boolean>();
	    }
		return newsState;
	}
	
	public void updateNewsCount(){
   	    unreadNewsCount = PreferenceManager.getDefaultSharedPreferences(this).getString("NewsCount", "0");
   	    calendarCount = PreferenceManager.getDefaultSharedPreferences(this).getString("CalendarsCount", "");
		if(!unreadNewsCount.equals("0")){
			mList = new ArrayList<HashMap<String,String>>(); 

		    for(int i=0;i<menuTitles.length;i++){
		    	HashMap<String, String> menuItem = new HashMap<String,String>();
		    	menuItem.put("menuTitle", menuTitles[i]);
		    	if (i == 3 && !calendarCount.equals("")){
					menuItem.put("count", calendarCount);
				}else if (i == 4 && !unreadNewsCount.equals("0")){
					menuItem.put("count",""+ unreadNewsCount);
				}else{
					menuItem.put("count",mCount[i]);
				}
				menuItem.put("menuImage",Integer.toString(MenuAdapter.mImages[i]));
		    	mList.add(menuItem);
		    }
		    mAdapter = new MenuAdapter(this,mList,R.layout.layout_drawer_list_item,4);
		    mAdapter.notifyDataSetChanged();
		    mDrawerList.setAdapter(mAdapter);
		}
	}
}
