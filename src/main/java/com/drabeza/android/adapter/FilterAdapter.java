package com.drabeza.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.drabeza.android.concursos.R;

/**
 * List of the state filters shown beside the calendar in landscape, one row per state, the name
 * in the row's spinnerElement text.
 */
public class FilterAdapter extends ArrayAdapter<String> {

	public FilterAdapter(Context context, int resource, String[] items) {
		super(context, resource, R.id.spinnerElement, items);
	}
}
