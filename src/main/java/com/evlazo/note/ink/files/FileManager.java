/*
 * Builds and creates the app's folder layout on external storage, and offers copy, delete, size
 * and save helpers over it. getSdCardPath gives the root, an "InkNote" folder inside the external
 * storage directory, and getSubDir appends a named subfolder, creates it if missing and returns
 * the path with a trailing separator. Both give an empty string when isExternalStorageMounted says
 * storage cannot be used. The cleanup and size methods walk these folders through deleteDirectory
 * and FileSize. initFile creates the usual folders and fills the shared static backupPath_name,
 * which stays empty until it runs.
 */
package com.evlazo.note.ink.files;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evlazo.ink.util.FileHelper;
import com.evlazo.ink.util.FileSize;
import com.evlazo.note.ink.util.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

	/**
	 * Name of the root folder that every path here is built under.
	 */
	private static final String NOTE_ROOT = "InkNote";
	
	/**
	 * Subfolder names under the root, used either through getSubDir, which creates them, or by
	 * direct concatenation, which does not.
	 */
	private static final String SYSTEM = "system";
	private static final String LOG = "log";
	private static final String EMOTION = "emotion";
	private static final String WEBVIEW_FAVICON = "favicon";
	private static final String NOTE_INK_PIC_BG = "note_ink_pic_bg";			//悟空带的背景图片
	private static final String NOTE_INK_PIC_BG_THUMB = "note_ink_pic_bg_thumb";//悟空带的背景图片缩略图
	private static final String NOTE_INK_DATA = "note_ink_data";				//手写笔记数据
	private static final String NOTE_VOICE_DATA = "note_voice_data";			//录音文件
	private static final String NOTE_VIDEO_DATA = "note_video_data";			//录像文件
	private static final String NOTE_INK_SHARE = "note_ink_share";			//分享图片路径
	

	private static final String NOTE_INK_TEST = "note_ink_test";	
	
	private static final String NOTE_INK_PIC_LAAGE = "note_ink_pic_large";		//手写笔记大图
	private static final String NOTE_INK_PIC_MIDDLE = "note_ink_pic_middle";	//手写笔记中图
	private static final String NOTE_INK_PIC_THUMBNALL = "note_ink_pic_thumbnall";//手写笔记缩略图

	private static final String TXT2PIC = "txt2pic";							//网络图片转为文字图片路径

	private static final String AVATAR_SMAll = "avatar_small";
	private static final String AVATAR_LARGE = "avatar_large";

	private static final String PICTURE_THUMBNAIL = "picture_thumb";
	private static final String PICTURE_BMIDDLE = "picture_bmiddle";
	private static final String PICTURE_LARGE = "picture_large";

	/**
	 * Full path of the favourites backup database, set only by initFile.
	 */
	public static String backupPath_name="";


	/**
	 * Copies src to dst in 5120-byte chunks; FileOutputStream creates or truncates dst, and a
	 * missing src throws FileNotFoundException to the caller.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(dst));

			byte[] buffer = new byte[5120];
			int len;
			while((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.flush();
		} finally {
			// The input stream is closed before the output stream.
			if (in != null) in.close();
			if (out != null) out.close();
		}
	}

	/**
	 * Writes the asset's bytes only when the destination does not exist yet, so false can mean
	 * either an existing file or a failed write.
	 */
	public static boolean copyFileFromAsset(Context context, String assetName, String destFileName){
		boolean flag = false;

		byte[] readByte = FileHelper.readAsset(assetName, context);

		if(!FileHelper.fileExists(destFileName)){
			flag = FileHelper.getInstance().writeBytes(destFileName, readByte);
		}
		return flag;
	}
	
	/**
	 * Returns the file at fileName, creating parent folders and an empty file if needed; null when
	 * storage is unusable, createNewFile reports false, or an IOException occurs (logged at debug
	 * level).
	 */
	public static File createNewFileInSDCard(String fileName){
		File file = null;
		File dir = null;
		
		if(!isExternalStorageMounted()){
			AppLogger.e("sdcard unavailiable");
			return null;
		}
		else{
			file=new File(fileName);//路径file
			//如果file已存在，直接返回
			if(file.exists()){
				return file;
			}
			try {
				//判断路径是否存在，不存在，新建一个该目录
				dir = file.getParentFile();
				
				// mkdirs creates every missing level of the parent path.
				if(!dir.exists()){
					dir.mkdirs();
				}
				//新建file指定的文件
				if(file.createNewFile()){
					return file;
				}
			} catch (IOException e) {
				AppLogger.d(e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * 删除缓存根目录
	 */
	public static boolean deleteCache(){
		
		// Targets the whole root folder, so every subfolder below it is removed too.
		String sdCardPath = new StringBuilder().append(getSdCardPath()).append(File.separator).toString();
		return deleteDirectory(new File(sdCardPath));
	}
	
	/**
	 * 删除文件或夹
	 */
	public static boolean deleteDirectory(File path){
		
		// Children are removed first because File.delete only removes empty folders; the result
		// reflects only the final delete of path itself, so a missing path gives false.
		if (path.exists()) {
			File[] files = path.listFiles();
			if(files==null){
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * 删除悟空带缓存
	 */
	public static boolean deleteNoteCache(){
		// Each getter goes through getSubDir and creates its folder if absent, which the next call
		// then deletes; the seven results are ignored and true is returned regardless.
		deleteDirectory(new File(getInkDataDirPath()));
		deleteDirectory(new File(getInkPicLargeDirPath()));
		deleteDirectory(new File(getInkPicMiddleDirPath()));
		deleteDirectory(new File(getInkPicThumbDirPath()));
		deleteDirectory(new File(getInkPicBgDirPath()));
		deleteDirectory(new File(getInkPicBgThumbDirPath()));
		deleteDirectory(new File(getInkSharetDirPath()));
		return true;
	}

	/**
	 * 删除Picture图片文件
	 */
	public static boolean deletePictureCache(){
		// These paths are built directly instead of through getSubDir, so no folder is created
		// just to be deleted.
		String pictureThumbPath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_THUMBNAIL).toString();
		String pictureBMiddlePath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_BMIDDLE).toString();
		String pictureLargePath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_LARGE).toString();
		deleteDirectory(new File(pictureThumbPath));
		deleteDirectory(new File(pictureBMiddlePath));
		deleteDirectory(new File(pictureLargePath));
		return true;
	}
	

	public static String getBackupFilePath(){
		// getSystemDir already ends with a separator, giving <root>/system/backup.inkdb.
		return new StringBuilder().append(getSystemDir()).append("backup.inkdb").toString();
	}
	/**
	 * 获取缓存数据路径
	 * @return
	 */
	public static List<String> getCachePath(){
		// Holds four folder paths when storage is usable and stays empty otherwise; the folders
		// themselves are not created here.
		List<String> cachePathList=new ArrayList<String>();
		if(isExternalStorageMounted()){
			String pictureThumbPath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_THUMBNAIL).toString();
			String pictureBMiddlePath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_BMIDDLE).toString();
			String pictureLargePath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_LARGE).toString();
			String avatarPath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(AVATAR_LARGE).toString();
			
			cachePathList.add(pictureThumbPath);
			cachePathList.add(pictureBMiddlePath);
			cachePathList.add(pictureLargePath);
			cachePathList.add(avatarPath);
			
		}
		return cachePathList;
	}
	
	/**
	 * 获取cache目录占用存储空间大小
	 * @return
	 */
	public static String getCacheSize(){
		// Fallback text returned when storage is unusable; otherwise FileSize measures the whole
		// root folder.
		String result="0MB";
		if(isExternalStorageMounted()){
			String sdCardPath = new StringBuilder().append(getSdCardPath()).append(File.separator).toString();
			FileSize fSize = new FileSize(new File(sdCardPath));
			return fSize.toString();
		}
		return result;
	}
	
	/**
	 * 获取缓存文件路径
	 * @return
	 */
	public static String getInkDataDirPath(){
		return getSubDir(NOTE_INK_DATA);
	}
	
	/**
	 * 获取背景缓存文件路径
	 * @return
	 */
	public static String getInkPicBgDirPath(){
		return getSubDir(NOTE_INK_PIC_BG);
	}
	/**
	 * 获取背景缩略缓存文件路径
	 * @return
	 */
	public static String getInkPicBgThumbDirPath(){
		return getSubDir(NOTE_INK_PIC_BG_THUMB);
	}
	
	/**
	 * 获取大图缓存文件路径
	 * @return
	 */
	public static String getInkPicLargeDirPath(){
		return getSubDir(NOTE_INK_PIC_LAAGE);
	}
	
	/**
	 * 获取中图缓存文件路径
	 * @return
	 */
	public static String getInkPicMiddleDirPath(){
		return getSubDir(NOTE_INK_PIC_MIDDLE);
	}
	
	/**
	 * 获取缩略缓存文件路径
	 * @return
	 */
	public static String getInkPicThumbDirPath(){
		return getSubDir(NOTE_INK_PIC_THUMBNALL);
	}
	
	/**
	 * 获取分享缓存文件路径
	 * @return
	 */
	public static String getInkSharetDirPath(){
		return getSubDir(NOTE_INK_SHARE);
	}

	public static String getInkTestDirPath(){
		return getSubDir(NOTE_INK_TEST);
	}
	
	/**
	 * 获取分享图片的路径
	 * @return
	 */
	public static String getShareFilePath(){
		// Share folder path plus the current time in milliseconds, for example 12345 gives
		// <share>/12345_inknote.jpg, so names differ between calls made in different milliseconds.
		return new StringBuilder().append(getInkSharetDirPath()).append(System.currentTimeMillis()).append("_inknote.jpg").toString();
	}
	
	/**
	 * 获取文件夹路径
	 * @return
	 */
	private static String getSubDir(String subDir){
		// Stays empty when the root cannot be resolved, so callers get an empty string rather than
		// a partial path.
		String subDirPath ="";
		if(!TextUtils.isEmpty(getSdCardPath())){
			// For subDir "log" this yields <root>/log/; getSdCardPath runs twice here, each time
			// repeating the mount check and root creation.
			subDirPath = new StringBuilder().append(getSdCardPath()).append(File.separator)
					.append(subDir).append(File.separator).toString();
			File subDirFile = new File(subDirPath);
			if(!subDirFile.exists()){
				subDirFile.mkdirs();
			}
		}
		return subDirPath;
	}
	/**
	 * 文件系统配置信息路径
	 * @return
	 */
	public static String getSystemDir(){
		return getSubDir(SYSTEM);
	}
	
	public static String getTempImageFilePath(){
		return new StringBuilder().append(getSdCardPath()).append(File.separator)
				.append("temp.jpg").toString();
	}
	
	/**
	 * 截取网络资源生成图片文件路径
	 * @return
	 */
	public static String getTxt2picPath(){
		// Unlike getSubDir, this path has no trailing separator, so callers must add one before a
		// file name.
		String txt2picDir ="";
		if(!isExternalStorageMounted()){
			return txt2picDir;
		}
		txt2picDir = new StringBuilder().append(getSdCardPath()).append(File.separator)
				.append(TXT2PIC).toString();
		File txt2picFile = new File(txt2picDir);
		if(!txt2picFile.exists()){
			txt2picFile.mkdirs();
		}
		return txt2picDir;
	}

	public static String getUploadPicTempFile(){
		if(!isExternalStorageMounted()){
			return "";
		}
		return new StringBuilder().append(getSdCardPath()).append(File.separator).append("upload.jpg").toString();
	}

	public static String getVideoDataDirPath(){
		return getSubDir(NOTE_VIDEO_DATA);
	}

	public static String getVoiceDataDirPath(){
		return getSubDir(NOTE_VOICE_DATA);
	}

	public static String getRecordDataTempFile(){
		if(!isExternalStorageMounted()){
			return "";
		}
		return new StringBuilder().append(getSdCardPath()).append(File.separator).append("temp.mp3").toString();
	}
	
	/**
	 * WebView favicon缓存
	 * @return
	 */
	public static String getWebViewFaviconDirPath(){
		return getSubDir(WEBVIEW_FAVICON);
	}
	
	/**
	 * log日志存放位置
	 * @return
	 */
	public static String getLogDir(){
		return getSubDir(LOG);
	}
	
	/**
	 * 根据对象路径初始化图片缓存目录
	 */
	public static void initFile(){
		String sdCardPath = getSdCardPath();
		List<String> cachePathList = getCachePath(); 
		for(int i=0; i<cachePathList.size(); i++){
			File tempCacheFile = new File(cachePathList.get(i));
		}
		// Each getSubDir call creates its folder on storage as a side effect; the File objects
		// themselves are not kept.
		File avatarsmallFile = new File(getSubDir(AVATAR_SMAll));
		File avatarbigFile = new File(getSubDir(AVATAR_LARGE));
		File pageThumbnailFile = new File(getSubDir(PICTURE_THUMBNAIL));
		File pageImageFile = new File(getSubDir(PICTURE_BMIDDLE));
		File pageImageBigFile = new File(getSubDir(PICTURE_LARGE));
		File emotionPageFile = new File(getSubDir(EMOTION));
		File webviewiconPath = new File(getSubDir(WEBVIEW_FAVICON));
		File log = new File(getSubDir(LOG));
		File system = new File(getSubDir(SYSTEM));

		File noteSharePath = new File(getSubDir(NOTE_INK_SHARE));

		// Sets the shared backup path under the system folder for other code to read.
		backupPath_name = new StringBuilder().append(getSystemDir()).append("backup_fav.db").toString();
	}
	
	/**
	 * Instance method, unlike the rest. mkdirs also returns false when the album folder already
	 * exists, so the error is logged in that case too, and the File is returned either way.
	 */
	public File getAlbumStorageDir(String albumName) {
		// Get the directory for the user's public pictures directory. 
		File file = new File(Environment.getExternalStoragePublicDirectory(
		Environment.DIRECTORY_PICTURES), albumName);
		if (!file.mkdirs()) {
			AppLogger.e("Directory not created");
		}
		return file;
	}

	/**
	 * 判断外部存储是否存在
	 * @return
	 */
	public static boolean isExternalStorageMounted(){
		// Storage counts as usable unless the root is unreadable or the state is read-only or
		// unmounted; for example a read-only mount returns false even when the root can be read.
		boolean isExternalStorageCanRead = true;
		File sdCardFile = Environment.getExternalStorageDirectory();
		if(!sdCardFile.canRead()){
			isExternalStorageCanRead = false;
		}else if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED_READ_ONLY)){
			isExternalStorageCanRead = false;
		}else if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED)){
			isExternalStorageCanRead = false;
		}
		return isExternalStorageCanRead;
	}
	
	/**
	 * 将图片保存到SDCard公共文件夹下
	 * @param originalName
	 */
	public static boolean saveToPicDir(String originalName){
		// Copies the image into the public Pictures folder under its own file name; any
		// IOException is swallowed and reported as false.
		boolean issave = false;
		if(isExternalStorageMounted()){
			File originalFile = new File(originalName);
			String cpName = originalFile.getName();
			String cpPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
			String savePathName = new StringBuilder().append(cpPath).append(File.separator).append(cpName).toString();
			try {
				// The returned File is ignored; copyFile's output stream creates the target
				// anyway.
				createNewFileInSDCard(savePathName);
				copyFile(originalFile, new File(savePathName));
				issave = true;
			} catch (IOException e) {
			}
		}
		return issave;
	}
	
	/**
	 * 将图片保存到SDCard公共文件夹下
	 * @param originalName
	 * @param savePathName
	 */
	public static boolean saveToPicDir(String originalName, String savePathName){
		// Same as the one-argument form, but the caller chooses the full target path.
		boolean issave = false;
		if(isExternalStorageMounted()){
			File originalFile = new File(originalName);
			try {
				createNewFileInSDCard(savePathName);
				copyFile(originalFile, new File(savePathName));
				issave = true;
			} catch (IOException e) {
			}
		}
		return issave;
	}
	
	/**
	 * 获取SDCard上图片缓存目录文件大小
	 * @return
	 */
	public static String getPictureCacheSize() {

		// Sums the three picture folders in bytes and formats the total; it stays 0 when storage
		// is unusable.
		long totalSize = 0;
		
		if(isExternalStorageMounted()){
			String pictureThumbPath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_THUMBNAIL).toString();
			String pictureBMiddlePath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_BMIDDLE).toString();
			String pictureLargePath = new StringBuilder().append(getSdCardPath()).append(File.separator).append(PICTURE_LARGE).toString();
			totalSize += new FileSize(new File(pictureThumbPath)).getSize();
			totalSize += new FileSize(new File(pictureBMiddlePath)).getSize();
			totalSize += new FileSize(new File(pictureLargePath)).getSize();
			
	    }
		return FileSize.formatSize(totalSize);
	}
	
	/**
	 * Rebuilds the external storage path from its parent and name, appends the root folder name
	 * without a trailing separator and creates the folder if missing.
	 */
	private static String getSdCardPath(){
		String sdCardPath="";
		if(isExternalStorageMounted()){
			File sdCardDir = Environment.getExternalStorageDirectory();
			sdCardPath = new StringBuilder().append(sdCardDir.getParent()).append(File.separator).append(sdCardDir.getName()).append(File.separator).append(NOTE_ROOT).toString();
			
			File f = new File(sdCardPath);
			if(!f.exists()){
				f.mkdirs();
			}
		}
		return sdCardPath;
	}
	
}
