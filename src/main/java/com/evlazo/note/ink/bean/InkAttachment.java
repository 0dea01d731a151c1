/*
 * Holds one attachment's type code, file paths, name, info, owner, count and delete flag. For the
 * ink and tuya types the typed constructor derives all five file paths from the name and creation
 * time, and removeDraf later deletes whichever paths are set. Static helpers filter a list by type
 * and reorder it into a fixed type order. The creation time also serves as identity when checking
 * list membership.
 */
package com.evlazo.note.ink.bean;

import com.evlazo.ink.util.FileHelper;
import com.evlazo.note.ink.util.NameUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InkAttachment implements Serializable {

	/**
	 * Type codes stored in the type field; sortAttachmentBeans handles only these six.
	 */
	public final static int TYPE_PIC = 0;
	public final static int TYPE_INK = 1;
	public final static int TYPE_TUYA = 2;
	public final static int TYPE_AUDIO = 3;
	public final static int TYPE_VIDEO = 4;
	public final static int TYPE_TASK = 5;



	private String largePicPath = "";
	private String forePicPath = "";
	private String bgPicPath = "";
	private String thumbpicPath = "";
	private String dataPath = "";
	private String name = ""; // 附加相关ID
	private String info = "hello ink";
	private String location = "";
	/**
	 * Set to the current time when built and used by isContainInList as the attachment's identity,
	 * so two attachments created in the same millisecond count as equal.
	 */
	private long create_at = 0;
	private String user = "";
	private int type = TYPE_INK;
	private int count = 0;
	private boolean is_delete = false;

	

	public static List<InkAttachment> getTypeAttachFromList(
			List<InkAttachment> filterBeans, int type) {
		// Returns a new list in input order; the input list is left unchanged.
		List<InkAttachment> beans = new ArrayList<InkAttachment>();

		for (int i = 0; i < filterBeans.size(); i++) {
			if (filterBeans.get(i).getType() == type) {
				beans.add(filterBeans.get(i));
			}
		}

		return beans;
	}

	public static List<InkAttachment> sortAttachmentBeans(
			List<InkAttachment> filterBeans) {
		// Result order is audio, task, ink, picture, video, tuya, keeping input order within each
		// type; an item with any other type value is left out.
		List<InkAttachment> beans = new ArrayList<InkAttachment>();
		
		beans.addAll(getTypeAttachFromList(filterBeans, TYPE_AUDIO));
		
		beans.addAll(getTypeAttachFromList(filterBeans, TYPE_TASK));
		
		beans.addAll(getTypeAttachFromList(filterBeans, TYPE_INK));

		beans.addAll(getTypeAttachFromList(filterBeans, TYPE_PIC));
		
		beans.addAll(getTypeAttachFromList(filterBeans, TYPE_VIDEO));

		beans.addAll(getTypeAttachFromList(filterBeans, TYPE_TUYA));

		return beans;
	}

	public InkAttachment() {
		// Only the creation time is set; type defaults to ink but all paths stay empty, unlike the
		// typed constructor.
		create_at = System.currentTimeMillis();

	}

	public InkAttachment(int type, String name) {
		this.name = name;
		this.type = type;
		create_at = System.currentTimeMillis();

		// Only ink and tuya get file paths; every other type keeps empty strings, which removeDraf
		// then skips.
		switch (type) {
		case TYPE_INK:
		case TYPE_TUYA:

			largePicPath = NameUtil.getLargePicPath(this.name, create_at);
			forePicPath = NameUtil.getForePicPath(this.name, create_at);
			bgPicPath = NameUtil.getBgPicPath(this.name, create_at);
			thumbpicPath = NameUtil.getThumbPicPath(this.name, create_at);
			dataPath = NameUtil.getInkDataPath(this.name, create_at);

			break;
		}
	}

	public InkAttachment(InkAttachment bean) {
		// Copies every field except location, which keeps its empty default.
		this.largePicPath = bean.largePicPath;
		this.forePicPath = bean.forePicPath;
		this.bgPicPath = bean.bgPicPath;
		this.thumbpicPath = bean.thumbpicPath;
		this.dataPath = bean.dataPath;
		this.name = bean.name;
		this.info = bean.info;
		this.create_at = bean.create_at;
		this.user = bean.user;
		this.type = bean.type;
		this.count = bean.count;
		this.is_delete = bean.is_delete;
		this.type = bean.type;

	}

	public String getBgPicPath() {
		return bgPicPath;
	}

	public int getCount() {
		return count;
	}

	public long getCreate_at() {
		return create_at;
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getForePicPath() {
		return forePicPath;
	}

	public String getInfo() {
		return info;
	}

	public String getLargePicPath() {
		return largePicPath;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getThumbpicPath() {
		return thumbpicPath;
	}

	public int getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	public boolean isContainInList(List<InkAttachment> ca) {

		for (InkAttachment bean : ca) {
			// Matches on creation time only, not on name, type or paths.
			if (bean.getCreate_at() == this.getCreate_at()) {
				return true;
			}
		}

		return false;
	}

	public boolean isIs_delete() {
		return is_delete;
	}

	public void removeDraf() {
		// An empty path means no file was assigned, so it is skipped rather than passed to
		// deleteFile.
		if (!"".equals(largePicPath)) {
			FileHelper.getInstance().deleteFile(largePicPath);
		}
		if (!"".equals(forePicPath)) {
			FileHelper.getInstance().deleteFile(forePicPath);
		}
		if (!"".equals(bgPicPath)) {
			FileHelper.getInstance().deleteFile(bgPicPath);
		}
		if (!"".equals(thumbpicPath)) {
			FileHelper.getInstance().deleteFile(thumbpicPath);
		}
		if (!"".equals(dataPath)) {
			FileHelper.getInstance().deleteFile(dataPath);
		}
	}

	public void setBgPicPath(String bgPicPath) {
		this.bgPicPath = bgPicPath;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCreate_at(long create_at) {
		this.create_at = create_at;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public void setForePicPath(String forePicPath) {
		this.forePicPath = forePicPath;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setIs_delete(boolean is_delete) {
		this.is_delete = is_delete;
	}

	public void setLargePicPath(String largePicPath) {
		this.largePicPath = largePicPath;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThumbpicPath(String thumbpicPath) {
		this.thumbpicPath = thumbpicPath;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
