/*
 * Hosts the category screen with a navigation drawer, ties billing and analytics sessions to the
 * activity lifecycle, and routes selections to fragments in the same layout or to a separate
 * lessons activity. onCreate builds the drawer rows from the menu string array and stored badge
 * counts, wires the drawer toggle and sets a custom-typeface title. Drawer taps go through
 * selectItem or selectSpecialItem, which hand the position to a PutFragmentTask; two position
 * strings decide whether a repeated tap is skipped. The registered CategoriesFragment calls back
 * categorySelected and calendarSelected, which switch visibility between the lesson list and
 * calendar fragments when the layout holds both.
 */
package com.drabeza.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.MenuAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.fragment.CalendarFragment;
import com.drabeza.android.fragment.CategoriesFragment;
import com.drabeza.android.fragment.LessonsFragment;
import com.drabeza.android.helper.FragmentImplementation;
import com.drabeza.android.widget.TypefaceSpan;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoriesActivity extends ActionBarActivity implements CategoriesFragment.CategoriesFragmentListener {

	/**
	 * One map per drawer row with the keys menuTitle, count and menuImage, all as strings, which
	 * MenuAdapter renders.
	 */
	private List<HashMap<String, String>> mList;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	private String[] menuTitles;
	private MenuAdapter mAdapter;
	private String unreadNewsCount;

	/**
	 * Default badge text per menu index; onCreate indexes it by menu position, so the menu array
	 * must have no more than eight entries.
	 */
	private String[] mCount = { "", "", "", "", "", "", "", "" };
	/**
	 * Together with selectedFromListPosition this tracks the last two tapped positions; starting
	 * at "0" means a first tap on row 0 does not reload anything.
	 */
	private String beforeSelectedItemPosition = "0";
	private String selectedFromListPosition = "";
	
	/**
	 * Billing is started in onCreate, a session in onStart and billing is unbound in onDestroy,
	 * all on this one instance.
	 */
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same landscape flag later decides two-pane behaviour in the click listener and
		// categorySelected.
		if (getResources().getBoolean(R.bool.landscape)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Passing true logs this as a timed Flurry event, keyed by the categories label plus the
		// app name.
		FlurryAgent.logEvent(getString(R.string.flurry_categories) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), true);

		// Billing is only initialised when the SDK reports it has not started yet.
		if (! hermesSDK.isBillingInitiated()) {
			hermesSDK.billingInit(this);
		}
		
		setContentView(R.layout.layout_categories_activity);
		menuTitles = getResources().getStringArray(R.array.menu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mList = new ArrayList<HashMap<String, String>>();

		mTitle = this.getTitle();

		// finish() does not return early, so the rest of onCreate still runs before the activity
		// closes.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("exit") != null) {
				finish();
			}
		}

		CategoriesFragment lessonsListFragment = (CategoriesFragment) getSupportFragmentManager().findFragmentById(
				R.id.categories_list);
		if (lessonsListFragment != null) {
			// Registering makes this activity the receiver of categorySelected and
			// calendarSelected from the list fragment.
			lessonsListFragment.registerListener(this);
		}

		// Missing counts fall back to "" for calendars and "0" for news, and each fallback means
		// no badge.
		String calendarCount = PreferenceManager.getDefaultSharedPreferences(this).getString(
				"CalendarsCount", "");
		this.unreadNewsCount = PreferenceManager.getDefaultSharedPreferences(this).getString(
				"NewsCount", "0");
		for (int i = 0; i < menuTitles.length; i++) {
			HashMap<String, String> menuItem = new HashMap<String, String>();

			menuItem.put("menuTitle", menuTitles[i]);
			// Row 3 shows the stored calendar count and row 4 the unread news count; for example,
			// NewsCount "5" gives row 4 the badge "5", while "0" falls through to mCount[4], which
			// is empty.
			if (i == 3 && !calendarCount.equals("")) {
				menuItem.put("count", calendarCount);
			} else if (i == 4 && !this.unreadNewsCount.equals("0")) {
				menuItem.put("count", this.unreadNewsCount);
			} else {
				menuItem.put("count", mCount[i]);
			}
			// The drawable id is stored as text because the row map only holds strings.
			menuItem.put("menuImage", Integer.toString(MenuAdapter.mImages[i]));
			mList.add(menuItem);
		}
		mAdapter = new MenuAdapter(this, mList, R.layout.layout_drawer_list_item, 0);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		mDrawerList.setAdapter(mAdapter);

		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In landscape, positions 5, 6 and 7 skip the position bookkeeping and always
				// reload through selectSpecialItem.
				if (CategoriesActivity.this.getResources().getBoolean(R.bool.landscape)
						&& (String.valueOf(position).equals("5") || String.valueOf(position).equals("6") || String
								.valueOf(position).equals("7"))) {
					/*
					 * In landscape these items are always reloaded
					 */
					selectSpecialItem(position);

				} else {
					// Example: after tapping 2, before stays "0" and selected becomes "2", so the
					// fragment loads; tapping 2 again sets before to "2", the positions match and
					// selectItem skips the reload.
					if (!selectedFromListPosition.equals("")) {
						beforeSelectedItemPosition = selectedFromListPosition;
					}
					selectedFromListPosition = position + "";
					selectItem(position);

				}
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.categories,
				R.string.closed) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				// A closed drawer shows the first menu title with an "s" appended, the same title
				// onCreate sets at the end.
				SpannableString s = new SpannableString(menuTitles[0] + "s");
				s.setSpan(new TypefaceSpan(CategoriesActivity.this, "Roboto-Regular.ttf"), 0, s.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(s);
				supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				// An open drawer shows the activity title captured in onCreate.
				SpannableString s = new SpannableString(mTitle);
				s.setSpan(new TypefaceSpan(CategoriesActivity.this, "Roboto-Regular.ttf"), 0, s.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(s);
				supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.application_background_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		SpannableString s = new SpannableString(menuTitles[0] + "s");
		s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Update the action bar title with the TypefaceSpan instance
		getSupportActionBar().setTitle(s);
	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);

		try {
			// Forces the AsyncTask class to load here, in onStart on the main thread, before any
			// PutFragmentTask runs.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// This session is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	public void categorySelected(String lesson, String teacherClass, String subjectName, String id,
			String numberExercisesToDo) {
		// is the fragment available?
		LessonsFragment lessonsListFragment = (LessonsFragment) getSupportFragmentManager().findFragmentById(
				R.id.lesson_list);
		// In landscape the calendar fragment is expected in the layout and is hidden so the lesson
		// list can take its place.
		if (getResources().getBoolean(R.bool.landscape)) {
			getSupportFragmentManager().findFragmentById(R.id.calendar_fragment).getView()
					.setVisibility(View.GONE);
		}

		// Without a lesson list fragment in this layout, the lesson opens in LessonsActivity;
		// numberExercisesToDo must parse as an int or parseInt throws.
		if (lessonsListFragment == null) {
			Intent i = new Intent(this, LessonsActivity.class);
			i.putExtra("lesson", lesson);
			i.putExtra("teacherName", teacherClass);
			i.putExtra("subjectName", subjectName);
			i.putExtra("subjectId", id);
			i.putExtra("numberExercisesToDo", Integer.parseInt(numberExercisesToDo));
			startActivity(i);
			overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);

		} else {
			lessonsListFragment.getView().setVisibility(View.VISIBLE);
			// When the fragment reports it could not update, the same extras are sent to
			// LessonsActivity instead.
			if (!(lessonsListFragment.updateContent(lesson, teacherClass, subjectName, id, numberExercisesToDo))) {
				Intent i = new Intent(this, LessonsActivity.class);
				i.putExtra("lesson", lesson);
				i.putExtra("teacherName", teacherClass);
				i.putExtra("subjectName", subjectName);
				i.putExtra("subjectId", id);
				i.putExtra("numberExercisesToDo", Integer.parseInt(numberExercisesToDo));
				startActivity(i);
				overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
			}
		}
		// Rebuilds the options menu so it reflects the new selection.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			// The toggle consumes home-icon taps that open or close the drawer.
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle adjust its indicator to the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void selectItem(int position) {
		// When the tapped position equals the previous one, no fragment is swapped, but the title
		// still changes and the drawer still closes.
		if (!selectedFromListPosition.equals(beforeSelectedItemPosition)) {
			FragmentImplementation f = new FragmentImplementation();
			// PutFragmentTask is an inner class, so it is created through the
			// FragmentImplementation instance f.
			FragmentImplementation.PutFragmentTask pft = f.new PutFragmentTask(this, position, this, false);
			pft.execute();
		}
		SpannableString s = new SpannableString(menuTitles[position]);
		s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Update the action bar title with the TypefaceSpan instance
		getSupportActionBar().setTitle(s);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Same as selectItem but with no position comparison, so the fragment is always reloaded.
	 */
	private void selectSpecialItem(int position) {

		FragmentImplementation f = new FragmentImplementation();
		FragmentImplementation.PutFragmentTask pft = f.new PutFragmentTask(this, position, this, false);
		pft.execute();

		SpannableString s = new SpannableString(menuTitles[position]);
		s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Update the action bar title with the TypefaceSpan instance
		getSupportActionBar().setTitle(s);

		mDrawerLayout.closeDrawer(mDrawerList);

	}

	@Override
	public void onBackPressed() {

		// Back asks for confirmation; Yes finishes the activity and No only dismisses the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(com.drabeza.pdflibrary.R.string.app_name))
				.setIcon(R.drawable.icn_concursos_action_bar).setMessage(getString(R.string.confirmExit))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				}).show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 0 closes this activity whatever the result code; other codes are ignored.
		if( requestCode == 0 ) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing binding set up by billingInit in onCreate.
		hermesSDK.billingUnbind(this);
	}

	@Override
	public void calendarSelected(String calendarName) {

		// Expects the lesson_list fragment to be in the layout; its view is hidden so the calendar
		// can show.
		getSupportFragmentManager().findFragmentById(R.id.lesson_list).getView().setVisibility(View.GONE);

		CalendarFragment calendarFragment = (CalendarFragment) getSupportFragmentManager().findFragmentById(
				R.id.calendar_fragment);
		// The calendar fragment is made visible and given the chosen calendar name only when the
		// layout contains it.
		if (calendarFragment != null) {
			calendarFragment.getView().setVisibility(View.VISIBLE);
			calendarFragment.updateContent(calendarName);
		}
	}
}
