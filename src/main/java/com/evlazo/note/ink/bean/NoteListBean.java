/*
 * Keeps a list of notes with a total count and merges batches into it without repeating a note id.
 * Newer batches go to the front and older ones to the back. Lookup, replacement and removal all
 * match by note id rather than by object identity. sortNote orders the list by creation or
 * modification time, newest first.
 */
package com.evlazo.note.ink.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoteListBean extends ListBean<NoteBean, NoteListBean> {
	private List<NoteBean> noteList = new ArrayList<NoteBean>();

	/**
	 * type 1 selects the modification time; any other value selects the creation time.
	 */
	private long getTime(NoteBean info, int type) {
		if (type == 1) {
			return info.getModified_date();
		} else {
			return info.getCreated_date();
		}
	}

	public void add(NoteBean info) {
		noteList.add(info);
		setTotal_number(noteList.size());
	}

	/**
	 * Puts a single note at the front and sets the total to the list size, without checking its id
	 * against existing notes.
	 */
	public void addNewData(NoteBean data) {
		getItemList().add(0, data);
		setTotal_number(noteList.size());
	}

	/**
	 * The total is taken from data before merging. Each unseen note is inserted at index 0 in
	 * turn, so a batch [A, B] ends up as [B, A, old notes]. Ids repeated within the batch are also
	 * kept only once, because each added id goes into searchMap.
	 */
	@Override
	public void addNewData(NoteListBean data) {
		if (data == null || data.getSize() <= 0)
			return;
		setTotal_number(data.getTotal_number());
		List<NoteBean> dataList = data.getItemList();
		Map<String, Integer> searchMap = new HashMap<String, Integer>();
		for (int i = 0; i < getItemList().size(); i++) {
			searchMap.put(getItemList().get(i).getNote_id(), 0);
		}
		for (int i = 0; i < dataList.size(); i++) {
			if (!searchMap.containsKey(dataList.get(i).getNote_id())) {
				searchMap.put(dataList.get(i).getNote_id(), 0);
				this.getItemList().add(0, dataList.get(i));
			}
		}

	}

	/**
	 * Empty batches are ignored. New notes are appended in their incoming order, and the total is
	 * taken from data after the merge.
	 */
	@Override
	public void addOldData(NoteListBean data) {
		if (data == null || data.getItemList().size() <= 0)
			return;
		List<NoteBean> dataList = data.getItemList();
		Map<String, Integer> searchMap = new HashMap<String, Integer>();
		for (int i = 0; i < getItemList().size(); i++) {
			searchMap.put(getItemList().get(i).getNote_id(), 0);
		}

		for (int i = 0; i < dataList.size(); i++) {
			if (!searchMap.containsKey(dataList.get(i).getNote_id())) {
				searchMap.put(dataList.get(i).getNote_id(), 0);
				this.getItemList().add(dataList.get(i));
			}
		}

		setTotal_number(data.getTotal_number());

	}

	public void clear() {
		setTotal_number(0);
		getItemList().clear();
	}

	@Override
	public NoteBean getItem(int index) {
		return this.noteList.get(index);
	}

	@Override
	public List<NoteBean> getItemList() {
		return noteList;
	}

	public List<NoteBean> getNoteList() {
		return noteList;
	}

	@Override
	public int getSize() {
		return noteList.size();
	}

	/**
	 * Returns true on the first note with an equal id; the note passed in must have a non-null id.
	 */
	public boolean isExit(NoteBean note) {
		boolean isExit = false;
		Iterator<NoteBean> noteIterator = noteList.iterator();
		while (noteIterator.hasNext()) {
			NoteBean inputbean = noteIterator.next();
			if (note.getNote_id().equals(inputbean.getNote_id())) {
				return true;
			}
		}
		return isExit;
	}

	/**
	 * Removes only the first note with a matching id, then sets the total to the new size.
	 */
	public boolean removeNote(NoteBean note) {
		boolean isExit = false;
		Iterator<NoteBean> noteIterator = noteList.iterator();
		while (noteIterator.hasNext()) {
			NoteBean inputbean = noteIterator.next();
			if (note.getNote_id().equals(inputbean.getNote_id())) {
				noteList.remove(inputbean);
				setTotal_number(noteList.size());
				return true;
			}
		}
		return isExit;
	}

	/**
	 * Removes at most one repeated note per call: the second occurrence of the first id seen
	 * twice. It returns true when it removed one, so repeating the call until it returns false
	 * removes every repeat.
	 */
	public boolean removeRepeNote() {
		boolean b = false;
		Map<String, Integer> searchMap = new HashMap<String, Integer>();
		Iterator<NoteBean> noteIterator = noteList.iterator();
		while (noteIterator.hasNext()) {
			NoteBean inputbean = noteIterator.next();
			if (searchMap.containsKey(inputbean.getNote_id())) {
				noteList.remove(inputbean);
				setTotal_number(noteList.size());
				return true;
			}
			searchMap.put(inputbean.getNote_id(), 0);
		}
		return b;
	}

	/**
	 * A null or empty batch leaves the current list untouched rather than clearing it. Otherwise
	 * the contents are copied into the existing list object and the total comes from data.
	 */
	public void replaceAll(NoteListBean data) {
		if (data == null || data.getSize() <= 0)
			return;
		setTotal_number(data.getTotal_number());
		this.getItemList().clear();
		this.getItemList().addAll(data.getItemList());

	}

	/**
	 * Replaces the note with the same id at the same position. If no id matches it returns false
	 * and adds nothing.
	 */
	public boolean setNote(NoteBean note) {
		boolean isExit = false;
		Iterator<NoteBean> noteIterator = noteList.iterator();
		while (noteIterator.hasNext()) {
			NoteBean inputbean = noteIterator.next();
			if (note.getNote_id().equals(inputbean.getNote_id())) {
				int index = noteList.indexOf(inputbean);
				noteList.remove(inputbean);
				noteList.add(index, note);
				return true;
			}
		}

		return isExit;
	}

	/**
	 * Keeps the caller's list object itself, so later changes through either reference affect
	 * both; the total is not updated here.
	 */
	public void setNoteList(List<NoteBean> noteList) {
		this.noteList = noteList;
	}

	/**
	 * Bubble sort on a copy that swaps only when the left time is strictly smaller, so ties keep
	 * their order. Example: times [5, 9, 7] become [9, 5, 7] and then [9, 7, 5] in the first pass,
	 * and the second pass makes no swap.
	 */
	public void sortNote(int type) {
		int i, j;
		NoteBean[] notesOrderList = new NoteBean[noteList.size()];
		for (i = 0; i < noteList.size(); i++) {
			notesOrderList[i] = noteList.get(i);
		}
		for (i = 0; i < noteList.size(); i++) {
			for (j = 0; j < noteList.size() - i - 1; j++) {
				if (getTime(notesOrderList[j], type) < getTime(
						notesOrderList[j + 1], type)) {
					NoteBean t = notesOrderList[j];
					notesOrderList[j] = notesOrderList[j + 1];
					notesOrderList[j + 1] = t;
				}
			}
		}
		// write the newest-first order back into the list
		for (i = 0; i < notesOrderList.length; i++) {
			noteList.set(i, notesOrderList[i]);
		}

	}

}
