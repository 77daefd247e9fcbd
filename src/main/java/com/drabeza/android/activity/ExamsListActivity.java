/*
 * Shows a list of exams read from a local SQLite database, grouped by year, with a navigation
 * drawer and four filter spinners for position, organization, bank and year. onCreate places an
 * ExamListFragment, registers it as the listener, fills the spinners with distinct values from the
 * database and, when the network is up, first compares the server copy of the database against a
 * stored Last-Modified time. Filter changes and search intents end in GetExamsAsyncTask, which
 * runs getExams with the current filter fields off the main thread and hands the year-keyed table
 * to the listener. The update chain runs CheckForExamDbUpdateTask, then DownloadExamsUpdateTask if
 * the user accepts, then GetExamsAsyncTask, so the list loads after the check or the download
 * finishes.
 */
package com.drabeza.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.FilterSpinnerAdapter;
import com.drabeza.android.adapter.MenuAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExamInfo;
import com.drabeza.android.dataaccess.ExamsDBHelper;
import com.drabeza.android.fragment.ExamListFragment;
import com.drabeza.android.helper.FragmentImplementation;
import com.drabeza.android.helper.FragmentImplementation.PutFragmentTask;
import com.drabeza.android.interfaces.IExamList;
import com.drabeza.android.interfaces.IExamListListener;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.TypefaceSpan;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the IExamList host: the fragment passed to registerListener receives each loaded exam
 * table through updateContent.
 */
public class ExamsListActivity extends ActionBarActivity implements IExamList {

	private static final String TAG = "ExamsListActivity";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private String[] menuTitles;
	private ActionBarDrawerToggle mDrawerToggle;
	private MenuAdapter mAdapter;
	private List<HashMap<String, String>> mList;
	private CharSequence mTitle;
	/**
	 * Receives updateContent from GetExamsAsyncTask.onPostExecute; while it is null, a loaded
	 * table is only kept in mExams.
	 */
	private IExamListListener examListListener;

	private Spinner _spinnerBank;
	private Spinner _spinnerYear;
	private Spinner _spinnerOrganization;
	private Spinner _spinnerPos;
	/**
	 * Current filter values, where null means no condition on that column. GetExamsAsyncTask reads
	 * them when its background step runs, so a change affects the next load only.
	 */
	private String _bank;
	public String _year;
	private String _organization;
	/**
	 * Category id for the chosen organization, taken from organizationsIdOnly at the same spinner
	 * index; it is the value bound in the organization clause of getExams.
	 */
	private String _organId;
	private String _position;
	private Button _filterButton;

	/**
	 * Search text from an ACTION_SEARCH intent; when non-null, getExams matches it with LIKE
	 * against six columns.
	 */
	private String _query;
	/**
	 * Last loaded exams keyed by year; replaced only by a non-null result in
	 * GetExamsAsyncTask.onPostExecute and returned by getExamsArray.
	 */
	public Hashtable<Integer, ArrayList<ExamInfo>> mExams;

	/**
	 * Runs parallel to the organization spinner rows: index 0 is null for the placeholder, and
	 * each later index holds the id split off that row's "name - id" string.
	 */
	private ArrayList<String> organizationsIdOnly;
	/**
	 * Every spinner listener increments selectionCount and acts only once it is above
	 * spinnerNumber, so the first four selection callbacks, such as the initial ones after the
	 * adapters are set, start no reload. Example: callbacks counted 1 to 4 are ignored and the
	 * fifth is applied.
	 */
	final int spinnerNumber = 4;
	private int selectionCount = 0;

	// Default counts for the drawer menu items
	private String[] mCount = { "", "", "", "", "", "", "", "" };
	/**
	 * Drawer positions as strings: selectedFromListPosition is the last regular item clicked and
	 * beforeSelectedItemPosition the one before it. The start value "1" matches the exam list
	 * shown at launch, whose title is menuTitles[1]; selectItem compares the two to avoid
	 * reopening the current screen.
	 */
	private String beforeSelectedItemPosition = "1";
	private String selectedFromListPosition = "";

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same landscape flag also decides, in the drawer click handler, whether items 5 to 7
		// take the special path.
		if (getResources().getBoolean(R.bool.landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The final true makes this a timed Flurry event.
		FlurryAgent.logEvent(getString(R.string.flurry_exams_list) + "_"
				+ getString(com.drabeza.pdflibrary.R.string.app_name), true);

		setContentView(R.layout.layout_exam_list_activity);

		// The fragment is placed and registered before any load task starts later in this method,
		// so the first result already has a listener.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ExamListFragment fragment = new ExamListFragment();
		ft.replace(R.id.fragment_frame, fragment);
		ft.commit();
		registerListener(fragment);

		menuTitles = getResources().getStringArray(R.array.menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mList = new ArrayList<HashMap<String, String>>();
		mTitle = getTitle();

		_spinnerPos = (Spinner) findViewById(R.id.spinner_position);
		if (_spinnerPos != null) {
			ArrayList<String> spinnerArray = getPositions();
			// Index 0 holds the placeholder label; setFilterSettings() turns that label back into
			// null, meaning no position filter.
			spinnerArray.add(0, getString(R.string.position));
			FilterSpinnerAdapter spinnerAdapter = new FilterSpinnerAdapter(
					getApplicationContext(), R.layout.layout_simple_spinner_item,
					spinnerArray);
			spinnerAdapter
					.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item);
			_spinnerPos.setAdapter(spinnerAdapter);
			_spinnerPos
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							selectionCount++;
							if (selectionCount > spinnerNumber) {
								String itemText = (String) _spinnerPos
										.getItemAtPosition(position);
								_position = itemText;
								setFilterSettings();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}

		_spinnerOrganization = (Spinner) findViewById(R.id.spinner_organization);
		if (_spinnerOrganization != null) {
			ArrayList<String> spinnerArrayFull = getOrganizations();
			ArrayList<String> spinnerArrayOnlyOrganization = new ArrayList<String>();
			organizationsIdOnly = new ArrayList<String>();
			for (String orgFull : spinnerArrayFull) {
				// Splits at the last " - " so names that contain the separator survive, and the +3
				// skips the separator. Example: "Tribunal - Regional - 42" gives the name
				// "Tribunal - Regional" and the id "42".
				String organizationName = orgFull.substring(0,
						orgFull.lastIndexOf(" - "));
				String organizationId = orgFull.substring(orgFull
						.lastIndexOf(" - ") + 3);

				spinnerArrayOnlyOrganization.add(organizationName);
				organizationsIdOnly.add(organizationId);
			}
			// The placeholder and the null id are inserted at the same index so both lists stay
			// aligned with the spinner rows.
			spinnerArrayOnlyOrganization.add(0, getString(R.string.organization));
			organizationsIdOnly.add(0, null);

			FilterSpinnerAdapter spinnerAdapter = new FilterSpinnerAdapter(
					getApplicationContext(), R.layout.layout_simple_spinner_item,
					spinnerArrayOnlyOrganization);
			spinnerAdapter
					.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item);
			_spinnerOrganization.setAdapter(spinnerAdapter);
			_spinnerOrganization
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							selectionCount++;
							if (selectionCount > spinnerNumber) {
								String itemText = (String) _spinnerOrganization
										.getItemAtPosition(position);
								_organization = itemText;
								// The selected index equals position here, so the name and the id
								// come from the same row.
								_organId = organizationsIdOnly
										.get(_spinnerOrganization
												.getSelectedItemPosition());
								setFilterSettings();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}

		_spinnerBank = (Spinner) findViewById(R.id.spinner_bank);
		if (_spinnerBank != null) {
			// getCategories returns organizer names, which is the column the _bank filter compares
			// with organizer = ? in getExams.
			ArrayList<String> spinnerArray = getCategories();
			spinnerArray.add(0, getString(R.string.bank));
			FilterSpinnerAdapter spinnerAdapter = new FilterSpinnerAdapter(
					getApplicationContext(), R.layout.layout_simple_spinner_item,
					spinnerArray);
			spinnerAdapter
					.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item);
			_spinnerBank.setAdapter(spinnerAdapter);
			_spinnerBank
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							selectionCount++;
							if (selectionCount > spinnerNumber) {
								String itemText = (String) _spinnerBank
										.getItemAtPosition(position);
								_bank = itemText;
								setFilterSettings();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}

		_spinnerYear = (Spinner) findViewById(R.id.spinner_year);
		if (_spinnerYear != null) {
			ArrayList<String> spinnerArray = getYears();
			spinnerArray.add(0, getString(R.string.year));
			FilterSpinnerAdapter spinnerAdapter = new FilterSpinnerAdapter(
					getApplicationContext(), R.layout.layout_simple_spinner_item,
					spinnerArray);
			spinnerAdapter
					.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item);
			_spinnerYear.setAdapter(spinnerAdapter);
			_spinnerYear.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					selectionCount++;
					if (selectionCount > spinnerNumber) {
						String itemText = (String) _spinnerYear
								.getItemAtPosition(position);
						_year = itemText;
						setFilterSettings();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		_filterButton = (Button) findViewById(R.id.filter_button);

		if (_filterButton != null) {
			_filterButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Resets every spinner to its placeholder row. Each setSelection may fire its
					// listener, which past the first four callbacks also calls setFilterSettings;
					// the explicit call below makes sure a reload happens even when no selection
					// changed.
					_spinnerPos.setSelection(0);
					_spinnerOrganization.setSelection(0);
					_spinnerBank.setSelection(0);
					_spinnerYear.setSelection(0);

					setFilterSettings();
				}
			});
		}

		// Counts saved elsewhere in preferences replace the defaults from mCount for drawer rows 3
		// and 4 when present.
		String calendarsCount = PreferenceManager.getDefaultSharedPreferences(
				this).getString("CalendarsCount", "");
		String newsCount = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("NewsCount", "0");

		// Builds one map per drawer row with its title, count and image resource id; the image id
		// is stored as a decimal string because the row map holds only strings.
		for (int i = 0; i < menuTitles.length; i++) {
			HashMap<String, String> menuItem = new HashMap<String, String>();
			menuItem.put("menuTitle", menuTitles[i]);
			if (i == 3 && !calendarsCount.equals("")) {
				menuItem.put("count", calendarsCount);
			} else if (i == 4 && !newsCount.equals("0")) {
				menuItem.put("count", newsCount);
			} else {
				menuItem.put("count", mCount[i]);
			}
			menuItem.put("menuImage", Integer.toString(MenuAdapter.mImages[i]));
			mList.add(menuItem);
		}

		mAdapter = new MenuAdapter(this, mList, R.layout.layout_drawer_list_item,
				1);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerList.setAdapter(mAdapter);
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In landscape, positions 5, 6 and 7 go to selectSpecialItem and do not touch the
				// position tracking, so the next regular click is still compared with the last
				// regular one.
				if (getResources().getBoolean(R.bool.landscape)
						&& (String.valueOf(position).equals("5")
								|| String.valueOf(position).equals("6") || String
									.valueOf(position).equals("7"))) {
					// Special menu options
					selectSpecialItem(position);
				} else {
					// Regular menu options
					if (!selectedFromListPosition.equals("")) {
						beforeSelectedItemPosition = selectedFromListPosition;
					}
					selectedFromListPosition = "" + position;
					selectItem(position);
				}
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.categories, /* category selection description */
		R.string.closed) { /* closed description */

			/** Called when a category drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				// A closed drawer restores the exam-list title; an open one shows the activity
				// title captured in mTitle.
				getSupportActionBar().setTitle(menuTitles[1]);
			}

			/** Called when a category drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mTitle);
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Set action bar configurations
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.application_background_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(menuTitles[1]);

		// With the network available, the update check runs first and its onPostExecute starts the
		// exam load; offline, the local database is loaded at once.
		if (Utils.isNetworkAvailable(this)) {
			new CheckForExamDbUpdateTask(this,
					"https://exams.example/canalconcurso_v2/br/exams/db/"
							+ Utils.getDatabaseName(this)).execute();
		} else {
			// Above Honeycomb plain execute() uses AsyncTask's serial executor, so the thread pool
			// lets this load run alongside other tasks.
			if (VERSION.SDK_INT > VERSION_CODES.HONEYCOMB) {
				new GetExamsAsyncTask(this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new GetExamsAsyncTask(this).execute();
			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sessions are opened here and the Flurry one is closed in onStop.
		hermesSDK.startSession(this);
		try {
			// Class.forName loads and initialises AsyncTask on the calling thread, which in
			// onStart is the main thread.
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

	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newest intent instead of the launch one.
		setIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A true "clear" extra removes the search text, so the reload below shows exams
			// filtered by the spinners only.
			if (intent.getBooleanExtra("clear", false)) {
				_query = null;
			} else {
				_query = intent.getStringExtra("query");
			}
			Log.i(TAG, _query == null ? "<no query text>" : _query);

			if (VERSION.SDK_INT > VERSION_CODES.HONEYCOMB) {
				new GetExamsAsyncTask(this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new GetExamsAsyncTask(this).execute();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the categories.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void selectItem(int position) {
		// Swaps the fragment only when the click differs from the previous regular click; the
		// title is set and the drawer closed in either case.
		if (!selectedFromListPosition.equals(beforeSelectedItemPosition)) {
			FragmentImplementation frag = new FragmentImplementation();
			PutFragmentTask task = frag.new PutFragmentTask(this, position, this,
					false);
			task.execute();
		}

		// Set action bar title
		getSupportActionBar().setTitle(menuTitles[position]);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Always swaps the fragment, because these items are kept out of the position tracking, and
	 * sets the title in the Roboto-Regular typeface through a span over its full length.
	 */
	private void selectSpecialItem(int position) {
		FragmentImplementation frag = new FragmentImplementation();
		PutFragmentTask task = frag.new PutFragmentTask(this, position, this, false);
		task.execute();

		SpannableString s = new SpannableString(menuTitles[position]);
		s.setSpan(
				new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setTitle(s);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Gives other components the table last delivered by GetExamsAsyncTask; null until the first
	 * load succeeds.
	 */
	public Hashtable<Integer, ArrayList<ExamInfo>> getExamsArray() {
		return mExams;
	}

	/**
	 * Runs on the background thread of GetExamsAsyncTask. It opens the database helper, builds one
	 * SELECT whose WHERE clause is a chain of conditions each ending in " AND", binds values
	 * positionally in the order they were appended, and groups the rows by exam year. An
	 * SQLException from opening is rethrown, and GetExamsAsyncTask turns any exception into a null
	 * result.
	 */
	private Hashtable<Integer, ArrayList<ExamInfo>> getExams(String position,
			String bank, String organization, String year, String orgaoId) {
		ExamsDBHelper myDbHelper = new ExamsDBHelper(this);

		long atual = System.currentTimeMillis();
		// Every query method here calls createDataBase before openDataBase and only then asks for
		// the readable database.
		myDbHelper.createDataBase(this);
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// The fixed part ends in "AND" so that every appended condition can end the same way; one
		// trailing " AND" is cut off below.
		StringBuilder strQry = new StringBuilder(
				"SELECT DISTINCT exam.id as id, exam.exam_year as year, phase, type, number_questions, "
						+ "level, position.name as position, category_view.name as categoryName, area.name as area, expertise.name as expertise, organizer.name as organizer, category_view.id as orgaoId "
						+ "FROM exam "
						+ "LEFT JOIN position ON position.id = exam.position_id "
						+ "LEFT JOIN category_view ON orgaoId = exam.category_id "
						+ "LEFT JOIN area ON area.id = exam.area_id "
						+ "LEFT JOIN expertise ON expertise.id = exam.expertise_id "
						+ "LEFT JOIN organizer ON organizer.id = exam.organizer_id "
						+ "WHERE exam.active = 1 AND exam.generic = 0 AND");

		List<String> listWhereArgs = null;
		if (_query != null) {
			listWhereArgs = new ArrayList<>();
			// Example: the query "fiscal" becomes "%fiscal%" and is bound six times, once for each
			// ? in the parenthesised OR group.
			String likeArg = "%" + _query + "%";
			strQry.append(String.format(" (%s LIKE ? OR ", "position"));
			listWhereArgs.add(likeArg);
			strQry.append(String.format(" %s LIKE ? OR ", "categoryName"));
			listWhereArgs.add(likeArg);
			strQry.append(String.format(" %s LIKE ? OR ", "area"));
			listWhereArgs.add(likeArg);
			strQry.append(String.format(" %s LIKE ? OR ", "expertise"));
			listWhereArgs.add(likeArg);
			strQry.append(String.format(" %s LIKE ? OR ", "organizer"));
			listWhereArgs.add(likeArg);
			strQry.append(String.format(" %s LIKE ?) AND", "keywords"));
			listWhereArgs.add(likeArg);
		}

		// The bound values follow the order of the ? marks: the six search values first, if any,
		// then position, bank, organization id and year, in that order.
		if (position != null || bank != null || organization != null
				|| year != null) {
			if (listWhereArgs == null) {
				listWhereArgs = new ArrayList<>();
			}

			if (position != null) {
				strQry.append(String.format(" %s = ? AND", "position"));
				listWhereArgs.add(position);
			}
			if (bank != null) {
				strQry.append(String.format(" %s = ? AND", "organizer"));
				listWhereArgs.add(bank);
			}
			if (organization != null) {
				// The organization name only switches this clause on; the bound value is the
				// category id, compared with LIKE and no wildcards.
				strQry.append(String.format(" %s LIKE ? AND", "orgaoId"));
				listWhereArgs.add(orgaoId);
			}
			if (year != null) {
				strQry.append(String.format(" %s = ? AND", "year"));
				listWhereArgs.add(year);
			}
		}

		// Drop the trailing " AND"
		int strLenth = strQry.length();
		// Example: with no search and no filters the text ends "generic = 0 AND", and removing the
		// last four characters leaves "generic = 0"; with a year filter it ends "year = ? AND" and
		// becomes "year = ?".
		strQry.delete(strLenth - 4, strLenth);

		// Sorting by year and then position name leaves each year's list ordered by position as
		// the rows are appended below.
		strQry.append(" ORDER BY exam.exam_year, position.name");

		String sQry = strQry.toString();
		String[] args;

		if (listWhereArgs != null) {
			args = new String[listWhereArgs.size()];
			listWhereArgs.toArray(args);
		} else {
			// With no conditions, an empty array is passed so rawQuery sees no bind values.
			args = new String[] {};
		}

		SQLiteDatabase sqldb = myDbHelper.getReadableDatabase();

		Cursor examsCursor = sqldb.rawQuery(sQry, args);

		// The initial capacity of 10 only sizes the table; it grows as more years appear.
		Hashtable<Integer, ArrayList<ExamInfo>> examsByYear = new Hashtable<Integer, ArrayList<ExamInfo>>(
				10);
		if (examsCursor.moveToFirst()) {
			do {
				// The indexes follow the select list from id to organizer; the last column,
				// orgaoId, is used only for joining and filtering.
				ExamInfo info = new ExamInfo(examsCursor.getInt(0),
						examsCursor.getInt(1), examsCursor.getString(2),
						examsCursor.getString(3), examsCursor.getInt(4),
						examsCursor.getString(5), examsCursor.getString(6),
						examsCursor.getString(7), examsCursor.getString(8),
						examsCursor.getString(9), examsCursor.getString(10));
				// The year is boxed to an Integer key, so every row of the same year lands in the
				// same list.
				ArrayList<ExamInfo> yearExams = examsByYear.get(info.getYear());
				if (yearExams == null) {
					yearExams = new ArrayList<ExamInfo>();
					examsByYear.put(info.getYear(), yearExams);
				}

				yearExams.add(info);
			} while (examsCursor.moveToNext());
		}

		examsCursor.close();

		if (myDbHelper != null) {
			examsCursor.close();
			myDbHelper.close();
		}

		long depois = System.currentTimeMillis();

		// Elapsed milliseconds divided by 1000.0 give seconds with a fraction, e.g. 1530 ms logs
		// 1.53.
		Log.i("getExams", "TOTAL query time: " + ((depois - atual) / 1000.)
				+ " seconds");

		return examsByYear;
	}

	@Override
	public void onBackPressed() {
		// Back always returns to the main activity named by Utils, clearing activities above it,
		// with no transition animation, and closes this one.
		Intent mainIntent = new Intent(getApplicationContext(),
				Utils.getMainActivity(this));
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		overridePendingTransition(0, 0);
		finish();
	}

	public ArrayList<String> getPositions() {
		ExamsDBHelper myDbHelper = new ExamsDBHelper(this);
		myDbHelper.createDataBase(this);
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// Distinct, non-empty position names of active exams in alphabetical order; they fill the
		// position spinner after its placeholder.
		String sQry = "SELECT DISTINCT position.name "
				+ "FROM exam "
				+ "LEFT JOIN position ON position.id = exam.position_id "
				+ "LEFT JOIN organizer ON organizer.id = exam.organizer_id "
				+ "LEFT JOIN area ON area.id = exam.area_id "
				+ "WHERE position.name IS NOT NULL AND position.name != '' AND exam.active = 1 ORDER BY position.name";

		SQLiteDatabase sqldb = myDbHelper.getReadableDatabase();

		Cursor getExams = sqldb.rawQuery(sQry, null);

		ArrayList<String> elems = new ArrayList<String>();

		getExams.moveToFirst();
		while (getExams.isAfterLast() == false) {
			String s = getExams.getString(0);
			elems.add(s);
			getExams.moveToNext();
		}

		if (myDbHelper != null) {
			getExams.close();
			myDbHelper.close();
		}

		return elems;
	}

	public ArrayList<String> getOrganizations() {
		ExamsDBHelper myDbHelper = new ExamsDBHelper(this);
		myDbHelper.createDataBase(this);
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// Each row becomes "name - id" so the organization spinner can show the name and keep the
		// id; onCreate splits the string again at the last " - ".
		String sQry = "SELECT DISTINCT category_view.id, category_view.name "
				+ "FROM exam "
				+ "LEFT JOIN position ON position.id = exam.position_id "
				+ "LEFT JOIN organizer ON organizer.id = exam.organizer_id "
				+ "LEFT JOIN area ON area.id = exam.area_id "
				+ "LEFT JOIN category_view ON category_view.id = exam.category_id "
				+ "WHERE category_view.name IS NOT NULL AND category_view.name != '' AND exam.active = 1 "
				+ "ORDER BY category_view.name";

		SQLiteDatabase sqldb = myDbHelper.getReadableDatabase();

		Cursor getExams = sqldb.rawQuery(sQry, null);

		ArrayList<String> elems = new ArrayList<String>();

		getExams.moveToFirst();
		while (getExams.isAfterLast() == false) {
			String categoryId = getExams.getString(0);
			String categoryName = getExams.getString(1);
			String fullName = categoryName + " - " + categoryId;

			elems.add(fullName);
			getExams.moveToNext();
		}

		if (myDbHelper != null) {
			getExams.close();
			myDbHelper.close();
		}

		// subList is a view, so sorting it reorders elems itself: the first row stays in place and
		// the rest follow CategoryComparator on the full "name - id" string.
		List<String> sublist = elems.subList(1, elems.size());
		Collections.sort(sublist, new CategoryComparator());

		return elems;
	}

	public ArrayList<String> getYears() {
		ExamsDBHelper myDbHelper = new ExamsDBHelper(this);
		myDbHelper.createDataBase(this);
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// Years of active exams except 0, as strings, so they can be bound directly to the year =
		// ? condition.
		String sQry = "SELECT DISTINCT exam.exam_year "
				+ "FROM exam "
				+ "LEFT JOIN position ON position.id = exam.position_id "
				+ "LEFT JOIN organizer ON organizer.id = exam.organizer_id "
				+ "LEFT JOIN area ON area.id = exam.area_id "
				+ "WHERE exam.exam_year != 0 AND exam.active = 1 ORDER BY exam.exam_year";

		SQLiteDatabase sqldb = myDbHelper.getReadableDatabase();

		Cursor getExams = sqldb.rawQuery(sQry, null);

		ArrayList<String> elems = new ArrayList<String>();

		getExams.moveToFirst();
		while (getExams.isAfterLast() == false) {
			String s = getExams.getString(0);
			elems.add(String.valueOf(s));
			getExams.moveToNext();
		}

		if (myDbHelper != null) {
			getExams.close();
			myDbHelper.close();
		}

		return elems;
	}

	public ArrayList<String> getCategories() {
		ExamsDBHelper myDbHelper = new ExamsDBHelper(this);
		myDbHelper.createDataBase(this);
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// Distinct, non-empty organizer names of active exams; these fill the bank spinner.
		String sQry = "SELECT DISTINCT organizer.name "
				+ "FROM exam "
				+ "LEFT JOIN position ON position.id = exam.position_id "
				+ "LEFT JOIN organizer ON organizer.id = exam.organizer_id "
				+ "LEFT JOIN area ON area.id = exam.area_id "
				+ "WHERE organizer.name IS NOT NULL AND organizer.name != '' AND exam.active = 1 ORDER BY organizer.name";

		SQLiteDatabase sqldb = myDbHelper.getReadableDatabase();

		Cursor getExams = sqldb.rawQuery(sQry, null);

		ArrayList<String> elems = new ArrayList<String>();

		getExams.moveToFirst();
		while (getExams.isAfterLast() == false) {
			String s = getExams.getString(0);
			elems.add(s);
			getExams.moveToNext();
		}

		if (myDbHelper != null) {
			getExams.close();
			myDbHelper.close();
		}

		return elems;
	}

	/**
	 * Turns a spinner's placeholder label, compared without case, back into null for each filter;
	 * clearing the organization also clears its id. It then passes the cleaned values on to the
	 * overload, which stores them and reloads.
	 */
	public void setFilterSettings() {
		if (_position != null
				&& _position.equalsIgnoreCase(getString(R.string.position))) {
			_position = null;
		}
		if (_bank != null && _bank.equalsIgnoreCase(getString(R.string.bank))) {
			_bank = null;
		}
		if (_organization != null
				&& _organization.equalsIgnoreCase(getString(R.string.organization))) {
			_organization = null;
			_organId = null;
		}
		if (_year != null && _year.equalsIgnoreCase(getString(R.string.year))) {
			_year = null;
		}
		setFilterSettings(_position, _bank, _organization, _year, _organId);
	}

	/**
	 * Stores the given filters, logs them as a timed Flurry event with an empty text entry and
	 * null values left as they are, then starts a reload.
	 */
	public void setFilterSettings(String position, String category,
			String organizer, String year, String organId) {
		_position = position;
		_bank = category;
		_organization = organizer;
		_year = year;
		_organId = organId;

		HashMap<String, String> flurryHash = new HashMap<String, String>();
		flurryHash.put("texto", "");
		flurryHash.put("cargo", _position);
		flurryHash.put("órgão", _organization);
		flurryHash.put("banca", _bank);
		flurryHash.put("ano", _year);

		FlurryAgent.logEvent(getString(R.string.flurry_filter_exam) + "_"
				+ getString(com.drabeza.pdflibrary.R.string.app_name),
				flurryHash, true);

		updateForNewFilters();
	}

	public void updateForNewFilters() {
		// Runs on AsyncTask's default executor, unlike the startup and search loads, which use
		// THREAD_POOL_EXECUTOR above Honeycomb.
		new GetExamsAsyncTask(this).execute();
	}

	/**
	 * Shows a loading dialog, reads the exams with the current filters in the background and
	 * delivers them to mExams and the listener. If the dialog is no longer showing when the result
	 * arrives, for example dismissed with the back key, the result is dropped.
	 */
	class GetExamsAsyncTask extends
			AsyncTask<Void, Void, Hashtable<Integer, ArrayList<ExamInfo>>> {

		private Dialog _loadingExamsDialog;

		public GetExamsAsyncTask(Context context) {
			_loadingExamsDialog = new Dialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("GetExamsAsyncTask", "onPreExecute");
			// requestWindowFeature has to be called before setContentView, or the dialog raises an
			// exception.
			_loadingExamsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			_loadingExamsDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
			_loadingExamsDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// ColorDrawable(0) is a fully transparent ARGB color, so only the loading layout is
			// visible.
			_loadingExamsDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			_loadingExamsDialog.setCanceledOnTouchOutside(false);
			if (ExamsListActivity.this != null) {
				_loadingExamsDialog.show();
			}
		}

		@Override
		protected Hashtable<Integer, ArrayList<ExamInfo>> doInBackground(
				Void... params) {
			Log.e("GetExamsAsyncTask", "doInBackground");
			if (isCancelled()) {
				cancel(true);
			}

			Hashtable<Integer, ArrayList<ExamInfo>> mList = null;
			try {
				// The filter fields are read here, at run time, so a change made while the task
				// waits takes effect in this load.
				mList = getExams(_position, _bank, _organization, _year,
						_organId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mList;
		}

		@Override
		protected void onPostExecute(Hashtable<Integer, ArrayList<ExamInfo>> result) {
			Log.e("GetExamsAsyncTask", "onPostExecute");
			// Both the delivery and the dismiss depend on the dialog still showing; a null result
			// only logs an error and leaves mExams unchanged.
			if (_loadingExamsDialog.isShowing() == true) {
				if (result != null) {
					mExams = result;
					if (examListListener != null) {
						examListListener.updateContent(mExams);
					}
				} else {
					Log.wtf("",
							"Something went wrong while trying to read the exams.db...");
				}
				if (_loadingExamsDialog != null && ExamsListActivity.this != null
						&& _loadingExamsDialog.isShowing()) {
					_loadingExamsDialog.dismiss();
				}
				cancel(true);
			}

		}

	}

	/**
	 * Natural String order, case-sensitive, so uppercase letters come before lowercase ones.
	 */
	public class CategoryComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
	}

	/**
	 * Connects to the server database file and compares its Last-Modified time with the value
	 * stored under "examRequestLastModified". It returns true only when a stored value exists and
	 * the server's is newer, which leads to a dialog offering the download; any other outcome
	 * loads the local database.
	 */
	public class CheckForExamDbUpdateTask extends AsyncTask<Void, Void, Boolean> {
		String url;
		String result;
		String dataJson;
		Long lastModified;
		Long prefsLastModified;
		boolean showUpdateDialog;
		private Dialog _loadingExamsDialog;

		public CheckForExamDbUpdateTask(Context context, String checkUrl) {
			_loadingExamsDialog = new Dialog(context);
			url = checkUrl;
			showUpdateDialog = false;
			lastModified = 0L;
			prefsLastModified = 0L;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("GettUpdate", "exams update onPreExecute");
			_loadingExamsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			_loadingExamsDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
			_loadingExamsDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			_loadingExamsDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			_loadingExamsDialog.setCanceledOnTouchOutside(false);
			if (ExamsListActivity.this != null) {
				_loadingExamsDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.e("GetUpdate", "exams update doInBackground");

			if (isCancelled()) {
				cancel(true);
			}

			dataJson = null;

			URL rootUrl = null;
			try {
				rootUrl = new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) rootUrl.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				connection.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			}

			try {
				connection.connect();
				// getLastModified returns 0 when the response has no Last-Modified header.
				lastModified = connection.getLastModified();

				prefsLastModified = PreferenceManager
						.getDefaultSharedPreferences(ExamsListActivity.this).getLong(
								"examRequestLastModified", 0);

				// On the first run nothing is stored, so the server time is saved and no update is
				// offered. Example: stored 1000 and server 2000 means an update is offered; stored
				// 2000 and server 2000 means none.
				if (prefsLastModified == 0L) {
					PreferenceManager.getDefaultSharedPreferences(ExamsListActivity.this)
							.edit().putLong("examRequestLastModified", lastModified)
							.commit();
				} else if (prefsLastModified < lastModified) {
					showUpdateDialog = true;
				} else {
					showUpdateDialog = false;
				}

			} catch (UnknownHostException unknownHostExc) {
				Log.i("examlistactivity", "unknown host: url: " + url.toString());
				unknownHostExc.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return showUpdateDialog;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {

			if (_loadingExamsDialog.isShowing() == true) {
				// A failed connection leaves showUpdateDialog false, so this path also covers
				// being offline or unable to reach the host.
				if (!result) {
					Log.i("UPDATE", "NO exams db UPDATES FOUND");
					if (VERSION.SDK_INT > VERSION_CODES.HONEYCOMB) {
						new GetExamsAsyncTask(ExamsListActivity.this).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new GetExamsAsyncTask(ExamsListActivity.this).execute();
					}
				} else {
					Log.wtf("update", "THERE IS A db UPDATE");
					AlertDialog updateDialog = new AlertDialog.Builder(
							ExamsListActivity.this)
							.setTitle(
									ExamsListActivity.this.getResources().getString(
											R.string.contentUpdate))
							.setIcon(R.drawable.icn_concursos_action_bar)
							.setMessage(
									ExamsListActivity.this.getResources().getString(
											R.string.updateExamsExists))
							.setPositiveButton(
									ExamsListActivity.this.getResources().getString(
											R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// Yes saves the new server time before downloading, so
											// the same version is not offered again.
											PreferenceManager.getDefaultSharedPreferences(
													ExamsListActivity.this)
													.edit()
													.putLong("examRequestLastModified",
															lastModified).commit();
											new DownloadExamsUpdateTask(
													ExamsListActivity.this,
													"https://exams.example/canalconcurso_v2/br/exams/db/"
															+ Utils.getDatabaseName(ExamsListActivity.this))
													.execute();
										}
									})
							.setNegativeButton(
									ExamsListActivity.this.getResources().getString(
											R.string.no),
									new DialogInterface.OnClickListener() {

										@SuppressLint("NewApi")
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// No writes back the old time, so the same update is
											// offered on the next check, and the existing database
											// is loaded.
											PreferenceManager.getDefaultSharedPreferences(
													ExamsListActivity.this)
													.edit()
													.putLong("examRequestLastModified",
															prefsLastModified).commit();
											if (VERSION.SDK_INT > VERSION_CODES.HONEYCOMB) {
												new GetExamsAsyncTask(ExamsListActivity.this)
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new GetExamsAsyncTask(ExamsListActivity.this)
														.execute();
											}
										}
									}).create();
					updateDialog.show();
				}

				if (_loadingExamsDialog != null && ExamsListActivity.this != null
						&& _loadingExamsDialog.isShowing()) {
					_loadingExamsDialog.dismiss();
				}
				cancel(true);
			}
		}
	}

	/**
	 * Downloads the server database into a temporary file next to the real database path, then
	 * renames it over the real file only when the whole stream was read and the task was not
	 * cancelled. Both outcomes end by reloading the exam list.
	 */
	public class DownloadExamsUpdateTask extends AsyncTask<Void, Void, Boolean> {
		String url;
		String result;
		private Dialog _loadingExamsDialog;

		public DownloadExamsUpdateTask(Context context, String checkUrl) {
			_loadingExamsDialog = new Dialog(context);
			url = checkUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("examlistactivigty DownloadUpdate",
					"exams downloading update onPreExecute");
			_loadingExamsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			_loadingExamsDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
			_loadingExamsDialog.getWindow().setLayout(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			_loadingExamsDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			_loadingExamsDialog.setCanceledOnTouchOutside(false);
			if (ExamsListActivity.this != null) {
				_loadingExamsDialog.show();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {
			Log.e("GetdownUpdate", "exams downupdate doInBackground");
			if (isCancelled()) {
				cancel(true);
			}

			URL downloadUrl = null;
			try {
				downloadUrl = new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) downloadUrl.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				connection.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			}

			try {
				connection.connect();
			} catch (UnknownHostException unknownHostExc) {
				Log.i("examlistactivity", "unknown host: url: " + url.toString());
				unknownHostExc.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			InputStream inputStream = null;
			OutputStream output = null;
			File tempPath = null;
			try {
				inputStream = connection.getInputStream();
				// downloadedBytes starts at 0, so the branch below runs on every call and opens
				// the temporary file.
				long downloadedBytes = 0;

				// ### SAVE FILE
				File realPath = null;

				if (downloadedBytes == 0) {
					// create file where it should be stored
					realPath = getDatabasePath(Utils.getDatabaseName(ExamsListActivity.this));
					// The file is named "<database path>.tmp" so the live database stays whole
					// until the rename.
					tempPath = new File(realPath.getPath() + ".tmp");
					// get output stream on file
					output = new FileOutputStream(tempPath);
					// File.setReadable exists from API 9, the level above Froyo; older versions
					// change the permissions through a chmod process instead.
					if (VERSION.SDK_INT > VERSION_CODES.FROYO) {
						tempPath.setReadable(true, false);
					} else {
						try {
							Runtime.getRuntime().exec(
									"chmod 777 " + tempPath.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// A 1024-byte buffer matches the chunk size read from the network on each pass.
				BufferedOutputStream boutPutStream = new BufferedOutputStream(output,
						1024);

				byte data[] = new byte[1024];

				int read;
				// A cancellation stops the copy between chunks; the isCancelled check after the
				// loop then keeps the partial file from replacing the database.
				while ((read = inputStream.read(data)) != -1) {
					if (isCancelled()) {
						break;
					} else {
						boutPutStream.write(data, 0, read);
						downloadedBytes += read;
					}
				}

				boutPutStream.close();
				output.flush();
				output.close();
				inputStream.close();

				// replace the database only with a complete download
				if (isCancelled() || !tempPath.renameTo(realPath)) {
					return false;
				}
				return true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The finally block runs even after a successful return; a renamed temporary file
				// no longer exists, so only leftovers from a failed or cancelled download are
				// deleted.
				if (tempPath != null && tempPath.exists()) {
					tempPath.delete();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}

			return false;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			if (_loadingExamsDialog.isShowing() == true) {
				// Both outcomes reload from the database file, which is the new one only when the
				// rename succeeded.
				if (!result) {
					Log.i("LOADexamlistactivity", "update db: FILE NOT LOADED");
					if (VERSION.SDK_INT > VERSION_CODES.HONEYCOMB) {
						new GetExamsAsyncTask(ExamsListActivity.this).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new GetExamsAsyncTask(ExamsListActivity.this).execute();
					}
				} else {
					Log.i("LOADEXASMSDB", "NEW FILE LOADED. exams Db is UPDATED");
					if (VERSION.SDK_INT > VERSION_CODES.HONEYCOMB) {
						new GetExamsAsyncTask(ExamsListActivity.this).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new GetExamsAsyncTask(ExamsListActivity.this).execute();
					}
				}
				if (_loadingExamsDialog != null && ExamsListActivity.this != null
						&& _loadingExamsDialog.isShowing()) {
					_loadingExamsDialog.dismiss();
				}
				cancel(true);
			}
		}
	}

	@Override
	public void registerListener(IExamListListener listener) {
		examListListener = listener;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The toggle must learn of configuration changes to keep its drawer indicator in step.
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

}
