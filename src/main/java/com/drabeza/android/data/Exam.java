package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

/**
 * Application base object
 */
public class Exam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the only values the constructor stores in _finished, and the field is written as
	 * an integer to the "finished" column.
	 */
	static public final int UNFINISHED = 0;
	static public final int FINISHED = 1;

	int	_finished;

	/**
	 * Exam identifier
	 */
	int	_id;
	/**
	 * Exam start date
	 */
	Date _startDate;
	/**
	 * Exam End date
	 */
	Date _endDate;
	/**
	 * Exam logged position
	 */
	String _position;
	/**
	 * Exam elapsed time
	 */
	long _elapsedTime;
	/**
	 * total number of questions
	 */
	int _numberOfQuestions;
	/**
	 * Number of right answers
	 */
	int _numberOfRightAnswers;

	/**
	 * Main Constructor
	 */
	public Exam(
			int examId,
			Date startDate,
			long elapsedTime,
			int finished,
			String position,
			Date endDate,
			int numberOfQuestions,
			int numberOfRightAnswers ){

		_id = examId;
		_elapsedTime = elapsedTime;
		_startDate = startDate;
		// Any positive value counts as finished and zero or negative as unfinished. For example, 3
		// becomes 1 and -1 becomes 0.
		_finished = finished > 0 ? FINISHED : UNFINISHED;

		_position = position;

		_endDate = endDate;
		_numberOfQuestions = numberOfQuestions;
		_numberOfRightAnswers = numberOfRightAnswers;
	}

	/**
	 * Gets the object parameters
	 * @return Values that corresponds to each database column
	 */
	public ContentValues getContentValues()
	{
		ContentValues obj = new ContentValues();
		obj.put( "id",				_id 	);
		// Both dates are stored as epoch milliseconds through getTime. A null start or end date
		// throws NullPointerException here, so both must be set before saving.
		obj.put( "startDate",  		_startDate.getTime() 	);
		obj.put( "elapsedTime", 	_elapsedTime	 	);
		obj.put( "finished",		_finished );
		obj.put( "position",		_position );
		// The end date goes to the "conclusionDate" column, which getFromCursor reads back into
		// _endDate.
		obj.put( "conclusionDate",  _endDate.getTime() 	);
		obj.put( "numQuestions",	_numberOfQuestions	 	);
		obj.put( "rightAnswers",	_numberOfRightAnswers );

		return  obj;
	}

	/**
	 * Creates an Exam object wrapping cursor values
	 * @param rs Result set
	 * @return Exam as recognized from Cursor values
	 */
	public static Exam getFromCursor( Cursor rs )
	{
		int id = getCursorValueInt( rs, "id" );
		// getDate rebuilds each Date from the stored milliseconds. A stored 0 becomes the epoch
		// start, not null.
		Date startDate = getDate( getCursorValueLong( rs, "startDate" ) );
		long elapsedTime = getCursorValueLong( rs, "elapsedTime" );
		int finished = getCursorValueInt( rs, "finished" );
		String position = getCursorValueString( rs, "position" );
		Date endDate = getDate( getCursorValueLong( rs, "conclusionDate" ) );
		int numberOfQuestions = getCursorValueInt( rs, "numQuestions" );
		int rightAnswers = getCursorValueInt( rs, "rightAnswers" );

		Exam obj = new Exam( id,
				startDate,
				elapsedTime,
				finished,
				position,
				endDate,
				numberOfQuestions,
				rightAnswers );

		return obj;
	}

	/**
	 * Get date from long value
	 * @param date Long value from Date
	 * @return Date object encapsulating time
	 */
	public static Date getDate( long date )
	{
		return new Date( date );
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

	/**
	 * Gets a value from a Cursor
	 * @param rs Result set
	 * @param columnName Parameter to extract
	 * @return long value from this column
	 */
	static public long getCursorValueLong( Cursor rs, String columnName )
	{
		return rs.getLong( rs.getColumnIndexOrThrow( columnName) );
	}

	/**
	 * @param elapsedTime the elapsedTime to set
	 */
	public void setElapsedTime( long elapsedTime) {
		this._elapsedTime = elapsedTime;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return _startDate;
	}

	/**
	 * @return the elapsedTime
	 */
	public long getElapsedTime() {
		return _elapsedTime;
	}
	/**
	 * @return the position
	 */
	public String getPosition() {
		return _position;
	}
	/**
	 * @return the conclusion date
	 */
	public Date getConclusionDate() {
		return _endDate;
	}

	/**
	 * @return the _id
	 */
	public int getId() {
		return _id;
	}

	public void setRightAnswers(int rightAnswers){
		_numberOfRightAnswers = rightAnswers;
	}

	/**
	 * Gets total number of questions on this Exam
	 * @return total number of questions
	 */
	public int getTotalNumberOfQuestions()
	{
		return _numberOfQuestions;
	}

	/**
	 * Gets number of questions answered correctly
	 * @return number of right answers
	 */
	public int getNumberOfRightAnswers()
	{
		return _numberOfRightAnswers;
	}

	/**
	 * Gets the finishing condition for this exam
	 * @return exam is finished
	 */
	public boolean getIsFinished()
	{
		return _finished == FINISHED;
	}

	/**
	 * Set finished
	 *
	 * @param finished New finished value
	 */
	public void setFinished( int finished )
	{
		// Unlike the constructor, this stores the value unchanged. getIsFinished is true only for
		// exactly 1, so setFinished(2) reads as unfinished.
		_finished = finished;
	}
}
