/*
 * Lets an implementer take an IRequestListener, which receives the Exam a request produced.
 */
package com.drabeza.android.interfaces;

public interface IRequest {
	
	public void registerListener(IRequestListener listener);

}
