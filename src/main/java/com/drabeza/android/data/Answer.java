package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Plain row object for one answer. getContentValues and getFromCursor use the same five column
 * names, so renaming a column means changing both.
 */
public class Answer {
	/**
	 * Answer order
	 */
	int _order;
	/**
	 * Answer identifier
	 */
	int _answerId;
	/**
	 * Question Identifier
	 */
	int _questionId;
	/**
	 * Answer text
	 */
	String _text;
	/**
	 * Exam identifier
	 */
	int _examId;
    /**
     * Default constructor
     */
    public Answer()
    {
    	
    }
    /**
     * Main constructor
     * @param answerId Answer identifier
     * @param questionId Question identifier
     * @param text Text
     */
    public Answer( 
    		int 	answerId, 
    		int 	questionId, 
    		String 	text)
    {
    	_answerId = answerId;
    	_questionId = questionId;
    	_text = text;
    	// The exam id stays 0 until setExamId is called, and getContentValues writes that 0 as is.
    	_examId = 0;
    }
    /**
     * Sets answer display order  
     * @param newOrder New order
     */
    public void setOrder( int newOrder )
    {
    	// The order defaults to 0 for an answer that never gets setOrder.
    	_order = newOrder;
    }
    /**
     * Gets answer display order
     * @return The order
     */
    public int getOrder(  )
    {
    	return _order;
    }
    /**
     * Gets answer text
     * @return Answer text
     */
    public String getText(  )
    {
    	return _text;
    }
    /**
     * Gets question identifier
     * @return question identifier
     */
    public int getQuestionIdentifier( )
    {
    	return _questionId;
    }
    /**
     * Sets the exam id
     * @param examId New id
     */
    public void setExamId( int examId )
    {
    	_examId = examId;
    }
    /**
     * Gets the object parameters
     * @return Values that corresponds to each database column
     */
    public ContentValues getContentValues()
    {
    	ContentValues obj = new ContentValues();
		obj.put( "id",			_answerId 	);
		obj.put( "examId",		_examId 	);
		// The column is named "aorder", not "order", and getFromCursor reads that same name back.
		obj.put( "aorder",		_order	 	); 
		obj.put( "questionId",	_questionId );
		obj.put( "text",		_text );
		
		return obj;
    }
	/**
	 * Creates an Answer object wrapping cursor values
	 * @param rs Result set
	 * @return Answer as recognized from Cursor values
	 */
	public static Answer getFromCursor( Cursor rs )
	{
		Answer obj = new Answer();
		obj._answerId =		getCursorValueInt( rs, "id" );
		obj._examId = 		getCursorValueInt( rs, "examId" );
		obj._order = 		getCursorValueInt( rs, "aorder" ); 
		obj._questionId = 	getCursorValueInt( rs, "questionId" );
		obj._text = 	 	getCursorValueString( rs, "text" );
		
		return obj;
	}
	/**
	 * Gets a value from a Cursor 
	 * @param rs Result set
	 * @param columnName Parameter to extract
	 * @return String value from this column
	 */
	static public String getCursorValueString( Cursor rs, String columnName )
	{
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column.
		// The cursor must already be positioned on a row.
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
	 * Gets exam identifier
	 * @return Exam identifier
	 */
	public int getExamId() {
		return _examId;
	}
	/**
	 * Gets answer identifier
	 * @return Answer identifier
	 */
	public int getId() {
		return _answerId;
	}
}
