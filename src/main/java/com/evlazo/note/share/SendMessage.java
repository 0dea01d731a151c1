/*
 * Hands a screenshot file and a text body to whichever app handles an ACTION_SEND image intent.
 * Send returns true once startActivity succeeds, and false if any exception is thrown.
 */
package com.evlazo.note.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SendMessage {

    private Context mContext;

    public SendMessage(Context context){
        mContext = context;
    }

    public boolean Send(String scrennShotPath,String content){
        try {
            Uri uri_pic = Uri.parse("file://"+scrennShotPath);
            Intent intent_pic = new Intent(Intent.ACTION_SEND);
            intent_pic.putExtra("sms_body",content);
            intent_pic.putExtra(Intent.EXTRA_STREAM, uri_pic);
            intent_pic.setType("image/jpg");  //图片
            mContext.startActivity(intent_pic);
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
