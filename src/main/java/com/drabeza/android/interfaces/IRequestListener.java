/*
 * Callback with one method that receives an Exam as a request's result.
 */
package com.drabeza.android.interfaces;

import com.drabeza.android.data.Exam;

public interface IRequestListener {

	public void result(Exam result);

}
