/*
 * Callback that reports a selected item as a View plus its int position.
 */
package com.drabeza.android.interfaces;

import android.view.View;

public interface INewsItemSelected {

	public void selectItem(View view, int position);

}
