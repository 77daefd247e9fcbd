/*
 * Callback with one method that receives an exam score as an int.
 */
package com.drabeza.android.interfaces;

public interface IExamResultListener {
		
	public void updateContent(int score);

}
