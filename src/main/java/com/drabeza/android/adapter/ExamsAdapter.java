/*
 * Binds ExamInfo items to rows inflated from the layout resource given to the constructor, showing
 * the position as the title, the category, and a phase line built from phase, question count and
 * area. Rows are recycled through a ViewRefHolder tag. The list passed in is both the superclass
 * list and the one that getCount and getItem read.
 */
package com.drabeza.android.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExamInfo;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.ArrayList;

public class ExamsAdapter extends ArrayAdapter<ExamInfo> {

	private ArrayList<ExamInfo> mExamInfos;
	private int _resource;
	private Context _context;

	public ExamsAdapter(Context context, int resource, ArrayList<ExamInfo> items) {
		super(context, resource, items);
		this._context = context;
		this.mExamInfos = items;
		this._resource = resource;
	}

	/**
	 * Holds a row's three text views; stored as the row's tag.
	 */
	private class ViewRefHolder {
		RobotoRegularTextView title;
		RobotoLightTextView examCategory;
		RobotoLightTextView phase;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewRefHolder holder = null;
		
		if (convertView == null) {
			// The context is cast to FragmentActivity to get its inflater, so the adapter must be
			// built with one.
			LayoutInflater inflater = ((FragmentActivity)_context).getLayoutInflater();
	        convertView = inflater.inflate(_resource, parent, false);
	        
	        holder = new ViewRefHolder();
	        holder.title = (RobotoRegularTextView) convertView.findViewById(R.id.examTitle);
	        holder.examCategory = (RobotoLightTextView) convertView.findViewById(R.id.examCategory);
	        holder.phase = (RobotoLightTextView) convertView.findViewById(R.id.examPhase);

	        convertView.setTag(holder);
	    } else {
	        holder = (ViewRefHolder)convertView.getTag();
	    }
		// Get ExamInfo
		ExamInfo examInfo = mExamInfos.get(position);
		
		// Joins the parts that are present with ", " and then drops the final two characters, so
		// phase "1ª fase", 80 questions and a null area give "1ª fase, 80 questões". A value
		// containing "null" anywhere counts as missing, and a question count of 0 is skipped.
		StringBuilder setUpExam = new StringBuilder("");
		if (examInfo.getPhase() != null && !examInfo.getPhase().contains("null") &&
				examInfo.getPhase().length() > 0)
			setUpExam.append(examInfo.getPhase()).append(", ");
		
		if (examInfo.getQuestionsNumber() != 0) 
			setUpExam.append(examInfo.getQuestionsNumber()).
				append(" questões, ");
		
		if (examInfo.getArea() != null && !examInfo.getArea().contains("null")) 
			setUpExam.append(examInfo.getArea()).append(", ");
		
		if (setUpExam.length() > 0)
			setUpExam.delete(setUpExam.length() - 2, setUpExam.length());
		
		// Empty text is set explicitly so a recycled row does not keep the previous exam's title
		// or category.
		if (examInfo.getPosition() != null && !examInfo.getPosition().contains("null"))
			holder.title.setText(examInfo.getPosition());
		else holder.title.setText("");
		
		if (examInfo.getCategory() != null && !examInfo.getCategory().contains("null")) 
			holder.examCategory.setText(examInfo.getCategory());
		else holder.examCategory.setText("");
		holder.phase.setText(setUpExam.toString());
		
		return convertView;
	}

	@Override
	public void add(ExamInfo exam) {
		super.add(exam);
	}
	
	@Override
	public int getCount() {
		return mExamInfos.size();
	}

	@Override
	public ExamInfo getItem(int pos) {
		return mExamInfos.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
