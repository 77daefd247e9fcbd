/*
 * Shows the calendar screen with a navigation drawer built from the menu array, plus a filter list
 * toggled from the action bar. onCreate registers this activity as listener of the
 * CalendarFragment found in the layout. It resets the stored calendar badge when the network is up
 * or the database returns a calendar list, then builds the drawer entries from the menu array and
 * shared preferences. In landscape, drawer positions 5, 6 and 7 go through selectSpecialItem,
 * which always starts a PutFragmentTask; other positions go through selectItem, which starts one
 * only when the position changed. editalSelected shows a URL in a WebViewFragment, or in
 * WebViewActivity when no fragment takes it.
 */
package com.drabeza.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.MenuAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.fragment.CalendarFragment;
import com.drabeza.android.fragment.WebViewFragment;
import com.drabeza.android.helper.FragmentImplementation;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.TypefaceSpan;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalendarActivity extends ActionBarActivity implements CalendarFragment.CalendarFragmentListener {

	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mTitle;

	private MenuAdapter mAdapter;
	private List<HashMap<String, String>> mList;

	private String mCount[] = { "", "", "", "", "", "", "", "" };

	/**
	 * Starts as "3", the position handed to MenuAdapter below, so picking position 3 first only
	 * retitles the bar and closes the drawer.
	 */
	private String beforeSelectedItemPosition = "3";
	private String selectedFromListPosition = "";

	/**
	 * True while the filters list is visible, and flipped on each filter action.
	 */
	private boolean mIsFilterVisible = false;

	private String[] menuTitles;

	// SDK HERMES
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent rather than the one that
		// created the activity.
		setIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_calendar_activity);

		FlurryAgent.logEvent(getString(R.string.flurry_calendar) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name),
				true);

		final boolean isLandscape = getResources().getBoolean(R.bool.landscape);
		if (isLandscape) {
			setRequestedOrientation(0);
		} else {
			setRequestedOrientation(1);
		}
		
		// The fragment is looked up by id and may be absent from the layout in use, hence the null
		// check. When it is present, it reports selections back through the
		// CalendarFragmentListener methods.
		CalendarFragment calendarListFragment = (CalendarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.calendar_list);
		if (calendarListFragment != null) {
			calendarListFragment.registerListener(this);
		}

		menuTitles = getResources().getStringArray(R.array.menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mList = new ArrayList<HashMap<String, String>>();
		mTitle = getTitle();

		String calendarCount = PreferenceManager.getDefaultSharedPreferences(this).getString("CalendarsCount",
				"");
		// Clear the calendar badge both locally and in preferences whenever the network is
		// available or the database returns a non-null calendar list; commit writes synchronously.
		// Otherwise a non-empty stored value becomes the count of position 3.
		if (Utils.isNetworkAvailable(this) || DBHelper.getInstance(this).getListOfCalendars() != null) {
			calendarCount = "";
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("CalendarsCount", "")
			.commit();
		}

		String newsCount = PreferenceManager.getDefaultSharedPreferences(this).getString("NewsCount", "0");
		for (int i = 0; i < menuTitles.length; i++) {

			HashMap<String, String> menuItem = new HashMap<String, String>();
			menuItem.put("menuTitle", menuTitles[i]);
			if (i == 3 && !calendarCount.equals(""))
				menuItem.put("count", calendarCount);
			else if (i == 4 && !newsCount.equals("0")) {
				menuItem.put("count", newsCount);
			} else
				menuItem.put("count", mCount[i]);
			menuItem.put("menuImage", Integer.toString(MenuAdapter.mImages[i]));
			mList.add(menuItem);
		}

		// Position 3 is passed to the adapter in both orientations.
		mAdapter = new MenuAdapter(CalendarActivity.this, mList, R.layout.layout_drawer_list_item, 3);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// In landscape, tapping 6 goes to selectSpecialItem and leaves both position
				// fields untouched, so a later tracked tap is still compared against the older
				// values. In portrait every position takes the tracked path.
				if (getResources().getBoolean(R.bool.landscape)
						&& (String.valueOf(pos).equals("5") | String.valueOf(pos).equals("6") | String.valueOf(pos)
								.equals("7")))
					selectSpecialItem(pos);
				else {
					if (!selectedFromListPosition.equals(""))
						beforeSelectedItemPosition = selectedFromListPosition;
					selectedFromListPosition = pos + "";
					selectItem(pos);
				}
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.categories, /* "open drawer" description for accessibility */
		R.string.closed /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View view) {
				// Closing the drawer restores the calendar title as plain text, without the Roboto
				// span that selectSpecialItem applies.
				getSupportActionBar().setTitle(getString(R.string.calendarTitle));
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}
		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.application_background_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		getSupportActionBar().setTitle(getString(R.string.calendarTitle));
	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		try {
			// Class.forName initializes AsyncTask on the main thread before any PutFragmentTask
			// runs. A failure is only printed.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_calendar_actions, menu);
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The toggle must be told about configuration changes itself when this activity receives
		// onConfigurationChanged.
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// A null item is treated as the filter action, so a null call toggles the filter list.
		// Visibility flips between VISIBLE and GONE, so the hidden list takes no layout space.
		int itemId = item == null ? R.id.action_bar_action_filter : item.getItemId();
		if (itemId == R.id.action_bar_action_filter) {
			if (!mIsFilterVisible) {
				((ListView) findViewById(R.id.filters)).setVisibility(View.VISIBLE);
			} else {
				((ListView) findViewById(R.id.filters)).setVisibility(View.GONE);
			}

			mIsFilterVisible = !mIsFilterVisible;
			return true;
		}

		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void editalSelected(String url) {
		// Looks for a WebViewFragment under R.id.news_content. If there is none, or its
		// updateContent returns false, the URL opens in WebViewActivity with the calendar title in
		// the "title" extra and the URL in "webview", and no transition animation.
		WebViewFragment calendarContentFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(
				R.id.news_content);
		if (calendarContentFragment == null) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", getString(R.string.calendarTitle));
			intent.putExtra("webview", url);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else if (!calendarContentFragment.updateContent(url)) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", getString(R.string.calendarTitle));
			intent.putExtra("webview", url);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void calendarSelected(String url) {
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position) {
		// The fragment task starts only when the new position differs from the previous one. The
		// title is set as plain text either way.
		if (!selectedFromListPosition.equals(beforeSelectedItemPosition)) {
			FragmentImplementation frag = new FragmentImplementation();
			FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(CalendarActivity.this, position,
					CalendarActivity.this, false);
			task.execute();

		}
		getSupportActionBar().setTitle(menuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Unlike selectItem, this neither checks nor updates the position fields, so it starts a
	 * PutFragmentTask on every tap, and it sets the title in the Roboto-Regular span.
	 */
	private void selectSpecialItem(int position) {
		FragmentImplementation frag = new FragmentImplementation();
		FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(CalendarActivity.this, position,
				CalendarActivity.this, false);
		task.execute();

		// Update the title and close the drawer
		SpannableString s = new SpannableString(menuTitles[position]);
		s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onBackPressed() {
		// Back returns to the main activity with FLAG_ACTIVITY_CLEAR_TOP and no transition
		// animation, then finishes this activity.
		Intent mainIntent = new Intent(this.getApplicationContext(), Utils.getMainActivity(this));
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(mainIntent);
		overridePendingTransition(0, 0);
		this.finish();

	}
}
