/*
 * Shares a local image file through the system share chooser. One overload attaches a fixed link
 * as text. The other builds text from a stroke count and a time in seconds. Both do nothing when
 * the path is empty or when Utility.isIntentSafe rejects the intent.
 */
package com.evlazo.note.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evlazo.note.R;
import com.evlazo.note.ink.util.Utility;

import java.io.File;

/**
 * 调用接口分享的帮助类
 */
public class ShareInk {

    public static void shareInkPic(Activity activity, String shareInkPicUrl) {
        Intent sendIt = new Intent(Intent.ACTION_SEND);
        sendIt.setType("image/jpeg");
        if (!TextUtils.isEmpty(shareInkPicUrl)) {
            sendIt.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareInkPicUrl)));
            sendIt.putExtra(Intent.EXTRA_TEXT, "http://app.example/");
            if (Utility.isIntentSafe(activity, sendIt)) {
                activity.startActivity(Intent.createChooser(sendIt,
                        activity.getString(R.string.string_menu_share)));
            }
        }
    }

    /**
     * 分享图片，并附带笔画数和用时的文字
     * 
     * @param activity
     * @param pngPath
     * @param strokeCount
     * @param costTime
     */
    public static void shareInkPic(Activity activity, String pngPath, int strokeCount, int costTime) {

        // A zero or negative stroke count is shown as 1.
        if (strokeCount <= 0) {
            strokeCount = 1;
        }
        Intent sendIt = new Intent(Intent.ACTION_SEND);
        sendIt.setType("image/jpeg");
        if (!TextUtils.isEmpty(pngPath)) {
            sendIt.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pngPath)));
            // With 12 strokes and 30 seconds the text reads qr1 + "12" + qr3 + two spaces + qr2 +
            // "30s". Each qrN is the string resource of that name.
            String text = activity.getString(R.string.content_share_qr1) + strokeCount
                    + activity.getString(R.string.content_share_qr3) + "  "
                    + activity.getString(R.string.content_share_qr2) + costTime + "s";
            sendIt.putExtra(Intent.EXTRA_TEXT, text);
            if (Utility.isIntentSafe(activity, sendIt)) {
                activity.startActivity(Intent.createChooser(sendIt,
                        activity.getString(R.string.string_menu_share)));
            }
        }
    }

}
