/*
 * Fetches the missing ink files of locally stored notes, and their missing thumbnail images unless
 * the type ends with "ink", on one background worker thread. startDownload picks all notes (mode
 * 0) or favourites (any other mode) from NoteDBTask. For each note it checks whether the local
 * file exists and, if not, downloads it from a server URL built from the file name. stopDownload
 * interrupts the worker, which checks the interrupt only between notes, so a file already being
 * fetched still completes.
 */
package com.evlazo.note.network.operation;

import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.INetCallBack;
import com.evlazo.note.network.base.NoteOperate;
import com.evlazo.note.network.httprequest.FileDownloader;

public class DownLoadCenter extends NoteOperate {

    private int mRequstCode;
    private INetCallBack mCallBack;
    NoteListBean noteList = null; // 待下载内容列表
    private Thread mThread = null;

    String url_ink = "";
    String url_thumb = "";

    int mode = 1;
    String type = "ink";

    public DownLoadCenter(INetCallBack callBack) {
        super();
        this.mCallBack = callBack;
        url_ink = GlobalContext.SERVER_ROOT + GlobalContext.GET_INK_FILE_URL;
        url_thumb = GlobalContext.SERVER_ROOT
                + GlobalContext.GET_THUMB_FILE_URL;
    }

    /**
     * Keeps the text after the last slash: "a/b/c.ink" gives "c.ink"; with no slash, lastIndexOf
     * returns -1 and the whole path is returned.
     */
    final String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }


    public boolean startDownload(int downloadMode, String downloadType) {
        // 检查队列是否存在并在更新
        type = downloadType;
        // type is assigned before this check, so a call made while a worker runs returns false yet
        // still changes which files that worker fetches for the remaining notes; mode changes only
        // when a new worker starts.
        if (mThread == null || mThread.isAlive() == false) {
            mode = downloadMode;
            mThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (mode == 0)
                        noteList = NoteDBTask.getNoteList(
                                System.currentTimeMillis(), 0, NoteDBTask.SORT_MODE_CREATE_TIME, 1000);
                    else
                        noteList = NoteDBTask.getFavNoteList(
                                System.currentTimeMillis(), 0, NoteDBTask.SORT_MODE_CREATE_TIME, 1000);

                    if (noteList.getSize() > 0) {
                        for (int i = 0; i < noteList.getSize() && !Thread.currentThread().isInterrupted(); i++) {
                            NoteBean item = noteList.getItem(i);
                            // ink 文件
                            if (!NoteFileHelper.GetInstance().IsFileExits(
                                    item.getDataPath())) {
                                // The result is ignored; a failed download deletes its partial
                                // file, so the next run tries that note again.
                                FileDownloader.downloadFileFromURL(url_ink + getFileName(item.getDataPath()), item.getDataPath());
                            }

                            if (!NoteFileHelper.GetInstance().IsFileExits(
                                    item.getThumbpicPath())&&!type.endsWith("ink")) {
                                FileDownloader.downloadFileFromURL(url_thumb + getFileName(item.getThumbpicPath()), item.getThumbpicPath());
                            }
                        }
                    }
                }
            });
            mThread.start();
            return true;
        }
        return false;
    }

    public void stopDownload() {
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
    }
}
