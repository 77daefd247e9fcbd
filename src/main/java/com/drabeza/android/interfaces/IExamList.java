/*
 * Lets an implementer take an IExamListListener, which receives exam lists grouped by key.
 */
package com.drabeza.android.interfaces;

public interface IExamList {
	
	public void registerListener(IExamListListener listener);

}
