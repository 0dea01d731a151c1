package com.evlazo.note.ink.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of items with the paging state that came with it. T is the item type and K the list type
 * itself, so a list merges newer or older pages of its own kind.
 */
public abstract class ListBean<T, K> implements Serializable {

	private int total_number = 0;
	private String next_cursor = "0";
	private String previous_cursor = "0";

	public abstract int getSize();

	public abstract T getItem(int position);

	public abstract List<T> getItemList();

	/**
	 * Merges a page of newer items in front of the current ones.
	 */
	public abstract void addNewData(K newValue);

	/**
	 * Merges a page of older items after the current ones.
	 */
	public abstract void addOldData(K oldValue);

	public int getTotal_number() {
		return total_number;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	public String getNext_cursor() {
		return next_cursor;
	}

	public void setNext_cursor(String next_cursor) {
		this.next_cursor = next_cursor;
	}

	public String getPrevious_cursor() {
		return previous_cursor;
	}

	public void setPrevious_cursor(String previous_cursor) {
		this.previous_cursor = previous_cursor;
	}
}
