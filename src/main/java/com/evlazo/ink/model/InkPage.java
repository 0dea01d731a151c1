package com.evlazo.ink.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * The InkPage class.
 */
public final class InkPage {
	/** The strokes. */
	private List<Stroke> strokes = new ArrayList<>();

	/** The mode. */
	private int mode = 0;

	/** The ink params. */
	private InkParams params = null;

	/** The bitmap. */
	private Bitmap bitmap = null;

	/** The layer. */
	private int layer = 0;

	/** The bounds. */
	private Rect bounds = new Rect(); 

	/** The view rect. */
	private Rect viewRect = new Rect();

	/** The angle. */
	private int angle = 0;

	/** The scale. */
	private float scale = 1.0f;
	
	/** The scale y. */
	private float scaleY = 1.0f;

	/** The center x. */
	private int centerX = 0;
	
	/** The center y. */
	private int centerY = 0;

	/**
	 * Compute center.
	 */
	public void computeCenter() {
		// In mode 0 the center is the mean of sampled stroke points. In any other mode it is the
		// middle of the view rect, taken from its width and height only.
		float sumX = 0;
		float sumY = 0;

		if (mode == 0) {
			// sample points sparsely, fewer at larger scales
			int pointIncrement = (int) (8 / params.scale);
			int pointCount = 0;

			for (int i = 0; i < strokes.size(); i++) {
				for (int j = 0; j < strokes.get(i).getPoints().size(); j = j + pointIncrement + 1) {
					StrokePoint point = strokes.get(i).getPoints().get(j);
					sumX += point.x;
					sumY += point.y;
					pointCount++;
				}
			}

			// With no points, the previous center is kept.
			if (pointCount != 0) {
				centerX = (int) (sumX / pointCount);
				centerY = (int) (sumY / pointCount);
			}

			return;
		}

		centerX = viewRect.width() / 2;
		centerY = viewRect.height() / 2;
	}

	/**
	 * Instantiates a new ink page.
	 *
	 * @param mode the mode
	 * @param params the params
	 */
	public InkPage(int mode, InkParams params) {
		this.mode = mode;
		// The params are copied, so later changes to the caller's object do not reach this page.
		this.params = new InkParams(params);
	}

	/**
	 * Instantiates a new ink page.
	 *
	 * @param inkPage the ink page
	 */
	public InkPage(InkPage inkPage) {
		// Strokes and their points are copied, so edits to this page leave the source page
		// unchanged.
		for (int i = 0; i < inkPage.strokes.size(); i++) {
			Stroke s = new Stroke(inkPage.strokes.get(i));
			addStroke(s);
		}

		bounds = new Rect(inkPage.bounds);
		viewRect = new Rect(inkPage.viewRect);
		mode = inkPage.mode;
		params = new InkParams(inkPage.params);
		angle = inkPage.angle;
		scale = inkPage.scale;
		scaleY = inkPage.scaleY;
		centerX = inkPage.centerX;
		centerY = inkPage.centerY;
		// The bitmap is shared, not copied; recycling it through either page affects both.
		bitmap = inkPage.bitmap;
		layer = inkPage.layer;
	}

	/**
	 * Instantiates a new ink page.
	 *
	 * @param params the params
	 */
	public InkPage(InkParams params) {
		mode = 0;
		this.params = new InkParams(params);
	}

	/**
	 * Recycle bitmap.
	 */
	public void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Sets the scale.
	 *
	 * @param scale the new scale
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Scale strokes.
	 *
	 * @param dx the dx
	 * @param dy the dy
	 */
	public void scaleStrokes(float dx, float dy) {
		for (int i = 0; i < strokes.size(); i++) {
			for (int j = 0; j < strokes.get(i).getPoints().size(); j++) {
				StrokePoint point = strokes.get(i).getPoints().get(j);
				// Point sizes use the mean of both factors. dx 2 and dy 1 double x but scale
				// radius by 1.5.
				float meanScale = (dx + dy) / 2;

				point.x *= dx;
				point.y *= dy;
				point.radius *= meanScale;

				point.penWidth *= meanScale;
				point.length *= meanScale;
				point.spacing *= meanScale;
				point.offset *= meanScale;

				point.distance *= meanScale;
			}
		}

		// Rect fields are ints, so each scaled edge is truncated; left 5 with dx 1.5 becomes 7.
		bounds.left *= dx;
		bounds.top *= dy;
		bounds.right *= dx;
		bounds.bottom *= dy;
		bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	/**
	 * Sets the mode.
	 *
	 * @param mode the new mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Translate.
	 *
	 * @param dx the dx
	 * @param dy the dy
	 */
	public void translate(int dx, int dy) {
		for (int i = 0; i < strokes.size(); i++) {
			for (int j = 0; j < strokes.get(i).getPoints().size(); j++) {
				StrokePoint point = strokes.get(i).getPoints().get(j);
				point.x += dx;
				point.y += dy;
			}
		}

		// Bounds are shifted with the points, so they stay consistent without calling
		// computeBounds.
		bounds.left += dx;
		bounds.top += dy;
		bounds.right += dx;
		bounds.bottom += dy;

		bounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	/**
	 * Sets the bitmap.
	 *
	 * @param bitmap the new bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		// The page owns its bitmap, and the previous one is recycled when another replaces it.
		if (this.bitmap != null && this.bitmap != bitmap && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
		}

		this.bitmap = bitmap;
	}

	/**
	 * Sets the bounds.
	 *
	 * @param bounds the new bounds
	 */
	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	/**
	 * Sets the params.
	 *
	 * @param params the new params
	 */
	public void setParams(InkParams params) {
		// Unlike the constructors, this stores the caller's object without copying it.
		this.params = params;
	}

	/**
	 * Adds the stroke.
	 *
	 * @param stroke the stroke
	 */
	public void addStroke(Stroke stroke) {
		strokes.add(stroke);
	}

	/**
	 * Gets the strokes.
	 *
	 * @return the strokes
	 */
	public List<Stroke> getStrokes() {
		// This is the live list; changes to it change the page.
		return strokes;
	}

	/**
	 * Sets the view rect.
	 *
	 * @param viewRect the new view rect
	 */
	public void setViewRect(Rect viewRect) {
		this.viewRect = viewRect;
	}

	/**
	 * Sets the scale y.
	 *
	 * @param scaleY the new scale y
	 */
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * Sets the angle.
	 *
	 * @param angle the new angle
	 */
	public void setAngle(int angle) {
		this.angle = angle;
	}

	/**
	 * Compute bounds.
	 *
	 * @return the rect
	 */
	public Rect computeBounds() {
		// A page with no strokes, or whose first stroke has no points, yields an empty rect and
		// leaves the stored bounds unchanged.
		if (strokes.size() <= 0 || strokes.get(0).getPoints().size() <= 0) {
			return new Rect(0, 0, 0, 0);
		}

		StrokePoint point = strokes.get(0).getPoints().get(0);
		// Seeding with a real point keeps min and max from starting at 0.
		Rect boundTemp = new Rect((int) point.x, (int) point.y, (int) point.x, (int) point.y);

		for (int i = 0; i < strokes.size(); i++) {
			for (int j = 0; j < strokes.get(i).getPoints().size(); j++) {
				point = strokes.get(i).getPoints().get(j);
				if (boundTemp.left > point.x) {
					// Coordinates are truncated, so x 3.7 gives 3. Right and bottom equal the
					// extreme point itself.
					boundTemp.left = (int) point.x;
				}

				if (boundTemp.right < point.x) {
					boundTemp.right = (int) point.x;
				}

				if (boundTemp.top > point.y) {
					boundTemp.top = (int) point.y;
				}

				if (boundTemp.bottom < point.y) {
					boundTemp.bottom = (int) point.y;
				}
			}
		}

		bounds = new Rect(boundTemp.left, boundTemp.top, boundTemp.right, boundTemp.bottom);
		return bounds;
	}

	/**
	 * Sets the layer.
	 *
	 * @param layer the new layer
	 */
	public void setLayer(int layer) {
		this.layer = layer;
	}

	/**
	 * Gets the stroke items.
	 *
	 * @return the stroke items
	 */
	public List<Stroke> getStrokeItems() {
		// Returns the same list as getStrokes.
		return strokes;
	}

	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Gets the params.
	 *
	 * @return the params
	 */
	public InkParams getParams() {
		return params;
	}

	/**
	 * Gets the bitmap.
	 *
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Gets the bounds.
	 *
	 * @return the bounds
	 */
	public Rect getBounds() {
		return bounds;
	}

	/**
	 * Gets the view rect.
	 *
	 * @return the view rect
	 */
	public Rect getViewRect() {
		return viewRect;
	}

	/**
	 * Gets the angle.
	 *
	 * @return the angle
	 */
	public int getAngle() {
		return angle;
	}

	/**
	 * Gets the scale.
	 *
	 * @return the scale
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * Gets the scale y.
	 *
	 * @return the scale y
	 */
	public float getScaleY() {
		return scaleY;
	}

	/**
	 * Gets the center x.
	 *
	 * @return the center x
	 */
	public int getCenterX() {
		return centerX;
	}

	/**
	 * Gets the center y.
	 *
	 * @return the center y
	 */
	public int getCenterY() {
		return centerY;
	}

	/**
	 * Gets the layer.
	 *
	 * @return the layer
	 */
	public int getLayer() {
		return layer;
	}

}
