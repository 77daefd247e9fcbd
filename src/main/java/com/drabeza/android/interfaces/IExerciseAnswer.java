/*
 * Lets an implementer take an ExerciseAnswerListener, which receives ExerciseQuestion updates.
 */
package com.drabeza.android.interfaces;

public interface IExerciseAnswer {
	
	public void registerListener(ExerciseAnswerListener listener);

}
