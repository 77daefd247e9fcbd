package com.drabeza.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * List of the state filters shown beside the calendar in landscape, one row per state.
 */
public class FilterAdapter extends ArrayAdapter<String> {

	public FilterAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
	}
}
