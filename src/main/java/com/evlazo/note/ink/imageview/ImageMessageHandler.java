/*
 * Applies the load thread's result to the activity's views on the handler's thread: it sets the
 * bitmap or clears it on a null result, hides the progress bar, then shows and animates the image
 * view.
 */
package com.evlazo.note.ink.imageview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class ImageMessageHandler extends Handler {

	final ImageViewActivity activity;

	ImageMessageHandler(ImageViewActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message m) {
		if (m.obj != null) {
			activity.imageview_MTIV.setImageBitmap((Bitmap) m.obj);
			activity.progressBar_PB.setVisibility(View.GONE);
			activity.imageview_MTIV.setVisibility(View.VISIBLE);
			activity.imageview_MTIV.startAnimation(activity.animation);
			// Only a non-null bitmap sets isLoaded, which gates rotate, zoom and save in the
			// activity.
			activity.isLoaded = true;
		} else {
			activity.imageview_MTIV.setImageBitmap(null);
			activity.progressBar_PB.setVisibility(View.GONE);
			activity.imageview_MTIV.setVisibility(View.VISIBLE);
			activity.imageview_MTIV.startAnimation(activity.animation);
		}

	}
}
