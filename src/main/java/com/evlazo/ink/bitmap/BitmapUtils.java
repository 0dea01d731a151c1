package com.evlazo.ink.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding and resizing helpers.
 */
public final class BitmapUtils {

	/**
	 * Decodes an image file sampled down to about w x h (never below it), then scales it to
	 * exactly w x h. Returns null if the file can't be decoded.
	 */
	public static Bitmap decodeScaled(String path, int w, int h) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap b = BitmapFactory.decodeFile(path, opts);
			if (b == null) {
				return null;
			}
			Bitmap result = resize(b, w, h);
			if (result != b) {
				b.recycle();
			}
			return result;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Returns a copy of the bitmap scaled to w x h; a bitmap already that size is returned as is.
	 */
	public static Bitmap resize(Bitmap bitmap, int w, int h) {
		if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
