/*
 * Builds the file names and paths for one note's resources. The note id is account, "_" and
 * sequence; each path is a FileManager directory, then that id, then a fixed suffix that sets the
 * kind and extension. For account "ink" and sequence 7 the id is "ink_7", and the ink data path is
 * the ink data directory followed by "ink_7.ink".
 */
package com.evlazo.note.ink.util;

import com.evlazo.note.ink.files.FileManager;

/**
 * 用于产生各类资源文件的名字和路径
 *
 */

public class NameUtil
{
    /**
     * The suffix is added as is, with its "_" or "." included, e.g. "_bg.png" gives
     * "ink_7_bg.png".
     */
    public static String getAttachmentName(String account, long inkSequence, String fileType)
    {
        return getInkId(account, inkSequence) + fileType;
    }

    //背景图片path
    public static String getBgPicPath(String account, long inkSequence)
    {
        // No separator is put between directory and name, so the directory string must end with
        // one.
        return FileManager.getInkPicBgDirPath() +
                getAttachmentName(account, inkSequence, "_bg.png");
    }

    //前景图片path
    public static String getForePicPath(String account, long inkSequence)
    {
        return FileManager.getInkPicMiddleDirPath() +
                getAttachmentName(account, inkSequence, "_fore.png");
    }

    //笔迹路径path
    public static String getInkDataPath(String account, long inkSequence)
    {
        return FileManager.getInkDataDirPath() +
                getAttachmentName(account, inkSequence, ".ink");
    }

    public static String getInkId(String account, long inkSequence)
    {
        return account + "_" + inkSequence;
    }//获取一条笔记$id

    //视频path
    public static String getInkVideoPath(String account, long inkSequence)
    {
        return FileManager.getVideoDataDirPath() +
                getAttachmentName(account, inkSequence, ".mp4");
    }

    //音频path
    public static String getInkVoicePath(String account, long inkSequence)
    {
        return FileManager.getVoiceDataDirPath() +
                getAttachmentName(account, inkSequence, ".mp3");
    }

    //原始图片path
    public static String getLargePicPath(String account, long inkSequence)
    {
        // Unlike the PNG images, this one uses the "_com.jpg" suffix.
        return FileManager.getInkPicLargeDirPath() +
                getAttachmentName(account, inkSequence, "_com.jpg");
    }

    //缩略图片path
    public static String getThumbPicPath(String account, long inkSequence)
    {
        return FileManager.getInkPicThumbDirPath() +
                getAttachmentName(account, inkSequence, "_thumb.png");
    }
}
