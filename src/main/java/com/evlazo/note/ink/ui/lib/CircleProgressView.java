/*
 * Draws progress as a filled pie wedge, centred in the largest square that fits the view. The
 * wedge starts at the left (180°) and sweeps clockwise. setProgress repaints at once, while setMax
 * takes effect on the next draw.
 */
package com.evlazo.note.ink.ui.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
	private Paint mPaint = new Paint();
	private int progress = 0;
	private int max = 100;

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setStrokeWidth(5);
		mPaint.setColor(Color.parseColor("#33B5E5"));
		mPaint.setAntiAlias(true);
		mPaint.setShadowLayer(10, 0, 2, Color.BLACK);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressView(Context context) {
		super(context);
	}

	/**
	 * Integer math, scaled to degrees. Progress 25 with max 100 gives 9000 / 100 = 90.
	 */
	private int getSweepAngle() {
		return progress * 360 / max;
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		int w = this.getMeasuredWidth();
		int h = this.getMeasuredHeight();

		// The side of the square is the shorter dimension, and it is offset by half the leftover
		// space on each axis.
		int r = Math.min(w, h);

		RectF rect = new RectF((w - r) / 2, (h - r) / 2, (w - r) / 2 + r,
				(h - r) / 2 + r);
		// At full progress the circle is painted transparent, so the view becomes invisible.
		if (getSweepAngle() < 360) {
			mPaint.setColor(Color.parseColor("#33B5E5"));
			canvas.drawArc(rect, 180, getSweepAngle(), true, mPaint);
		} else {
			mPaint.setColor(Color.TRANSPARENT);
			canvas.drawArc(rect, 180, 360, true, mPaint);
		}

	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
