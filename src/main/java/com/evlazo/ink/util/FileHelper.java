package com.evlazo.ink.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The <code>FileHelper</code> class provides useful functions for handling files.
 * </p>
 **/
public final class FileHelper {
	private  String tag = "FileHelper";
	private  String separator = "/";
	// Stores the only instance of FileHelper.
	private static FileHelper instance = null;

	/**
	 * <p>
     * Return the file helper instance, creating it on first use.
     * </p>
     *
     * @return <code>FileHelper</code> instance.
     */
    public static FileHelper getInstance() {
            if (instance != null) {
                return instance;
            }

            instance = new FileHelper();
            return instance;
    }

	/** 
	 * <p>
	 * List files in a folder with the specified extensionName.
	 * </p>
	 * @param folder path to the folder
	 * @param extensionName extensionName e.g. .jpg
	 * @return an arrayList of filepaths, the list will be empty if the directory cannot be found
	 */
	public static List<String> listFilesByExtension(String folder, String extensionName) {
		List<String> list = new ArrayList<String>();
		
		try {
			File file = new File(folder);
			// listFiles returns null for a missing or unreadable folder. The NullPointerException
			// from files.length is caught below, so the list comes back empty.
			File[] files = file.listFiles();
			
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					String name =files[i].getName();
					int length = name.length();
					// A leading dot still counts, so ".nomedia" has the extension ".nomedia".
					int index = name.lastIndexOf(".");
					// skip files without an extension
					if (index < 0) {
						continue;
					}
					String extension = name.substring(index, length);
					extension = extension.toLowerCase();
					// The found extension keeps its dot and is lowercased, but extensionName is
					// not. Pass ".jpg": it matches "A.JPG", while ".JPG" matches nothing.
					// "a.tar.gz" gives ".gz".
					boolean extensionMatch = extension.equals(extensionName);
					if (extensionMatch){
					    list.add(files[i].getPath());
				    }
				}
			}
			
		} catch (Exception ex) {
			// The folder path is used as the log tag.
			Log.e(folder, "get file list fail!");
		}
		
		return list;
	}

	/**
	 * <p>
	 * Save a bitmap to a file as a jpg file.
	 * </p>
	 * @param path path to where we want the image storing.
	 * @param bitmap a valid non-null bitmap object.
	 * @return true if the file can be stored.
	 *          false if the file cannot be stored.
	 **/
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		boolean isSaved = false;

        try {
            FileOutputStream fileOuputStream = new FileOutputStream(path);
            // capture the high quality bitmap.
            isSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOuputStream);
            fileOuputStream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSaved;
	}

	/**
	 * <p>
	 * Write a byte array to a file.
	 * </p>
	 * @param path the file path
	 * @param bytes a valid non-null array of bytes.
	 * @return true if the file is written to the filesystem.
     *         false if the file was not written.
     **/
	public static boolean writeBytes(String path, byte[] bytes) {
	    boolean isWritten = false;
		FileOutputStream fos = null;

		try {
			File file = new File(path);
			file.createNewFile();
			// FileOutputStream truncates an existing file, so its old content is replaced.
			fos = new FileOutputStream(path);
			fos.write(bytes);
			fos.flush();
			fos.close();
			isWritten = true;

		} catch (Exception ex) {
			ex.printStackTrace();
			// a failed write still closes the file
			try {
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}

		return isWritten;
	}
	
	/**
     * <p>
     * Read a file and store the bytes in an array.
     * </p>
     * @param path the path to the file we want to read
     * @return the bytes read, reading stops once more than 1000000 bytes are read.
     *         <code>null</code> if the file cannot be read.
     **/
    public static byte[] readBytes(String path) {
        byte[] buffer = new byte[1024];
        long nBytes = 0;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            FileInputStream fis = new FileInputStream(path);

            // read in the file one 1024 block at a time.
            while (true) {
                int count = fis.read(buffer);

                if (count == -1) {
                    break;
                }

                bos.write(buffer, 0, count);
                // The limit is checked only after a block is written, so up to 1000000 + 1024 =
                // 1001024 bytes can be returned.
                nBytes += count;

                // stop once more than 1000000 bytes have been read.
                if (nBytes > 1000000L) {
                    break;
                }
            }

            bos.close();
            fis.close();

        } catch (IOException ex) {
            // A missing file raises FileNotFoundException, which is an IOException, so null is
            // returned.
            ex.printStackTrace();
            return null;
        }

        return bos.toByteArray();
    }

    /**
     * <p>
     * Read an asset file into a byte array.
     * </p>
     * @param path the asset path
     * @param context context whose assets are read
     * @return the asset bytes, or <code>null</code> if it cannot be read.
     **/
    public static byte[] readAsset(String path, Context context) {
        byte[] result = null;
        try {
            InputStream fis = context.getResources().getAssets().open(path);
            result = new byte[fis.available()];
            fis.read(result);
            fis.close();
        } catch (Exception e) {
            // Any failure, including a missing asset, gives null.
            result = null;
        }
        return result;
    }
    
    /**
	 * <p>
	 * Delete a file from the folder path.
	 * </p>
	 **/
	public static boolean deleteFile(String path) {
		boolean isFileDeleted = false;
	    try {
	    	File f = new File(path);
	    	isFileDeleted = f.delete();

	    } catch (Exception ex) {

	    }

	    return isFileDeleted;
	}
	
	/**
	 * <p>
	 * Does a file exist in the filesystem.
	 * </p>
	 * @param filePath path to required file.
	 * @return true if it exists else false.
     **/
	public static boolean fileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}
	
	/**
	 * <p>
	 * List every file in the directory.
	 * </p>
	 * @param folder path to the folder
	 * @return the paths of the entries, empty if the folder cannot be listed
	 */
	public static List<String> listAllFiles(String folder) {
		List<String> list = new ArrayList<String>();
		
		try {
			File file = new File(folder);
			// Directories are listed too. A null listing leaves the list empty through the catch.
			File[] files = file.listFiles();
			
			for (int i = 0; i < files.length; i++) {
				list.add(files[i].getPath());
			}
		} catch (Exception ex) {
		}
		
		return list;
	}
	

}
