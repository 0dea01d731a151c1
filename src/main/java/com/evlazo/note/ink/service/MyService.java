/*
 * Keeps a background service whose timer, from onCreate until onDestroy, runs a task that syncs
 * notes only while the static is_upload flag is true; while it is false each run returns at once.
 * onStartCommand sets that flag from the current user's upload setting, runs first-launch note
 * setup while the stored start count is at most 1, initialises the account and deletes the share
 * directory. A Handler turns messages whose arg1 is 1 into a status-bar notification that opens
 * MainActivity.
 */
package com.evlazo.note.ink.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evlazo.note.R;
import com.evlazo.note.database.BgDBTask;
import com.evlazo.note.database.NoteDBBackup;
import com.evlazo.note.init.SystermInit;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.ink.ui.MainActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the background note sync on a timer from onCreate until onDestroy, and runs first-launch
 * setup and cleanup each time the service is started.
 */
public class MyService extends Service {
    /**
     * Fixed notification id, so each SendNotification call replaces the previous notification
     * instead of adding another one.
     */
    private static final int ID = 1;
    private Notification notification;
    private NotificationManager notificationManager;
    private Context mContext = null;
    private Timer mTimer;
    // 数据是否上传
    public static boolean is_upload = false;
    // 创建timer
    private TimerTask mTask = new TimerTask() {
        
        @Override
        public void run() {
            // 只有is_upload为true时才同步笔记
            if (!is_upload) {
                // The flag is checked on every run rather than once at scheduling, so a later
                // onStartCommand that turns upload on or off takes effect from the next run.
                return;
            }
            SystermInit.syncNote(MyService.this);
        }
    };
    
    /**
     * Tapping the notification starts MainActivity with pageName in its extras under the key
     * "pageName", which is how the caller's page name reaches the activity.
     */
    final void SendNotification(String tickerText, String contentTitle, String contentText,
            String pageName) {
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);// 取得NotificationManager对象
        notification = new Notification();// 建立Notification
        long when = System.currentTimeMillis();
        notification.icon = R.drawable.notify_icon;// 通知图标
        notification.tickerText = tickerText;// 状态栏显示
        notification.when = when;// 什么时候显示
                                 
        Intent intent = new Intent(MyService.this, MainActivity.class);// 进入MainActivity
        Bundle bundle = new Bundle();
        bundle.putString("pageName", pageName);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyService.this, 0, intent, 0);// 建立PendingIntent
        notification.setLatestEventInfo(MyService.this, contentTitle, contentText, pendingIntent);// 建立相关属性状态条显示的小图标、标题、内容
                                                                                                  
        notificationManager.notify(ID, notification);// 执行Notification
    }
    
    public static String pushMsg = "";
    int count = 0;
    
    Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 equal to 1 posts a notification; any other message passes through with no
            // effect here.
            if (msg.arg1 == 1) {
                SendNotification("收到一条新消息", "ink", "收到一条新消息", "gogogo");
            }
            super.handleMessage(msg);
        }
    };
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        
        // Returning null means no client can bind, so the service runs only through start
        // requests.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        
        super.onCreate();
        mTimer = new Timer();
        // 20秒后开始，每60秒执行一次mTask
        mTimer.schedule(mTask, 20000L, 60000L);
    }
    
    @Override
    public void onDestroy() {
        // onCreate makes a new timer when the service is created again.
        mTimer.cancel();
        super.onDestroy();
    }
    
    /**
     * The first-launch block runs on every start request while the stored count is 0 or 1, where 0
     * is what an unset count reads as, so repeated starts at such a count repeat the guide, table
     * and recovery work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /* 首次启动时初始化数据 */
        if (SettingUtility.getStartTimes() <= 1) {
            // 初始化指引笔记
            NoteDBBackup.initInkGuide(this);
            // 建立背景表
            BgDBTask.buildBgTableThread();
            /* 恢复所有笔记 */
            NoteDBBackup.recoverAllNote(this, true);
        }
        
        /* 初始化账号 */
        SystermInit.initAccount(this);
        // The timer syncs while the user's upload switch (on unless changed) is on.
        is_upload = GlobalContext.getInstance().getUserBean().getEnable_upload() == 1;
        
        // 分享没删除干净 在这里删除下
        FileManager.deleteDirectory(new File(FileManager.getInkSharetDirPath()));
        
        return super.onStartCommand(intent, flags, startId);
        
    }
}
