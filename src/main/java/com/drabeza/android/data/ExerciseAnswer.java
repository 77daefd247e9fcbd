package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Answer row for an exercise. Unlike Answer, the ids are strings and the order column is "aOrder".
 */
public class ExerciseAnswer {
		
		/**
		 * Exercise question Identifier
		 */
		private String _questionId;
	
		/**
		 * Answer order
		 */
		private int _order;

		/**
		 * Answer identifier
		 */
		private String _answerId;
		
		/**
		 * Answer text
		 */
		private String _text;
		
		/**
		 * Exercise identifier
		 */
		private String _exerciseId;
		
	    /**
	     * Default constructor
	     */
	    public ExerciseAnswer() {	
	    }
	    
	    /**
	     * Base constructor
	     * @param answerId Answer identifier
	     * @param questionId Question identifier
	     * @param text Text
	     */
	    public ExerciseAnswer( String answerId, String questionId, String text ) {
	
	    	_answerId = answerId;
	    	_questionId = questionId;
	    	_text = text;
	    	// The base constructor starts the exercise id as "". The default constructor leaves it
	    	// null until getFromCursor or setExerciseId fills it.
	    	_exerciseId = "";
	    }
	    
	    /**
	     * Sets answer display order  
	     * @param newOrder New order
	     */
	    public void setOrder( int newOrder ) {
	    	// ExerciseQuestion.addAnswerAndSetOrder derives the order from the upper-cased first
	    	// letter of the id: "a" or "A" gives 0 and "C" gives 2. An empty id throws there.
	    	_order = newOrder;
	    }
	    
	    /**
	     * Gets answer display order
	     * @return The order
	     */
	    public int getOrder() {
	    	return _order;
	    }
	    
	    /**
	     * Gets answer text
	     * @return Answer text
	     */
	    public String getText() {
	    	return _text;
	    }
	
	    /**
	     * Gets question identifier
	     * @return question identifier
	     */
	    public String getExerciseQuestionId() {
	    	return _questionId;
	    }
		
		/**
	     * Sets the exercise id
	     * @param examId New id
	     */
	    public void setExerciseId( String examId ) { 
	    	_exerciseId = examId; 
	    }
	    
	    /**
	     * Gets exercise identifier
	     * @return Exercise identifier
	     */
	    public String getExerciseId() {
	    	return _exerciseId;
	    }
	    
	    /**
	     * Gets answer identifier
	     * @return Answer identifier
	     */
	    public String getId() {
	    	return _answerId;
	    }
	    
	    /**
	     * Gets the object parameters
	     * @return Values that corresponds to each database column
	     */
	    public ContentValues getContentValues() {
	    
	    	ContentValues obj = new ContentValues();
			obj.put( "id",			_answerId 	);
			obj.put( "questionId",	_questionId );
			// The column name "aOrder" must match the one read in getFromCursor.
			obj.put( "aOrder",		_order	 	); 
			obj.put( "exerciseId", 	_exerciseId );
			obj.put( "text",		_text 		);
			
			return obj;
	    }
	    
		/**
		 * Creates an Answer object wrapping cursor values
		 * @param rs Result set
		 * @return Answer as recognized from Cursor values
		 */
		public static ExerciseAnswer getFromCursor( Cursor rs ) {
		
			ExerciseAnswer obj = new ExerciseAnswer();
			obj._answerId =			getCursorValueString( rs, "id" 			);
			obj._questionId =		getCursorValueString( rs, "questionId" 	);
			obj._order = 			getCursorValueInt( rs, 	  "aOrder" 		); 
			obj._exerciseId =		getCursorValueString( rs, "exerciseId" 	);
			obj._text = 	 		getCursorValueString( rs, "text" 		);
			
			return obj;
		}
		
		/**
		 * Gets a value from a Cursor 
		 * @param rs Result set
		 * @param columnName Parameter to extract
		 * @return String value from this column
		 */
		static public String getCursorValueString( Cursor rs, String columnName ) {	
			// Throws IllegalArgumentException if the cursor lacks the column.
			return rs.getString( rs.getColumnIndexOrThrow( columnName) );
		}
		/**
		 * Gets a value from a Cursor 
		 * @param rs Result set
		 * @param columnName Parameter to extract
		 * @return Integer value from this column 
		 */
		static public int getCursorValueInt( Cursor rs, String columnName ) {	
			return rs.getInt( rs.getColumnIndexOrThrow( columnName) );
		}
}
