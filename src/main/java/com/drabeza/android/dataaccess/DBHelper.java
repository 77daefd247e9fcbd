/*
 * Keeps the app's local SQLite store of categories, specialists, calendars, lessons, exams with
 * their questions and answers, and exercises, behind one shared helper. getInstance builds the
 * helper once, and building it opens the writable handle that every other method uses. Read
 * methods run a query, turn each cursor row into a model object through that class's
 * getFromCursor, and close the cursor. Write methods take the model's getContentValues and
 * replace, update or delete rows. The calendar list read also deletes expired entries, and any
 * version rise drops every table and rebuilds the schema empty.
 */
package com.drabeza.android.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drabeza.android.data.Answer;
import com.drabeza.android.data.Category;
import com.drabeza.android.data.Exam;
import com.drabeza.android.data.ExerciseAnswer;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.data.Lesson;
import com.drabeza.android.data.DrabezaCalendar;
import com.drabeza.android.data.Question;
import com.drabeza.android.data.Specialist;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Extends SQLiteOpenHelper so the platform calls onCreate when the database is first created and
 * onUpgrade when DATABASE_VERSION rises above the stored version.
 */
public class DBHelper
extends SQLiteOpenHelper {

	/**
	 * Used only by the log line in getExam; onUpgrade logs under its own literal tags.
	 */
	private static final String TAG = "DBAdapter";

	/**
	 * The single shared helper, created lazily by getInstance and then reused for the life of the
	 * process.
	 */
	private static DBHelper INSTANCE = null;
	/**
	 * Field initializers run inside the constructor right after super(), so the database is
	 * opened, and created or upgraded if needed, before getInstance returns. If opening throws,
	 * the exception leaves getInstance and INSTANCE stays null.
	 */
	private SQLiteDatabase _db = getWritableDatabase();

	/**
	 * Raising this number makes onUpgrade drop and recreate every table, so all stored rows are
	 * lost.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String DATABASE_NAME = "mydata.db";

	private static final String TABLE_MYCATEGORIES = "tbMyCategories";
	private static final String TABLE_MYSpecialists = "tbMySpecialists";
	private static final String TABLE_MYCalendars = "tbMyCalendars";
	private static final String TABLE_MYLESSON = "tbMyLesson";
	private static final String TABLE_MYQUESTION = "tbMyQuestion";
	private static final String TABLE_EXAM = "TEXAM";
	private static final String TABLE_EXAM_QUESTIONS = "EQUESTIONS";
	private static final String TABLE_EXAM_ANSWER = "EANSWERS";
	private static final String TABLE_EXERCISE_QUESTIONS = "TableExerciseQuestions";
	private static final String TABLE_EXERCISE_ANSWERS = "TableExerciseAnswers";

	/**
	 * Private so that getInstance is the only way to get a helper.
	 */
	private DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static DBHelper getInstance(Context ctx) {
		// The context is used only on the first call; later calls return the existing helper and
		// ignore ctx.
		if (INSTANCE == null) {
			INSTANCE = new DBHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);

		}
		return INSTANCE;
	}

	/**
	 * Returns the first row whose id matches, or null when none does. The table's only key is idd,
	 * so id can repeat, and the "id asc" order just picks among duplicates.
	 */
	public Category getMyCategory(String idMyCategory) {
		Category result = null;
		Cursor c = _db.query(TABLE_MYCATEGORIES,

				new String[] { "idd", "id", "name",
				"color", "thumbnailImageUrl", "lessonsJsonUrl",
				"teacher", "coverImageUrl", "questionsJsonUrl",
				"details", "position", "numberEbooks", "numberVideos",
				"finished", "nextLesson", "progress",
				"numberQuestions", "firstLesson", "exercisesFinished",
				"exercisesToDo" },

	"id = ?",
	new String[] { idMyCategory }, null, null, "id asc");
		if (c.moveToFirst()) {
			result = Category.getFromCursor(c);
		}
		c.close();
		return result;
	}

	/**
	 * Same lookup as getMyCategory, but duplicates of one id are ordered by name, so the
	 * alphabetically first specialist is returned, or null when none matches.
	 */
	public Specialist getMySpecialist(String idMySpecialist) {
		Specialist result = null;
		Cursor c = _db.query(TABLE_MYSpecialists,

		new String[] { "idd", "id", "name",
		"details", "thumbnailImageUrl", "categorias" },

		"id = ?",
		new String[] { idMySpecialist }, null, null, "name asc");
		if (c.moveToFirst()) {
			result = Specialist.getFromCursor(c);
		}
		c.close();
		return result;
	}

	/**
	 * Looks up one lesson by id and returns null when no row matches; among duplicate ids the
	 * lowest position wins.
	 */
	public Lesson getMyLesson(String idMyLesson) {
		Lesson lesson = null;
		Cursor c = _db.query(TABLE_MYLESSON,

		new String[] { "idd", "title", "imageUrl",
				"details", "ebook", "videoStreamUrl",
				"videoDownloadUrl", "position", "contentId",
				"id", "ebookRead", "videoWatched",
				"downloaded", "accountType",
				"categoryId", "home",
				"finished" },

				"id = ?",
				new String[] { idMyLesson }, null, null, "position asc");
		if (c.moveToFirst()) {
			lesson = Lesson.getFromCursor(c);
		}
		c.close();
		return lesson;
	}

	/**
	 * Looks up one calendar entry by id and returns null when absent.
	 */
	public DrabezaCalendar getMyCalendar(String idDrabezaCalendar) {
		DrabezaCalendar drabezaCalendar = null;
		Cursor c = _db.query(TABLE_MYCalendars,
				new String[] { "idd", "id",
						       "salary", "announcement",
						       "state", "organizer",
						       "vacancies", "enrollmentUntil",
						       "position", "institution",
						        "notified" },
						       "id = ?",
						       new String[] { idDrabezaCalendar }, null, null, "id asc");
		if (c.moveToFirst()) {
			drabezaCalendar = DrabezaCalendar.getFromCursor(c);
		}
		c.close();
		return drabezaCalendar;

	}


	public Question getMYQuestion(String idMyQuestion) {
		Question result = null;
		String MY_QUESTION_ID = "identifier";
		String MY_QUESTION_ORDER = "order";
		String MY_QUESTION_STATEMENT = "question";
		String MY_QUESTION_CORRECT_ANSWER= "correctAnswer";
		String Query = String.format("SELECT %s,%s,%s,%s FROM %s WHERE %s = ?", MY_QUESTION_ID,
				MY_QUESTION_ORDER,MY_QUESTION_CORRECT_ANSWER,MY_QUESTION_STATEMENT, TABLE_MYQUESTION,
				MY_QUESTION_ID);
		Cursor cursor = _db.rawQuery(Query, new String[] { String.valueOf(idMyQuestion) }); 

		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		result = new Question();
		cursor.close();

		return result;
	}

	/**
	 * Returns every category ordered by its position column; an empty table gives an empty list,
	 * not null.
	 */
	public ArrayList<Category> getListOfCategories() {
		ArrayList<Category> list = new ArrayList<Category>();
		Cursor c = _db.query(TABLE_MYCATEGORIES,

		new String[] { "idd", "id", "name",
		"color", "thumbnailImageUrl", "lessonsJsonUrl",
		"teacher", "coverImageUrl", "questionsJsonUrl",
		"details", "position", "numberEbooks", "numberVideos",
		"finished", "nextLesson", "progress",
		"numberQuestions", "firstLesson", "exercisesFinished",
		"exercisesToDo" },

		null, null, null, null, "position asc");
		if (c.moveToFirst()) {
			do {
				list.add(Category.getFromCursor(c));
			} while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
		c.close();
		}
		return list;
	}

	/**
	 * Unlike the other list readers, this returns null, not an empty list, when the table has no
	 * rows. Each row's deadline is checked against the current time, and only entries still open
	 * are returned.
	 */
	public ArrayList<DrabezaCalendar> getListOfCalendars() {
		ArrayList<DrabezaCalendar> drabezaCalendars = null;
		Cursor c = _db.query(TABLE_MYCalendars,
				new String[] { "idd", "id",
						       "salary", "announcement",
						       "state", "organizer",
						       "vacancies", "enrollmentUntil",
						       "position", "institution",
						       "notified" },
						       null, null, null, null,
						       "enrollmentUntil asc");
		if (c.moveToFirst()) {
			drabezaCalendars = new ArrayList<DrabezaCalendar>();
			do {
				// Both start at the current moment; calendar then has its date and time fields
				// overwritten with the deadline, while today stays as now.
				Calendar calendar = Calendar.getInstance();
				Calendar today = Calendar.getInstance();
				DrabezaCalendar drabezaCalendar = DrabezaCalendar.getFromCursor(c);
				// enrollmentUntil is read as yyyy-MM-dd; entries past 23:00 of that day are deleted
				String date = drabezaCalendar.getEnrollmentUntil();
				// enrollmentUntil must be yyyy-MM-dd: characters 0–3 are the year, 5–6 the month,
				// and 8 to the end the day. A shorter or non-numeric value throws here.
				int year = Integer.parseInt(date.substring(0, 4));
				// Calendar months start at zero, so month digits 03 become 2.
				int month = Integer.parseInt(date.substring(5, 7))-1;
				int day = Integer.parseInt(date.substring(8, date.length()));
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				// The deadline counts as 23:00:00 on that day. Milliseconds are not set, so they
				// keep the value from the moment the instance was made.
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				// An entry is kept while its deadline is still now or later. Checked at 22:59 on
				// the deadline day it is returned; at 23:01 it is not.
				if ( calendar.getTimeInMillis() >= today.getTimeInMillis() ){
					drabezaCalendars.add(drabezaCalendar);	
				}
				else{
					// Reading has a side effect: an expired entry is removed from the table for
					// good, matched by its id.
					deleteMyCalendar(drabezaCalendar);
				}
			} while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
		c.close();
		}

		return drabezaCalendars;
	}

	/**
	 * Returns the lessons whose categoryId equals idCat, ordered by position; an empty list when
	 * none match.
	 */
	public ArrayList<Lesson> getListOfLessons(String idCat) {
		ArrayList<Lesson> list = new ArrayList<Lesson>();
		Cursor c = _db.query(TABLE_MYLESSON,

		new String[] { "idd", "title", "imageUrl",
				"details", "ebook", "videoStreamUrl",
				"videoDownloadUrl", "position", "contentId",
				"id", "ebookRead", "videoWatched",
				"downloaded", "accountType",
		"categoryId", "home", "finished" },

		"categoryId = ?",
		new String[] { idCat }, null, null, "position asc");
		if (c.moveToFirst()) {
			do {
				list.add(Lesson.getFromCursor(c));
			} while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
		c.close();
		}
		return list;
	}


	public ArrayList<Question> getListOfMYQuestions() {
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = _db.query(TABLE_MYQUESTION,

		new String[] { "idd", "name", "region","marketingDescription",
				"brand","type",
				"acidity","tasting",
				"imageLink","productInfoLink"},

				null, null, null, null, "name asc");
		if (c.moveToFirst()) {
			do {
				list.add(Question.getFromCursor(c));
			} while (c.moveToNext());
		}
		if (c!= null && !c.isClosed()) {
			c.close();
		}

		return list;
	}  

	/**
	 * replace inserts the row, or overwrites an existing one that shares its primary key.
	 */
	public void saveMYQuestions(Question myquestion)
	{
		ContentValues values = myquestion.getContentValues();
		_db.replace(TABLE_MYQUESTION, null, values);
	}

	/**
	 * The only key on the calendars table is idd, so replace overwrites a row only when the values
	 * carry an existing idd; otherwise it adds a new row.
	 */
	public void addMyCalendar(DrabezaCalendar myCalendar) {
		ContentValues values = myCalendar.getContentValues();
		_db.replace(TABLE_MYCalendars, null, values);
	}
	
	/**
	 * Changes only rows that already exist and never inserts. The match uses LIKE, so ASCII
	 * letters compare without case and "%" or "_" in an id act as wildcards.
	 */
	public void saveMyCalendar(DrabezaCalendar myCalendar) {
		ContentValues values = myCalendar.getContentValues();
		_db.update(TABLE_MYCalendars, values, "id LIKE ?", new String[] { String.valueOf(myCalendar.getId()) });
	}
	
	/**
	 * Deletes every row whose id matches under the same LIKE rule that saveMyCalendar uses.
	 */
	public void deleteMyCalendar(DrabezaCalendar myCalendar) {
		_db.delete(TABLE_MYCalendars, "id LIKE ?", new String[] { String.valueOf(myCalendar.getId()) });
	}
	

	/**
	 * Same replace rule as addMyCalendar: the lesson table is keyed only by idd.
	 */
	public void addMyLesson(Lesson myLesson) {
		ContentValues values = myLesson.getContentValues();
		_db.replace(TABLE_MYLESSON, null, values);
	}

	/**
	 * Updates existing lesson rows matched on id with LIKE; a missing lesson is not inserted.
	 */
	public void saveMyLesson(Lesson myLesson) {
		ContentValues values = myLesson.getContentValues();
		_db.update(TABLE_MYLESSON, values, "id LIKE ?", new String[] { String.valueOf(myLesson.getId()) });
	}

	/**
	 * Same replace rule as the other tables keyed by idd.
	 */
	public void addMyCategory(Category myCategory) {
		ContentValues values = myCategory.getContentValues();
		_db.replace(TABLE_MYCATEGORIES, null, values);
	}

	/**
	 * Updates existing category rows matched on id with LIKE; a missing category is not inserted.
	 */
	public void saveMyCategory(Category myCategory) {
		ContentValues values = myCategory.getContentValues();
		_db.update(TABLE_MYCATEGORIES, values, "id LIKE ?", new String[] { String.valueOf(myCategory.getId()) });
	}

	/**
	 * Clears every lesson row; the literal is the same name as TABLE_MYLESSON.
	 */
	public void deleteMYLessons() {
		String table = "tbMyLesson";
		_db.execSQL("delete from " + table);
	}

	/**
	 * Clears only the exam rows in TEXAM. Their questions and answers stay in EQUESTIONS and
	 * EANSWERS until deleteExamQuestions removes them.
	 */
	public void deleteMyExams() {
		String table = "TEXAM";
		_db.execSQL("delete from " + table);
	}

	/**
	 * id is UNIQUE across the whole question table, so a question with an existing id replaces
	 * that row, even if it belongs to another exam.
	 */
	public void addExamQuestion(Question question) {
		ContentValues values = question.getContentValues();
		_db.replace(TABLE_EXAM_QUESTIONS, null, values);
	}

	/**
	 * Answers are keyed by the pair (id, questionId), so the same answer id may appear under
	 * different questions.
	 */
	public void addExamAnswer(Answer answer) {
		ContentValues values = answer.getContentValues();
		_db.replace(TABLE_EXAM_ANSWER, null, values);
	}

	/**
	 * replace deletes the old row and inserts a new one, so all fourteen columns are written here;
	 * a column left out would be stored as null rather than kept.
	 */
	public void setExamQuestionCategoryAnswered(Question question) {
		ContentValues vals = new ContentValues();
		vals.put("answeredCategory", question.isAnsweredCategory() ? 1 : 0);
		vals.put("id", question.getId());
		vals.put("examId", question.getExamId());
		vals.put("qorder", question.getOrder());
		vals.put("canceled", question.isCanceled() ? 1 : 0);
		vals.put("category", question.getSubCategory());
		vals.put("categoryCategory", question.getMainCategory());
		vals.put("correctAnswer", question.getCorrectAnswerId());
		vals.put("choosenAnswer", question.getChoosenAnswer());
		vals.put("question", question.getQuestion());
		vals.put("auxText", question.getAuxiliaryText());
		vals.put("auxTextTitle", question.getAuxiliaryTextTitle());
		vals.put("categoryId", question.getSubCategoryId());
		vals.put("categoryCategoryId", question.getMainCategoryId());
		_db.replace(TABLE_EXAM_QUESTIONS, null, vals);
	}

	/**
	 * Runs every replace in one transaction, so either the whole batch is stored or none of it is.
	 */
	public void addExamQuestions(ArrayList<Question> questions) {

		_db.beginTransaction();
		try {
			for (Question question : questions) {
				ContentValues values = question.getContentValues();
				_db.replace(TABLE_EXAM_QUESTIONS, null, values);
			}
			// Marks the batch as committed. If a replace throws first, endTransaction in finally
			// rolls back every row written in this call.
			_db.setTransactionSuccessful();
		} finally {
			_db.endTransaction();
		}	
	}

	/**
	 * Same all-or-nothing batch as addExamQuestions, applied to answers.
	 */
	public void addExamAnswers(ArrayList<Answer> questions) {

		_db.beginTransaction();
		try {
			for (Answer answer : questions) {
				ContentValues values = answer.getContentValues();
				_db.replace(TABLE_EXAM_ANSWER, null, values);
			}
			_db.setTransactionSuccessful();
		} finally {
			_db.endTransaction();
		}
	}

	/**
	 * Returns one exam's questions in their stored order (qorder), with ties broken by id.
	 */
	public ArrayList<Question> getQuestions(String idExam) {
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = _db.query(TABLE_EXAM_QUESTIONS,

		new String[] { "id", "examId", "qorder",
		"canceled", "category", "categoryCategory",
		"correctAnswer", "choosenAnswer", "question",
		"auxText", "auxTextTitle",
		"answeredCategory", "categoryId",
		"categoryCategoryId" },

		"examId = ?",
		new String[] { idExam }, null, null, "qorder, id");
		if (c.moveToFirst()) {
			do {
				list.add(Question.getFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * Returns the questions of every exam in one list, ordered by qorder and then id, so questions
	 * from different exams are mixed together.
	 */
	public ArrayList<Question> getAllExamQuestions() {
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = _db.query(TABLE_EXAM_QUESTIONS,

		new String[] { "id", "examId", "qorder",
		"canceled", "category", "categoryCategory",
		"correctAnswer", "choosenAnswer", "question",
		"auxText", "auxTextTitle",
		"answeredCategory", "categoryId",
		"categoryCategoryId" },

		null,
		null, null, null, "qorder, id");
		if (c.moveToFirst()) {
			do {
				list.add(Question.getFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * Narrows one exam's questions to a single value of the category column, which
	 * setExamQuestionCategoryAnswered fills from the question's subcategory.
	 */
	public ArrayList<Question> getQuestions(String idExam, String category) {
		ArrayList<Question> list = new ArrayList<Question>();
		Cursor c = _db.query(TABLE_EXAM_QUESTIONS,

		new String[] { "id", "examId", "qorder",
		"canceled", "category", "categoryCategory",
		"correctAnswer", "choosenAnswer", "question",
		"auxText", "auxTextTitle",
		"answeredCategory", "categoryId",
		"categoryCategoryId" },

		"examId = ? AND category = ?",
		new String[] { idExam, category }, null, null, "qorder, id");
		if (c.moveToFirst()) {
			do {
				list.add(Question.getFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * Removes an exam's questions and answers with the same examId filter; the TEXAM row is kept
	 * and needs deleteExam.
	 */
	public void deleteExamQuestions(int idExam) {
		String whereClause = "examId = ?";
		String[] whereArgs = {  idExam+"" };
		_db.delete(TABLE_EXAM_QUESTIONS, whereClause, whereArgs);
		_db.delete(TABLE_EXAM_ANSWER, whereClause, whereArgs);
	}

	/**
	 * Ordered by question, then by each answer's order within it, then by id, so the answers of
	 * one question stay together.
	 */
	public ArrayList<Answer> getAnswers(String idExam) {
		ArrayList<Answer> list = new ArrayList<Answer>();
		Cursor c = _db.query(TABLE_EXAM_ANSWER,

		new String[] { "id", "questionId",
		"aorder", "examId",
		"text" },

		"examId = ?",
		new String[] { idExam }, null, null, "questionId asc, aorder asc, id asc");
		if (c.moveToFirst()) {
			do {
				list.add(Answer.getFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * A null selection with an empty argument array matches every row, so answers of all exams are
	 * returned.
	 */
	public ArrayList<Answer> getAllAnswers() {
		ArrayList<Answer> list = new ArrayList<Answer>();
		Cursor c = _db.query(TABLE_EXAM_ANSWER,

		new String[] { "id", "questionId",
		"aorder", "examId",
		"text" }, null, new String[]{},
		null, null, "aorder asc, id asc");
		if (c.moveToFirst()) {
			do {
				list.add(Answer.getFromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * Maps question id to question for one exam. id is UNIQUE in the table, so no row overwrites
	 * another key.
	 */
	public Hashtable<Integer, Question> getQuestionsHashTable(String idExam) {
		Hashtable<Integer, Question> hashTable = new Hashtable<Integer, Question>();
		Cursor c = _db.query(TABLE_EXAM_QUESTIONS,

		new String[] { "id", "examId",
		"qorder", "canceled",
		"category", "categoryCategory",
		"correctAnswer", "choosenAnswer",
		"question", "auxText",
		"auxTextTitle", "question", 
        "answeredCategory", "categoryId",
        "categoryCategoryId" },

        "examId = ?",
		new String[] { idExam }, null, null, "qorder, id");
		if (c.moveToFirst()) {
			do {
				Question question = Question.getFromCursor(c);
				hashTable.put(question.getId(), question);
			} while (c.moveToNext());
		}
		c.close();
		return hashTable;
	}

	/**
	 * Returns the exam with this id, or null when there is none.
	 */
	public Exam getExam(int idExam) {
		Exam result = null;
		Cursor c = _db.query(TABLE_EXAM,

		new String[] { "id", "startDate", "elapsedTime",
		"finished", "position", "conclusionDate",
		"numQuestions", "rightAnswers" },

		"id = ?", new String[] { Integer.toString(idExam) },
		null, null, "id asc");
		try{
			if (c.moveToFirst()) {
				result = Exam.getFromCursor(c);
			}
		}catch(Exception e){	
			Log.i(TAG,"Nonexistant exam info in the db, starting exam from scratch");
			return result;
		}
		c.close();
		return result;
	}

	/**
	 * Returns every exam, newest startDate first. It returns null if reading a row throws, and an
	 * empty list when there are no exams.
	 */
	public ArrayList<Exam> getExams() {
		ArrayList<Exam> list = new ArrayList<Exam>();
		Cursor c = _db.query(TABLE_EXAM,

		new String[] { "id", "startDate", "elapsedTime",
		"finished", "position", "conclusionDate",
		"numQuestions", "rightAnswers" },

		null, null, null, null, "startDate desc");
		try{
			if (c.moveToFirst()) {
				do {
					list.add(Exam.getFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();	
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

		c.close();
		return list;
	}

	/**
	 * TEXAM.id is UNIQUE, so saving an exam whose id is already stored overwrites that row.
	 */
	public void addExam(Exam exam) {			
		ContentValues values = exam.getContentValues();
		_db.replace(TABLE_EXAM, null, values);
	}

	/**
	 * Removes only the exam row; its questions and answers stay until deleteExamQuestions is
	 * called.
	 */
	public void deleteExam(int id) {
		String whereClause = "id = ?";
		String[] whereArgs = {  id+"" };
		_db.delete(TABLE_EXAM, whereClause, whereArgs);
	}

	/**
	 * The table is keyed by (id, exerciseId), so the same question id can exist once per exercise.
	 */
	public void addExerciseQuestion(ExerciseQuestion question) {
		ContentValues values = question.getContentValues();
		_db.replace(TABLE_EXERCISE_QUESTIONS, null, values);
	}

	/**
	 * Exercise answers are keyed by (id, questionId), so replace overwrites only an answer with
	 * the same pair.
	 */
	public void addExerciseAnswer(ExerciseAnswer answer) {
		ContentValues values = answer.getContentValues();
		_db.replace(TABLE_EXERCISE_ANSWERS, null, values);
	}

	/**
	 * Same all-or-nothing transaction as addExamQuestions, for exercise questions.
	 */
	public void addExerciseQuestions(ArrayList<ExerciseQuestion> exerciseQuestions) {

		_db.beginTransaction();
		try {
			for (ExerciseQuestion question : exerciseQuestions) {
				ContentValues values = question.getContentValues();
				_db.replace(TABLE_EXERCISE_QUESTIONS, null, values);
			}
			_db.setTransactionSuccessful();
		} finally {
			_db.endTransaction();
		}	
	}

	/**
	 * Same all-or-nothing transaction, for exercise answers.
	 */
	public void addExerciseAnswers(ArrayList<ExerciseAnswer> questions) {

		_db.beginTransaction();
		try {
			for (ExerciseAnswer answer : questions) {
				ContentValues values = answer.getContentValues();
				_db.replace(TABLE_EXERCISE_ANSWERS, null, values);
			}
			_db.setTransactionSuccessful();
		} finally {
			_db.endTransaction();
		}	
	}

	/**
	 * The filter is on the question's own id column, not exerciseId, so this returns every row
	 * with that id, one per exercise that uses it.
	 */
	public ArrayList<ExerciseQuestion> getExerciseQuestions(String idExercise) {
		ArrayList<ExerciseQuestion> list = new ArrayList<ExerciseQuestion>();
		Cursor c = _db.query(TABLE_EXERCISE_QUESTIONS,

		new String[] { "id", "exerciseId", "eOrder",
				"correctAnswerId", "choosenAnswer", "question",
				"auxiliaryText", "auxiliaryTextTitle" },

		"id = ?",
		new String[] { idExercise }, null, null, "id, eOrder");

		// A new cursor starts before the first row, so moveToNext visits every row from the first,
		// and an empty result skips the loop.
		while(c.moveToNext()) {
			list.add(ExerciseQuestion.getFromCursor(c));
		}
		c.close();
		return list;
	}

	/**
	 * Returns the answers linked to one question id, ordered by answer id and then aOrder.
	 */
	public ArrayList<ExerciseAnswer> getExerciseAnswers(String idQuestion) {
		ArrayList<ExerciseAnswer> list = new ArrayList<ExerciseAnswer>();
		Cursor c = _db.query(TABLE_EXERCISE_ANSWERS,
		new String[] { "id", "questionId",
				"aOrder", "exerciseId",
				"text" },
		"questionId = ?",
		new String[] { idQuestion }, null, null, "id asc, aOrder asc");
		while (c.moveToNext()) {
			list.add(ExerciseAnswer.getFromCursor(c));
		}
		c.close();
		return list;
	}

	/**
	 * A null selection with empty arguments returns the exercise answers of every question.
	 */
	public ArrayList<ExerciseAnswer> getAllExerciseAnswers() {
		ArrayList<ExerciseAnswer> list = new ArrayList<ExerciseAnswer>();
		Cursor c = _db.query(TABLE_EXERCISE_ANSWERS,

		new String[] { "id", "questionId",
				"aOrder", "exerciseId",
				"text" }, null, new String[]{},
				null, null, "id asc, aOrder asc");
		while (c.moveToNext()) {
			list.add(ExerciseAnswer.getFromCursor(c));
		}
		c.close();
		return list;
	}

	/**
	 * Maps question id to question within one exercise; the (id, exerciseId) key allows only one
	 * row per id here.
	 */
	public Hashtable<String, ExerciseQuestion> getExerciseQuestionsHashTable(String idExercise) {
		Hashtable<String, ExerciseQuestion> hashTable = new Hashtable<String, ExerciseQuestion>();
		Cursor c = _db.query(TABLE_EXERCISE_QUESTIONS,
		new String[] { "id", "exerciseId",
				"eOrder", "correctAnswerId",
				"choosenAnswer", "question",
				"auxiliaryText", "auxiliaryTextTitle" },
		"exerciseId = ?",
		new String[] { idExercise }, null, null, "id, eOrder");
		while (c.moveToNext()) {
			ExerciseQuestion question = ExerciseQuestion.getFromCursor(c);
			hashTable.put(question.getId(), question);
		}
		c.close();
		return hashTable;
	}

	/**
	 * Runs when the database file is first created and again from onUpgrade. Each table is dropped
	 * before it is created, so the method also works on a database that already holds tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYSpecialists);
		
		// idd is the only key on this table and those below created the same way; the id column
		// has no uniqueness constraint.
		db.execSQL("create table " + TABLE_MYSpecialists
				+ " (idd INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id text, "
				+ "name text, "
				+ "details text, "
				+ "thumbnailImageUrl text, "
				+ "categorias text );");
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCalendars);
		db.execSQL("create table " + TABLE_MYCalendars
				+ " (idd INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id text, "
				+ "salary text, "
				+ "announcement text, "
				+ "state text, "
				+ "organizer text, "
				+ "vacancies text, "
				+ "enrollmentUntil text, "
				+ "position text, "
				+ "institution text, "
				+ "notified text" + ");");
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYLESSON) ;
		db.execSQL("create table " + TABLE_MYLESSON + " (idd"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title text, "
				+ "imageUrl text, "
				+ "details text, "
				+ "ebook text, "
				+ "videoStreamUrl text, "
				+ "videoDownloadUrl text, "
				+ "position int, "
				+ "contentId text, "
				+ "id text, "
				+ "ebookRead text, "
				+ "videoWatched text, "
				+ "downloaded text, "
				+ "accountType text, "
				+ "categoryId text, "
				+ "home text, "
				+ "finished text" + ");");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYQUESTION);
		
		db.execSQL("create table " + TABLE_MYQUESTION
				+ " (idd INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "groupID text, "
				+ "description text, "
				+ "local text, "
				+ "targetscreen text );");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCATEGORIES);
		db.execSQL("create table " + TABLE_MYCATEGORIES
				+ " (idd INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id text, "
				+ "name text, "
				+ "color text, "
				+ "thumbnailImageUrl text, "
				+ "lessonsJsonUrl text, "
				+ "teacher text, "
				+ "coverImageUrl text, "
				+ "questionsJsonUrl text, "
				+ "details text, "
				+ "position int, "
				+ "numberEbooks text, "
				+ "numberVideos text, "
				+ "finished text, "
				+ "nextLesson text, "
				+ "progress float, "
				+ "numberQuestions text, "
				+ "firstLesson text,"
				+ "exercisesFinished text,"
				+ "exercisesToDo int" + ");");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM);
		// id is UNIQUE, which lets addExam's replace overwrite an earlier save of the same exam.
		db.execSQL("CREATE TABLE " + TABLE_EXAM + " (" 
				+ "id INTEGER UNIQUE, "
				+ "startDate INTEGER, "
				+ "elapsedTime INTEGER, "
				+ "finished INTEGER, "
				+ "position TEXT, "
				+ "conclusionDate INTEGER, "
				+ "numQuestions INTEGER, "
				+ "rightAnswers INTEGER" 
				+ ");");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM_QUESTIONS);
		// id is UNIQUE across all exams, not per exam, so question ids must differ between exams
		// to avoid overwriting.
		db.execSQL("create table " + TABLE_EXAM_QUESTIONS
				+ " (id"
				+ " INTEGER UNIQUE, "
				+ "examId INTEGER, "
				+ "qorder INTEGER, "
				+ "canceled INTEGER, "
				+ "category TEXT, "
				+ "categoryCategory TEXT, "
				+ "correctAnswer TEXT, "
				+ "choosenAnswer TEXT, "
				+ "question TEXT, "
				+ "auxText TEXT, "
				+ "auxTextTitle TEXT, "
				+ "answeredCategory INTEGER, "
				+ "categoryId INTEGER, "
				+ "categoryCategoryId INTEGER"
				+ ");");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM_ANSWER);
		// The composite key lets answer ids repeat across questions but not within one question.
		db.execSQL("create table " + TABLE_EXAM_ANSWER
				+ " (id INTEGER, "
				+ "questionId INTEGER, "
				+ "aorder INTEGER, "
				+ "examId INTEGER, "
				+ "text text, "
				+ "PRIMARY KEY(id, questionId)" + ");");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE_QUESTIONS);
		// Question ids here are text and unique only together with exerciseId.
		db.execSQL("CREATE TABLE "+TABLE_EXERCISE_QUESTIONS+" ("
				+"id TEXT, "
				+"exerciseId INTEGER, "
				+"eOrder INTEGER, "
				+"correctAnswerId TEXT, "
				+"choosenAnswer TEXT, "
				+"question TEXT, "
				+"auxiliaryText TEXT, "
				+"auxiliaryTextTitle TEXT, "
				+"PRIMARY KEY(id, exerciseId)"
				+") ");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE_ANSWERS);
		// exerciseId is TEXT here but INTEGER in the questions table, and the key is (id,
		// questionId).
		db.execSQL("CREATE TABLE "+TABLE_EXERCISE_ANSWERS+" ("
				+"id TEXT, "
				+"questionId INTEGER, "
				+"aOrder INTEGER, "
				+"exerciseId TEXT, "
				+"text TEXT, "
				+"PRIMARY KEY(id, questionId)"+
		") ");
	}


	/**
	 * Drops all ten tables and rebuilds them through onCreate, so every stored row is lost on any
	 * version rise.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int _oldVersion, int _newVersion)
	{
		Log.i("onUpgrade","Upgrading " + _oldVersion + " new: " + _newVersion);
		// The platform calls onUpgrade only when the stored version is lower than the new one, so
		// on that path the tables are always dropped before onCreate runs.
		if(_oldVersion < _newVersion)
		{
			Log.w("Example",
					"Upgrading database, this will drop tables and recreate.");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYLESSON);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYQUESTION);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCATEGORIES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYSpecialists);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYCalendars);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM_QUESTIONS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM_ANSWER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE_QUESTIONS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISE_ANSWERS);
		}
		// Outside the if, so the schema is rebuilt on every call; onCreate drops each table again
		// before creating it.
		onCreate(db);
	}

}
