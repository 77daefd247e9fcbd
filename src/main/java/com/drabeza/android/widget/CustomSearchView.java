/*
 * Subclasses the support SearchView and declares only a constructor that takes a Context.
 */
package com.drabeza.android.widget;

import android.content.Context;
import android.support.v7.widget.SearchView;

public class CustomSearchView extends SearchView{

	public CustomSearchView(Context context) {
		super(context);
	}	
	
}
