/*
 * Shows the agenda screen: a navigation drawer built from the menu string array, with an action
 * bar whose title follows the drawer state and the chosen entry. onCreate builds one map per menu
 * title. Each map holds the title, an optional count badge read from default shared preferences
 * and an image id, and the list goes to MenuAdapter. Drawer clicks record the previous and current
 * positions as strings, and selectItem starts a PutFragmentTask only when the two differ. Flurry
 * and Hermes sessions start in onStart, and Back returns to the main activity instead of using the
 * back stack.
 */
package com.drabeza.android.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.MenuAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.helper.FragmentImplementation;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.TypefaceSpan;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class AgendaActivity extends ActionBarActivity {

	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mTitle;

	private MenuAdapter mAdapter;
	private ArrayList<HashMap<String, String>> mList;

	/**
	 * Fallback badge text per menu position, where an empty string shows no count. The loop in
	 * onCreate indexes it with every menu position, so it needs at least as many entries as the
	 * menu array.
	 */
	private String mCount[] = { "", "", "", "", "", "", "", "" };


	/**
	 * Position, as a string, of the entry shown before the latest drawer click. It starts as "7",
	 * the entry whose title the bar shows on this screen, so clicking position 7 first does not
	 * reload the fragment.
	 */
	private String beforeSelectedItemPosition = "7";
	/**
	 * Position of the latest drawer click as a string, empty until the first click. selectItem
	 * compares it with beforeSelectedItemPosition using string equality.
	 */
	private String selectedFromListPosition = "";

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	private String[] menuTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_agenda_activity);

		FlurryAgent.logEvent(getString(R.string.flurry_agenda) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), true);


		// The landscape flag comes from a boolean resource. 0 and 1 are
		// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE and SCREEN_ORIENTATION_PORTRAIT, so the
		// activity is locked to the orientation that resource describes.
		final boolean isLandscape =getResources().getBoolean(R.bool.landscape);
		if(isLandscape) {
			setRequestedOrientation (0);
		} else{
			setRequestedOrientation (1);
		}



		menuTitles = getResources().getStringArray(R.array.menu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mList = new ArrayList<HashMap<String, String>>();
		mTitle = getTitle();

		// An empty CalendarsCount or a NewsCount of "0" means no badge, so those positions fall
		// back to mCount.
		String calendarCount = PreferenceManager.getDefaultSharedPreferences(this).getString("CalendarsCount",
				"");
		String newsCount = PreferenceManager.getDefaultSharedPreferences(this).getString("NewsCount", "0");
		for (int i = 0; i < menuTitles.length; i++) {

			HashMap<String, String> menuItem = new HashMap<String, String>();
			menuItem.put("menuTitle", menuTitles[i]);
			// Position 3 takes the calendar count and position 4 the news count. For example,
			// NewsCount "5" gives position 4 the count "5", while "0" leaves it as "". The image
			// id is stored as a string because each map holds only strings.
			if (i == 3 && !calendarCount.equals(""))
				menuItem.put("count", calendarCount);
			else if (i == 4 && !newsCount.equals("0")) {
				menuItem.put("count", newsCount);
			} else
				menuItem.put("count", mCount[i]);
			menuItem.put("menuImage",
					Integer.toString(MenuAdapter.mImages[i]));
			mList.add(menuItem);

		}

		// The last argument is 7 in portrait and MenuAdapter.NO_OPTION_SELECTED in landscape.
		if (!getResources().getBoolean(R.bool.landscape)) {
			mAdapter = new MenuAdapter(AgendaActivity.this, mList,
					R.layout.layout_drawer_list_item, 7);
		} else {
			mAdapter = new MenuAdapter(AgendaActivity.this, mList,
					R.layout.layout_drawer_list_item, MenuAdapter.NO_OPTION_SELECTED);
		}

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Shift the previous click into beforeSelectedItemPosition before recording this
				// one. A first click on 2 keeps before at "7" and sets selected to "2", so
				// selectItem swaps the fragment. Clicking 2 again sets both to "2", so only the
				// title changes.
				if (!selectedFromListPosition.equals(""))
					beforeSelectedItemPosition = selectedFromListPosition;
				selectedFromListPosition = pos + "";
				selectItem(pos);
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
				// Closing the drawer restores menuTitles[7], the title set at the end of onCreate,
				// whatever entry was last picked.
				SpannableString s = new SpannableString(menuTitles[7]);
				s.setSpan(new TypefaceSpan(AgendaActivity.this,
						"Roboto-Regular.ttf"), 0, s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(s);
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// While the drawer is open the bar shows the activity's own title, captured in
				// mTitle before the drawer was set up.
				SpannableString s = new SpannableString(mTitle);
				s.setSpan(new TypefaceSpan(AgendaActivity.this,
						"Roboto-Regular.ttf"), 0, s.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(s);

				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}
		};
		mDrawerToggle
				.setDrawerIndicatorEnabled(true);

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setIcon(
				R.drawable.icn_concursos_action_bar);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.application_background_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		SpannableString s = new SpannableString(menuTitles[7]);
		s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		try {
			// Class.forName initializes AsyncTask on the main thread before any PutFragmentTask
			// from selectItem runs. A failure is only printed.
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
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position) {
		// The fragment task runs only when the click moved to a different position than before.
		// The title update and drawer close below happen either way.
		if (!selectedFromListPosition.equals(beforeSelectedItemPosition)) {
			FragmentImplementation frag = new FragmentImplementation();
			FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(
					AgendaActivity.this, position, AgendaActivity.this, false);
			task.execute();

		}

		// Update the title and close the drawer
		SpannableString s = new SpannableString(menuTitles[position]);
		s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onBackPressed() {
		// Back always starts the activity returned by Utils.getMainActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, so a running instance of it is brought forward with the
		// activities above it cleared, and then this one finishes.
		Intent mainIntent = new Intent(this.getApplicationContext(), Utils.getMainActivity(this));
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(mainIntent);
		overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
		this.finish();
	}
}
