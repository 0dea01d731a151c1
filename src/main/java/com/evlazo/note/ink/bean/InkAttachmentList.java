/*
 * Serializable wrapper around a list of attachments; the getter returns the live list and the
 * setter replaces it, so changes made through either are shared with the caller.
 */
package com.evlazo.note.ink.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InkAttachmentList implements Serializable {

	private List<InkAttachment> attachmentBeanList = new ArrayList<InkAttachment>();

	public List<InkAttachment> getAttachmentBeanList() {
		return attachmentBeanList;
	}

	public void setAttachmentBeanList(List<InkAttachment> attachmentBeanList) {
		this.attachmentBeanList = attachmentBeanList;
	}
}
