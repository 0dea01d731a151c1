/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. The registry's SDK lacks
 * onEventBegin/onEventEnd and reports to an outside server, so this plain stand-in
 * keeps the app's calls running and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
