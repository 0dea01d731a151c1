/*
 * Describes one background and the files behind it: from a picture path it derives a thumbnail
 * path in a separate folder and a numeric id taken from the file name. Static helpers copy the
 * bundled starter pictures, make thumbnails scaled to 45 by 45 through ImageTool, pick random
 * names for user pictures and sort a list by last use.
 */
package com.evlazo.note.ink.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evlazo.note.database.NoteDBBackup;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.imageTool.ImageTool;
import com.evlazo.note.ink.util.GlobalContext;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class BgBean implements Serializable {

	/**
	 * Ids from this value up belong to pictures named by getBgSaveName; every bundled file listed
	 * below parses to an id under it.
	 */
	public final static int USER_START_IDX = 10000;
	public final static int TYPE_COLOR = 1;
	public final static int TYPE_RES = 2;
	public final static int TYPE_PIC = 3;
	private final static String[] initFiles = { "1000.jpg", "1003.jpg",
			"1005.jpg", "1006.jpg", "1007.jpg", "1009.jpg", "1010.jpg",
			"1011.jpg", "1012.jpg", "1013.jpg", "1014.jpg", "1015.jpg",
			"1016.jpg" };

	public int tyype = TYPE_COLOR;
	public int id = 0;
	public int color = 0;
	public int resId = 0;
	public int times = 0;
	public String path = "";
	public String ThumbPath = "";
	public String key = "";
	public long lastTime = System.currentTimeMillis();

	public BgBean(String path) {

		this.path = path;
		this.ThumbPath = getThumbPath(path);
		this.id = getId(path);

	}

	public static boolean genaralThumbPicBitmap(String bgPicPath) {
		try {
			Bitmap midBitmap = null;
			String filePath = getThumbPath(bgPicPath);

			File file = new File(filePath);
			// Returns false only when the thumbnail already exists; any failure after this point
			// is swallowed and still returns true, as does a path ending in neither .jpg nor .png,
			// which saves nothing.
			if (file.exists()) {
				return false;
			}

			Bitmap mBackgroundBitmap = BitmapFactory.decodeFile(bgPicPath);
			midBitmap = ImageTool.getZoomBitmap(mBackgroundBitmap, 45, 45);

			if (bgPicPath.endsWith(".jpg")) {
				NoteFileHelper.GetInstance().SavePictoSdCard(
						getThumbPath(bgPicPath), midBitmap);
			} else if (bgPicPath.endsWith(".png")) {
				NoteFileHelper.GetInstance().SavePngtoSdCard(
						getThumbPath(bgPicPath), midBitmap);
			}

			GlobalContext.recycleBitmap(mBackgroundBitmap);
			GlobalContext.recycleBitmap(midBitmap);
			System.gc();
		} catch (Exception e) {
		}

		return true;
	}

	public static String getBgSaveName() {
		String saveFileName = "";
		int randomId = USER_START_IDX;
		// Gives 10000 plus a value in 0..9999; for example a random of 0.25 gives 12500 and the
		// name 12500.jpg.
		randomId += (int) Math.abs(Math.random() * USER_START_IDX);

		saveFileName = FileManager.getInkPicBgDirPath() + randomId + ".jpg";

		return saveFileName;
	}

	private static String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);

	}

	public static int getId(String path) {

		int id = 0;

		try {
			String fileName = getFileName(path);
			// Takes the file name up to its first dot, so "/x/1003.jpg" gives 1003; a non-numeric
			// name or one without a dot gives 0.
			id = Integer.parseInt(fileName.substring(0, fileName.indexOf(".")));
		} catch (Exception e) {

		}

		return id;
	}

	public static String getThumbPath(String bgPicPath) {
		String ThumbPath = "";
		ThumbPath = FileManager.getInkPicBgThumbDirPath() + getFileName(bgPicPath);
		return ThumbPath;
	}

	public static void initBgFile(Context mContext) {
		try {

			NoteDBBackup.copyAssetsFiletoSdcardAll(mContext, "", initFiles,
					FileManager.getInkPicBgDirPath());
		} catch (Exception e) {

		}

	}

	public static List<BgBean> sortBgList(final List<BgBean> pic_bg_paths) {
		try {
			List<BgBean> paths = pic_bg_paths;

			// Exchange sort in place, newest lastTime first; the same list object is returned, so
			// callers see their own list reordered.
			for (int i = 0; i < paths.size(); i++) {
				for (int j = i + 1; j < paths.size(); j++) {
					if (paths.get(i).lastTime < paths.get(j).lastTime) {
						BgBean s = paths.get(i);
						paths.set(i, paths.get(j));
						paths.set(j, s);
					}
				}
			}

			return paths;

		} catch (Exception e) {

		}

		return pic_bg_paths;
	}

}
