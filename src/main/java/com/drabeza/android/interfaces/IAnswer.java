/*
 * Lets an implementer take an AnswerListener, the callback that receives Question updates.
 */
package com.drabeza.android.interfaces;

public interface IAnswer {
	
	public void registerListener(AnswerListener listener);

}
