/*
 * Exposes typed accessors for single app settings, each getting the application context from
 * GlobalContext and calling SettingHelper with a fixed key and default. Several keys are
 * SettingActivity constants, so these methods read the same values its preference widgets store;
 * the others are constants declared here or literal strings.
 */
package com.evlazo.note.ink.setting;

import android.content.Context;

import com.evlazo.note.ink.util.GlobalContext;

/**
 * 首选项设置
 *
 */
public class SettingUtility {

	private SettingUtility() {
	}

	private final static String FIRSTSTART = "firststart";
	/** 开启次数 */
	public final static String START_APP_TIMES = "start_app_times";

	/** 声音 */
	public final static String SOUND = "sound";

	/** 什么表当前用户是调试 */
	public final static String IS_DEBUG_MODE = "is_debug_mode";

	/** 滤镜的模式 */
	public final static String IMAGE_FILTER_MODE = "image_filter_mode";

	private final static String LAST_FOUND_WEIBO_ACCOUNT_LINK = "last_found_weibo_account_link";

	/**
	 * Every accessor goes through this, which is why none of them takes a context parameter.
	 */
	private static Context getContext() {
		return GlobalContext.getInstance().getApplicationContext();
	}

	/**
	 * An unset EN_PRIVACY_KY reads as true and yields PRIVACY_PUBLIC; only a stored false yields
	 * PRIVACY_PRIVATE.
	 */
	public static String getPrivacyStr() {
		if (SettingHelper.getSharedPreferences(getContext(),
				SettingActivity.EN_PRIVACY_KY, true)) {
			return GlobalContext.PRIVACY_PUBLIC;
		} else {
			return GlobalContext.PRIVACY_PRIVATE;
		}
	}
	
	
	
	/**
	 * 通过字符串得到是否公共的布尔值
	 * @param privacy
	 * @return
	 */
	public static boolean getPrivacyByStr(String privacy) {
		// equals is called on the argument, so a null privacy throws NullPointerException, and any
		// other string gives false.
		return privacy.equals(GlobalContext.PRIVACY_PUBLIC);
	}

	public static boolean getPrivacy() {
		return SettingHelper.getSharedPreferences(getContext(),
				SettingActivity.EN_PRIVACY_KY, true);
	}

	/**
	 * 得到滤镜的模式
	 * @return
	 */
	public static int getImageFilterMode() {
		return SettingHelper.getSharedPreferences(getContext(),
				IMAGE_FILTER_MODE, 0);
	}
	
	
	/**
	 * 设置滤镜的模式
	 * @param filterMode
	 */
	public static void setImagefilterMode(int filterMode){
		SettingHelper.setEditor(getContext(),
				IMAGE_FILTER_MODE, filterMode);
	}
	
	/** 是否显示底线 */
	public static boolean getShowUnderline() {
		return SettingHelper.getSharedPreferences(getContext(),
				SettingActivity.SHOW_UNDERLINE_KY, true);
	}

	public static void setShowUnderline(boolean showUnderline) {
		SettingHelper.setEditor(getContext(),
				SettingActivity.SHOW_UNDERLINE_KY, showUnderline);
	}

	/** 获取固定字的宽度 */
	public static boolean getFixCharWidth() {
		return SettingHelper.getSharedPreferences(getContext(),
				SettingActivity.FIX_CHAR_WIDTH_KY, false);
	}
	
	public static void setFixCharWidth(boolean fixch) {
		SettingHelper.setEditor(getContext(),
				SettingActivity.FIX_CHAR_WIDTH_KY, fixch);
	}

	/** 获得开启次数 */
	public static int getStartTimes() {
		// Reads 0 until a count is stored; MyService treats 0 or 1 as first launch, and
		// SettingActivity uses the count to decide when to prompt login.
		return SettingHelper.getSharedPreferences(getContext(),
				START_APP_TIMES, 0);
	}

	/** 设置开启次数 */
	public static void setStartTimes(int t) {
		SettingHelper.setEditor(getContext(), START_APP_TIMES, t);
	}

	/** 是否开启定位 */
	public static boolean getEnableLocation() {
		return SettingHelper.getSharedPreferences(getContext(),
				SettingActivity.EN_LOCATION_KY, true);
	}

	/** 获取是不是调试模式 */
	public static boolean getIsDebugMode() {
		return SettingHelper.getSharedPreferences(getContext(),
				IS_DEBUG_MODE, false);
	}
	

	/** 设置是不是调试模式 */
	public static void setIsDebugMode(boolean isDebug) {
		SettingHelper.setEditor(getContext(), IS_DEBUG_MODE, isDebug);
	}
	
	//画笔宽度
	public static int getInitInk(){
	    // Stored under the literal key "inks" instead of a constant and read as 0 when unset;
	    // setInitInk must use the same string.
	    return  SettingHelper.getSharedPreferences(getContext(), "inks", 0);
	}
	
	public static void setInitInk(int ink){
	    SettingHelper.setEditor(getContext(), "inks", ink);
	}
	
	// 画笔质地
	public static int getInkDraw(){
	    return  SettingHelper.getSharedPreferences(getContext(), "draws", 0);
	}
	
	public static void setInkDraw(int draw){
	    SettingHelper.setEditor(getContext(), "draws", draw);
	}
}
