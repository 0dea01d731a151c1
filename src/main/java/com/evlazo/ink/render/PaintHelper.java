/*
 * Provides drawing helpers: rendering a page's strokes into a new ARGB bitmap padded for pen
 * width, and erasing a whole canvas or one rectangle to transparent.
 */
package com.evlazo.ink.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;

// 绘制辅助类：创建页面位图、清除画布等
public final class PaintHelper {
	// 唯一实例
	private static PaintHelper instance = null;
	// 画透明，用于零时的画笔
	public static Paint clearPaint = new Paint();

	// 获取唯一实例
	public static PaintHelper getInstance() {
		// The shared clearPaint gets its CLEAR mode only here, so clearRect erases only after
		// getInstance has run at least once.
		if (instance == null) {
			instance = new PaintHelper();
			clearPaint.setColor(Color.TRANSPARENT);
			clearPaint.setStyle(Paint.Style.FILL);
			// SRC : draw本身
			// DST ： CANVAS
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		return instance;
	}

	// 创建页面位图
	public static Bitmap createBitmap(InkPage p, InkParams s, StrokeRenderer r) {
		p.computeBounds();

		int maxPenWidth = s.maxPenWidth;
		int space = 0;
		// Padding for the bitmap: with scale 1 and maxPenWidth 10, 10 < 20 adds 15 to give 25, and
		// a pen type of 11 or more doubles that to 50, raised to at least 20/scale.
		if (maxPenWidth < 20.0F / s.scale) {
			space= (int)(15.0F / s.scale);
			maxPenWidth = maxPenWidth + space;
		}
		if (s.penType >= 11) {
			maxPenWidth = maxPenWidth * 2;
			if (maxPenWidth < 20.0F / s.scale) {
				maxPenWidth = (int) (20.0F / s.scale);
			}
		}

		Bitmap result = Bitmap.createBitmap(p.getBounds().width() + maxPenWidth,
				p.getBounds().height() + maxPenWidth, Bitmap.Config.ARGB_8888);
		// The strokes are drawn maxPenWidth in from the top-left corner, so their ink is not cut off.
		Canvas canvas = new Canvas(result);
		canvas.translate(s.maxPenWidth, s.maxPenWidth);
		r.drawStrokes(canvas, p);
		return result;
	}

	// 清空（透明化）画布
	public static void clearCanvas(Canvas c) {
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	// 清除一块矩形区域
	public static void clearRect(Canvas c, final Rect area) {
		c.drawRect(area, clearPaint);
	}
}
