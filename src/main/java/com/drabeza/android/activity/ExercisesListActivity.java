/*
 * Shows the exercise questions of one category, loaded off the UI thread with the "subjectId"
 * intent extra as the key, as a ViewPager of question fragments. When the landscape resource flag
 * is set, it also shows a side list of the questions and an inline answer-sheet (gabarito) panel.
 * The pager adapter, list adapter, gabarito fragment and save task all read the static
 * _exerciseQuestionsList, and the landscape pager fragments report answers back through
 * updateQuestion. Back and home run SaveQuestionsTask, which writes questions and answers through
 * DBHelper. The erase button resets all answers and takes the answered share off the category's
 * stored progress.
 */
package com.drabeza.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.ExerciseQuestionsAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.dataaccess.ExercisesProvider;
import com.drabeza.android.fragment.ExerciseBriefingDialogFragment;
import com.drabeza.android.fragment.ExerciseGabaritoFragment;
import com.drabeza.android.fragment.ExerciseQuestionsFragment;
import com.drabeza.android.interfaces.ExerciseAnswerListener;
import com.drabeza.android.utility.Utils;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class ExercisesListActivity extends ActionBarActivity implements OnItemClickListener, OnPageChangeListener, ExerciseAnswerListener, OnClickListener {

	/**
	 * Set from the "subjectId" extra in onCreate. Being static, it is shared by every instance and
	 * is read by the pager fragments' arguments, the save task and the analytics events.
	 */
	public static String _categoryId;
	public static final String EXTRA_EXERCISE_POSITION = "com.drabeza.android.extra_exercise_position";
	/**
	 * -1 means no pending page. onResume jumps the pager to any other value and then resets it to
	 * -1.
	 */
	public static int selectedIndex;
	private ExerciseQuestionsAdapter exerciseQuestionsAdapter = null;
	private ExerciseGabaritoFragment _exerciseGabaritoFragment;
	private ListView exercisesList;
	private ViewPager exercisesViewPager;
	private View _gabaritoView;
	private ImageView _gabaritoEraseAnswers;
	private RelativeLayout _rootRelativeLayout;
	private QuestionsPagerAdapter _exercisesPagerAdapter;
	public static final int NO_ANSWER_INDEX = -1;

	/**
	 * Replaced as a whole in onPostExecute, not filled in place. The adapters and the gabarito
	 * fragment must therefore be built or refreshed after that point to see the loaded questions.
	 */
	public static ArrayList<ExerciseQuestion> _exerciseQuestionsList = new ArrayList<ExerciseQuestion>();
	/**
	 * Begun in onCreate but committed there only when the gabarito container exists; the focus
	 * listener replaces it with a new removal transaction.
	 */
	FragmentTransaction fragmentTransaction; 
	/**
	 * Mirrors the "EXERCISES_COUNT_TABLET" preference, which is read and incremented in onCreate.
	 */
	private int _clickCount = 0;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

	/**
	 * When true, onResume rebuilds the pager, moves it to page 0 and clears the flag.
	 */
	public static boolean cleaned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The same resource flag later decides between the inline gabarito panel and the separate
		// ExerciseGabaritoActivity.
		if(getResources().getBoolean(R.bool.landscape)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		fragmentTransaction= getSupportFragmentManager().beginTransaction();

		this.setContentView(R.layout.layout_exercise_questions_pager);

		exercisesList = (ListView) findViewById(R.id.exam_questions_list);
		_gabaritoView = findViewById(R.id.gabarito_view);
		_gabaritoEraseAnswers = (ImageView)findViewById(R.id.gabarito_erase_answers);
		_rootRelativeLayout = (RelativeLayout)findViewById(R.id.exerciseListRootLayout);

		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.exercises));

		// getStringExtra returns null when the extra is absent, and that value is then used as the
		// load key.
		_categoryId = getIntent().getStringExtra("subjectId");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nome_disciplina", _categoryId);

		FlurryAgent.logEvent(getString(R.string.flurry_exercise)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), map, true);

		// The briefing dialog is shown on even counts only, and only in landscape. Counting stops
		// at 12, so it shows at most six times: a stored 11 becomes 12 and shows the dialog, while
		// a stored 12 fails the check and is never incremented.
		_clickCount = PreferenceManager
				.getDefaultSharedPreferences(this).getInt(
						"EXERCISES_COUNT_TABLET", 0);
		if(_clickCount < 12 && getResources().getBoolean(R.bool.landscape)){
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("EXERCISES_COUNT_TABLET", ++_clickCount).commit();
			if(_clickCount % 2 == 0){
				FragmentManager fm = getSupportFragmentManager();
				ExerciseBriefingDialogFragment exerciseBriefingDialogFragment = new ExerciseBriefingDialogFragment();
				exerciseBriefingDialogFragment.show(fm, "fragment_briefing");
			}
		}

		if (_rootRelativeLayout != null) {
			// The view passed in is the root layout itself, so any touch on the root hides the
			// panel and is consumed by returning true.
			_rootRelativeLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if (view.getId() != R.id.gabarito_view) {
						_gabaritoView.setVisibility(View.GONE);
						return true;
					}

					return false;
				}
			});
		}
		

		if (_gabaritoView != null) {
			_exerciseGabaritoFragment = new ExerciseGabaritoFragment();

			// Choosing a row in the answer sheet hides the panel and sets the pager adapter again,
			// so its fragments are recreated with the current answers. It then highlights that row
			// and moves both the list and the pager to the chosen position.
			_exerciseGabaritoFragment.setOnItemsClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					_gabaritoView.setVisibility(View.GONE);
					if(exerciseQuestionsAdapter != null){
						exerciseQuestionsAdapter.notifyDataSetChanged();
					}
					if(exercisesViewPager != null){
						exercisesViewPager.setAdapter(_exercisesPagerAdapter);
						
					}
					if(_exercisesPagerAdapter != null){
						_exercisesPagerAdapter.notifyDataSetChanged();
					}
					// getChildAt indexes only the rows on screen, so the first visible position is
					// subtracted. For example, position 15 with row 10 first on screen gives child
					// 5; an off-screen position gives null.
					View row = exercisesList.getChildAt(position - exercisesList.getFirstVisiblePosition()); 
					exerciseQuestionsAdapter.selectItem(row, position);
					if(exercisesList != null){
						exercisesList.setSelection(position);
					}
					exercisesViewPager.setCurrentItem(position);  
					exerciseQuestionsAdapter.notifyDataSetChanged();
					}

			});

			fragmentTransaction.replace(_gabaritoView.getId(), _exerciseGabaritoFragment); 
			fragmentTransaction.commit();

			// When the panel gains focus, it is hidden and its fragment is removed with a new
			// transaction.
			_gabaritoView.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if(hasFocus){
						_gabaritoView.setVisibility(View.GONE);
						fragmentTransaction = getSupportFragmentManager().beginTransaction().remove(_exerciseGabaritoFragment);
						fragmentTransaction.commit();
					}

				}
			});
		}
		
		if (_gabaritoEraseAnswers != null) {
			_gabaritoEraseAnswers.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The negative button does nothing beyond closing the dialog.
					AlertDialog alertDialog = new AlertDialog.Builder(ExercisesListActivity.this).setMessage(ExercisesListActivity.this.getString(R.string.cleanAnswers)).
							setTitle(ExercisesListActivity.this.getString(R.string.cleanAnswersTitle)).
							setNegativeButton(ExercisesListActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id) {
								}
							}).
							setPositiveButton(ExercisesListActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Answered questions are counted before every answer is reset,
									// because that count sets how much progress to take away.
									int numberOfQuestions = 0;
									for(ExerciseQuestion question: _exerciseQuestionsList){
										if(!question.getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)){
											numberOfQuestions++;
										}
										question.setChoosenAnswer(ExerciseQuestion.NOT_ANSWERED);
									}
									Category category = DBHelper.getInstance(getApplicationContext()).getMyCategory(_categoryId);
									float value = category.getProgress();
									category.setExercisesFinished("false");
									// The whole list is worth 10 progress points, split evenly.
									// For example, 20 questions with 8 answered gives 10/20*8 = 4,
									// so a stored progress of 50 becomes 46.
									float numero = 10;
									float total = numero/_exerciseQuestionsList.size()*numberOfQuestions;
									
									float progresso = value - total;
									category.setProgress(progresso);
									// parseInt throws NumberFormatException if the stored number
									// of questions is not numeric.
									int exercisesToDo = Integer.parseInt(category.getNumberQuestions());
									category.setExercisesToDo(exercisesToDo);
									DBHelper.getInstance(getApplicationContext()).saveMyCategory(category);
									_gabaritoView.setVisibility(View.GONE);
									if(exerciseQuestionsAdapter != null){
										exerciseQuestionsAdapter.notifyDataSetChanged();
									}
									if(exercisesViewPager != null){
										exercisesViewPager.setAdapter(_exercisesPagerAdapter);
										
									}
									if(_exercisesPagerAdapter != null){
										_exercisesPagerAdapter.notifyDataSetChanged();
									}
									// Returns the list and pager to the first question, using the
									// same visible-child offset as the row selection above.
									View row = exercisesList.getChildAt(0 - exercisesList.getFirstVisiblePosition()); 
									exerciseQuestionsAdapter.selectItem(row, 0);
									if(exercisesList != null){
										exercisesList.setSelection(0);
									}
									exercisesViewPager.setCurrentItem(0);  
									exerciseQuestionsAdapter.notifyDataSetChanged();
									}
							}).
							show();
							// The message view exists only after show(), so it is looked up and
							// centred afterwards.
							TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);
				}
			});
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		selectedIndex = -1;
		// Loading runs in the background; until onPostExecute runs, exercisesViewPager and the
		// list adapter are still null.
		new GetExerciseQuestionsAsyncTask().execute(_categoryId);

	}

	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		try {
			// Forces the AsyncTask class to load; a failure is only printed.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		

		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}
	

	

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Bundle extras = getIntent().getExtras();
		// When opened with the "notification" extra, it returns to the main activity with
		// CLEAR_TOP. In every case the current answers are then saved.
		if(extras != null && extras.containsKey("notification")){
			Intent intent = new Intent(getApplicationContext(), Utils.getMainActivity(this));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
			finish();
		}
		new SaveQuestionsTask().execute();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Setting the adapter again forces fresh fragments, so answers changed elsewhere show
		// before jumping to the pending page.
		if(selectedIndex != -1 && exercisesViewPager != null){

			if(exerciseQuestionsAdapter != null){
				exerciseQuestionsAdapter.notifyDataSetChanged();
			}
			if(exercisesViewPager != null){
				exercisesViewPager.setAdapter(_exercisesPagerAdapter);
				
			}
			if(_exercisesPagerAdapter != null){
				_exercisesPagerAdapter.notifyDataSetChanged();
			}
			exercisesViewPager.setCurrentItem(selectedIndex);  
			selectedIndex = -1;
			
		}
		if(cleaned && exercisesViewPager != null){

			if(exerciseQuestionsAdapter != null){
				exerciseQuestionsAdapter.notifyDataSetChanged();
			}
			if(exercisesViewPager != null){
				exercisesViewPager.setAdapter(_exercisesPagerAdapter);
				
			}
			if(_exercisesPagerAdapter != null){
				_exercisesPagerAdapter.notifyDataSetChanged();
			}
			exercisesViewPager.setCurrentItem(0);
			cleaned = false;
		}
	}



	public ArrayList<ExerciseQuestion> getExerciseQuestions() {
		return _exerciseQuestionsList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_exercises_actions, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// In landscape, the action toggles the inline panel, refreshing its answers before showing
		// it and logging only when it opens; otherwise it starts ExerciseGabaritoActivity.
		if (item.getItemId() == R.id.action_bar_action_gabarito) {

			if(getResources().getBoolean(R.bool.landscape)){
				if (_gabaritoView.getVisibility() == View.GONE) {
					if(_exerciseGabaritoFragment != null){
						_exerciseGabaritoFragment.refreshAnswers(_exerciseQuestionsList);
					}
					_gabaritoView.setVisibility(View.VISIBLE);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("nome_disciplina", _categoryId);

					FlurryAgent.logEvent(getString(R.string.flurry_gabarito)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), map, true);
				}
				else {
					_gabaritoView.setVisibility(View.GONE);
				}
			}
			else{
				Intent exerciseIntent = new Intent(this, ExerciseGabaritoActivity.class);
				
				this.startActivity(exerciseIntent);
				overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("nome_disciplina", _categoryId);

				FlurryAgent.logEvent(getString(R.string.flurry_gabarito)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), map, true);
			}
		}
		else 
			if (item.getItemId() == android.R.id.home) {
				// Navigates the same way as onBackPressed, including the save, but uses finish()
				// instead of the default back handling.
				Bundle extras = getIntent().getExtras();
				if(extras != null && extras.containsKey("notification")){
					Intent intent = new Intent(getApplicationContext(), Utils.getMainActivity(this));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
					finish();
				}
				else{
					finish();
				}
				new SaveQuestionsTask().execute();
			}
			else {
				return super.onOptionsItemSelected(item);
			}

		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> listView, View selectedQuestionView, int positionSelected, long id) {

		// Highlights the tapped row and shows the matching page; the pager must already exist,
		// because this listener is registered only after loading.
		exerciseQuestionsAdapter.selectItem(selectedQuestionView, positionSelected);// show selected drawable

		exercisesViewPager.setCurrentItem(positionSelected); //rotate viewPager to fragment relative to activity view

		if(_gabaritoView != null){
			_gabaritoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Any paging movement hides the gabarito panel.
		if(_gabaritoView != null){
			_gabaritoView.setVisibility(View.GONE);
		}
	}


	/** Provides the questions that will be shown in the ViewPager
	 */
	private class QuestionsPagerAdapter extends FragmentStatePagerAdapter {
		public QuestionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int itemPosition) {

			ExerciseQuestionsFragment exerciseQuestionsFragment = new ExerciseQuestionsFragment();
			Bundle categoryBundle = new Bundle();
			categoryBundle.putString("subjectId", _categoryId);
			exerciseQuestionsFragment.setArguments(categoryBundle);
			exerciseQuestionsFragment.setPager(exercisesViewPager);
			exerciseQuestionsFragment.setQuestion(_exerciseQuestionsList.get(itemPosition), itemPosition+1);
			exerciseQuestionsFragment.setNumberOfQuestions(_exerciseQuestionsList.size());

			if(getResources().getBoolean(R.bool.landscape))
				exerciseQuestionsFragment.registerListener(ExercisesListActivity.this);

			return exerciseQuestionsFragment;
		}

		@Override
		public int getCount() {
			return _exerciseQuestionsList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Always titled "OBJECT" followed by the 1-based position.
			return "OBJECT " + (position + 1);
		}
	}

	@Override
	public void onPageSelected(int selectedQuestionPosition) {
		// Keeps the side list in step with the pager in landscape. If the selected row is off
		// screen, getChildAt returns null and the list's empty view is passed instead.
		if(getResources().getBoolean(R.bool.landscape)){
			View view = exercisesList.getChildAt(selectedQuestionPosition - exercisesList.getFirstVisiblePosition()); 
			
			if(view==null){
				view = exercisesList.getEmptyView();
			}
			exerciseQuestionsAdapter.selectItem(view, selectedQuestionPosition);
			exercisesList.smoothScrollToPosition(selectedQuestionPosition);
			exerciseQuestionsAdapter.notifyDataSetChanged();
		}
	}


	public class GetExerciseQuestionsAsyncTask extends AsyncTask<String, Void, ArrayList<ExerciseQuestion>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ExerciseQuestion> doInBackground(String... params) {
			ExercisesProvider provider = new ExercisesProvider(ExercisesListActivity.this);
			return provider.get(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<ExerciseQuestion> questionsListResult) {
			// A null result leaves everything as it was, including a null pager, which onResume
			// checks for.
			if (questionsListResult != null) {

				_exerciseQuestionsList = questionsListResult;

				if(_exerciseGabaritoFragment != null){
					_exerciseGabaritoFragment.refreshAnswers(_exerciseQuestionsList);
				}

				_exercisesPagerAdapter = new QuestionsPagerAdapter(getSupportFragmentManager());

				// Finds the first unanswered question. For example, answers A, B, unanswered, ...
				// gives 2; if every question is answered, the value equals the list size.
				int nextQuestion = 0;
				for(ExerciseQuestion question : _exerciseQuestionsList){
					if(question.getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)){
						break;
					}
					nextQuestion++;
				}

				exercisesViewPager = (ViewPager) findViewById(R.id.exercisesPager);
				exercisesViewPager.setAdapter(_exercisesPagerAdapter);
				exercisesViewPager.setOnPageChangeListener(ExercisesListActivity.this);
				exercisesViewPager.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}
				);
				if(exercisesList != null){
					// The list and its adapter exist only in the layout that has
					// exam_questions_list.
					exerciseQuestionsAdapter = new ExerciseQuestionsAdapter(getApplicationContext(), _exerciseQuestionsList);
					exercisesList.setAdapter(exerciseQuestionsAdapter);
					exercisesList.setOnItemClickListener(ExercisesListActivity.this);
				}
				if(getResources().getBoolean(R.bool.landscape)){
					exercisesList.setSelection(nextQuestion);
				}
				exercisesViewPager.setCurrentItem(nextQuestion);
			}
		}
	}

	@Override
	public void updateQuestion(ExerciseQuestion newQuestion) {
		for(ExerciseQuestion question: _exerciseQuestionsList){
			if(question.getId().equals(newQuestion.getId())){
				question.setChoosenAnswer(newQuestion.getChoosenAnswer());
			}
		}
		exerciseQuestionsAdapter.notifyDataSetChanged();
	}

	public boolean isLastQuestion(ExerciseQuestion _question) {
		// Compares ids with the last question; with an empty list, get(-1) throws
		// IndexOutOfBoundsException.
		return (_question.getId().equals(_exerciseQuestionsList.get(_exerciseQuestionsList.size()-1).getId()));
	}

	public int getNumberOfExerciseQuestions(){
		return _exerciseQuestionsList.size();
	}

	public int numberOfAnsweredQuestions(){
		// Counts the questions whose chosen answer differs from NOT_ANSWERED.
		int count = 0;
		for(ExerciseQuestion exerciseQuestion: _exerciseQuestionsList){
			if(!exerciseQuestion.getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)){
				count++;
			}
		}
		return count;
	}

	public void showGabarito() {

		// Same toggle as the gabarito menu action, without the analytics event, and it also
		// requests focus for the panel when showing it.
		if(getResources().getBoolean(R.bool.landscape)){
			if (_gabaritoView.getVisibility() == View.GONE) {
				if (_exerciseGabaritoFragment != null) {
					_exerciseGabaritoFragment.refreshAnswers(_exerciseQuestionsList);
				}
				_gabaritoView.setVisibility(View.VISIBLE);
				_gabaritoView.requestFocus();
			} else {
				_gabaritoView.setVisibility(View.GONE);
			}
		}
		else{
			Intent exerciseIntent = new Intent(this, ExerciseGabaritoActivity.class);
			this.startActivity(exerciseIntent);
			overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
		}
	}


	/**
	 * The field initializers capture the list and category references when the task is created, so
	 * a later reassignment of the static fields does not change what this run saves.
	 */
	private class SaveQuestionsTask extends AsyncTask<Void, Void, Void> {

		private final ArrayList<ExerciseQuestion> _questionsToSave = _exerciseQuestionsList;
		private final String _categoryToSave = _categoryId;

		protected Void doInBackground(Void... params) {
			// Writes all questions, then each question's answers. The category is marked finished
			// only when every question has an answer; an empty list also meets this, since 0
			// equals 0.
			DBHelper.getInstance(getApplicationContext()).addExerciseQuestions(_questionsToSave);
			int numbersOfQuestions = 0;
			for(ExerciseQuestion question : _questionsToSave){
				if(!question.getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)){
					numbersOfQuestions++;
				}
				DBHelper.getInstance(getApplicationContext()).addExerciseAnswers(question.getAnswers());
			}
			
			if(numbersOfQuestions == _questionsToSave.size()){
				Category category = DBHelper.getInstance(getApplicationContext()).getMyCategory(_categoryToSave);
				category.setExercisesFinished("true");
				DBHelper.getInstance(getApplicationContext()).saveMyCategory(category);
			}
			return null;
		}
	} 

	public View getGabaritoView() {
		return _gabaritoView;
	}
	

	@Override
	public void onClick(View view) {
		if (view.getId() != R.id.gabarito_view) {
			if(_gabaritoView != null){
				_gabaritoView.setVisibility(View.GONE);
			}
		}
	}
	

}
