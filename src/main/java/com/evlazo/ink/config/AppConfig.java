package com.evlazo.ink.config;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evlazo.ink.model.DeviceInfo;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.InkStyle;

/**
 * App-wide current pen, page and device settings, and render settings.
 */
public final class AppConfig {
	/** The current pen. */
	public static InkParams brushConfig = new InkParams(1.0f);
	/** The current page style. */
	public static InkStyle pageStyle = new InkStyle(1.0f);
	/** The current device. */
	public static DeviceInfo deviceConfig = new DeviceInfo();

	public static final class RenderConfig {
		/** Idle time in ms after the pen is lifted before pending strokes are committed. */
		public static int refreshInterval = 500;
	}

	/** The pen action a new drawing starts with. */
	public static final class PenDefaults {
		/** 0: paper colour (defaultPenColor), 1: background bitmap (defaultBitmapId). */
		public static int defaultPenType = 0;
		/** BitmapCache id of the default background bitmap. */
		public static int defaultBitmapId = 0;
		/** The default paper colour. */
		public static int defaultPenColor = Color.WHITE;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
