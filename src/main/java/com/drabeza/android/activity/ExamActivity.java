/*
 * Runs one timed exam: it loads the exam's questions off the main thread, shows one question per
 * page in a ViewPager and, on landscape layouts, mirrors the current page in a side ListView. The
 * loaded questions sit in the static questionsList, which the pager adapter, the list adapter and
 * the counting helpers all read, so several methods assume a load has already finished. Time is
 * measured from _examStartDate, set in onCreate, and added to any time already stored on a saved
 * Exam. finishExam and postponeExam save the answers and the exam row with a finished flag of 1 or
 * 0, while abortExam deletes them.
 */
package com.drabeza.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.ExamsQuestionsAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Exam;
import com.drabeza.android.data.Question;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.dataaccess.QuestionsProvider;
import com.drabeza.android.fragment.AreYouSureDialogFragment;
import com.drabeza.android.fragment.ExamOptionsDialogFragment;
import com.drabeza.android.fragment.ExamPauseDialogFragment;
import com.drabeza.android.fragment.ExamQuestionsFragment;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Listens for clicks on the side question list and for page changes so that the list and the pager
 * stay on the same question.
 */
public class ExamActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager examsViewPager;
	private QuestionsPagerAdapter examQuestionsPagerAdapter;
	private DBHelper _mDbHelper;
	private int _examId;
	private String _examPosition;
	private boolean _fromDetails;
	/**
	 * Set once in onCreate, so getElapsedTime counts only the time spent in this activity
	 * instance; earlier sessions come from the saved Exam.
	 */
	private Date _examStartDate;
	// indica que o banner do 'vire o celular' deve ser mostrado
	public static boolean _showRotateBanner = true;
	/**
	 * Static, so it is shared by every instance and outlives a recreated activity; the loading
	 * dialog's cancel listener resets it to null.
	 */
	private static ArrayList<Question> questionsList;
	FragmentManager fm;

	private Exam _exam;
	private ListView mQuestionsListView = null;;
	private ExamsQuestionsAdapter mQuestionsAdapter = null;
	/**
	 * Stored in onSaveInstanceState and read back in onRestoreInstanceState; the pager adapter's
	 * getItem overwrites it with a 1-based page number.
	 */
	private int currentPagerPosition = 0;
	/**
	 * Read from EXTRA_EXAM_TYPE and passed to QuestionsProvider to choose which questions are
	 * loaded.
	 */
	private boolean _isRightWrong = false;
	public static final String EXTRA_EXAM_ID = "com.drabeza.android.extra_exam_id";
	public static final String EXTRA_EXAM_TYPE = "com.drabeza.android.extra_exam_type";
	public static final String EXTRA_EXAM_POSITION = "com.drabeza.android.extra_exam_position";
	public static final String EXTRA_FROM_DETAILS = "com.drabeza.android.extra_from_details";

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_exam_questions_pager);

		// obtain database connection
		_mDbHelper = DBHelper.getInstance(this);

		_examStartDate = new Date();
		// Parte do flow do fragment com viewpager
		fm = getSupportFragmentManager();
		// The support FragmentManager returns null here when no fragment has been added yet, such
		// as on a first launch.
		if (fm.getFragments() == null) {
			Log.i("flow", "nofragments");
		} else
			Log.i("flow", fm.getFragments().toString());

		// Locks the orientation to the one the resource bool selects for this device.
		if (getResources().getBoolean(R.bool.landscape))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Null when the current layout has no side list; onPostExecute and onPageSelected use this
		// to tell the landscape layout apart.
		mQuestionsListView = (ListView) findViewById(R.id.exam_questions_list);

		// Set icon to ActionBar.
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);

		// Set background color to ActionBar.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.application_background_color)));

		getSupportActionBar().setHomeButtonEnabled(true);

		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// Set title to ActionBar.
		getSupportActionBar().setTitle(getResources().getString(R.string.exam));

		// Create and set custom view into ActionBar.
		prepareActionBar();

		// Defining default values for extra fields.
		_fromDetails = getIntent().getBooleanExtra(EXTRA_FROM_DETAILS, true);
		// Falls back to 1023 when the caller sent no exam id.
		_examId = getIntent().getIntExtra(EXTRA_EXAM_ID, 1023);
		_examPosition = getIntent().getStringExtra(EXTRA_EXAM_POSITION);
		_isRightWrong = getIntent().getBooleanExtra(EXTRA_EXAM_TYPE, false);
		Log.i("getQuestions flow", "examactivity onCreate() examId: " + _examId + " isrightwrong:" + _isRightWrong);

		// Sends the exam id as a parameter of a timed analytics event; the trailing true starts
		// the timer.
		HashMap<String, String> flurryHash = new HashMap<String, String>();
		flurryHash.put("id_simulado", _examId + "");
		FlurryAgent.logEvent(getString(R.string.flurry_exam) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name),
				flurryHash, true);

		// Questions arrive later in onPostExecute, so the pager has no adapter until then.
		new GetQuestionsAsyncTask().execute(_examId);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		Object returnObject = null;
		Log.i("flow", "ExamActivity returning nonInstance");
		fm = getSupportFragmentManager();
		// Replaces the pager adapter field with a fresh adapter built on the current
		// FragmentManager.
		examQuestionsPagerAdapter = new QuestionsPagerAdapter(fm);
		if (questionsList != null)
			returnObject = questionsList;
		else if (fm.getFragments() == null) {
			Log.i("flow", "nofragments on retain, returning empty list of questions");
			returnObject = new ArrayList<Question>();
		} else {
			Log.i("flow", fm.getFragments().toString() + " on retain: current: " + currentPagerPosition);
			Log.i("flow", "retornou " + fm.getFragments().get(0).toString());
			returnObject = fm.getFragments().get(0);
		}
		return returnObject;
	}

	@Override
	public Object getLastCustomNonConfigurationInstance() {
		Object returnObject = null;
		// Returns the live ViewPager instead of the object that
		// onRetainCustomNonConfigurationInstance handed back.
		returnObject = examsViewPager;
		return returnObject;
	}

	/**
	 * Exposes the shared static list to other classes; it is null until a load completes or after
	 * the load is cancelled.
	 */
	public static ArrayList<Question> getExamQuestionList() {
		return questionsList;
	}

	/**
	 * Called when the activity should become visible to the user.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("flow", "examactivity onStart()");
		hermesSDK.startSession(this);
		try {
			// Loads the AsyncTask class from the main thread; a missing class is only printed.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	/**
	 * Called when the activity is no longer visible to the user.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("flow", "examactivity onStop()");
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Method reponsible of handling custom actionbar view instantiation after all necessary work
	 * on current class is already done.
	 */
	private void prepareActionBar() {
		// Uses the action bar's themed context so the inflated buttons match the action bar style.
		LayoutInflater mInflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View customActionBarView = mInflater.inflate(R.layout.actionbar_exam_layout, null);

		// Setting actions to actionbar view buttons.
		customActionBarView.findViewById(R.id.button_options).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamOptionsDialogFragment dialog = new ExamOptionsDialogFragment();
				dialog.show(getSupportFragmentManager(), "dialog");
			}
		});

		customActionBarView.findViewById(R.id.button_pause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamPauseDialogFragment dialog = new ExamPauseDialogFragment();
				Bundle bundle = new Bundle();
				// Passes the total time in milliseconds: the time stored on a resumed exam plus
				// this session's time, or this session's alone when no exam was saved.
				bundle.putLong("com.drabeza.android.concursos.time",
						(_exam != null ? _exam.getElapsedTime() : 0) + getElapsedTime());
				dialog.setArguments(bundle);
				dialog.show(getSupportFragmentManager(), "dialog");
			}
		});

		ActionBar actionBar = getSupportActionBar();
		// The mask covers custom view, home and title, and only the custom flag is set, so the
		// icon and title are hidden behind the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Method is responsible of cleaning all data related to current exam and go back to Exams
	 * Results List.
	 */
	public void abortExam() {
		// Clean all data related to current exam.
		ArrayList<Question> questionsArrayList = _mDbHelper.getQuestions(String.valueOf(_examId));
		// Resets the chosen answer on each question freshly loaded from the database before the
		// exam's rows are deleted.
		for (Question question : questionsArrayList) {
			question.setChoosenAnswer(Question.NOT_ANSWERED);
		}

		// Question rows are deleted before the exam row itself.
		_mDbHelper.deleteExamQuestions(_examId);
		_mDbHelper.deleteExam(_examId);

		// Defaults to true when the caller sent no flag, so this activity is then simply closed.
		if (_fromDetails) {
			// Go to previous class.
			finish();

			overridePendingTransition(0, 0);
		} else {
			// Go to Exams Results List.
			Intent i = new Intent(this, ExamsResultsListActivity.class);
			// CLEAR_TOP brings back an existing results list and closes the activities above it
			// instead of stacking a new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		AreYouSureDialogFragment frag = new AreYouSureDialogFragment();
		// The confirming button only closes the activity; unlike abortExam it deletes nothing and
		// saves nothing.
		frag.setDialogText(R.string.cancel, R.string.abort, R.string.abortExam, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExamActivity.this.finish();

				overridePendingTransition(0, 0);
			}
		});
		frag.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Method responsible of getting necessary data to show statistics, display correct answers and
	 * open ExamResultActivity screen.
	 */
	public void finishExam() {
		// With no loaded questions nothing is saved, but the result screen still opens.
		if (questionsList != null) {
			int rightAnswers = 0;
			// Count the right answers and save the questions to the database.
			for (Question q : questionsList) {
				// A question counts as right only when its chosen answer id equals the correct
				// answer id; with 10 questions and 7 matches, rightAnswers is 7.
				if (q.getChoosenAnswer() == q.getCorrectAnswerId())
					rightAnswers++;
			}
			// Answers are written first so the result screen can read them back for this exam id.
			_mDbHelper.addExamQuestions(questionsList);
			if (_exam != null) {
				// Adds this session's time to the stored total; for example 120000 ms stored plus
				// 30000 ms now gives 150000 ms.
				_exam.setElapsedTime(_exam.getElapsedTime() + getElapsedTime());
				_exam.setRightAnswers(rightAnswers);
				_exam.setFinished(1);
			} else {
				// When no saved exam exists, builds a new record with finished flag 1, the
				// question count and the score.
				_exam = new Exam(_examId, _examStartDate, getElapsedTime(), 1, _examPosition, new Date(),
						questionsList.size(), rightAnswers);
			}
			_mDbHelper.addExam(_exam);
		}

		// Open the exam result screen.
		Intent examResultIntent = new Intent(this, ExamResultActivity.class);
		// ExamResultActivity reloads the questions for this id from the database.
		examResultIntent.putExtra(EXTRA_EXAM_ID, _examId);
		startActivity(examResultIntent);

		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only on devices whose default is not landscape is the requested orientation switched to
		// follow the new configuration.
		if (!getResources().getBoolean(R.bool.landscape)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved as a Serializable Integer; onRestoreInstanceState casts it back.
		outState.putSerializable("currentPosition", currentPagerPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Expects the key saved by onSaveInstanceState; if it were missing, unboxing the null
		// would throw.
		currentPagerPosition = (Integer) savedInstanceState.get("currentPosition");
	}

	/**
	 * Method to get the time elapsed since the exam was started in this activity.
	 * 
	 * @return elapsed time in milliseconds
	 */
	private long getElapsedTime() {
		// Wall-clock difference in milliseconds; for example, started at 1000 and now 61000 gives
		// 60000.
		long lStartTime = _examStartDate.getTime();
		long lEndTime = new Date().getTime();
		return lEndTime - lStartTime;
	}

	/**
	 * Builds one ExamQuestionsFragment per entry of questionsList and lets
	 * FragmentStatePagerAdapter save and drop pages that are off screen.
	 */
	class QuestionsPagerAdapter extends FragmentStatePagerAdapter {

		public QuestionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			ExamQuestionsFragment examQuestionsFragmentfragment = new ExamQuestionsFragment();
			// The second argument is the 1-based question number shown to the user.
			examQuestionsFragmentfragment.setQuestion(questionsList.get(position), position + 1);
			// Records the 1-based number of the page whose fragment was built last, which need not
			// be the page on screen.
			currentPagerPosition = position + 1;
			// Gives each page the pager so that it can move the exam to another page.
			examQuestionsFragmentfragment.setPager(examsViewPager);
			examQuestionsFragmentfragment.setNumberOfQuestions(getExamNumberOfQuestions());
			return examQuestionsFragmentfragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.i("flow", "instantiateItem on the container " + container.getId() + " on " + position);
			return super.instantiateItem(container, position);
		}

		public Fragment getFragment(int position) {
			try {
				// Reads the superclass's private mFragments list by reflection to reach pages it
				// already holds; any reflection failure is rethrown unchecked.
				Field f = FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
				f.setAccessible(true);
				ArrayList<Fragment> fragments = (ArrayList<Fragment>) f.get(this);

				// Returns null for a position past the list's current size instead of throwing.
				return (fragments.size() > position) ? fragments.get(position) : null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			super.destroyItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return super.isViewFromObject(view, object);
		}

		@Override
		public int getCount() {
			// Requires questionsList to be loaded; the adapter is only set on the pager after
			// that.
			return questionsList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "OBJECT " + (position + 1);
		}

	}

	/**
	 * Shows a cancelable loading dialog, reads the saved exam and its questions in the background,
	 * then wires the pager and, in landscape, the side list.
	 */
	public class GetQuestionsAsyncTask extends AsyncTask<Integer, Void, ArrayList<Question>> {
		Context context = ExamActivity.this;
		/**
		 * Created when the task is constructed, using the activity as its context.
		 */
		private Dialog loadingExamQuestionsDialog = new Dialog(context);
		boolean showDialog = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showDialog) {
				loadingExamQuestionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				loadingExamQuestionsDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
				// Cancelling the dialog clears the static list and cancels the task, so
				// onPostExecute sees the dialog closed and installs nothing.
				loadingExamQuestionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						System.out.println("cancelou FETCHING");
						questionsList = null;
						GetQuestionsAsyncTask.this.cancel(true);
					}
				});
				loadingExamQuestionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				loadingExamQuestionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				loadingExamQuestionsDialog.show();
			}
		}

		@Override
		protected ArrayList<Question> doInBackground(Integer... params) {

			// Null when this exam was never saved; finishExam and postponeExam check for that.
			_exam = _mDbHelper.getExam(params[0]);
			ArrayList<Question> examQuestionsList = new QuestionsProvider(ExamActivity.this, _isRightWrong)
					.get(params[0]);
			return examQuestionsList;
		}

		@Override
		protected void onPostExecute(ArrayList<Question> examQuestionsList) {
			if (examQuestionsList != null) {
				try {
					if (showDialog) {
						// A dialog that is no longer showing means the user cancelled, so the
						// result is dropped and the pager stays empty.
						if (loadingExamQuestionsDialog.isShowing())
							loadingExamQuestionsDialog.dismiss();
						else {
							System.out.println("user cancelled the exam fetching");
							return;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Published in the static field before the adapters are built, because they read
				// the list through it.
				questionsList = examQuestionsList;
				if (questionsList.isEmpty())
					Log.e("getQuestions flow", "error:No questions from exam " + _examId + " were fetched");
				// parte do flow do fragment com viewpager
				examQuestionsPagerAdapter = new QuestionsPagerAdapter(getSupportFragmentManager());

				// Looked up here instead of in onCreate, so examsViewPager is null until the first
				// load completes.
				examsViewPager = (ViewPager) findViewById(R.id.examQuestionsPager);
				examsViewPager.setAdapter(examQuestionsPagerAdapter);

				examsViewPager.setOnPageChangeListener(ExamActivity.this);

				// The side list exists only in the landscape layout.
				if (mQuestionsListView != null)/* Checking if it is landscape. */{
					/*
					 * Create a new questions adapter to wrap the questions list.
					 */
					mQuestionsAdapter = new ExamsQuestionsAdapter(getApplicationContext(),
							/* Passing questions list to questions adapter. */
							questionsList);

					/* Set questions adapter to questions List View. */
					mQuestionsListView.setAdapter(mQuestionsAdapter);

					/* Set an OnItemClickListener to detect clicks over list view items. */
					mQuestionsListView.setOnItemClickListener(ExamActivity.this);
				}

			} else {
				// A null result with a list still held from an earlier load rebuilds the pager
				// from that list.
				if (showDialog && loadingExamQuestionsDialog.isShowing())
					loadingExamQuestionsDialog.dismiss();
				Log.e("flow", "examactivity result is null");
				if (questionsList != null) {
					examQuestionsPagerAdapter = new QuestionsPagerAdapter(getSupportFragmentManager());

					examsViewPager = (ViewPager) findViewById(R.id.examQuestionsPager);
					examsViewPager.setAdapter(examQuestionsPagerAdapter);
					examsViewPager.setOnPageChangeListener(ExamActivity.this);
				}
			}
			super.onPostExecute(examQuestionsList);
		}
	}

	public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
		// Highlights the tapped row and moves the pager to the matching question.
		mQuestionsAdapter.selectItem(view, position);
		examsViewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only the landscape layout has the side list; getChildAt takes an index among visible
		// rows, so a first visible position of 3 and a selected position of 5 give child 2, and a
		// row off screen gives null.
		if (getResources().getBoolean(R.bool.landscape)) {
			/*
			 * Retrieve the selected position to send it to the adapter and get specific field from
			 * selected view.
			 */
			View selectedView = mQuestionsListView.getChildAt(position - mQuestionsListView.getFirstVisiblePosition());

			/*
			 * Notify the ExamsQuestionAdapter that there's an selectedItem. Sending the selected
			 * child view and the selected position of the view.
			 */
			mQuestionsAdapter.selectItem(selectedView, position);
			mQuestionsListView.smoothScrollToPosition(position);

			// Redraws the list so the old highlight is cleared and the new one shown.
			mQuestionsAdapter.notifyDataSetChanged();
		}

	}

	public boolean isLastQuestion(Question _question) {
		// Compares ids with the final entry; the list must hold at least one question.
		return _question.getId() == questionsList.get(questionsList.size() - 1).getId();
	}

	/**
	 * Saves progress like finishExam but with finished flag 0, then leaves the exam using the same
	 * navigation as abortExam.
	 */
	public void postponeExam() {
		if (questionsList != null) {
			int rightAnswers = 0;
			// Count the right answers and save the questions to the database.
			for (Question q : questionsList) {
				if (q.getChoosenAnswer() == q.getCorrectAnswerId())
					rightAnswers++;
			}
			_mDbHelper.addExamQuestions(questionsList);
			if (_exam != null) {
				_exam.setElapsedTime(_exam.getElapsedTime() + getElapsedTime());
				_exam.setRightAnswers(rightAnswers);
				// Flag 0 marks the exam as not finished so it can be resumed later.
				_exam.setFinished(0);
			} else {
				_exam = new Exam(_examId, _examStartDate, getElapsedTime(), 0, _examPosition, new Date(),
						questionsList.size(), rightAnswers);
			}
			_mDbHelper.addExam(_exam);
		}

		if (_fromDetails) {
			// Go to previous class.
			finish();

			overridePendingTransition(0, 0);
		} else {
			// Go to ExamsResultsLists class.
			Intent examsResultsListIntent = new Intent(this, ExamsResultsListActivity.class);
			examsResultsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(examsResultsListIntent);

			overridePendingTransition(0, 0);
		}
	}

	public int getExamNumberOfQuestions() {
		return questionsList.size();
	}

	/**
	 * Counts every question whose chosen answer is not NOT_ANSWERED; it requires a loaded list.
	 */
	public int getNumberOfAnsweredQuestions() {
		int numberOfAnsweredQuestions = 0;
		for (Question question : questionsList) {
			if (question.getChoosenAnswer() != Question.NOT_ANSWERED) {
				numberOfAnsweredQuestions++;
			}
		}
		return numberOfAnsweredQuestions;
	}

	/**
	 * Click handler with an empty body.
	 */
	public void hideGabarito(View v) {

	}

	@Override
	protected void onResume() {
		// Logs the size only when a list is loaded, to avoid dereferencing null.
		if (questionsList != null)
			Log.i("examactivity flow", "onresume() " + questionsList.size());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.i("flow ", "examactivity ondestroy() ,finishing " + isFinishing());
		super.onDestroy();
	}
}
