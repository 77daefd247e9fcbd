/*
 * Callback with one method that receives a new question index as an int.
 */
package com.drabeza.android.interfaces;

public interface IExamQuestionListener {
	
	public void questionIndexChanged(int index);

}
