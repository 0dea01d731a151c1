package com.evlazo.ink.listener;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.evlazo.ink.model.Snapshot;

/**
 * Implemented by the view that shows the engine's output.
 */
public interface DrawListener {
	/** An area of the live overlay bitmap changed and must be redrawn. */
	void onRectInvalidated(Rect dirty);

	/** The page layers (background, strokes) changed within the snapshot's bounds. */
	void onLayerChanged(Snapshot snapshot);

	/** The overlay bitmap was cleared or replaced as a whole. */
	void onBitmapChanged(Bitmap bitmap);
}
