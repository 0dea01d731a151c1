/*
 * Sends the stored user profile to the login URL and, on a successful reply, marks the user as
 * verified and saves it. startLogin builds the parameter map from the GlobalContext user bean and
 * posts it through HttpNetTask with this object as the callback. onReceiveData parses the reply
 * with NetResult. When the user was not yet verified, the first success also relabels notes with
 * the user's name through NoteDBTask.changeUserName.
 */
package com.evlazo.note.network.operation;

import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.util.AppLogger;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.HttpNetTask;
import com.evlazo.note.network.base.INetCallBack;
import com.evlazo.note.network.base.NetTask;
import com.evlazo.note.network.base.NoteOperate;

import java.util.HashMap;
import java.util.Map;

public class Login extends NoteOperate {

    private int mRequstCode;
    private INetCallBack mCallBack;

    private String url = "";

    public Login(INetCallBack callBack) {
        super();
        this.mCallBack = callBack;
        url = GlobalContext.SERVER_ROOT + GlobalContext.LOGIN_URL;
    }

    /**
     * Numeric and flag fields are turned into text by concatenation with "", so every value in the
     * map is a string; string fields are passed as the getters return them.
     */
    private Map<String, String> getUploadParams() {
        Map<String, String> params = new HashMap<String, String>();
        UserBean user = GlobalContext.getInstance().getUserBean();
        params.put("user_name", user.getId());
        params.put("screen_name", user.getName());
        params.put("token", user.getToken());
        params.put("method", "login");
        params.put("password", user.getPassword());
        params.put("email", user.getEmail());
        params.put("value", "value");
        params.put("app_version", GlobalContext.app_version);

        params.put("city", user.getCity());
        params.put("location", user.getLocation());
        params.put("description", user.getDescription());
        params.put("url", user.getUrl());
        params.put("note_count", "" + user.getNote_count());
        params.put("star", "" + user.getStar());
        params.put("ink_num", "" + user.getInk_num());
        params.put("draw_num", "" + user.getDraw_num());

        params.put("rate", "" + user.getRate());
        params.put("length", "" + user.getLength());
        params.put("enable_upload", "" + user.getEnable_upload());
        params.put("enable_public", "" + user.getEnable_public());
        params.put("type", "" + user.getType());
        params.put("geo_enabled", "" + user.getGeo_enabled());


        params.put("banwidth_limit", "" + user.getBanwidth_limit());
        params.put("active", "" + user.getActive());
        params.put("verified", "" + user.getVeritfied());
        params.put("money", "" + user.getMoney());


        return params;
    }

    @Override
    public void onReceiveData(NetTask t, byte[] data, int len) {
        super.onReceiveData(t, data, len);
        // 获取json数据，解析后判断错误res
        String res = new String(data);
        NetResult rst = NetResult.getJsonResult(res);
        AppLogger.d(res);

        // 无法解析的响应不按登录成功处理
        if (rst != null && (rst.statues.equals("sucess") || res.contains("except"))) {
            // Success means the reply parsed and either its statues is exactly "sucess" or the raw
            // text contains "except" anywhere. The verified level is compared before it is
            // overwritten below, so the rename runs only when the user moves into the verified
            // state.
            if (GlobalContext.getInstance().getUserBean().getVeritfied() < UserBean.VAILFIED_SUCESS) {
                NoteDBTask.changeUserName(GlobalContext.getInstance().getUserBean().getName());

            }
            GlobalContext.getInstance().getUserBean().setVeritfied(UserBean.VAILFIED_SUCESS);
            // The bean is saved after the flag is set, so the stored copy holds the verified
            // level.
            GlobalContext.getInstance().getUserBean().saveUser(GlobalContext.getInstance().getApplicationContext());
        }
    }

    @Override
    public void onResponseCode(NetTask t, int resCode) {
        super.onResponseCode(t, resCode);
        this.mRequstCode = resCode;
        AppLogger.d("resCode=" + resCode);
    }

    public boolean startLogin() {
        // 上传用户信息
        Map<String, String> params = getUploadParams();
        HttpNetTask httptask = new HttpNetTask();
        httptask.HttpSendData(url, (byte) 2, params, this);
        return true;
    }
}
