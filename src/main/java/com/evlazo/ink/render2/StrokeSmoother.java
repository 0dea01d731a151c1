package com.evlazo.ink.render2;

import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>StrokeSmoother</code> provides smoothing function for hand writing strokes.
 **/
public final class StrokeSmoother {
	/**
	 * <code>instance</code> is the only instance of <code>StrokeSmoother</code>.
	 **/
	private static StrokeSmoother instance = null;

	/**
	 * <p>
	 * Evaluate one coordinate of a quadratic Bezier curve at parameter t.
	 * </p>
	 * @param p0 the start point 
	 * @param p1 the middle or control point 
	 * @param p2 the end point 
	 * @param t the curve parameter, from 0 to 1.
	 * @return the value of the curve at t
	 */
	private static float quadraticBezier(float p0, 
			                             float p1,
                                         float p2,
                                         float t) {
		// This returns p0 at t = 0 and p2 at t = 1. For p0 = 0, p1 = 10, p2 = 20 and t = 0.5 it
		// gives 0 + 5 + 5 = 10.
		return (1 - t) * (1 - t) * p0 
		         + 2 * t * (1 - t) * p1 
		         + t * t * p2;
	}
	
	/**
	 * <p>
	 * Find the position in the points array that is close to a lumpy area of the drawing.
	 * Roll backwards through the points array from the point before
	 * <code>startIndex</code> until the difference in <code>distance</code>
	 * to the point at <code>startIndex</code> is greater than the gap.
	 * </p>
	 * @param points an array of stroke points.
	 * @param startIndex start index
	 * @param gap a defined gap in the points array.
	 * @return     the position in the array that points to the gap in the drawing,
	 *             0 if no gap is found, -1 if <code>startIndex</code> is out of range.
	 **/
	public static int findGapIndex(final List<StrokePoint> points, int startIndex, int gap) {
		// An empty list or an out-of-range start gives -1. A start of 0 gives 0 because there is
		// nothing before it.
		if (startIndex < points.size() && points.size() > 0 && startIndex >= 0) {
			// Roll back through the points array until the gap is greater than 
			// the gap value, or the start of the array is reached.
			for (int index = startIndex - 1; index >= 0; index--) {
				if (Math.abs(points.get(index).distance - points.get(startIndex).distance) > gap) {
					return index;
				}
			} 
			return 0;
		} 
		return -1; 
	}
	
	/**
	 * Apply smoothing to all the strokes within the <code>InkPage</code> object.
	 * @param inkPage ink page
	 * @return smoothed ink page
	 */
	public static InkPage smoothDrawing(InkPage inkPage) {
        InkPage smoothedInkPage = new InkPage(inkPage.getMode(), inkPage.getParams());
        for (int i = 0; i < inkPage.getStrokes().size(); i++) {
              Stroke stroke = inkPage.getStrokes().get(i);
              Stroke smoothedStroke = new Stroke();
              List<StrokePoint> points = stroke.getPoints();
              List<StrokePoint> smoothedStrokePoints = new ArrayList<StrokePoint>();
              if (points != null) {
                 int size = points.size();
                 // Strokes of one or two points are copied unchanged, because a curve needs three
                 // points.
                 if (size > 0 && size < 3) {
                    for (int j = 0; j < size; j++) {
                       smoothedStrokePoints.add(new StrokePoint(points.get(j)));
                    }
                 } else if (size >= 3) {
                    smoothedStrokePoints.add(new StrokePoint(points.get(0)));
                    for (int j = 2; j < points.size(); j++) {
                       // Each curve starts from the last smoothed point rather than the raw one,
                       // so consecutive segments chain together.
                       StrokePoint p0 = smoothedStrokePoints.get(smoothedStrokePoints.size()-1);
                       StrokePoint p1 = points.get(j-1);
                       StrokePoint p2 = points.get(j);
                       List<StrokePoint> pointsToAdd = new ArrayList<StrokePoint>();
                       // Only the final segment is plotted to its end. Inner segments stop
                       // halfway, and the next curve starts from the last point plotted.
                       if (j == points.size()-1 ) {
                           pointsToAdd = interpolateCurve(p0, p1, p2, 1.0f, 0.9f);
                       } else {
                           pointsToAdd = interpolateCurve(p0, p1, p2, 0.5f, 0.9f);
                       }

                       smoothedStrokePoints.addAll(pointsToAdd);
                    }
                    // The curve stops short of t = 1, so the stroke ends on its last raw point.
                    smoothedStrokePoints.add(new StrokePoint(points.get(size - 1)));
                 }
              }
              smoothedStroke.setPoints(smoothedStrokePoints );
            smoothedInkPage.getStrokes().add(smoothedStroke);
         }
         return smoothedInkPage;
   }
	
	/**
	 * Apply settings to each stroke within a drawing.
	 * @param origInkPage inking page
	 * @param params ink parameters
	 * @return ink page with the settings applied, or a copy if the page mode is not 0
	 */
	public static InkPage applySettings(InkPage origInkPage, InkParams params) {
		InkPage newInkPage;
		// A page whose mode is not 0 is copied as it is, and params is not applied.
		if (origInkPage.getMode() != 0) {
			return new InkPage(origInkPage);
		}
		
        newInkPage = new InkPage(params);

		// Loop through all the strokes in the edit page.
		for (int i = 0; i < origInkPage.getStrokes().size(); i++) {
			Stroke oldStroke = origInkPage.getStrokes().get(i);
			Stroke stroke = new Stroke();
			// 0: first point, 1: middle point, 2: last point
			int strokePosition = 1;

			// Each point is appended before it is computed, so computePoint sees only the points
			// up to j. The speed average therefore uses only earlier points.
			for (int j = 0; j < oldStroke.getPoints().size(); j++) {
				stroke.addPoint(oldStroke.getPoints().get(j));
				if (j == 0) {
					strokePosition = 0;
				} else if (j == oldStroke.getPoints().size() - 1) {
					strokePosition = 2;
				} else {
					strokePosition = 1;
				}
				computePoint(stroke, j, params, strokePosition);
			}
			newInkPage.getStrokes().add(stroke);
		}
		return newInkPage;
	}
	
	/**
	 * Apply settings to, and compute, the latest stroke point.
	 * @param stroke the current stroke in hand.
	 * @param ind the current index position in the stroke
	 * @param params ink parameters
	 * @param strokePosition position in stroke: beginning, middle or end
	 * @return the computed point, or a new empty point if the index is out of range
	 */
	public static StrokePoint computePoint(Stroke stroke, int ind, InkParams params, int strokePosition) {
		StrokePoint newPoint = new StrokePoint();

		if (stroke == null || ind >= stroke.getPoints().size() || ind < 0) {
			return newPoint;
		}

		// The fields below are written on the point object held in the stroke, not on a copy made
		// here.
		newPoint = stroke.getPoints().get(ind);

		int nrPoints = stroke.getPoints().size();
		
		// Only apply settings after the first point is reached.
		if (ind != 0 && nrPoints > 1) {
			StrokePoint oldPoint = stroke.getPoints().get(ind - 1);
			
			float distance = oldPoint.distanceTo(newPoint) * params.scale;
			newPoint.distance = oldPoint.distance + distance;
			
			// Speed is in pixels per 100 milli second
			newPoint.speed = 100 * distance / newPoint.time;	
			// The first point has no predecessor, so it takes the second point's speed.
			if (ind == 1) oldPoint.speed = newPoint.speed;

			// Apply moving average to speed if pressureLevel is > 0
			int nr = 0;
			float averageSpeed = 0;
			for (int i=0; i<params.pressureLevel;i++){
				if (ind-i>=0) {
					averageSpeed += stroke.getPoints().get(ind-i).speed;
					nr++;
				} else {
					break;
				}
			}
			// The current speed is counted twice. With pressureLevel 3 and speeds 10, 20, 30
			// ending at ind, the result is (30 + 60) / 4 = 22.5. A pressureLevel of 0 leaves the
			// raw speed unchanged.
			newPoint.speed = (newPoint.speed +  averageSpeed) / (nr+1);
			newPoint.penWidth = PenWidthHelper.computePenWidth(stroke, ind, params, strokePosition);
			
		} else {
			newPoint.penWidth = PenWidthHelper.computePenWidth(stroke, 0, params, strokePosition);
		}
		return newPoint;
	}
	
	public static StrokeSmoother getInstance() {
		if (instance == null) {
			instance = new StrokeSmoother();
		}
		return instance;
	}

	/**
	 * Interpolate points along the quadratic Bezier curve defined by three points.
	 * @param p0 first control point
	 * @param p1 second control point
	 * @param p2 third control point
	 * @param lineLimit fraction of the curve to be plotted
	 * @param step increment of the point index between plotted points
	 * @return line points
	 */
	private static ArrayList<StrokePoint> interpolateCurve(StrokePoint p0, StrokePoint p1, StrokePoint p2, float lineLimit, float step) {
		ArrayList<StrokePoint> strokePoints = new ArrayList<StrokePoint>();
		// This gives one sample per pixel of the larger span between p0 and p2. When both spans
		// are under one pixel, n is 0 and limitIndex is 0, so no points are returned.
		int n = (int) Math.max(Math.abs(p2.x - p0.x), Math.abs(p2.y - p0.y));
		float t_interval = 1.0f / n;
		// limitIndex is exclusive, so t stays below 1 even with lineLimit 1. For n = 10, lineLimit
		// 1 gives limitIndex 10 and a last t of 0.9, while lineLimit 0.5 gives 5.
		int limitIndex = (int) (lineLimit * n + 0.45);
		float lastIndex = 0.0f;
		StrokePoint previousPoint = new StrokePoint();
		// With a step of 0.9, i runs 0, 0, 1, 2, 3, ... so an index can repeat. The repeated index
		// gives the same pixel, and that point is dropped by the check below.
		for(int i=0; i < limitIndex; lastIndex += step, i=(int)lastIndex) {
			StrokePoint point = new StrokePoint();
			
			float t = i*t_interval;
			point.x = quadraticBezier(p0.x, p1.x, p2.x, t);
			point.y = quadraticBezier(p0.y, p1.y, p2.y, t);

			// Dont add point if it is the same as the previous
			if(((int)point.x == (int)previousPoint.x) && ((int)point.y == (int)previousPoint.y)) {
				continue;
			} else {
				previousPoint = point;
			}
			
			point.penWidth = quadraticBezier(p0.penWidth, p1.penWidth, p2.penWidth, t);		
			point.speed = quadraticBezier(p0.speed, p1.speed, p2.speed, t);	
			point.distance = quadraticBezier(p0.distance, p1.distance, p2.distance, t);	
			point.angle = quadraticBezier(p0.angle, p1.angle, p2.angle, t);	
			point.tilt = quadraticBezier(p0.tilt, p1.tilt, p2.tilt, t);	
			point.time = quadraticBezier(p0.time, p1.time, p2.time, t);	
			point.pressure = quadraticBezier(p0.pressure, p1.pressure, p2.pressure, t);	
			strokePoints.add(point);
		}
		return strokePoints;
	}
	
	/**
	 * Smooth the end part of a stroke using a separate bezier curve.
	 * @param stroke normal bezier curve stroke
	 * @param resultStroke smoothed stroke
	 * @param strokePosition position within stroke, 2 for the last point
	 * @return list of additional smoothed stroke points
	 */
	static List<StrokePoint> smoothEnd(Stroke stroke, Stroke resultStroke, int strokePosition) {
		List<StrokePoint> bezierPoints = new ArrayList<StrokePoint>();
		if (stroke.getPoints().size() >= 3) {
			int nr = stroke.getPoints().size()-1;
			stroke.getPoints().get(0);
			StrokePoint p0;

			if(resultStroke.getPoints().size() <= 0) {
				p0 = stroke.getPoints().get(nr-2);
			} else {
				p0 = resultStroke.getPoints().get(resultStroke.getPoints().size()-1);
			}
			StrokePoint p1 = stroke.getPoints().get(nr-1);
			StrokePoint p2 = stroke.getPoints().get(nr);

			if (strokePosition == 2) {
				bezierPoints = interpolateCurve(p0, p1, p2, 1.0f, 0.8f);
				// The curve stops short of t = 1, so the stroke ends on its last raw point.
				bezierPoints.add(new StrokePoint(p2));
			} else {
				bezierPoints = interpolateCurve(p0, p1, p2, 0.5f, 0.8f);
			}
		}  else if (strokePosition == 2) {
				if(stroke.getPoints().size() == 1) {
					bezierPoints.add(stroke.getPoints().get(0));
				} else	if (stroke.getPoints().size() >= 2) {
					// Since p0 and p1 are both the first point, the curve runs straight toward the
					// second point. That point is appended because the curve stops short of t = 1.
					StrokePoint p0 = stroke.getPoints().get(0);
					StrokePoint p1 = stroke.getPoints().get(0);
					StrokePoint p2 = stroke.getPoints().get(1);
					bezierPoints = interpolateCurve(p0, p1, p2, 1.0f, 0.8f);
					bezierPoints.add(stroke.getPoints().get(1));
				}
		}
		return bezierPoints;
	}
}
