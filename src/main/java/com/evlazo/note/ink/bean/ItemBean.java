/*
 * Abstract serializable base for items that expose an id, text, user, creation string and a
 * settable millisecond time.
 */
package com.evlazo.note.ink.bean;

import java.io.Serializable;

public abstract class ItemBean implements Serializable {
	abstract public String getId();	
	abstract public String getText();
	
	abstract public UserBean getUser();

	abstract public String getCreated_at();

	abstract public long getMills();

	abstract public void setMills(long mills);

}
