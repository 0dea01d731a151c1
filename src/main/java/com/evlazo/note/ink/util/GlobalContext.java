/*
 * Application subclass that holds process-wide state: static flags, server path pieces, the last
 * location, and per-app objects (user, device info, background list) built in onCreate.
 * getInstance hands back the object stored in onCreate, so callers get null before that runs.
 * Small static helpers convert between dip and pixels and free bitmaps.
 */
package com.evlazo.note.ink.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evlazo.note.database.BgDBTask;
import com.evlazo.note.ink.bean.BgBean;
import com.evlazo.note.ink.bean.GeoBean;
import com.evlazo.note.ink.bean.NoteDeviceInfo;
import com.evlazo.note.ink.bean.UserBean;

import java.util.List;

/**
 * 获得上下文环境，替代成员变量传递的方式
 */
public final class GlobalContext extends Application
{
    public static int screenWidth = 640;
    public static int screenHeight = 960;
    /**
     * Assigned only in onCreate.
     */
    private static GlobalContext instance = null;
    /**
     * Static and shared by every caller; setLocation swaps in a new object rather than changing
     * this one.
     */
    private static GeoBean location = new GeoBean();//定位信息

    public static String app_version = "2";
    public static boolean IsUploadMinFile = false;//是否上传压缩文件
    public static boolean IsSaveOriPic = false;//是否保存原图
    public static boolean IsCursorVisible = true;
    public static boolean IsPenVisible = true;
    public static boolean IsCharBitmapVisible = false;
    public static boolean IsDelayDisplay = true;
    public static boolean IsAddCurPage = false;
    public static boolean IsMemoryTest = false;
    public static boolean IsInitDraw = false;
    public static boolean IsInitHand = false;//初始化手写
    public static String PRIVACY_PUBLIC = "public";
    public static String PRIVACY_PRIVATE = "private";

    public static String SERVER_ROOT = "http://203.0.113.10:8888/";
    public static String SERVER_ROOT1 = "http://203.0.113.10:8888/";
    public static String SERVER_ROOT2 = "http://192.168.1.112:8000/";
    public static String WEB_SERVER_ROOT = "http://web-server.example/";
    public static String NET_APLITER = "&&";
    public static String NET_CLIENT_APLITER = "!!";
    public static String UPLOAD_NOTE_URL = "upload_notes/";
    public static String UPLOAD_FILE_URL = "upload_file/";
    public static String LOGIN_URL = "login/";
    public static String GET_NOTES_URL = "get_notes/";
    public static String GET_INK_FILE_URL = "media/ink/";
    public static String GET_THUMB_FILE_URL = "media/thumb/";
    public static String GET_BG_URL = "get_bg_pics/";
    public boolean startedApp = false;

    /**
     * Built while the Application object is constructed, so it is bound to the Looper of the main
     * thread.
     */
    private Handler handler = new Handler();
    private UserBean userBean = null;
    private NoteDeviceInfo deviceInfo = null;
    private List<BgBean> bgList = null;

    /**
     * dip转像素
     */
    public static int dip2px(int dip, float density)
    {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3 dip
        // at density 1.5 gives 4.5 + 0.5 = 5.0, so 5. Negative results are truncated toward zero
        // instead.
        return (int) (dip * density + 0.5);
    }

    public static GlobalContext getInstance()
    {
        return instance;
    }

    /**
     * @return the location
     */
    public static GeoBean getLocation()
    {
        return location;
    }

    private void iniImageLoader()
    {
        // Uses five loader threads two steps below normal priority and a 4,000,000-byte memory
        // cache holding one size per image, and names disk cache files by MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this.getApplicationContext()).threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheSize(4 * 1000 * 1000)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();

        // Initialize ImageLoader with created configuration. Do it once.
        ImageLoader.getInstance().init(config);

    }

    /**
     * 根据手机分辨率从px(像素)的单位 转成dp(密度)
     */
    public static int px2dip(int px, float scale)
    {
        // Same rounding as dip2px, e.g. 100 px at scale 1.5 gives 66.67 + 0.5, truncated to 67.
        return (int) (px / scale + 0.5);
    }

    /**
     * 回收Bitmap资源
     *
     * @param bm
     */
    public static void recycleBitmap(Bitmap bm)
    {
        // Returning early on null or an already recycled bitmap lets callers pass either without a
        // check.
        if (bm == null || bm.isRecycled())
        {
            return;
        }
        bm.recycle();
    }

    /**
     * @param location the location to set
     */
    public static void setLocation(GeoBean location)
    {
        GlobalContext.location = location;
    }

    /**
     * @return the bgList
     */
    public final List<BgBean> getBgList()
    {
        return bgList;
    }

    /**
     * @return the deviceInfo
     */
    public final NoteDeviceInfo getDeviceInfo()
    {
        return deviceInfo;
    }

    /**
     * @return the userBean
     */
    public final UserBean getUserBean()
    {
        return userBean;
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        // Must come before the lines below, because the user is loaded through getInstance().
        instance = this;
        deviceInfo = NoteDeviceInfo.getInstance(this);
        userBean = new UserBean("ink");
        // getInstance().getUserBean() is the userBean just created, so this fills it from stored
        // data.
        getInstance().getUserBean().loadUser(this.getApplicationContext());
        iniImageLoader();
        bgList = BgDBTask.getBgList(30);

        // Only an empty description is replaced, with device fields joined by "-"; an existing one
        // is kept.
        if (userBean.getDescription().equals(""))
        {
            String desc = deviceInfo.PHONE_MODEL + "-" + deviceInfo.PHONE_MODEL + "-" +
                    deviceInfo.PHONE_MANUFACTURER + "-" + deviceInfo.PHONE_SERIAL + "-" + deviceInfo.APP_VERSION
                    + "-" + deviceInfo.APP_PACKAGE + "-" + deviceInfo.width + "-" + deviceInfo.height;
            userBean.setDescription(desc);
        }
    }

    /**
     * @param bgList the bgList to set
     */
    public final void setBgList(List<BgBean> bgList)
    {
        this.bgList = bgList;
    }

    /**
     * @param deviceInfo the deviceInfo to set
     */
    public final void setDeviceInfo(NoteDeviceInfo deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }

    /**
     * @param userBean the userBean to set
     */
    public final void setUserBean(UserBean userBean)
    {
        this.userBean = userBean;
    }

}
