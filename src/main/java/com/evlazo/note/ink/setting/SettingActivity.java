/*
 * Shows the settings screen loaded from a preference XML resource and attaches a click listener to
 * each of seven preferences: sync, feedback, help, backup, restore, clear cache and default
 * setting. Every listener first logs an analytics event through MobclickAgent and then runs its
 * action, while onResume and onPause bracket the whole visit as one timed "setting" event. The key
 * constants are shared with SettingUtility, which reads and writes the same keys in default
 * SharedPreferences. onCreate must load the preferences before init, because init looks each one
 * up by key.
 */
package com.evlazo.note.ink.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evlazo.ink.ui.BrushView;
import com.evlazo.note.database.NoteDBBackup;
import com.evlazo.note.guide.GuideAppstart;
import com.evlazo.note.init.LoginDialogFactory;
import com.evlazo.note.init.SystermInit;
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.ui.lib.ToastAndDialog;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.base.NetworkType;
import com.evlazo.note.task.ClearCacheTask;
import com.umeng.analytics.MobclickAgent;

/**
 * Silences warnings for the deprecated PreferenceActivity methods addPreferencesFromResource and
 * findPreference used below.
 */
@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity {
    
    /** 系统推荐 */
    public static final String NOTE_RECOMMEND = "pref_recommend_key";
    /**
     * These keys must match android:key values in the preference XML, because findPreference
     * returns null for an unknown key and init would then throw when it sets a listener.
     */
    public static final String NOTE_FEEKBACK = "note_feekback_key";
    public static final String NOTE_HELP = "note_pref_help_title";
    public static final String NOTE_BACKUP = "note_backup_key";
    public static final String NOTE_LOAD_BACKUP = "note_load_backup_key";
    public static final String NOTE_CLEAR_CACHE = "note_clear_cache_key";
    public static final String NOTE_DEFAULT_SETTING = "note_default_setting_key";
    public static final String NOTE_PRIVATE_STATUES = "note_private_key";
    /**
     * EN_PRIVACY_KY, EN_LOCATION_KY, SHOW_UNDERLINE_KY and FIX_CHAR_WIDTH_KY are not wired here;
     * SettingUtility reads them from default SharedPreferences, so a preference widget and the
     * code share one stored value per key.
     */
    public static final String EN_PRIVACY_KY = "note_privacy_key";
    public static final String EN_LOCATION_KY = "note_location_key";
    public static final String SHOW_UNDERLINE_KY = "note_show_underline_key";
    public static final String FIX_CHAR_WIDTH_KY = "note_fix_char_width_key";
    public static final String NOTE_SYNC = "note_sync_key";
    
    /**
     * Asks for confirmation first: the negative button only closes the dialog, and only the
     * positive one resets the brush config, turns the underline on and fixed character width off,
     * leaving every other setting as it is.
     */
    final void default_set_dialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Alart.....");
        alertDialogBuilder.setMessage(getString(2131361807));
        alertDialogBuilder.setNegativeButton(getString(2131361887),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        
        alertDialogBuilder.setPositiveButton(getString(2131361840),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        /* 设置默认的笔体 */
                        BrushView.initConfig(SettingActivity.this);
                        
                        /* 设置是否显示底线 */
                        SettingUtility.setShowUnderline(true);
                        
                        /* 设置是否定宽字体 */
                        SettingUtility.setFixCharWidth(false);
                        // SettingHelper commits each write synchronously, so both SettingUtility
                        // values are already stored when this toast appears.
                        ToastAndDialog.Toast(SettingActivity.this,
                                "set default setting finish", 1500);
                        
                    }
                });
        // Lets the back key dismiss the dialog with the same result as the negative button, so
        // nothing is changed.
        alertDialogBuilder.setCancelable(true);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        
        // show it
        alertDialog.show();
    }
    
    private void init() {
        
        findPreference(NOTE_SYNC).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        MobclickAgent.onEvent(SettingActivity.this, "setting", "position=");
                        // When there is no network the click returns false, reporting it as
                        // unhandled, and no toast about syncing, login or sync follows.
                        if (!NetworkType.checkNetworkStatus(SettingActivity.this)) {
                            ToastAndDialog.Toast(SettingActivity.this,
                                    "can not connect the network..", 1500);
                            return false;
                        }
                        
                        // This toast appears before the verification check, so it shows even when
                        // the login dialog comes up instead of a sync.
                        ToastAndDialog.Toast(SettingActivity.this, "sync .....", 1500);
                        
                        // A verification state that is neither VAILFIED_NONE nor VAILFIED_FAIL
                        // syncs at once; otherwise the stored start count decides, with counts up
                        // to 5 and every multiple of 4 prompting login, so counts 3 and 8 show the
                        // dialog while 7 and 9 sync without it.
                        if (GlobalContext.getInstance().getUserBean()
                                .getVeritfied() != UserBean.VAILFIED_NONE
                                && GlobalContext.getInstance().getUserBean()
                                        .getVeritfied() != UserBean.VAILFIED_FAIL) {
                            SystermInit.syncNote(SettingActivity.this);
                        } else if (SettingUtility.getStartTimes() <= 5
                                || SettingUtility.getStartTimes() % 4 == 0) {
                            // A new login dialog is built on each such click rather than reused.
                            new LoginDialogFactory().createLoginDialog(SettingActivity.this)
                                    .show();
                        } else {
                            // Unverified users at counts outside the prompt rule still get
                            // syncNote called directly.
                            SystermInit.syncNote(SettingActivity.this);
                        }
                        return true;
                    }
                });
        
        findPreference(NOTE_FEEKBACK).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        MobclickAgent.onEvent(SettingActivity.this, "setting", NOTE_FEEKBACK);
                        return true;
                    }
                });
        
        findPreference(NOTE_HELP).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        MobclickAgent.onEvent(SettingActivity.this, "setting", "SettingActivity.NOTE_HELP");
                        Intent intent = new Intent(SettingActivity.this,
                                GuideAppstart.class);
                        // Help starts GuideAppstart as a new activity on top of the settings
                        // screen.
                        startActivity(intent);
                        return true;
                    }
                });
        
        // backup notes
        findPreference(NOTE_BACKUP).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        MobclickAgent.onEvent(SettingActivity.this, "setting", NOTE_BACKUP);
                        NoteDBBackup.backUpNotes();
                        ToastAndDialog.Toast(SettingActivity.this, "backup.....", 1500);
                        return true;
                    }
                });
        
        findPreference(NOTE_LOAD_BACKUP).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        MobclickAgent.onEvent(SettingActivity.this, "setting",
                                NOTE_LOAD_BACKUP);
                        // The same recovery call, with the same true argument, that MyService
                        // makes on first launch.
                        NoteDBBackup
                                .recoverAllNote(SettingActivity.this, true);
                        ToastAndDialog.Toast(SettingActivity.this, "recover.....", 1500);
                        return true;
                    }
                });
        
        // clear cache
        findPreference(NOTE_CLEAR_CACHE).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        MobclickAgent.onEvent(SettingActivity.this, "setting", NOTE_CLEAR_CACHE);
                        ClearCacheTask.clearCache(SettingActivity.this);
                        ToastAndDialog.Toast(SettingActivity.this, "clear cache .....",
                                1500);
                        return true;
                    }
                });

        findPreference(NOTE_DEFAULT_SETTING).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MobclickAgent.onEvent(SettingActivity.this, "setting", NOTE_DEFAULT_SETTING);
                // Only opens the confirmation dialog; no setting changes until its positive button
                // is pressed.
                default_set_dialog();
                return true;
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(2131361814));
        // Must come before init, since init looks up each preference by key and would get null
        // from an empty screen.
        addPreferencesFromResource(2131034112);
        init();
    }
    
    @Override
    protected void onPause() {
        // Ends the timed "setting" event begun in onResume, so each visit is measured once, while
        // the onEvent calls in the listeners log single clicks under the same event id.
        MobclickAgent.onEventEnd(this, "setting");
        MobclickAgent.onPause(this);
        super.onPause();
    } // 获取焦点时，也就是onResume启动时，记录工作开始
    
    @Override
    protected void onResume() {
        MobclickAgent.onEventBegin(this, "setting");
        MobclickAgent.onResume(this);
        super.onResume();
    }
}
