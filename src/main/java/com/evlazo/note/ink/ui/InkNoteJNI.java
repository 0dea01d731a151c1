package com.evlazo.note.ink.ui;

import com.evlazo.ink.model.InkParams;

/**
 * Pen width model. Written in plain Java: there is no native library in the project.
 */
public final class InkNoteJNI {

	/** Speed (pixels per 100 ms, times speedFactor) at which the pen reaches its minimum width. */
	private static final float FULL_SPEED = 300.0f;

	/**
	 * Width for a point: between the pen's min and max width, thinner the faster the pen moves,
	 * and eased from the previous point's width so it changes gradually. The first point of a
	 * stroke (no previous width) gets the width for its speed directly.
	 */
	public int getPenWidth(InkParams params, float velocity, float deltaTime, float prevPenWidth, int prevCumulativeLength) {
		int min = params.minPenWidth;
		int max = params.maxPenWidth;
		if (max < min) {
			max = min;
		}
		float f = velocity * params.speedFactor / FULL_SPEED;
		if (f < 0) {
			f = 0;
		} else if (f > 1) {
			f = 1;
		}
		float target = max - (max - min) * f;
		if (prevPenWidth <= 0) {
			return (int) (target + 0.5f);
		}
		// The longer the interval since the last point, the further the width may move.
		float k = deltaTime <= 0 ? 0.3f : deltaTime / (deltaTime + 50.0f);
		if (k < 0.3f) {
			k = 0.3f;
		}
		float w = prevPenWidth + (target - prevPenWidth) * k;
		return (int) (w + 0.5f);
	}
}
