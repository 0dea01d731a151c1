/*
 * Callback that receives the position of a clicked title as an index.
 */
package com.evlazo.note.ink.ui.fragment;

public interface IClickTitle {
	void click(int position);

}
