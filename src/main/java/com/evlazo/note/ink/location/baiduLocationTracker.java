package com.evlazo.note.ink.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.evlazo.note.ink.bean.GeoBean;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.util.GlobalContext;

/**
 * Stand-in for the tracker of a location SDK that can't be had: start() reads the newest last
 * known location of Android's LocationManager into GlobalContext.getLocation(), when the location
 * setting is on. The address stays empty.
 */
public class baiduLocationTracker {

	private static baiduLocationTracker instance = null;
	private Context mContext;

	/** The one tracker, reading through the application of the context given last. */
	public static baiduLocationTracker getInstance(Context context) {
		if (instance == null) {
			instance = new baiduLocationTracker();
		}
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	public void start() {
		if (!SettingUtility.getEnableLocation()) {
			return;
		}
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		Location best = null;
		try {
			for (String provider : manager.getProviders(false)) {
				Location loc = manager.getLastKnownLocation(provider);
				if (loc != null && (best == null || loc.getTime() > best.getTime())) {
					best = loc;
				}
			}
		} catch (SecurityException e) {
			return;
		}
		if (best != null) {
			GeoBean geo = new GeoBean(best.getLatitude(), best.getLongitude());
			geo.setRadius(best.getAccuracy());
			GlobalContext.setLocation(geo);
		}
	}

	/** start() leaves no updates running, so the stand-in has nothing to stop. */
	public void stop() {
	}
}
