package com.evlazo.note.ink.ui.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evlazo.note.ink.bean.NoteListBean;

/**
 * Support Fragment base of the note grids. It brings back the list a grid saved under "bean" in
 * onSaveInstanceState.
 */
public abstract class AbstractAppFragment extends Fragment {

	/**
	 * Empties the grid's list and fills it from noteListBean.
	 */
	protected abstract void clearAndReplaceValue(NoteListBean noteListBean);

	/**
	 * Does nothing on a first start (no saved state or no saved list).
	 */
	protected void getCurrentState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		NoteListBean saved = (NoteListBean) savedInstanceState.getSerializable("bean");
		if (saved != null) {
			clearAndReplaceValue(saved);
		}
	}
}
