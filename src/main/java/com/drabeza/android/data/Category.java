/*
 * A Serializable value object for one category of study material that carries display text, counts
 * kept as strings, image and JSON URLs and progress state, and maps them to and from database
 * rows. getContentValues writes each field under a column key, and getFromCursor reads the same
 * keys back from the cursor's current row, so the two must change together. The exercisesFinished
 * field travels under the column name "finished" in both directions.
 */
package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String teacher;
	private String numberQuestions;
	private String numberEbooks;
	/**
	 * The other string fields start as null, but this one starts empty, so an object built with
	 * the no-argument constructor reports "" for the video count until a setter runs.
	 */
	private String numberVideos = "";
	private String thumbnailImageUrl;
	private String details;
	private String coverImageUrl;
	private String questionsJsonUrl;
	private String lessonsJsonUrl;
	private int position;
	private String exercisesFinished;
	private String nextLesson;
	private float progress;
	private String firstLesson;
	private String color;
	private int exercisesToDo;

	public void setImageList(ArrayList<String> imageList){
		ArrayList<String> returnList = new ArrayList<String>();
		for(int i=0;i<imageList.size();i++){
			if(imageList.get(i).startsWith("http")){
				String url = imageList.get(i).replace(" ", "%20");

				returnList.add(url);
			}
		}
	}

	public Category()
	{
		
	}
	/**
	 * The parameters arrive in a different order from the field list, and most are strings, so
	 * callers must match this order exactly; a swapped pair still compiles. The id is not a
	 * parameter and stays null until setId is called.
	 */
	public Category(String numberQuestions, String color, String thumbnailImageUrl, String questionsJsonUrl, String lessonsJsonUrl, String teacher, String numberEbooks, String name, String coverImageUrl, String details, int position, String numberVideos, String finished, String nextLesson, float progress, String firstLesson, String exercisesFinished, int exercisesToDo) {
		this.name = name;
		this.teacher = teacher;
		this.numberEbooks = numberEbooks;
		this.details = details;
		this.numberQuestions = numberQuestions;
		this.color = color;
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.lessonsJsonUrl = lessonsJsonUrl;
		this.questionsJsonUrl = questionsJsonUrl;
		this.coverImageUrl = coverImageUrl;
		this.numberVideos = numberVideos;
		this.exercisesFinished = exercisesFinished;
		this.position = position;
		this.nextLesson = nextLesson;
		this.progress = progress;
		this.firstLesson = firstLesson;
		this.exercisesToDo = exercisesToDo;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setNumberQuestions(String number){
		this.numberQuestions = number;
	}

	public void setNumberEbooks(String number){
		this.numberEbooks = number;
	}

	public void setExercisesFinished(String number){
		this.exercisesFinished = number;
	}

	public void setExercisesToDo(int exercises){this.exercisesToDo = exercises;}
	public int getExercisesToDo(){return exercisesToDo;}

	public void setPosition(int index){this.position = index;}
	public int getPosition(){return position;}

	public void setNextLesson(String nextLesson){this.nextLesson = nextLesson;}
	public String getNextLesson(){return nextLesson;}

	public void setFirstLesson(String firstLesson){this.firstLesson = firstLesson;}
	public String getFirstLesson(){return firstLesson;}

	public void setLessonsJsonUrl(String url){this.lessonsJsonUrl = url;}
	/**
	 * Returns the same field as getLessonsJsonUrl.
	 */
	public String getLessonJsonUrl(){return lessonsJsonUrl;}

	public void setQuestionsJsonUrl(String url){this.questionsJsonUrl = url;}

	public void setProgress(float progress){this.progress = progress;}
	public float getProgress(){return progress;}

	public String getExercisesFinished(){return exercisesFinished;}

	public void setNumberVideos(String number){
		this.numberVideos = number;
	}

	public void setCoverImageUrl(String coverImageUrl){
		this.coverImageUrl = coverImageUrl;
	}

	public void setColor(String color){
		this.color = color;
	}

	public String getNumberQuestions(){
		return numberQuestions;
	}

	public String getNumberVideos(){
		return numberVideos;
	}

	public String getNumberEbooks(){
		return numberEbooks;
	}

	public String getColor(){
		return color;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return this.id;
	}

	public void setTeacher(String teacher)
	{
		this.teacher = teacher;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl)
	{
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

    /**
     * Keys are the table's column names; position and exercisesToDo go in as int, progress as
     * float and the rest as strings, and null strings are stored as null values.
     */
    public ContentValues getContentValues(){
        ContentValues obj = new ContentValues();
        obj.put("id", id);
        obj.put("name", name);
        obj.put("teacher", teacher);
        obj.put("numberEbooks", numberEbooks);
        obj.put("numberQuestions", numberQuestions);
        obj.put("thumbnailImageUrl", thumbnailImageUrl);
        obj.put("questionsJsonUrl", questionsJsonUrl);
        obj.put("lessonsJsonUrl", lessonsJsonUrl);
        obj.put("details", details);
        obj.put("numberVideos", numberVideos);
        obj.put("position", position);
        // exercisesFinished is stored under "finished", the same key that getFromCursor reads it
        // back from.
        obj.put("finished", exercisesFinished);
        obj.put("nextLesson", nextLesson);
        obj.put("progress", progress);
        obj.put("coverImageUrl", coverImageUrl);
        obj.put("color", color);
        obj.put("firstLesson", firstLesson);
        obj.put("exercisesToDo", exercisesToDo);

        return obj;
    }

	/**
	 * Creates a Category object wrapping cursor values
	 * @param rs Result set
	 * @return Category as recognized from Cursor values
	 */
	public static Category getFromCursor( Cursor rs ) {

		// Reads the cursor's current row, so the caller must already have moved the cursor onto a
		// row. getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so
		// the query must select all eighteen columns read here.
		Category obj= new Category();
		obj.id = getCursorValueString( rs, "id" );
		obj.name = getCursorValueString( rs, "name" );
		obj.teacher = getCursorValueString( rs, "teacher" );
		obj.numberEbooks = getCursorValueString( rs, "numberEbooks" );
		obj.thumbnailImageUrl = getCursorValueString( rs, "thumbnailImageUrl" );
		obj.questionsJsonUrl = getCursorValueString( rs, "questionsJsonUrl" );
		obj.lessonsJsonUrl = getCursorValueString( rs, "lessonsJsonUrl" );
		obj.coverImageUrl = getCursorValueString( rs, "coverImageUrl" );
		obj.details = getCursorValueString( rs, "details" );
		// Numeric columns are read directly by type rather than through the string helper;
		// progress uses getFloat to match the float that getContentValues puts.
		obj.position = rs.getInt(rs.getColumnIndexOrThrow("position"));
		obj.numberVideos = getCursorValueString( rs, "numberVideos" );
		obj.numberQuestions = getCursorValueString( rs, "numberQuestions" );
		obj.exercisesFinished = getCursorValueString( rs, "finished" );
		obj.nextLesson = getCursorValueString( rs, "nextLesson" );
		obj.firstLesson = getCursorValueString( rs, "firstLesson" );
		obj.progress = rs.getFloat( rs.getColumnIndexOrThrow("progress") );
		obj.color = getCursorValueString( rs, "color" );
		obj.exercisesToDo = rs.getInt( rs.getColumnIndexOrThrow("exercisesToDo") );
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
		// Looks the column up by name on each call, so reading a row does one name lookup per
		// field.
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
     * @return the name
     */
    public String getName() {
        return name;
    }

	/**
	 * @return the coverImageUrl
	 */
	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	/**
	 * @return the lessonsJsonUrl
	 */
	public String getLessonsJsonUrl() {
		return lessonsJsonUrl;
	}

	/**
	 * @return the questionsJsonUrl
	 */
	public String getQuestionsJsonUrl() {
		return questionsJsonUrl;
	}

    /**
     * @return the thumbnailImageUrl
     */
    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

	/**
	 * @return the teacher names
	 */
	public String getTeacher() {
		return teacher;
	}
	/**
	 * Sets the details text, which getContentValues writes under "details" and getFromCursor reads
	 * back from that column.
	 */
	public void setIDetails( String details ) {
		this.details = details;
	}
}
