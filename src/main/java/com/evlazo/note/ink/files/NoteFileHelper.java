/*
 * Helper for file and bitmap input and output, reached through a single instance created on the
 * first GetInstance call. It deletes and lists files, filters them by extension, decodes bitmaps
 * from resources or files, reads files into capped byte arrays, writes bytes or JPEG and PNG
 * bitmaps, and builds timestamped page file names. Most methods catch exceptions and return false,
 * null or an empty list instead of throwing.
 */
package com.evlazo.note.ink.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NoteFileHelper {
	// 获取单例方法
	public static NoteFileHelper GetInstance() {
		// Creates the instance on first use and returns the same one afterwards.
		return fileHelper != null ? fileHelper : (fileHelper = new NoteFileHelper());
	}

	private static NoteFileHelper fileHelper = null;

	private String tag = "FileHelper";
	private String rootPath = "/";

	// 最大读取缓存
	public static final int MAX_READ_BYTE_NUM = 1000000;

	// 删除指定路径的文件
	public boolean DeleteFile(String path) {
		// File.delete reports failure by returning false, which is ignored, so this returns false
		// only when an exception is thrown.
		try {
			// 删除文件
			new File(path).delete();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// 存在判断
	public boolean IsFileExits(String path) {
		return new File(path).exists();
	}

	// 获取指定路径下所有文件路径，返回list结构
	public List<String> GetAllFilePathList(String dirPath) {
		List<String> list = new ArrayList<String>();

		int count = 0;

		try {
			// listFiles gives null for a missing folder; the resulting exception is caught and
			// yields the empty list. Subfolders are included along with files.
			File[] plist = new File(dirPath).listFiles();

			count = plist.length;

			for (int i = 0; i < count; i++) {
				File file = plist[i];
				list.add(file.getPath());
			}

			return list;
		} catch (Exception e) {
			return list;
		}
	}

	// 获取指定资源对象图片
	public Bitmap GetBitmapFromRes(Context context, int id) {
		InputStream is = context.getResources().openRawResource(id);

		Bitmap bm = BitmapFactory.decodeStream(is);

		try {
			is.close();
		} catch (IOException e) {
		}

		return bm;
	}

	// 获取指定路径图片
	public Bitmap GetBitmapFromFile(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			return null;
		}
	}

	public String GetDateTime() {
		// 获取当前日期
		return (Calendar.getInstance().get(Calendar.YEAR) + ReguardString("" + (Calendar.getInstance().get(Calendar.MONTH) + 1)) + ReguardString("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
				+ ReguardString("" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + ReguardString("" + Calendar.getInstance().get(Calendar.MINUTE)) + ReguardString("" + Calendar.getInstance().get(
				Calendar.SECOND)));
	}

	// 获取指定类型文件path列表
	public List<String> GetFileList(String dirPath, String fileType) {
		List<String> list = new ArrayList<String>();

		try {
			File[] plist = new File(dirPath).listFiles();

			for (int i = 0; i < plist.length; i++) {
				File file = plist[i];

				// 非文件夹
				if (!file.isDirectory()) {
					// Only plain files are tested; folders are skipped even when their names
					// match.
					if (IsTheFileType(file, fileType)) {
						list.add(file.getPath());
					}
				}
			}

			return list;
		} catch (Exception e) {
			Log.e(dirPath, "get file list fail!");
			return list;
		}
	}

	// 通过文件扩展名判断文件类型是否匹配
	private boolean IsTheFileType(File file, String fileType) {
		String fName = file.getName();
		int dotIndex = fName.lastIndexOf(".");
		// 无扩展名的文件不匹配
		if (dotIndex < 0) {
			return false;
		}
		// Takes the extension including the dot and lowercases it, so "photo.JPG" matches ".jpg"
		// while a fileType of "jpg" never matches.
		String flowerName = fName.substring(dotIndex, fName.length());
		flowerName = flowerName.toLowerCase();

		if (flowerName.equals(fileType)) {
			return true;
		}

		return false;
	}

	public String GetPageFileName() {
		return "penser-mypage-" + GetDateTime() + ".ink";
	}

	public String GetPageNameCur() {
		return "penser";
	}

	// 获取jpg文件path列表
	public List<String> GetPicFileList() {
		return GetFileList(GetPicRootDir(), ".jpg");
	}

	// 获取图片根目录
	public String GetPicRootDir() {
		File sdCardDir = Environment.getExternalStorageDirectory();
		// Only the removed state yields an empty path, and mkdir creates just this last level.
		String sdPath = Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState()) ? "" : sdCardDir.getParent() + File.separator + sdCardDir.getName() + File.separator + "meplay";
		if (!sdPath.equals("")) {
			File f = new File(sdPath);
			if (!f.exists()) {
				f.mkdir();
			}
		}
		return sdPath;
	}

	// 读文件
	public byte[] ReadFileFromSdcard(String path) {
		byte[] buffer = new byte[1024];

		long totalByteRead = 0;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			FileInputStream fis = new FileInputStream(path);

			int byteRead = 0;

			// The limit is checked after each write, so up to 1023 bytes past it can be kept:
			// after 977 reads of 1024 bytes the total is 1000448, and reading stops.
			while ((byteRead = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, byteRead);

				totalByteRead += byteRead;

				// 超过设定的最大缓存数，停止继续读取
				if (totalByteRead > MAX_READ_BYTE_NUM) {
					break;
				}
			}

			baos.close();

			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return baos.toByteArray();
	}

	// 将位图保存到sd卡中
	public boolean SavePictoSdCard(String path, Bitmap bm) {
		boolean isSuccess = true;// 是否成功标识

		try {
			GetInstance().DeleteFile(path);

			// The old file was deleted first; the bitmap is written at quality 100, and a null
			// bitmap ends in the catch with false.
			FileOutputStream fos = new FileOutputStream(path);

			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();

			fos.close();
		} catch (Exception e) {
			e.printStackTrace();

			isSuccess = false;
		}

		return isSuccess;
	}

	// 将位图保存到sd卡中
	public boolean SavePngtoSdCard(String path, Bitmap bm) {
		boolean isSuccess = true;// 是否成功标识

		try {
			GetInstance().DeleteFile(path);

			FileOutputStream fos = new FileOutputStream(path);

			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();

			fos.close();
		} catch (Exception e) {
			e.printStackTrace();

			isSuccess = false;
		}

		return isSuccess;
	}

	// 写文件
	public boolean WriteFileToSdcard(String path, byte[] buffer) {
		boolean isSuccess = true;// 是否成功标识

		try {
			// 若文件不存在，新建文件
			new File(path).createNewFile();

			FileOutputStream fos = new FileOutputStream(path);

			fos.write(buffer);

			fos.flush();

			fos.close();
		} catch (Exception e) {
			e.printStackTrace();

			isSuccess = false;
		}

		return isSuccess;
	}

	private String ReguardString(String str) {
		// Pads one-character strings to two, so "7" becomes "07".
		return str.length() > 1 ? str : "0" + str;
	}

	public byte[] getFromAssets(String fileName, Context context) {
		byte[] buffer = null;
		InputStream in;
		try {
			in = context.getResources().getAssets().open(fileName);
			// The buffer is sized from available() and filled by a single read.
			int length = in.available();
			buffer = new byte[length];
			in.read(buffer);
			in.close();
		} catch (Exception e) {
			buffer = null;
		}

		return buffer;
	}

	public String getNameFromPath(String path) {
		String name = "";

		try {
			File file = new File(path);

			// Returns only the last element of the path, for example "a.ink" for "/x/a.ink".
			name = file.getName();
		} catch (Exception e) {

		}

		return name;
	}
}
