/*
 * ViewPager whose paging can be switched off: while the flag is false it neither intercepts nor
 * handles touches, so swiping does nothing.
 */
package com.drabeza.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ToggleViewPager extends ViewPager {

	/**
	 * Starts true, so the pager behaves normally until setSwipeableState(false) is called.
	 */
	private boolean mSwipableState = true;

	public ToggleViewPager(Context context) {
		super(context);
	}

	public ToggleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeableState(boolean swipeState) {
		mSwipableState = swipeState;
	}

	public boolean getSwipeableState(){
		return mSwipableState;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// Returning false leaves the gesture to child views instead of claiming it for paging.
		if (!mSwipableState) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!mSwipableState) {
			return false;
		}
		return super.onTouchEvent(event);
	}

}
