/*
 * Holds a location as latitude and longitude in a two-element array, with radius, type and
 * address, and computes the great-circle distance between two points with the haversine formula.
 */
package com.evlazo.note.ink.bean;

import java.io.Serializable;

public class GeoBean implements Serializable {
	private final static double EARTH_RADIUS = 6378.137;

	private double radius = 0; // 半径
	/**
	 * Index 0 is latitude and index 1 longitude; setCoordinates swaps in the caller's array, and
	 * setLatitude and setLongitude then write into that same array.
	 */
	private double[] coordinates = new double[] { 0, 0 }; // 经纬度
	private String type;
	private String addr = "";

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 计算两点之间距离
	 * 
	 * @param coord1
	 * @param coord2
	 * @return
	 */
	public static double GetDistance(GeoBean coord1, GeoBean coord2) {
		return GetDistance(coord1.coordinates[0], coord1.coordinates[1],
				coord2.coordinates[0], coord2.coordinates[1]);
	}

	/**
	 * 计算两点之间真实距离
	 */
	public static double GetDistance(double latitude1, double longitude1,
			double latitude2, double longitude2) {
		double Lat1 = rad(latitude1); // 纬度
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2; // 两点纬度之差
		double b = rad(longitude1) - rad(longitude2); // 经度之差
		// Example: two points one degree of latitude apart on one meridian give b = 0 and an angle
		// equal to a, 0.0174533 radians, which the next line turns into 111.3195.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Lat1) * Math.cos(Lat2)
				* Math.pow(Math.sin(b / 2), 2)));// 计算两点距离的公式
		// The angle is scaled by EARTH_RADIUS, so the result is in kilometres, to four decimals.
		s = Math.round(s * EARTH_RADIUS * 10000) / 10000.0;// 弧长乘地球半径
		return s;
	}

	public String getAddr() {
		return addr;
	}

	public double[] getCoordinates() {
		return coordinates;
	}

	public double getLat() {
		return coordinates[0];
	}

	public double getLon() {
		return coordinates[1];
	}

	public double getRadius() {
		return radius;
	}

	public String getType() {
		return type;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setCoordinates(double[] coordinates) {
		this.coordinates = coordinates;
	}

	public void setLatitude(double lat) {
		coordinates[0] = lat;
	}

	public void setLongitude(double lon) {
		coordinates[1] = lon;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setType(String type) {
		this.type = type;
	}

	public GeoBean(double lat, double lon) {
		// The coordinate constructor marks the bean as a point; the no-argument one leaves type
		// null.
		type = "point";
		setLatitude(lat);
		setLongitude(lon);
	}

	public GeoBean() {
		super();
	}

}
