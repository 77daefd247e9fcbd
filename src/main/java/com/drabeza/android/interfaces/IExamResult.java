/*
 * Lets an implementer take an IExamResultListener, which receives an integer score.
 */
package com.drabeza.android.interfaces;

public interface IExamResult {
	
	public void registerListener(IExamResultListener listener);

}
