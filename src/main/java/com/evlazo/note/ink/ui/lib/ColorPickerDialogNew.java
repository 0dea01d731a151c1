/*
 * Builds its whole layout in code once the dialog is created: a top row pairing a swatch of the
 * initial colour with its hex text, then the 24 palette colours in rows of six. Every swatch, the
 * top one included, comes from swatch(), whose click handler keeps its own colour, so one listener
 * serves them all.
 */
package com.evlazo.note.ink.ui.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of colour swatches. The first row shows the initial colour; touching any swatch passes
 * its colour to the listener and closes the dialog.
 */
public class ColorPickerDialogNew extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int COLUMNS = 6;
	private static final int[] PALETTE = {
			Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, 0xFFFFF3D6,
			0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF388E3C, 0xFF0097A7, 0xFF1976D2,
			0xFF303F9F, 0xFF7B1FA2, 0xFFC2185B, 0xFF5D4037, 0xFF827717, 0xFF004D40,
			0xFFFFCDD2, 0xFFFFE0B2, 0xFFFFF9C4, 0xFFC8E6C9, 0xFFBBDEFB, 0xFFE1BEE7 };

	private final OnColorChangedListener mListener;
	private final int mInitialColor;
	private final String mTitle;

	public ColorPickerDialogNew(Context context, int initialColor, String title,
			OnColorChangedListener listener) {
		super(context);
		mInitialColor = initialColor;
		mTitle = title;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);
		// Swatch side is 40 dp in pixels: at density 2.0 it is 80 px, and the dialog padding is a
		// quarter of that, 20 px.
		int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(size / 4, size / 4, size / 4, size / 4);

		LinearLayout current = new LinearLayout(getContext());
		TextView label = new TextView(getContext());
		// %08X prints all eight hex digits, alpha included, so 0xFFD32F2F shows as #FFD32F2F.
		label.setText(String.format("#%08X", mInitialColor));
		label.setPadding(size / 4, 0, 0, 0);
		current.addView(swatch(mInitialColor, size));
		current.addView(label);
		root.addView(current);

		LinearLayout row = null;
		for (int i = 0; i < PALETTE.length; i++) {
			// A new row opens at each multiple of COLUMNS, so index 0 creates the first row before
			// row is used, and the 24 colours fill exactly four rows.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				root.addView(row);
			}
			row.addView(swatch(PALETTE[i], size));
		}
		setContentView(root);
	}

	private View swatch(final int color, int size) {
		View v = new View(getContext());
		v.setBackgroundColor(color);
		v.setContentDescription(String.format("#%08X", color));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(2, 2, 2, 2);
		v.setLayoutParams(lp);
		// The final color parameter is captured per swatch, so each click reports its own colour
		// and then closes the dialog.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.colorChanged(color);
				dismiss();
			}
		});
		return v;
	}
}
