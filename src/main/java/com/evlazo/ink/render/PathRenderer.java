/*
 * Draws strokes as vector paths with one Paint set up from a copy of the pen parameters.
 * drawStrokes sends every stroke through drawStrokeRange, which builds a new Path from a thinned
 * set of points and strokes it in one call.
 */
package com.evlazo.ink.render;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;

/**
 * 笔迹矢量绘制画笔（基于路径）
 */
public final class PathRenderer extends StrokeRenderer {
	// 路径
	private Path path;
	// 画笔
	private Paint paint;
	// 模糊效果
	private MaskFilter maskFilter;

	// 初始化
	public PathRenderer(InkParams p) {
		params = new InkParams(p);
		this.path = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(p.maxPenWidth);
		paint.setColor(p.color);

		// 透明度
		paint.setAlpha(p.alpha);
		// Pen type 11 thins the line to 70% and uses DST_OVER, so the ink goes behind pixels
		// already on the canvas; 12 adds an 8-pixel blur to that; 13 uses CLEAR to erase a blurred
		// band twice the maximum width.
		if (params.penType == 11) {
			paint.setStrokeWidth((int) (params.maxPenWidth * 0.7f));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		} else if (params.penType == 12) {
			paint.setStrokeWidth((int) (params.maxPenWidth * 0.7f));
			maskFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
			paint.setMaskFilter(maskFilter);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		} else if (params.penType == 13) {
			maskFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);			
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));			
			paint.setMaskFilter(maskFilter);

			paint.setStrokeWidth(params.maxPenWidth * 2);
		}
	}

	// 恢复画笔状态（无需处理）
	@Override
	public final void reset() {

	}

	// 绘制页面
	@Override
	public final void drawStrokes(Canvas c, InkPage p) {
		for (int i = 0; i < p.getStrokes().size(); i++) {
			Stroke s = p.getStrokes().get(i);
			drawStrokeRange(c, s, 0, s.getPoints().size() - 1);
		}
	}

	// 绘制笔画的单个片段
	@Override
	public final void drawStrokeRange(Canvas c, Stroke s, int startIndex, int endIndex) {
		int count = s.getPoints().size();
		// Empty strokes and out-of-range or reversed indices draw nothing instead of throwing.
		if (count <= 0 || startIndex > endIndex || startIndex < 0 || endIndex >= count) {
			return;
		}

		paint.setAlpha(this.params.alpha);

		path = new Path();
		StrokePoint p = s.getPoints().get(startIndex);
		path.moveTo(p.x, p.y);
		// 每隔4个点取一个点连线
		for (int i = startIndex + 1; i <= endIndex; i += 4) {
			p = s.getPoints().get(i);
			path.lineTo(p.x, p.y);
		}
		p = s.getPoints().get(endIndex);
		path.lineTo(p.x, p.y);
		c.drawPath(path, paint);
	}
}
