/*
 * Robolectric tests that drive BrushView the way the editor does: touch events go through
 * onTouchEvent, and newNote, undo, save, load and playback are called directly. The listener
 * appends "write", "reset", "play" plus the status, and "full" to events in the order they arrive,
 * so tests can check both whether and when callbacks came. Text mode (0) is checked through the
 * cursor and the page view rects, and draw mode (1) through the pixels of the thumbnail or the
 * composed bitmap. Pending main-looper messages only run when idle() is called, so tests call it
 * after anything that posts work.
 */
package com.evlazo.ink.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.evlazo.ink.listener.PenStatusListener;
import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;
import com.evlazo.ink.render.RendererCache;
import com.evlazo.ink.render2.NoteRenderer;
import com.evlazo.note.ink.files.NoteFileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushViewTest {
    /**
     * The page size passed to every newNote and loadFile.
     */
    static final int W = 480, H = 640;
    BrushView view;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        view = new BrushView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setPenStatusListener(new PenStatusListener() {
            public void OnWriteFinish(Bitmap b) { events.add("write"); }
            public void OnWritePenReset() { events.add("reset"); }
            public void OnPlayStatusChange(int s) { events.add("play" + s); }
            public void OnPageOver(int n) { events.add("full"); }
        });
    }

    @After
    public void tearDown() {
        // Runs after every test, playing or not.
        view.stopAndRelease();
    }

    /** A stroke through the points, 20 ms apart. */
    void stroke(float... xy) {
        // The pairs become ACTION_DOWN, then MOVEs, with the last pair as ACTION_UP, all with down
        // time 1000; stroke(a, b, c, d, e, f) gives DOWN at 1000, MOVE at 1020 and UP at 1040. Two
        // pairs give just DOWN and UP.
        long t = 1000;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            t += 20;
            view.onTouchEvent(MotionEvent.obtain(1000, t, i + 2 < xy.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xy[i], xy[i + 1], 0));
        }
    }

    /** Writes a "+" and lets the pen rest: the session's idle message commits it. */
    void writeChar() {
        // A horizontal bar at y 300, then a vertical bar at x 245 crossing it.
        stroke(200, 300, 230, 300, 260, 300, 290, 300);
        stroke(245, 260, 245, 290, 245, 320, 245, 345);
        // The message is queued straight away instead of waiting for the pen to rest in real time;
        // idle() then runs it.
        view.getSession().handler.sendEmptyMessage(0);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int inkIn(Bitmap b, Rect r) {
        // Any pixel with alpha above zero counts, ruled lines included, which the line check in
        // the first test relies on.
        int n = 0;
        for (int x = Math.max(0, r.left); x < Math.min(b.getWidth(), r.right); x++)
            for (int y = Math.max(0, r.top); y < Math.min(b.getHeight(), r.bottom); y++)
                if (Color.alpha(b.getPixel(x, y)) > 0) n++;
        return n;
    }

    NoteRenderer board() {
        return view.getSession().getRenderer();
    }

    @Test
    public void writtenCharacterLandsAtTheCursor() {
        view.newNote(W, H, 0);
        int x0 = board().getCursorX();
        writeChar();

        assertEquals(1, view.getPageCount());
        Rect at = view.getCurrentState().getPages().get(0).getViewRect();
        assertEquals(x0, at.left);
        // The character is drawn in its laid-out rect.
        assertTrue(inkIn(view.getThumbnail(), at) > 20);
        // the raw stroke is not left where it was written, and the cursor moved past the character
        assertEquals(0, inkIn(view.getThumbnail(), new Rect(200, 270, 290, 345)));
        assertTrue(board().getCursorX() > at.right);
        assertTrue(view.isDirty());
        assertTrue(events.contains("write"));

        // hiding the ruled lines draws the page again without them
        Rect line = new Rect(W / 2, at.top, W / 2 + 1, board().getCursorY() + view.getLineHeight() + 3);
        assertTrue(inkIn(view.getThumbnail(), line) > 0);
        view.setLinesVisible(false);
        assertFalse(view.isLinesVisible());
        assertEquals(0, inkIn(view.getThumbnail(), line));
        // The character is still drawn after the page is redrawn.
        assertTrue(inkIn(view.getThumbnail(), at) > 20);
    }

    @Test
    public void spaceNewlineAndBackspaceMoveTheCursor() {
        view.newNote(W, H, 0);
        int x0 = board().getCursorX(), y0 = board().getCursorY(), lh = view.getLineHeight();
        view.addSpace();
        // A space is stored as a page of mode 1, and a newline as mode 2.
        assertEquals(1, view.getCurrentState().getPages().get(0).getMode());
        assertTrue(board().getCursorX() > x0);
        view.addNewline();
        assertEquals(2, view.getCurrentState().getPages().get(1).getMode());
        assertEquals(x0, board().getCursorX());
        // A newline sends the cursor back to the left edge and one line height down.
        assertEquals(y0 + lh, board().getCursorY());
        writeChar();
        Rect ch = view.getCurrentState().getPages().get(2).getViewRect();
        // The character written after the newline lies on the new line.
        assertTrue(ch.top >= y0 + lh);
        assertTrue(inkIn(view.getThumbnail(), ch) > 20);

        view.undo();
        // Undo removes the last page, the character, and erases its pixels.
        assertEquals(2, view.getPageCount());
        assertEquals(0, inkIn(view.getThumbnail(), ch));
        assertEquals(y0 + lh, board().getCursorY());
        view.undo();
        view.undo();
        // The next two undos remove the newline and then the space, bringing the cursor back to
        // where the note began.
        assertEquals(0, view.getPageCount());
        assertEquals(x0, board().getCursorX());
        assertEquals(y0, board().getCursorY());
    }

    @Test
    public void drawModeDrawsUndoesAndClears() {
        view.newNote(W, H, 1);
        assertEquals(1, view.getPageCount()); // the paper record
        Rect area = new Rect(100, 100, 400, 400);
        stroke(150, 200, 200, 210, 250, 220, 300, 230);
        assertEquals(2, view.getPageCount());
        int drawn = inkIn(view.getThumbnail(), area);
        assertTrue(drawn > 50);

        view.undo();
        assertEquals(1, view.getPageCount());
        assertEquals(0, inkIn(view.getThumbnail(), area));

        stroke(150, 200, 200, 210, 250, 220, 300, 230);
        assertTrue(inkIn(view.getThumbnail(), area) > 50);
        view.clearStrokes();
        // Pages are paper, the redrawn stroke and then the clear, stored as a mode 6 page that
        // blanks the drawing.
        assertEquals(6, view.getCurrentState().getPages().get(2).getMode());
        assertEquals(0, inkIn(view.getThumbnail(), area));
    }

    @Test
    public void penColourAndTypeChangeWhatIsDrawn() {
        view.newNote(W, H, 1);
        view.setCursorColor(Color.RED);
        stroke(100, 100, 150, 110, 200, 120, 250, 130);
        view.setCursorColor(Color.BLUE);
        // Colour and pen type are set before the second stroke, so only it gets them.
        view.setPenType(11);
        stroke(100, 400, 150, 410, 200, 420, 250, 430);
        Bitmap page = view.composeBitmap();
        int red = 0, blue = 0;
        for (int x = 0; x < W; x++)
            for (int y = 0; y < H; y++) {
                int c = page.getPixel(x, y);
                // The red stroke runs at y 100 to 130 and the blue one at y 400 to 430, so y 300
                // separates them.
                if (Color.red(c) > 200 && Color.blue(c) < 100 && y < 300) red++;
                if (Color.blue(c) > 200 && Color.red(c) < 100 && y > 300) blue++;
            }
        assertTrue(red > 50);
        assertTrue(blue > 50);
        // Index 2 is the blue stroke's page, after the paper page and the red stroke's page.
        assertEquals(11, view.getCurrentState().getPages().get(2).getParams().penType);
    }

    /** The box of the pixels with any ink. */
    static Rect inkBox(Bitmap b) {
        // Starts inverted, with left and top past the bitmap and right and bottom at -1, so union
        // with inked pixels moves the edges in; a blank bitmap returns it unchanged.
        Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (Color.alpha(b.getPixel(x, y)) > 0) r.union(x, y);
        return r;
    }

    /** The ink of a stroke along y from x0 to x1 covers both ends and is centred on y. */
    static void assertInkOn(int x0, int x1, int y, Bitmap b) {
        Rect r = inkBox(b);
        // For a stroke from x 100 to 400 at y 200, the box's centre must lie within 198 to 202.
        assertEquals(r.toString(), y, r.exactCenterY(), 2);
        // The right end may fall up to 3 px short: for x1 = 400, the right edge must reach 397.
        assertTrue(r.toString(), r.left <= x0 && r.right >= x1 - 3);
    }

    @Test
    public void inkIsCentredOnThePenPath() {
        view.newNote(W, H, 1);
        stroke(100, 200, 200, 200, 300, 200, 400, 200);
        assertInkOn(100, 400, 200, view.getThumbnail());
        String ink = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d.ink").getPath();
        assertTrue(view.saveNote(ink));
        // The empty second path loads without a foreground picture, so the ink is drawn again from
        // the records.
        assertTrue(view.loadFile(W, H, ink, ""));
        assertInkOn(100, 400, 200, view.getThumbnail());

        // the live stroke of text mode, before it becomes a character
        view.newNote(W, H, 0);
        stroke(100, 200, 200, 200, 300, 200, 400, 200);
        // In text mode the live stroke is checked in the session's bitmap instead of the
        // thumbnail.
        assertInkOn(100, 400, 200, view.getSession().getBitmap());
    }

    @Test
    public void eachTexturePenLeavesItsOwnStrokeAndAlphaLightensIt() {
        Bitmap[] strokes = new Bitmap[4];
        for (int pen = 0; pen < 4; pen++) {
            view.newNote(W, H, 1);
            view.setPenType(pen);
            stroke(100, 100, 200, 150, 300, 200, 400, 250);
            strokes[pen] = view.getThumbnail();
            // Each pen's stroke must differ from every earlier pen's.
            for (int other = 0; other < pen; other++) assertFalse(strokes[pen].sameAs(strokes[other]));
            // (250, 175) is the midpoint of the segment from (200, 150) to (300, 200), and there
            // the stroke must be fully opaque.
            assertEquals(255, Color.alpha(strokes[pen].getPixel(250, 175)));
            view.setPenAlpha(64);
            // Drawn lower, from y 400 to 550, so the box searched below holds only this stroke.
            stroke(100, 400, 200, 450, 300, 500, 400, 550);
            Bitmap light = view.getThumbnail();
            int darkest = 0;
            for (int x = 100; x < 400; x++)
                for (int y = 380; y < 570; y++) darkest = Math.max(darkest, Color.alpha(light.getPixel(x, y)));
            // The strongest alpha of the light stroke must be above 0 and below 100.
            assertTrue("pen " + pen + " at alpha 64 reaches " + darkest, darkest > 0 && darkest < 100);
        }
    }

    @Test
    public void backgroundColourPaintsThePaper() {
        view.newNote(W, H, 0);
        view.setPaperColor(Color.GREEN, true);
        assertEquals(Color.GREEN, view.getPaperColor());
        // In text mode the paper colour reaches the page's corner.
        assertEquals(Color.GREEN, view.composeBitmap().getPixel(W - 3, H - 3));

        view.newNote(W, H, 1);
        view.setPaperColor(Color.YELLOW, true);
        InkPage paper = view.getCurrentState().getPages().get(view.getPageCount() - 1);
        // In draw mode the colour is kept on the last page, of mode 7, in its params.
        assertEquals(7, paper.getMode());
        assertEquals(Color.YELLOW, paper.getParams().color);
        assertEquals(Color.YELLOW, view.composeBitmap().getPixel(W / 2, H / 2));
    }

    @Test
    public void playbackEndsWithTheSameDocument() throws Exception {
        view.newNote(W, H, 0);
        writeChar();
        view.addSpace();
        writeChar();
        List<Rect> rects = new ArrayList<>();
        // Copies of the rects, so that playback cannot change the recorded values.
        for (InkPage p : view.getCurrentState().getPages()) rects.add(new Rect(p.getViewRect()));
        Bitmap before = view.composeBitmap();

        view.startPlayback(2.0f);
        assertTrue(view.isPlaying());
        // Allows up to 10 s of real time, running posted messages every 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (view.isPlaying() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        idle();
        assertFalse(view.isPlaying());
        // After playback the pages, their rects and the composed picture must match the ones from
        // before.
        assertEquals(rects.size(), view.getPageCount());
        for (int i = 0; i < rects.size(); i++)
            assertEquals(rects.get(i), view.getCurrentState().getPages().get(i).getViewRect());
        assertTrue(before.sameAs(view.composeBitmap()));
        // events.get throws if "play1" was never sent, so this asserts that it was.
        assertEquals("play1", events.get(events.indexOf("play1")));
        assertTrue(events.indexOf("play0") > events.indexOf("play1"));
    }

    @Test
    public void savedNoteLoadsBack() {
        view.newNote(W, H, 0);
        writeChar();
        view.addNewline();
        writeChar();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String ink = new File(dir, "n.ink").getPath(), fore = new File(dir, "n_fore.png").getPath();
        assertTrue(view.saveNote(ink));
        assertTrue(NoteFileHelper.GetInstance().SavePngtoSdCard(fore, view.getThumbnail()));
        // Saving clears the dirty flag.
        assertFalse(view.isDirty());
        // Pages are a character, a newline and a character, so index 2 is the second character.
        Rect second = new Rect(view.getCurrentState().getPages().get(2).getViewRect());
        int cx = board().getCursorX(), cy = board().getCursorY();

        view.newNote(W, H, 1);
        // Loading into a draw-mode note must switch the view to text mode, which the document was
        // saved in.
        assertTrue(view.loadFile(W, H, ink, fore));
        assertEquals(0, view.getDisplayMode());
        assertEquals(3, view.getPageCount());
        assertEquals(2, view.getCurrentState().getPages().get(1).getMode());
        assertEquals(second, view.getCurrentState().getPages().get(2).getViewRect());
        assertTrue(inkIn(view.getThumbnail(), second) > 20);
        assertEquals(cx, board().getCursorX());
        assertEquals(cy, board().getCursorY());

        // without its picture the records are replayed; an unreadable file gives a new text note
        assertTrue(view.loadFile(W, H, ink, ""));
        assertEquals(3, view.getPageCount());
        assertEquals(cx, board().getCursorX());
        assertFalse(view.loadFile(W, H, new File(dir, "none.ink").getPath(), ""));
        // A file that does not exist makes loadFile return false and leaves an empty note.
        assertEquals(0, view.getPageCount());
    }

    @Test
    public void fullPageIsReportedOnceAndANewPageStartsAtTheTop() {
        view.newNote(W, H, 0);
        int x0 = board().getCursorX(), y0 = board().getCursorY();
        // H / lineHeight + 2 newlines run past the bottom: with a line height of 60, 640 / 60 + 2
        // = 12 newlines.
        for (int i = 0; i < H / view.getLineHeight() + 2; i++) view.addNewline();
        // Past the bottom, "full" must come once, not once per newline.
        assertEquals(1, java.util.Collections.frequency(events, "full"));
        view.newPage();
        // A new page starts with no pages and the cursor back at its starting point.
        assertEquals(0, view.getPageCount());
        assertEquals(x0, board().getCursorX());
        assertEquals(y0, board().getCursorY());
        for (int i = 0; i < H / view.getLineHeight() + 2; i++) view.addNewline();
        // After newPage, filling the page again reports "full" once more.
        assertEquals(2, java.util.Collections.frequency(events, "full"));
    }

    @Test
    public void eraserLeavesTheStoredPenAndDefaultsResetIt() {
        view.newNote(W, H, 1);
        view.setPenType(2);
        view.setMaxPenWidth(20);
        // Pen type 2 with width 20 is stored as the brush configuration.
        view.applyBrushConfig();
        view.setPenType(13);
        view.setMaxPenWidth(50);
        // Type 13 with width 50 goes through applyConfig, not applyBrushConfig.
        view.applyConfig();
        view.setPenType(BrushView.getBrushConfig().penType);
        // Setting the stored brush type brings back the stored width too.
        assertEquals(2, view.getPenType());
        assertEquals(20, view.getMaxPenWidth());

        view.newNote(W, H, 1);
        // A new note keeps the stored pen.
        assertEquals(2, view.getPenType());
        BrushView.initConfig(RuntimeEnvironment.getApplication());
        view.newNote(W, H, 1);
        // initConfig resets the stored values, so the next note starts with pen 0 and width 37.
        assertEquals(0, view.getPenType());
        assertEquals(37, view.getMaxPenWidth());
    }

    @Test
    public void touchesAreIgnoredWhileDisabledOrPlayingAndStopKeepsTheDocument() throws Exception {
        view.newNote(W, H, 1);
        view.disableDrawing();
        stroke(150, 200, 200, 210, 250, 220);
        // The disabled stroke adds no page.
        assertEquals(1, view.getPageCount());
        view.resumeDrawing();
        stroke(150, 200, 200, 210, 250, 220);
        assertEquals(2, view.getPageCount());
        Bitmap before = view.composeBitmap();

        view.startPlayback(0.5f);
        // A stroke during playback must not add a page.
        stroke(150, 300, 200, 310, 250, 320);
        view.stopPlayback();
        assertFalse(view.isPlaying());
        // Waits 300 ms, then runs whatever playback had already posted, to check that nothing runs
        // after stop.
        Thread.sleep(300);
        idle();
        assertEquals(2, view.getPageCount());
        assertTrue(before.sameAs(view.composeBitmap()));
        assertTrue(events.contains("play0"));
    }

    /** A stored stroke of one point, a dot, still ends its character when played back. */
    @Test
    public void playbackFinishesACharacterEndingInADot() throws Exception {
        view.newNote(W, H, 0);
        writeChar();
        Stroke dot = new Stroke();
        dot.addPoint(new StrokePoint(245, 360, 20));
        // The dot is appended right into the first character's stroke list, so it is the last
        // stroke replayed.
        view.getCurrentState().getPages().get(0).getStrokes().add(dot);
        // Drops the "write" from writing the character, so only one from playback can pass.
        events.clear();
        view.startPlayback(2.0f);
        for (int i = 0; i < 2000 && view.isPlaying(); i++) {
            idle();
            Thread.sleep(5);
        }
        // The failure message shows the events that did arrive.
        assertTrue(events.toString(), events.contains("write"));
    }

    /** Pen 4 used first in the process leaves pen 0 drawing with its own texture. */
    @Test
    public void penFourUsedFirstLeavesPenZeroItsTexture() throws Exception {
        // Both fields are private statics of RendererCache, reached by reflection and read or set
        // with a null target.
        Field slots = RendererCache.class.getDeclaredField("brushBitmaps"), cache = RendererCache.class.getDeclaredField("instance");
        slots.setAccessible(true);
        cache.setAccessible(true);
        Bitmap[] pen0 = new Bitmap[2];
        for (int run = 0; run < 2; run++) {
            // a fresh process: no texture loaded, no renderer kept
            ((Bitmap[]) slots.get(null))[0] = null;
            cache.set(null, null);
            view.newNote(W, H, 1);
            view.setPenType(4 * run);
            stroke(100, 400, 200, 450, 300, 500);
            view.newNote(W, H, 1);
            view.setPenType(0);
            stroke(100, 100, 200, 150, 300, 200, 400, 250);
            pen0[run] = view.getThumbnail();
        }
        // Pen 0's stroke must come out identical whichever pen was used first.
        assertTrue(pen0[0].sameAs(pen0[1]));
    }
}
