package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Per-exercise progress record. The id, position and both counts map to the columns shared by
 * getContentValues and getFromCursor.
 */
public class Exercise {

	/**
	 * Identifier for none Id value setted
	 */
	public static final int NO_ID = -1;
	/**
	 * NO_ID marks an exercise that has no id yet. If it is never set, getContentValues writes -1
	 * as the id.
	 */
	private int _id = NO_ID;
	private int _numberOfQuestions = 0;
	private int _numberOfRightAnswers = 0;
	private String _position;
	
	/**
	 * Default constructor
	 */
	public Exercise() {}

	/**
	 * Main constructor
	 * 
	 * @param exerciseId Exercise id
	 * @param position Exercise position
	 * @param numberOfQuestions Exercise total number of questions
	 * @param numberOfRightAnswers Number right questions on the exercise
	 */
	public Exercise(int exerciseId, String position, int numberOfQuestions, int numberOfRightAnswers) {
		this._id = exerciseId;
		this._position = position;
		this._numberOfQuestions = numberOfQuestions;
		this._numberOfRightAnswers = numberOfRightAnswers;
	}

	/**
	 * Sets the exercise id
	 * 
	 * @param id
	 * @return E reference for this
	 */
	public Exercise setId(int id) {
		// Setters return this so calls can be chained, as in new
		// Exercise().setId(3).setPosition("1").
		this._id = id;
		return this;
	}

	/**
	 * Gets the exercise Id
	 * 
	 * @return The exercise Id
	 */
	public int getId() {
		return this._id;
	}

	/**
	 * Sets the position(progress) of the user on this exercise
	 * 
	 * @param position Exercise position
	 * @return E reference for this object
	 */
	public Exercise setPosition(String position) {
		this._position = position;
		return this;
	}
	
	/**
	 * Gets the exercise position(progress), i.e. the number of the current
	 * question the user is on this exercise
	 * 
	 * @return The exercise position
	 */
	public String getPosition() {
		// The position is text and stays null until it is set by the constructor, the setter or a
		// cursor.
		return this._position;
	}
	
	/**
	 * Sets the number of right answers on an exercise
	 * 
	 * @param rightAnswers
	 * @return E reference for this object
	 */
	public Exercise setRightAnswers(int rightAnswers) {
		this._numberOfRightAnswers = rightAnswers;
		return this;
	}
	
	/**
	 * Gets the number of right answers of an exercise
	 * 
	 * @return Number of right answers
	 */
	public int getRightAnswers() {
		return this._numberOfRightAnswers;
	}
	
	/**
	 * Sets the total number of questions of an exercise
	 * 
	 * @param numberOfQuestions
	 * @return E reference for this object
	 */
	public Exercise setNumberOfQuestions(int numberOfQuestions) {
		this._numberOfQuestions = numberOfQuestions;
		return this;
	}
	
	/**
	 * Gets the total number of questions of an exercise
	 * 
	 * @return Total number of questions
	 */
	public int getNumberOfQuestions() {
		return this._numberOfQuestions;
	}
	
    /**
     * Gets the object parameters
     * @return Values that corresponds to each database column
     */
    public ContentValues getContentValues()
    {
    	ContentValues obj = new ContentValues();
		// These keys must match the names read in getFromCursor.
		obj.put( "id",						_id 				);
		obj.put( "position",				_position	 		);
		obj.put( "numberOfQuestions",  		_numberOfQuestions 	); 
		obj.put( "numberOfRightAnswers",	_numberOfRightAnswers);
		
		return obj;
    }
	
	/**
	 * Creates an Exercise object wrapping cursor values
	 * @param rs Result set
	 * @return Exercise as recognized from Cursor values
	 */
	public static Exercise getFromCursor( Cursor rs ) {
		Exercise question = new Exercise();
		// Each lookup throws IllegalArgumentException if the cursor lacks that column.
		question._id = Exercise.getCursorValueInt( rs, "id" );
		question._position = Exercise.getCursorValueString( rs, "position" );
		question._numberOfQuestions = Exercise.getCursorValueInt( rs, "numberOfQuestions" ); 
		question._numberOfRightAnswers = Exercise.getCursorValueInt( rs, "numberOfRightAnswers" );
		return question;
	}

	/**
	 * Gets a value from a Cursor 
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
	 * @param rs Result set
	 * @param columnName Parameter to extract
	 * @return Integer value from this column 
	 */
	static public int getCursorValueInt( Cursor rs, String columnName )
	{
		return rs.getInt( rs.getColumnIndexOrThrow( columnName) );
	}
	
}
