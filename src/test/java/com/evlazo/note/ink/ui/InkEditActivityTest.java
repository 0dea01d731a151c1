/*
 * Robolectric tests for the ink editor, run with native graphics so composed bitmaps hold real
 * pixels. Each test opens InkEditActivity with either a "path" extra (NEW_INK for text mode,
 * NEW_DRAW for draw mode) or a saved NoteBean. It then presses views by raw resource id and checks
 * the BrushView's pages and settings, composed bitmaps, database rows, written files and result
 * intents. Every screen comes through start() and is recorded in opened, so the @After hook can
 * tear all of them down. The editor's own threads post to the main looper, so rest() alternates
 * short real sleeps with looper idles. write() keeps resting until text mode's write delay has
 * turned a stroke into a page.
 */
package com.evlazo.note.ink.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlazo.ink.ui.BrushView;
import com.evlazo.note.R;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.database.SettingsTestSupport;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.imageview.CameraPicBrowserActivity;
import com.evlazo.note.ink.imageview.ImageFilterEffectActivity;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Drives the editor from the intents NoteGridFragments sends, clicking its views by id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InkEditActivityTest {
    /**
     * Values of the "path" extra. The tests show NEW_INK opening text mode with Enter/Space/Delete
     * labels, and NEW_DRAW opening draw mode.
     */
    static final String NEW_INK = "com.evlazo.ink.NOTE_LIST", NEW_DRAW = "com.evlazo.ink.NOTE_POSITION";
    /**
     * View ids as raw integers. They must equal the ids the app's resources generate; any change
     * to the resources can renumber them, and findViewById would then return a different view or
     * null.
     */
    static final int PLAY = 0x7f07006b, SHARE = 0x7f07006c, CAMERA = 0x7f07006d, LOVE = 0x7f07006f,
            OK = 0x7f070070, SMILEY = 0x7f070072, ORI_H = 0x7f070075, ORI_V = 0x7f070076,
            LINE_BAR = 0x7f07007a, ALPHA_BAR = 0x7f07007e, SCALE_BAR = 0x7f070080, SPEED_BAR = 0x7f070082,
            PEN3 = 0x7f070087, PEN5 = 0x7f070089, WIDTH_BAR = 0x7f07008c, BG_COLOUR = 0x7f07008e,
            BG_GALLERY = 0x7f07008f, FG_COLOUR = 0x7f070091, FG_GALLERY = 0x7f070092, PEN_COLOUR = 0x7f070094, SET_PENS = 0x7f070095,
            SET_BG = 0x7f070096, SETTINGS = 0x7f07009b, SPACE = 0x7f07009c, ENTER = 0x7f07009d,
            FACE = 0x7f07009e, VIEW = 0x7f07009f, DELETE = 0x7f0700a0, DEBUG_BARS = 0x7f0700a1,
            DEBUG_HIDE = 0x7f0700af;

    /**
     * Static and shared by every test; it holds each controller started since the last teardown.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() brings the activity to resumed, and the controller is kept so its lifecycle can
        // be ended later.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Opens a new editor whose "path" extra is one of NEW_INK or NEW_DRAW.
     */
    static InkEditActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InkEditActivity.class);
        intent.putExtra("path", path);
        return start(InkEditActivity.class, intent);
    }

    @Before
    public void freshStatics() throws Exception {
        SettingsTestSupport.resetStatics();
    }

    /** Pauses and destroys every screen, which stops the engine's idle timer threads. */
    @After
    public void closeScreens() {
        // Lifecycle order is pause, stop, destroy, as on a device; the list is then emptied for
        // the next test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper as a device would, while the app's threads post to it. */
    static void rest(long ms) throws Exception {
        // Measured in wall-clock time because the engine's threads run in real time; rest(50)
        // gives roughly five sleep-and-idle passes.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
    }

    /** One pen stroke; in text mode the pen then rests until the write delay makes it a character. */
    static void write(InkEditActivity a, float x0, float y0, float x1, float y1) throws Exception {
        BrushView v = a.brushView;
        int before = v.getPageCount();
        // All events share the down time t, and their event times step forward from it so the
        // stroke has real timing.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten evenly spaced moves, 15 ms apart. For (40,60) to (90,120), move i=5 lands at
        // (65,90).
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The up comes 10 ms after the last move, at t+150.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, x1, y1, 0));
        // Waits only in text mode and only until the page count grows, for at most 1000 rests of
        // about 10 ms. In draw mode the stroke counts at once, so the loop exits immediately.
        for (int i = 0; i < 1000 && v.getDisplayMode() == InkEditActivity.MODE_TEXT && v.getPageCount() == before; i++) {
            rest(10);
        }
    }

    /** Runs the main looper until the playback has ended. */
    static void playedThrough(InkEditActivity a) throws Exception {
        // Polls for up to 400 rests of about 50 ms, roughly 20 seconds, then requires that
        // playback has stopped.
        for (int i = 0; i < 400 && a.brushView.isPlaying(); i++) rest(50);
        assertFalse(a.brushView.isPlaying());
    }

    static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so this also fails on a view
        // that ignores clicks.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    /** Drags a seek bar to the given fraction of its length and lets go. */
    static int drag(Activity a, int id, float fraction) {
        SeekBar bar = a.findViewById(id);
        // Maps the fraction onto the track between the paddings. With width 300 and padding 10 on
        // each side, 0.5 gives 10 + 0.5 × 280 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
        // The progress is read back from the bar because the bar rounds the touch position; tests
        // compare against this value, not the fraction.
        return bar.getProgress();
    }

    /** Picks a swatch of the colour picker that is showing. */
    static void pick(int colour) {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Swatches are found by a content description of the form "#AARRGGBB", so 0xFFD32F2F is
        // looked up as "#FFD32F2F".
        d.getWindow().getDecorView().findViewsWithText(found, String.format("#%08X", colour),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Clicks the last view found; choosing a swatch must also close the dialog.
        found.get(found.size() - 1).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    /**
     * Counts sampled pixels that differ from the paper colour. Only every second column and row is
     * sampled, so the count is about a quarter of all differing pixels.
     */
    static int inkPixels(Bitmap page, int paper) {
        int n = 0;
        for (int y = 0; y < page.getHeight(); y += 2)
            for (int x = 0; x < page.getWidth(); x += 2)
                if (page.getPixel(x, y) != paper) n++;
        return n;
    }

    /**
     * Pressing OK must finish the editor with RESULT_OK and put the saved note under the
     * "com.evlazo.ink.ACTION_NOTE" extra.
     */
    static NoteBean saveWithOk(InkEditActivity a) {
        click(a, OK);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (NoteBean) shadowOf(a).getResultIntent().getSerializableExtra("com.evlazo.ink.ACTION_NOTE");
    }

    @Test
    public void newInkWriteOkSavesFilesAndRow() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.37);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A last known GPS fix is set before the editor opens; the saved row's coordinates are
        // checked against it below.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        InkEditActivity a = open(NEW_INK);
        int before = a.brushView.getPageCount();
        write(a, 40, 60, 90, 120);
        // In text mode, one stroke followed by the write delay adds exactly one page.
        assertEquals(before + 1, a.brushView.getPageCount());
        NoteBean note = saveWithOk(a);
        Intent result = shadowOf(a).getResultIntent();
        assertTrue(result.getBooleanExtra("com.evlazo.ink.IS_MODIFY", false));
        assertTrue(result.getBooleanExtra("com.evlazo.ink.IS_NEW_INK", false));
        for (String p : new String[]{note.getDataPath(), note.getForePicPath(), note.getLargePicPath(), note.getThumbpicPath()}) {
            assertTrue(p, new File(p).length() > 0);
        }
        // The four files for one note share a base name and differ by suffix.
        assertTrue(note.getDataPath().endsWith(".ink") && note.getForePicPath().endsWith("_fore.png")
                && note.getLargePicPath().endsWith("_com.jpg") && note.getThumbpicPath().endsWith("_thumb.png"));
        NoteBean row = NoteDBTask.getNote(note.getNote_id());
        // The row's count equals the editor's page count at the moment of saving.
        assertEquals(before + 1, row.getCount());
        assertEquals(note.getDataPath(), row.getDataPath());
        // The location stand-in put the last known location on the note.
        assertEquals(48.2, row.getGeoBean().getLat(), 1e-9);
        assertEquals(16.37, row.getGeoBean().getLon(), 1e-9);
    }

    @Test
    public void openingASavedNoteShowsItsWriting() throws Exception {
        InkEditActivity a = open(NEW_INK);
        write(a, 40, 60, 90, 120);
        NoteBean note = saveWithOk(a);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InkEditActivity.class);
        // Opening by the saved NoteBean under the "com.evlazo.ink.ACTION_NOTE" extra, instead of a
        // "path" extra.
        intent.putExtra("com.evlazo.ink.ACTION_NOTE", note);
        InkEditActivity b = start(InkEditActivity.class, intent);
        // The first loads of a note play its writing back.
        playedThrough(b);
        // The page count equals the note's stored count once playback has ended.
        assertEquals(note.getCount(), b.brushView.getPageCount());
        Bitmap page = b.brushView.composeBitmap();
        // The paper colour is taken from the bottom-right pixel; more than 20 sampled pixels must
        // differ from it.
        assertTrue(inkPixels(page, page.getPixel(page.getWidth() - 1, page.getHeight() - 1)) > 20);
        // Back without a change reports the note unmodified and not new.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        // The default here is true, so a false result proves the extra was explicitly set to
        // false.
        assertFalse(shadowOf(b).getResultIntent().getBooleanExtra("com.evlazo.ink.IS_MODIFY", true));
        assertFalse(shadowOf(b).getResultIntent().getBooleanExtra("com.evlazo.ink.IS_NEW_INK", true));
    }

    @Test
    public void backClosesAnOpenPanelFirstThenSaves() throws Exception {
        InkEditActivity a = open(NEW_INK);
        write(a, 40, 60, 90, 120);
        // Opens the settings panel so the first Back has a panel to close.
        click(a, SETTINGS);
        assertEquals(View.VISIBLE, a.settingView.getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, a.settingView.getVisibility());
        // The first Back only hides the panel; the second Back finishes and saves the note.
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertNotNull(NoteDBTask.getNote(a.note.getNote_id()));
    }

    @Test
    public void textKeysSpaceNewlineEmoticonBackspace() throws Exception {
        InkEditActivity a = open(NEW_INK);
        // In text mode Space, Enter and an emoticon each add one page, and Delete removes the last
        // one.
        int n = a.brushView.getPageCount();
        int x = a.brushView.getSession().getRenderer().getCursorX();
        click(a, SPACE);
        assertEquals(n + 1, a.brushView.getPageCount());
        assertTrue(a.brushView.getSession().getRenderer().getCursorX() > x);
        int y = a.brushView.getSession().getRenderer().getCursorY();
        click(a, ENTER);
        assertEquals(n + 2, a.brushView.getPageCount());
        assertTrue(a.brushView.getSession().getRenderer().getCursorY() > y);
        click(a, FACE);
        GridView faces = a.findViewById(SMILEY);
        assertEquals(View.VISIBLE, faces.getVisibility());
        // Picks emoticon position 3. The page it appends, at index n+2, records mode 3.
        faces.performItemClick(null, 3, 3);
        assertEquals(n + 3, a.brushView.getPageCount());
        assertEquals(3, a.brushView.getCurrentState().getPages().get(n + 2).getMode());
        click(a, DELETE);
        assertEquals(n + 2, a.brushView.getPageCount());
    }

    @Test
    public void everyEmoticonInThePickerHasItsOwnPicture() {
        InkEditActivity a = open(NEW_INK);
        click(a, FACE);
        GridView faces = a.findViewById(SMILEY);
        List<Bitmap> seen = new ArrayList<>();
        for (int i = 0; i < faces.getAdapter().getCount(); i++) {
            android.widget.ImageView face = (android.widget.ImageView) faces.getAdapter().getView(i, null, faces);
            Bitmap b = ((android.graphics.drawable.BitmapDrawable) face.getDrawable()).getBitmap();
            // Each emoticon's bitmap is compared with every earlier one, so any two identical
            // pictures fail and the message names the later index.
            for (Bitmap other : seen) assertFalse("emoticon " + i, b.sameAs(other));
            seen.add(b);
        }
    }

    @Test
    public void drawUndoAndClear() throws Exception {
        InkEditActivity a = open(NEW_DRAW);
        assertEquals(InkEditActivity.MODE_DRAW, a.brushView.getDisplayMode());
        Bitmap blank = a.brushView.composeBitmap();
        // The paper colour is sampled at (5,5) of the blank page before any ink is drawn.
        int paper = blank.getPixel(5, 5), n = a.brushView.getPageCount();
        write(a, 40, 60, 200, 160);
        assertEquals(n + 1, a.brushView.getPageCount());
        assertTrue(inkPixels(a.brushView.composeBitmap(), paper) > 20);
        // In draw mode this button (labelled Undo) removes the last stroke, and with it all of its
        // ink.
        click(a, DELETE);
        assertEquals(n, a.brushView.getPageCount());
        assertEquals(0, inkPixels(a.brushView.composeBitmap(), paper));
        write(a, 40, 60, 200, 160);
        // In draw mode Space is labelled Clear and wipes all ink from the page.
        click(a, SPACE);
        assertEquals(0, inkPixels(a.brushView.composeBitmap(), paper));
    }

    @Test
    public void pensAndEraser() {
        InkEditActivity a = open(NEW_DRAW);
        click(a, SETTINGS);
        click(a, SET_PENS);
        // PEN3 selects BRUSH_TYPE_3 and PEN5 selects BRUSH_TYPE_11.
        click(a, PEN3);
        assertEquals(InkEditActivity.BRUSH_TYPE_3, a.brushView.getPenType());
        click(a, PEN5);
        assertEquals(InkEditActivity.BRUSH_TYPE_11, a.brushView.getPenType());
        // In draw mode Enter acts as the eraser toggle. The first tap selects BRUSH_TYPE_13 and
        // checks the button; the second tap restores the configured pen and unchecks it.
        click(a, ENTER);
        assertEquals(InkEditActivity.BRUSH_TYPE_13, a.brushView.getPenType());
        assertTrue(a.editEnterBtn.isChecked());
        click(a, ENTER);
        assertEquals(BrushView.getBrushConfig().penType, a.brushView.getPenType());
        assertFalse(a.editEnterBtn.isChecked());
    }

    @Test
    public void penColourWidthAlphaScaleSpeed() {
        InkEditActivity a = open(NEW_INK);
        click(a, SETTINGS);
        click(a, PEN_COLOUR);
        pick(0xFFD32F2F);
        assertEquals(0xFFD32F2F, a.brushView.getPenColor());
        int w = drag(a, WIDTH_BAR, 0.5f);
        // The maximum pen width never drops below the minimum, so the dragged value counts only
        // when it is at least the minimum.
        assertEquals(Math.max(w, a.brushView.getMinPenWidth()), a.brushView.getMaxPenWidth());
        int alpha = drag(a, ALPHA_BAR, 0.5f);
        assertEquals(alpha, a.brushView.getPenAlpha());
        assertEquals(a.getString(R.string.label_alpha) + alpha, ((TextView) a.findViewById(0x7f07007d)).getText().toString());
        int scale = drag(a, SCALE_BAR, 0.3f);
        // The width ratio, truncated to an int, equals the bar's progress.
        assertEquals(scale, (int) a.brushView.getWidthRatio());
        int speed = drag(a, SPEED_BAR, 0.2f);
        // The write delay is 100 + 10 × progress; for example, progress 20 gives 300 ms.
        assertEquals(100 + speed * 10, BrushView.getWriteDelay());
    }

    @Test
    public void backgroundColourFromThePickerAndPictureFromTheGallery() {
        InkEditActivity a = open(NEW_INK);
        click(a, SETTINGS);
        click(a, SET_BG);
        click(a, BG_COLOUR);
        pick(0xFF388E3C);
        assertEquals(0xFF388E3C, a.brushView.getPaperColor());
        Bitmap page = a.brushView.composeBitmap();
        // A pixel two in from the bottom-right corner is checked so the page border cannot hide
        // the paper colour.
        assertEquals(0xFF388E3C, page.getPixel(page.getWidth() - 2, page.getHeight() - 2));
        // A background change marks the note as modified through the static isModify flag.
        assertTrue(InkEditActivity.isModify);
        // Gallery position 1 is built-in background id 2, the light blue one.
        ((Gallery) a.findViewById(BG_GALLERY)).performItemClick(null, 1, 1);
        page = a.brushView.composeBitmap();
        assertEquals(0xFFDDEEFF, page.getPixel(page.getWidth() - 2, page.getHeight() - 2));
    }

    @Test
    public void foregroundColourOnlyOutsideTextModeAndLineHeight() {
        InkEditActivity a = open(NEW_INK);
        click(a, SETTINGS);
        click(a, FG_COLOUR);
        // In text mode the foreground button opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        int lh = drag(a, LINE_BAR, 0.4f);
        assertEquals(lh, a.brushView.getLineHeight());
        assertEquals(a.getString(R.string.label_line_height) + lh, ((TextView) a.findViewById(0x7f070078)).getText().toString());

        // A second editor is opened in the same test; both are recorded and torn down afterwards.
        InkEditActivity d = open(NEW_DRAW);
        click(d, SETTINGS);
        click(d, FG_COLOUR);
        pick(0xFF1976D2);
        Bitmap page = d.brushView.composeBitmap();
        // The foreground is checked at the centre pixel, where it lies over the paper.
        assertEquals(0xFF1976D2, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
        // Foreground gallery position 0 is built-in picture id 1, the cream one.
        ((Gallery) d.findViewById(FG_GALLERY)).performItemClick(null, 0, 0);
        page = d.brushView.composeBitmap();
        assertEquals(0xFFFFF3D6, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
    }

    @Test
    public void orientationAsksOnlyWhenThePageHasWriting() throws Exception {
        InkEditActivity a = open(NEW_INK);
        // With nothing written yet, the orientation changes without asking.
        click(a, ORI_V);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(InkEditActivity.ORI_V, a.brushView.getPageOrientation());
        write(a, 40, 60, 90, 120);
        click(a, ORI_H);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // With writing on the page, the orientation stays unchanged until the dialog is confirmed.
        assertEquals(InkEditActivity.ORI_V, a.brushView.getPageOrientation());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(InkEditActivity.ORI_H, a.brushView.getPageOrientation());
        // Confirming clears the pages, and the note has been stored in the database before that.
        assertEquals(0, a.brushView.getPageCount());
        assertNotNull(NoteDBTask.getNote(a.note.getNote_id()));
    }

    @Test
    public void buttonLabelsFollowTheMode() {
        // Three parallel arrays: for each button id, its label in text mode and its label in draw
        // mode.
        int[] ids = {ENTER, SPACE, DELETE};
        String[] text = {"Enter", "Space", "Delete"}, draw = {"Eraser", "Clear", "Undo"};
        InkEditActivity a = open(NEW_INK), d = open(NEW_DRAW);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(text[i], ((TextView) a.findViewById(ids[i])).getText().toString());
            assertEquals(draw[i], ((TextView) d.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void loveIsStoredAtOnce() {
        InkEditActivity a = open(NEW_INK);
        // Each tap toggles love between 1 and 0 and writes it to the database at once, without
        // needing OK.
        click(a, LOVE);
        assertEquals(1, NoteDBTask.getNote(a.note.getNote_id()).getLove());
        click(a, LOVE);
        assertEquals(0, NoteDBTask.getNote(a.note.getNote_id()).getLove());
    }

    @Test
    public void playAndStop() throws Exception {
        InkEditActivity a = open(NEW_INK);
        write(a, 40, 60, 90, 120);
        // Space adds a page, so n counts both the stroke and the space.
        click(a, SPACE);
        int n = a.brushView.getPageCount();
        click(a, PLAY);
        assertTrue(a.brushView.isPlaying());
        playedThrough(a);
        assertEquals(n, a.brushView.getPageCount());
        // The finished page after a complete playback, used as the reference for the stopped
        // replay.
        Bitmap page = a.brushView.composeBitmap();
        click(a, PLAY);
        // The second PLAY starts a replay; this waits up to 200 rests of about 5 ms until ink
        // appears on the session bitmap, whose empty pixels are 0.
        for (int i = 0; i < 200 && inkPixels(a.brushView.getSession().getBitmap(), 0) == 0; i++) rest(5);
        // The third PLAY stops the replay part-way through. The rest lasts longer than the write
        // delay so any pending work settles before the checks.
        click(a, PLAY);
        rest(BrushView.getWriteDelay() + 300);
        assertFalse(a.brushView.isPlaying());
        assertEquals(0, inkPixels(a.brushView.getSession().getBitmap(), 0));
        assertEquals(n, a.brushView.getPageCount());
        // Stopping part-way must leave the pages and the composed picture exactly as after the
        // full playback.
        assertTrue(page.sameAs(a.brushView.composeBitmap()));
    }

    /**
     * Collects the pen width of every point on the last page, in stroke order.
     */
    static List<Float> widths(BrushView v) {
        List<Float> w = new ArrayList<>();
        for (com.evlazo.ink.model.Stroke s : v.getCurrentState().getPages().get(v.getPageCount() - 1).getStrokes())
            for (com.evlazo.ink.model.StrokePoint p : s.getPoints()) w.add(p.penWidth);
        return w;
    }

    @Test
    public void debugCurveBarsChangeTheNextLetter() throws Exception {
        // Debug mode must be on before the editor opens; menu item 2 then shows the curve bars, as
        // debugMenuAndBars checks.
        SettingUtility.setIsDebugMode(true);
        InkEditActivity a = open(NEW_INK);
        assertTrue(shadowOf(a).clickMenuItem(2));
        write(a, 40, 60, 90, 120);
        List<Float> last = widths(a.brushView);
        // Pairs of bar id and target percentage; each drag uses percentage / 100 as the fraction.
        int[][] bars = {{0x7f0700a3, 90}, {0x7f0700a5, 20}, {0x7f0700a7, 90}, {0x7f0700ad, 90}};
        for (int[] bar : bars) {
            drag(a, bar[0], bar[1] / 100f);
            write(a, 40, 60, 90, 120);
            // The same letter written after each drag must get different point widths; the hex id
            // in the message names the bar that failed.
            assertNotEquals(Integer.toHexString(bar[0]), last, widths(a.brushView));
            last = widths(a.brushView);
        }
    }

    @Test
    public void cameraPictureChosenAsBackground() throws Exception {
        InkEditActivity a = open(NEW_INK);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // The package manager is made to report an activity for ACTION_IMAGE_CAPTURE, so the
        // camera button has a target to start.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(capture, camera);
        click(a, CAMERA);
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The output URI the editor handed to the camera.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo into the file of the media store row it was given.
        File shotFile = new File(Utility.getPicPathFromUri(out, a));
        shotFile.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF7B1FA2);
        try (OutputStream os = new FileOutputStream(shotFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The result carries no data intent; the photo is reached only through the output URI
        // written above.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // After the capture, the editor starts the picture browser for a result. The test starts
        // that browser itself from the recorded intent.
        ShadowActivity.IntentForResult show = shadowOf(a).getNextStartedActivityForResult();
        CameraPicBrowserActivity browser = start(CameraPicBrowserActivity.class, show.intent);
        click(browser, R.id.pic_browser_bg);
        // The background button makes the browser return "bg" under the "result" extra.
        assertEquals("bg", shadowOf(browser).getResultIntent().getStringExtra("result"));
        int gallery = a.bgAdapter.getCount();
        shadowOf(a).receiveResult(show.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        // The background gallery grows by one. The item at index getResourceLen() must have a
        // thumbnail file on disk.
        assertEquals(gallery + 1, a.bgAdapter.getCount());
        assertTrue(new File(a.bgAdapter.getBgItem(a.bgAdapter.getResourceLen()).ThumbPath).exists());
        Bitmap page = a.brushView.composeBitmap();
        int c = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
        // The picture went through a JPEG copy, so each channel is near.
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 compare blue, green and red, within 8 per channel; alpha is not
            // compared.
            assertEquals(0x7B1FA2 >> shift & 0xFF, c >> shift & 0xFF, 8);
        }
    }

    @Test
    public void albumPictureChosenAsForeground() throws Exception {
        InkEditActivity a = open(NEW_INK);
        click(a, 0x7f07006e);
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        // The button must start an ACTION_PICK for a result.
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(a.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF00838F);
        try (OutputStream os = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Returns a file URI of a solid-colour PNG in the cache directory as the picked picture.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult show = shadowOf(a).getNextStartedActivityForResult();
        CameraPicBrowserActivity browser = start(CameraPicBrowserActivity.class, show.intent);
        // This time the browser's foreground button is chosen, so the picture shows at the page
        // centre.
        click(browser, R.id.pic_browser_fg);
        shadowOf(a).receiveResult(show.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        Bitmap page = a.brushView.composeBitmap();
        int c = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(0x00838F >> shift & 0xFF, c >> shift & 0xFF, 8);
        }
    }

    @Test
    public void viewAndShareOpenTheFilterScreenOnThePicture() {
        InkEditActivity a = open(NEW_INK);
        // View and Share both start ImageFilterEffectActivity with a non-empty picture file under
        // the "path" extra.
        for (int id : new int[]{VIEW, SHARE}) {
            click(a, id);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ImageFilterEffectActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(new File(next.getStringExtra("path")).length() > 0);
        }
    }

    @Test
    public void aFullPageOffersANewOne() {
        InkEditActivity a = open(NEW_INK);
        // Presses Enter up to 60 times, stopping once a dialog appears; the newlines fill the page
        // until the editor offers a new one.
        for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) click(a, ENTER);
        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(full.isShowing());
        String saved = a.note.getNote_id();
        // Confirming empties the page, sets the static isNewInk flag and keeps the full note in
        // the database.
        full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, a.brushView.getPageCount());
        assertTrue(InkEditActivity.isNewInk);
        assertNotNull(NoteDBTask.getNote(saved));
    }

    @Test
    public void thePageAfterAFullOneIsSavedAsANewNote() throws Exception {
        InkEditActivity a = open(NEW_INK);
        for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) click(a, ENTER);
        NoteBean full = a.note;
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The full note's stored count and data-file size, taken before writing on the new page.
        int count = NoteDBTask.getNote(full.getNote_id()).getCount();
        long size = new File(full.getDataPath()).length();
        write(a, 40, 60, 90, 120);
        NoteBean next = saveWithOk(a);
        // Saving the new page must create a separate note with one page and leave the full note's
        // row and file unchanged.
        assertNotEquals(full.getNote_id(), next.getNote_id());
        assertEquals(1, NoteDBTask.getNote(next.getNote_id()).getCount());
        assertEquals(count, NoteDBTask.getNote(full.getNote_id()).getCount());
        assertEquals(size, new File(full.getDataPath()).length());
    }

    @Test
    public void debugMenuAndBars() {
        SettingUtility.setIsDebugMode(true);
        InkEditActivity a = open(NEW_INK);
        assertTrue(shadowOf(a).clickMenuItem(2));
        assertEquals(View.VISIBLE, a.findViewById(DEBUG_BARS).getVisibility());
        float left = a.brushView.getCurveParam1();
        int p = drag(a, 0x7f0700a3, 0.8f);
        // The curve parameter, truncated to an int, equals the progress of a bar dragged to 0.8.
        // It must also differ from its starting value by more than 0.01.
        assertEquals(p, (int) a.brushView.getCurveParam1());
        assertNotEquals(left, a.brushView.getCurveParam1(), 0.01f);
        click(a, DEBUG_HIDE);
        assertEquals(View.INVISIBLE, a.findViewById(DEBUG_BARS).getVisibility());
        // Menu item 4 asks first; confirming switches to draw mode, and the Enter button then
        // reads Eraser.
        assertTrue(shadowOf(a).clickMenuItem(4));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(InkEditActivity.MODE_DRAW, a.brushView.getDisplayMode());
        assertEquals("Eraser", ((TextView) a.findViewById(ENTER)).getText().toString());
    }
}
