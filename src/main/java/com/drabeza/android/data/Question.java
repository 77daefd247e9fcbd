/*
 * Holds one exam question: its text, optional auxiliary text, category ids and names, the correct
 * and chosen answer ids, and an in-memory list of Answer objects. getContentValues and
 * getFromCursor convert the scalar fields to and from an Android SQLite row, storing booleans as
 * 1/0 and reading them back with a comparison to 1. Answers are not part of the row, so
 * getFromCursor returns an empty list that callers refill with addAnswerAndSetOrder.
 * _choosenAnswerReinforcement is also not persisted and returns to NOT_ANSWERED after reloading.
 */
package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _examId;
	private int _id;
	private int _order;
	private String _subCategory;
	private int _subCategoryId;
	private String _mainCategory;
	private int _mainCategoryId;
	private boolean _canceled;
	private int _correctAnswerId;
	private String _question;
	private String _auxiliaryTextTitle;
	/**
	 * Both chosen-answer fields start at NOT_ANSWERED, so a question that was never answered is
	 * distinguishable from an answer id.
	 */
	private int _choosenAnswer = NOT_ANSWERED;
	private int _choosenAnswerReinforcement = NOT_ANSWERED;
	private String _auxiliaryText;
	private boolean _answeredCategory;
	public static final int NOT_ANSWERED = -1;
	/**
	 * Stays null with the no-arg constructor; the other constructors and getFromCursor create it,
	 * and getAnswers and addAnswerAndSetOrder need it non-null.
	 */
	private ArrayList<Answer> _answersList;

	public Question() {

	}

	/**
	 * canceled counts as true only when it equals 1; 0, 2 or any other value gives false. The exam
	 * id starts at -1 until setExamId is called, and both category names get placeholder labels
	 * while only the sub-category id is set.
	 */
	public Question(int id, int correctId, String question, int order, int subcategory, int canceled) {
		setExamId(-1);
		setId(id);
		setCorrectAnswerId(correctId);
		setQuestion(question);
		setSubCategoryId(subcategory);
		setOrder(order);
		this.setCanceled(canceled == 1 ? true : false);
		setAnsweredCategory(false);
		_answersList = new ArrayList<Answer>();

		this.setMainCategory("Sem categoria");
		this.setSubCategory("Sem sub-categoria");
	}
	
	/**
	 * Unlike the six-argument constructor, this leaves the category names null, the category ids 0
	 * and canceled false.
	 */
	public Question(int id, int correctId, String question, int order) {
		setExamId(-1);
		setId(id);
		setCorrectAnswerId(correctId);
		setQuestion(question);
		setOrder(order);
		_answersList = new ArrayList<Answer>();

	}

	public void setExamId(int examId) {
		this._examId = examId;
	}

	public int getExamId() {
		return this._examId;
	}

	public int getId() {
		return this._id;
	}

	public void setId(int id) {
		this._id = id;
	}

	/*
	 * Id to compare with the right answer id, order to display correctly to the
	 * user.
	 */
	public int getCorrectAnswerId() {
		return this._correctAnswerId;
	}

	public void setCorrectAnswerId(int correctAnswerId) {
		this._correctAnswerId = correctAnswerId;
	}

	public ArrayList<Answer> getAnswers() {
		return this._answersList;
	}

	/**
	 * The answer's order is the list size before insertion: into an empty list the first answer
	 * gets 0 and the next gets 1. Orders stay consecutive only while every answer is added through
	 * this method.
	 */
	public void addAnswerAndSetOrder(Answer answer) {
		answer.setOrder(this._answersList.size());
		this._answersList.add(answer);
	}

	public int getOrder() {
		return this._order;
	}

	public void setOrder(int order) {
		this._order = order;
	}

	public String getSubCategory() {
		return this._subCategory;
	}

	public void setSubCategory(String subCategory) {
		this._subCategory = subCategory;
	}
	
	
	public int getSubCategoryId() {
		return this._subCategoryId;
	}

	public void setSubCategoryId(int subCategoryId) {
		this._subCategoryId = subCategoryId;
	}
	
	public String getMainCategory() {
		return this._mainCategory;
	}
	
	public void setMainCategory(String mainCategory) {
		this._mainCategory = mainCategory;
	}

	public int getMainCategoryId() {
		return this._mainCategoryId;
	}

	public void setMainCategoryId(int mainCategoryId) {
		this._mainCategoryId = mainCategoryId;
	}
	
	public String getQuestion() {
		return this._question;
	}

	public void setQuestion(String question) {
		this._question = question;
	}
	
	
	public void setAuxiliaryText(String title, String auxiliaryText) {
		this._auxiliaryTextTitle = title;
		this._auxiliaryText = auxiliaryText;
	}

	public String getAuxiliaryText() {
		return this._auxiliaryText;
	}
	
	public String getAuxiliaryTextTitle() {
		return this._auxiliaryTextTitle;
	}

	public void setChoosenAnswer(int choosenAnswer) {
		this._choosenAnswer = choosenAnswer;
	}

	public int getChoosenAnswer() {
		return this._choosenAnswer;
	}

	public boolean isCanceled() {
		return _canceled;
	}

	public void setCanceled(boolean canceled) {
		this._canceled = canceled;
	}

	public boolean isAnsweredCategory() {
		return _answeredCategory;
	}

	public void setAnsweredCategory(boolean answeredCategory) {
		this._answeredCategory = answeredCategory;
	}

	/**
	 * Column names differ from the fields: the order goes under qorder, the sub-category under
	 * category and the main category under categoryCategory. getFromCursor must use the same
	 * names. canceled is stored explicitly as 1/0, and answeredCategory is put as a Boolean.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put("id", this._id);
		values.put("examId", this._examId);
		values.put("qorder", this._order);
		values.put("canceled", this._canceled ? 1 : 0);
		values.put("category", this._subCategory);
		values.put("categoryCategory", this._mainCategory);
		values.put("correctAnswer", this._correctAnswerId);
		values.put("choosenAnswer", this._choosenAnswer);
		values.put("question", this._question);
		values.put("auxText", this._auxiliaryText);
		values.put("auxTextTitle", this._auxiliaryTextTitle);
		values.put("answeredCategory", this._answeredCategory);
		values.put("categoryId", this._subCategoryId);
		values.put("categoryCategoryId", this._mainCategoryId);
		
		return values;
	}

	/**
	 * Assigns the private fields directly instead of using setters, and reads only the cursor's
	 * current row, which the caller must have positioned.
	 */
	public static Question getFromCursor(Cursor cursor) {
		Question question = new Question();

		question._id = getCursorValueInt(cursor, "id");
		question._examId = getCursorValueInt(cursor, "examId");
		question._order = getCursorValueInt(cursor, "qorder");
		question._canceled = getCursorValueBoolean(cursor, "canceled");
		question._subCategory = getCursorValueString(cursor, "category");
		question._mainCategory = getCursorValueString(cursor, "categoryCategory");
		question._correctAnswerId = getCursorValueInt(cursor, "correctAnswer");
		question._choosenAnswer = getCursorValueInt(cursor, "choosenAnswer");
		question._question = getCursorValueString(cursor, "question");
		question._auxiliaryTextTitle = getCursorValueString(cursor, "auxTextTitle");
		question._auxiliaryText = getCursorValueString(cursor, "auxText");
		question._answeredCategory = getCursorValueBoolean(cursor, "answeredCategory");
		question._answersList = new ArrayList<Answer>();
		question._subCategoryId = getCursorValueInt(cursor, "categoryId");
		question._mainCategoryId = getCursorValueInt(cursor, "categoryCategoryId");

		return question;
	}

	/**
	 * Any stored value other than 1, including 0 or 2, reads back as false.
	 */
	private static boolean getCursorValueBoolean(Cursor cursor,
			String columnName) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName)) == 1 ? true : false;
	}

	public static String getCursorValueString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}

	public static int getCursorValueInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
	}

	public int getChoosenAnswerReinforcement() {
		return _choosenAnswerReinforcement;
	}

	/**
	 * Kept only in memory; getContentValues does not store it.
	 */
	public void setChoosenAnswerReinforcement(int choosenAnswerReinforcement) {
		this._choosenAnswerReinforcement = choosenAnswerReinforcement;
	}
}
