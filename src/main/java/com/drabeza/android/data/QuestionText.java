/*
 * Bundles an id, title and text in public fields that the constructor sets.
 */
package com.drabeza.android.data;

public class QuestionText {
	public int _id;
	public String _text;
	public String _title;

	public QuestionText(int id, String title, String text) {
		_id = id;
		_title = title;
		_text = text;	
	}
}
