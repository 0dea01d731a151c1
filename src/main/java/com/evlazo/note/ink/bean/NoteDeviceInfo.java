/*
 * Captures app and phone details and screen metrics from Android, either fresh from a Context or
 * by copying another instance. getInstance returns a lazily created shared instance. getDeviceInfo
 * fills system info first and then display metrics, and the scale is derived from the screen
 * density.
 */
package com.evlazo.note.ink.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 手机信息
 */
public class NoteDeviceInfo {

	/**
	 * Defaults used until display metrics are read; NoteBean also takes its default canvas width
	 * and height from these.
	 */
	public final static int DEFAULT_WIDTH = 640;
	public final static int DEFAULT_HEIGHT = 960;
	public final static float DEFAULT_DENSITY = 2.0f;
	public final static float DEFAULT_XDPI = 325.0f;
	public final static float DEFAULT_YDPI = 325.0f;

	private static NoteDeviceInfo instance = null;
	public String APP_VERSION = "";
	public String APP_PACKAGE = "";
	public String ANDROID_VERSION = "";
	public String PHONE_MODEL = "";
	public String PHONE_MANUFACTURER = "";
	public String PHONE_SERIAL = "";

	public float density = DEFAULT_DENSITY;
	public float densityDpi = DisplayMetrics.DENSITY_DEFAULT;
	public float xdpi = DEFAULT_XDPI;
	public float ydpi = DEFAULT_YDPI;
	public int width = DEFAULT_WIDTH;
	public int height = DEFAULT_HEIGHT;
	public float scale = 1.0f;

	public NoteDeviceInfo() {
		
	}

	public NoteDeviceInfo(Context context) {
		getDeviceInfo(context);
	}

	public NoteDeviceInfo(NoteDeviceInfo deviceInfo) {
		this.APP_VERSION = deviceInfo.APP_VERSION;
		this.APP_PACKAGE = deviceInfo.APP_PACKAGE;
		this.ANDROID_VERSION = deviceInfo.ANDROID_VERSION;
		this.PHONE_MODEL = deviceInfo.PHONE_MODEL;
		this.PHONE_MANUFACTURER = deviceInfo.PHONE_MANUFACTURER;
		this.PHONE_SERIAL = deviceInfo.PHONE_SERIAL;
		this.density = deviceInfo.density;
		this.densityDpi = deviceInfo.densityDpi;
		this.xdpi = deviceInfo.xdpi;
		this.ydpi = deviceInfo.ydpi;
		this.width = deviceInfo.width;
		this.height = deviceInfo.height;
		this.scale = deviceInfo.scale;
	
	}

	/**
	 * Created on the first call with that Context; later calls return the same object and ignore
	 * their argument.
	 */
	public static NoteDeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new NoteDeviceInfo(context);
		}
		return instance;
	}
	
	public static String getPhoneId(){
		// The parts are joined with underscores and then spaces are stripped, e.g. manufacturer "A
		// B", model "C" and serial "D" give "AB_C_D".
		String id = Build.MANUFACTURER+"_"+Build.MODEL+"_"+Build.SERIAL;
		return id.replace(" ", "");
	}
	public static String getPhoneSerial(){
		return Build.SERIAL;
	}

	public void getDeviceInfo(Context context) {
		getSystemInfo(context);
		getDisplayMetrics(context);
	}

	public void getDisplayMetrics(Context context) {
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		this.density = dm.density;
		this.densityDpi =  dm.densityDpi;
		this.xdpi = dm.xdpi;
		this.ydpi = dm.ydpi;
		
		// Both terms are equal, so scale is 325 divided by densityDpi: 480 dpi gives about 0.68,
		// and 160 gives about 2.03.
		scale = (DEFAULT_XDPI/densityDpi+DEFAULT_YDPI/densityDpi)/2.0f;
	}

	/**
	 * Returns false only when the package lookup fails, and then APP_VERSION and APP_PACKAGE keep
	 * their previous values. The Build fields are set either way.
	 */
	public boolean getSystemInfo(Context context) {
		boolean ret = true;
		this.ANDROID_VERSION = android.os.Build.VERSION.RELEASE;
		this.PHONE_MODEL = android.os.Build.MODEL;
		this.PHONE_MANUFACTURER = android.os.Build.MANUFACTURER;
		this.PHONE_SERIAL = android.os.Build.SERIAL;
		
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(
					context.getPackageName(), 0);

			// Stored as the decimal text of versionCode.
			this.APP_VERSION = (info.versionCode) + "";
			this.APP_PACKAGE = info.packageName;
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	
}
