/*
 * Pulls note records from the server and merges them into the local note database. startDownload
 * posts the user's credentials, method, operation, a limit of 100, the current time and the ids of
 * notes already stored. onReceiveData splits the reply and parses each piece as a NoteBean JSON
 * object. It stores a piece when the note is new or newer than the local copy, with its file paths
 * moved into the local folders and its sync status set to 1. The note files themselves are not
 * fetched here.
 */
package com.evlazo.note.network.operation;

import com.google.gson.Gson;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.util.AppLogger;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.HttpNetTask;
import com.evlazo.note.network.base.INetCallBack;
import com.evlazo.note.network.base.NetTask;
import com.evlazo.note.network.base.NoteOperate;

import java.util.HashMap;
import java.util.Map;

public class DownloadNotes extends NoteOperate {

    private int mRequstCode;
    private INetCallBack mCallBack;

    private Gson gson = null;
    private String url = "";

    public static final String TOP = "top";
    public static final String FAV = "fav";
    public static final String NEW = "new";
    public static final String PERSONAL = "personal";
    public static final String OTHER = "other";
    public static final String RANDOM = "random";

    public DownloadNotes(INetCallBack callBack) {
        super();
        this.mCallBack = callBack;
        gson = new Gson();
        url = GlobalContext.SERVER_ROOT + GlobalContext.GET_NOTES_URL;
    }

    private Map<String, String> getDownloadParams(String method, String operation, int limit) {
        Map<String, String> params = new HashMap<String, String>();
        UserBean user = GlobalContext.getInstance().getUserBean();
        params.put("user_name", user.getId());
        params.put("token", user.getToken());
        params.put("method", method);
        params.put("value", "value");
        params.put("limit", "" + limit);
        params.put("date", "" + System.currentTimeMillis());
        params.put("operation", operation);
        params.put("notes", getExistNotes());
        params.put("app_version", GlobalContext.app_version);
        return params;
    }

    // 获取本机存储的笔记id，后台会以此为基准不反馈。
    private String getExistNotes() {
        // Each id is followed by NET_CLIENT_APLITER, so the string ends with a separator. Two
        // queries of up to 200 notes each, one per flag value, are joined, and with no notes the
        // result is empty.
        String res = "";
        NoteListBean noteList1 = NoteDBTask.getAllNoteList(200, false);
        NoteListBean noteList2 = NoteDBTask.getAllNoteList(200, true);

        for (int i = 0; i < noteList1.getSize(); i++) {
            res += noteList1.getItem(i).getNote_id() + GlobalContext.NET_CLIENT_APLITER;
        }
        for (int i = 0; i < noteList2.getSize(); i++) {
            res += noteList2.getItem(i).getNote_id() + GlobalContext.NET_CLIENT_APLITER;
        }
        AppLogger.d("res==" + res);
        return res;
    }

    private String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    @Override
    public void onReceiveData(NetTask t, byte[] data, int len) {
        super.onReceiveData(t, data, len);
        // 获取json数据，解析后判断错误
        String res = new String(data);
        NetResult.getJsonResult(res);
        AppLogger.d(res);
        // A reply containing "error" anywhere is dropped before any item is parsed.
        if (res.contains("error")) {
            return;
        }
        String[] items = res.split(GlobalContext.NET_APLITER);
        for (int i = 0; i < items.length; i++) {

            if (items[i] == null || items[i] == "" || items[i].length() < 3) {
                continue;
            }
            // The try sits inside the loop, so a piece that fails to parse or store is skipped and
            // the remaining pieces are still processed.
            try {
                NoteBean item = gson.fromJson(items[i], NoteBean.class);
                if (item != null) {
                    // 后台返回的笔记存在时，判断是否需要下载
                    NoteBean localNote = NoteDBTask.getNote(item.getNote_id());
                    // A local copy is replaced only when the server's modified date is strictly
                    // greater: local 100 and server 200 updates it, while equal dates leave the
                    // local note untouched.
                    if (localNote == null || localNote.getModified_date() < item.getModified_date()) {
                        // Only the file name of each server path is kept, prefixed with the
                        // matching local directory; a data path "srv/ink/n1.ink" becomes the ink
                        // data folder plus "n1.ink".
                        item.setDataPath(FileManager.getInkDataDirPath() + getFileName(item.getDataPath()));
                        item.setThumbpicPath(FileManager.getInkPicThumbDirPath() + getFileName(item.getThumbpicPath()));
                        item.setBgPicPath(FileManager.getInkPicBgDirPath() + getFileName(item.getBgPicPath()));
                        item.setForePicPath(FileManager.getInkPicMiddleDirPath() + getFileName(item.getForePicPath()));
                        // A value of 1 is greater than zero, which UploadFile requires before
                        // uploading a note, and it leaves that class's ink (2) and thumb (4) bits
                        // clear.
                        item.setSync_satues(1);
                        NoteDBTask.addOrUpdateNote(item);
                    }

                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResponseCode(NetTask t, int resCode) {
        super.onResponseCode(t, resCode);
        this.mRequstCode = resCode;
        AppLogger.d("resCode=" + resCode);
    }

    public boolean startDownload(String method, String operation) {
        Map<String, String> params = getDownloadParams(method, operation, 100);
        HttpNetTask httptask = new HttpNetTask();
        httptask.HttpSendData(url, (byte) 2, params, this);
        return true;
    }
}
