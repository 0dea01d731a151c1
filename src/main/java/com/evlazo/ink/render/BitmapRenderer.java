package com.evlazo.ink.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;

import java.util.List;

/**
 * Texture brush: draws a stroke by stamping the brush bitmap, tinted with the pen colour and
 * sized by each point's width, along the points.
 */
public final class BitmapRenderer extends StrokeRenderer {
	// shared brush texture (owned by RendererCache, never recycled here)
	private Bitmap brush;
	private Paint paint;
	private Rect src;
	private RectF dst = new RectF();
	// cuts a stroke's earlier stamps out of the layer of its next piece
	private static final PorterDuffXfermode CUT = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	public BitmapRenderer(InkParams p, Bitmap brush) {
		// Copied, so later changes to the caller's params do not alter this renderer.
		params = new InkParams(p);
		this.brush = brush;
		src = new Rect(0, 0, brush.getWidth(), brush.getHeight());
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// the texture's alpha is the mask, the pen colour its colour
		paint.setColorFilter(new PorterDuffColorFilter(p.color | 0xff000000, PorterDuff.Mode.SRC_IN));
	}

	// The brush texture is shared between renderers, so nothing is recycled.
	@Override
	public final void reset() {
	}

	@Override
	public final void drawStrokes(Canvas c, InkPage p) {
		for (int i = 0; i < p.getStrokes().size(); i++) {
			Stroke s = p.getStrokes().get(i);
			drawStrokeRange(c, s, 0, s.getPoints().size() - 1);
		}
	}

	@Override
	public final void drawStrokeRange(Canvas c, Stroke s, int startIndex, int endIndex) {
		int count = s.getPoints().size();
		// Empty strokes and out-of-range or reversed indices draw nothing.
		if (count <= 0 || startIndex > endIndex || startIndex < 0 || endIndex >= count || brush.isRecycled()) {
			return;
		}
		List<StrokePoint> points = s.getPoints();
		// The stamps overlap, so they are drawn opaque into a layer over the range's area and the
		// pen's alpha is applied once to all of them together.
		RectF area = new RectF(points.get(startIndex).x, points.get(startIndex).y, points.get(startIndex).x, points.get(startIndex).y);
		float pad = 1.0f;
		for (int i = startIndex; i <= endIndex; i++) {
			area.union(points.get(i).x, points.get(i).y);
			pad = Math.max(pad, width(points.get(i)));
		}
		area.inset(-pad, -pad);
		c.saveLayerAlpha(area, params.alpha);
		stampRange(c, points, startIndex, endIndex);
		// A stroke drawn piece by piece (while the pen moves) already holds its earlier stamps:
		// unless it is opaque, they are cut out of the layer, so no pixel gets the alpha twice.
		if (startIndex > 0 && params.alpha < 255) {
			paint.setXfermode(CUT);
			stampRange(c, points, 0, startIndex);
			paint.setXfermode(null);
		}
		c.restore();
	}

	// Stamps the points from startIndex to endIndex, and between them a quarter of the width apart.
	private void stampRange(Canvas c, List<StrokePoint> points, int startIndex, int endIndex) {
		StrokePoint prev = points.get(startIndex);
		stamp(c, prev.x, prev.y, width(prev));
		for (int i = startIndex + 1; i <= endIndex; i++) {
			StrokePoint p = points.get(i);
			float w0 = width(prev);
			float w1 = width(p);
			float d = p.distanceTo(prev);
			// at least one pixel apart
			float step = Math.max(1.0f, Math.min(w0, w1) / 4.0f);
			int n = (int) (d / step);
			for (int k = 1; k <= n; k++) {
				float t = k * step / d;
				stamp(c, prev.x + (p.x - prev.x) * t, prev.y + (p.y - prev.y) * t, w0 + (w1 - w0) * t);
			}
			stamp(c, p.x, p.y, w1);
			prev = p;
		}
	}

	// A point without a computed width (e.g. read back from a file) is drawn at the minimum width.
	private float width(StrokePoint p) {
		return p.penWidth > 0 ? p.penWidth : params.minPenWidth;
	}

	private void stamp(Canvas c, float x, float y, float w) {
		float r = Math.max(w, 1.0f) / 2.0f;
		dst.set(x - r, y - r, x + r, y + r);
		c.drawBitmap(brush, src, dst, paint);
	}
}
