package com.evlazo.note.ink.ui.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ToastAndDialog {

	/**
	 * Shows text in a toast for about ms milliseconds: the toast is shown long and cancelled
	 * when ms have passed.
	 */
	public static void Toast(Context context, String text, int ms) {
		final android.widget.Toast toast = android.widget.Toast.makeText(context, text,
				android.widget.Toast.LENGTH_LONG);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, ms);
	}
}
