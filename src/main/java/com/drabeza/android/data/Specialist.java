/*
 * Holds a specialist's id, name, details, thumbnail image URL and categories as strings, and is
 * Serializable so whole instances can be passed around. Unlike the other data classes it has no
 * getContentValues, and getFromCursor builds nothing from the cursor. name defaults to "" when the
 * no-arg constructor is used, and the other fields default to null.
 */
package com.drabeza.android.data;

import android.database.Cursor;

import java.io.Serializable;

public class Specialist implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The parameter order (details, thumbnail, categories, id, name) differs from the field order,
	 * and all five are Strings, so misplaced positional arguments compile unnoticed.
	 */
	public Specialist(String details, String thumbnailImageUrl, String categories, String id, String name) {
		this.name = name;
		this.details = details;
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.id = id;
		this.categories = categories;
	}
	
	public Specialist(){}
	
	private String id;
	private String thumbnailImageUrl;
	private String details;
	/**
	 * Starts as "" only for the no-arg constructor; setName or the full constructor can still
	 * store null.
	 */
	private String name = "";
	private String categories;

	/**
	 * Returns null for every cursor without reading it, so callers must handle a null result.
	 */
	public static Specialist getFromCursor(Cursor c){
		return null;
	}
	
	public void setCategories(String categories) {
		this.categories = categories;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public String getName() {
		return this.name;
	}

	public String getId() {
		return id;
	}

	public String getThumbnailImageUrl(){
		return thumbnailImageUrl;
	}

	public String getDetails() {
		return this.details;
	}
	
	public String getCategories() {
		return this.categories;
	}
	
}
