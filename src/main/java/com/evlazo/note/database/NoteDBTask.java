/*
 * Provides static data access to note_table through the NoteDatabaseHelper singleton. Each row
 * stores the full NoteBean as JSON in the json column, next to copies of its fields. Reads rebuild
 * beans only from json and clear their selection flags; the other columns serve filtering and
 * ordering. Queries are scoped by the current user id from GlobalContext: the "mine" lists match
 * user_id, the fav lists use user_id <> ?, and the love and plain all-notes queries have no user
 * condition. Most writes run in their own transaction and swallow SQLException, while list reads
 * log errors.
 */
package com.evlazo.note.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.util.AppLogger;
import com.evlazo.note.ink.util.GlobalContext;

import java.util.ArrayList;
import java.util.List;

public class NoteDBTask {	
	
	/**
	 * Called fresh for each use. The transaction methods rely on every call returning the same
	 * database object, so that begin, set-successful and end all apply to one transaction.
	 */
	private static SQLiteDatabase getWsd() {
		return NoteDatabaseHelper.getInstance().getWritableDatabase();
	}
	
	private static SQLiteDatabase getRsd() {
		return NoteDatabaseHelper.getInstance().getReadableDatabase();
	}
	
	private NoteDBTask() {
	}
	
	/**
	 * 强制清除所有的记录
	 */
	public static void clearAll(){
		// Example: with 250 of my notes, one call removes the 200 most recently modified and
		// leaves the 50 oldest.
		NoteDBTask.clearAllMyNotes(200);
		NoteDBTask.clearOtherNotes(200);
		
	}
	
	/**
	 * 强制清除我所有的记录
	 */
	public static void clearAllMyNotes(int limit){
		// Each call removes at most the limit most recently modified notes of its group.
		NoteListBean  noteList=getAllNoteList(limit, true);
		deleteNotes(noteList.getNoteList());
	}
	
	/**
	 * 清除其他人的数据
	 */
	public static void clearOtherNotes(int limit){
		NoteListBean  noteList=getAllNoteList(limit, false);
		deleteNotes(noteList.getNoteList());
	}

	
	/**
	 * Removes only the database row; unlike deleteOneNote, it leaves attachment files on disk. A
	 * SQLException ends the transaction without marking it successful, so the delete is rolled
	 * back.
	 */
	public static void deleteNote(NoteBean iNote) {
		try {
			getWsd().beginTransaction();
			String sql = "note_id=?";
			String selectionArgs[] = { iNote.getNote_id() };
			getWsd().delete("note_table", sql, selectionArgs);
			getWsd().setTransactionSuccessful();
		} catch (SQLException e1) {
		} finally {
			getWsd().endTransaction();
		}
	}
	
	public static void deleteNotes(List<NoteBean> list){
		for (NoteBean iNote : list) {
			deleteOneNote(iNote);
		}
	}
	
	public static void deleteOneNote(NoteBean iNote){
		// Attachments are removed first. The row delete that follows runs outside any transaction,
		// and a SQLException from it is not caught here.
		iNote.deleteAttachment();
		deleteOneNoteFromDb(iNote);
	}

	private static void deleteOneNoteFromDb(NoteBean iNote) {
		String sqlString="delete from note_table where note_id  = ?";
		getWsd().execSQL(sqlString, new Object[] { iNote.getNote_id() });
	}
	
	/**
	 * 直接删除笔记，同时删除对应的附件
	 * @param noteListBean
	 * @return
	 */
	public static NoteListBean deleteSelectNotes(NoteListBean noteListBean) {
		// keptList collects the notes that are kept. The same bean is changed in place and returned.
		List<NoteBean> keptList = new ArrayList<NoteBean>();
		
		for (NoteBean iNote : noteListBean.getNoteList()) {
			if (iNote.isIs_select()) {
				deleteOneNote(iNote);
			} else {
				keptList.add(iNote);
			}
		}
		// The list is rebuilt after the loop rather than shrunk during it, because removing items
		// while iterating would throw ConcurrentModificationException.
		noteListBean.getNoteList().clear();
		noteListBean.getNoteList().addAll(keptList);
		return noteListBean;
	}
	
  
	public static void changeUserName(String userName){
		// All of the current user's notes take the name as user_name; user_id stays the phone id the
		// "mine" and upload queries read.
		NoteListBean noteListBean=getAllNoteList(getNoteCount(), true);
		// getNoteCount counts every row, so the limit is never below the number of my notes and
		// none are missed. Each update rewrites the whole row, including json.
		for (int i = 0; i < noteListBean.getSize(); i++) {
			noteListBean.getItem(i).setUser_name(userName);
			NoteDBTask.updateNote(noteListBean.getItem(i));
		}
	}
	
	
	/**
	 * Copies the queried fields plus the full JSON, and getGeoBean() must not be null. Every write
	 * except updateNoteId goes through here, which keeps the columns and json in step.
	 */
	private static ContentValues getNoteContentValues(NoteBean iNote) {
		Gson gson = new Gson();
		ContentValues values = new ContentValues();
		values.put("note_id", iNote.getNote_id());
		values.put("user_id", iNote.getUser_id());
		values.put("user_name", iNote.getUser_name());
		values.put("title", iNote.getTitle());
		values.put("content", iNote.getContent());
		values.put("created_date", iNote.getCreated_date());
		values.put("modified_date", iNote.getModified_date());
		values.put("count", iNote.getCount());
		values.put("total_length", iNote.getTotal_length());
		values.put("total_time", iNote.getTotal_time());
		values.put("star", iNote.getStar());
		values.put("love", iNote.getLove());
		values.put("status", iNote.getStatus());
		values.put("type", iNote.getType());
		values.put("is_sync", iNote.getSync_satues());
		values.put("oper_statues", iNote.getOper_status());
		values.put("width", iNote.getWidth());
		values.put("height", iNote.getHeight());
		values.put("atitude", iNote.getGeoBean().getLat());
		values.put("long_titude", iNote.getGeoBean().getLon());
		values.put("json", gson.toJson(iNote));
		return values;
	}
	
	
	
	
	public static void addNote(NoteBean iNote) {
		try {
			getWsd().beginTransaction();
			ContentValues values = getNoteContentValues(iNote);
			// "_id" is the null-column hack that insert uses if values were empty.
			getWsd().insert("note_table", "_id", values);
			getWsd().setTransactionSuccessful();
		} catch (SQLException e1) {
		} finally {
			getWsd().endTransaction();
		}
	}
	
	public static void addOrUpdateNote(NoteBean iNote){
		// The existence check and the write are separate statements, not one transaction.
		if(!isExitNote(iNote.getNote_id())){
			addNote(iNote);
		}else{
			updateNote(iNote);
		}
	}
	
	/**
	 * 数据库中不存在时才添加
	 * @param iNote
	 */
	public static void addSpecityNote(NoteBean iNote){
		// Existing rows are left as they are, so during a restore the local copy wins.
		if(!isExitNote(iNote.getNote_id())){
			addNote(iNote);
			}
	}
	
	/**
	 * 修改笔记ID
	 * @param oldNoteId
	 * @param newNoteId
	 */
	public static void updateNoteId(String oldNoteId,String newNoteId) {
		try {
			getWsd().beginTransaction();
			
			ContentValues values = new ContentValues();
			// Only the note_id column changes. The json column, which every read deserializes,
			// keeps the bean's earlier id.
			values.put("note_id", newNoteId);

			String sql = "note_id =? ";
			String selectionArgs[] = { oldNoteId };
			getWsd().update("note_table", values, sql,
					selectionArgs);
			
			getWsd().setTransactionSuccessful();
		} catch (SQLException e1) {
		} finally {
			getWsd().endTransaction();
		}
	}
	
	public static void updateNote(NoteBean iNote) {
		try {
			getWsd().beginTransaction();
			
			ContentValues values = getNoteContentValues(iNote);

			String sql = "note_id =? ";
			String selectionArgs[] = { iNote.getNote_id() };
			// Matches by note_id, so a note with no row is not inserted and zero rows change.
			getWsd().update("note_table", values, sql,
					selectionArgs);
			
			getWsd().setTransactionSuccessful();
		} catch (SQLException e1) {
		} finally {
			getWsd().endTransaction();
		}
	}
	
	

	public static boolean isExitNote(String id) {
		boolean isexit = false;
		try{
			String sqlString="select note_id from note_table where note_id  = ?";
			Cursor cursor = getRsd().rawQuery(sqlString, new String[] { id });
			if(cursor!=null){
				// True only if at least one row matched. Any exception also yields false.
				isexit= cursor.moveToFirst();
				cursor.close();
			}
		}catch(Exception e){
		}
		return isexit;
	}
	

	
	public static NoteListBean getNoteList(String user_id,String sql) {
		// The sql runs with no bound arguments, so it must contain no ? placeholders and any
		// values must already be written into the text.
		return queryNoteList(sql, null);
	}

	private static NoteListBean queryNoteList(String sql, String[] selectionArgs) {
		Gson gson = new Gson();
		NoteListBean noteListBean = new NoteListBean();
		List<NoteBean> noteList = new ArrayList<NoteBean>();
		try{
			Cursor cursor = getRsd().rawQuery(sql, selectionArgs);
			// A row whose json cannot be parsed throws and ends the loop.
			while (cursor.moveToNext()) {
					NoteBean iNote = gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), NoteBean.class);
					noteList.add(iNote);
			}
			// The list is attached only after every row parses. An error in the query or in any
			// row therefore returns the bean without these results.
			noteListBean.setNoteList(noteList);
			// Any selection flag saved in json is reset, so every freshly loaded note starts
			// unselected.
			clearSelectStatus(noteListBean);
			cursor.close();
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}
		return noteListBean;
	}

	public static void clearSelectStatus(NoteListBean noteListBean) {
		for (NoteBean iNote : noteListBean.getNoteList()) {
			iNote.setIs_select(false);
		}
	}
	
	public static NoteBean getNote(String note_id) {
		Gson gson = new Gson();
		NoteBean iNote = null;
		try{
			String sql = "select * from note_table where note_id  = ?";

			Cursor cursor = getRsd().rawQuery(sql, new String[] { note_id });
			
			// Takes only the first match. Returns null when no row matches or on any error.
			while (cursor.moveToNext()) {
				iNote = gson.fromJson(cursor.getString(cursor
						.getColumnIndex("json")), NoteBean.class);
				break;
			}
			cursor.close();
		}catch(Exception e){
			
		}
		return iNote;
	}
	

	public static final int SORT_MODE_CREATE_TIME=0;
	
	public static final int SORT_MODE_MODIFY_TIME=1;
	
	/**
	 * SORT_MODE_CREATE_TIME sorts by created_date, descending, and any other value by
	 * modified_date, ascending.
	 */
	public static NoteListBean getNoteList(int sortMode,int count) {

		// Example: sortMode 0 and count 20 build "select * from note_table where user_id = ? order
		// by created_date desc limit 20".
		String count_str = count + "";
		String user_id = GlobalContext.getInstance().getUserBean().getId();
		String sql = "select * from note_table"
							+" where user_id  = ?";
				sql += " order by ";
				sql += (sortMode==SORT_MODE_CREATE_TIME)?"created_date":"modified_date";
				final String desc=" desc";
				final String inc=" asc";
				sql+=(sortMode==SORT_MODE_CREATE_TIME)?desc:inc;
				
				sql += " limit " + count_str ;
		
		return queryNoteList(sql, new String[] { user_id });
	}
	
	
	
	public static NoteListBean getNoteList(long dateline, int type ,int sortType,int count) {

		String user_id = GlobalContext.getInstance().getUserBean().getId();
		String sql = "";

			sql = "select * from note_table";
		
		sql += " where user_id  = ? and " ;
		
		String sortName="created_date";
		if (sortType==SORT_MODE_MODIFY_TIME) {
			sortName="modified_date";
		}else{
			sortName="created_date";
		}
		sql += sortName;

		// type 0 pages toward older entries and any other value toward newer ones. Both use a
		// strict comparison, so a note dated exactly dateline is left out. Example: dateline 1000,
		// type 0, SORT_MODE_MODIFY_TIME and count 10 give "... where user_id = ? and modified_date
		// < 1000 order by modified_date desc limit 10".
		if (type == 0) {
			sql += " < ";
		} else {
			sql += " > ";
		}
		sql += dateline;
		sql += " order by "+sortName+" desc";
		sql += " limit " + count;
		return queryNoteList(sql, new String[] { user_id });
	}

	public static NoteListBean getNewNoteList(long dateline,int sortType, int count){
		return getNoteList(dateline,1,sortType, count);
	}

	public static NoteListBean getOldNoteList(long dateline,int sortType, int count){
		return getNoteList(dateline,0,sortType,count);
	}
	
	
	
	public static NoteListBean getFavNoteList(long dateline, int type ,int sortType,int count) {

		String user_id = GlobalContext.getInstance().getUserBean().getId();
		String sql = "";

		sql = "select * from note_table";
	
		// The reverse of getNoteList's filter: selects notes whose user_id differs from the
		// current user's.
		sql += " where user_id  <> ? and " ;

		final String createSqlName="created_date";
		final String modifySqlName="modified_date";
		String sortName=createSqlName;
		
		if (sortType==SORT_MODE_MODIFY_TIME) {
			sortName=modifySqlName;
		}else{
			sortName=createSqlName;
		}
		sql += sortName;

		if (type == 0) {
			sql += " < ";
		} else {
			sql += " > ";
		}
		sql += dateline;
		sql += " order by "+sortName+" desc";
		sql += " limit " + count;
		return queryNoteList(sql, new String[] { user_id });
	}

	// 新收藏
	public static NoteListBean getFavNewNoteList(long dateline,int sortType, int count) {
		return getFavNoteList(dateline, 1,sortType, count);
	}

	// 旧收藏
	public static NoteListBean getFavOldNoteList(long dateline,int sortType, int count) {
		return getFavNoteList(dateline, 0,sortType, count);
	}

	
	
	// 特殊情况
	public static NoteListBean getNoteList(String user_id, int count) {
		String count_str = count + "";
		String sql = "select * from note_table"
						+" where user_id  = ?";
		// Lists the most recently modified notes first, capped at count rows.
		sql += " order by modified_date";
		sql += " desc limit " + count_str;

		return queryNoteList(sql, new String[] { user_id });
	}

	/**
	 * 获取最新的修改日期
	 */	
	public long getLatestModifyDate(String row) {
		long lastTime = -1;

		try {
			// Covers every user's notes. -1 is returned only when the query throws.
			String sqlString = "select max(modified_date ) from note_table";
			Cursor cursor = getRsd().rawQuery(sqlString, null);
			// The only column is the aggregate, named after its expression.
			if (cursor.moveToFirst()) {
				lastTime = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception e) {
			lastTime = -1;
		}
		return lastTime;
	}

	/**
	 * 获取最早的修改日期
	 */	
	public long getOldestModifyDate(String row) {
		long lastTime = -1;
		try {
			// Works like getLatestModifyDate but takes the earliest value, again across all users.
			String sqlString = "select min(modified_date ) from note_table";
			Cursor cursor = getRsd().rawQuery(sqlString, null);
			// The only column is the aggregate, named after its expression.
			if (cursor.moveToFirst()) {
				lastTime = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception e) {
			lastTime = -1;
		}
		return lastTime;
	}	
	/**
	 * 获取未同步的笔记
	 */
	public static NoteListBean getUnSyncNoteList(int count,int syncStatus) {

		String count_str = count + "";
		String sync_str = syncStatus + "";
		String user_id = GlobalContext.getInstance().getUserBean().getId();
		String sql = "select * from note_table"
							+" where user_id  = ? and is_sync < "+sync_str+" limit " + count_str;

		return queryNoteList(sql, new String[] { user_id });
	}
	public static NoteListBean getAllNoteList(int count) {
		String count_str = count + "";
		// Has no user filter or ordering: up to count rows of any user. The backup task uses this
		// as its default.
		String sql = "select * from note_table"
				  			+" limit " + count_str ;
		
		return getNoteList("",sql);
	}
	//false 不是我
	public static NoteListBean getAllNoteList(int count,boolean isMine){
		// Example: isMine false and count 200 build "select * from note_table where user_id <> ?
		// order by modified_date desc  limit 200".
		String operateStr=isMine?" = ":" <> ";
		String user_id = GlobalContext.getInstance().getUserBean().getId();
		String count_str = count + "";
		String sql = "select * from note_table"
		+" where user_id"+operateStr+"?"
		+" order by modified_date desc "+
		" limit " + count_str ;
		
		return queryNoteList(sql, new String[] { user_id });
	}
	
	/**
	 * 获取我最新收藏的
	 */
	public static NoteListBean getLoveNewNoteList(long dateline,int sortType, int count) {
		return getLoveNoteList(dateline, 1,sortType, count);
	}
	
	public static NoteListBean getLoveOldNoteList(long dateline,int sortType, int count) {
		return getLoveNoteList(dateline,0,sortType, count);
	}
	
	/**
	 * 获取我所有收藏到的数据
	 */
	public static NoteListBean getLoveNoteList(long dateline, int type,int sortType, int count) {

		String user_id = GlobalContext.getInstance().getUserBean().getId();
		String count_str = count + "";
		// The query has no user_id condition, so liked notes of every user match. Paging works as
		// in getNoteList.
		String sql = "select * from note_table where love  <> 0 and ";

		final String createSqlName="created_date";
		final String modifySqlName="modified_date";
		String sortName=createSqlName;
		
		if (sortType==SORT_MODE_MODIFY_TIME) {
			sortName=modifySqlName;
		}else{
			sortName=createSqlName;
		}
		sql += sortName;

		if (type == 0) {
			sql += " < ";
		} else {
			sql += " > ";
		}
		sql += dateline;
		sql += " order by "+sortName+" desc";
		sql += " limit " + count_str;
		return getNoteList(user_id, sql);

	}
	
	
	/**
	 * 过滤掉墨迹文件不存在的记录
	 */
	public static NoteListBean rmoveMissInkNotes(NoteListBean noteListBean){
		// Builds a new bean and leaves the input unchanged, keeping only notes whose data file
		// exists.
		NoteListBean  realNoteListBean=new NoteListBean();
		for (int i = 0; i < noteListBean.getSize(); i++) {
			if(NoteFileHelper.GetInstance().IsFileExits(noteListBean.getItem(i).getDataPath())){
				realNoteListBean.add(noteListBean.getItem(i));
			}
		}
		return realNoteListBean;
	}
	
	/**
	 * 根据标题的隐私设置筛选记录
	 */
	public static NoteListBean getPublicNoteList(NoteListBean noteListBean){
		NoteListBean  realNoteListBean=new NoteListBean();
		for (int i = 0; i < noteListBean.getSize(); i++) {
			// Keeps a note only when getPrivacyByStr returns true for its title. The input bean is
			// not changed.
			boolean privacy=SettingUtility.getPrivacyByStr(noteListBean.getItem(i).getTitle());
			if(privacy==true){
				realNoteListBean.add(noteListBean.getItem(i));
			}
		}
		return realNoteListBean;
	}
	

	/**
	 * 获取笔记的数目
	 * @return
	 */
	public static int getNoteCount() {
		int count = 0;
		try{
			
			// Counts every row of every user by opening a full cursor, and returns 0 on error.
			String sql="select * from note_table";		
			Cursor c = getRsd().rawQuery(sql,null);
			count = c.getCount();
			c.close();
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}
		return count;
	}
}
