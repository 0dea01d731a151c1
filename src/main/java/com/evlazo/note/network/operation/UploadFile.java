/*
 * Uploads the ink and thumbnail files of notes that still need syncing, then records each
 * confirmed upload in the note's sync status. startUpload selects notes through NoteDBTask and
 * walks them on one worker thread, calling uploadFile for each file whose bit is still clear.
 * onReceiveData sets bit 2 (ink) or bit 4 (thumbnail) on the note named by the reply. stopUpload
 * interrupts the worker, which checks the interrupt between notes.
 */
package com.evlazo.note.network.operation;

import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.util.AppLogger;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.INetCallBack;
import com.evlazo.note.network.base.NetTask;
import com.evlazo.note.network.base.NoteOperate;
import com.evlazo.note.network.httprequest.FormFile;
import com.evlazo.note.network.httprequest.SocketHttpRequester;

import java.util.HashMap;
import java.util.Map;

public class UploadFile extends NoteOperate {

    private int mRequstCode;
    private INetCallBack mCallBack;
    NoteListBean noteList = null; // 待上传内容列表
    private Thread mThread = null;

    private String url = "";

    public UploadFile(INetCallBack callBack) {
        super();
        this.mCallBack = callBack;
        url = GlobalContext.SERVER_ROOT + GlobalContext.UPLOAD_FILE_URL;
    }

    private String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Builds the form fields plus a FormFile for the path and posts them with this object as the
     * callback; false means post threw, and true only that it returned.
     */
    final boolean uploadFile(NoteBean item, String path, String method) {
        Map<String, String> params = new HashMap<String, String>();
        UserBean user = GlobalContext.getInstance().getUserBean();
        params.put("user_name", user.getId());
        params.put("token", user.getToken());
        params.put("method", method);
        params.put("value", "value");
        params.put("note_id", item.getNote_id());
        params.put("filename", getFileName(path));
        params.put("app_version", GlobalContext.app_version);

        FormFile formfile = new FormFile(path);
        try {
            SocketHttpRequester.post(url, params, formfile,
                    this);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onReceiveData(NetTask t, byte[] data, int len) {
        super.onReceiveData(t, data, len);
        // 获取json数据，解析后判断错误
        String res = new String(data);
        NetResult rst = NetResult.getJsonResult(res);
        AppLogger.d(res);
        if (rst == null) {
            return;
        }

        // The reply's value is used as the note id, so an unknown id leaves the database
        // unchanged.
        NoteBean item = NoteDBTask.getNote(rst.value);
        if (item != null) {
            // 按上传的文件类型标记同步状态
            if (rst.method.equals("ink")) {
                // OR-ing keeps bits already set: status 3 after a thumbnail reply becomes 7.
                item.setSync_satues(item.getSync_satues() | 2);
            }
            if (rst.method.equals("thumb")) {
                item.setSync_satues(item.getSync_satues() | 4);
            }
            NoteDBTask.addOrUpdateNote(item);
        }
    }

    @Override
    public void onResponseCode(NetTask t, int resCode) {
        super.onResponseCode(t, resCode);
        this.mRequstCode = resCode;
        AppLogger.d("resCode=" + resCode);
    }

    int mode = 0;
    final public static int UP_INK = 0x02;
    final public static int UP_THUMB = 0x04;
    /**
     * Masks that match the status bits set in onReceiveData; UP_ALL is 7, the union of 1, 2 and 4.
     */
    final public static int UP_ALL = 0x07;

    public boolean startUpload(int uploadMode) {
        // 检查队列是否存在并在更新
        mode = uploadMode;
        // A running worker makes this call return false, though mode has already been replaced and
        // the worker reads it for its remaining notes.
        if (mThread != null && mThread.isAlive()) {
            return false;
        }
        // The list is built on the caller's thread before the worker starts; if nothing is left
        // after filtering, no thread is created.
        noteList = NoteDBTask.getUnSyncNoteList(200, 6);
        noteList = NoteDBTask.getPublicNoteList(noteList);

        if (noteList.getSize() <= 0) {
            return false;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < noteList.getSize() && !Thread.currentThread().isInterrupted(); i++) {
                    NoteBean item = noteList.getItem(i);
                    int status = item.getSync_satues();
                    // Notes with status 0 are skipped. Mode 2 uploads only missing ink files, mode
                    // 4 only missing thumbnails, and 7 or higher both.
                    if (status > 0) {
                        // ink 文件
                        if ((status & 2) == 0
                                && (mode == UP_INK || mode >= UP_ALL))
                            uploadFile(item, item.getDataPath(), "ink");
                        if (
                                (status & 4) == 0
                                        && (mode == UP_THUMB || mode >= UP_ALL))
                            uploadFile(item, item.getThumbpicPath(), "thumb");
                    }
                }
            }
        });
        mThread.start();
        return true;
    }

    public void stopUpload() {
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
    }

}
