/*
 * Runs a short reinforcement round of up to five random questions from one category of an exam,
 * shown one per page. onCreate reads the exam id, the category name and the right/wrong flag from
 * the launching intent and starts GetReinfircementQuestionsAsyncTask. Its onPostExecute stores the
 * picked list in questions and wires up the ViewPager and, when the layout has one, the side
 * ListView. onItemClick and onPageSelected keep the pager and the list in step. Back asks for
 * confirmation, then finishReinforcement marks each picked question's category as answered and
 * opens ExamResultActivity.
 */
package com.drabeza.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.ExamsQuestionsAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Question;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.dataaccess.QuestionsProvider;
import com.drabeza.android.fragment.ExamQuestionsFragment;
import com.drabeza.android.fragment.ReinforcementQuestionFragment;
import com.drabeza.android.fragment.ReinforcementWelcomeDialogFragment;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Acts as its own list click listener and page change listener, so tapping a row moves the pager
 * and changing the page highlights the row.
 */
public class ReinforcementActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * onCreate reads the exam id and category from the "exam" and "category" extras and, of these
	 * constants, only EXTRA_EXAM_TYPE; EXTRA_EXAM_ID is the key the exam id is sent on to
	 * ExamResultActivity.
	 */
	public static final String EXTRA_EXAM_ID = "com.drabeza.android.extra_exam_id";
	public static final String EXTRA_EXAM_TYPE = "com.drabeza.android.extra_exam_type";
	public static final String EXTRA_FROM_DETAILS = "com.drabeza.android.extra_from_details";
	public static final String EXTRA_EXAM_POSITION = "com.drabeza.android.extra_exam_position";
	/**
	 * The questions picked for this round. It is null until the loading task finishes, and the
	 * pager adapters and counting methods index into it, so they need it set.
	 */
	private ArrayList<Question> questions;
	
	private DBHelper _dbHelper;
	private int _examId;
	private String _categoryName;

	private ReinforcementQuestionsPagerAdapter reinforcementQuestionspagerAdapter;
	private ViewPager reinforcementViewPager;
	private ListView reinforcementQuestionsList = null;
	private ExamsQuestionsAdapter reinforcementQuestionsAdapter = null;
	private boolean _isRightWrong = false;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The landscape bool resource picks the layout mode, and the orientation is locked to
		// match it.
		if (getResources().getBoolean(R.bool.landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_exam_questions_pager);
		
		_dbHelper = DBHelper.getInstance(this);
		// getExtras() must be non-null here; a missing "exam" key gives 0.
		_examId = getIntent().getExtras().getInt("exam");
		_categoryName = getIntent().getExtras().getString("category");
		
		HashMap<String, String> flurryHash = new HashMap<String, String>();
		flurryHash.put("categoria", _categoryName);
		// Starts a timed Flurry event (last argument true) whose name joins two string resources,
		// tagged with the category name.
		FlurryAgent.logEvent(getString(R.string.flurry_improve) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name),flurryHash,true);
        
		reinforcementQuestionsList = (ListView) findViewById(R.id.exam_questions_list);
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(getString(R.string.reinforcementTitle));
		_isRightWrong = getIntent().getBooleanExtra(
				ReinforcementActivity.EXTRA_EXAM_TYPE,
				false);
		// Uses the default execute. The results arrive in onPostExecute, which builds the pager,
		// so nothing that reads questions should run before then.
		new GetReinfircementQuestionsAsyncTask().execute(_examId);
		// Only in landscape is the welcome dialog fragment shown over the loading screen.
		if (getResources().getBoolean(R.bool.landscape)) {
			FragmentManager fm = getSupportFragmentManager();
			ReinforcementWelcomeDialogFragment dialogFragment = new ReinforcementWelcomeDialogFragment();
	 		dialogFragment.show(fm, "reinforcement_dialog_fragment");
		}
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly. The positive button calls finishReinforcement and
		// the negative button only dismisses the dialog.
		AlertDialog dialog = new AlertDialog.Builder(ReinforcementActivity.this)
		.setTitle(getString(R.string.reinfocement_end_title))
		.setMessage(getString(R.string.reinfocement_end_text))
		.setPositiveButton(getString(R.string.finish), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finishReinforcement();
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.create();
		dialog.show();
	}

	/**
	 * If the questions have not loaded yet, nothing is saved but the result screen still opens.
	 * This activity is not finished here, and overridePendingTransition(0, 0) turns off the
	 * transition animation.
	 */
	public void finishReinforcement() {
		if (questions != null) {
			for(Question question : questions) {
				question.setAnsweredCategory(true);
				_dbHelper.setExamQuestionCategoryAnswered(question);
			}
		}
		Intent intent = new Intent(ReinforcementActivity.this, ExamResultActivity.class);
		intent.putExtra(EXTRA_EXAM_ID, _examId);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

    public class GetReinfircementQuestionsAsyncTask extends AsyncTask<Integer, Void, ArrayList<Question>> {
    	
    	Context context = ReinforcementActivity.this;
    	/**
    	 * The dialog is built when the task object is created, on the creating thread, so the task
    	 * has to be created on the main thread, as onCreate does.
    	 */
    	private Dialog loadingDialog = new Dialog(context);
    	boolean showDialog = true;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		if( showDialog) {
    			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			loadingDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
    			// Cancelling the dialog cancels the task, so onPostExecute never runs and the
    			// pager is never built.
    			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					GetReinfircementQuestionsAsyncTask.this.cancel(true);
    				}
    			});
    			loadingDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			loadingDialog.show();
    		}
    	}
    	
    	@Override
    	protected ArrayList<Question> doInBackground(Integer... params) {
			// Loads every question of this exam in the given category, then draws from them
			// without replacement.
			ArrayList<Question> examQuestions = new QuestionsProvider(
					ReinforcementActivity.this, _isRightWrong)
					.getFromDBOfCategory(params[0], _categoryName);
			
			ArrayList<Question> reinforcementQuestions = new ArrayList<Question>();
			int numberOfQuestionsToRetrieve = 5;
			Random random = new Random();
			// Each pass removes a random index from the shrinking list. With 8 candidates, five
			// passes give five distinct questions. With 3, the list empties after three passes and
			// the round has three. With none, the result is an empty list rather than null.
			while (!examQuestions.isEmpty() && numberOfQuestionsToRetrieve > 0) {
				numberOfQuestionsToRetrieve--;
				int index = random.nextInt(examQuestions.size());
				reinforcementQuestions.add(
						examQuestions.remove(index));
			}
			
			return reinforcementQuestions;
    	}
    	
    	@Override
    	protected void onPostExecute(ArrayList<Question> questionsList) {
    		if(questionsList != null){
    			
    			try {
	    			// An exception while dismissing is printed and ignored, so the pager is still
	    			// set up.
	    			if(showDialog && loadingDialog.isShowing()){
	    				loadingDialog.dismiss();
	    			}
    			} catch (Exception e) {
					e.printStackTrace();
				}
    			
    			// questions is assigned before the adapters are created, because both adapters
    			// read it when the pager and list ask for items.
    			questions = questionsList;
    			reinforcementQuestionspagerAdapter = new ReinforcementQuestionsPagerAdapter(getSupportFragmentManager());
				reinforcementViewPager = (ViewPager) findViewById(R.id.examQuestionsPager);
				reinforcementViewPager.setAdapter(reinforcementQuestionspagerAdapter);
				reinforcementViewPager.setOnPageChangeListener(ReinforcementActivity.this);
				
				
				// findViewById returns null when the layout has no exam_questions_list, and then
				// only the pager is set up.
				if(reinforcementQuestionsList != null){
					reinforcementQuestionsAdapter = new ExamsQuestionsAdapter(getApplicationContext(), questions);
					reinforcementQuestionsList.setAdapter(reinforcementQuestionsAdapter);
					reinforcementQuestionsList.setOnItemClickListener(ReinforcementActivity.this);
				}
    		}
    		super.onPostExecute(questionsList);
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {
		// Row and page positions match because the list adapter and the pager adapter share the
		// same questions list.
		reinforcementQuestionsAdapter.selectItem(view, position);
		reinforcementViewPager.setCurrentItem(position);
		
	}
	
	/**
	 * Creates a new ReinforcementQuestionFragment for each page, giving it a 1-based number and
	 * the total. For example, page 0 of a five-question round shows as question 1 of 5.
	 */
	class ReinforcementQuestionsPagerAdapter extends FragmentStatePagerAdapter {

  		public ReinforcementQuestionsPagerAdapter(FragmentManager fm) {
  			super(fm);
  		}

  		@Override
  		public Fragment getItem(int position) {
  			ReinforcementQuestionFragment fragment = new ReinforcementQuestionFragment();
  			fragment.setQuestion(questions.get(position), (position + 1));
  			fragment.setPager(reinforcementViewPager);
  			fragment.setNumberOfQuestions(questions.size());
  			return fragment;
  		}

  		@Override
  		public int getCount() {
  			return questions.size();
  		}

  		@Override
  		public CharSequence getPageTitle(int position) {
  			return "OBJECT " + (position + 1);
  		}
    }
	
	
	class QuestionsPagerAdapter extends FragmentStatePagerAdapter {

  		public QuestionsPagerAdapter(FragmentManager fm) {
  			super(fm);
  		}

  		@Override
  		public android.support.v4.app.Fragment getItem(int position) {
  			ExamQuestionsFragment fragment = new ExamQuestionsFragment();

  			fragment.setQuestion(questions.get(position), (position + 1));
  			fragment.setPager(reinforcementViewPager);
  			fragment.setNumberOfQuestions(questions.size());
  			return fragment;
  		}

  		@Override
  		public int getCount() {
  			return questions.size();
  		}

  		@Override
  		public CharSequence getPageTitle(int position) {
  			return "OBJECT " + (position + 1);
  		}
    }
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Only landscape keeps the list in sync. getChildAt counts visible rows only, so the first
		// visible position is subtracted: position 7 with row 4 first visible gives child 3.
		if(getResources().getBoolean(R.bool.landscape)){
			View selectedView = reinforcementQuestionsList.getChildAt(position - reinforcementQuestionsList.getFirstVisiblePosition());
			
			reinforcementQuestionsAdapter.selectItem(selectedView, position);
			reinforcementQuestionsList.smoothScrollToPosition(position);
			reinforcementQuestionsAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Matches by id against the last picked question, so it relies on ids being unique within the
	 * round.
	 */
	public boolean isLastQuestion(Question _question) {
		return _question.getId() == questions.get(questions.size() - 1).getId();		
	}
	
	public int numberOfQuestions() {
		return questions.size();
	}
	
	
	/**
	 * Counts over the same list the pager shows, so it needs questions to be loaded.
	 */
	public int numberOfAnsweredQuestions() {
		int i = 0;
		for (Question q : questions) {
			// -1 marks a question without a chosen answer
			if (q.getChoosenAnswer() != Question.NOT_ANSWERED) i++;
		}
		return i;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A Hermes session is started each time the activity becomes visible.
		hermesSDK.startSession(this);
	}
	
	public void hideGabarito(View view) {
		
	}
}
