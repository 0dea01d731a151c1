/*
 * Static startup helpers that raise a start counter, open the guide on the first start, prepare
 * account and background data, prompt for a login name and start network sync. Most helpers first
 * check network status, and several choose different download or upload calls on Wi-Fi than on
 * other networks. Their boolean results say only whether the work was started, not whether it
 * succeeded. Counters kept in SettingUtility and on the user bean decide which steps run.
 */
package com.evlazo.note.init;

import android.content.Context;
import android.content.Intent;

import com.evlazo.note.database.BgDBTask;
import com.evlazo.note.database.NoteDBBackup;
import com.evlazo.note.guide.GuideAppstart;
import com.evlazo.note.ink.bean.BgBean;
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.NetworkType;
import com.evlazo.note.network.operation.DownLoadCenter;
import com.evlazo.note.network.operation.DownloadBgPics;
import com.evlazo.note.network.operation.DownloadNotes;
import com.evlazo.note.network.operation.Login;
import com.evlazo.note.network.operation.UploadFile;
import com.evlazo.note.network.operation.UploadNotes;

public class SystermInit {

	/**
	 * Shared between calGetFavNotes and the thread it starts; a second call before that thread
	 * runs replaces the context the thread will use.
	 */
	static Context mContext = null;


	public static void calGetFavNotes(Context context) {

		mContext = context;
		new Thread(new Runnable() {

			@Override
			public void run() {
				getFavNote(mContext);
			}
		}).start();
	}

	public static void checkLogin(Context context) {
		// The dialog appears only when the user is unverified or failed, the network is up, and
		// this is one of the first two starts or a multiple of five; for example start 3 gives no
		// dialog and start 10 does. Otherwise any state other than none, with network, logs in
		// silently, so a failed user on start 3 retries without the dialog.
		if ((GlobalContext.getInstance().getUserBean().getVeritfied() == UserBean.VAILFIED_NONE
				|| GlobalContext.getInstance().getUserBean().getVeritfied() == UserBean.VAILFIED_FAIL)
				&& NetworkType.checkNetworkStatus(context)
				&& (SettingUtility.getStartTimes() <= 2 || SettingUtility
						.getStartTimes() % 5 == 0)) {
			LoginDialogFactory factory = new LoginDialogFactory();
			factory.createLoginDialog(context).show();
		} else {
			if (GlobalContext.getInstance().getUserBean().getVeritfied() != UserBean.VAILFIED_NONE
					&& NetworkType.checkNetworkStatus(context)) {
				new Login(null).startLogin();
			}
		}
	}

	/**
	 * Returns true as soon as the network is up, since the downloads are only started here. On
	 * Wi-Fi both calls pass an empty string, on other networks they pass "ink".
	 */
	public static boolean downloadFiles(Context context) {
		boolean status = false;
		if (NetworkType.checkNetworkStatus(context)) {
			status = true;

			if (NetworkType.getNetworkType(context) == NetworkType.TYPE_WIFI) {
				new DownLoadCenter(null).startDownload(0, "");
				new DownLoadCenter(null).startDownload(1, "");
			} else {
				new DownLoadCenter(null).startDownload(0, "ink");
				new DownLoadCenter(null).startDownload(1, "ink");
			}
		}

		return status;
	}
	
	public static boolean downloadNote(Context context) {
		boolean status = false;
		if (NetworkType.checkNetworkStatus(context)) {
			status = true;

			if (NetworkType.getNetworkType(context) == NetworkType.TYPE_WIFI) {
				new DownLoadCenter(null).startDownload(0, "");
				new DownLoadCenter(null).startDownload(1, "");
			} else {
				new DownLoadCenter(null).startDownload(0, "ink");
				new DownLoadCenter(null).startDownload(1, "ink");
			}
			new DownloadNotes(null).startDownload(DownloadNotes.TOP, "");

		}

		return status;
	}
	
	
	public static boolean getFavNote(Context context) {
		boolean status = false;
		if (NetworkType.checkNetworkStatus(context)) {
			status = true;

			if (NetworkType.getNetworkType(context) == NetworkType.TYPE_WIFI) {
				new DownloadNotes(null).startDownload(DownloadNotes.TOP, "");
				new DownLoadCenter(null).startDownload(1, "");
			} else {
				new DownLoadCenter(null).startDownload(1, "ink");
				new DownloadNotes(null).startDownload(DownloadNotes.TOP, "");
			}
		}

		return status;
	}

	public static boolean initAccount(Context context) {
		// Each call counts one more activity on the user bean; when the count reaches a multiple
		// of ten, for example 9 becoming 10, the notes are backed up.
		int activeCount = GlobalContext.getInstance().getUserBean().getActive() + 1;
		  GlobalContext.getInstance().getUserBean().setActive(activeCount);

		// Using <= 1 copies the starter backgrounds on the first start whether or not initGuide
		// has already raised the counter from 0 to 1.
		if (SettingUtility.getStartTimes() <= 1) {
			BgBean.initBgFile(context);
		}

		BgDBTask.buildBgTableThread();
		if (GlobalContext.getInstance().getUserBean().getActive() % 10 == 0) {
			NoteDBBackup.backUpNotes();
		}

		if (SettingUtility.getEnableLocation()) {
			GlobalContext.getInstance().getUserBean().setType(1);
		} else {
			GlobalContext.getInstance().getUserBean().setType(0);
		}

		if (SettingUtility.getPrivacy()) {
			GlobalContext.getInstance().getUserBean().setEnable_public(1);
		} else {
			GlobalContext.getInstance().getUserBean().setEnable_public(0);
		}
		
		syncNote(context);

		return true;

	}

	public static boolean initGuide(Context context) {
		boolean status = false;
		int startTimes = SettingUtility.getStartTimes();

		// show the guide on the very first start
		if (startTimes == 0) {
			context.startActivity(new Intent(context, GuideAppstart.class));
			status = true;
		}

		// The counter is raised on every call, so the guide opens only while it is still 0.
		startTimes++;
		SettingUtility.setStartTimes(startTimes);

		return status;
	}

	public static boolean syncNote(Context context) {
		boolean status = false;
		if (NetworkType.checkNetworkStatus(context)) {
			status = true;

			// Syncing Background Pictures
			new DownloadBgPics(null).startDownload();
			
			uploadNote(context);
			
			downloadNote(context) ;
		}
		return status;
	}

	public static boolean uploadNote(Context context) {
		boolean status = false;
		if (NetworkType.checkNetworkStatus(context)) {

			// Uploads need the privacy setting on and Wi-Fi; with privacy on but a non-Wi-Fi
			// network the method still returns true without uploading anything.
			if (SettingUtility.getPrivacy()) {
				status = true;

				if (NetworkType.getNetworkType(context) == NetworkType.TYPE_WIFI) {
					// Syncing Note files
					if (SettingUtility.getPrivacy()) {
						new UploadNotes(null).startUpload(true);
						new UploadFile(null).startUpload(7);
					} else {
						new UploadNotes(null).startUpload(true);
						new UploadFile(null).startUpload(2);
					}

				}
			}
		}

		return status;
	}

}
