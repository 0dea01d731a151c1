/*
 * Runs the editing screen for one ink note. It loads a note from an intent extra or a file path
 * into a BrushView, or starts a blank text or drawing page, and wires toolbar buttons, seek bars
 * and two galleries to pen, paper and page settings. Pen events come back through the
 * PenStatusListener callbacks and through displayHandler, which move the pen image and the cursor
 * animation. saveNote writes stroke data and preview images, updates the user's totals and the
 * note's database row, and quikActivity returns the outcome to the caller. onCreate loads
 * background resources and reads the intent before InitUi, because InitUi seeds the bars and radio
 * buttons from the loaded BrushView state.
 */
package com.evlazo.note.ink.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evlazo.ink.config.AppConfig;
import com.evlazo.ink.listener.PenStatusListener;
import com.evlazo.ink.model.BitmapCache;
import com.evlazo.ink.model.StrokePoint;
import com.evlazo.ink.ui.BrushView;
import com.evlazo.note.database.BgDBTask;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.init.SystermInit;
import com.evlazo.note.ink.bean.BgBean;
import com.evlazo.note.ink.bean.EmotionFactory;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.imageTool.ImageTool;
import com.evlazo.note.ink.imageview.CameraPicBrowserActivity;
import com.evlazo.note.ink.imageview.ImageFilterEffectActivity;
import com.evlazo.note.ink.imageview.ImageViewActivity;
import com.evlazo.note.ink.location.baiduLocationTracker;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.ui.lib.BgAdapter;
import com.evlazo.note.ink.ui.lib.ColorPickerDialogNew;
import com.evlazo.note.ink.ui.lib.SmileyPickerView;
import com.evlazo.note.ink.ui.lib.ToastAndDialog;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.ink.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InkEditActivity extends Activity implements PenStatusListener {

    /**
     * The drawing surface that almost every handler reads from or writes to. onCreate finds it
     * before any other setup, and the later methods assume it is set.
     */
    public BrushView brushView;
    private SeekBar scaleBar, alphaBar;
    private SeekBar bar1, bar2, bar3, bar4, bar5, bar6,
            velocityBar, penwidthBar, lineheightBar, mSeekBar;
    private Button dbtn1, dbtn2, dbtn3;
    TextView penwidthTv, lineheightTv, scaleTv, alphaTv, velocityTv;
    private ImageView cursorView, penView, faceView;
    private AnimationSet animationset;
    /**
     * Holds the last cursor bitmap passed to OnWriteFinish. That bitmap is recycled when the next
     * one arrives, or in onPause.
     */
    private Bitmap tmpBitmap = null;
    /**
     * Where the pen image was last placed. SetPenLayout measures each new point against it and
     * skips small moves.
     */
    private int lastX, lastY;
    /**
     * g_value_tmp carries the latest progress from onBarClickListener to its onStopTrackingTouch.
     * g_offset starts as 40 and onCreate converts it to pixels. It is added to the pen and cursor
     * y positions and subtracted twice from the page height given to newNote and loadFile.
     */
    int g_value_tmp = 50, g_offset = 40;
    private String intentString = "";
    /**
     * True when the note came from ACTION_VIEW or from an existing file path. In that case
     * quikActivity opens MainActivity instead of saving and returning a result.
     */
    private boolean isActionView = false;
    /**
     * Static, so all instances share it. processIntent and onCreate clear it and the paper color
     * picker sets it. saveNote replaces it with brushView.isDirty() before quikActivity sends it
     * back as IS_MODIFY.
     */
    public static boolean isModify = true;
    /**
     * Set when a blank note, a page-over page or a mode switch starts a new note. saveNote then
     * adds one to the user's note count and adds the stroke length, and quikActivity sends the
     * flag as IS_NEW_INK.
     */
    public static boolean isNewInk = false;
    /**
     * Read from the allow_change extra, which defaults to true. When it is false, saveNote writes
     * nothing and returns false.
     */
    public static boolean isAllowChange = true;
    /**
     * While this is true, OnPageOver shows no dialog. onCreate holds it true from resource loading
     * until setup ends.
     */
    public static boolean pageOverLock = false;
    private static boolean isInit = false;

    /**
     * The NoteBean being edited. Its paths decide where saveNote writes, and it is replaced on
     * page-over, on a mode switch and while the intent is processed.
     */
    NoteBean note;
    private SharedPreferences sharePre;
    private SharedPreferences.Editor editor;

    View settingView;
    /**
     * Assigned only by initDebugUi, so only debug mode fills it.
     */
    LinearLayout barLayout;

    /**
     * Page count at the start of the current editing span. saveNote measures characters written as
     * the distance from it. It is reset to 0 for a new note and to the current count before the
     * filter screen opens.
     */
    private int initPageCharNum = 0;
    /**
     * animX and animY are the newest cursor target, and animLastX and animLastY the one before.
     * InitAnimation builds its translation toward the stored last values and only then copies the
     * newest into them.
     */
    private int animX=0;
    private int animY=0;
    private int animLastX = animX;
    private int animLastY = animY;

    public static final int MODE_TEXT = 0;
    public static final int MODE_DRAW = 1;
    /**
     * Static reference to displayHandler, set in onCreate. Code that holds no reference to this
     * instance can post messages to it.
     */
    static public Handler globelHandler = null;

    /**
     * Request codes that onActivityResult switches on.
     */
    private static final int CAMERA_RESULT = 0;
    private static final int PIC_RESULT = 1;
    private static final int BG_SELECT = 2;

    public static final int BRUSH_TYPE_1 = 0;
    public static final int BRUSH_TYPE_2 = 1;
    public static final int BRUSH_TYPE_3 = 2;
    public static final int BRUSH_TYPE_4 = 3;
    public static final int BRUSH_TYPE_5 = 4;
    public static final int BRUSH_TYPE_6 = 5;
    public static final int BRUSH_TYPE_7 = 6;
    public static final int BRUSH_TYPE_11 = 11,BRUSH_TYPE_12 = 12,BRUSH_TYPE_13 = 13,BRUSH_TYPE_14 = 14;
    /**
     * Five ids that buildBgRes puts into bgMap under keys 1 to 5, in this order.
     */
    public static final int[] bgResources = {
            2130837509,
            2130837515,
            2130837513,
            2130837511,
            2130837507
    };
    private EditText titleEditText;

    private RadioButton setPencolorBtn, setPensBtn, setBgColorBtn, setlineheightBtn,
            setFgColorBtn, setOtherBtn, bgPickBtn, fgPickBtn;
    private RadioButton oriHorizontalBtn, oriVerticalBtn, oriVerticalRightBtn;
    private RadioButton eidtDeleteBtn;

    public final static int BACK_TYPE_COLOR = 0;
    public final static int BACK_TYPE_RES = 1;
    public final static int BACK_TYPE_PIC = 2;
    public final static int ORI_FREE = 0;
    public final static int ORI_H = 1;
    public final static int ORI_V = 2;
    public final static int ORI_V_R = 3;

    private RadioButton brushBtn1, brushBtn2, brushBtn3, brushBtn4, brushBtn5;
    RadioButton brushBtn6;

    /** 第二层设置(画笔，背景，字号等) */
    private View pentypeView, bgColorView, fgColorView, editView, lineheightView,
            otherView;
    /**提供第二层设置中各个按钮的选中组*/
    private View[] setGroupViews;

    /**
     * Both adapters are built over the same brushView. The settings toggle and BG_SELECT refresh
     * them together.
     */
    BgAdapter bgAdapter, fgAdapter;
    Gallery bgGallery,fgGallery;
    private RadioButton editViewBtn;
    private ImageButton inkShareBtn, inkCameraBtn, inkPhotoBtn, inkSaveBtn;
    ImageButton inkPlayBtn, inkLoveBtn;
    private RadioButton editSpaceBtn;
    RadioButton editSettingBtn, editEnterBtn, editEmotionBtn;
    SmileyPickerView smileyView;
    private TextView inkTitleTv;

    /**
     * Bound to eidtDeleteBtn in InitUi. A long press starts a new page, while a short click on the
     * same button undoes one step.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            brushView.newPage();
            return true;
        }
    };

    /** 按钮监听事件 */
    View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each case matches a view id bound in InitUi. Every case except undo also logs a
            // click event, and the code after the switch runs for every case.
            switch (view.getId()) {
                // inkSaveBtn leaves the screen through quikActivity, which saves first unless the
                // note was opened as a view.
                case 2131165296:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","ink_ok");
                    quikActivity();
                    break;
                case 2131165332:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","set_clolr_rd");
                    // setPencolorBtn. The picker starts from the current pen color, and the chosen
                    // color goes to setCursorColor.
                    new ColorPickerDialogNew(InkEditActivity.this,
                            brushView.getPenColor(), getString(2131361874),
                            new ColorPickerDialogNew.OnColorChangedListener() {
                                @Override
                                public void colorChanged(int color) {
                                    brushView.setCursorColor(color);
                                }
                            }).show();
                    break;
                case 2131165333:
                    // setPensBtn and the next four cases open setting groups 0 to 4 in
                    // setGroupViews: pen type, background, foreground, line height and other.
                    MobclickAgent.onEvent(InkEditActivity.this,"click","set_pens_rd");
                    processView(0);
                    break;
                case 2131165334:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","set_back_rd");
                    processView(1);
                    break;
                case 2131165335:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","set_fore_rd");
                    processView(2);
                    break;
                case 2131165336:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","set_lingheight_rd");
                    processView(3);
                    break;
                case 2131165337:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","set_other_rd");
                    processView(4);
                    break;
                case 2131165301:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","horizontal_rd");
                    // oriHorizontalBtn. With no pages the orientation changes at once. Otherwise
                    // the user must confirm first, because switchPageOri saves the note and starts
                    // a new page.
                    if (brushView.getCurrentState().getPages().size() <= 0) {
                        switchPageOri(ORI_H);
                    } else {
                        showAlertDialog(getString(2131361876),
                                getString(2131361877),
                                getString(2131361878), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switchPageOri(ORI_H);
                                    }
                                });
                    }
                    break;
                case 2131165302:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","vertical_rd");
                    // oriVerticalBtn, with the same confirm rule as the horizontal case.
                    if (brushView.getCurrentState().getPages().size() <= 0) {
                        switchPageOri(ORI_V);
                    } else {
                        showAlertDialog(getString(2131361876),
                                getString(2131361877),
                                getString(2131361878), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switchPageOri(ORI_V);
                                    }
                                });
                    }
                    break;
                case 2131165303:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","vertical_rd_right");
                    // oriVerticalRightBtn, with the same confirm rule as the horizontal case.
                    if (brushView.getCurrentState().getPages().size() <= 0) {
                        switchPageOri(ORI_V_R);
                    } else {
                        showAlertDialog(getString(2131361876),
                                getString(2131361877),
                                getString(2131361878), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switchPageOri(ORI_V_R);
                                    }
                                });
                    }
                    break;
                case 2131165339: {
                    // editSettingBtn toggles the settings panel and swaps its label and text
                    // color. Both galleries are refreshed on each click. Only when bgAdapter
                    // reported itself not yet initialised before the refresh are both moved to
                    // position getResourceLen() - 1.
                    MobclickAgent.onEvent(InkEditActivity.this,"click","edit_setting_rd");
                    clearSettingCheck();
                    smileyView.setVisibility(View.INVISIBLE);
                    editEmotionBtn.setChecked(false);
                    if (settingView.getVisibility() == View.VISIBLE) {
                        setAllInvisible();
                        editSettingBtn.setText(getString(2131361839));
                        editSettingBtn.setTextColor(Color.BLACK);
                    } else {
                        editSettingBtn.setChecked(true);
                        settingView.setVisibility(View.VISIBLE);
                        editSettingBtn.setText(getString(2131361840));
                        editSettingBtn.setTextColor(Color.RED);
                    }
                    boolean adapterInit = bgAdapter.getIsInit();
                    bgAdapter.refresh();
                    fgAdapter.refresh();
                    if (!adapterInit) {
                        bgGallery.setSelection(bgAdapter.getResourceLen() - 1);
                        fgGallery.setSelection(fgAdapter.getResourceLen() - 1);
                    }
                    break;
                }
                case 2131165340:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","edit_space_rd");
                    // editSpaceBtn clears strokes in draw mode and inserts a space in text mode.
                    // These are the two labels switchModeFunction gives the button.
                    if (brushView.getDisplayMode() == MODE_DRAW) {
                        brushView.clearStrokes();
                    }else{
                        brushView.addSpace();
                    }
                    break;
                case 2131165317:
                    // Brush buttons 1 to 4 select types 0 to 3, and buttons 5 and 6 select types
                    // 11 and 12. setCheckPenBtn uses the same mapping in reverse to check the
                    // right button.
                    MobclickAgent.onEvent(InkEditActivity.this,"click","brush_1");
                    brushView.setPenType(BRUSH_TYPE_1);
                    break;
                case 2131165318:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","brush_2");
                    brushView.setPenType(BRUSH_TYPE_2);
                    break;
                case 2131165319:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","brush_3");
                    brushView.setPenType(BRUSH_TYPE_3);
                    break;
                case 2131165320:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","brush_4");
                    brushView.setPenType(BRUSH_TYPE_4);
                    break;
                case 2131165321:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","brush_5");
                    brushView.setPenType(BRUSH_TYPE_11);
                    break;
                case 2131165322:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","brush_6");
                    brushBtn6.setChecked(true);
                    brushView.setPenType(BRUSH_TYPE_12);
                    break;
                case 2131165341:{
                    MobclickAgent.onEvent(InkEditActivity.this,"click","edit_enter_rd");
                    // editEnterBtn in draw mode toggles pen type 13. Entering it runs
                    // applyBrushConfig first. Leaving goes through resetPenCheck, which restores
                    // the type held by BrushView.getBrushConfig(). In text mode the button adds a
                    // newline.
                    if (brushView.getDisplayMode() == MODE_DRAW) {
                        if(brushView.getPenType() != BRUSH_TYPE_13){
                            brushView.applyBrushConfig();
                            brushView.setPenType(BRUSH_TYPE_13);
                            editEnterBtn.setChecked(true);
                        }else{
                            resetPenCheck();
                            editEnterBtn.setChecked(false);
                        }
                    }else{
                        brushView.addNewline();
                    }

                    break;
                }
                case 2131165342:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","edit_emotion_rd");
                    // editEmotionBtn toggles the smiley picker. setAllInvisible runs on both
                    // paths, so opening the picker also closes the settings panel and its groups.
                    if (smileyView.getVisibility() == View.VISIBLE) {
                        smileyView.setVisibility(View.INVISIBLE);
                        setAllInvisible();
                        editEmotionBtn.setChecked(false);
                    }else{
                        setAllInvisible();
                        smileyView.setVisibility(View.VISIBLE);
                        editEmotionBtn.setChecked(true);
                    }
                    break;
                case 2131165344:
                    // eidtDeleteBtn undoes one step. Its long press starts a new page instead.
                    brushView.undo();
                    break;
                case 2131165326:
                    // bgPickBtn.
                    MobclickAgent.onEvent(InkEditActivity.this,"click","color_picker_rd");
                    // The picker is seeded with getPaperColor(). The chosen value is passed to
                    // setPaperColor and marks the note modified.
                    new ColorPickerDialogNew(InkEditActivity.this, brushView.getPaperColor(), getString(2131361875),
                            new ColorPickerDialogNew.OnColorChangedListener() {
                                @Override
                                public void colorChanged(int color) {
                                    brushView.setPaperColor(color, true);
                                    isModify = true;
                                }
                            }).show();
                    break;
                case 2131165329:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","color_picker_rd_fg");
                    // fgPickBtn works only outside text mode. The picker starts from the paper
                    // color, and the result goes to setForegroundColor.
                    if (brushView.getDisplayMode() != MODE_TEXT)
                        new ColorPickerDialogNew(InkEditActivity.this, brushView.getPaperColor(), getString(2131361875),
                                new ColorPickerDialogNew.OnColorChangedListener() {
                                    @Override
                                    public void colorChanged(int color) {
                                        brushView.setForegroundColor(color);
                                    }
                                }).show();
                    break;
                case 2131165343:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","edit_view_rd");
                    // editViewBtn writes the composed bitmap to a temporary path and opens the
                    // filter screen on it. turnToImageFilterViewActivity also moves
                    // initPageCharNum to the current page count.
                    String path = ImageViewActivity.getTempFilePath();
                    NoteFileHelper.GetInstance().SavePictoSdCard(path, brushView.composeBitmap());
                    int penType = brushView.getPageStyle().pageMode;
                    turnToImageFilterViewActivity(path);
                    break;
                case 2131165291: {
                    MobclickAgent.onEvent(InkEditActivity.this,"click","ink_play");
                    // inkPlayBtn stops playback if it is running, otherwise starts it with 2.0f,
                    // and swaps the icon to match. OnPlayStatusChange and displayHandler also set
                    // this icon.
                    if (brushView.isPlaying()) {
                        brushView.stopPlayback();
                        inkPlayBtn.setImageResource(2130837838);
                    }else{
                        brushView.startPlayback(2.0f);
                        inkPlayBtn.setImageResource(2130837835);
                    }}
                    break;
                case 2131165292:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","ink_share");
                    shareInk();
                    break;
                case 2131165293:
                    // inkCameraBtn and inkPhotoBtn both return through onActivityResult, with
                    // CAMERA_RESULT and PIC_RESULT.
                    MobclickAgent.onEvent(InkEditActivity.this,"click","ink_camera");
                    startCameraTask();
                    break;
                case 2131165294:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","ink_photo");
                    startBrowPicAlbam();
                    break;
                case 2131165295:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","ink_love");
                    // inkLoveBtn flips love between 0 and 1, swaps the icon, and writes the note
                    // row at once instead of waiting for saveNote.
                    if(note.getLove() == 0){
                        note.setLove(1);
                        inkLoveBtn.setImageResource(2130837644);
                    }else{
                        note.setLove(0);
                        inkLoveBtn.setImageResource(2130837645);
                    }
                    NoteDBTask.addOrUpdateNote(note);
                default:
                    break;
            }
            // Runs after every click, whichever case ran, so editEnterBtn is checked exactly while
            // pen type 13 is active.
            if(brushView.getPenType() == BRUSH_TYPE_13){
                editEnterBtn.setChecked(true);
            }else{
                editEnterBtn.setChecked(false);
            }
        }
    };

    /**
     * Positions below getResourceLen() are built-in backgrounds, passed as position + 1 to match
     * the keys buildBgRes gives bgMap starting at 1. Position 0 becomes id 1. Later positions are
     * stored backgrounds: their own id is used, and their lastTime is stamped and written back
     * through BgDBTask.
     */
    AdapterView.OnItemClickListener onBgGallyClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            MobclickAgent.onEvent(InkEditActivity.this,"click","onBgGallyClick");
            if(position < bgAdapter.getResourceLen()){
                brushView.setPaperPicture(position+1, true);
            }else {
                brushView.setPaperPicture(bgAdapter.getBgItem(position).id, true);
                BgBean bg = bgAdapter.getBgItem(position);
                bg.lastTime = System.currentTimeMillis();
                BgDBTask.updateBg(bg);
            }
        }

    };

    /**
     * Same split as onBgGallyClick, applied to the foreground picture. Stored entries get their
     * lastTime updated in the same way.
     */
    AdapterView.OnItemClickListener onFgGallyClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            MobclickAgent.onEvent(InkEditActivity.this,"click","onFgGallyClick");
            if(position < fgAdapter.getResourceLen()){
                brushView.setForegroundPicture(position+1);
            }else {
                brushView.setForegroundPicture(fgAdapter.getBgItem(position).id);
                BgBean bg = fgAdapter.getBgItem(position);
                bg.lastTime = System.currentTimeMillis();
                BgDBTask.updateBg(bg);
            }
        }
    };

    /** 各种参数改变 */
    SeekBar.OnSeekBarChangeListener onBarClickListener = new SeekBar
            .OnSeekBarChangeListener() {

        int id;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only records the value. Nothing reaches the brush view until the finger lifts and
            // onStopTrackingTouch runs.
            g_value_tmp = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek bar id chooses the setting. The ids match alphaBar, scaleBar, penwidthBar,
            // lineheightBar and velocityBar from InitUi, and each case also updates the label
            // beside its bar.
            id = seekBar.getId();
            if (g_value_tmp <= 0) {
                g_value_tmp = 0;
            }

            switch (id) {
                case 2131165310:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","alpha_bar");
                    alphaTv.setText(getString(2131361858) + g_value_tmp);
                    brushView.setPenAlpha(g_value_tmp);
                    break;
                case 2131165312:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","scale_bar");
                    scaleTv.setText(getString(2131361859) + g_value_tmp);
                    brushView.setWidthRatio(g_value_tmp);
                    break;
                case 2131165324:
                    MobclickAgent.onEvent(InkEditActivity.this,"click","width_bar");
                    // The value is raised to at least getMinPenWidth(). With a minimum of 3, a
                    // progress of 1 becomes 3.
                    g_value_tmp = (g_value_tmp <= brushView.getMinPenWidth() ?
                            brushView.getMinPenWidth() :g_value_tmp);
                    brushView.setMaxPenWidth(g_value_tmp);
                    penwidthTv.setText(getString(2131361860)
                            + g_value_tmp);
                    break;
                case 2131165306:
                    // lineheightBar starts a new page right after the height is set.
                    MobclickAgent.onEvent(InkEditActivity.this,"click","lineheight_bar");
                    brushView.setLineHeight(g_value_tmp);
                    brushView.newPage();
                    lineheightTv.setText(getString(2131361872) + g_value_tmp);
                    break;
                case 2131165314:
                    // velocityBar. The delay is 100 + progress * 10, so progress 0 to 100 gives
                    // 100 to 1100, and progress 25 gives 350. InitUi inverts this with (delay -
                    // 100) / 10.
                    MobclickAgent.onEvent(InkEditActivity.this,"click","velocity_bar");
                    velocityTv.setText(getString(2131361857)
                            + (100 + g_value_tmp * 10));
                    brushView.setWriteDelay(100 + g_value_tmp * 10);
                default:
                    break;
            }
        }

    };

    /**
     * msg.arg1 chooses the action. With 2, the pen image moves to the StrokePoint in msg.obj,
     * shifted down by g_offset. With 20, msg.arg2 of 0 shows the icon btnListener sets when
     * playback starts, and any other value the stopped icon. In memory-test mode, 20 also starts
     * playback with 1.0f.
     */
    public Handler displayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 10:
                    int param = msg.arg2;
                    break;
                case 2:
                    StrokePoint sp = (StrokePoint) msg.obj;
                    if (sp != null)
                        SetPenLayout((int) sp.x, (int)sp.y + g_offset);
                    break;
                case 20:
                    if (GlobalContext.IsMemoryTest) {
                        brushView.startPlayback(1.0f);
                    }

                    if (msg.arg2 == 0) {
                        inkPlayBtn.setImageResource(2130837835);
                    }else{
                        inkPlayBtn.setImageResource(2130837838);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener onOkClickListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            };

    private DialogInterface.OnClickListener onQuikControllerClick =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String name = "brush" + Calendar.getInstance().get(Calendar.MINUTE) + "-"
                            + Calendar.getInstance().get(Calendar.SECOND);
                }
            };

    private DialogInterface.OnClickListener onCancelClick =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };

    /**
     * Builds a new AnimationSet on each call: the loaded animation plus a 200 ms
     * TranslateAnimation from the session origin to animLastX and animLastY. Because animLast is
     * copied from anim only after the translation is built, each call moves to the target stored
     * by the call before. For example, if animX goes 100 then 140, the second call moves to 100
     * and stores 140.
     */
    private void InitAnimation(){

        TranslateAnimation translateAnimation;
        animationset = new AnimationSet(true);
        Animation animation = AnimationUtils.loadAnimation(InkEditActivity.this,
                2130968583);
        animationset.addAnimation(animation);
        brushView.getPageOrientation();
        translateAnimation = new TranslateAnimation(brushView.getSession().getOriginX(), animLastX,
                brushView.getSession().getOriginY(), animLastY);
        translateAnimation.setDuration(200);
        animationset.addAnimation(translateAnimation);
        animLastX = animX;
        animLastY = animY;
    }

    /**
     * Rewrites three labels from the brush view's current values. InitUi calls it last, so these
     * texts replace the ones set earlier in InitUi.
     */
    private void InitBar() {
        penwidthTv.setText(getString(2131361871) + brushView.getMaxPenWidth());
        lineheightTv.setText(getString(2131361872) + brushView.getLineHeight());
        velocityTv.setText(getString(2131361873) + BrushView.getWriteDelay());
    }

    /**
     * Expects brushView to be loaded already, because bar ranges and positions come from its pen
     * width, line height, alpha, width ratio, write delay and page style. It ends with all setting
     * groups hidden and, in debug mode, the debug bars bound.
     */
    private void InitUi() {
        smileyView = (SmileyPickerView) findViewById(2131165298);
        smileyView.setActivity(this);
        editView = findViewById(2131165338);
        settingView = findViewById(2131165331);
        pentypeView = findViewById(2131165315);
        bgColorView = findViewById(2131165325);
        fgColorView = findViewById(2131165328);
        lineheightView = findViewById(2131165299);
        otherView = findViewById(2131165308);
        cursorView = (ImageView) findViewById(2131165288);
        faceView = (ImageView) findViewById(2131165290);
        faceView.setVisibility(View.INVISIBLE);

        penView = (ImageView) findViewById(2131165289);
        if(!GlobalContext.IsPenVisible){
            penView.setVisibility(View.INVISIBLE);
        }

        inkPlayBtn = (ImageButton) findViewById(2131165291);
        inkPlayBtn.setOnClickListener(btnListener);
        inkShareBtn = (ImageButton) findViewById(2131165292);
        inkShareBtn.setOnClickListener(btnListener);
        inkCameraBtn = (ImageButton) findViewById(2131165293);
        inkCameraBtn.setOnClickListener(btnListener);
        inkPhotoBtn = (ImageButton) findViewById(2131165294);
        inkPhotoBtn.setOnClickListener(btnListener);
        inkLoveBtn = (ImageButton) findViewById(2131165295);
        inkLoveBtn.setOnClickListener(btnListener);
        inkSaveBtn = (ImageButton) findViewById(2131165296);
        inkSaveBtn.setOnClickListener(btnListener);
        titleEditText = (EditText) findViewById(2131165297);

        penwidthBar = (SeekBar) findViewById(2131165324);
        penwidthBar.setOnSeekBarChangeListener(onBarClickListener);
        // The maximum is 70 divided by getDefaultScale(), cut to an int. A scale of 2 gives 35,
        // and 1.5 gives 46.
        penwidthBar.setMax((int) (70/this.brushView.getDefaultScale()));
        penwidthBar.setProgress(this.brushView.getMaxPenWidth());
        penwidthTv = (TextView) findViewById(2131165323);
        penwidthTv.setText(this.brushView.getMaxPenWidth() + "");

        lineheightBar = (SeekBar) findViewById(2131165306);
        lineheightBar.setOnSeekBarChangeListener(onBarClickListener);
        lineheightBar.setMax(250);
        lineheightBar.setProgress(this.brushView.getLineHeight());
        lineheightTv = (TextView) findViewById(2131165304);
        lineheightTv.setText(getResources().getString(2131361860) + this.brushView.getLineHeight());
        alphaBar = (SeekBar) findViewById(2131165310);
        alphaBar.setOnSeekBarChangeListener(onBarClickListener);
        alphaBar.setMax(255);
        alphaBar.setProgress(this.brushView.getPenAlpha());
        alphaTv = (TextView) findViewById(2131165309);
        alphaTv.setText(getResources().getString(2131361858) + this.brushView.getPenAlpha());

        scaleBar = (SeekBar) findViewById(2131165312);
        scaleBar.setOnSeekBarChangeListener(onBarClickListener);
        scaleBar.setMax(100);
        scaleBar.setProgress((int) this.brushView.getWidthRatio());
        scaleTv = (TextView) findViewById(2131165311);
        scaleTv.setText(getResources().getString(2131361859)
                + (int) this.brushView.getWidthRatio());

        velocityBar = (SeekBar) findViewById(2131165314);
        velocityBar.setOnSeekBarChangeListener(onBarClickListener);
        velocityBar.setMax(100);
        // Inverse of the delay formula in onBarClickListener. A delay of 350 gives progress 25.
        velocityBar.setProgress((BrushView.getWriteDelay() - 100)/10);
        velocityTv = (TextView) findViewById(2131165313);
        velocityTv.setText(getResources().getString(2131361857)
                + BrushView.getWriteDelay());

        oriHorizontalBtn = (RadioButton) findViewById(2131165301);
        oriHorizontalBtn.setOnClickListener(btnListener);
        oriVerticalBtn = (RadioButton) findViewById(2131165302);
        oriVerticalBtn.setOnClickListener(btnListener);
        oriVerticalRightBtn = (RadioButton) findViewById(2131165303);
        oriVerticalRightBtn.setOnClickListener(btnListener);
        // Checks the orientation button that matches the page style's textOri. onCreate later
        // calls setCheckPageOriBtn, which checks again from getPageOrientation().
        if(brushView.getPageStyle().textOri == ORI_H){
            oriHorizontalBtn.setChecked(true);
            oriVerticalBtn.setChecked(false);
            oriVerticalBtn.setChecked(false);
        }else if(brushView.getPageStyle().textOri == ORI_V){
            oriVerticalBtn.setChecked(true);
            oriVerticalRightBtn.setChecked(false);
            oriHorizontalBtn.setChecked(false);
        }else if(brushView.getPageStyle().textOri == ORI_V_R){
            oriVerticalRightBtn.setChecked(true);
            oriHorizontalBtn.setChecked(false);
            oriVerticalBtn.setChecked(false);
        }


        editSettingBtn = (RadioButton) findViewById(2131165339);
        editSettingBtn.setOnClickListener(btnListener);
        editSpaceBtn = (RadioButton) findViewById(2131165340);
        editSpaceBtn.setOnClickListener(btnListener);
        editEnterBtn = (RadioButton) findViewById(2131165341);
        editEnterBtn.setOnClickListener(btnListener);

        editEmotionBtn = (RadioButton) findViewById(2131165342);
        editEmotionBtn.setOnClickListener(btnListener);
        editViewBtn = (RadioButton) findViewById(2131165343);
        editViewBtn.setOnClickListener(btnListener);

        eidtDeleteBtn = (RadioButton)findViewById(2131165344);
        eidtDeleteBtn.setOnClickListener(btnListener);
        eidtDeleteBtn.setOnLongClickListener(longClickListener);
        setPencolorBtn = (RadioButton) findViewById(2131165332);
        setPencolorBtn.setOnClickListener(btnListener);
        setPensBtn = (RadioButton) findViewById(2131165333);
        setPensBtn.setOnClickListener(btnListener);
        setBgColorBtn = (RadioButton) findViewById(2131165334);
        setBgColorBtn.setOnClickListener(btnListener);
        setFgColorBtn = (RadioButton) findViewById(2131165335);
        setFgColorBtn.setOnClickListener(btnListener);
        setlineheightBtn = (RadioButton) findViewById(2131165336);
        setlineheightBtn.setOnClickListener(btnListener);

        setOtherBtn = (RadioButton) findViewById(2131165337);
        setOtherBtn.setOnClickListener(btnListener);

        bgPickBtn = (RadioButton) findViewById(2131165326);
        bgPickBtn.setOnClickListener(btnListener);
        bgAdapter = new BgAdapter(this, brushView);
        bgGallery = (Gallery) findViewById(2131165327);
        bgGallery.setAdapter(bgAdapter);
        bgGallery.setOnItemClickListener(onBgGallyClick);
        fgPickBtn = (RadioButton) findViewById(2131165329);
        fgPickBtn.setOnClickListener(btnListener);
        fgAdapter = new BgAdapter(this, brushView);
        fgGallery = (Gallery) findViewById(2131165330);
        fgGallery.setAdapter(fgAdapter);
        fgGallery.setOnItemClickListener(onFgGallyClick);

        brushBtn1 = (RadioButton) findViewById(2131165317);
        brushBtn1.setOnClickListener(btnListener);
        brushBtn2 = (RadioButton) findViewById(2131165318);
        brushBtn2.setOnClickListener(btnListener);
        brushBtn3 = (RadioButton) findViewById(2131165319);
        brushBtn3.setOnClickListener(btnListener);
        brushBtn4 = (RadioButton) findViewById(2131165320);
        brushBtn4.setOnClickListener(btnListener);
        brushBtn5 = (RadioButton) findViewById(2131165321);
        brushBtn5.setOnClickListener(btnListener);
        brushBtn6 = (RadioButton) findViewById(2131165322);
        brushBtn6.setOnClickListener(btnListener);

        // This order fixes the indices used by processView and setSettingVisible. It matches the 0
        // to 4 that the five setting buttons pass.
        setGroupViews = new View[5];
        setGroupViews[0] = pentypeView;
        setGroupViews[1] = bgColorView;
        setGroupViews[2] = fgColorView;
        setGroupViews[3] = lineheightView;
        setGroupViews[4] = otherView;
        setAllInvisible();

        InitBar();
        if(SettingUtility.getIsDebugMode()){
            initDebugUi();
        }
    }

    /**
     * Moves the 50 by 100 pixel pen image so it spans from 80 above the point to 20 below it. The
     * move happens only when the squared distance from the last placement exceeds 10 divided by
     * the device density. With density 2 the limit is 5, so a step of (2,1) gives 5 and is
     * skipped, while (2,2) gives 8 and moves. lastX and lastY change only on a move, so small
     * steps add up until one passes the limit.
     */
    final void SetPenLayout(int x, int y) {
        if((x-lastX)*(x-lastX) + (y-lastY)*(y-lastY) > 10.0f/ brushView.getSession().getRenderer().getOriginalSession().getDeviceInfo().density){
            penView.layout( x, y-80, x+50, y+20);
            lastX = x;
            lastY = y;
        }

    }

    /**
     * Keys start at 1, so bgResources[0] is key 1. Each call overwrites the same keys and replaces
     * bgFileList with the paths found in the ink background folder.
     */
    private void buildBgRes() {
        for (int i = 0; i < bgResources.length; i++) {
            bgMap.put(i+1, bgResources[i]);
        }
        bgFileList = NoteFileHelper.GetInstance().GetAllFilePathList(FileManager.getInkPicBgDirPath());
    }

    /**
     * Static, so both collections outlive the activity and are shared by every instance.
     */
    private static Map<Integer, Integer> bgMap = new HashMap<Integer, Integer>();
    private static List<String> bgFileList = new ArrayList<String>();

    /**
     * Only in text mode and when not locked. Confirming saves the current note, marks the next
     * save as a new ink, flushes the strokes and starts a new note for the next page.
     */
    public void OnPageOver(int currentCharNum) {
        if(brushView.getDisplayMode() != MODE_DRAW && !pageOverLock){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提醒.....");

            builder.setMessage("一页已写满，将新建另一页..");

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.setPositiveButton("好的",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The old note is saved before isNewInk is set, so the full page
                            // counts under it. The fresh NoteBean and the zero baseline make the
                            // next save count characters from the start of the new page.
                            saveNote();
                            isModify = false;
                            isNewInk = true;
                            brushView.newPage();
                            note = new NoteBean(brushView.getDisplayMode());
                            initPageCharNum = 0;
                        }
                    });
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Status 0 shows the icon btnListener sets when playback stops, and any other status the
     * playing icon. The unconditional first call is overwritten in both branches.
     */
    @Override
    public void OnPlayStatusChange(int status) {
        inkPlayBtn.setImageResource(2130837835);
        if(status == 0){
            inkPlayBtn.setImageResource(2130837838);
        }else{
            inkPlayBtn.setImageResource(2130837835);
        }
    }

    /**
     * Reads the EXIF orientation of picPath and returns 0, 90, 180 or 270. A missing tag (-1), any
     * other orientation value or an IOException gives 0.
     */
    private int getRoatation(){
        int roatation=0;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(picPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                roatation = 90;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                roatation = 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                roatation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return roatation;
    }

    /**
     * Shows the new cursor bitmap and aims the animation at the renderer's cursor, shifted down by
     * g_offset, then starts it while the view is set invisible. The earlier cursor bitmap is
     * recycled only after the new one is shown, and the new one is kept for the next call or for
     * onPause.
     */
    @Override
    public void OnWriteFinish(Bitmap cursor) {
        cursorView.setImageBitmap(cursor);

        animX = brushView.getSession().getRenderer().getCursorX();
        animY = brushView.getSession().getRenderer().getCursorY() + g_offset;
        InitAnimation();
        cursorView.setAnimation(animationset);
        animationset.start();
        cursorView.setVisibility(View.INVISIBLE);
        if(tmpBitmap != null && !tmpBitmap.isRecycled() ){
            tmpBitmap.recycle();
        }
        tmpBitmap = cursor;
        System.gc();
    }

    /**
     * Moves the pen image toward (0,0) when the pen resets, subject to SetPenLayout's distance
     * check.
     */
    @Override
    public void OnWritePenReset() {
        SetPenLayout(0,0);
    }

    /**
     * Debug panel buttons. dbtn1 and dbtn2 both hide barLayout, and dbtn3 restores defaults
     * through setBarParamDefault.
     */
    View.OnClickListener debugbtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 2131165359:
                    barLayout.setVisibility(View.INVISIBLE);
                    break;
                case 2131165360:
                    barLayout.setVisibility(View.INVISIBLE);
                    break;
                case 2131165361:
                    setBarParamDefault();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uri of the empty MediaStore row made by startCameraTask. The capture intent writes into it,
     * and the CAMERA_RESULT branch reads the picture path from it, not from the returned Intent.
     */
    private Uri imageFileUri = null;

    /**
     * The debug seek bars keep their own last progress in prog, separate from g_value_tmp, and
     * apply it on release by id. bar1 to bar3 and bar6 set curve parameters, bar4 sets alpha and
     * bar5 sets the width ratio.
     */
    SeekBar.OnSeekBarChangeListener listener = new SeekBar
            .OnSeekBarChangeListener() {
        int prog = 0;
        int id;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.prog = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            id = seekBar.getId();
            if (this.prog <= 0) {
                this.prog = 0;
            }
            switch (id) {
                case 2131165347:
                    brushView.setCurveParam1(this.prog);
                    break;
                case 2131165349:
                    brushView.setCurveParam2(this.prog);
                    break;
                case 2131165351:
                    brushView.setCurveParam3(this.prog);
                    break;
                case 2131165353:
                    brushView.setPenAlpha(this.prog);
                    break;
                case 2131165355:
                    brushView.setWidthRatio(this.prog);
                    break;
                case 2131165357:
                    brushView.setCurveParam5(this.prog);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called only from InitUi in debug mode. bar1 to bar3, bar5 and bar6 range from 0 to 100, and
     * bar4 from 0 to 255. Each starts from brushView's value and gets a transparent background.
     */
    private void initDebugUi() {
        barLayout = (LinearLayout) findViewById(2131165345);
        bar1 = (SeekBar) findViewById(2131165347);
        bar1.setOnSeekBarChangeListener(listener);
        bar1.setMax(100);
        bar1.setProgress((int) brushView.getCurveParam1());
        bar1.setBackgroundColor(Color.TRANSPARENT);
        bar2 = (SeekBar) findViewById(2131165349);
        bar2.setOnSeekBarChangeListener(listener);
        bar2.setMax(100);
        bar2.setProgress((int) brushView.getCurveParam2());
        bar2.setBackgroundColor(Color.TRANSPARENT);

        bar3 = (SeekBar) findViewById(2131165351);
        bar3.setOnSeekBarChangeListener(listener);
        bar3.setMax(100);
        bar3.setProgress((int) brushView.getCurveParam3());
        bar3.setBackgroundColor(Color.TRANSPARENT);

        bar4 = (SeekBar) findViewById(2131165353);
        bar4.setOnSeekBarChangeListener(listener);
        bar4.setMax(255);
        bar4.setProgress(brushView.getPenAlpha());
        bar4.setBackgroundColor(Color.TRANSPARENT);

        bar5 = (SeekBar) findViewById(2131165355);
        bar5.setOnSeekBarChangeListener(listener);
        bar5.setMax(100);
        bar5.setProgress((int) brushView.getWidthRatio());
        bar5.setBackgroundColor(Color.TRANSPARENT);
        bar6 = (SeekBar) findViewById(2131165357);
        bar6.setOnSeekBarChangeListener(listener);
        bar6.setMax(100);
        bar6.setProgress((int) brushView.getCurveParam5());
        bar6.setBackgroundColor(Color.TRANSPARENT);

        dbtn1 = (Button) findViewById(2131165359);
        dbtn2 = (Button) findViewById(2131165360);
        dbtn3 = (Button) findViewById(2131165361);
        dbtn1.setOnClickListener(debugbtnListener);
        dbtn2.setOnClickListener(debugbtnListener);
        dbtn3.setOnClickListener(debugbtnListener);
    }

    /**
     * Returns false and does nothing without a brush view. The map must be filled by buildBgRes
     * before it is handed to setBackgroundPictures.
     */
    private boolean initResource(){
        if(brushView == null){
            return false;
        }
        brushView.setEmotionRes(EmotionFactory.resIdx);
        buildBgRes();
        brushView.setBackgroundPictures(bgMap,bgFileList);
        return true;
    }

    /**
     * Unchecks the six radio buttons that open setting groups, so no stale check stays after the
     * panel is toggled or reset.
     */
    void clearSettingCheck(){
        setPencolorBtn.setChecked(false);
        setBgColorBtn.setChecked(false);
        setPensBtn.setChecked(false);
        setFgColorBtn.setChecked(false);
        setlineheightBtn.setChecked(false);
        setOtherBtn.setChecked(false);
    }


    /**
     * Decides which note to open, in this order: a NoteBean extra whose data file exists, then a
     * path (from the "path" extra or, for ACTION_VIEW, the intent URI), then a new empty page.
     * isModify and isNewInk are cleared first, so loading never counts as an edit and only a new
     * page counts as a new ink.
     */
    private void processIntent(){

        // Reads the action, the path extra and the allow_change flag first. A NoteBean extra, when
        // present, takes priority over either path.
        Intent intent = getIntent();

        String action = intent.getAction();

        String inkPath = intent.getStringExtra("path");

        intent.getStringExtra("action");

        isModify =  false;
        isNewInk = false;

        // For ACTION_VIEW, the path of the intent's data URI replaces any path extra.
        if(Intent.ACTION_VIEW.equals(action)){
            inkPath = intent.getData().getPath();
            isActionView = true;
        }else{
            isActionView = false;
        }
        isAllowChange = intent.getBooleanExtra("allow_change", true);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            note = (NoteBean) extras.getSerializable("com.evlazo.ink.ACTION_NOTE");
            // The NoteBean extra is used only when its data file exists. Its foreground picture
            // path is passed on to loadFile.
            if(note !=null && startExitNote(note.getDataPath(),note.getForePicPath())) {
                // While the per-mode counter in SettingUtility is at most 1, loading starts
                // playback and raises the counter. Starting from 0, that gives two automatic
                // playbacks and then none.
                if(brushView.getCurrentState().getSettings().pageMode == MODE_TEXT){
                    if(SettingUtility.getInitInk() <=1){
                        SettingUtility.setInitInk(SettingUtility.getInitInk()+1);
                        brushView.startPlayback(2.0f);
                    }
                }else{
                    if(SettingUtility.getInkDraw() <=1){
                        SettingUtility.setInkDraw(SettingUtility.getInkDraw()+1);
                        brushView.startPlayback(2.0f);
                    }
                }
                return;
            }
        }
        // Reached when no usable NoteBean extra was found. An existing path gets a fresh NoteBean
        // and counts as a view, so quikActivity later leaves without saving.
        if (startExitNote(inkPath,"")) {
            note = new NoteBean(brushView.getDisplayMode());
            isActionView = true;
        } else {
            // A null path, or the note-list marker string, gives a blank text page. Any other path
            // whose file did not exist gives a blank drawing page. Both leave 2 * g_offset off the
            // screen height.
            if(inkPath == null || inkPath.equals("com.evlazo.ink.NOTE_LIST")){
                brushView.newNote(GlobalContext.screenWidth, GlobalContext.screenHeight-g_offset*2, MODE_TEXT);
            }else{
                brushView.newNote(GlobalContext.screenWidth, GlobalContext.screenHeight-g_offset*2, MODE_DRAW);
            }
            note = new NoteBean(brushView.getDisplayMode());
            isNewInk = true;
        }
    }

    /**菜单功能及模式切换*/
    final void switchModeFunction(int type){
        // Only relabels the enter, space and delete buttons. What they do is chosen at click time
        // by getDisplayMode().
        if(type == MODE_TEXT){
            editEnterBtn.setBackgroundResource(2130837549);
            editEnterBtn.setText(getString(2131361843));
            editSpaceBtn.setText(getString(2131361841));
            eidtDeleteBtn.setText(getString(2131361847));
        }else{
            editEnterBtn.setBackgroundResource(2130837868);
            editEnterBtn.setText(getString(2131361844));
            editSpaceBtn.setText(getString(2131361842));
            eidtDeleteBtn.setText(getString(2131361848));
        }
    }

    /**
     * Resets the whole panel. It unchecks the setting buttons, hides settingView and every group
     * (-1 matches none), hides the smiley picker, restores the settings label and leaves pen type
     * 13 through resetPenCheck.
     */
    final void setAllInvisible() {
        clearSettingCheck();
        settingView.setVisibility(View.INVISIBLE);
        setSettingVisible(-1);
        editSettingBtn.setChecked(false);
        editSettingBtn.setText(getString(2131361839));
        smileyView.setVisibility(View.INVISIBLE);
        resetPenCheck();
    }

    /**
     * A group that is already visible is hidden along with the rest. Otherwise only the chosen
     * group is shown; pentypeView is made visible first, but setSettingVisible hides it again
     * unless index is 0.
     */
    final void processView(int index){
        if( setGroupViews[index].getVisibility() == View.VISIBLE){
            setSettingVisible(-1);
        }else{
            pentypeView.setVisibility(View.VISIBLE);
            setSettingVisible(index);
        }
    }

    /**
     * After resetPenDefaults, bar1 to bar5 are reloaded from the brush view's new values, and the
     * config is applied.
     */
    final void setBarParamDefault(){
        brushView.resetPenDefaults();
        bar1.setProgress((int) brushView.getCurveParam1());
        bar2.setProgress((int) brushView.getCurveParam2());
        bar3.setProgress((int) brushView.getCurveParam3());
        bar4.setProgress(brushView.getPenAlpha());
        bar5.setProgress((int) brushView.getWidthRatio());
        brushView.applyBrushConfig();
    }


    /**
     * Shows setGroupViews[index] and hides the others. A negative index such as -1 hides all five,
     * and an index of 5 or more changes nothing.
     */
    void setSettingVisible(int index){
        if(index < setGroupViews.length){
            for(int i = 0; i<setGroupViews.length; i++){
                if(index == i){
                    setGroupViews[index].setVisibility(View.VISIBLE);
                }else{
                    setGroupViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Checks the radio button for the current pen type. Types other than 0 to 3, 11 and 12, such
     * as 13, leave every button as it is.
     */
    private void setCheckPenBtn(){

        switch (brushView.getPenType()) {
            case BRUSH_TYPE_1:
                brushBtn1.setChecked(true);
                break;
            case BRUSH_TYPE_2:
                brushBtn2.setChecked(true);
                break;
            case BRUSH_TYPE_3:
                brushBtn3.setChecked(true);
                break;
            case BRUSH_TYPE_4:
                brushBtn4.setChecked(true);
                break;
            case BRUSH_TYPE_11:
                brushBtn5.setChecked(true);
                break;
            case BRUSH_TYPE_12:
                brushBtn6.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * ORI_H checks horizontal, ORI_V_R checks vertical-right, and any other orientation checks
     * vertical.
     */
    private void setCheckPageOriBtn(){
        if(brushView.getPageOrientation() == ORI_H)
            oriHorizontalBtn.setChecked(true);
        else if(brushView.getPageOrientation() == ORI_V_R){
            oriVerticalRightBtn.setChecked(true);
        }else{
            oriVerticalBtn.setChecked(true);
        }
    }

    /**
     * Applies the brush config before either exit. In view mode it opens MainActivity without
     * saving. Otherwise a false from saveNote forces IS_MODIFY to false. For example, strokes
     * changed with the same page count are written to disk, but the caller still receives
     * IS_MODIFY false.
     */
    final void quikActivity(){
        brushView.applyBrushConfig();
        pentypeView.clearAnimation();
        if(isActionView){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }else{
            if (!saveNote()) {
                isModify = false;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtra("com.evlazo.ink.IS_MODIFY", isModify);
            intent.putExtra("com.evlazo.ink.IS_NEW_INK", isNewInk);
            bundle.putSerializable("com.evlazo.ink.ACTION_NOTE", note);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Acts only while pen type 13 is active. It applies the stored config and sets the pen type
     * held by BrushView.getBrushConfig().
     */
    final void resetPenCheck(){
        if(brushView.getPenType() == BRUSH_TYPE_13){
            brushView.applyConfig();
            brushView.setPenType(BrushView.getBrushConfig().penType);
        }
    }

    private void turnToImageViewActivity(String bitmapPath) {
        // Opens ImageViewActivity with the bitmap path in its PATH_EXTRA.
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.PATH_EXTRA, bitmapPath);
        startActivity(intent);
    }

    /**
     * Passes the note's large picture path, thumbnail path, filter type and frame type along with
     * the image. It then sets initPageCharNum to the current page count, so the next saveNote
     * counts only characters written after this point.
     */
    final void turnToImageFilterViewActivity(String bitmapPath){
        ImageFilterEffectActivity.startProcessActivity(this, bitmapPath,
                note.getLargePicPath(), note.getThumbpicPath(),
                note.getFilter_type(), note.getFrame_type());
        initPageCharNum = brushView.getPageCount();
    }

    /**
     * Saves with the new orientation already set, then starts a new page.
     */
    final void switchPageOri(int mode) {
        brushView.setPageOrientation(mode);
        saveNote();
        brushView.newPage();
    }

    /**
     * Exports with argument 2 instead of a display mode, writes the bitmap to the share path and
     * opens the filter screen on it. That call also moves initPageCharNum.
     */
    final void shareInk(){
        String tmpPath = FileManager.getShareFilePath();
        Bitmap bitmap = brushView.exportBitmap(2);
        NoteFileHelper.GetInstance().SavePictoSdCard(tmpPath, bitmap);
        turnToImageFilterViewActivity(tmpPath);
    }

    // 对话框事件监听
    final void showAlertDialog(String title, String message,String ok , DialogInterface.OnClickListener listener){
        // The negative button cancels, the positive button with the caller's label runs the
        // listener, and back or a touch outside cancels because the dialog is cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                InkEditActivity.this);

        builder.setTitle(
                title);

        builder.setMessage(message);

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton(ok,listener);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Inserts an empty image row to get a target Uri for the capture. A null Uri shows one toast.
     * When Utility.isIntentSafe rejects the intent, a different toast is shown and no activity
     * starts.
     */
    final void startCameraTask() {
        ContentValues values = new ContentValues();
        imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (imageFileUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            if(Utility.isIntentSafe(this,intent)){
                startActivityForResult(intent, CAMERA_RESULT);
            }else{
                Toast.makeText(this,getString(2131362122),Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(2131362121),Toast.LENGTH_SHORT).show();
        }
    }

    final void startBrowPicAlbam() {
        // The chosen picture returns through onActivityResult as PIC_RESULT, in the data of the
        // returned Intent.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PIC_RESULT);
    }

    /**
     * picPath is the source picture from the last camera or album result. savePath is its copy's
     * name from BgBean.getBgSaveName(), which BG_SELECT reads later.
     */
    String picPath = "",savePath ="";

    /**
     * Decodes the source scaled to the screen size, writes it to pThumbSavePath and recycles it.
     * Any exception gives false with nothing else done.
     */
    private boolean savePic(String pSourcePath, String pThumbSavePath) {
        boolean isSuccess = false;
        try {
            Bitmap pTempBm = ImageTool.decodeBitmapFromSDCard(pSourcePath,
                    GlobalContext.screenWidth,GlobalContext.screenHeight);
            NoteFileHelper.GetInstance().SavePictoSdCard(pThumbSavePath,
                    pTempBm);
            GlobalContext.recycleBitmap(pTempBm);
            isSuccess = true;
        } catch (Exception e) {
        }
        return isSuccess;
    }

    /**
     * Only RESULT_OK is handled. The camera result is read from imageFileUri stored by
     * startCameraTask, not from data. The browser is shown the saved copy, whose gallery
     * thumbnail it makes. BG_SELECT uses savePath as left by the earlier camera or album branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than RESULT_OK are ignored, and the picked path is copied to savePath before
        // the browser opens.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_RESULT:
                    picPath = Utility.getPicPathFromUri(imageFileUri,this);
                    savePath = BgBean.getBgSaveName();
                    if(savePic(picPath, savePath)){
                        CameraPicBrowserActivity.showPic(this,savePath,BG_SELECT);
                    }
                    break;
                case PIC_RESULT:
                    picPath = Utility.getPicPathFromUri(data.getData(),this);
                    savePath = BgBean.getBgSaveName();
                    if(savePic(picPath, savePath)){
                        CameraPicBrowserActivity.showPic(this,savePath,BG_SELECT);
                    }
                    break;
                case BG_SELECT:
                    // Registers the copy as a background in the database and in the shared list,
                    // and refreshes both galleries. Then the result extra decides its use: "bg"
                    // sets it as the paper, "fg" as the foreground, and anything else as neither.
                    // The path is registered in BitmapCache under BgBean.getId(savePath) before
                    // either is applied.
                    BgBean bgBean = new BgBean(savePath);
                    BgDBTask.addBg(bgBean);
                    GlobalContext.getInstance().getBgList().add(bgBean);
                    bgAdapter.refresh();
                    fgAdapter.refresh();

                    String result = data.getStringExtra("result");
                    if(result != null && !result.equals("")){
                        int id = BgBean.getId(savePath);
                        BitmapCache.registerPath(id, savePath);
                        if(result.equals("bg")){
                            brushView.setPaperPicture(id,true);
                        }else if(result.equals("fg")){
                            brushView.setForegroundPicture(id);
                        }
                    }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(2130903062);

        brushView = (BrushView) findViewById(2131165287);
        // Drawing stays disabled until onResume calls resumeDrawing.
        brushView.disableDrawing();
        // Background and emotion resources are set before processIntent loads or creates the note.
        initResource(); //<---资源在此加载
        // Holds OnPageOver silent during loading. It is released once all setup has run.
        pageOverLock = true;

        // Turns the 40 offset into pixels with the brush view's zoom. The screen size is then
        // copied to GlobalContext, because processIntent sizes the page from it.
        g_offset = GlobalContext.dip2px(g_offset, brushView.getDefaultZoom());
        GlobalContext.screenHeight = brushView.getScreenHeight();
        GlobalContext.screenWidth = brushView.getScreenWidth();

        processIntent();
        // Set after processIntent, so no pen callbacks reach this activity before InitUi binds the
        // views they update.
        brushView.setPenStatusListener(this);
        InitUi();

        // Runs after InitUi, which is where the brush and orientation buttons are found.
        setCheckPenBtn();
        setCheckPageOriBtn();

        InitAnimation();

        // The animation targets start at the renderer position, both newest and last, so the first
        // write animates from there.
        animX = brushView.getSession().getRenderer().getPosX();
        animY = brushView.getSession().getRenderer().getPosY();
        animLastX = animX;
        animLastY = animY;

        globelHandler = displayHandler;

        switchModeFunction(brushView.getDisplayMode());

        pageOverLock = false;
        // The first open in each mode, as tracked by the GlobalContext flags, plays back once with
        // 1.0f and clears its flag.
        if(brushView.getDisplayMode() == MODE_DRAW){
            if(GlobalContext.IsInitDraw){
                GlobalContext.IsInitDraw = false;
                brushView.startPlayback(1.0f);
                inkPlayBtn.setImageResource(2130837835);
            }
        }else{
            if(GlobalContext.IsInitHand){
                GlobalContext.IsInitHand = false;
                brushView.startPlayback(1.0f);
                inkPlayBtn.setImageResource(2130837835);
            }
        }
        // Baseline for saveNote's character count is the note's stored count.
        initPageCharNum = note.getCount();

        // Cleared after all setup, so opening a note by itself does not report a change.
        isModify = false;

        baiduLocationTracker.getInstance(this).start();

        if(note.getLove() == 0){
            inkLoveBtn.setImageResource(2130837645);
        }else{
            inkLoveBtn.setImageResource(2130837644);
        }
        brushView.setFixedWidth(SettingUtility.getFixCharWidth());
        brushView.setLinesVisible(SettingUtility.getShowUnderline());
        // While getStartTimes() is below 4, a text page whose backResId is -1 gets background 1.
        if(SettingUtility.getStartTimes() < 4 && AppConfig.pageStyle.pageMode == MODE_TEXT &&
                AppConfig.pageStyle.backResId == -1){

            bgAdapter.refresh();
            brushView.setPaperPicture(1, true);
        }
    }

    /**
     * Menu items exist only in debug mode, with ids 2 to 6 that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if(SettingUtility.getIsDebugMode()){
            menu.add(Menu.FIRST, 2, Menu.NONE, "set param").setShortcut('5', 'z');
            menu.add(Menu.FIRST, 3, Menu.NONE, getString(2131361880)).setShortcut('5', 'z');
            menu.add(Menu.FIRST, 4, Menu.NONE, getString(2131361881)).setShortcut('5', 'z');
            menu.add(Menu.FIRST, 5, Menu.NONE, getString(2131361882)).setShortcut('5', 'z');
            menu.add(Menu.FIRST, 6, Menu.NONE, getString(2131361883)).setShortcut('5', 'z');
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back closes the settings panel when it is visible, and otherwise leaves through
     * quikActivity. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MobclickAgent.onEvent(this,"savenote","onKeyDown");
                if(settingView.getVisibility()==View.VISIBLE){
                    setAllInvisible();
                }else{
                    quikActivity();
                }
                break;
        }
        return false;
    }

    /**
     * Id 2 shows the debug bars. Id 4, after confirmation, saves and switches mode as a new note
     * with its counters reset. Id 5 shares, and ids 6 and 7 toggle underlines and fixed width.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Gson gson = new Gson();
        switch (item.getItemId()) {
            case 2:
                barLayout.setVisibility(View.VISIBLE);
                break;
            case 3:

                break;
            case 4:
                showAlertDialog(getString(2131361876),
                        getString(2131361877), getString(2131361878), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                saveNote();
                                brushView.toggleMode();
                                note = new NoteBean(brushView.getDisplayMode());
                                initPageCharNum = 0;
                                isModify = false;
                                isNewInk = true;
                                switchModeFunction(brushView.getDisplayMode());
                            }
                        });

                break;
            case 5:
                shareInk();
                break;
            case 6:
                if(brushView.isLinesVisible()){
                    brushView.setLinesVisible(false);
                }else{
                    brushView.setLinesVisible(true);
                }
                break;
            case 7:
                if(brushView.isFixedWidth()){
                    brushView.setFixedWidth(false);
                }else{
                    brushView.setFixedWidth(true);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Loads only when the path is non-empty and the file exists, and reports whether it loaded.
     * The page height leaves 2 * g_offset off the screen.
     */
    private boolean startExitNote(String inkPath,String forePath){
        boolean result = false;
        if(inkPath != null && !inkPath.equals("") && (new File(inkPath)).exists()){
            brushView.loadFile(GlobalContext.screenWidth,
                    GlobalContext.screenHeight - g_offset*2, inkPath,forePath);
            result = true;
        }
        return result;
    }

    private boolean sendWeiboAction(){
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the location tracker, and applies the brush config before the brush view releases
        // its memory.
        baiduLocationTracker.getInstance(this).stop();

        brushView.applyBrushConfig();
        brushView.releaseMemory();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ends the analytics event, stops and releases the brush view, clears the cursor animation
        // and recycles the last cursor bitmap.
        MobclickAgent.onEventEnd(this,"ink");
        MobclickAgent.onPause(this);
        brushView.stopAndRelease();

        cursorView.clearAnimation();
        GlobalContext.recycleBitmap(tmpBitmap);

        super.onPause();
    }

    final boolean saveNote(){
        boolean result = true;
        try {

            // In draw mode one is taken from the page count. A drawing with 15 pages counts as 14.
            int charCount = brushView.getPageCount();
            if(brushView.getDisplayMode() == MODE_DRAW){
                charCount -= 1;
            }
            // charNum is the distance from the baseline in either direction. A baseline of 10 with
            // a count of 14 gives 4, and a count of 7 gives 3.
            int charNum = Math.abs(charCount - initPageCharNum);
            note.setCount(charCount);
            note.setWidth(GlobalContext.getInstance().getDeviceInfo().width);
            note.setHeight(GlobalContext.getInstance().getDeviceInfo().height);
            note.setTotal_length(brushView.getStrokeLength());
            note.setTotal_time(brushView.getTotalPoints());
            note.setType(brushView.getPageStyle().pageMode);
            MobclickAgent.onEvent(this,"savenote", "num:" + charNum);

            // These user totals change on every call, before isAllowChange or the count is
            // checked, and saveUser stores them.
            if (isNewInk){
                GlobalContext.getInstance().getUserBean().setNote_count(
                        GlobalContext.getInstance().getUserBean().getNote_count() + 1);

                GlobalContext.getInstance().getUserBean().setLength(
                        GlobalContext.getInstance().getUserBean().getLength() + note.getTotal_length());
            }

            if (brushView.getDisplayMode() == MODE_TEXT) {
                GlobalContext.getInstance().getUserBean().setInk_num(
                        GlobalContext.getInstance().getUserBean().getInk_num() + charNum);
            } else {
                GlobalContext.getInstance().getUserBean().setDraw_num(
                        GlobalContext.getInstance().getUserBean().getDraw_num() + charNum);
            }
            GlobalContext.getInstance().getUserBean().saveUser(this);

            boolean isChangePageSort = (charCount != initPageCharNum);

            // Nothing is written for a note that may not change or whose count is 0, and the
            // result is false.
            if(isAllowChange && charCount > 0){

                isModify = brushView.isDirty();
                // An unchanged count makes the result false even when dirty strokes are saved
                // below.
                if(!isChangePageSort){
                    result = false;
                }
                if(isModify || isChangePageSort){
                    brushView.saveNote(note.getDataPath());

                }
                // The foreground picture is rewritten on any change, or whenever its file is
                // missing.
                if(isModify || isChangePageSort || !(new File(note.getForePicPath())).exists()){
                    Bitmap bitmap = brushView.getThumbnail();
                    NoteFileHelper.GetInstance().SavePngtoSdCard(note.getForePicPath(),bitmap);
                }
                // The large picture, and the 160 by 160 thumbnail below, are rewritten only when
                // the note is both dirty and has a new count, or when their file is missing.
                if((isModify && isChangePageSort) || !(new File(note.getLargePicPath())).exists()){
                    Bitmap b = brushView.exportBitmap(brushView.getDisplayMode());
                    NoteFileHelper.GetInstance().SavePictoSdCard(note.getLargePicPath(),b);
                    GlobalContext.recycleBitmap(b);
                    System.gc();
                }
                if((isModify && isChangePageSort) ||!(new File(note.getThumbpicPath())).exists()){
                    Bitmap b = brushView.exportBitmap(brushView.getDisplayMode());
                    Bitmap zoom = ImageTool.getZoomBitmap(b, 160, 160);
                    NoteFileHelper.GetInstance().SavePngtoSdCard(note.getThumbpicPath(), zoom);
                    GlobalContext.recycleBitmap(b);
                    GlobalContext.recycleBitmap(zoom);
                    System.gc();
                }

                // Five or more characters changed since the baseline sets sync status to 0.
                if(charNum >= 5){
                    note.setSync_satues(0);
                }

                // A changed note is dated now, so the grid's modified-date order brings it first.
                if(isModify || isChangePageSort){
                    note.setModified_date(System.currentTimeMillis());
                }
                // Every save sets the title from the privacy string and the location with an empty
                // address, then writes the row and starts the upload.
                note.setTitle(SettingUtility.getPrivacyStr());
                note.setGeoBean(GlobalContext.getLocation());
                note.getGeoBean().setAddr("");
                NoteDBTask.addOrUpdateNote(note);
                SystermInit.uploadNote(this);

                if(SettingUtility.getEnableLocation() && GlobalContext.getLocation() != null && GlobalContext.getLocation().getAddr() != null){
                    GlobalContext.getLocation().getAddr().equals("");
                }
            }else{
                result = false;
            }
        } catch (Exception e) {
            // Any exception shows its text as a toast for 1500 and returns false. Steps that
            // already ran stay done.
            ToastAndDialog.Toast(InkEditActivity.this, e.toString(), 1500);
            result = false;
        }
        return result;
    }

    @Override
    protected void onResume() {
        // Re-enables drawing, which onCreate disabled and onPause stopped, then begins the
        // analytics event.
        brushView.resumeDrawing();
        MobclickAgent.onEventBegin(this, "ink");
        MobclickAgent.onResume(this);
        super.onResume();


    }
}
