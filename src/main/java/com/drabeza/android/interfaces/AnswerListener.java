/*
 * Callback interface with one method that hands over a Question to update.
 */
package com.drabeza.android.interfaces;

import com.drabeza.android.data.Question;

public interface AnswerListener {
	
	public void updateQuestion(Question question);

}
