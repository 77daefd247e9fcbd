/*
 * Callback interface with one method that hands over an ExerciseQuestion to update.
 */
package com.drabeza.android.interfaces;

import com.drabeza.android.data.ExerciseQuestion;

public interface ExerciseAnswerListener {

	public void updateQuestion(ExerciseQuestion question);	
}
