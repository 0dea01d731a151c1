/*
 * Holds one note's metadata: owner, timestamps, counters, canvas size, flags and the five file
 * paths for its pictures and data. The type constructor stamps the current time and copies the
 * user id and name from the global user bean. It then derives the note id and all paths from that
 * user id and creation time, so a new note is tied to its files from the start. deleteAttachment
 * later uses those paths to remove the files. The ItemBean overrides expose the note id and
 * creation time to generic item code.
 */
package com.evlazo.note.ink.bean;

import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.ink.util.NameUtil;

import java.util.Date;

public class NoteBean extends ItemBean {
	/**
	 * Values for type; the type field starts as TYPE_INK until the constructor or setType replaces
	 * it.
	 */
	public final static int TYPE_INK = 0;
	public final static int TYPE_TUYA = 1;
	/**
	 * Initial owner values, overwritten in the constructor with the global user's id and name.
	 */
	private String user_id = "2013";
	private String user_name = "ink";
	private String note_id = "";
	private String parent_id = "";
	private long created_date = 0;
	private long modified_date = 0;
	private String title = "";
	private String content = "";
	private GeoBean geoBean = new GeoBean();
	private int type = TYPE_INK ;
	private int count = 0;
	private int total_length = 0;
	private int total_time = 0;
	private int star = 0;
	private int love = 0;
	private int status = 0;
	/**
	 * Canvas size starts at the device defaults of 640 by 960 until setWidth and setHeight change
	 * it.
	 */
	private int width = NoteDeviceInfo.DEFAULT_WIDTH;
	private int height = NoteDeviceInfo.DEFAULT_HEIGHT;
	private boolean is_select = false;
	private int sync_satues = 0;
	private int oper_status = 0;
	private int filter_type = 0;
	private int frame_type = 0;
	
	/**
	 * Attachment paths; deleteAttachment skips any that are null or empty.
	 */
	private String largePicPath = "";
	private String forePicPath = "";
	private String bgPicPath = "";
	private String thumbpicPath = "";
	private String dataPath = "";

	/**
	 * Each date is a separate clock read, so the two may differ slightly. The global user bean
	 * must be available here, because its id and name are read directly.
	 */
	public NoteBean(int type) {
		this.type = type;
		created_date = System.currentTimeMillis();
		modified_date = System.currentTimeMillis();
		user_id = GlobalContext.getInstance().getUserBean().getId();
		user_name = GlobalContext.getInstance().getUserBean().getName();
		// The note id and the paths both depend on user_id and created_date, so those two must be
		// assigned before this line.
		note_id = NameUtil.getInkId(user_id, created_date);
		initPath();
	}
	
	/**
	 * The paths are derived only here. A later setCreated_date, setMills or setUser_id call leaves
	 * them based on the original creation time and user.
	 */
	private void initPath() {
		largePicPath = NameUtil.getLargePicPath(user_id, created_date);
		forePicPath = NameUtil.getForePicPath(user_id, created_date);
		bgPicPath = NameUtil.getBgPicPath(user_id, created_date);
		thumbpicPath = NameUtil.getThumbPicPath(user_id, created_date);
		dataPath = NameUtil.getInkDataPath(user_id, created_date);
	}

	/**
	 * Deletes each attachment file whose path is set. The path fields keep their values, so a
	 * second call asks to delete the same files again.
	 */
	public void deleteAttachment(){
		if(largePicPath!=null&&!largePicPath.equals(""))
		NoteFileHelper.GetInstance().DeleteFile(largePicPath);
		if(forePicPath!=null&&!forePicPath.equals(""))NoteFileHelper.GetInstance().DeleteFile(forePicPath);
		if(bgPicPath!=null&&!bgPicPath.equals(""))NoteFileHelper.GetInstance().DeleteFile(bgPicPath);
		if(thumbpicPath!=null&&!thumbpicPath.equals(""))NoteFileHelper.GetInstance().DeleteFile(thumbpicPath);
		if(dataPath!=null&&!dataPath.equals(""))NoteFileHelper.GetInstance().DeleteFile(dataPath);
	}

	public String getBgPicPath() {
		return bgPicPath;
	}

	public String getContent() {
		return content;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Formats the creation time with Date.toString, which uses the default time zone.
	 */
	@Override
	public String getCreated_at() {
		return new Date(created_date).toString();
	}

	public long getCreated_date() {
		return created_date;
	}

	public String getDataPath() {
		return dataPath;
	}

	public int getFilter_type() {
		return filter_type;
	}

	public String getForePicPath() {
		return forePicPath;
	}

	public int getFrame_type() {
		return frame_type;
	}

	public GeoBean getGeoBean() {
		return geoBean;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Returns the same value as getNote_id, so the generic item id is the note id.
	 */
	@Override
	public String getId() {
		return note_id;
	}

	public String getLargePicPath() {
		return largePicPath;
	}

	public int getLove() {
		return love;
	}

	/**
	 * getMills and setMills read and write created_date, the same field as getCreated_date and
	 * setCreated_date.
	 */
	@Override
	public long getMills() {
		return created_date;
	}

	public long getModified_date() {
		return modified_date;
	}

	public String getNote_id() {
		return note_id;
	}

	public int getOper_status() {
		return oper_status;
	}

	public String getParent_id() {
		return parent_id;
	}

	public int getStar() {
		return star;
	}

	public int getStatus() {
		return status;
	}

	public int getSync_satues() {
		return sync_satues;
	}

	/**
	 * A note keeps no text or user object of its own, so both getText and getUser return null.
	 */
	@Override
	public String getText() {
		return null;
	}

	public String getThumbpicPath() {
		return thumbpicPath;
	}

	public String getTitle() {
		return title;
	}

	public int getTotal_length() {
		return total_length;
	}

	public int getTotal_time() {
		return total_time;
	}

	public int getType() {
		return type;
	}

	@Override
	public UserBean getUser() {
		return null;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public int getWidth() {
		return width;
	}

	public boolean isIs_select() {
		return is_select;
	}

	public void setBgPicPath(String bgPicPath) {
		this.bgPicPath = bgPicPath;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCreated_date(long created_date) {
		this.created_date = created_date;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public void setFilter_type(int filter_type) {
		this.filter_type = filter_type;
	}

	public void setForePicPath(String forePicPath) {
		this.forePicPath = forePicPath;
	}

	public void setFrame_type(int frame_type) {
		this.frame_type = frame_type;
	}

	public void setGeoBean(GeoBean geoBean) {
		this.geoBean = geoBean;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}

	public void setLargePicPath(String largePicPath) {
		this.largePicPath = largePicPath;
	}

	public void setLove(int love) {
		this.love = love;
	}

	@Override
	public void setMills(long created_date) {
		this.created_date = created_date;
	}

	public void setModified_date(long modified_date) {
		this.modified_date = modified_date;
	}

	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}

	public void setOper_status(int oper_status) {
		this.oper_status = oper_status;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSync_satues(int sync_satues) {
		this.sync_satues = sync_satues;
	}

	public void setThumbpicPath(String thumbpicPath) {
		this.thumbpicPath = thumbpicPath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal_length(int total_length) {
		this.total_length = total_length;
	}

	public void setTotal_time(int total_time) {
		this.total_time = total_time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
