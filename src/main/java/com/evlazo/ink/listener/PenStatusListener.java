package com.evlazo.ink.listener;

import android.graphics.Bitmap;

/**
 * Implemented by the editor to follow the pen.
 */
public interface PenStatusListener {
	/** A written character (or stamp) was committed; the bitmap is its trimmed image. */
	void OnWriteFinish(Bitmap bitmap);

	/** The pen went idle and its pending strokes were handled. */
	void OnWritePenReset();

	/** Playback started (1) or stopped (0). */
	void OnPlayStatusChange(int status);

	/** The page is full; the argument is the number of characters on it. */
	void OnPageOver(int currentCharNum);
}
