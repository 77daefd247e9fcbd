/*
 * Text view that sets a typeface obtained from FontFactory under the name Roboto-Regular.ttf, in
 * each of its three constructors. The font is skipped when isInEditMode is true, so the layout
 * editor preview keeps the default typeface.
 */
package com.drabeza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drabeza.android.font.FontFactory;

public class RobotoRegularTextView extends TextView {

	public RobotoRegularTextView(Context context) {
		super(context);

		if (!isInEditMode()) {
			final Typeface console = FontFactory.getInstance(getContext(), "Roboto-Regular.ttf");

			setTypeface(console);
		}
	}

	public RobotoRegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			final Typeface console = FontFactory.getInstance(getContext(), "Roboto-Regular.ttf");

			setTypeface(console);
		}
	}

	public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			final Typeface console = FontFactory.getInstance(getContext(), "Roboto-Regular.ttf");

			setTypeface(console);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

}
