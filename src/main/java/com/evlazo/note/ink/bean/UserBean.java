/*
 * Holds a user's profile, credentials, counters and settings, and persists them as key-value pairs
 * in a private SharedPreferences file named by SAVE_TAG. The constructors derive the id and token
 * from the device. The no-argument and name-only forms also reuse the token as the password and
 * build the email from it. loadUser reads each stored key back over the current fields, and
 * saveUser writes the same keys and commits. Loading after saving through the same file restores
 * every listed field.
 */
package com.evlazo.note.ink.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class UserBean implements Serializable {

	public static final int VAILFIED_NONE = 0;
	public static final int VAILFIED_WAITTING = 1;
	public static final int VAILFIED_FAIL = 2;
	public static final int VAILFIED_SUCESS = 3;

	/**
	 * Fixed serialization version. SAVE_TAG is an instance field, so it is serialized along with
	 * the user data.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Initial values. Every constructor overwrites id and name, and loadUser falls back to
	 * whatever the fields hold when a key is missing.
	 */
	private String id = "ink";
	private String name = "ink";
	private String token = "";
	private String password = "";
	private String email = "";
	private String avater = "";
	private String city = "";
	private String location = "";
	private String description = "";
	private String url = "";
	private String created_date = "";
	private int note_count = 0;
	private int rate = 0;
	private int star = 0;
	private int length = 0;
	private int ink_num = 0;
	private int draw_num = 0;
	/**
	 * enable_upload, enable_public, upload_opt and geo_enabled start at 1, and banwidth_limit
	 * starts at 60. These are the values saved when nothing else sets them.
	 */
	private int enable_upload = 1;
	private int enable_public = 1;
	private int upload_opt = 1;
	private int type = 0;
	private int geo_enabled = 1;
	private int banwidth_limit = 60;
	private int upload_num = 0;
	private int active = 0;
	private int veritfied = 0;
	private int money = 0;
	/**
	 * Name of the preferences file used by both loadUser(Context) and saveUser(Context).
	 */
	private String SAVE_TAG = "note_user";
	
	
	/**
	 * The id is manufacturer, model and serial joined with underscores and with spaces removed.
	 * The token, and therefore the password, is the bare build serial, and the email is the token
	 * plus a fixed suffix.
	 */
	public UserBean(){
		this.name = "ink";
		this.id = NoteDeviceInfo.getPhoneId();
		this.token = NoteDeviceInfo.getPhoneSerial();
		this.password = token;
		this.email = token+".ink@gmail.com";
	}
	
	/**
	 * Same derivation as the no-argument constructor, but with the given name instead of the
	 * default.
	 */
	public UserBean(String userName){
		this.name = userName;
		this.id = NoteDeviceInfo.getPhoneId();
		this.token = NoteDeviceInfo.getPhoneSerial();
		this.password = token;
		this.email = token+".ink@gmail.com";
	}
	
	/**
	 * The password and email come from the caller; the token is still the build serial and does
	 * not depend on the other arguments.
	 */
	public UserBean(String userName,String pass,String email){
		this.name = userName;
		this.id = NoteDeviceInfo.getPhoneId();
		this.password = pass;
		this.email = email;
		this.token = NoteDeviceInfo.getPhoneSerial();
	}

	public int getActive() {
		return active;
	}
	
	public String getAvater() {
		return avater;
	}

	public int getBanwidth_limit() {
		return banwidth_limit;
	}

	public String getCity() {
		return city;
	}
	
	public String getCreated_date() {
		return created_date;
	}

	public String getDescription() {
		return description;
	}

	public int getDraw_num() {
		return draw_num;
	}

	public String getEmail() {
		return email;
	}
	
	public int getEnable_public() {
		return enable_public;
	}
	
	public int getEnable_upload() {
		return enable_upload;
	}
	
	
	public int getGeo_enabled() {
		return geo_enabled;
	}
	

	public String getId() {
		return id;
	}
	
	public int getInk_num() {
		return ink_num;
	}

	public int getLength() {
		return length;
	}
	
	public String getLocation() {
		return location;
	}

	public int getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public int getNote_count() {
		return note_count;
	}

	public String getPassword() {
		return password;
	}

	public int getRate() {
		return rate;
	}

	public int getStar() {
		return star;
	}

	public String getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public int getUpload_num() {
		return upload_num;
	}

	public int getUpload_opt() {
		return upload_opt;
	}

	public String getUrl() {
		return url;
	}
	
	public int getVeritfied() {
		return veritfied;
	}
	
	/**
	 * Reads private-mode preferences under SAVE_TAG and returns this, so a new bean can be created
	 * and loaded in one expression.
	 */
	public UserBean loadUser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SAVE_TAG, Context.MODE_PRIVATE);
		loadUser(sharedPreferences);
		return this;
	}

	/**
	 * Each missing key falls back to the current field value, so unsaved fields keep their
	 * constructor defaults.
	 */
	public void loadUser(SharedPreferences userInfo) {
		// Strings and ints are read with separate getters. SharedPreferences throws
		// ClassCastException if a key was stored with the other type, so a key must keep the same
		// type in loadUser and saveUser.
		id = userInfo.getString("id", id);
		name = userInfo.getString("name", name);
		token = userInfo.getString("token", token);
		password= userInfo.getString("password", password);
		email= userInfo.getString("email", email);
		avater = userInfo.getString("avater", avater);
		city= userInfo.getString("city", city);
		location= userInfo.getString("location", location);
		description= userInfo.getString("description", description);
		url= userInfo.getString("url", url);
		created_date= userInfo.getString("created_date", created_date);
		
		note_count= userInfo.getInt("note_count", note_count);
		rate= userInfo.getInt("rate", rate);
		star= userInfo.getInt("star", star);
		length= userInfo.getInt("length", length);
		ink_num= userInfo.getInt("ink_num", ink_num);
		draw_num= userInfo.getInt("draw_num", draw_num);
		enable_upload= userInfo.getInt("enable_upload", enable_upload);
		enable_public= userInfo.getInt("enable_public", enable_public);
		upload_opt= userInfo.getInt("upload_opt", upload_opt);
		type= userInfo.getInt("type", type);
		geo_enabled= userInfo.getInt("geo_enabled", geo_enabled);
		banwidth_limit= userInfo.getInt("banwidth_limit", banwidth_limit);
		upload_num= userInfo.getInt("upload_num", upload_num);
		active= userInfo.getInt("active", active);
		veritfied= userInfo.getInt("veritfied", veritfied);
		money= userInfo.getInt("money", money);
	}

	/**
	 * These keys must stay in step with loadUser. commit writes synchronously, and its result is
	 * returned.
	 */
	public boolean saveUser(SharedPreferences.Editor userEditor) {
		userEditor.putString("id", id);
		userEditor.putString("name", name);
		userEditor.putString("token",token);
		userEditor.putString("password",password);
		userEditor.putString("email",email);
		userEditor.putString("avater",avater);
		userEditor.putString("city",city);
		userEditor.putString("location",location);
		userEditor.putString("description",description);
		userEditor.putString("url",url);
		userEditor.putString("created_date",created_date);
		
		userEditor.putInt("note_count",note_count);
		userEditor.putInt("rate",rate);
		userEditor.putInt("star",star);
		userEditor.putInt("length",length);
		userEditor.putInt("ink_num",ink_num);
		userEditor.putInt("draw_num",draw_num);
		userEditor.putInt("enable_upload",enable_upload);
		userEditor.putInt("enable_public",enable_public);
		userEditor.putInt("upload_opt",upload_opt);
		userEditor.putInt("type",type);
		userEditor.putInt("geo_enabled",geo_enabled);
		userEditor.putInt("banwidth_limit",banwidth_limit);
		userEditor.putInt("upload_num",upload_num);
		userEditor.putInt("active",active);
		userEditor.putInt("veritfied",veritfied);
		userEditor.putInt("money",money);
		// commit returns false if the values could not be written. The fields in this object keep
		// their values either way.
		return userEditor.commit();
	}

	/**
	 * Returns what commit reports.
	 */
	public boolean saveUser(Context context) {
		// Each call opens a new editor on the same SAVE_TAG file that loadUser(Context) reads.
		SharedPreferences.Editor userInfo = context.getSharedPreferences(SAVE_TAG,
				Context.MODE_PRIVATE).edit();
		return saveUser(userInfo);
	}
	

	public void setActive(int active) {
		this.active = active;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public void setBanwidth_limit(int banwidth_limit) {
		this.banwidth_limit = banwidth_limit;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDraw_num(int draw_num) {
		this.draw_num = draw_num;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEnable_public(int enable_public) {
		this.enable_public = enable_public;
	}

	public void setEnable_upload(int enable_upload) {
		this.enable_upload = enable_upload;
	}

	public void setGeo_enabled(int geo_enabled) {
		this.geo_enabled = geo_enabled;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInk_num(int ink_num) {
		this.ink_num = ink_num;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNote_count(int note_count) {
		this.note_count = note_count;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpload_num(int upload_num) {
		this.upload_num = upload_num;
	}

	public void setUpload_opt(int upload_opt) {
		this.upload_opt = upload_opt;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVeritfied(int veritfied) {
		this.veritfied = veritfied;
	}
	
}
