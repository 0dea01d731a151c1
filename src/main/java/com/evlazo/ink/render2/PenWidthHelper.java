package com.evlazo.ink.render2;

import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;
import com.evlazo.note.ink.ui.InkNoteJNI;

public final class PenWidthHelper {

	public static InkNoteJNI sJNI = null;

	public static float computePenWidth(Stroke stroke, int index,
			InkParams drawingSettings, int strokePosition) {
		// The pen width model is created on first use and shared by all callers.
		if (sJNI == null) {
			sJNI = new InkNoteJNI();
		}
		float penWidth;
		// The first point, or a one-point stroke, gets InkNoteJNI's default width from zero inputs.
		if (index == 0 || stroke.getPoints().size() <= 1) {
			return sJNI.getPenWidth(drawingSettings, 0, 0, 0, 0);
		}
		StrokePoint currPoint = stroke.getPoints().get(index);
		StrokePoint prevPoint = stroke.getPoints().get(index - 1);

		int width = sJNI.getPenWidth(drawingSettings, currPoint.speed,
				currPoint.time, prevPoint.penWidth,
				(int) prevPoint.distance);

		// The width is clamped to [minPenWidth, maxPenWidth] and stored on the point, because the
		// next point reads it as prevPoint.penWidth.
		if (width >= drawingSettings.maxPenWidth) { // For highest limit
			// (Penwidth)
			width = drawingSettings.maxPenWidth;
		}

		if (width <= drawingSettings.minPenWidth) { // For lowest limit
			// (Penwidth)
			width = drawingSettings.minPenWidth;
		}

		stroke.getPoints().get(index).penWidth = width;
		penWidth = width;
		int minShortStrokeLength = (int) (150 / drawingSettings.scale);
		int maxCalligraphyWidthAngleTest = (int) (50 / drawingSettings.scale);

		// This adjustment is only made for the last point (strokePosition 2) of strokes longer
		// than 150/scale. It changes only the returned width, not the stored one. At scale 2 the
		// length limit is 75 and the gap search distance is 25.
		int gapIndex = 0;
		if (strokePosition == 2
				&& stroke.getPoints().get(stroke.getPoints().size() - 1).distance > minShortStrokeLength) {
			gapIndex = stroke.getPoints().size();
			gapIndex = StrokeSmoother.findGapIndex(stroke.getPoints(), index,
					maxCalligraphyWidthAngleTest);
			if (gapIndex >= 0) {
				StrokePoint pt1 = stroke.getPoints().get(index);
				StrokePoint pt2 = stroke.getPoints().get(gapIndex);
				// Y is negated so angles increase upward on screen. The result is in degrees,
				// between -180 and 180.
				float angle = -(float) Math.atan2(pt1.y - pt2.y, pt1.x - pt2.x);
				angle = angle * 180.0F / 3.14159F;
				int bin = 0;
				if (angle <= 20 && angle > -20) {
					bin = 1;
				}
				else if (angle >= 20 && angle < 90) {
					bin = 6;
				}
				else if (angle >= 90 && angle < 180) {
					bin = 5;
				}
				else if (angle >= -180 && angle < -105) {
					bin = 3;
				}
				else if (angle >= -105 && angle < -75) {
					bin = 2;
				}
				else if (angle >= -75 && angle < -20) {
					bin = 4;
				}
				// Directions within 20 degrees of horizontal (bin 1) or between -105 and -75
				// degrees (bin 2) keep the computed width. All other bins get minPenWidth.
				if (bin == 6 || bin == 5 || bin == 3 || bin == 4) {
					penWidth = drawingSettings.minPenWidth;
				}
			}
		}
		return penWidth;
	}

}
