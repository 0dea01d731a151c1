package com.evlazo.ink.util;

import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;

/**
 * <code>StrokeFilter</code> provides filter functions for hand writing strokes.
 * A filter method is designed to remove noise from stroke information.
 **/
public final class StrokeFilter {
	/**
	 * <code>instance</code> is the only instance of <code>StrokeFilter</code>.
	 **/
	private static StrokeFilter instance = null;

	/**
	 * Remove noise from stroke points.
	 * @param inkPage origin ink page
	 * @return filtered ink page
	 */
	public static InkPage filterPoints(InkPage inkPage) {
	    InkPage filteredInkPage = new InkPage(inkPage.getParams());

	    for (int i = 0; i < inkPage.getStrokes().size(); i++) {
	    	Stroke stroke = inkPage.getStrokes().get(i);
	    	// distance threshold, scaled by the page parameters; it and the carried time start
	    	// afresh for each stroke
	    	int minDistance = (int) (10.0f / inkPage.getParams().scale);
	    	int addedTime = 0;
	    	
		    if ( stroke.getPoints().size() > 0) {
		    	// Points with a distance over the threshold will be added as part of the stroke
			    // and the other points will be dropped.
			    float totalDistance = stroke.getPoints().get(stroke.getPoints().size() - 1).distance;
			    // A short stroke lowers the threshold to a quarter of its length. A total distance
			    // of 30 with a threshold of 10 gives 7.
			    if(totalDistance < minDistance * 4) {
				    minDistance = (int)(totalDistance/4.0f);
			    }
			    Stroke filteredStroke = new Stroke();

				// Add first point of stroke
			    filteredStroke.addPoint(stroke.getPoints().get(0));

			    int j = 1;
			    // Only interior points are tested, so the first and last points are always kept.
			    while(j < stroke.getPoints().size() - 1) {
			    	StrokePoint spCurrent = stroke.getPoints().get(j);
			    	StrokePoint spNext = stroke.getPoints().get(j + 1);
		    		boolean addPoint = false;
		    		
		    		// Keep the point if it is far enough from the last kept point or from the next point.
		    		StrokePoint lastKept = filteredStroke.getPoints().get(filteredStroke.getPoints().size()-1);    		
		    		// Distance is measured from the last kept point, so a run of close points is
		    		// thinned until enough length builds up.
		    		if((spCurrent.distance - lastKept.distance > minDistance)) {
		    			addPoint = true;
		    		} else if((spNext.distance - spCurrent.distance > minDistance)) {
		    			addPoint = true;
		    		}
		    		
		    		// Dropped times add up: after dropped points with times 8 and 9, a kept point
		    		// with time 10 gets 27. The sum is truncated to an int.
		    		if(addPoint) {
		    			// The time is added to a copy, so the input stroke keeps its times.
		    			spCurrent = new StrokePoint(spCurrent);
		    			spCurrent.time += addedTime;
						filteredStroke.addPoint(spCurrent);
		    			addedTime = 0;
		    			
		    		} else {
		    			// carry the time of the dropped point over to the next kept point
						addedTime = (int) (spCurrent.time + addedTime);
					}
		    		j++;
			    }
	
				// Add last point of stroke, unless it is the first point too
			    if (stroke.getPoints().size() > 1) {
			    	filteredStroke.addPoint(stroke.getPoints().get(stroke.getPoints().size()-1));
			    }
			    filteredInkPage.addStroke(filteredStroke);
		    }
	    }
	    filteredInkPage.computeBounds();
	    return filteredInkPage;
	}

	public static StrokeFilter getInstance() {
		if (instance == null) {
			instance = new StrokeFilter();
		}
		return instance;
	}
}
