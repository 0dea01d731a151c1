/*
 * Wraps the app's default SharedPreferences with overloaded static getters and setters for int,
 * long, Boolean and String values, each getter returning the given default when the key is absent.
 * The SharedPreferences and its Editor are each fetched once and kept in static fields, so only
 * the context passed to the first call is used to find them. Every setter commits at once and
 * synchronously.
 */
package com.evlazo.note.ink.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SettingHelper {

    private SettingHelper() {
    }
    
    /**
     * One Editor is shared by all setters; since every put is followed straight away by commit, no
     * edits are left pending between calls.
     */
    private static SharedPreferences.Editor editor = null;
    private static SharedPreferences sharedPreferences = null;
    
    private static SharedPreferences.Editor getEditorObject(Context ctx){
        
        if(null==editor){
            editor= PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        }
        return editor;
    }
    
    public static int getSharedPreferences(Context ctx,String key,int defValue){
        return getSharedPreferencesObject(ctx).getInt(key,defValue);
    }
    
    public static long getSharedPreferences(Context ctx,String key,long defValue){
        return getSharedPreferencesObject(ctx).getLong(key,defValue);
    }
    
    /**
     * getBoolean takes a primitive default, so a null defValue throws NullPointerException when it
     * is unboxed.
     */
    public static Boolean getSharedPreferences(Context ctx,String key,Boolean defValue){
        return getSharedPreferencesObject(ctx).getBoolean(key,defValue);
    }
    
    public static String getSharedPreferences(Context ctx,String key,String defValue){
        return getSharedPreferencesObject(ctx).getString(key,defValue);
    }
    
    private static SharedPreferences getSharedPreferencesObject(Context ctx){
        if(null==sharedPreferences){
            sharedPreferences= PreferenceManager.getDefaultSharedPreferences(ctx);
        }

        return sharedPreferences;
    }
    
    public static void setEditor(Context ctx,String key,int value){
     getEditorObject(ctx).putInt(key, value).commit();
    }
    
    public static void setEditor(Context ctx,String key,long value){
        getEditorObject(ctx).putLong(key, value).commit();
       }
    
    public static void setEditor(Context ctx,String key,String value){
        getEditorObject(ctx).putString(key, value).commit();
       }
    
    /**
     * The Boolean value is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setEditor(Context ctx,String key,Boolean value){
        getEditorObject(ctx).putBoolean(key, value).commit();
       }
}
