package com.evlazo.ink.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
* The Snapshot class.
*/
public final class Snapshot {
	/** The background. */
	public Bitmap background;
	
	/** The foreground. */
	public Bitmap foreground;
	
	/** The bounds. */
	public Rect bounds;
	
	/**
	 * Instantiates a new snapshot.
	 */
	public Snapshot() {

	}
	
	/**
	 * Instantiates a new snapshot.
	 *
	 * @param backBitmap the back bitmap
	 * @param foreGroundBitmap the fore ground bitmap
	 * @param bound the bound
	 */
	public Snapshot(Bitmap backBitmap, Bitmap foreGroundBitmap, Rect bound) {
		// The references are stored as given, so recycling either bitmap elsewhere also affects
		// this snapshot.
		bounds = bound;
		background = backBitmap;
		foreground = foreGroundBitmap;
	}
}
