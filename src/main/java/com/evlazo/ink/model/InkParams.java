package com.evlazo.ink.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The InkParams class.
 */
public final class InkParams {
	
	/** The max pen width. */
	public int maxPenWidth = 37;
	
	/** The min pen width. */
	public int minPenWidth = 4;
	
	/** The pressure level. */
	public int pressureLevel = 2;
	
	/** The point interval. */
	public int pointInterval = 20;
	
	/** The smoothing. */
	public float smoothing = 0.12f;
	
	/** The speed factor. */
	public float speedFactor = 1.2f;
	
	/** The scale. */
	public float scale = 1.0f;
	
	/** The color. */
	public int color = Color.BLACK;
	
	/** The pen type. */
	public int penType = 0;
	
	/** The refresh time. */
	public int refreshTime = 500;
	
	/** The alpha. */
	public int alpha = 255;
	
	/** The curve params. */
	public float curveParam1 = 50, curveParam2 = 65, curveParam3 = 50, curveParam4 = 60, curveParam5 = 50, curveParam6 = 50,
			curveParam7 = 50, curveParam8 = 50;

	/**
	 * Instantiates a new ink params.
	 *
	 * @param scale the scale
	 */
	public InkParams(float scale) {
		// resetDefaults leaves scale untouched, so the value passed in survives.
		this.scale = scale;
		resetDefaults();
	}
	
	/**
	 * Instantiates a new ink params.
	 *
	 * @param params the params
	 */
	public InkParams(InkParams params) {
		// Every field is copied.
		maxPenWidth = params.maxPenWidth;
		minPenWidth = params.minPenWidth;
		pressureLevel = params.pressureLevel;
		pointInterval = params.pointInterval;
		smoothing = params.smoothing;
		speedFactor = params.speedFactor;
		scale = params.scale;
		color = params.color;
		penType = params.penType;
		refreshTime = params.refreshTime;
		alpha = params.alpha;
		curveParam1 = params.curveParam1;
		curveParam2 = params.curveParam2;
		curveParam3 = params.curveParam3;
		curveParam4 = params.curveParam4;
		curveParam5 = params.curveParam5;
		curveParam6 = params.curveParam6;
		curveParam7 = params.curveParam7;
		curveParam8 = params.curveParam8;
	}

	/**
	 * Clamp pen width.
	 */
	public void clampPenWidth() {
		// Only the lower bound is enforced.
		if (minPenWidth < 2) { // must >= 2
			minPenWidth = 2;
		}
	}

	/**
	 * Load.
	 *
	 * @param ctx the ctx
	 * @param saveType the save type
	 */
	public void load(Context ctx, int saveType) {
		String prefix = "";

		// saveType 1 reads keys like "drawmaxPenWidth"; any other value uses unprefixed keys, so
		// two independent sets share one preferences file.
		if (saveType == 1) { // draw
			prefix = "draw";
		}

		SharedPreferences savePreferences = ctx.getSharedPreferences("inkparam", Context.MODE_PRIVATE);
		
		// load params from preferences
		maxPenWidth = savePreferences.getInt(prefix + "maxPenWidth", maxPenWidth);
		// A missing key keeps the current field value. pressureLevel, pointInterval, smoothing,
		// speedFactor and scale are not loaded.
		minPenWidth = savePreferences.getInt(prefix + "minPenWidth", minPenWidth);
		penType = savePreferences.getInt(prefix + "penType", penType);
		color = savePreferences.getInt(prefix + "color", color);
		alpha = savePreferences.getInt(prefix + "alpha", alpha);
		refreshTime = savePreferences.getInt(prefix + "refreshTime", refreshTime);
		// curveParamN is stored under the key "paramN".
		curveParam1 = savePreferences.getFloat(prefix + "param1", curveParam1);
		curveParam2 = savePreferences.getFloat(prefix + "param2", curveParam2);
		curveParam3 = savePreferences.getFloat(prefix + "param3", curveParam3);
		curveParam4 = savePreferences.getFloat(prefix + "param4", curveParam4);
		curveParam5 = savePreferences.getFloat(prefix + "param5", curveParam5);
		curveParam6 = savePreferences.getFloat(prefix + "param6", curveParam6);
		curveParam7 = savePreferences.getFloat(prefix + "param7", curveParam7);
		curveParam8 = savePreferences.getFloat(prefix + "param8", curveParam8);
	}

	/**
	 * Reset defaults.
	 */
	public void resetDefaults() {
		maxPenWidth = 37;
		// This resets minPenWidth to 2 rather than the initial 4. penType, scale, pressureLevel,
		// pointInterval, smoothing and speedFactor are left unchanged.
		minPenWidth = 2;

		color = Color.BLACK;
		alpha = 255;
		refreshTime = 500;

		curveParam1 = 50;
		curveParam2 = 65;
		curveParam3 = 50;
		curveParam4 = 60;
		curveParam5 = 50;
		curveParam6 = 50;
		curveParam7 = 50;
		curveParam8 = 50;
	}

	/**
	 * Save.
	 *
	 * @param ctx the ctx
	 * @param saveType the save type
	 */
	public void save(Context ctx, int saveType) {
		String prefix = "";

		if (saveType == 1) {
			prefix = "draw";
		}

		// Keys and the prefix rule must match load, or saved values will not be read back.
		SharedPreferences pref = ctx.getSharedPreferences("inkparam", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// pen type 13 is not persisted; it is stored as 0
		if (penType == 13) {
			// This also changes the in-memory penType, not just the saved value.
			penType = 0;
		}
		editor.putInt(prefix + "maxPenWidth", maxPenWidth);
		editor.putInt(prefix + "minPenWidth", minPenWidth);
		editor.putInt(prefix + "penType", penType);
		editor.putInt(prefix + "color", color);
		editor.putInt(prefix + "alpha", alpha);
		editor.putInt(prefix + "refreshTime", refreshTime);

		editor.putFloat(prefix + "param1", curveParam1);
		editor.putFloat(prefix + "param2", curveParam2);
		editor.putFloat(prefix + "param3", curveParam3);
		editor.putFloat(prefix + "param4", curveParam4);
		editor.putFloat(prefix + "param5", curveParam5);
		editor.putFloat(prefix + "param6", curveParam6);
		editor.putFloat(prefix + "param7", curveParam7);
		editor.putFloat(prefix + "param8", curveParam8);

		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}

}
