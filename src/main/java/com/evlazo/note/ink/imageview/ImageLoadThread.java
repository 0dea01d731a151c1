/*
 * Decodes the activity's image file off the UI thread, swaps it into the activity's static bitmap
 * slot and posts it to the activity's handler.
 */
package com.evlazo.note.ink.imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class ImageLoadThread extends Thread {
	final ImageViewActivity activity;

	ImageLoadThread(ImageViewActivity activity) {
		this.activity = activity;
		
	}

	public void run() {
		Bitmap returnbitmap = BitmapFactory.decodeFile(activity.imageURL);
		// A failed decode finishes the activity, but the run continues, so null replaces the
		// shared bitmap and is posted to the handler's else branch.
		if (returnbitmap == null) {
			activity.finish();
		}

		// release the previously shown bitmap before replacing it
		if (ImageViewActivity.tempBitmap != null && !ImageViewActivity.tempBitmap.isRecycled()) {
			ImageViewActivity.tempBitmap.recycle();
		}
		ImageViewActivity.tempBitmap = returnbitmap;
		activity.handler.sendMessage(activity.handler.obtainMessage(0, returnbitmap));

	}
}
