/*
 * Binds a NoteListBean to grid cells. Each cell shows a thumbnail, a place and time line, and a
 * count. Cells are inflated once and reused, with their child views cached in a ChildViewHolder
 * stored under a tag key. Selection state lives on each NoteBean, and getView reads it to choose
 * the cell background. removeItem and update change the shared list and refresh the grid.
 * setNoteList and clearSelectStatus do not refresh it, so the caller must call
 * notifyDataSetChanged after them. Thumbnails load through the shared ImageLoader with memory and
 * disc caching, and a cell fades in once its image loads.
 */
package com.evlazo.note.ink.ui.lib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.evlazo.note.R;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.util.TimeTool;

public class NoteGridAdapter extends BaseAdapter {

	protected NoteListBean bean;
	protected Fragment fragment;
	protected LayoutInflater inflater;
	protected ListView listView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Compared with NoteDBTask.SORT_MODE_MODIFY_TIME to choose which date each cell shows.
	 */
	private int sortMode = 0;
	/**
	 * Background colours resolved once in the constructor, used for unselected cells and selected
	 * cells.
	 */
	protected int defaultBG;
	protected int checkedBG;

	public NoteGridAdapter(Fragment fragment, NoteListBean bean, int sortMode) {
		this.bean = bean;
		this.fragment = fragment;
		this.inflater = this.fragment.getActivity().getLayoutInflater();
		this.sortMode = sortMode;
		defaultBG = fragment.getResources().getColor(2131230740);
		checkedBG = fragment.getResources().getColor(2131230936);

		options = new DisplayImageOptions.Builder()
				.showStubImage(2130837536)
				.showImageForEmptyUri(2130837536).cacheInMemory()
				.cacheOnDisc().build();
	}

	
	@Override
	public int getCount() {
		return bean.getSize();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public Object getItem(int position) {
		return bean.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public NoteListBean getNoteList() {
		return bean;
	}

	/**
	 * A reused convertView keeps its holder under the same tag key it was stored with, so that key
	 * must match in both branches.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(2130903058,
					parent, false);
			holder = buildChildHolder(convertView);
			convertView.setTag(2130837759, holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag(2130837759);
		}
		NoteBean note = bean.getItem(position);
		String last_time = TimeTool.getListTime(note.getCreated_date());
		// Defaults to the creation date and switches to the modified date only in modify-time sort
		// mode.
		if (sortMode == NoteDBTask.SORT_MODE_MODIFY_TIME) {
			last_time = TimeTool.getListTime(note.getModified_date());
		}
		// 设置背景色
		if (note.isIs_select()) {
			convertView.setBackgroundColor(checkedBG);
		} else {
			convertView.setBackgroundColor(defaultBG);
		}
		
		holder.time.setText(note.getGeoBean().getAddr() + last_time);
		holder.count.setText("" + note.getCount());
		// Counts above 15 turn red, so 16 is red and 15 uses the normal grid colour. The else
		// branch resets recycled cells.
		if (note.getCount() > 15){
			holder.count.setTextColor(Color.RED);
		} else {
			holder.count.setTextColor(fragment.getResources().getColor(R.color.main_grid_text));
		}
		holder.time.setText(note.getGeoBean().getAddr() + last_time);

		final ImageView imageView = holder.imageView;
		// The thumbnail path is turned into a file URI for the image loader.
		final String uri = "file://" + note.getThumbpicPath();
		imageLoader.displayImage(uri, holder.imageView, options,
				new SimpleImageLoadingListener() {
					// Runs after the bitmap is shown. Any failure while loading or starting the
					// animation is swallowed, so the image still appears without the fade.
					public void onLoadingComplete(Bitmap loadedImage) {
						try {
							Animation anim = AnimationUtils
									.loadAnimation(fragment.getActivity(),
											2130968585);
							imageView.setAnimation(anim);
							anim.start();
						} catch (Exception ex) {
						}
					}
				});
		

		return convertView;
	}

	/**
	 * Removes the note from the shared list and redraws the grid.
	 */
	public void removeItem(NoteBean note) {
		bean.removeNote(note);
		notifyDataSetChanged();
	}

	/**
	 * Swaps the backing list without notifying, so the grid changes only after a later
	 * notifyDataSetChanged.
	 */
	public void setNoteList(NoteListBean bean) {
		this.bean = bean;

	}
	
	/**
	 * Clears the flag that getView reads for the checked background. The colours change on the
	 * next redraw.
	 */
	public void clearSelectStatus() {
		for (NoteBean note : bean.getNoteList()) {
			note.setIs_select(false);
		}
	}

	public void stopImageLoader(){
		imageLoader.stop();
	}
	
	/**
	 * Puts newNote at oldNote's position so the grid order is kept. The lookup uses
	 * NoteBean.equals through indexOf.
	 */
	public void update(NoteBean oldNote, NoteBean newNote) {
		if (oldNote == null || newNote == null)
			return;
		int index = bean.getNoteList().indexOf(oldNote);
		bean.getNoteList().remove(index);
		bean.getNoteList().add(index, newNote);
		notifyDataSetChanged();
	}
	
	/**
	 * Fills every holder view except title. Fields left unset stay null.
	 */
	private ChildViewHolder buildChildHolder(View convertView) {
		ChildViewHolder holder = new ChildViewHolder();
		holder.textview_root = (RelativeLayout) convertView.findViewById(2131165271);
		holder.time = (TextView) convertView.findViewById(2131165272);
		holder.count = (TextView) convertView.findViewById(2131165273);
		holder.imageView = (ImageView) convertView.findViewById(2131165270);
		return holder;
	}
}
