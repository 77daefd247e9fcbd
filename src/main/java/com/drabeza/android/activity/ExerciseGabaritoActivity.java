/*
 * Shows the answer key for the current exercise set, working on static state held by
 * ExercisesListActivity: the question list, the category id, the selected index and the cleaned
 * flag. Tapping a question stores its position in ExercisesListActivity.selectedIndex and closes
 * this screen. The erase action asks for confirmation, then resets every answer, lowers the
 * category's stored progress, saves it through DBHelper and refreshes the fragment.
 */
package com.drabeza.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.fragment.ExerciseGabaritoFragment;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;

public class ExerciseGabaritoActivity extends ActionBarActivity{
	
	private ExerciseGabaritoFragment _gabaritoFragment;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.layout_exercise_gabarito_activity);
		
		getSupportActionBar().setIcon(R.drawable.icn_concursos_action_bar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.application_background_color)));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.gabarito));
		
		if (getResources().getBoolean(R.bool.landscape)) {	
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// The fragment comes from the layout. If it is absent, tap handling and the refresh after
		// erasing are skipped.
		_gabaritoFragment = (ExerciseGabaritoFragment) getSupportFragmentManager().findFragmentById(R.id.gabarito_fragment);
		
		if(_gabaritoFragment != null){
			_gabaritoFragment.setOnItemsClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					ExercisesListActivity.selectedIndex = position;
					ExerciseGabaritoActivity.this.finish();
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.activity_gabarito_actions, menu);
	    
	    return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == R.id.gabarito_erase_answers) {
			// The dialog's message view exists only after show(), so it is looked up on the shown
			// dialog and then centred.
			TextView textView = (TextView) new AlertDialog.Builder(ExerciseGabaritoActivity.this)
			.setMessage(getString(R.string.cleanAnswers))
			.setTitle(getString(R.string.cleanAnswersTitle))
			.setNegativeButton(getString(R.string.no),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
			.setPositiveButton(getString(R.string.yes),
					new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Answers are counted before they are cleared, because the progress
							// reduction depends on how many had been answered.
							int questionsAnsweredBeforeCleaning = 0;
							
							for(ExerciseQuestion question : ExercisesListActivity._exerciseQuestionsList) {
								if(!question.getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)){
									questionsAnsweredBeforeCleaning++;
								}
								question.setChoosenAnswer(ExerciseQuestion.NOT_ANSWERED);
							}
							Category currentCategory = DBHelper
									.getInstance(ExerciseGabaritoActivity.this.getApplicationContext())
									.getMyCategory(ExercisesListActivity._categoryId);
							
							float currentProgress = currentCategory.getProgress();
							// Each answered question was worth 10 divided by the number of
							// questions. For example, with 20 questions and 5 answered, 0.5 times
							// 5 gives 2.5 subtracted from the progress.
							float newProgress = currentProgress - (10f/ExercisesListActivity._exerciseQuestionsList.size()*questionsAnsweredBeforeCleaning);
							currentCategory.setProgress(newProgress);
							currentCategory.setExercisesFinished("false");
							// Resets the to-do count to the category's full question count, which
							// must parse as an integer.
							currentCategory.setExercisesToDo(Integer.parseInt(currentCategory.getNumberQuestions()));
							DBHelper
									.getInstance(ExerciseGabaritoActivity.this.getApplicationContext())
									.saveMyCategory(currentCategory);
							
							if(_gabaritoFragment!= null){
								_gabaritoFragment.refreshAnswers(ExercisesListActivity._exerciseQuestionsList);
							}
							// The shared cleaned flag on ExercisesListActivity is raised last,
							// after the category has been saved and the fragment refreshed.
							ExercisesListActivity.cleaned = true;
						}
			}).show().findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);

		} else if(item.getItemId() == android.R.id.home){
			// The home icon closes the screen. Both handled items fall through to return true.
			this.finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Returns the same static list the list screen holds, not a copy, so changes made here are
	 * visible there.
	 */
	public ArrayList<ExerciseQuestion> getExerciseQuestions() {
		return ExercisesListActivity._exerciseQuestionsList;
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		hermesSDK.startSession(this);
	}
	
}
