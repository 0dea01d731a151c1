package com.evlazo.ink.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The Class ColorBlock.
 */
public final class ColorBlock {
	/** The offset x. */
	private int offsetX = 0;
	
	/** The visible. */
	private boolean visible;
	
	/** The offset y. */
	private int offsetY = 0;

	/** The rect. */
	private Rect rect;

	/** The color. */
	private int color;

	/** The paint. */
	private Paint paint;

	/**
	 * Gets the rect.
	 *
	 * @return the rect
	 */
	public Rect getRect() {
		return rect;
	}

	/**
	 * Sets the rect.
	 *
	 * @param rect the rect
	 * @return the rect
	 */
	public Rect setRect(Rect rect) {
		// The caller's Rect is stored, so later changes to it move the drawn block.
		this.rect = rect;
		return this.rect;
	}

	/**
	 * Sets the color.
	 *
	 * @param color the new color
	 */
	public void setColor(int color) {
		this.color = color;
		// The paint is updated too, so the next draw uses the new color.
		paint.setColor(this.color);
	}

	/**
	 * Instantiates a new color block.
	 */
	public ColorBlock() {
		// The visible flag keeps its default of false.
		rect = new Rect();
		color = Color.BLACK;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	/**
	 * Instantiates a new color block.
	 *
	 * @param ox the ox
	 * @param oy the oy
	 */
	public ColorBlock(int ox, int oy) {
		rect = new Rect();
		offsetX = ox;
		offsetY = oy;
		color = Color.BLACK;
		visible = false;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	/**
	 * Draw.
	 *
	 * @param canvas the canvas
	 */
	public void draw(Canvas canvas) {		
		// The visible flag is not checked here; callers decide whether to draw.
		canvas.drawRect(rect, paint);
	}

	/**
	 * Sets the visible.
	 *
	 * @param visible the new visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Checks if is visible.
	 *
	 * @return true, if is visible
	 */
	public boolean isVisible() {
		return visible;
	}

}
