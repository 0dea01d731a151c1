/*
 * Runs note backup and restore as a background task, and seeds bundled sample notes on first
 * setup. A backup instance turns a NoteListBean into one JSON file. A restore instance parses each
 * listed JSON file and inserts only the notes whose note_id is not yet in the database, so
 * restored copies never overwrite local rows. The static backUpNotes and recoverNotes helpers
 * share one static backupTask slot. They start a new task only when that slot is empty or
 * finished, so a request made while either kind of task is running is dropped. The backup id kept
 * in SharedPreferences names a backup path that recoverAllNote can leave out.
 */
package com.evlazo.note.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.evlazo.ink.util.FileHelper;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.util.AppLogger;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.ink.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class NoteDBBackup  extends MyAsyncTask<Void, Integer, NoteListBean>{
	/**
	 * These are the values of backUpMode. Each constructor fixes the mode, so one instance either
	 * only backs up or only restores.
	 */
	public static final int TYPE_BACKUP = 0;
	public static final int TYPE_RECORVER = 1;
	private ProgressBar pb;
	private String pathName;
	private List<String> pathList=null;
	/**
	 * Both static launch helpers share this field. It holds the last started task, so that at most
	 * one backup or restore started through them runs at a time.
	 */
	public static NoteDBBackup backupTask;
	/**
	 * SharedPreferences file name and key under which the backup id is stored.
	 */
	private static String backupTag="backup_tag";
	private static String backupKey="backup_key";
	
	
	public static String[]commentFiles={"ori-sample-20130123132749-31.ink"};

	
	/**
	 * Sample ink files copied from assets. Entry i pairs with initFilesThumb[i] and with the note
	 * id ending in i in addInitNotes, so both arrays must keep the same order and hold at least
	 * seven entries.
	 */
	private static final String[] initFilesInk = { "draw_1383181854190.ink",
		"draw_1383477512139.ink", "ghj_1379861245046.ink",
		"chinamobiler_1383220832778.ink","ink_1383933661583.ink",
		"Xiaomi_MI2A_db4b874d_1383958924205.ink","Xiaomi_MI2A_db4b874d_1383978992371.ink"};
	
	private static final String[] initFilesThumb = { "draw_1383181854190_thumb.png",
		"draw_1383477512139_thumb.png", "ghj_1379861245046_thumb.png",
		"chinamobiler_1383220832778_thumb.png" ,"ink_1383933661583_thumb.png",
		"Xiaomi_MI2A_db4b874d_1383958924205_thumb.png","Xiaomi_MI2A_db4b874d_1383978992371_thumb.png"};
	
	
	private NoteListBean noteListBean;
	private int backUpMode=TYPE_BACKUP; 
	
	/**
	 * Hides the progress bar only when the task is cancelled. pb is null for every task started by
	 * the static helpers.
	 */
	@Override
	protected void onCancelled(NoteListBean result) {
		if(pb!=null){
			pb.setVisibility(View.INVISIBLE);
		}
		super.onCancelled(result);
	}

	public NoteDBBackup(ProgressBar pb,List<String> pathList){
		this.pathList=pathList;
		this.pb=pb;
		backUpMode=TYPE_RECORVER;
	}
	
	public NoteDBBackup(ProgressBar pb,String pathName,NoteListBean noteListBean){
		this.pathName=pathName;
		this.pb=pb;
		backUpMode=TYPE_BACKUP;
		this.noteListBean=noteListBean;
	}
	@Override
	protected NoteListBean doInBackground(Void... params) {
		// Cancellation is checked only once, here at the start. Cancelling later does not stop a
		// restore partway through its files.
		if (isCancelled()) {
			return null;
		}
		try {
			Gson gson=new Gson();
			if (backUpMode==TYPE_BACKUP) {
				// When no list was given, backs up at most 1000 rows of any user, with no
				// ordering.
				if(noteListBean==null){
					noteListBean=NoteDBTask.getAllNoteList(1000);
				}
				// A missing or empty list returns before writing, so no backup file is created or
				// overwritten.
				if(noteListBean==null||noteListBean.getNoteList().size()<=0){
					return noteListBean;
				}
				String res=gson.toJson(noteListBean);
				// The whole list is written as one JSON text, encoded by getBytes() in the
				// platform default charset.
				FileHelper.getInstance().writeBytes(pathName, res.getBytes());

			}else{
				if(backUpMode==TYPE_RECORVER){
					// Files are applied in list order. noteListBean is replaced on each pass, so
					// it ends up holding only the last file's notes, and that is what the task
					// returns.
					for (String pathName : pathList) {
						byte[] data=FileHelper.getInstance().readBytes(pathName);
						noteListBean=gson.fromJson(new String(data), NoteListBean.class);
						for (NoteBean iNote : noteListBean.getNoteList()) {
							// Notes whose note_id already exists are skipped, so running the same
							// restore twice adds nothing.
							NoteDBTask.addSpecityNote(iNote);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unreadable file or bad JSON, is logged and ends the whole
			// loop. Notes already added from earlier files stay in the database.
			AppLogger.e(e.toString());
		}
		
		return noteListBean;
	}

	@Override
	protected void onPostExecute(NoteListBean result) {
		// 备份和恢复完成后不做处理
	}

	
	@Override
	protected void onPreExecute() {
		if(pb!=null){
			pb.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	
	/**
	 * 初始化数据，拷贝文件，这些文件在assets下面
	 * @param sourceName
	 * @param targetName
	 * @param targetDir
	 */
	
	public static void copyAssetsFiletoSdcard(Context context,String sourceName, String targetName, String targetDir) {
		// The asset path is sourceName followed directly by targetName. The target is targetDir
		// plus targetName with no separator added, so targetDir must end with one. The asset is
		// read even when the target exists, but an existing file is never overwritten. Example:
		// sourceName "" with targetDir "/d/" and name "a.ink" reads asset "a.ink" and writes
		// "/d/a.ink" only if that file is absent.
		byte[] data = FileHelper.getInstance().readAsset(sourceName+targetName, context);
		String targetPath=targetDir + targetName;
		if (!FileHelper.getInstance().fileExists(targetPath)) {
			FileHelper.getInstance().writeBytes(targetPath, data);
		}
	}
	public static void copyAssetsFiletoSdcardAll(Context context,String sourceName, String[] targetName, String targetDir) {
		for (int i = 0; i < targetName.length; i++) {
			copyAssetsFiletoSdcard(context,sourceName, targetName[i], targetDir);
		}
	}
	/**
	 * 初始化一些图片等文件
	 */
	public static void initInitFile(Context context){
		// The first failure silently stops all remaining copies. Because ink files are copied
		// first, a failure there means no thumbnails are copied.
		try {
			copyAssetsFiletoSdcardAll(context,"", initFilesInk, FileManager.getInkDataDirPath());
			copyAssetsFiletoSdcardAll(context,"", initFilesThumb, FileManager.getInkPicThumbDirPath());
		} catch (Exception e) {
			// 拷贝失败时忽略
		}
	}
	
	/**
	 * 初始化指引和文件，初始化数据库
	 */
	public static void initInkGuide(Context context){
		// Rows are added even if copying failed, so they can point at paths that do not exist.
		initInitFile(context);
		addInitNotes();
	}
	/**
	 * 添加指引文件的数据库记录
	 */
	public static void addInitNotes(){
		// Adds seven fixed notes, ink-000000 to ink-000006, for the current user. The first three
		// are TYPE_TUYA and the rest TYPE_INK, and each points at the ink and thumbnail file with
		// the same index. Using addOrUpdateNote means a repeat call rewrites these rows instead of
		// adding duplicates.
		NoteBean note=new NoteBean(NoteBean.TYPE_TUYA);
		note.setUser_id(GlobalContext.getInstance().getUserBean().getId());
		note.setNote_id("ink-000000");
		note.setDataPath(FileManager.getInkDataDirPath()+initFilesInk[0]);
		note.setThumbpicPath(FileManager.getInkPicThumbDirPath()+initFilesThumb[0]);
		note.setCount(50);
		NoteDBTask.addOrUpdateNote(note);
		
		note=new NoteBean(NoteBean.TYPE_TUYA);
		note.setUser_id(GlobalContext.getInstance().getUserBean().getId());
		note.setNote_id("ink-000001");
		note.setDataPath(FileManager.getInkDataDirPath()+initFilesInk[1]);
		note.setThumbpicPath(FileManager.getInkPicThumbDirPath()+initFilesThumb[1]);
		note.setCount(50);
		NoteDBTask.addOrUpdateNote(note);
		
		note=new NoteBean(NoteBean.TYPE_TUYA);
		note.setUser_id(GlobalContext.getInstance().getUserBean().getId());
		note.setNote_id("ink-000002");
		note.setDataPath(FileManager.getInkDataDirPath()+initFilesInk[2]);
		note.setThumbpicPath(FileManager.getInkPicThumbDirPath()+initFilesThumb[2]);
		note.setCount(50);
		NoteDBTask.addOrUpdateNote(note);
		
		
		note=new NoteBean(NoteBean.TYPE_INK);
		note.setUser_id(GlobalContext.getInstance().getUserBean().getId());
		note.setNote_id("ink-000003");
		note.setDataPath(FileManager.getInkDataDirPath()+initFilesInk[3]);
		note.setThumbpicPath(FileManager.getInkPicThumbDirPath()+initFilesThumb[3]);
		note.setCount(50);
		NoteDBTask.addOrUpdateNote(note);
		
		
		note=new NoteBean(NoteBean.TYPE_INK);
		note.setUser_id(GlobalContext.getInstance().getUserBean().getId());
		note.setNote_id("ink-000004");
		note.setDataPath(FileManager.getInkDataDirPath()+initFilesInk[4]);
		note.setThumbpicPath(FileManager.getInkPicThumbDirPath()+initFilesThumb[4]);
		note.setCount(50);
		NoteDBTask.addOrUpdateNote(note);
		
		
		note=new NoteBean(NoteBean.TYPE_INK);
		note.setUser_id(GlobalContext.getInstance().getUserBean().getId());
		note.setNote_id("ink-000005");
		note.setDataPath(FileManager.getInkDataDirPath()+initFilesInk[5]);
		note.setThumbpicPath(FileManager.getInkPicThumbDirPath()+initFilesThumb[5]);
		note.setCount(50);
		NoteDBTask.addOrUpdateNote(note);
		
		note=new NoteBean(NoteBean.TYPE_INK);
		note.setUser_id(GlobalContext.getInstance().getUserBean().getId());
		note.setNote_id("ink-000006");
		note.setDataPath(FileManager.getInkDataDirPath()+initFilesInk[6]);
		note.setThumbpicPath(FileManager.getInkPicThumbDirPath()+initFilesThumb[6]);
		note.setCount(50);
		NoteDBTask.addOrUpdateNote(note);
	}
	
	
	
	/**
	 * 恢复所有
	 */
	public static void recoverAllNote(Context context,boolean needCurrent){
		// This is the stored backup id, or a freshly generated path if none is stored.
		String currentPath=loadBackUpId(context);
		List<String> pathList=NoteFileHelper.GetInstance().GetFileList(FileManager.getSystemDir(), ".inkdb");
		List<String> realPathList=new ArrayList<String>();
		for (String string : pathList) {
			// The match is by exact string, so only an entry equal to the stored id is left out,
			// and only when needCurrent is false.
			if(string.equals(currentPath)){
				if (needCurrent) {
					realPathList.add(string);
				}
			}else{
				realPathList.add(string);
			}
		}
		// The request is dropped while another task started by this class's launch helpers is
		// still running.
		NoteDBBackup.recoverNotes(realPathList);
	}
	
	
	/**
	 * 恢复
	 * @param pathList
	 */
	public static void recoverNotes(List<String> pathList){
		// Any status other than FINISHED, including pending or running, keeps the existing task
		// and ignores this request.
		if (backupTask == null
				|| backupTask.getStatus() == MyAsyncTask.Status.FINISHED) {
			backupTask = new NoteDBBackup(null,pathList);
			backupTask.executeOnExecutor(
					MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	
	/**
	 * 备份到默认文件夹
	 */
	
	public static void backUpNotes(){
		// Uses the default path with a null list, so the task loads the notes itself.
		backUpNotes(FileManager.getBackupFilePath(), null);
	}
	/**
	 * 备份
	 * @param pathName
	 */
	public static void backUpNotes(String pathName,NoteListBean noteListBean){
		if (backupTask == null
				|| backupTask.getStatus() == MyAsyncTask.Status.FINISHED) {
			backupTask = new NoteDBBackup(null,pathName,noteListBean);
			backupTask.executeOnExecutor(
					MyAsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * 是否为第一次备份
	 * @param context
	 * @return
	 */
	public static boolean isFirstBack(Context context){
		String backupId=context.getSharedPreferences(backupTag, Context.MODE_PRIVATE).getString(backupKey,"");
		// Returns true when no id has been stored or the stored id is empty.
		return (backupId==null||backupId.equals(""))?true:false;
	}
	
	
	/**
	 * 每次保存一个ID 只保留最新的值
	 * @param context
	 */
	public static void saveBackUpId(Context context){
		// If an id is already stored, the same value is written back, so the first stored id
		// persists. Otherwise a newly generated path is stored. commit() writes synchronously.
		String Id=loadBackUpId(context);
		SharedPreferences share=context.getSharedPreferences(backupTag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=share.edit();
		editor.putString(backupKey, Id);
		editor.commit();
	}
	
	/**
	 * 读取保存的ID，没有时生成新的备份路径
	 * @param context
	 * @return
	 */
	public static String loadBackUpId(Context context){
		String Id=context.getSharedPreferences(backupTag, Context.MODE_PRIVATE).getString(backupKey,"");
		if (Id==null||Id.equals("")) {
			// Example: with no stored id at millisecond 5000, this returns the system dir plus
			// "note-5000.db". The generated path is not saved here, so each call made before
			// saveBackUpId yields a new value.
			Id=FileManager.getSystemDir()+"note-"+System.currentTimeMillis()+".db";
		}
		return Id;
	}
	
	
	
	
}
