/*
 * Loads the questions and answers of one exercise set, reading the local database first and, when
 * that gives nothing, building them from a bundled JSON asset. The base class's get calls
 * getFromDB, then getFromAPI and putDB on a miss. getFromAPI fills _answers as a side effect, and
 * putDB hands questions and answers to a background task that writes them to the database.
 * getFromDB must have run first, because it is the only place _dbAdapter is assigned.
 */
package com.drabeza.android.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drabeza.android.data.ExerciseAnswer;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.helper.JsonWork;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * ExercisesProvider. Obtain the exercises of a certain exam
 * 
 */
public class ExercisesProvider extends
		AbstractProvider<ExerciseQuestion, String> {

	/**
	 * Answers gathered by the latest getFromAPI call, kept until the next backup task takes them.
	 */
	private ArrayList<ExerciseAnswer> _answers;

	/**
	 * Reference to the Db Adapter
	 */
	private DBHelper _dbAdapter;

	/**
	 * List of exercise questions
	 */
	private ArrayList<ExerciseQuestion> _exerciseQuestions;

	/**
	 * Context of the activity that uses this provider
	 */
	private Context _context;

	public ExercisesProvider(Context context) {
		_context = context;
	}

	/**
	 * Stores the list in a field so the BackupQuestions constructor can pick it up; the write runs
	 * off the calling thread, so get returns before the rows are stored.
	 */
	@Override
	protected void putDB(ArrayList<ExerciseQuestion> exerciseQuestions) {
		// create backup of exercises and its respective answers, if there are
		// any
		_exerciseQuestions = exerciseQuestions;
		new BackupQuestions().execute();
	}

	private class BackupQuestions extends AsyncTask<Void, Void, Void> {

		ArrayList<ExerciseQuestion> ts;

		ArrayList<ExerciseAnswer> answers;

		/**
		 * Runs on the calling thread when the task is created, snapshotting both lists; clearing
		 * _answers means a later put without a fresh getFromAPI writes questions only.
		 */
		public BackupQuestions() {
			// creates backup using provider temporary list
			this.ts = _exerciseQuestions;
			this.answers = _answers;
			_answers = null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				_dbAdapter.addExerciseQuestions(ts);
				if (answers != null) {
					_dbAdapter.addExerciseAnswers(answers);
				}
				Log.e("exercisesprovider",
						"Done creating backup of exercises on db");
			} catch (SQLiteConstraintException e) {
				Log.e("exercisesprovider",
						"Error creating backup of exercises on db");
			}

			return null;
		}

	}

	@Override
	protected ArrayList<ExerciseQuestion> getFromDB(String id) throws SQLiteException {

		_dbAdapter = DBHelper.getInstance(_context);
		
		Hashtable<String, ExerciseQuestion> questionsById = new Hashtable<String, ExerciseQuestion>();
		
		// reads all questions
		ArrayList<ExerciseQuestion> questionsList = _dbAdapter.getExerciseQuestions(id);
		for (ExerciseQuestion question : questionsList) {
			questionsById.put(question.getId(), question);
		}
		
		// reads all answers for each question, in order
		for (ExerciseQuestion question : questionsList) {
			ArrayList<ExerciseAnswer> answers = _dbAdapter.getExerciseAnswers(question.getId());
			for (ExerciseAnswer answer : answers) {
				question.addAnswerAndSetOrder(answer);
			}
		}

		return questionsList;
	}

	@Override
	protected ArrayList<ExerciseQuestion> getFromAPI(String id) throws APIRequestException {
		ArrayList<ExerciseQuestion> qsList = new ArrayList<ExerciseQuestion>();
		_answers = new ArrayList<ExerciseAnswer>();
		
		// For id "7" this reads the asset "questions_7.json", not a network resource.
		String jsonText = JsonWork.assetsJsonToString(_context, String.format("questions_%s.json", id));
		
		JsonParser parser = new JsonParser();
		JsonArray categoriesArray = parser.parse(jsonText).getAsJsonObject().get("questions").getAsJsonArray();
		for (int i = 0; i< categoriesArray.size(); i++) {
			ExerciseQuestion exerciseQ = getQuestionFromJSON(categoriesArray.get(i).getAsJsonObject());
			exerciseQ.setExerciseId(id);
			JsonObject options = categoriesArray.get(i).getAsJsonObject().get("options").getAsJsonObject();
			
			Set<Map.Entry<String, JsonElement>> set = options.entrySet();
	        for (Map.Entry<String, JsonElement> entry : set) {
	            String key = entry.getKey();
	            JsonElement value = entry.getValue();
	            if (entry.getValue() != null) { // options that have null value, such as the "h" one in the subtraction questions 
	            	// Any exception while building one answer, for example getAsString on a
	            	// non-primitive value, silently skips only that option.
	            	try {
	            		ExerciseAnswer answer = new ExerciseAnswer(key, exerciseQ.getId(), value.getAsString());
		            	answer.setExerciseId(exerciseQ.getExerciseId());
		            	// The question's order is its index in the JSON array, so the third
		            	// question gets 2.
		            	exerciseQ.setOrder(i);
		            	exerciseQ.addAnswerAndSetOrder(answer);
		            	_answers.add(answer);
	            	} catch (Exception e) {}
	            }
	        }
			// The question is kept even when none of its options produced an answer.
			qsList.add(exerciseQ);
		}
		return qsList;	
	}	


	/**
	 * Throws a NullPointerException if "id", "correctAnswer" or "questionText" is missing, since
	 * get returns null.
	 */
	private ExerciseQuestion getQuestionFromJSON(JsonObject json) {
		ExerciseQuestion question = null;
		question = new ExerciseQuestion(json.get("id").getAsString(),
				json.get( "correctAnswer").getAsString(),
				json.get("questionText").getAsString());
		return question;
	}
}
