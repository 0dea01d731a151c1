/*
 * Robolectric tests that drive PenInkController with synthetic pen events and check the document
 * pages and the pixels it draws. Screen stands in for the view and the editor: it keeps the last
 * layer snapshot and counts commits and pen resets. Each test calls start to build a 600×800
 * document and controller, writes strokes, then calls idle, which waits in real time until the
 * controller's idle timer has reported a reset. Text mode (page mode 0) lays each finished stroke
 * group out as a character at the cursor; draw mode (1) records strokes as pages; undo and
 * foreground pictures are checked against the pages and their bitmaps.
 */
package com.evlazo.ink.render2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import com.evlazo.ink.listener.DrawListener;
import com.evlazo.ink.model.BitmapCache;
import com.evlazo.ink.listener.PenStatusListener;
import com.evlazo.ink.model.DeviceInfo;
import com.evlazo.ink.model.InkDocument;
import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.InkStyle;
import com.evlazo.ink.model.Snapshot;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the bitmaps hold real drawn pixels, which the pixel counts below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenInkControllerTest {

	/** Stands in for BrushView and the editor. */
	static class Screen implements DrawListener, PenStatusListener {
		/**
		 * The snapshot last passed to onLayerChanged; tests count ink in its foreground bitmap.
		 */
		Snapshot layer;
		Bitmap written;
		/**
		 * Counts OnWriteFinish calls, one per character committed in text mode.
		 */
		int commits;
		/**
		 * Counts OnWritePenReset calls; idle polls this to know the timer has fired.
		 */
		int resets;
		public void onRectInvalidated(Rect dirty) {}
		public void onLayerChanged(Snapshot s) { layer = s; }
		public void onBitmapChanged(Bitmap b) {}
		public void OnWriteFinish(Bitmap b) { written = b; commits++; }
		public void OnWritePenReset() { resets++; }
		public void OnPlayStatusChange(int status) {}
		public void OnPageOver(int n) {}
	}

	private final Screen screen = new Screen();
	private PenInkController controller;

	@After
	public void stopTimer() {
		// Runs after each test, and only if a controller was built.
		if (controller != null) controller.stop();
	}

	/**
	 * Stored pages are added before the controller is constructed, so the controller starts from a
	 * document that already has them.
	 */
	private InkDocument start(int pageMode, InkPage... stored) {
		InkStyle style = new InkStyle(1f);
		style.pageMode = pageMode;
		style.bounds.set(0, 0, 600, 800);
		style.paddingRect.set(0, 0, 600, 800);
		InkDocument doc = new InkDocument(new InkParams(1f), style, new DeviceInfo());
		for (InkPage p : stored) doc.addPage(p);
		PenInkController.setRefreshInterval(100);
		controller = new PenInkController(RuntimeEnvironment.getApplication(), doc, screen, true, null);
		controller.setWriteListener(screen);
		return doc;
	}

	/** A zigzag from (x, y) 200 px wide and 150 px high, one point per 10 ms. */
	private void write(float x, float y, long t) {
		controller.onPenDown(x, y, t);
		for (int i = 1; i < 20; i++) {
			// The y offset cycles 0, 30, 60, 90, 120 with i % 5; from (100, 100) the moves run
			// from (110, 130) to (290, 220) and the pen lifts at (300, 250).
			controller.onPenMove(x + i * 10, y + (i % 5) * 30, t + i * 10);
		}
		controller.onPenUp(x + 200, y + 150, t + 200);
	}

	/** Lets the idle timer fire and runs its message on the main looper. */
	private void idle(int resets) throws InterruptedException {
		// Sleeps in real time so the timer can fire, then runs whatever it posted to the main
		// looper; stops early once the count is reached, or after 200 rounds of 20 ms.
		for (int i = 0; i < 200 && screen.resets < resets; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.resets >= resets);
	}

	private static int inked(Bitmap b, Rect r) {
		int n = 0;
		// The rectangle is clipped to the bitmap, and only pixels with some alpha that are not
		// exactly Color.GRAY count.
		for (int x = Math.max(r.left, 0); x < Math.min(r.right, b.getWidth()); x++)
			for (int y = Math.max(r.top, 0); y < Math.min(r.bottom, b.getHeight()); y++)
				if (Color.alpha(b.getPixel(x, y)) > 0 && b.getPixel(x, y) != Color.GRAY) n++;
		return n;
	}

	@Test
	public void textModeStrokesBecomeCharactersAlongTheLine() throws Exception {
		InkDocument doc = start(0);
		NoteRenderer r = controller.getRenderer();
		InkStyle s = doc.getSettings();
		// An empty text page puts the cursor at the left margin.
		assertEquals(s.marginLeft, r.getCursorX());

		write(100, 100, 1000);
		idle(1);
		assertEquals(1, screen.commits);
		assertNotNull(screen.written);
		assertEquals(1, doc.getPages().size());
		InkPage first = doc.getPages().get(0);
		Rect v1 = first.getViewRect();
		assertEquals(s.marginLeft, v1.left);
		assertTrue(v1.top >= s.marginTop && v1.bottom <= s.marginTop + s.lineHeight);
		// The cursor moves to the character's right edge plus the character spacing: a right edge
		// of 140 with a spacing of 10 would leave it at 150.
		assertEquals(v1.right + s.charSpaceWidth, r.getCursorX());
		// The cursor stays on the first line after one character.
		assertEquals(s.marginTop, r.getCursorY());
		assertTrue(inked(screen.layer.foreground, v1) > 50);

		// Written far from the first stroke, yet the check below expects it laid out right after
		// the first character on the same line.
		write(300, 400, 5000);
		idle(2);
		assertEquals(2, doc.getPages().size());
		Rect v2 = doc.getPages().get(1).getViewRect();
		assertEquals(v1.right + s.charSpaceWidth, v2.left);
		assertEquals(v2.right + s.charSpaceWidth, r.getCursorX());
		assertTrue(inked(screen.layer.foreground, v2) > 50);
	}

	@Test
	public void drawModeRecordsStrokeAndUndoRemovesIt() throws Exception {
		InkDocument doc = start(1);
		// a drawing starts with the default pen (paper colour) action
		assertEquals(1, doc.getPages().size());
		assertEquals(7, doc.getPages().get(0).getMode());
		// This bitmap is fetched once and checked again after drawing and after undo, so the
		// stroke must be drawn into and erased from this same bitmap.
		Bitmap strokes = controller.getRenderer().snapshot(new Rect()).foreground;
		Rect all = new Rect(0, 0, strokes.getWidth(), strokes.getHeight());

		write(100, 100, 1000);
		idle(1);
		assertEquals(2, doc.getPages().size());
		InkPage stroke = doc.getPages().get(1);
		// The stroke is kept as its own page of mode 0 holding exactly one stroke.
		assertEquals(0, stroke.getMode());
		assertEquals(1, stroke.getStrokes().size());
		assertTrue(inked(strokes, all) > 200);
		// in draw mode nothing is laid out as a character
		assertEquals(0, screen.commits);

		controller.undoLastAction();
		// Undo removes the stroke's page, leaving only the mode 7 page, and clears its pixels.
		assertEquals(1, doc.getPages().size());
		assertEquals(7, doc.getPages().get(0).getMode());
		assertEquals(0, inked(strokes, all));
	}

	/** Opening a document replays a character holding an empty stroke, and keeps its pages' pictures. */
	@Test
	public void storedCharacterWithAnEmptyStrokeReplaysAndKeepsItsPicture() {
		InkPage ch = new InkPage(new InkParams(1f));
		Stroke s = new Stroke();
		// y cycles through 0, 30, 60, 90, 120 while x rises by 10 per point, each point with
		// pressure-like value 10 as the third argument.
		for (int i = 0; i < 20; i++) s.addPoint(new StrokePoint(i * 10, (i % 5) * 30, 10));
		ch.addStroke(s);
		// The second stroke has no points; the replay must still draw the first one.
		ch.addStroke(new Stroke());
		ch.computeBounds();
		ch.setViewRect(new Rect(10, 10, 60, 60));
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ch.setBitmap(picture);
		start(0, ch);
		// The page's picture must not be recycled by opening the document.
		assertFalse(picture.isRecycled());
		assertTrue(inked(screen.layer.foreground, ch.getViewRect()) > 20);
	}

	/** 300 px to the right in 3 px steps, so the filter thins it. */
	private void line(long t) {
		controller.onPenDown(100, 150, t);
		// Points lie 3 px apart in x, with y wobbling between 150 and 159 as i % 10 grows.
		for (int i = 1; i < 100; i++) controller.onPenMove(100 + i * 3, 150 + i % 10, t + i * 10);
		controller.onPenUp(400, 160, t + 1000);
	}

	@Test
	public void aDotBeforeAStrokeLeavesTheStrokeFilteredAsAlone() throws Exception {
		InkDocument doc = start(0);
		line(1000);
		idle(1);
		// a dot, then the same line, in one character
		controller.onPenDown(100, 100, 3000);
		controller.onPenMove(102, 101, 3010);
		controller.onPenUp(104, 102, 3020);
		line(3100);
		idle(2);
		// The line alone on page 0 and the line after the dot on page 1, stroke 1, must keep the
		// same number of points.
		assertEquals(doc.getPages().get(0).getStrokes().get(0).getPoints().size(),
				doc.getPages().get(1).getStrokes().get(1).getPoints().size());
	}

	/** Foreground pictures 901 to 903, as picture files named by their ids. */
	private static void pictures() throws Exception {
		List<String> paths = new ArrayList<String>();
		for (int id = 901; id <= 903; id++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".png");
			FileOutputStream out = new FileOutputStream(f);
			// Each picture is an 8×8 blank ARGB bitmap saved as PNG in the cache directory.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			paths.add(f.getPath());
		}
		// The paths go to BitmapCache with an empty map, in id order.
		BitmapCache.init(RuntimeEnvironment.getApplication(), new HashMap<Integer, Integer>(), paths);
	}

	@Test
	public void earlierForegroundPictureStaysUsable() throws Exception {
		InkDocument doc = start(1);
		pictures();
		// Page 0 is the paper page, so the first picture lands at index 1.
		for (int id = 901; id <= 903; id++) controller.addForegroundPicture(id);
		assertEquals(5, doc.getPages().get(1).getMode());
		// Adding the later pictures must leave the first one's bitmap usable.
		assertFalse(doc.getPages().get(1).getBitmap().isRecycled());
	}

	@Test
	public void undoingAStrokeKeepsTheForegroundPictureUnderIt() throws Exception {
		InkDocument doc = start(1);
		pictures();
		controller.addForegroundPicture(901);
		write(100, 100, 1000);
		idle(1);
		controller.undoLastAction();
		// Undo removes only the stroke, leaving the paper page and the picture page.
		assertEquals(2, doc.getPages().size());
		assertFalse(doc.getPages().get(1).getBitmap().isRecycled());
	}
}
