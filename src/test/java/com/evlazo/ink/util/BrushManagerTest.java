/*
 * Round-trips a text-mode document through BrushManager's saveInk and loadScaledInk and compares
 * the loaded settings, pen and every page, stroke and point with the original. The document is
 * built by driving a PenInkController without a view, and one point is pushed to the top of the
 * pressure and radius range before saving.
 */
package com.evlazo.ink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.evlazo.ink.listener.DrawListener;
import com.evlazo.ink.model.DeviceInfo;
import com.evlazo.ink.model.InkDocument;
import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.InkStyle;
import com.evlazo.ink.model.Snapshot;
import com.evlazo.ink.model.StrokePoint;
import com.evlazo.ink.render2.PenInkController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrushManagerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A listener that ignores every callback, so the controller can run without a view.
	 */
	private static final DrawListener NO_VIEW = new DrawListener() {
		public void onRectInvalidated(Rect dirty) {}
		public void onLayerChanged(Snapshot s) {}
		public void onBitmapChanged(Bitmap b) {}
	};

	private static void write(PenInkController c, float x, float y, long t) {
		c.onPenDown(x, y, t);
		for (int i = 1; i < 15; i++) {
			// The y offset cycles 0, 20, 40, 60 with i % 4, one point every 12 ms.
			c.onPenMove(x + i * 7, y + (i % 4) * 20, t + i * 12);
		}
		c.onPenUp(x + 100, y + 90, t + 180);
		// Called after each pen up; the page count asserted below shows that each call leaves one
		// character page.
		c.finishWriting();
	}

	@Test
	public void savedInkLoadsBackWithSamePages() {
		InkStyle style = new InkStyle(1f);
		style.bounds.set(0, 0, 640, 900);
		style.paddingRect.set(0, 0, 640, 900);
		// Set to 1 so that the check below can see the value survive the round trip.
		style.textOri = 1;
		InkParams pen = new InkParams(1f);
		pen.color = 0xff3366cc;
		InkDocument doc = new InkDocument(pen, style, new DeviceInfo());
		PenInkController c = new PenInkController(RuntimeEnvironment.getApplication(), doc, NO_VIEW, true, null);
		c.stop();
		// two characters, a line break, another character
		write(c, 50, 60, 1000);
		write(c, 200, 80, 3000);
		c.addNewline();
		write(c, 120, 300, 5000);
		// Two characters, the newline and one more character give four pages.
		assertEquals(4, doc.getPages().size());
		// the top of the pressure and radius range
		StrokePoint hard = doc.getPages().get(0).getStrokes().get(0).getPoints().get(1);
		// The value must come back unchanged, as the exact comparison below requires.
		hard.pressure = 255;
		hard.radius = 300;

		String file = dir.getRoot() + "/note.ink";
		// Uses the shared instance and a file in a temporary folder removed after the test.
		assertTrue(BrushManager.getInstance().saveInk(doc, file));
		InkDocument back = BrushManager.getInstance().loadScaledInk(file);

		assertNotNull(back);
		assertEquals(doc.getSettings().lineHeight, back.getSettings().lineHeight);
		assertEquals(doc.getSettings().textOri, back.getSettings().textOri);
		assertEquals(doc.getSettings().paddingRect, back.getSettings().paddingRect);
		assertEquals(pen.color, back.getParams().color);
		// Alpha is never set here; the loaded pen must report 255.
		assertEquals(255, back.getParams().alpha);
		assertEquals(doc.getPages().size(), back.getPages().size());
		for (int i = 0; i < doc.getPages().size(); i++) {
			InkPage a = doc.getPages().get(i);
			InkPage b = back.getPages().get(i);
			assertEquals(a.getMode(), b.getMode());
			assertEquals(a.getViewRect(), b.getViewRect());
			// Scales must agree within 0.011.
			assertEquals(a.getScale(), b.getScale(), 0.011f);
			assertEquals(a.getScaleY(), b.getScaleY(), 0.011f);
			assertEquals(a.getParams().penType, b.getParams().penType);
			assertEquals(a.getStrokes().size(), b.getStrokes().size());
			for (int k = 0; k < a.getStrokes().size(); k++) {
				assertEquals(a.getStrokes().get(k).getPoints().size(), b.getStrokes().get(k).getPoints().size());
				for (int j = 0; j < a.getStrokes().get(k).getPoints().size(); j++) {
					StrokePoint p = a.getStrokes().get(k).getPoints().get(j);
					StrokePoint q = b.getStrokes().get(k).getPoints().get(j);
					// x and y are compared after truncation to int, so 57.6 and 57.2 both match as
					// 57; pressure and radius must match exactly.
					assertEquals((int) p.x, (int) q.x);
					assertEquals((int) p.y, (int) q.y);
					assertEquals(p.pressure, q.pressure, 0f);
					assertEquals(p.radius, q.radius, 0f);
				}
			}
		}
		// Index 2 is the newline, stored as a page of mode 2.
		assertEquals(2, doc.getPages().get(2).getMode());
	}
}
