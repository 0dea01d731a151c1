/*
 * Holds one grid cell's child views so later getView calls skip findViewById.
 */
package com.evlazo.note.ink.ui.lib;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChildViewHolder {
	TextView title;
	TextView time;
	TextView count;
	ImageView imageView;
	RelativeLayout textview_root;
}
