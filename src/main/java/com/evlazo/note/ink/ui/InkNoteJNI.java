package com.evlazo.note.ink.ui;

import com.evlazo.ink.model.InkParams;

/**
 * Pen width model. Written in plain Java: there is no native library in the project.
 */
public final class InkNoteJNI {

	/**
	 * Speed (pixels per 100 ms, times speedFactor) at which the pen reaches its minimum width, at
	 * curveParam1 50.
	 */
	private static final float FULL_SPEED = 300.0f;

	/**
	 * Width for a point: between the pen's min and max width, thinner the faster the pen moves,
	 * and eased from the previous point's width so it changes gradually. The first point of a
	 * stroke (no previous width) gets the width for its speed directly. The debug bars tune the
	 * curve, and their defaults (50, 65, 50, 50) leave it as described:
	 * curveParam1 scales the speed of the minimum width, curveParam2 / 65 is the power the speed
	 * share is raised to, curveParam3 / 50 scales each easing step, and curveParam5 / 50 scales
	 * the smallest easing step.
	 */
	public int getPenWidth(InkParams params, float velocity, float deltaTime, float prevPenWidth, int prevCumulativeLength) {
		int min = params.minPenWidth;
		int max = params.maxPenWidth;
		if (max < min) {
			max = min;
		}
		float f = velocity * params.speedFactor / (FULL_SPEED * Math.max(params.curveParam1, 1.0f) / 50.0f);
		if (f < 0) {
			f = 0;
		} else if (f > 1) {
			f = 1;
		}
		f = (float) Math.pow(f, params.curveParam2 / 65.0f);
		float target = max - (max - min) * f;
		if (prevPenWidth <= 0) {
			return (int) (target + 0.5f);
		}
		// The longer the interval since the last point, the further the width may move.
		float floor = 0.3f * (params.curveParam5 / 50.0f);
		float k = deltaTime <= 0 ? floor : deltaTime / (deltaTime + 50.0f);
		if (k < floor) {
			k = floor;
		}
		k = Math.min(1.0f, k * (params.curveParam3 / 50.0f));
		float w = prevPenWidth + (target - prevPenWidth) * k;
		return (int) (w + 0.5f);
	}
}
