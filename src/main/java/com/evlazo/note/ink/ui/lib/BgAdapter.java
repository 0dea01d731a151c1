/*
 * Supplies the thumbnails for a horizontal background picker in a Gallery. Positions begin with a
 * fixed set of built-in drawables, and the BgBean entries follow them. The entries come from
 * GlobalContext, sorted, each time refresh runs. getBgItem and getView both turn a position into a
 * list index by subtracting the built-in count.
 */
package com.evlazo.note.ink.ui.lib;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlazo.ink.ui.BrushView;
import com.evlazo.note.ink.bean.BgBean;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.ink.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BgAdapter extends BaseAdapter {

	/**
	 * Built-in background drawable ids, shown first. Their count is the offset used to reach
	 * bgList.
	 */
	public final static int[] bgResources = { 2130837510,
			2130837516, 2130837514,
			2130837512 };
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private List<BgBean> bgList = new ArrayList<BgBean>();
	private DisplayImageOptions options;
	private boolean isInit = false;
	private Context mContext;
	BrushView brushView;

	/**
	 * Clamps the list index into range rather than failing. With four built-ins, position 5 gives
	 * index 1, and position 2 gives -2, which clamps to 0.
	 */
	public BgBean getBgItem(int position) {
		int index = position - bgResources.length;
		if (index >= bgList.size()) {
			index = bgList.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}

		return bgList.get(index);
	}

	/**
	 * Built-ins plus loaded beans, so four built-ins and three beans give seven cells.
	 */
	public int getCount() {
		return bgResources.length + bgList.size();
	}

	public boolean getIsInit() {
		return isInit;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getResourceLen() {
		return bgResources.length;
	}

	/**
	 * A fresh ImageView is made on every call. A built-in position shows its drawable, and a later
	 * position shows the bean's thumbnail file.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(mContext);
		if (position < bgResources.length) {
			image.setImageResource(bgResources[position]);
		} else {
			BgBean item = bgList.get(position - bgResources.length);
			String uri = "";
			if (item != null) {
				uri = "file://" + item.ThumbPath;
			}

			image.setImageURI(Uri.parse(uri));

		}
		image.setLayoutParams(new Gallery.LayoutParams(Utility.dip2px(54),
				Utility.dip2px(54)));
		image.setBackgroundResource(2130837797);
		return image;
	}

	public BgAdapter(Context context, BrushView brushView) {
		mContext = context;
		this.brushView = brushView;

		options = new DisplayImageOptions.Builder()
				.showStubImage(2130837535)
				.showImageForEmptyUri(2130837535).cacheInMemory()
				.cacheOnDisc().build();

	}

	public List<BgBean> get_bglist() {
		return bgList;
	}

	/**
	 * Replaces the list with the shared global one, sorted, then redraws the gallery.
	 */
	public void refresh() {
		bgList = GlobalContext.getInstance().getBgList();
		bgList = BgBean.sortBgList(bgList);
		notifyDataSetChanged();
	}

}
