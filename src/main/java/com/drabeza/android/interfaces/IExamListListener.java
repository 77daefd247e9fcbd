/*
 * Callback that receives exams as ExamInfo lists grouped under Integer keys in a Hashtable.
 */
package com.drabeza.android.interfaces;

import com.drabeza.android.data.ExamInfo;

import java.util.ArrayList;
import java.util.Hashtable;

public interface IExamListListener {
		
	public void updateContent(Hashtable<Integer, ArrayList<ExamInfo>> exams);

}
