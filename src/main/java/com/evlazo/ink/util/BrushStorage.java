/*
 * Prepares a brush folder on external storage once and publishes its path in the static directory
 * field.
 */
package com.evlazo.ink.util;

import android.os.Environment;

import java.io.File;

/**
 * 提供Brush存储环境初始化，保证笔刷信息在SD卡上的存放。
 */
public final class BrushStorage {
	public static String directory;
	public boolean ready = false;
	private static BrushStorage instance = null;

	/**
	 * 获取存储环境的单例引用
	 * 
	 * @return 存储环境引用
	 */
	public static BrushStorage getInstance() {
		if (instance == null) {
			String path = "";
			instance = new BrushStorage();
			File sdcard = Environment.getExternalStorageDirectory();

			String currentState = Environment.getExternalStorageState();

			// When the media is removed, directory is left empty and no folder is made.
			if (currentState.equals(Environment.MEDIA_REMOVED)) {// 判断sdcard是否存在

			} else {
				path = sdcard.getParent() + File.separator + sdcard.getName()
						+ File.separator + "BrushBea" + File.separator;
				File file = new File(path);
				if (!file.exists()) {
					// mkdir creates only the final BrushBea level under the storage root.
					file.mkdir();
				}
			}
			directory = path;
		}
		return instance;
	}
}
