/*
 * Shows a modal loading dialog whose text uses a font from the app assets. Back presses are
 * ignored, so only code can dismiss it.
 */
package com.evlazo.note.ink.ui.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

public class LoadingDailog extends Dialog {

	Context mContext;
	Typeface typeface;

	public LoadingDailog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Left empty on purpose, so the back button cannot close the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903077);
		typeface = Typeface.createFromAsset(mContext.getAssets(),
				"font/fangzhengthin.ttf");
		((TextView) findViewById(2131165385)).setTypeface(typeface);
	}

	/**
	 * Returns false so touches are not handled by the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

}
