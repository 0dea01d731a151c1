package com.evlazo.note.ink.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Small helpers shared by the screens and tasks.
 */
public class Utility {

	/**
	 * True when at least one activity can handle the intent.
	 */
	public static boolean isIntentSafe(Context context, Intent intent) {
		return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}

	/**
	 * File path of a picture: a file URI gives its own path, a content URI the media store's
	 * DATA column. Null when the URI can't be resolved.
	 */
	public static String getPicPathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * dip to pixels at the display's density.
	 */
	public static int dip2px(int dip) {
		return GlobalContext.dip2px(dip, Resources.getSystem().getDisplayMetrics().density);
	}

	public static boolean isAllNotNull(Object... objects) {
		for (Object o : objects) {
			if (o == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cancels every task given; null entries are skipped.
	 */
	public static void cancelTasks(MyAsyncTask... tasks) {
		for (MyAsyncTask task : tasks) {
			if (task != null) {
				task.cancel(true);
			}
		}
	}
}
