/*
 * Asks the server for the list of background pictures, downloads each one that is not already in
 * the local background folder, then rebuilds the background table. startDownload sends the request
 * through HttpNetTask with this object as the callback. onReceiveData then splits the reply with
 * GlobalContext.NET_APLITER and fetches each entry relative to SERVER_ROOT.
 */
package com.evlazo.note.network.operation;

import com.evlazo.note.database.BgDBTask;
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.util.AppLogger;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.HttpNetTask;
import com.evlazo.note.network.base.INetCallBack;
import com.evlazo.note.network.base.NetTask;
import com.evlazo.note.network.base.NoteOperate;
import com.evlazo.note.network.httprequest.FileDownloader;

import java.util.HashMap;
import java.util.Map;

public class DownloadBgPics extends NoteOperate {

    private int mRequstCode;
    private INetCallBack mCallBack;

    private String url = "";

    public DownloadBgPics(INetCallBack callBack) {
        super();
        this.mCallBack = callBack;
        url = GlobalContext.SERVER_ROOT + GlobalContext.GET_BG_URL;
    }

    private String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Reads the current user from GlobalContext, so a user bean must be set before startDownload
     * runs.
     */
    private Map<String, String>  getDownloadParams(){
        Map<String, String> params = new HashMap<String, String>();
        UserBean user = GlobalContext.getInstance().getUserBean();
        params.put("user_name", user.getId());
        params.put("token",user.getToken());
        params.put("method", "get_bg_pic");
        params.put("value", "value");
        params.put("app_version", GlobalContext.app_version);

        return params;
    }

    @Override
    public void onReceiveData(NetTask t, byte[] data, int len) {
        super.onReceiveData(t, data, len);
        // 获取json数据，解析后判断错误
        String res = new String(data);
        NetResult.getJsonResult(res);
        AppLogger.d(res);
        // Any occurrence of "error" in the raw reply ends processing; the parsed NetResult is not
        // consulted.
        if (res.contains("error")) {
            return;
        }
        // An unchecked exception anywhere in the loop is swallowed, and it also skips the table
        // rebuild.
        try {
            // String.split treats the separator as a regular expression; entries shorter than 3
            // characters, such as empty pieces, are skipped.
            String[] items = res.split(GlobalContext.NET_APLITER);
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null || items[i] == "" || items[i].length() < 3) {
                    continue;
                }
                // Only the part after the last slash is kept, so an entry "x/y/bg1.png" is stored
                // as bg1.png in the background folder.
                String path = FileManager.getInkPicBgDirPath() + getFileName(items[i]);
                // 下载图片，判断是否存在，存在则不再更新。
                if (!NoteFileHelper.GetInstance().IsFileExits(path)) {
                    FileDownloader.downloadFileFromURL(GlobalContext.SERVER_ROOT + items[i], path);
                }
            }
            // 新下载的背景加入背景表
            BgDBTask.buildBgTable();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResponseCode(NetTask t, int resCode) {
        super.onResponseCode(t, resCode);
        this.mRequstCode = resCode;
        AppLogger.d("resCode=" + resCode);
    }

    public boolean startDownload() {

        Map<String, String> params = getDownloadParams();
        HttpNetTask httptask = new HttpNetTask();
        httptask.HttpSendData(url, (byte) 2, params, this);
        return true;
    }
}
