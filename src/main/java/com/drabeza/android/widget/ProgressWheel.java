/*
 * Draws a grey rim circle with a coloured arc over it, both stroked 4 density-independent pixels
 * wide. onSizeChanged fits the circle into the padded area, and setProgress sets the arc length
 * and redraws. A colour from setBarColor takes effect only after refreshWheel rebuilds the paints.
 */
package com.drabeza.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a share of a full circle: the bar covers the given degrees (0-360) from the top,
 * clockwise, over a light rim.
 */
public class ProgressWheel extends View {

	private int progress = 0;
	private int barColor = Color.parseColor("#3CB371");
	private int rimColor = Color.parseColor("#DDDDDD");
	private float barWidth = 8;

	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF circleBounds = new RectF();

	public ProgressWheel(Context context) {
		super(context);
		barWidth = 4 * context.getResources().getDisplayMetrics().density;
		setupPaints();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barWidth = 4 * context.getResources().getDisplayMetrics().density;
		setupPaints();
	}

	private void setupPaints() {
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);

		rimPaint.setColor(rimColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(barWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The circle is inset by half the stroke so the stroke stays inside the view: on a 100 px
		// square with no padding and a 4 px stroke, the bounds run from 2 to 98.
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + barWidth / 2;
		float top = getPaddingTop() + barWidth / 2;
		circleBounds.set(left, top, left + size - barWidth, top + size - barWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		// The bar starts at -90 degrees, the top, and sweeps clockwise; a progress of 90 fills the
		// top-right quarter.
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
	}

	/**
	 * @param degrees the bar's length, 0 to 360
	 */
	public void setProgress(int degrees) {
		progress = degrees;
		postInvalidate();
	}

	public void setBarColor(int color) {
		barColor = color;
	}

	/**
	 * Applies the colours set since the last refresh and redraws.
	 */
	public void refreshWheel() {
		setupPaints();
		invalidate();
	}
}
