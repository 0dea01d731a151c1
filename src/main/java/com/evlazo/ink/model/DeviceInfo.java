package com.evlazo.ink.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The DeviceInfo class.
 */
public final class DeviceInfo {
	/** The ydpi. */
	public float ydpi = 325.0f;
	
	/** The os version. */
	public String osVersion = "";
	
	/** The app version. */
	public String appVersion = "";
	
	/** The package name. */
	public String packageName = "";
	
	/** The model. */
	public String model = "";
	
	/** The manufacturer. */
	public String manufacturer = "";
	
	/** The serial. */
	public String serial = "";
	
	/** The dp scale. */
	public float dpScale = 1.0f;
	
	/** The density. */
	public float density = 2.0f;
	
	/** The density dpi. */
	public float densityDpi = DisplayMetrics.DENSITY_DEFAULT;
	
	/** The xdpi. */
	public float xdpi = 325.0f;
	
	/** The screen width. */
	public int screenWidth = 640;
	
	/** The screen height. */
	public int screenHeight = 960;

	/**
	 * Instantiates a new device info.
	 */
	public DeviceInfo() {
	}

	/**
	 * Instantiates a new device info.
	 *
	 * @param ctx the ctx
	 */
	public DeviceInfo(Context ctx) {
		// Build and package fields are read first, then the display metrics.
		loadBuildInfo(ctx);

		DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
		xdpi = dm.xdpi;
		ydpi = dm.ydpi;
		// Both terms are equal, so this is 325 / densityDpi. densityDpi 480 gives about 0.68, and
		// 320 gives about 1.02.
		dpScale = ((325.0f / densityDpi) + (325.0f / densityDpi)) / 2.0f;
	}

	/**
	 * Instantiates a new device info.
	 *
	 * @param deviceInfo the device info
	 */
	public DeviceInfo(DeviceInfo deviceInfo) {
		// Every field is copied.
		appVersion = deviceInfo.appVersion;
		packageName = deviceInfo.packageName;
		osVersion = deviceInfo.osVersion;
		model = deviceInfo.model;
		manufacturer = deviceInfo.manufacturer;
		serial = deviceInfo.serial;
		density = deviceInfo.density;
		densityDpi = deviceInfo.densityDpi;
		xdpi = deviceInfo.xdpi;
		ydpi = deviceInfo.ydpi;
		screenWidth = deviceInfo.screenWidth;
		screenHeight = deviceInfo.screenHeight;
		dpScale = deviceInfo.dpScale;
	}

	/** The instance. */
	private static DeviceInfo instance = null;

	/**
	 * Gets the single instance of DeviceInfo.
	 *
	 * @param ctx the ctx
	 * @return instance of DeviceInfo
	 */
	public static DeviceInfo getInstance(Context ctx) {
		// Created once from the first context passed; contexts passed later are ignored.
		if (instance == null) {
			instance = new DeviceInfo(ctx);
		}

		return instance;
	}

	/**
	 * Load build info.
	 *
	 * @param ctx the ctx
	 * @return true, if successful
	 */
	private boolean loadBuildInfo(Context ctx) {

		osVersion = Build.VERSION.RELEASE;
		model = android.os.Build.MODEL;
		manufacturer = android.os.Build.MANUFACTURER;
		serial = android.os.Build.SERIAL;

		boolean result = false;

		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);

			// versionCode is stored as text, so 12 becomes "12".
			appVersion = "" + packInfo.versionCode;
			packageName = packInfo.packageName;

			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

}
