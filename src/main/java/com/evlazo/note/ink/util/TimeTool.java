package com.evlazo.note.ink.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for lists.
 */
public class TimeTool {

	private TimeTool() {
	}

	/**
	 * The date of a grid cell, e.g. "2013-05-20 14:03", in the default time zone.
	 */
	public static String getListTime(long mills) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(mills));
	}
}
