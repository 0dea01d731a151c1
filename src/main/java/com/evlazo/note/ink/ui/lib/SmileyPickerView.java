package com.evlazo.note.ink.ui.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlazo.note.ink.bean.EmotionFactory;
import com.evlazo.note.ink.ui.InkEditActivity;

/**
 * The emoticon grid of the editor. Item i shows EmotionFactory's emoticon i; picking it writes
 * emoticon i into the note at the cursor as the engine's image item (indexed like
 * EmotionFactory.resIdx, which the editor hands to the brush view) and shows the new page.
 */
public class SmileyPickerView extends GridView {

	private InkEditActivity mActivity;

	public SmileyPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(InkEditActivity activity) {
		mActivity = activity;
		final EmotionFactory factory = EmotionFactory.getInstance(activity);
		final int size = (int) (36 * getResources().getDisplayMetrics().density);
		setAdapter(new BaseAdapter() {
			public int getCount() {
				return EmotionFactory.resIdx.length;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView instanceof ImageView ? (ImageView) convertView
						: new ImageView(getContext());
				image.setLayoutParams(new GridView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageBitmap(factory.getEmotion(position));
				return image;
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mActivity.brushView.onLayerChanged(mActivity.brushView.getSession().addEmoticon(position));
			}
		});
	}
}
