/*
 * Sends locally stored notes to the server one HTTP POST at a time and marks each acknowledged
 * note as synced in the local database. startUpload fetches a note list through NoteDBTask and
 * starts a worker thread. The worker builds a parameter map per note with getUploadParams and
 * posts it with HttpNetTask, passing this object as the callback. The network layer then reports
 * back through onResponseCode and onReceiveData, and the latter writes sync state 1 for the note
 * id the server returns. stopUpload and a repeated startUpload interrupt the worker between notes.
 */
package com.evlazo.note.network.operation;

import com.google.gson.Gson;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.util.AppLogger;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.HttpNetTask;
import com.evlazo.note.network.base.INetCallBack;
import com.evlazo.note.network.base.NetTask;
import com.evlazo.note.network.base.NoteOperate;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *         <b>上传笔记</b>
 *         上传命令：URL链接：GlobalContext.SERVER_ROOT + GlobalContext.UPLOAD_NOTE_URL
 *         <p>
 *         参数（POST请求）
 *         <ul>
 *         <li>user_name</li>
 *         <li>token：请求密钥</li>
 *         <li>method: upload_notes</li>
 *         <li>value: value</li>
 *         <li>app_version</li>
 *         <li>note_id</li>
 *         <li>title</li>
 *         <li>dataPath</li>
 *         <li>largePicPath</li>
 *         <li>forePicPath</li>
 *         <li>bgPicPath</li>
 *         <li>thumbpicPath</li>
 *         <li>type</li>
 *         <li>count</li>
 *         <li>total_length</li>
 *         <li>total_time</li>
 *         <li>star</li>
 *         <li>love</li>
 *         <li>status</li>
 *         <li>sync_satues</li>
 *         <li>latitude</li>
 *         <li>longtitude</li>
 *         <li>addr</li>
 *         <li>created_date</li>
 *         <li>modified_date</li>
 *         <li>json_str（仅新笔记）</li>
 *         </ul>
 *         </p>
 */
public class UploadNotes extends NoteOperate {
    private INetCallBack mCallBack;
    /**
     * Last HTTP status code seen by onResponseCode; each response overwrites it.
     */
    private int mRequstCode;
    /**
     * Replaced on each startUpload call and read by the worker thread while it loops.
     */
    NoteListBean noteList = null;
    private Thread mThread = null;
    private Gson gson = null;
    String url = "";
    /**
     * Decides whether getUploadParams adds the full Gson serialisation of the note as json_str.
     */
    boolean isNewNote = true;

    /**
     * The target URL is built once here and reused for every note this instance sends.
     */
    public UploadNotes(INetCallBack callBack) {
        this.mCallBack = callBack;
        gson = new Gson();
        url = GlobalContext.SERVER_ROOT + GlobalContext.UPLOAD_NOTE_URL;
    }

    /**
     * Keeps only the part after the last "/", so "/sdcard/ink/a.dat" becomes "a.dat". A path
     * without "/" is returned whole, because lastIndexOf gives -1 and the substring starts at 0. A
     * null path throws NullPointerException.
     */
    private String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * Every value is sent as text: numbers go through + "" concatenation, and a null address
     * becomes the string "null". The current user bean and the note's geo bean must both be
     * non-null, since their getters are called directly.
     */
    final Map<String, String> getUploadParams(NoteBean note, boolean isNewNote) {
        Map<String, String> param = new HashMap<String, String>();
        UserBean user = GlobalContext.getInstance().getUserBean();
        param.put("user_name", user.getId());
        param.put("token", user.getToken());
        param.put("method", "upload_notes");

        param.put("value", "value");
        param.put("app_version", GlobalContext.app_version);
        param.put("note_id", note.getNote_id());
        param.put("title", note.getTitle());
        param.put("dataPath", getFileName(note.getDataPath()));
        param.put("largePicPath", getFileName(note.getLargePicPath()));
        param.put("forePicPath", getFileName(note.getForePicPath()));
        param.put("bgPicPath", getFileName(note.getBgPicPath()));
        param.put("thumbpicPath", getFileName(note.getThumbpicPath()));
        param.put("type", note.getType() + "");
        param.put("count", note.getCount() + "");
        param.put("total_length", note.getTotal_length() + "");
        param.put("total_time", note.getTotal_time() + "");
        param.put("star", note.getStar() + "");
        param.put("love", note.getLove() + "");
        param.put("status", note.getStatus() + "");
        param.put("sync_satues", note.getSync_satues() + "");
        param.put("latitude", note.getGeoBean().getLat() + "");
        param.put("longtitude", note.getGeoBean().getLon() + "");
        param.put("addr", note.getGeoBean().getAddr() + "");
        param.put("created_date", note.getCreated_date() + "");
        param.put("modified_date", note.getModified_date() + "");

        // If Gson throws, the exception is swallowed and the note is still sent, only without
        // json_str.
        if (isNewNote) {
            try {
                String json_str = gson.toJson(note);
                param.put("json_str", json_str);
            } catch (Exception ex) {

            }
        }

        return param;
    }

    @Override
    public void onReceiveData(NetTask netTask, byte[] receiveByte, int byteLength) {
        super.onReceiveData(netTask, receiveByte, byteLength);
        // Decodes the whole byte array with the platform default charset before it is parsed as
        // JSON.
        String json = new String(receiveByte);
        NetResult result = NetResult.getJsonResult(json);
        AppLogger.d(json);
        if (result != null) {
            // Any status other than "error" counts as success. result.value is used as the note id
            // to look up, and the stored note is saved again with sync state 1.
            if (!result.statues.equals("error")) {
                // 说明成功了
                NoteBean note = NoteDBTask.getNote(result.value);
                if (note != null) {
                    note.setSync_satues(1);
                    NoteDBTask.addOrUpdateNote(note);
                }
            }
        }
    }

    @Override
    public void onResponseCode(NetTask netTask, int resCode) {
        super.onResponseCode(netTask, resCode);
        mRequstCode = resCode;
        AppLogger.d("resCode=" + resCode);
    }

    public boolean startUpload(boolean isNewNote) {
        this.isNewNote = isNewNote;
        // The worker reads noteList and isNewNote from the fields on every pass, so a running
        // upload is interrupted before they are replaced, and ends after the note it is sending.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        // The list is fetched again on every call, and the result of getPublicNoteList replaces
        // it.
        noteList = NoteDBTask.getUnSyncNoteList(200, 1);
        noteList = NoteDBTask.getPublicNoteList(noteList);

        // With nothing to send, no thread is started and false tells the caller so.
        if (noteList.getSize() <= 0)
            return false;
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < noteList.getSize() && !Thread.currentThread().isInterrupted(); i++) {
                    NoteBean note = noteList.getItem(i);
                    Map<String, String> param = getUploadParams(note, UploadNotes.this.isNewNote);
                    // Each response comes back through this object's onResponseCode and
                    // onReceiveData.
                    new HttpNetTask().HttpSendData(url, (byte) 2, param,
                            UploadNotes.this);
                }
            }
        });
        mThread.start();
        return true;
    }

    /**
     * Does nothing if no worker was started or it has already finished.
     */
    public void stopUpload() {
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
    }
}
