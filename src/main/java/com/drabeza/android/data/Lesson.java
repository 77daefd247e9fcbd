/*
 * Holds one lesson as strings (ids, URLs, text and status flags) plus an Integer position and
 * progress, and converts it to and from an Android SQLite row. getContentValues writes the fields
 * under column names equal to the field names, and getFromCursor reads the same columns back from
 * the cursor's current row. progress is not part of either conversion, so it exists only in memory
 * and Java serialization and is 0 after construction or loading until setProgress is called.
 * Status values such as ebookRead, videoWatched, downloaded and finished are plain strings whose
 * encoding is up to the callers.
 */
package com.drabeza.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class Lesson implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Parameters come in a different order from the fields and all but position are Strings, so
	 * swapped positional arguments compile unnoticed. progress is reset to 0 here regardless of
	 * any earlier state.
	 */
	public Lesson(
			String videoStreamUrl, 
			String ebook, 
			String title,
			String videoDownloadUrl, 
			String accountType, 
			String home, 
			String id, 
			String contentId, 
			String imageUrl, 
			String details, 
			String categoryId, 
			String ebookRead,
			String videoWatched,
			String downloaded,
			Integer position, 
			String finished) {
		
		this.videoStreamUrl = videoStreamUrl;
		this.ebook = ebook;
		this.videoDownloadUrl = videoDownloadUrl;
		this.accountType = accountType;
		this.home = home;
		this.id = id;
		this.position = position;
		this.contentId = contentId;
		this.imageUrl = imageUrl;
		this.finished = finished;
		this.title = title;
		this.details = details;
		this.categoryId = categoryId;
		this.ebookRead = ebookRead;
		this.videoWatched = videoWatched;
		this.downloaded = downloaded;
		this.progress = 0;
	}
	
	/**
	 * Used by getFromCursor; all fields start null except progress, which its initializer sets to
	 * 0.
	 */
	public Lesson(){}

	private String contentId;
	private String imageUrl;
	private String finished;
	private String title;
	/**
	 * Boxed, so it can be null when built by the no-arg constructor and setPosition is never
	 * called.
	 */
	private Integer position;
	private String details;
	private String videoStreamUrl;
	private String ebook;
	private String videoDownloadUrl;
	private String home;
	private String id;
	private String accountType;
	private String categoryId;
	private String ebookRead;
	private String videoWatched;
	private String downloaded;
	/**
	 * In-memory only; neither getContentValues nor getFromCursor touches it.
	 */
	private Integer progress = 0;
	
	/**
	 * Column keys equal the field names and must stay in step with getFromCursor; progress is
	 * deliberately absent.
	 */
	public ContentValues getContentValues(){
		ContentValues values = new ContentValues();
		
		values.put("title", title);
		values.put("imageUrl", imageUrl);
		values.put("details", details);
		values.put("ebook", ebook);
		values.put("videoStreamUrl", videoStreamUrl);
		values.put("videoDownloadUrl", videoDownloadUrl);
		values.put("position", position);
		values.put("contentId", contentId);
		values.put("id", id);
		values.put("position", position);
		values.put("home", home);
		values.put("categoryId", categoryId);
		values.put("ebookRead", ebookRead);
		values.put("videoWatched", videoWatched);
		values.put("accountType", accountType);
		values.put("downloaded", downloaded);
		values.put("finished", finished);
		
		
		
		return values;
	}
	
	/**
	 * Reads only the cursor's current row, so the caller must position the cursor first. Every
	 * column except position goes through getCursorValueString, so a missing column throws
	 * IllegalArgumentException.
	 */
	public static Lesson getFromCursor(Cursor cursor) {
		Lesson specialist = new Lesson();
		specialist.setId(getCursorValueString(cursor, "id"));
		specialist.setTitle(getCursorValueString(cursor, "title"));
		specialist.setAccountType(getCursorValueString(cursor, "accountType"));
		specialist.setContentId(getCursorValueString(cursor, "contentId"));
		specialist.setEbook(getCursorValueString(cursor, "ebook"));
		specialist.setHome(getCursorValueString(cursor, "home"));
		specialist.setAccountType(getCursorValueString(cursor, "accountType"));
		specialist.setVideoDownloadUrl(getCursorValueString(cursor, "videoDownloadUrl"));
		specialist.setDetails(getCursorValueString(cursor, "details"));
		specialist.setVideoStreamUrl(getCursorValueString(cursor, "videoStreamUrl"));
		specialist.setVideoWatched(getCursorValueString(cursor, "videoWatched"));
		specialist.setEbookRead(getCursorValueString(cursor, "ebookRead"));
		// position is the one column read with getInt, and the int result is autoboxed into the
		// Integer field.
		specialist.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
		specialist.setDownloaded(getCursorValueString(cursor, "downloaded"));
		specialist.setImageUrl(getCursorValueString(cursor, "imageUrl"));
		specialist.setCategoryId(getCursorValueString(cursor, "categoryId"));
		specialist.setFinished(getCursorValueString(cursor, "finished"));
		
		
		return specialist;
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the cursor's
	 * projection.
	 */
	public static String getCursorValueString (Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}
	
	public void setDetails(String details) {
		this.details = details;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getContentId(){
		return contentId;
	}
	
	public String getImageUrl(){
		return this.imageUrl;
	}
	
	public void setFinished(String finished) {
		this.finished = finished;
	}
	
	public String getFinished() {
		return finished;
	}
	
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	public String getCategoryId() {
		return categoryId;
	}
	
	public void setHome(String home) {
		this.home = home;
	}
	
	public String getHome() {
		return home;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	
	public Integer getProgress() {
		return progress;
	}
	
	/**
	 * Not stored in the database row, so a value set here is lost when the lesson is reloaded with
	 * getFromCursor.
	 */
	public void setProgress(Integer progress) {
		this.progress = progress;
	}
	
	public String getAccountType() {
		return accountType;
	}
	
	public void setVideoStreamUrl(String videoStreamUrl) {
		this.videoStreamUrl = videoStreamUrl;
	}
	
	public String getVideoStreamUrl() {
		return videoStreamUrl;
	}
	
	public void setEbook(String ebook) {
		this.ebook = ebook;
	}
	
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	
	public String getEbook() {
		return ebook;
	}
	
	public void setVideoDownloadUrl(String videoDownloadUrl) {
		this.videoDownloadUrl = videoDownloadUrl;
	}
	
	public String getVideoDownloadUrl() {
		return videoDownloadUrl;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setPosition(Integer position) {
		this.position = position;
	}
	
	public Integer getPosition() {
		return position;
	}
	
	public String getDetails() {
		return details;
	}
	
	public void setEbookRead(String ebookRead) {
		this.ebookRead = ebookRead;
	}
	
	public void setDownloaded(String downloaded) {
		this.downloaded = downloaded;
	}
	
	public String getDownloaded() {
		return downloaded;
	}
	
	public void setVideoWatched(String videoWatched) {
		this.videoWatched = videoWatched;
	}
	
	public String getEbookRead() {
		return ebookRead;
	}
	
	public String getVideoWatched() {
		return videoWatched;
	}
	
}
