/*
 * Keeps one bitmap for each resource id given to init, all decoded up front. getBitmap decodes
 * again any slot that is null or recycled, so after recycleAll the slots reload on demand from the
 * stored ids and context.
 */
package com.evlazo.ink.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ResourceBitmaps {

	private static Bitmap[] bitmaps = null;
	private static int[] resIds = new int[0];
	private static Context context;

	public static Bitmap getBitmap(int index) {
		if (bitmaps.length <= 0) {
			return null;
		}

		// indexes past the end fall back to the last bitmap
		if (index >= bitmaps.length) {
			// With three bitmaps, index 7 becomes 2.
			index = bitmaps.length - 1;
		}

		if (bitmaps[index] == null || bitmaps[index].isRecycled()) {
			try {
				// If decoding throws, the slot keeps its old value and the next call tries again.
				bitmaps[index] = BitmapFactory.decodeResource(context.getResources(), resIds[index]);
			} catch (Exception e) {

			}
		}

		return bitmaps[index];
	}

	public static void recycleAll() {

		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] == null || bitmaps[i].isRecycled()) {
					continue;
				}
				bitmaps[i].recycle();
			}
		}
	}

	public static void init(Context ctx, int[] rids) {

		int bitmapCount = rids.length;
		resIds = rids;
		context = ctx;
		bitmaps = new Bitmap[bitmapCount];
		
		for (int i = 0; i < bitmaps.length; i++) {
			try {
				bitmaps[i] = BitmapFactory.decodeResource(ctx.getResources(), rids[i]);
			} catch (Exception e) {
			}
		}
	}

}
