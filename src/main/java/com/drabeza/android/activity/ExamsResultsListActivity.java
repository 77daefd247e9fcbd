/*
 * Shows the user's exam results, with a navigation drawer on the left and an action-bar spinner
 * that switches between a per-category summary and a per-exam list. onCreate builds the drawer and
 * the spinner, then starts GetExamsResultsAsyncTask. That task loads exams and answered questions
 * from DBHelper, groups the exams by month and tallies questions per subcategory into public
 * fields. Only after the task finishes does the spinner get a listener that swaps fragments, and
 * the fragments read the loaded data through the getters. In landscape, the first exam's questions
 * are also fetched and handed to the most recently registered IRequestListener.
 */
package com.drabeza.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.ConcursosSpinnerAdapter;
import com.drabeza.android.adapter.MenuAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Exam;
import com.drabeza.android.data.Question;
import com.drabeza.android.data.QuestionCategory;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.fragment.ExamsCategoriesFragment;
import com.drabeza.android.fragment.ExamsResultsListFragment;
import com.drabeza.android.helper.FragmentImplementation;
import com.drabeza.android.interfaces.IRequest;
import com.drabeza.android.interfaces.IRequestListener;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.TypefaceSpan;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class ExamsResultsListActivity extends QuestionsFragmentActivity
		implements IRequest {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ConcursosSpinnerAdapter mSpinnerAdapter;
	private CharSequence mTitle;

	/**
	 * These fields are filled by GetExamsResultsAsyncTask on a background thread and stay null
	 * until it has run, so readers must wait for onPostExecute.
	 */
	public ArrayList<Exam> _mExamsList;
	public ArrayList<Pair<String, ArrayList<Exam>>> _splitByMonths;
	public ArrayList<QuestionCategory> _questionsCategories;
	public ArrayList<Question> _examQuestions;
	private MenuAdapter mAdapter;
	private List<HashMap<String, String>> mList;
	private String[] mCount = { "", "", "", "", "", "", "", "" };
	private String[] menuTitles;
	public ExamsCategoriesFragment _categoriesFragment;
	public ExamsResultsListFragment _examsFragment;
	private IRequestListener _iRequestListener;
	/**
	 * Holds the previous drawer position as a string. It starts at "2", the row whose title this
	 * screen shows, so picking that row first does not reload a fragment.
	 */
	private String beforeSelectedItemPosition = "2";
	/**
	 * Holds the latest position chosen through selectItem, and stays empty until the first such
	 * tap.
	 */
	private String selectedFromListPosition = "";
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see it, not the intent that first
		// created the activity.
		setIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		FlurryAgent.logEvent(this
				.getString(R.string.flurry_exams_result)
				+ "_"
				+ this.getString(com.drabeza.pdflibrary.R.string.app_name), true);
		this.setContentView(R.layout.layout_exam_result_list_activity);

		menuTitles = getResources().getStringArray(R.array.menu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mList = new ArrayList<HashMap<String, String>>();
		mTitle = getTitle();

		// Badges for rows 3 and 4 come from counts in the default shared preferences. An empty
		// calendar count or a news count of "0" falls back to the blank default in mCount.
		String calendarCount = PreferenceManager.getDefaultSharedPreferences(
				this).getString("CalendarsCount", "");
		String newsCount = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("NewsCount", "0");
		// Each title index also indexes mCount (eight entries) and MenuAdapter.mImages, so those
		// arrays must be at least as long as the menu array.
		for (int i = 0; i < menuTitles.length; i++) {
			HashMap<String, String> menuItem = new HashMap<String, String>();
			menuItem.put("menuTitle", menuTitles[i]);

			if (i == 3 && !calendarCount.equals("")) {
				menuItem.put("count", calendarCount);
			} else if (i == 4 && !newsCount.equals("0")) {
				menuItem.put("count", newsCount);
			} else {
				menuItem.put("count", mCount[i]);
			}

			menuItem.put("menuImage", Integer.toString(MenuAdapter.mImages[i]));
			mList.add(menuItem);
		}

		mAdapter = new MenuAdapter(this, mList,
				R.layout.layout_drawer_list_item, 2);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerList.setAdapter(mAdapter);

		// Set the list's click listener
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In landscape, rows 5 to 7 skip the position tracking and always load
						// their fragment. Any other tap shifts the last position into
						// beforeSelectedItemPosition first. For example, tapping 3 and then 3
						// again leaves both fields at "3", so the second tap only closes the
						// drawer.
						if (getResources().getBoolean(R.bool.landscape)
								&& (String.valueOf(position).equals("5")
										|| String.valueOf(position).equals("6") || String
										.valueOf(position).equals("7"))) {
							selectSpecialItem(position);
						} else {
							if (!selectedFromListPosition.equals("")) {
								beforeSelectedItemPosition = selectedFromListPosition;
							}
							selectedFromListPosition = "" + position;
							selectItem(position);
						}
					}
				});
		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.categories, R.string.closed) {
			// Closing the drawer always restores row 2's title, whichever row was picked, while
			// opening it shows the activity title captured in onCreate.
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(menuTitles[2]);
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
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.application_background_color)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(menuTitles[2]);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);

		mSpinnerAdapter = new ConcursosSpinnerAdapter(this,
				"Resultados de Simulados", R.layout.layout_spinner_title,
				R.layout.layout_spinner_elements, new String[] { "Geral",
						"Por Simulado" });

		// This listener ignores selections. onPostExecute replaces it, so the spinner only swaps
		// fragments once the data exists.
		getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter,
				new ActionBar.OnNavigationListener() {
					@Override
					public boolean onNavigationItemSelected(int position,
							long itemId) {
						return true;
					}
				});

		new GetExamsResultsAsyncTask().execute();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	private void selectItem(int position) {
		// Starts a PutFragmentTask only when the tapped position differs from the one before it.
		// The title change and the drawer close happen either way.
		if (!selectedFromListPosition.equals(beforeSelectedItemPosition)) {
			FragmentImplementation frag = new FragmentImplementation();
			FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(
					this, position, this, false);
			task.execute();
		}
		getSupportActionBar().setTitle(menuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Unlike selectItem, this always loads the fragment, and it sets the title with a Roboto
	 * Regular TypefaceSpan.
	 */
	private void selectSpecialItem(int position) {
		FragmentImplementation frag = new FragmentImplementation();
		FragmentImplementation.PutFragmentTask task = frag.new PutFragmentTask(
				this, position, this, false);
		task.execute();
		SpannableString title = new SpannableString(menuTitles[position]);
		title.setSpan(
				new TypefaceSpan(this, "Roboto-Regular.ttf"), 0,
				title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(title);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onBackPressed() {
		// Back always returns to the main activity, clearing the activities above it, with no
		// transition animation, instead of popping the back stack.
		final Intent mainIntent = new Intent(getApplicationContext(),
				Utils.getMainActivity(this));
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * These getters return null until GetExamsResultsAsyncTask has filled the fields.
	 */
	public ArrayList<Exam> getExams() {
		return this._mExamsList;
	}

	public ArrayList<Pair<String, ArrayList<Exam>>> getSortedExams() {
		return this._splitByMonths;
	}

	public ArrayList<QuestionCategory> getSortedQuestions() {
		return this._questionsCategories;
	}

	class GetExamsResultsAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			DBHelper dbHelper = DBHelper
					.getInstance(ExamsResultsListActivity.this);

			// This runs off the main thread and writes straight into the activity's fields, which
			// should only be read after onPostExecute.
			_mExamsList = dbHelper.getExams();
			_splitByMonths = new ArrayList<Pair<String, ArrayList<Exam>>>();
			String previousMonth = "";
			ArrayList<Exam> list = null;
			// Each exam is appended to the most recently opened month group. A new group opens
			// whenever the month and year differ from those of the previous group.
			for (Exam e : _mExamsList) {
				String currentMonth = getMonth(e.getConclusionDate());
				// The key includes the year, so March 2013 and March 2014 form separate groups
				// even though both carry the label "Março". Only consecutive exams merge: exams
				// dated March, February, March give three groups.
				String currentKey = new SimpleDateFormat("yyyyMM").format(e.getConclusionDate());
				if (list == null || !currentKey.equals(previousMonth)) {
					previousMonth = currentKey;
					list = new ArrayList<Exam>();
					_splitByMonths.add(Pair.create(currentMonth, list));
				}
				list.add(e);
			}

			_examQuestions = dbHelper.getAllExamQuestions();
			
			// The TreeMap orders subcategories by ExamsCategoriesFragment.MyComparator, so the
			// final list keeps that order. Each question adds one to its subcategory's count, and
			// one to right when the chosen answer matches the correct answer id.
			TreeMap<String, QuestionCategory> map = new TreeMap<String, QuestionCategory>(new ExamsCategoriesFragment.MyComparator());
			
			for (Question question : _examQuestions) {
				final String questionCategoryKey = question.getSubCategory();
				QuestionCategory questionCategory = map.get(questionCategoryKey);
				if (questionCategory == null) {
					questionCategory = new QuestionCategory();
					questionCategory.name = questionCategoryKey;
					map.put(questionCategoryKey, questionCategory);
				}
				questionCategory.count++;
				if (question.getChoosenAnswer() == question.getCorrectAnswerId()) {
					questionCategory.right++;
				}
			}
			
			final ArrayList<QuestionCategory> questionCategoryList = new ArrayList<QuestionCategory>();
			
			// An empty map leaves an empty list rather than null, so getSortedQuestions returns a
			// list once the task has run.
			if(!map.isEmpty()) {
				for(QuestionCategory qcat : map.values()){
					questionCategoryList.add(qcat);
				}
			}
			
			_questionsCategories = questionCategoryList;

			return null;
		}

		/**
		 * Parses the two-digit month from the "MM" pattern (for example, "03" becomes 3) and maps
		 * it to its Portuguese name. The label carries no year.
		 */
		private String getMonth(Date conclusionDate) {
			SimpleDateFormat date = new SimpleDateFormat("MM");
			int month = Integer.valueOf((date.format(conclusionDate)));
			String monthName = "";
			switch(month){
			case 1: monthName = "Janeiro";
			break;
			case 2: monthName = "Fevereiro";
			break;
			case 3: monthName = "Março";
			break;
			case 4: monthName = "Abril";
			break;
			case 5: monthName = "Maio";
			break;
			case 6: monthName = "Junho";
			break;
			case 7: monthName = "Julho";
			break;
			case 8: monthName = "Agosto";
			break;
			case 9: monthName = "Setembro";
			break;
			case 10: monthName = "Outubro";
			break;
			case 11: monthName = "Novembro";
			break;
			case 12: monthName = "Dezembro";
			break;
			default: monthName = "Janeiro";
			}
			return monthName;
		}

		@Override
		protected void onPostExecute(Void result) {
			// One categories fragment instance is reused each time position 0 is chosen, while
			// every other position builds a new ExamsResultsListFragment.
			_categoriesFragment = new ExamsCategoriesFragment();

			getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter,
					new ActionBar.OnNavigationListener() {
						@Override
						public boolean onNavigationItemSelected(int position,
								long itemId) {
							FragmentTransaction transaction = getSupportFragmentManager()
									.beginTransaction();
							if (position == 0) {
								transaction
										.replace(
												R.id.fragment_frame,
												_categoriesFragment);
								transaction.commit();
							} else {
								transaction.replace(R.id.fragment_frame,
										new ExamsResultsListFragment());
								transaction.commit();
							}
							return true;
						}
					});
			super.onPostExecute(result);
			// In landscape, the first exam's questions are fetched through the inherited
			// asyncFetchQuestionsFromDB. An empty exam list skips the fetch.
			if (getResources().getBoolean(R.bool.landscape)) {
				if (_mExamsList.size() != 0) {
					asyncFetchQuestionsFromDB(_mExamsList.get(0).getId());
				}
			}
		}
	}

	@Override
	protected void finishedFetchingQuestions() {
		if (_iRequestListener != null) {
			_iRequestListener.result(_exam);
		}
	}
	
	@Override
	protected void failedToFetchQuestions(){
		
	}

	@Override
	public void registerListener(IRequestListener requestListener) {
		this._iRequestListener = requestListener;
	}

	@Override
	protected void onStart() {
		super.onStart();

		hermesSDK.startSession(this);

		try {
			// Class.forName loads and initializes the AsyncTask class on the thread running
			// onStart.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// The Flurry session opened here is closed in onStop.
		FlurryAgent.onStartSession(this,
				this.getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
