package com.drabeza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A ScrollView that still reports a tap to its click listener. A plain ScrollView takes every
 * touch for scrolling, so a tap on its empty area never reaches setOnClickListener.
 */
public class CustomScrollView extends ScrollView {

	private float mDownX;
	private float mDownY;
	private boolean mIsTap;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mIsTap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > touchSlop || Math.abs(event.getY() - mDownY) > touchSlop)
				mIsTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsTap = false;
			break;
		case MotionEvent.ACTION_UP:
			boolean handled = super.onTouchEvent(event);
			if (mIsTap && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout())
				performClick();
			mIsTap = false;
			return handled;
		}
		return super.onTouchEvent(event);
	}
}
