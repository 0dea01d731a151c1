/*
 * Receiver for a note count and for requests to refresh the note list.
 */
package com.evlazo.note.network.base;

public interface INetCallBack
{
	public void setNoteCount(int count);
	public void updateNoteList();
}
