package com.evlazo.ink.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The InkDocument class.
 */
public final class InkDocument {

	/** The pages. */
	private List<InkPage> pages = new ArrayList<>();

	/** The device info. */
	private DeviceInfo deviceInfo = null;

	/**
	 * This shares params, settings and deviceInfo with the old document and starts with no pages.
	 * The other constructor copies them.
	 */
	public InkDocument(InkDocument oldDocument) {
		params = oldDocument.params;
		settings = oldDocument.settings;
		deviceInfo = oldDocument.deviceInfo;

		// The creation time is carried over rather than set to now.
		createdTime = oldDocument.createdTime;
		title = oldDocument.title;
	}

	/** The params. */
	private InkParams params = null;

	/** The settings. */
	private InkStyle settings = null;

	/** The created time. */
	private long createdTime = System.currentTimeMillis();

	/** The title. */
	private String title = "";

	/**
	 * Instantiates a new ink document.
	 *
	 * @param params
	 *            the ink params
	 * @param settings
	 *            the ink settings
	 * @param deviceInfo
	 *            the device info
	 */
	public InkDocument(InkParams params, InkStyle settings, DeviceInfo deviceInfo) {
		// Copies are taken, so later changes to the caller's objects do not reach this document.
		this.params = new InkParams(params);
		this.settings = new InkStyle(settings);
		this.deviceInfo = new DeviceInfo(deviceInfo);

	}

	/**
	 * Clear pages.
	 */
	public void clearPages() {
		// An exception while recycling ends the loop, but the list is still cleared.
		try {
			for (int i = 0; i < pages.size(); i++) {
				pages.get(i).recycleBitmap();
			}
		} catch (Exception e) {

		}

		pages.clear();
	}

	/**
	 * Removes the page.
	 *
	 * @param pageIndex
	 *            the page index
	 */
	public void removePage(int pageIndex) {
		Bitmap bitmap = null;
		// An index past the end is ignored.
		if (pages.size() > 0 && pages.size() > pageIndex) {
			bitmap = pages.get(pageIndex).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			pages.remove(pageIndex);
		}
	}

	/**
	 * Adds the page.
	 *
	 * @param page
	 *            the page
	 */
	public void addPage(InkPage page) {
		pages.add(page);
	}

	/**
	 * Sets the params.
	 *
	 * @param params
	 *            the new params
	 */
	public void setParams(InkParams params) {
		this.params = params;
	}

	/**
	 * Sets the title.
	 *
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Recycle page bitmaps.
	 */
	public void recyclePageBitmaps() {
		// Pages are kept; only their bitmaps are released.
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).recycleBitmap();
		}
	}

	/**
	 * Gets the pages.
	 *
	 * @return the pages
	 */
	public List<InkPage> getPages() {
		// This is the live list; changes to it change the document.
		return pages;
	}

	/**
	 * Gets the device info.
	 *
	 * @return the device info
	 */
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Gets the params.
	 *
	 * @return the params
	 */
	public InkParams getParams() {
		return params;
	}

	/**
	 * Gets the settings.
	 *
	 * @return the settings
	 */
	public InkStyle getSettings() {
		return settings;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

}
