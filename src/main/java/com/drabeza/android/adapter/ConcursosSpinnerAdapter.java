/*
 * Supplies the views for a spinner with two looks: the closed view pairs a fixed title with the
 * chosen entry, and each dropdown row shows one entry alone. Both methods reuse convertView when
 * they get one, so each call sets the texts again instead of relying only on fresh inflation.
 */
package com.drabeza.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabeza.android.concursos.R;

/**
 * Adapter for the action bar list navigation. The closed spinner shows the screen title above
 * the selected entry (titleLayout); the open list shows one entry a row (dropLayout).
 */
public class ConcursosSpinnerAdapter extends ArrayAdapter<String> {
	LayoutInflater _inflater;
	private String title;
	private int titleLayout;
	private int dropLayout;
	private String[] elements;

	public ConcursosSpinnerAdapter(Context context, String title, int titleLayout, int dropLayout, String[] elements) {
		// Passing elements to the base class lets it answer getCount and getItem, which keeps the
		// position given to the methods below inside elements.
		super(context, titleLayout, elements);
		this.title = title;
		this.titleLayout = titleLayout;
		this.dropLayout = dropLayout;
		this.elements = elements;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused convertView must hold spinnerTitle and spinnerSubtitle or findViewById returns
		// null; the texts are set on every call because a reused view still shows its previous
		// position.
		if (convertView == null) {
			convertView = _inflater.inflate(titleLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.spinnerTitle)).setText(title);
		((TextView) convertView.findViewById(R.id.spinnerSubtitle)).setText(elements[position]);
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Dropdown rows inflate dropLayout, which must contain spinnerElement.
		if (convertView == null) {
			convertView = _inflater.inflate(dropLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.spinnerElement)).setText(elements[position]);
		return convertView;
	}
}
