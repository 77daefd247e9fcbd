/*
 * Holds one calendar entry as strings plus a day count, and converts it to and from an Android
 * SQLite row. getContentValues builds a row keyed by column name, and getFromCursor reads those
 * same columns back from the cursor's current row. daysLeft takes part in neither conversion, so
 * it lives only in memory and in Java serialization, and must be supplied through the constructor
 * or setDaysLeft after loading.
 */
package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class DrabezaCalendar implements Serializable{

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every argument except daysLeft is a String, so swapping two positional arguments (for
	 * example vacancies and enrollmentUntil) still compiles and silently stores values in the
	 * wrong fields. The int daysLeft is widened to the long field.
	 */
	public DrabezaCalendar (String id, String salary, String announcement, String state, String enrollmentUntil, String vacancies, String position, String organizer, String institution, String notified, int daysLeft) {

		this.id = id;
		this.salary = salary;
		this.announcement = announcement;
		this.state = state;
		this.organizer = organizer;
		this.vacancies = vacancies;
		this.enrollmentUntil = enrollmentUntil;
		this.position = position;
		this.institution = institution;
		this.notified = notified;
		this.daysLeft = daysLeft;
		
	}
	
	/**
	 * Used by getFromCursor; until setters run, the fields are null except notified ("") and
	 * daysLeft (0).
	 */
	public DrabezaCalendar(){}
	
	private String id;
	private String salary;
	private String announcement;
	private String state;
	private String organizer;
	private String vacancies;
	private String enrollmentUntil;
	private String institution;
	/**
	 * Starts as "" only for the no-arg constructor; both the full constructor and getFromCursor
	 * overwrite it with whatever they are given.
	 */
	private String notified = "";
	private String position;
	/**
	 * Not written by getContentValues or read by getFromCursor, so a row loaded from the database
	 * always comes back with 0 here.
	 */
	private long daysLeft;
	
	/**
	 * Keys must match the column names getFromCursor reads, or a saved entry cannot be loaded
	 * back.
	 */
	public ContentValues getContentValues(){
		ContentValues values = new ContentValues();
		values.put("state", state);
		values.put("id", id);
		values.put("enrollmentUntil", enrollmentUntil);
		values.put("organizer", organizer);
		values.put("salary", salary);
		values.put("announcement", announcement);
		values.put("position", position);
		values.put("vacancies", vacancies);
		values.put("institution", institution);
		values.put("notified", notified);
		return values;
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a query
	 * projection that omits a column fails here instead of yielding a missing value.
	 */
	public static String getCursorValueString(Cursor cursor, String columnName){
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}
	
	/**
	 * Reads only the row the cursor currently points at; the caller must position it first (for
	 * example with moveToFirst) and remains responsible for moving and closing it.
	 */
	public static DrabezaCalendar getFromCursor(Cursor cursor) {
		DrabezaCalendar drabezaCalendar = new DrabezaCalendar();
		drabezaCalendar.setId(getCursorValueString(cursor, "id"));
		drabezaCalendar.setSalary(getCursorValueString(cursor, "salary"));
		drabezaCalendar.setAnnouncement(getCursorValueString(cursor, "announcement"));
		drabezaCalendar.setEnrollmentUntil(getCursorValueString(cursor, "enrollmentUntil"));
		drabezaCalendar.setInstitution(getCursorValueString(cursor, "institution"));
		drabezaCalendar.setPosition(getCursorValueString(cursor, "position"));
		drabezaCalendar.setState(getCursorValueString(cursor, "state"));
		drabezaCalendar.setOrganizer(getCursorValueString(cursor, "organizer"));
		drabezaCalendar.setVacancies(getCursorValueString(cursor, "vacancies"));
		drabezaCalendar.setNotified(getCursorValueString(cursor, "notified"));
		return drabezaCalendar;
	}
	
	public void setOrganizer(String organizer){
		this.organizer = organizer;
	}
	
	public void setState(String state){
		this.state = state;
	}
	
	public void setAnnouncement(String announcement){
        this.announcement = announcement;
    }
	
	public void setId(String id){
        this.id = id;
    }

	public void setNotified(String notified) {
		this.notified = notified;
	}
	
	public String getNotified() {
		return notified;
	}
	
	public void setDaysLeft(long daysLeft) {
		this.daysLeft = daysLeft;
	}
	
	public long getDaysLeft() {
		return daysLeft;
	}
	
	public void setEnrollmentUntil(String enrollmentUntil) {
		this.enrollmentUntil = enrollmentUntil;
	}

	public void setVacancies(String vacancies) {
		this.vacancies = vacancies;
	}
	
	public void setSalary(String salary) {
		this.salary = salary;
	}

	public void setPosition(String position) {
		this.position = position;
	}
	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getId(){
		return this.id;
	}
	
	public String getInstitution(){
		return this.institution;
	}
	
	
	public String getVacancies(){
		return this.vacancies;
	}
	
	
	public String getEnrollmentUntil(){
		return this.enrollmentUntil;
	}

	public String getOrganizer(){
		return this.organizer;
	}

	public String getAnnouncement(){
		return this.announcement;
	}
	
	public String getPosition() {
		return this.position;
	}
	
	public String getState() {
		return this.state;
	}
	
	public String getSalary() {
		return this.salary;
	}
	
}
