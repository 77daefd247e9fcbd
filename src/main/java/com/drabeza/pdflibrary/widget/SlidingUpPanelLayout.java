/*
 * Lays out a content view and a bottom panel that the user drags vertically, with ViewDragHelper
 * tracking touches and animating settles. onMeasure takes the second child as the panel and
 * shortens the content by the peek height, and onLayout places the panel at the top derived from
 * mSlideOffset. Touches starting on the drag view are intercepted and fed to the helper. The
 * helper's callback clamps the panel, keeps mSlideOffset in step and on release settles the panel
 * expanded, collapsed or at the anchor. When the helper goes idle, the resting state is reported
 * to the listener.
 */
package com.drabeza.pdflibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds two children: the main content, and a panel that shows its top edge at the bottom of the layout and
 * is dragged up by its drag view. The panel rests collapsed, expanded (its top at the top of the layout) or
 * at the anchor point in between. The slide offset is where the panel's top is, as a fraction of the slide
 * range: 0 expanded, 1 collapsed.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	/** Height, in dp, of the panel part left showing when collapsed: its drag view and tool bar. */
	private static final int PANEL_HEIGHT = 68;
	private static final int SHADOW_HEIGHT = 4;

	public interface PanelSlideListener {
		public void onPanelSlide(View panel, float slideOffset);
		public void onPanelExpanded(View panel);
		public void onPanelCollapsed(View panel);
		public void onPanelAnchored(View panel);
	}

	private int mPanelHeight;
	private int mShadowHeight;
	private Drawable mShadowDrawable;
	private View mDragView;
	private View mSlideableView;
	/**
	 * Starts at 1, so the first layout places the panel collapsed.
	 */
	private float mSlideOffset = 1f;
	/**
	 * 1 means no anchor: setAnchorPoint accepts only values strictly inside (0, 1), and
	 * onViewReleased treats anything below 1 as an anchor to stop at.
	 */
	private float mAnchorPoint = 1f;
	private PanelSlideListener mPanelSlideListener;
	private ViewDragHelper mDragHelper;
	/**
	 * Set on each ACTION_DOWN that misses the drag view; it then blocks capture and makes
	 * onTouchEvent hand the gesture to the superclass.
	 */
	private boolean mIsUnableToDrag;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounding to nearest: at density 1.5, 68 dp gives 102 px and 4 dp
		// gives 6 px.
		mPanelHeight = (int) (PANEL_HEIGHT * density + 0.5f);
		mShadowHeight = (int) (SHADOW_HEIGHT * density + 0.5f);
		mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
		// A ViewGroup skips its own drawing by default; clearing the flag lets the draw override
		// paint the shadow.
		setWillNotDraw(false);
	}

	public void setShadowDrawable(Drawable drawable) {
		mShadowDrawable = drawable;
		invalidate();
	}

	/** The offset (between 0, expanded, and 1, collapsed) where the panel can also rest. */
	public void setAnchorPoint(float anchorPoint) {
		if (anchorPoint > 0 && anchorPoint < 1)
			mAnchorPoint = anchorPoint;
	}

	public float getmAnchorPoint() {
		return mAnchorPoint;
	}

	/** The view that the panel is dragged by; the whole panel when none is set. */
	public void setDragView(View dragView) {
		mDragView = dragView;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	private int expandedTop() {
		// Needs onMeasure to have set mSlideableView; a null panel here throws.
		return getMeasuredHeight() - getPaddingBottom() - mSlideableView.getMeasuredHeight();
	}

	private int collapsedTop() {
		return getMeasuredHeight() - getPaddingBottom() - mPanelHeight;
	}

	private int slideRange() {
		// Floored at 1 so offset divisions never divide by zero when the panel is no taller than
		// the peek height. Example: height 1000, no padding, panel 800 and peek 68 give tops 200
		// and 932, a range of 732.
		return Math.max(collapsedTop() - expandedTop(), 1);
	}

	private int topFor(float slideOffset) {
		// Truncates: with the numbers above, offset 0.3 gives 200 + 219 = 419, not 419.6.
		return expandedTop() + (int) (slideOffset * slideRange());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int innerWidth = width - getPaddingLeft() - getPaddingRight();
		int innerHeight = height - getPaddingTop() - getPaddingBottom();
		// With fewer than two children there is no panel, and onInterceptTouchEvent passes every
		// touch through.
		mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
		boolean panelShown = mSlideableView != null && mSlideableView.getVisibility() != GONE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int childHeight = innerHeight;
			int mode = MeasureSpec.EXACTLY;
			if (child == mSlideableView) {
				// A panel not set to match_parent wraps its content, capped at the inner height.
				if (child.getLayoutParams().height != LayoutParams.MATCH_PARENT)
					mode = MeasureSpec.AT_MOST;
			} else if (panelShown) {
				// The content stops above the collapsed panel, so the peek area never covers it.
				childHeight -= mPanelHeight;
			}
			child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, mode));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int top = child == mSlideableView ? topFor(mSlideOffset) : getPaddingTop();
			child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn after super.draw, so the strip lies over the content just above the panel's top
		// edge.
		if (mShadowDrawable != null && mSlideableView != null && mSlideableView.getVisibility() == VISIBLE) {
			int top = mSlideableView.getTop();
			mShadowDrawable.setBounds(mSlideableView.getLeft(), top - mShadowHeight, mSlideableView.getRight(), top);
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public void computeScroll() {
		// Runs each frame after settleCapturedViewAt; every step moves the panel and posts another
		// frame until the target is reached.
		if (mDragHelper.continueSettling(true))
			ViewCompat.postInvalidateOnAnimation(this);
	}

	private boolean isDragViewUnder(int x, int y) {
		// Touch coordinates are relative to this layout, so both sides go to screen coordinates:
		// with the layout at screen y 50, a touch at y 900 becomes 950 and is tested against the
		// drag view's on-screen rectangle.
		View view = mDragView != null ? mDragView : mSlideableView;
		int[] viewLocation = new int[2];
		int[] parentLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		getLocationOnScreen(parentLocation);
		int screenX = parentLocation[0] + x;
		int screenY = parentLocation[1] + y;
		return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
				&& screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mSlideableView == null || mSlideableView.getVisibility() != VISIBLE) {
			// Drops any half-tracked drag once the panel is missing or hidden.
			mDragHelper.cancel();
			return false;
		}
		// A gesture that starts on the drag view is the panel's, even where the panel lies over the content.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mIsUnableToDrag = !isDragViewUnder((int) ev.getX(), (int) ev.getY());
		// Intercepting the down sends it and the rest of the gesture to onTouchEvent, so children
		// under the drag view never receive it.
		return !mIsUnableToDrag && ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIsUnableToDrag || mSlideableView == null || mSlideableView.getVisibility() != VISIBLE)
			return super.onTouchEvent(ev);
		mDragHelper.processTouchEvent(ev);
		return true;
	}

	/**
	 * Exact comparisons hold because clamped tops give exactly 0 or 1 and the idle handler snaps
	 * near-anchor offsets.
	 */
	private void dispatchRest() {
		if (mPanelSlideListener == null)
			return;
		if (mSlideOffset == 0f)
			mPanelSlideListener.onPanelExpanded(mSlideableView);
		else if (mSlideOffset == 1f)
			mPanelSlideListener.onPanelCollapsed(mSlideableView);
		else
			mPanelSlideListener.onPanelAnchored(mSlideableView);
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return !mIsUnableToDrag && child == mSlideableView;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return slideRange();
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return Math.min(Math.max(top, expandedTop()), collapsedTop());
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Returning the current left keeps horizontal movement from shifting the panel.
			return child.getLeft();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// Example: top 566 with tops 200 and 932 gives 366 / 732 = 0.5.
			mSlideOffset = (float) (top - expandedTop()) / slideRange();
			if (mPanelSlideListener != null)
				mPanelSlideListener.onPanelSlide(changedView, mSlideOffset);
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			float target;
			// With no fling the panel takes the anchor when nearer to it than to both ends: offset
			// 0.4 with anchor 0.3 is 0.1 away against 0.4, so it anchors; 0.9 is 0.6 away against
			// 0.1, so it collapses.
			boolean anchored = mAnchorPoint < 1f;
			// Screen y grows downward, so negative velocity is an upward fling: from below the
			// anchor it stops there, else it expands. A downward fling stops at the anchor from
			// above, else collapses.
			if (yvel < 0)
				target = anchored && mSlideOffset > mAnchorPoint ? mAnchorPoint : 0f;
			else if (yvel > 0)
				target = anchored && mSlideOffset < mAnchorPoint ? mAnchorPoint : 1f;
			else if (anchored && Math.abs(mSlideOffset - mAnchorPoint) < Math.min(mSlideOffset, 1f - mSlideOffset))
				target = mAnchorPoint;
			else
				target = mSlideOffset < 0.5f ? 0f : 1f;
			mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topFor(target));
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE) {
				mSlideOffset = (float) (mSlideableView.getTop() - expandedTop()) / slideRange();
				// topFor truncates, so an anchor rest can land under a pixel off: anchor 0.3 over
				// 732 px settles at 219 px, offset 0.2992, 0.6 px away, and snaps back to 0.3.
				// With no anchor the same snap makes a near-collapsed rest exactly 1.
				if (Math.abs(mSlideOffset - mAnchorPoint) * slideRange() < 1)
					mSlideOffset = mAnchorPoint;
				dispatchRest();
			}
		}
	}
}
