package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * An exercise question with its answers and the user's choice. The answer list is not part of
 * getContentValues, so answers are stored as separate rows.
 */
public class ExerciseQuestion {

	/**
	 * NOT_ANSWERED is the empty string. Compare chosen answers with equals, because strings read
	 * from a cursor are distinct objects.
	 */
	public static String NOT_ANSWERED = "";
	
	
	/**
	 * Exercise identifier
	 */
	protected String _exerciseId;
	
	/**
	 * Question identifier
	 */
	protected String _id;
	
	/**
	 * Question order
	 */
	protected int _order;
	
	/**
	 * Identifies the correct answer id for this question
	 */
	protected String _correctAnswerId;

    /**
     * Holds the user choice for this question
     */
	protected String _choosenAnswer = NOT_ANSWERED;

    /**
     * Question text
     */
	protected String _question;

    /**
     * Question auxiliary text
     */
    protected String _auxiliaryText;

    /**
     * Question auxiliary text title
     */
    protected String _auxiliaryTextTitle;

	/**
	 * Answer set for this question
	 */
	protected ArrayList<ExerciseAnswer> _answers;

	/**
	 * Default constructor
	 */
	public ExerciseQuestion() {
	}
	
	/**
	 * Base constructor
	 * 
	 * @param questionId Question ID
	 * @param correctAnswerId Correct Answer ID
	 * @param text Question text
	 */
	public ExerciseQuestion(String questionId, String correctAnswerId, String text) {
		// The exercise id starts as the empty string until setExerciseId is called.
		setExerciseId( NOT_ANSWERED );
		setId(questionId);
		setCorrectAnswerId(correctAnswerId);
        setQuestion(text);
		// Only this constructor and getFromCursor create the answer list. After the default
		// constructor the list is null, so setAnswers must supply one before addAnswerAndSetOrder
		// is called.
		_answers = new ArrayList<ExerciseAnswer>();
	}
	
	/**
	 * Sets the current question exercise identifier
	 * @param exerciseId Exercise identifier
	 */
	public void setExerciseId(String exerciseId){
		_exerciseId = exerciseId;
	}

	/**
	 * Gets the current question exercise identifier
	 * @return	The exercise identifier this question belongs to
	 */
	public String getExerciseId(){
		return _exerciseId;
	}
	
	/**
	 * Gets the current question identifier
	 * @return	The question identifier
	 */
	public String getId(){
		return _id;
	}

	/**
	 * Sets the current question identifier
	 * @param id New id
	 */
	public void setId(String id){
		_id = id;
	}

	/**
	 * Gets correct answer id for this question
	 * @return Correct answer identifier
	 */
	public String getCorrectAnswerId(){
		return _correctAnswerId;
	}

	/**
	 * Sets the correct answer id for this question
	 * @param correctAnswerId Correct answer identifier
	 */
	public void setCorrectAnswerId(String correctAnswerId){
		_correctAnswerId = correctAnswerId;
	}

	/**
	 * Gets answer set
	 * @return Array of answers for this question
	 */
	public ArrayList<ExerciseAnswer> getAnswers()
	{
		return _answers;
	}
	
	/**
	 * Sets the answer set for this question
	 * 
	 * @param answers Answer set for this question
	 */
	public void setAnswers(ArrayList<ExerciseAnswer> answers) {
		// Replaces the list that addAnswerAndSetOrder appends to.
		_answers = answers;
	}

	/**
     * Adds an answer to the question and computes its order in relation to the
     * given answer id.
     * 
     * @param answer New answer
     */
    public void addAnswerAndSetOrder( ExerciseAnswer answer ) {
    	// letter of the answer id as a zero-based index ('A' -> 0)
		int idx = answer.getId().toUpperCase().charAt( 0 ) - 65;
		// use number as the order for this one
		answer.setOrder( idx );
		// add this one to the answer collection
		_answers.add( answer );
    }

    /**
     * Gets the question order (display order within the exercise)
     * 
     * @return The question order
     */
	public int getOrder() {
		return _order;
	}

    /**
     * Sets the question order (display order within the exercise)
     * 
     * @param i The question order
     */
	public void setOrder( int i ) {
		this._order = i;
	}

    /**
     * Gets the question text
     * 
     * @return Question text
     */
	public String getQuestion() {
		return _question;
	}

    /**
     * Sets the question text
     * 
     * @param question Question text
     */
	public void setQuestion(String question) {
		this._question = question;
	}

	/**
	 * Sets the answer the user chose. The question will only remember the state
	 * as the index is chosen, not the answer itself
	 * 
	 * @param idx Selected answer index
	 */
	public void setChoosenAnswer(String idx) {
		// Stores whatever string it is given. NOT_ANSWERED ("") means no choice has been made.
		_choosenAnswer = idx;
	}

	/**
	 * Gets the index already chosen. If no index is selected, it will return
	 * NOT_ANSWERED
	 * 
	 * @return The index of the chosen answer, or NOT_ANSWERED if
	 *         the question is not answered
	 */
	public String getChoosenAnswer() {
		return _choosenAnswer;
	}

    /**
     * Gets the object parameters
     * 
     * @return Values that corresponds to each database column
     */
    public ContentValues getContentValues()
    {
    	ContentValues obj = new ContentValues();

		// The "id" column holds the exercise id and "exerciseId" holds the question id.
		// getFromCursor reads them back crosswise in the same way, so the two methods must change
		// together.
		obj.put("id", _exerciseId);
    	obj.put("exerciseId", _id);
    	obj.put("eOrder", _order);
    	obj.put("correctAnswerId", _correctAnswerId);
    	obj.put("choosenAnswer", _choosenAnswer);
        obj.put("question", _question);
        obj.put("auxiliaryText", _auxiliaryText);
        obj.put("auxiliaryTextTitle", _auxiliaryTextTitle);

		return obj;
    }
	
	/**
	 * Creates an Question object wrapping cursor values
	 * 
	 * @param rs Result set
	 * @return Question as recognized from Cursor values
	 */
	public static ExerciseQuestion getFromCursor( Cursor rs) {
		ExerciseQuestion obj = new ExerciseQuestion();
		obj._id = ExerciseQuestion.getCursorValueString( rs, "exerciseId" );
		obj._exerciseId = ExerciseQuestion.getCursorValueString( rs, "id" );
		obj._order = ExerciseQuestion.getCursorValueInt( rs, "eOrder" );
		obj._correctAnswerId = ExerciseQuestion.getCursorValueString( rs, "correctAnswerId" );
		// Answers are not read from this row, so the list starts empty.
		obj._answers = new ArrayList<ExerciseAnswer>();
		obj._choosenAnswer = ExerciseQuestion.getCursorValueString( rs, "choosenAnswer" );
        obj._question = ExerciseQuestion.getCursorValueString( rs, "question" );
        obj._auxiliaryText = ExerciseQuestion.getCursorValueString( rs, "auxiliaryText" );
        obj._auxiliaryTextTitle = ExerciseQuestion.getCursorValueString( rs, "auxiliaryTextTitle" );
		return obj;
	}
	
	/**
	 * Gets a value from a Cursor
	 * 
	 * @param rs Result set
	 * @param columnName Parameter to extract
	 * @return String value from this column
	 */
	static public String getCursorValueString( Cursor rs, String columnName )
	{
		return rs.getString( rs.getColumnIndexOrThrow( columnName) );
	}
	
	/**
	 * Gets a value from a Cursor
	 * 
	 * @param rs Result set
	 * @param columnName Parameter to extract
	 * @return Integer value from this column
	 */
	static public int getCursorValueInt( Cursor rs, String columnName )
	{
		return rs.getInt( rs.getColumnIndexOrThrow( columnName) );
	}
}
