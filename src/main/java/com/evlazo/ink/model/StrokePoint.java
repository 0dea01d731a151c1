package com.evlazo.ink.model;

/**
 * One sampled point of a stroke, with the values the smoother, the width helper and the renderers
 * compute for it. Each value has one field: time is the interval in ms since the previous point,
 * timestamp the ms since the stroke began, distance the stroke length up to this point, speed the
 * (averaged) speed in pixels per 100 ms and penWidth the width the point is drawn with.
 */
public final class StrokePoint {
	public float x;
	public float y;
	public float time;
	public float timestamp;
	public float distance;
	public float speed;
	public float penWidth;
	public float pressure;
	public float pressureSum;
	public float radius;
	public float angle;
	public float tilt;
	public float length;
	public float spacing;
	public float offset;
	public float controlX;
	public float controlY;
	public float controlZ;

	public StrokePoint() {
	}

	public StrokePoint(float x, float y, float time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	public StrokePoint(StrokePoint p) {
		x = p.x;
		y = p.y;
		time = p.time;
		timestamp = p.timestamp;
		distance = p.distance;
		speed = p.speed;
		penWidth = p.penWidth;
		pressure = p.pressure;
		pressureSum = p.pressureSum;
		radius = p.radius;
		angle = p.angle;
		tilt = p.tilt;
		length = p.length;
		spacing = p.spacing;
		offset = p.offset;
		controlX = p.controlX;
		controlY = p.controlY;
		controlZ = p.controlZ;
	}

	public float distanceTo(StrokePoint p) {
		float dx = x - p.x;
		float dy = y - p.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
