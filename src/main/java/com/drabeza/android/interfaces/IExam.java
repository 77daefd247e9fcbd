/*
 * Lets an implementer take an IExamQuestionListener, which is told of question index changes.
 */
package com.drabeza.android.interfaces;

public interface IExam {
	
	public void registerListener(IExamQuestionListener listener);

}
