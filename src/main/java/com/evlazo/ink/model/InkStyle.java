/*
 * Holds the page layout and background settings for writing, sized from a display scale and stored
 * in private SharedPreferences. The constructor sets pixel sizes by dividing base values by the
 * scale, scale() divides them again later, and the copy constructor duplicates an instance with
 * its own Rect objects. load() and save() use the same key names in the same preferences file,
 * adding a "draw" prefix when pageMode is 1, so the two modes keep separate saved sets. The two
 * limit factors are static, so the constructor and load() change them for every instance at once.
 */
package com.evlazo.ink.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * 书写页面的相关属性
 */
public final class InkStyle {
	// 页面显示模式. 0： 固定边框模式； 1：自动调节边框
	public int pageMode = 0;
	// 文字方向：0：水平； 1：垂直
	public int textOri = 1;
	// 行间高度
	public int lineHeight;
	// 是否宽度固定的
	public boolean isFixWidth = false;
	/**
	 * Static and shared by all instances; every constructor call resets it to 2.0 and load() may
	 * overwrite it.
	 */
	public static float maxLimitWidthFactor = 2.0F;// 页面宽度增加的系数最大值
	public static float maxLimitHeightFactor = 2.0F;// 页面高度增加的系数最大值
	public float charSpaceWidthFactor = 0.1F; //单词间的字符宽度系数
	public int charSpaceWidth = 10; //单词间距宽度
	public int charSpaceHeight = 10; //单词间距高度
	// 页面的类型：0：无，1:仿真纸张（直线）
	public int bgType = 0;
	public boolean bgLineVisible = true; // 是否有直线
	public int bgLineType = 0; // 直线的类型，有横线、竖线、九宫格等
	public int bgLineColor = Color.GRAY; // 直线的颜色
	public int bgLineWidth = 2; // 直线的宽度
	public int backResId = 0; // 背景的图片
	public int backColor = Color.WHITE; // 背景的填充色

	public String bgPicName = ""; // 自定义背景文件名
	/**
	 * Its four sides are saved and loaded under the bare keys left, right, top and bottom.
	 */
	public Rect paddingRect = new Rect(); // 文字的内空间距
	// 四边的边距
	public int marginTop = 10;
	public int marginBottom = 10;
	public int marginLeft = 10;
	public int marginRight = 10;

	// 边框矩形
	public Rect bounds = new Rect();
	// 构造函数, 按缩放比例初始化各尺寸
	public InkStyle(float scale) {

		pageMode = 0;
		textOri = 1;
		// Base sizes are divided by scale and truncated: with scale 1.5, lineHeight is 80 and each
		// spacing and margin of 10 becomes 6 (6.67 cut down).
		lineHeight = (int)(120.0f/scale);
		isFixWidth = false;
		bgType = 0;
		bgLineVisible = true;
		bgLineType = 0;
		bgLineColor = Color.GRAY;
		bgLineWidth = 2;
		backResId = 0; 
		backColor = Color.WHITE;
		bgPicName = "";
		charSpaceWidth = (int)(10.0f / scale);
		charSpaceHeight = (int)(10.0f / scale);
		marginTop = (int)(10.0f / scale);
		marginBottom = (int)(10.0f / scale);
		marginLeft = (int)(10.0f / scale);
		marginRight = (int)(10.0f / scale);
		charSpaceWidthFactor = 0.1F;
		maxLimitWidthFactor = 2.0F;
		maxLimitHeightFactor = 2.0F;

	}

	/**
	 * 复制构造函数
	 */
	public InkStyle(InkStyle s) {
		pageMode = s.pageMode;
		textOri = s.textOri;
		lineHeight = s.lineHeight;
		bgType = s.bgType;
		bgLineVisible = s.bgLineVisible;
		bgLineType = s.bgLineType;
		bgLineColor = s.bgLineColor;
		bgLineWidth = s.bgLineWidth;
		backResId = s.backResId;
		backColor = s.backColor;
		bgPicName = s.bgPicName;
		// New Rect copies, so changing padding or bounds on the copy leaves the source unchanged.
		paddingRect = new Rect(s.paddingRect);
		bounds = new Rect(s.bounds);
		marginTop = s.marginTop;
		marginBottom = s.marginBottom;
		marginLeft = s.marginLeft;
		marginRight = s.marginRight;
		charSpaceWidth = s.charSpaceWidth;
		charSpaceHeight = s.charSpaceHeight;
		
		charSpaceWidthFactor = s.charSpaceWidthFactor;
		isFixWidth = s.isFixWidth;
	}
	
	public final int getCharSpaceWidth() {
		return charSpaceWidth;
	}
	
	/**
	 * Divides the sizes by s again; lineHeight is truncated while margins are rounded by adding
	 * 0.5, so a margin of 10 with s = 4 gives 3 (2.5 + 0.5) and with s = 3 also gives 3 (3.33 +
	 * 0.5 = 3.83).
	 */
	public final void scale(float s) {
		lineHeight = (int)(lineHeight / s);
		marginTop = (int)(marginTop / s + 0.5);
		marginBottom = (int)(marginBottom / s + 0.5);
		marginLeft = (int)(marginLeft / s + 0.5);
		marginRight = (int)(marginRight / s + 0.5);
	}
	
	public final void load(final Context c) {
		// The key prefix depends on pageMode before loading, so set pageMode first to choose which
		// saved set is read; each read falls back to the current field value when its key is
		// absent.
		String pr = "";
		if (pageMode == 1)	
			pr = "draw";
		SharedPreferences sp = c.getSharedPreferences("inkstyle", Context.MODE_PRIVATE);
		pageMode = sp.getInt(pr + "pageMode", pageMode);
		textOri = sp.getInt(pr + "textOri", textOri);
		lineHeight = sp.getInt(pr + "lineHeight", lineHeight);
		isFixWidth = sp.getBoolean(pr + "isFixWidth", isFixWidth);
		bgType = sp.getInt(pr + "bgType", bgType);
		bgLineVisible = sp.getBoolean(pr + "bgLineVisible", bgLineVisible);
		bgLineType = sp.getInt(pr + "bgLineType", bgLineType);
		bgLineWidth = sp.getInt(pr + "bgLineWidth", bgLineWidth);
		backResId = sp.getInt(pr + "backResId", backResId);
		backColor = sp.getInt(pr + "backColor", backColor);
		bgPicName = sp.getString(pr + "bgPicName", bgPicName);
		paddingRect.left = sp.getInt(pr + "left", paddingRect.left);
		paddingRect.right = sp.getInt(pr + "right", paddingRect.right);
		paddingRect.top = sp.getInt(pr + "top", paddingRect.top);
		paddingRect.bottom = sp.getInt(pr + "bottom", paddingRect.bottom);
		
		marginTop = sp.getInt(pr + "marginTop", marginTop);
		marginBottom = sp.getInt(pr + "marginBottom", marginBottom);
		marginLeft = sp.getInt(pr + "marginLeft", marginLeft);
		marginRight = sp.getInt(pr + "marginRight", marginRight);

		maxLimitWidthFactor = sp.getFloat(pr + "maxLimitWidthFactor", maxLimitWidthFactor);
		maxLimitHeightFactor = sp.getFloat(pr + "maxLimitHeightFactor", maxLimitHeightFactor);
		charSpaceWidthFactor = sp.getFloat(pr + "charSpaceWidthFactor", charSpaceWidthFactor);
		charSpaceWidth = sp.getInt(pr + "charSpaceWidth", charSpaceWidth);
		charSpaceHeight = sp.getInt(pr + "charSpaceHeight", charSpaceHeight);
	}

	public final void save(final Context c) {
		// Uses the same prefix rule as load(), so a style saved with pageMode 1 is found again
		// only by a load that starts with pageMode 1.
		String pr = "";
		if (pageMode == 1)	
			pr = "draw";
		SharedPreferences sp = c.getSharedPreferences("inkstyle", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putInt(pr + "pageMode", pageMode);
		e.putInt(pr + "textOri", textOri);
		e.putInt(pr + "lineHeight", lineHeight);
		e.putBoolean(pr + "isFixWidth", isFixWidth);
		e.putInt(pr + "bgType", bgType);
		e.putBoolean(pr + "bgLineVisible", bgLineVisible);
		e.putInt(pr + "bgLineType", bgLineType);
		e.putInt(pr + "bgLineWidth", bgLineWidth);
		e.putInt(pr + "backResId", backResId);
		e.putInt(pr + "backColor", backColor);
		e.putString(pr + "bgPicName", bgPicName);
		e.putInt(pr + "left", paddingRect.left);
		e.putInt(pr + "right", paddingRect.right);
		e.putInt(pr + "top", paddingRect.top);
		e.putInt(pr + "bottom", paddingRect.bottom);
		
		e.putInt(pr + "marginTop", marginTop);
		e.putInt(pr + "marginBottom", marginBottom);
		e.putInt(pr + "marginLeft", marginLeft);
		e.putInt(pr + "marginRight", marginRight);

		e.putFloat(pr + "maxLimitWidthFactor", maxLimitWidthFactor);
		e.putFloat(pr + "maxLimitHeightFactor", maxLimitHeightFactor);
		e.putFloat(pr + "charSpaceWidthFactor", charSpaceWidthFactor);
		e.putInt(pr + "charSpaceWidth", charSpaceWidth);
		e.putInt(pr + "charSpaceHeight", charSpaceHeight);
		// commit() writes synchronously and blocks until the preferences are stored.
		e.commit();
	}

}
