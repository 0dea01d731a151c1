package com.evlazo.ink.model;

import com.evlazo.ink.bean.InkCorPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The Stroke class.
 */
public final class Stroke {
	
	/** The stroke type names. */
	public static String[] strokeTypeNames = {
		"TYPE_UNDEFINE", "TYPE_HENG", "TYPE_SHU", "TYPE_PIE", "TYPE_NA", "TYPE_TI_L", "TYPE_TI_R", "TYPE_DIAN", "TYPE_HEAD", "TYPE_TAIL"
	};
	
	/** The points. */
	private List<StrokePoint> points = new ArrayList<StrokePoint>();
	
	/** The cor points. */
	private List<InkCorPoint> corPoints = new ArrayList<InkCorPoint>();
	
	/** The type. */
	private int type;
	
	/**
	 * Gets the points.
	 *
	 * @return the points
	 */
	public List<StrokePoint> getPoints() {
		return points;
	}
	
	/**
	 * Adds the point.
	 *
	 * @param point the point
	 */
	public void addPoint(StrokePoint point) {
		points.add(point);
	}
	
	/**
	 * Sets the points.
	 *
	 * @param points the new points
	 */
	public void setPoints(List<StrokePoint> points) {
		// The list is stored by reference, not copied.
		this.points = points;
	}
	
	/**
	 * Instantiates a new stroke.
	 */
	public Stroke() {
		// Type 0 corresponds to "TYPE_UNDEFINE", the first entry in strokeTypeNames.
		type = 0;
	}

	/**
	 * Instantiates a new stroke.
	 *
	 * @param oldStroke the old stroke
	 */
	public Stroke(Stroke oldStroke) {
		// The type and each point are copied. corPoints are not copied, so the new stroke starts
		// with an empty list.
		type = oldStroke.type;
		
		for(int i = 0; i < oldStroke.points.size(); i++) {
			points.add(new StrokePoint(oldStroke.points.get(i)));
		}
	}
}
