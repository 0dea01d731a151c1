package com.evlazo.note.ink.imageTool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo effects and frames. Every method returns a new bitmap and leaves its source as it is.
 */
public class PhotoUtil {

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private static int[] pixelsOf(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	private static Bitmap bitmapOf(int[] pixels, int w, int h) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Warm light centred at (centerX, centerY): pixels inside the radius (the smaller half side
	 * of the picture) are brightened towards yellow-red, most at the centre.
	 */
	public static Bitmap warmthFilter(Bitmap bmp, int centerX, int centerY) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = pixelsOf(bmp);
		float radius = Math.max(1, Math.min(w, h) / 2);
		final float strength = 150f;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float d = (float) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY)
						* (y - centerY));
				if (d >= radius) {
					continue;
				}
				int i = y * w + x;
				int c = pixels[i];
				float k = strength * (1f - d / radius);
				pixels[i] = Color.argb(Color.alpha(c), clamp((int) (Color.red(c) + k)),
						clamp((int) (Color.green(c) + k * 0.8f)),
						clamp((int) (Color.blue(c) + k * 0.3f)));
			}
		}
		return bitmapOf(pixels, w, h);
	}

	/**
	 * Lomo look: stronger contrast and a dark vignette towards the corners.
	 */
	public static Bitmap lomoFilter(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = pixelsOf(bmp);
		float cx = w / 2f;
		float cy = h / 2f;
		float maxD = (float) Math.sqrt(cx * cx + cy * cy);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int c = pixels[i];
				float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxD;
				float dark = 1f - 0.8f * d * d;
				int r = (int) (((Color.red(c) - 128) * 1.3f + 128) * dark);
				int g = (int) (((Color.green(c) - 128) * 1.3f + 128) * dark);
				int b = (int) (((Color.blue(c) - 128) * 1.3f + 128) * dark);
				pixels[i] = Color.argb(Color.alpha(c), clamp(r), clamp(g), clamp(b));
			}
		}
		return bitmapOf(pixels, w, h);
	}

	/**
	 * Old photo: brownish tones, slightly faded.
	 */
	public static Bitmap oldTimeFilter(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = pixelsOf(bmp);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int r = Color.red(c);
			int g = Color.green(c);
			int b = Color.blue(c);
			int nr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
			int ng = (int) (0.349 * r + 0.686 * g + 0.168 * b);
			int nb = (int) (0.272 * r + 0.534 * g + 0.131 * b);
			// fade: less contrast, lifted blacks
			pixels[i] = Color.argb(Color.alpha(c), clamp((int) (nr * 0.85f + 20)),
					clamp((int) (ng * 0.85f + 20)), clamp((int) (nb * 0.85f + 20)));
		}
		return bitmapOf(pixels, w, h);
	}

	private static Bitmap decodeAsset(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static Bitmap rotated(Bitmap src, int degrees) {
		if (degrees == 0) {
			return src;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}

	/**
	 * Draws the frame named frameName over the picture's border. The frame is made of two
	 * assets, frames/&lt;frameName&gt;/corner.png (the top-left corner) and
	 * frames/&lt;frameName&gt;/edge.png (a piece of the top edge, its height the frame's width);
	 * both are turned for the other corners and sides, the edge piece stretched along each
	 * side. The picture keeps its size. Without the assets the picture is returned as a copy.
	 */
	public static Bitmap combinateFrame(Context context, Bitmap bm, String frameName) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		Bitmap out = bm.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap corner = decodeAsset(context, "frames/" + frameName + "/corner.png");
		Bitmap edge = decodeAsset(context, "frames/" + frameName + "/edge.png");
		if (corner == null || edge == null) {
			return out;
		}
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// the frame is at most a quarter of the shorter side wide
		int t = Math.max(1, Math.min(corner.getHeight(), Math.min(w, h) / 4));
		// sides: top, right, bottom, left
		canvas.drawBitmap(edge, null, new Rect(t, 0, w - t, t), paint);
		Bitmap e90 = rotated(edge, 90);
		canvas.drawBitmap(e90, null, new Rect(w - t, t, w, h - t), paint);
		Bitmap e180 = rotated(edge, 180);
		canvas.drawBitmap(e180, null, new Rect(t, h - t, w - t, h), paint);
		Bitmap e270 = rotated(edge, 270);
		canvas.drawBitmap(e270, null, new Rect(0, t, t, h - t), paint);
		// corners: top-left, top-right, bottom-right, bottom-left
		canvas.drawBitmap(corner, null, new Rect(0, 0, t, t), paint);
		Bitmap c90 = rotated(corner, 90);
		canvas.drawBitmap(c90, null, new Rect(w - t, 0, w, t), paint);
		Bitmap c180 = rotated(corner, 180);
		canvas.drawBitmap(c180, null, new Rect(w - t, h - t, w, h), paint);
		Bitmap c270 = rotated(corner, 270);
		canvas.drawBitmap(c270, null, new Rect(0, h - t, t, h), paint);
		return out;
	}

	/**
	 * Stretches a whole-picture frame (mostly transparent) over the picture.
	 */
	public static Bitmap addBigFrame(Bitmap bm, Bitmap frame) {
		Bitmap out = bm.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(frame, null, new Rect(0, 0, out.getWidth(), out.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
