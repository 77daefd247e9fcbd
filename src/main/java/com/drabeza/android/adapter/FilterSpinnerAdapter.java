package com.drabeza.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Items of the exam filter spinners. Callers pass the application context, which has no theme,
 * so the text colour is set here.
 */
public class FilterSpinnerAdapter extends ArrayAdapter<String> {

	public FilterSpinnerAdapter(Context context, int resource, ArrayList<String> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view).setTextColor(Color.BLACK);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		((TextView) view).setTextColor(Color.BLACK);
		return view;
	}
}
