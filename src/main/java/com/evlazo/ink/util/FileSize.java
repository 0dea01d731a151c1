/*
 * Computes the byte length of one file, or the summed length of every regular file under a
 * directory by recursive descent, and formats byte counts as unit strings. Each call to getSize or
 * toString recomputes the total from zero, so the result follows the current file system rather
 * than a cached value.
 */
package com.evlazo.ink.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * <p>
 * The <code>FileSize</code> class calculates the size of a file or folder.
 * </p>
 **/
public final class FileSize {
	private long size;
	private File file;
	
	public FileSize(File file) {
		this.file = file;
	}
	
	private void computeSize() {
		// Reset first, because addDirectorySize adds onto size; a missing path leaves it at 0.
		this.size = 0;
		
		if (file.exists() && file.isFile()) {
			this.size = file.length();
		} else if (file.exists() && file.isDirectory()) {
			addDirectorySize(file);
		}
	}
	
	public final  long getSize() {
		computeSize();
		return size;
	}
	
	private  void addDirectorySize(File directory) {
		File[] files = directory.listFiles();
		
		// An unreadable or empty directory adds nothing.
		if (files == null || files.length == 0){
			return;
		}
		
		for (int i = 0; i < files.length; i++) {
			File iFile = files[i];
			
			if (iFile.isDirectory()) {
				addDirectorySize(iFile);
			}
			
			if (iFile.isFile()) {
				this.size += iFile.length();
			}
		}
	}
	
	@Override
	public final  String toString() {
		String size = "";
		try {
			computeSize();
		} catch (RuntimeException ex) {
			// A RuntimeException raised while computing the size yields an empty string.
			return size;
		}
		size = formatSize(this.size);
		return size;
	}

    public static String formatSize(long size) {
		String tempSize = "";
		 
		if (size >= 0 && size < 1024L) { //0~1024B
			tempSize = size + "B";
		} else if (size >= 1024L && size < 1024L * 1024L) { //1KB~1M
			// Integer division rounds down, so 1536 bytes gives "1KB".
			tempSize = (size / 1024L) + "KB";
		} else if (size >= 1024L * 1024L && size < 1024L * 1024L * 1024L) { //1M~1G
			tempSize = (size / (1024L * 1024L)) + "MB";
		} else if (size >= 1024L * 1024L * 1024L && size < 1024L * 1024L * 1024L * 1024L) { //1G~1T
			Double bytes = Double.valueOf(size + "");
			Double unit = Double.valueOf((1024L * 1024L * 1024L) + "");
			// Two decimals, half up, so 1610612736 bytes gives "1.50GB".
			String value = (new BigDecimal(bytes.toString()).divide(new BigDecimal(unit.toString()), 2, BigDecimal.ROUND_HALF_UP)).toString();
			tempSize = value + "GB";
		} else {
			Double bytes = Double.valueOf(size + "");
			Double unit = Double.valueOf((1024L * 1024L * 1024L * 1024L) + "");
			String value = (new BigDecimal(bytes.toString()).divide(new BigDecimal(unit.toString()), 2, BigDecimal.ROUND_HALF_UP)).toString();
			tempSize = value + "TB";
		}
		 
		return tempSize;
     }

}
