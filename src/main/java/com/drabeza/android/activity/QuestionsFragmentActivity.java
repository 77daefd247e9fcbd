/*
 * Loads one exam and its questions off the main thread and hands them to a subclass through two
 * callbacks. asyncFetchQuestionsFromDB starts a GetQuestionsAsyncTask, which reads the exam's
 * joined descriptive row into _examInfo, fetches the Exam through DBHelper and then asks
 * QuestionsProvider for the question list. Back on the main thread the task stores the list in
 * _examQuestions and calls finishedFetchingQuestions, or calls failedToFetchQuestions when no list
 * came back. The getters return the fields the task fills, so they are meant to be read from the
 * success callback or later.
 */
package com.drabeza.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Toast;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Exam;
import com.drabeza.android.data.ExamInfo;
import com.drabeza.android.data.Question;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.dataaccess.ExamsDBHelper;
import com.drabeza.android.dataaccess.QuestionsProvider;

import java.util.ArrayList;

/**
 * Subclasses supply the two callbacks and read the loaded data through the getters.
 */
public abstract class QuestionsFragmentActivity extends ActionBarActivity{
	
	/**
	 * Holds the list from the last successful fetch and stays null until then.
	 */
	ArrayList<Question> _examQuestions;
	public Exam _exam;
	private int _examId;
	/**
	 * Filled from the joined exam row in doInBackground; its isRightWrongType value chooses how
	 * QuestionsProvider builds the questions.
	 */
	private ExamInfo _examInfo;



	
	@SuppressLint("NewApi")
	public void asyncFetchQuestionsFromDB(int examId){
		// From API levels above 11, execute runs AsyncTasks one after another, so the thread pool
		// executor lets this fetch run in parallel with other tasks; older levels use plain
		// execute.
		if (Build.VERSION.SDK_INT > 11){
			new GetQuestionsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{examId});
		}
		else{
			new GetQuestionsAsyncTask().execute(new Integer[]{examId});
		}
	}
	
	protected abstract void failedToFetchQuestions();
	protected abstract void finishedFetchingQuestions();
	
    private class GetQuestionsAsyncTask extends AsyncTask<Integer, Void, ArrayList<Question>> {
		private Dialog dialog;
		private boolean showError = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("GetQuestionsAsyncTask", "questionsfragment GetQuestionsAsyncTask onPreExecute");
			// The loading dialog is created only when the landscape bool resource is false; in
			// landscape dialog stays null and nothing is shown.
			if(!getResources().getBoolean(R.bool.landscape)){
	        	dialog = new Dialog(QuestionsFragmentActivity.this);
	        	showDialog();
	        }
		}
		
		@Override
		protected ArrayList<Question> doInBackground(Integer... params) {
			if(isCancelled()){
				cancel(true);
			}
			
			Log.e("questionsfragmeet GetQuestionsAsyncTask", "questionsfragment GetQuestionsAsyncTask doInBackground");
			

			ExamsDBHelper examDbHelper = new ExamsDBHelper(QuestionsFragmentActivity.this);
			SQLiteDatabase readableDatabase = examDbHelper.getReadableDatabase();
	        // Left joins keep the exam row even when its position, category, area, expertise or
	        // organizer is missing, and those columns then read as null. The order of the select
	        // list fixes the cursor indexes read below.
	        String sql = "SELECT exam.id as id, exam.exam_year as year, phase, type, number_questions, level, position.name as position, category_view.name as category, area.name as area, expertise.name as expertise, organizer.name as organizer, category_view.id as categoryId "
	        			+ "FROM exam "
	        			+ "LEFT JOIN position ON position.id = exam.position_id "
	        			+ "LEFT JOIN category_view ON category_view.id = exam.category_id "
	        			+ "LEFT JOIN area ON area.id = exam.area_id "
	        			+ "LEFT JOIN expertise ON expertise.id = exam.expertise_id "
	        			+ "LEFT JOIN organizer ON organizer.id = exam.organizer_id "
	        			+ "WHERE exam.active = 1 AND exam.id = ?";
	        
	    	// The exam id is bound as a query argument and only the first row is used. If no
	    	// active exam has this id, _examInfo keeps whatever value it already had.
	    	Cursor c = readableDatabase.rawQuery(sql, new String[]{Integer.toString(params[0])});
	    	if (c.moveToFirst()) {
	    		String examCategoryName = c.getString(7);
				_examInfo = new ExamInfo(c.getInt(0), 
						c.getInt(1), 
						c.getString(2), 
						c.getString(3), 
						c.getInt(4), 
						c.getString(5), 
						c.getString(6), 
						examCategoryName, 
						c.getString(8), 
						c.getString(9), 
						c.getString(10));
	    	}
	    	c.close();
	    	_exam = DBHelper.getInstance(QuestionsFragmentActivity.this).getExam(params[0]);
	    	
	    	readableDatabase.close();

			// A null result sends onPostExecute to failedToFetchQuestions.
			if (_examInfo == null) {
				return null;
			}
			return (new QuestionsProvider(QuestionsFragmentActivity.this, _examInfo.isRightWrongType())).get(params[0]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Question> examQuestionList) {
			Log.e("GetQuestionsAsyncTask fragmentactivity", "onPostExecute");
			// _examQuestions is assigned before finishedFetchingQuestions() runs, so
			// getQuestions() inside that callback returns the new list.
			if(examQuestionList != null){
				_examQuestions = examQuestionList;
				finishedFetchingQuestions();
			} else {
				failedToFetchQuestions();
			}
            
            // The same landscape check as in onPreExecute, so only a dialog that was actually
            // created is dismissed, after the callbacks have run.
            if(dialog != null && dialog.isShowing() && !getResources().getBoolean(R.bool.landscape)){
            	dialog.dismiss();
            }
            
			super.onPostExecute(examQuestionList);
			cancel(true);
		}
		
		/**
		 * Shows the loading dialog without a title, full width and on a transparent background.
		 * Cancelling it cancels the task, and a cancelled AsyncTask gets onCancelled instead of
		 * onPostExecute, so neither callback runs.
		 */
		private void showDialog() {
			if(dialog != null){
	        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	dialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
	        	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    			
	    			@Override
	    			public void onCancel(DialogInterface dialog) {
	    				GetQuestionsAsyncTask.this.cancel(true);
	    			}
	    		});
	            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	            dialog.show();
	        }
			if (showError) 
				Toast.makeText(QuestionsFragmentActivity.this, QuestionsFragmentActivity.this.getString(R.string.errorConnectingToServer), Toast.LENGTH_LONG).show();
		}

	}
    
	public ArrayList<Question> getQuestions(){
		return _examQuestions;
	}
	
    public Exam getExam(){
    	return _exam;
    }
    
    /**
     * Reads the id from _exam, so the fetch must have set _exam first or this throws a
     * NullPointerException.
     */
    public int getExamId(){
    	return _exam.getId();
    }
    
    public ExamInfo getExamInfo(){
    	return _examInfo;
    }

	@Override
	protected void onResume() {
		Log.i("flow questionsfragment activity", "onresume examid null:" + (_examId == 0));
		super.onResume();
	}
}
