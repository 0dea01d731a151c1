package com.evlazo.note.ink.imageTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decoding and scaling of pictures.
 */
public class ImageTool {

	/**
	 * Largest power of two that keeps the decoded picture at least reqWidth by reqHeight.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Decodes a picture file subsampled so that it is still at least reqWidth by reqHeight.
	 * Null when the file can't be decoded.
	 */
	public static Bitmap decodeBitmapFromSDCard(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes a picture file fitted inside maxWidth by maxHeight, keeping its aspect ratio. A
	 * picture already inside the box keeps its size. Null when the file can't be decoded.
	 */
	public static Bitmap getFixPic(String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = decodeBitmapFromSDCard(path, maxWidth, maxHeight);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
		if (scale >= 1f) {
			return bitmap;
		}
		Bitmap fixed = getZoomBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)));
		bitmap.recycle();
		return fixed;
	}

	/**
	 * A new bitmap of exactly width by height holding the whole picture scaled; the source is
	 * left as it is.
	 */
	public static Bitmap getZoomBitmap(Bitmap bitmap, int width, int height) {
		Bitmap zoom = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(zoom);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
		return zoom;
	}
}
