/*
 * Callback LeftFragment uses to switch pages or handle special menu rows.
 */
package com.evlazo.note.ink.ui.fragment;

public interface IChangeFragment {

	public void changeFragment(int position);
	
	public void onItmeClick(int position);

}
