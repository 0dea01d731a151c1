/*
 * Lays out handwritten ink items one after another like characters on a lined page, draws each
 * onto an off-screen stroke bitmap, and returns a Snapshot of the overlay and stroke bitmaps with
 * the rectangle that changed. In the main path, addScaledItem shrinks an item to fit the line
 * height and adjusts its pen widths. cloneAndRender then draws it at the origin of the scratch
 * target bitmap and copies that region into its slot on the stroke canvas, and layoutItem advances
 * the shared cursor, wraps to a new line or column and draws the grid segment under it. The
 * cursor, the style settings and the stroke canvas are shared by the add, remove and layout
 * methods, so items are placed one after another at the cursor and removed from the end.
 * resetSession redirects drawing into a temporary document and bitmap; release, which needs a
 * prior resetSession, switches back and restores the saved cursor and pen parameters.
 */
package com.evlazo.ink.render2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.evlazo.ink.model.InkDocument;
import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.InkStyle;
import com.evlazo.ink.model.Snapshot;
import com.evlazo.ink.model.StrokePoint;
import com.evlazo.ink.render.PaintHelper;
import com.evlazo.ink.render.RendererCache;
import com.evlazo.ink.render.StrokeRenderer;
import com.evlazo.ink.util.StrokeFilter;
import com.evlazo.ink.config.AppConfig;
import com.evlazo.ink.bitmap.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NoteRenderer
{
	/**
	 * Document that receives new pages; after resetSession it is the temporary copy until release
	 * puts the original back.
	 */
	private InkDocument session = null;
	/**
	 * Document given to the constructor or setSession; resetSession copies from it and release
	 * restores it.
	 */
	private InkDocument originalSession = null;
	/**
	 * Created on the first resetSession from the original and only cleared on later calls, so it
	 * is reused rather than rebuilt.
	 */
	private InkDocument tempSession = null;

	private Bitmap strokeBitmap = null; // off-screen stroke bitmap
	/**
	 * Holds the stroke bitmap allocated by setSession while strokeBitmap points at tempBitmap, so
	 * release can rebind the stroke canvas to it.
	 */
	private Bitmap backupBitmap = null;
	/**
	 * Bitmap drawn on between resetSession and release, sized to match backupBitmap.
	 */
	private Bitmap tempBitmap = null;
	private Canvas tempCanvas = null;
	/**
	 * Off-screen stroke canvas. Wrapper around strokeBitmap
	 */
	private Canvas strokeCanvas;
	/**
	 * Scratch bitmap on which items are rendered before being copied onto the stroke canvas.
	 */
	public Bitmap targetBitmap = null;
	/**
	 * Canvas wrapping targetBitmap
	 */
	private Canvas baseCanvas;
	private Bitmap overlayBitmap = null;// Overlay Bitmap
	/**
	 * Overlay canvas for background image.
	 */
	private Canvas overlayCanvas;
	private Paint strokePaint;// Paint for line drawing
	private Paint bitmapPaint;// Paint for bitmap drawing

	/**
	 * Pen parameters of the current document; addScaledItem and cloneAndRender read its scale and
	 * pen widths.
	 */
	private InkParams penState;
	private InkStyle settings;
	private Rect bounds;

	/**
	 * Grid line positions along the advancing axis, rebuilt by buildGridPositions on each
	 * setSession.
	 */
	private List<Integer> gridPositions = new ArrayList<>();// Positions of the grid lines
	private List<Integer> markPositions = new ArrayList<>();// Positions of the lines started by line breaks

	/**
	 * Both cursor fields are moved by layoutItem, by computeItemRect when fixed width is on, and
	 * by restoreLast and removeLastItem.
	 */
	private int cursorX = 10;// The next position of x-coordinate to draw.
	private int cursorY = 10;// The next position of y-coordinate to draw.

	private int savedX = 10;// the last position of x-coordinate saved.
	private int savedY = 10;// the last position of y-coordinate saved.
	private int spacing = 10;
	// Canvas width, height for drawing
	private int canvasWidth = 640;
	/**
	 * canvasWidth and this value are overwritten with the padding rect size in setSession, which
	 * the constructor calls last, so these defaults do not reach any layout.
	 */
	private int canvasHeight = 960;

	/**
	 * Copy of the original document's pen parameters taken by resetSession; it stays null until
	 * then, and release only restores it when set.
	 */
	private InkParams savedState = null;

	/**
	 * this.session is assigned before setSession runs, so setSession sees the same document and
	 * does not recycle its page bitmaps. The target bitmap becomes the scratch surface for
	 * cloneAndRender and is later recycled by recycleBitmaps; the overlay is sized to the settings
	 * bounds, not the padding rect.
	 */
	public NoteRenderer(InkDocument session, Bitmap target) {
		this.session = session;
		originalSession = session;

		settings = session.getSettings();

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(settings.bgLineWidth);
		strokePaint.setColor(settings.bgLineColor);
		strokePaint.setAntiAlias(true);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		settings = session.getSettings();
		penState = session.getParams();

		bounds = session.getSettings().bounds;

		targetBitmap = target;
		baseCanvas = new Canvas(targetBitmap);
		overlayBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(overlayBitmap);

		setSession(session);
	}

	/**
	 * Draws every grid line from the first one past the margin up to the cursor coordinate, one
	 * lineHeight apart, and returns the band they cover. For textOri 1 with marginTop 10,
	 * lineHeight 40 and cursor 95, lines go at y 50 and 90, the loop stops at 130, and the dirty
	 * rect runs down to 130. textOri 3 walks leftward from the right edge while the position stays
	 * at or beyond the cursor. Nothing is drawn and an empty rect comes back when pageMode is 1 or
	 * lines are hidden.
	 */
	private Rect drawGridLines(Canvas canvas, int cursor) {
		Rect dirty = new Rect();
		if (settings.pageMode == 1 || !settings.bgLineVisible)
			return dirty;

		if (settings.textOri == 1) {
			int i = settings.marginTop + settings.lineHeight;
			while (i <= cursor) {
				canvas.drawLine(settings.marginLeft, i, canvasWidth - settings.marginRight, i, strokePaint);
				i += settings.lineHeight;
			}
			dirty = new Rect(settings.paddingRect.left, 0, settings.paddingRect.right, i);
		} else if (settings.textOri == 3) {
			int i = settings.paddingRect.width() - settings.marginRight - settings.lineHeight;
			while (i >= cursor) {
				canvas.drawLine(i, settings.marginTop, i, canvasHeight - settings.marginBottom, strokePaint);
				i -= settings.lineHeight;
			}
			dirty = new Rect(i, settings.paddingRect.top, settings.paddingRect.width(), settings.paddingRect.bottom);
		} else {
			int i = settings.marginLeft + settings.lineHeight;
			while (i <= cursor) {
				canvas.drawLine(i, settings.marginTop, i, canvasHeight - settings.marginBottom, strokePaint);
				i += settings.lineHeight;
			}
			dirty = new Rect(0, settings.paddingRect.top, i, settings.paddingRect.bottom);
		}
		return dirty;
	}

	/**
	 * Erases a band of bgLineWidth + 2 pixels on each side of every line position from start to
	 * cursor, stepping by lineHeight; with bgLineWidth 1 each band is 6 pixels across. It has the
	 * same early exit as drawGridLines, and textOri 3 and the default case both clear vertical
	 * bands.
	 */
	private Rect clearGridLines(Canvas canvas, int start, int cursor)
	{
		Rect dirty = new Rect();
		if (settings.pageMode == 1 || !settings.bgLineVisible)
			return dirty;

		int w = settings.bgLineWidth + 2;
		if (settings.textOri == 1) {
			for (int i = start; i <= cursor; i += settings.lineHeight) {
				Rect r1 = new Rect(settings.marginLeft, i - w, settings.paddingRect.width() - settings.marginRight, i + w);
				PaintHelper.getInstance().clearRect(canvas, r1);
			}
			dirty = new Rect(settings.paddingRect.left, start - w, settings.paddingRect.right, cursor + w);
		} else if (settings.textOri == 3) {
			for (int i = start; i <= cursor; i += settings.lineHeight) {
				Rect r1 = new Rect(i - w, settings.marginTop, i + w, settings.paddingRect.height() - settings.marginBottom);
				PaintHelper.getInstance().clearRect(canvas, r1);
			}
			dirty = new Rect(start - w, settings.paddingRect.top, cursor + w, settings.paddingRect.bottom);
		} else {
			for (int i = start; i <= cursor; i += settings.lineHeight) {
				Rect r1 = new Rect(i - w, settings.marginTop, i + w, settings.paddingRect.height() - settings.marginBottom);
				PaintHelper.getInstance().clearRect(canvas, r1);
			}
			dirty = new Rect(start - w, settings.paddingRect.top, cursor + w, settings.paddingRect.bottom);
		}
		return dirty;
	}

	/**
	 * Grows only the right and bottom edges; left and top stay put, so the rect extends toward
	 * increasing coordinates only.
	 */
	private static Rect expandRect(Rect r1, int size) {
		return new Rect(r1.left, r1.top, r1.right + size, r1.bottom + size);
	}

	/**
	 * Works out where an item goes relative to the cursor from its bounds and center, both scaled
	 * by scaleByLine. Both sides are raised to at least 15 percent of lineHeight, rounded and
	 * never below 4, so lineHeight 40 gives 6. With fixed width on, the cursor itself is shifted
	 * to center the item in a cell 0.7 lineHeight wide, so this call moves cursorX or cursorY. Any
	 * textOri other than 1, 2 or 3 yields an empty rect at the origin.
	 */
	private Rect computeItemRect(InkPage item, float scaleByLine) {
		int w = item.getBounds().width();
		int h = item.getBounds().height();

		// Resize = ink page bounds * scale
		w = (int) (w * scaleByLine);
		h = (int) (h * scaleByLine);

		item.computeCenter();
		int x = item.getCenterX();
		int y = item.getCenterY();
		x = (int) (x * scaleByLine);
		y = (int) (y * scaleByLine);

		int sz = (int) (settings.lineHeight * 0.15f + 0.5f);
		if (sz < 4) {
			sz = 4;
		}
		if (w < sz) {
			w = sz;
		}
		if (h < sz) {
			h = sz;
		}

		// First guess at the vertical offset, where short items sit lower. With lineHeight 40 and
		// h 10, 10 is under 16, so the offset is 30 / 1.5 = 20.
		int yOffset;
		if (h < settings.lineHeight * 0.4f) {
			yOffset = (int) ((settings.lineHeight - h) / 1.5f);
		} else {
			yOffset = (int) ((settings.lineHeight - h) / 1.2f);
		}
		int xOffset = (int) ((settings.lineHeight - w) / 1.2f);

		try {
			// The guess is blended 60/40 with an offset taken from the scaled center, and xOffset
			// comes from the center alone; lineHeight 40, y 20 and guess 20 give (20 - 10) * 0.4 +
			// 12 = 16.
			yOffset = (int) ((settings.lineHeight / 2 - y / 2) * 0.4 + yOffset * 0.6);
			xOffset = settings.lineHeight / 2 - x / 2;

		} catch (Exception ex) {
		}

		int l, t, r, b;

		if (settings.textOri == 1) {
			// A lone small stroke, under lineHeight / 2.5 on both sides, is pushed down to sit on
			// the row's bottom edge.
			if (item.getStrokes().size() == 1 && h < settings.lineHeight / 2.5 && w < settings.lineHeight / 2.5)
				yOffset = settings.lineHeight - h;
			if (settings.isFixWidth) {
				// The compound assignment truncates the float result back to int.
				cursorX += (settings.lineHeight * 0.7f - w) / 2.0f;
			}
			l = cursorX;
			t = cursorY + yOffset;
			r = l + w;
			b = t + h;
		} else if (settings.textOri == 3) {
			if (settings.isFixWidth) {
				cursorY += (settings.lineHeight * 0.7f - h) / 2.0f;
			}
			l = cursorX + xOffset;
			t = cursorY;
			r = l + w;
			b = t + h;
		} else if (settings.textOri == 2) {
			if (settings.isFixWidth) {
				cursorY += (settings.lineHeight * 0.7f - h) / 2.0f;
			}
			l = cursorX + xOffset;
			t = cursorY;
			r = l + w;
			b = t + h;
		} else {
			l = 0;
			t = 0;
			r = 0;
			b = 0;
		}
		return new Rect(l, t, r, b);
	}

	/**
	 * Draws only when lines are visible and pageMode is 0; callers still compute their dirty rect
	 * either way.
	 */
	private void drawSegment(Canvas canvas, int sx, int sy, int dx, int dy) {
		if (settings.bgLineVisible && settings.pageMode == 0)
			canvas.drawLine(sx, sy, dx, dy, strokePaint);
	}

	/**
	 * Hands the item to the renderer that RendererCache holds for its params; returns false and
	 * draws nothing if the cache or a matching renderer is absent.
	 */
	private static boolean drawItem(Canvas canvas, InkPage item) {

		boolean result = false;
		if (RendererCache.getInstance() != null) {

			StrokeRenderer renderer = RendererCache.getInstance().getRenderer(item.getParams());
			if (renderer != null) {

				renderer.drawStrokes(canvas, item);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Moves the cursor past an item and returns the rect that needs redrawing, which is the item's
	 * own view rect unless a line or column changes. An item of mode 2 jumps straight to the start
	 * of the next row (textOri 1), the column to the left (3) or the column to the right (2). Any
	 * other item advances by 0.7 lineHeight with fixed width, or else by its view width or height
	 * plus the character spacing, and then wraps once it passes the far margin less 0.6
	 * lineHeight.
	 */
	private Rect layoutItem(InkPage item) {
		int remY, remX;
		Rect dirtyGird = new Rect(item.getViewRect());
		remX = cursorX;
		remY = cursorY;

		if (item.getMode() == 2) {

			if (settings.textOri == 1) {
				cursorX = settings.marginLeft;
				cursorY += settings.lineHeight;
				dirtyGird = new Rect(settings.paddingRect.left, cursorY, settings.paddingRect.right, cursorY + settings.lineHeight + 5);

				drawNextLine();

				markPositions.add(cursorY + settings.lineHeight);

			} else if (settings.textOri == 3) {

				cursorY = settings.marginTop;
				cursorX -= settings.lineHeight;

				dirtyGird = new Rect(cursorX - settings.lineHeight - 5, settings.paddingRect.top, cursorX, settings.paddingRect.bottom);

				drawCurrentSegment();
				markPositions.add(cursorX);
			} else if (settings.textOri == 2) {
				cursorY = settings.marginTop;
				cursorX += settings.lineHeight;

				dirtyGird = new Rect(cursorX, settings.paddingRect.top, cursorX + settings.lineHeight + 5, settings.paddingRect.bottom);

				markPositions.add(cursorX + settings.lineHeight);
				drawCurrentSegment();
			}

		} else {

			int width = item.getViewRect().width();
			int height = item.getViewRect().height();

			if (settings.textOri == 1) {

				if (settings.isFixWidth) {
					cursorX += settings.lineHeight * 0.7f;
				} else {

					cursorX += (width + settings.getCharSpaceWidth());
				}

				// newLine?
				if (cursorX > canvasWidth - settings.marginRight - (settings.lineHeight * 0.6f)) {
					// Wrap threshold example: canvasWidth 640, marginRight 20 and lineHeight 40
					// give 640 - 20 - 24 = 596. The cursor returns to the left margin and drops
					// one line, and the dirty rect spans from the old row to one line below the
					// new one.
					cursorX = settings.marginLeft;
					cursorY += settings.lineHeight;
					dirtyGird = new Rect(settings.paddingRect.left, remY, settings.paddingRect.right, cursorY + settings.lineHeight + 5);

					drawCurrentSegment();

					markPositions.add(cursorY + settings.lineHeight);
				}
			} else if (settings.textOri == 3) {

				if (settings.isFixWidth) {
					cursorY += settings.lineHeight * 0.7f;
				} else {
					cursorY += (height + settings.getCharSpaceWidth());
				}

				// NewCol?
				if (cursorY > canvasHeight - settings.marginBottom - (settings.lineHeight * 0.6f)) {
					// Columns run leftward here, so wrapping moves cursorX back by one lineHeight,
					// and the dirty rect reaches from left of the old column to just past the new
					// one.
					cursorY = settings.marginTop;
					cursorX -= (settings.lineHeight);
					dirtyGird = new Rect(remX - settings.lineHeight - 5, settings.paddingRect.top, cursorX + 5, settings.paddingRect.bottom);
					drawCurrentSegment();

					markPositions.add(cursorX);
				}
			} else if (settings.textOri == 2) {

				if (settings.isFixWidth) {
					cursorY += settings.lineHeight * 0.7f;
				} else {
					cursorY += (height + settings.getCharSpaceWidth());
				}

				if (cursorY > canvasHeight - settings.marginBottom - (settings.lineHeight * 0.6f)) {

					cursorY = settings.marginTop;
					cursorX += (settings.lineHeight);

					dirtyGird = new Rect(remX, settings.paddingRect.top, cursorX + settings.lineHeight + 5, settings.paddingRect.bottom);

					drawCurrentSegment();
					markPositions.add(cursorX + settings.lineHeight + 5);
				}
			}
		}

		// Redraws the line closing the row or column the cursor is now in, whether or not it
		// wrapped.
		drawCurrentSegment();
		return dirtyGird;
	}

	/**
	 * Rounds a coordinate down to the start of the line it falls in by integer division. For
	 * textOri 1 with marginTop 10 and lineHeight 40, 95 gives (85 / 40) * 40 + 10 = 90. textOri 3
	 * counts the steps from the right edge instead of the left margin.
	 */
	private int snapToGrid(int n) {
		if (settings.textOri == 1) {
			return (n - settings.marginTop) / settings.lineHeight * settings.lineHeight + settings.marginTop;
		} else if (settings.textOri == 3) {
			return settings.paddingRect.width() - (settings.paddingRect.width() + settings.marginRight - n) / settings.lineHeight * settings.lineHeight
					- settings.lineHeight - settings.marginRight;
		} else {
			return (n - settings.marginLeft) / settings.lineHeight * settings.lineHeight + settings.marginLeft;
		}
	}

	/**
	 * Renders a smoothed copy of the item and returns a point-filtered copy that carries the view
	 * rect and scales; the filtered copy is what gets laid out and stored. The view rect is the
	 * item's own when absoluteRect is true; otherwise computeItemRect places it at the cursor. The
	 * smoothed item is drawn on the scratch target bitmap, offset by its max pen width, and that
	 * region is then scaled into the view rect on the stroke canvas.
	 */
	private InkPage cloneAndRender(InkPage item, boolean absoluteRect) {

		InkPage smoothedItem = StrokeSmoother.getInstance().smoothDrawing(item);
		smoothedItem.setBounds(item.getBounds());

		InkPage filteredItem = StrokeFilter.getInstance().filterPoints(item);

		Rect viewRect;
		if (absoluteRect)
			viewRect = item.getViewRect();
		else {
			float scaleByLine = item.getScale();
			float scaleByRatio = this.penState.scale;
			viewRect = computeItemRect(smoothedItem, scaleByLine);
		}
		smoothedItem.setViewRect(viewRect);
		smoothedItem.setBounds(item.getBounds());
		filteredItem.setViewRect(viewRect);
		filteredItem.setScale(item.getScale());
		filteredItem.setScaleY(item.getScaleY());

		int width = 1;
		int height = 1;
		int maxWidth = 1;

		width = smoothedItem.getBounds().width();
		height = smoothedItem.getBounds().height();
		if (width <= penState.minPenWidth * 3) {
			width = penState.minPenWidth;
		}

		if (height <= penState.minPenWidth * 3) {
			height = penState.minPenWidth;
		}

		// The margin around the drawn item is 1.5 times the max pen width, raised to at least 20 /
		// scale: max width 10 at scale 1 gives 15, which is lifted to 20.
		maxWidth = penState.maxPenWidth * 3 / 2;
		if (maxWidth < 20 / penState.scale)
			maxWidth = (int) (20 / penState.scale);

		// Clears only the scratch region about to be copied, sized to the item bounds plus that
		// margin.
		Rect bounds1 = new Rect(0, 0, smoothedItem.getBounds().width() + maxWidth, maxWidth + smoothedItem.getBounds().height());
		baseCanvas.drawRect(bounds1, PaintHelper.getInstance().clearPaint);
		// The item is drawn its max pen width in from the corner, so its ink is not cut off.
		baseCanvas.save();
		baseCanvas.translate(smoothedItem.getParams().maxPenWidth, smoothedItem.getParams().maxPenWidth);
		drawItem(baseCanvas, smoothedItem);
		baseCanvas.restore();

		strokeCanvas.drawBitmap(targetBitmap, bounds1, filteredItem.getViewRect(), bitmapPaint);
		// Clears the scratch area afterwards, using the item bounds widened right and down by a
		// line height, so the next item starts on a blank surface.
		PaintHelper.getInstance().clearRect(baseCanvas, expandRect(item.getBounds(), settings.lineHeight));

		return filteredItem;
	}

	/**
	 * Lists line positions from the first one past the margin up to the padding rect size, one
	 * lineHeight apart, for the textOri in effect.
	 */
	private void buildGridPositions() {
		gridPositions.clear();
		if (settings.textOri == 1) {
			int h = settings.paddingRect.height();
			int y = settings.marginTop + settings.lineHeight;
			while (y <= h) {
				gridPositions.add(y);
				y += settings.lineHeight;
			}
		} else if (settings.textOri == 3) {

			int w = settings.paddingRect.width();
			int x = settings.paddingRect.width() - settings.marginRight - settings.lineHeight;

			while (x >= w) {
				gridPositions.add(x);
				x -= settings.lineHeight;
			}
		} else {
			int w = settings.paddingRect.width();
			int x = settings.marginLeft + settings.lineHeight;
			while (x <= w) {
				gridPositions.add(x);
				x += settings.lineHeight;
			}

		}
	}

	/**
	 * For textOri 1 and the default case, draws every grid line up to one line plus 5 pixels past
	 * the cursor; for textOri 3 only the current column line is drawn.
	 */
	private Rect drawNextLine() {
		if (settings.textOri == 1) {
			return drawGridLines(strokeCanvas, cursorY + settings.lineHeight + 5);
		} else if (settings.textOri == 3) {
			return this.drawCurrentSegment();
		} else {
			return drawGridLines(strokeCanvas, cursorX + settings.lineHeight + 5);
		}
	}

	/**
	 * Draws the line that closes the cursor's row (at cursorY + lineHeight) or column. It returns
	 * that row or column area plus twice the line width, so the caller's redraw covers the stroke.
	 * In pageMode 1 it draws nothing and returns an empty rect.
	 */
	private Rect drawCurrentSegment() {
		Rect dirty;
		if (settings.pageMode == 1) {
			dirty = new Rect();
		} else if (settings.textOri == 1) {
			drawSegment(strokeCanvas, settings.marginLeft, cursorY + settings.lineHeight, canvasWidth - settings.marginRight, cursorY + settings.lineHeight);
			dirty = new Rect(settings.marginLeft, cursorY, settings.paddingRect.width() - settings.marginRight, cursorY + settings.lineHeight
					+ settings.bgLineWidth * 2);
		} else if (settings.textOri == 3) {
			drawSegment(strokeCanvas, cursorX, settings.marginTop, cursorX, canvasHeight - settings.marginBottom);
			dirty = new Rect(cursorX - settings.lineHeight, settings.marginTop, cursorX + settings.bgLineWidth * 2, settings.paddingRect.height()
					- settings.marginBottom);
		} else {
			drawSegment(strokeCanvas, cursorX + settings.lineHeight, settings.marginTop, cursorX + settings.lineHeight, canvasHeight - settings.marginBottom);
			dirty = new Rect(cursorX, settings.marginTop, cursorX + settings.lineHeight + settings.bgLineWidth * 2, settings.paddingRect.height()
					- settings.marginBottom);
		}
		return dirty;
	}

	/**
	 * Clears grid lines between two and three line heights ahead of the cursor; the range ends one
	 * pixel short of the third line, so a grid-aligned cursor clears exactly one line.
	 * removeLastItem uses it after moving the cursor back a line.
	 */
	private Rect clearGridLinesAhead() {
		Rect dirty;
		if (settings.textOri == 1) {
			dirty = clearGridLines(strokeCanvas, cursorY + settings.lineHeight * 2, cursorY + settings.lineHeight * 3 - 1);
		} else if (settings.textOri == 3) {
			dirty = clearGridLines(strokeCanvas, cursorX - settings.lineHeight * 2, cursorX - settings.lineHeight - 1);
		} else {
			dirty = clearGridLines(strokeCanvas, cursorX + settings.lineHeight * 2, cursorX + settings.lineHeight * 3 - 1);
		}
		return dirty;
	}

	/**
	 * Pairs the overlay and the current stroke bitmap with the dirty rect; after resetSession the
	 * stroke bitmap is the temporary one.
	 */
	public final Snapshot snapshot(Rect dirty) {
		return new Snapshot(overlayBitmap, strokeBitmap, dirty);
	}

	/**
	 * Replaces the document. It recycles the page bitmaps of the document it replaces (not of the
	 * one given), reads the layout settings, resets the cursor, and allocates a fresh, cleared
	 * stroke bitmap the size of the padding rect.
	 */
	public final Snapshot setSession(InkDocument session) {
		if (this.session != session)
			this.session.recyclePageBitmaps();

		this.session = session;
		originalSession = session;
		settings = this.session.getSettings();
		penState = this.session.getParams();
		bounds = this.session.getSettings().bounds;
		canvasWidth = this.session.getSettings().paddingRect.width();
		canvasHeight = this.session.getSettings().paddingRect.height();

		cursorX = settings.marginLeft;
		cursorY = settings.marginTop;
		resetCursor();
		// The previous stroke bitmap is recycled before a new one replaces it, so a Snapshot still
		// holding it must not be drawn afterwards.
		if (strokeBitmap != null && !strokeBitmap.isRecycled())
			strokeBitmap.recycle();

		strokeBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		// backupBitmap points at the new bitmap so release can return to it after a temporary
		// session.
		backupBitmap = strokeBitmap; // default bitmap object.
		strokeCanvas = new Canvas(strokeBitmap);

		strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Draws the initial grid lines, then rebuilds the grid positions and clears the line
		// marks.
		drawNextLine();
		buildGridPositions();
		markPositions.clear();

		return snapshot(settings.paddingRect);
	}

	/**
	 * Starts a temporary session. The pen params and cursor are saved for release, the cursor goes
	 * back to the start, and drawing and new pages are redirected to tempSession and tempBitmap
	 * until release, leaving the original document and its stroke bitmap untouched meanwhile.
	 */
	public final void resetSession() {

		savedState = new InkParams(originalSession.getParams());
		savedX = cursorX;
		savedY = cursorY;
		resetCursor();

		if (tempSession == null)
			tempSession = new InkDocument(originalSession);
		else
			tempSession.clearPages();

		// The temporary bitmap is reused when it is still valid and the same size as backupBitmap;
		// it is rebuilt if recycled, or if setSession changed the size.
		if (tempBitmap == null || tempBitmap.isRecycled()) {
			tempBitmap = Bitmap.createBitmap(backupBitmap.getWidth(), backupBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		} else if (tempBitmap.getWidth() != backupBitmap.getWidth() || tempBitmap.getHeight() != backupBitmap.getHeight()) {
			AppConfig.recycleBitmap(tempBitmap);
			tempBitmap = Bitmap.createBitmap(backupBitmap.getWidth(), backupBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}

		// release sets tempCanvas to null, so the next call wraps the bitmap in a new Canvas.
		if (tempCanvas == null) {
			tempCanvas = new Canvas(tempBitmap);

		} else {
			tempCanvas.setBitmap(tempBitmap);
		}
		PaintHelper.getInstance().clearCanvas(tempCanvas);

		session = tempSession;

		strokeBitmap = tempBitmap;
		strokeCanvas.setBitmap(strokeBitmap);
	}

	public final void setPenType(int type) {
		session.getParams().penType = type;
	}

	/**
	 * Draws a smoothed copy at the item's own coordinates straight onto the stroke canvas, with no
	 * layout or cursor movement; when record is set, the unsmoothed item is stored.
	 */
	public final void addItemAndRender(InkPage item, boolean record) {

		InkPage smoothedItem = StrokeSmoother.getInstance().smoothDrawing(item);
		smoothedItem.setBounds(item.getBounds());

		drawItem(strokeCanvas, smoothedItem);
		if (record)
			session.addPage(item);
	}

	/**
	 * Stores a point-filtered copy with its own copy of the current pen params, so later pen
	 * changes do not alter it; nothing is drawn.
	 */
	public final void addItem(InkPage item) {
		InkPage filteredItem = StrokeFilter.getInstance().filterPoints(item);
		filteredItem.setParams(new InkParams(session.getParams()));
		session.addPage(filteredItem);
	}

	/**
	 * penState is read back from the document, so it refers to whatever the document holds after
	 * setParams.
	 */
	public final void setPenState(InkParams penState) {
		session.setParams(penState);
		this.penState = session.getParams();
	}

	public final void setAutoAlign(boolean autoAlign) {
		settings.isFixWidth = autoAlign;
	}

	/**
	 * Returns false and changes nothing if the bitmap is null or recycled. Otherwise it records
	 * the type, plus the resource id for type 1 or the picture name for type 2, and stretches the
	 * bitmap over the whole overlay; type 0 fills the overlay with the stored back color instead.
	 */
	public final boolean setBackground(Bitmap bitmap, int bgType, int backRes, String bgPicName) {
		boolean result = false;
		if (bitmap != null && !bitmap.isRecycled()) {
			session.getSettings().bgType = bgType;
			result = true;

			if (bgType == 1)
				session.getSettings().backResId = backRes;
			else if (bgType == 2)
				session.getSettings().bgPicName = bgPicName;

			int backColor = settings.backColor;
			if (settings.bgType != 0 && bitmap != null && !bitmap.isRecycled() && overlayBitmap != null && !overlayBitmap.isRecycled()) {
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				Rect dest = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
				overlayCanvas.drawBitmap(bitmap, src, dest, bitmapPaint);
			} else {
				overlayCanvas.drawColor(settings.backColor);
			}
		}
		return result;
	}

	/**
	 * Draws the decoded image at its natural size at the stroke canvas's top-left corner, then
	 * recycles it. Returns true only when decoding succeeded; a missing file, a null path or any
	 * exception yields false.
	 */
	public final boolean loadBitmapFile(String picPath) {
		// draw an image file onto the stroke canvas
		boolean result = false;
		try {
			if (picPath != null && picPath != "") {
				File file = new File(picPath);
				if (file != null && file.exists()) {

					Bitmap bitmap = BitmapFactory.decodeFile(picPath);
					if (bitmap != null) {
						Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
						Rect dest = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
						strokeCanvas.drawBitmap(bitmap, src, dest, bitmapPaint);
						bitmap.recycle();
						result = true;
					}
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Shrinks a freshly drawn item to character size, places it at the cursor and stores it. The
	 * line scale is lineHeight / min(canvasWidth, 640 / scale) * 1.2, capped so the item's longer
	 * side is at most 0.75 lineHeight; the strokes are then scaled by the square root of that
	 * value.
	 */
	public final Snapshot addScaledItem(InkPage item) {
		float scale;
		float bound = 4.0f;

		scale = penState.scale;

		item.computeBounds();
		int w = 0;

		if (item.getBounds().width() > item.getBounds().height())
			w = item.getBounds().width();
		else
			w = item.getBounds().height();

		int width = (int) (640 / scale);
		width = canvasWidth < width ? canvasWidth : width;
		// Example: lineHeight 40, scale 1 and canvasWidth 600 give width 600 and 40 / 600 * 1.2 =
		// 0.08. An item 400 wide would then reach 0.8 line heights, so the value becomes 40 / 400
		// * 0.75 = 0.075, and the strokes scale by about 0.274.
		float scaleByLine = settings.lineHeight / (float) width * 1.2f;
		if (w * scaleByLine / settings.lineHeight > 0.75f)
			scaleByLine = (float) settings.lineHeight / w * 0.75f;

		InkPage scaledItem = new InkPage(item);

		float scaleByRatio = (float) Math.sqrt(scaleByLine);
		scaledItem.scaleStrokes(scaleByRatio, scaleByRatio);
		scaledItem.computeBounds();
		// Moves the scaled strokes so their bounds start at the origin, where cloneAndRender draws
		// them on the scratch bitmap.
		scaledItem.translate(-scaledItem.getBounds().left, -scaledItem.getBounds().top);
		scaledItem.setScale(scaleByRatio);
		// bound is four line heights as a fraction of the settings bounds width, and it is stored
		// as the Y scale on both the scaled and the small copy.
		bound = settings.lineHeight * 4.0f / session.getSettings().bounds.width();

		int maxWidth = scaledItem.getParams().maxPenWidth;
		// The maximum pen width is reduced only for applySettings and is put back right after, so
		// scaledItem keeps its original maximum. With bound 0.4 and curveParam4 50 the factor is
		// 0.4*1.25*50/50 = 0.5.
		scaledItem.getParams().maxPenWidth = (int) (scaledItem.getParams().maxPenWidth * (bound * 1.25 * penState.curveParam4 / 50.0));
		// When the line height is large relative to scale, the reduced max pen width is kept at
		// least 8 / scale.
		if (settings.lineHeight / session.getParams().scale > 60)
			scaledItem.getParams().maxPenWidth = (int) (scaledItem.getParams().maxPenWidth < 8 / session.getParams().scale ? 8 / session.getParams().scale : scaledItem.getParams().maxPenWidth);

		scaledItem.setScaleY(bound);
		InkPage smallItem = StrokeSmoother.getInstance().applySettings(scaledItem, scaledItem.getParams());

		// restore max pen size
		scaledItem.getParams().maxPenWidth = maxWidth;

		smallItem.computeBounds();
		maxWidth = scaledItem.getParams().maxPenWidth;

		// Each point's width is raised to the min pen width divided by the stroke scale, rounded,
		// so thin lines stay visible after shrinking: min width 1 at ratio 0.274 gives 4.
		int minWidth = (int) (scaledItem.getParams().minPenWidth * (1 / scaleByRatio) + 0.5f);
		for (int k = 0; k < smallItem.getStrokes().size(); k++) {
			for (int i = 0; i < smallItem.getStrokes().get(k).getPoints().size(); i++) {
				StrokePoint point = smallItem.getStrokes().get(k).getPoints().get(i);
				if (point.penWidth < minWidth)
					point.penWidth = minWidth;
			}
		}

		smallItem.setScale(scaleByRatio);
		smallItem.setScaleY(bound);

		InkPage filteredItem = cloneAndRender(smallItem, false);

		// Layout runs on the filtered copy, whose view rect cloneAndRender has already set.
		Rect dirty = layoutItem(filteredItem);

		// The stored page gets a fresh copy of the document's pen params and the original item's
		// layer.
		filteredItem.setParams(new InkParams(session.getParams()));
		filteredItem.setLayer(item.getLayer());

		session.addPage(filteredItem);

		// The dirty rect is widened right and down by two line heights.
		dirty = expandRect(dirty, settings.lineHeight * 2);

		return snapshot(dirty);
	}

	/**
	 * Renders an item into the view rect it already carries, then advances the cursor as if the
	 * item had just been placed.
	 */
	public final Snapshot addItemToPage(InkPage item, boolean record) {
		InkPage filteredItem = cloneAndRender(item, true);
		Rect dirty = layoutItem(filteredItem);
		if (record)
			session.addPage(filteredItem);
		return snapshot(dirty);
	}

	/**
	 * Must follow resetSession, since tempSession is only created there. It restores the saved pen
	 * params onto the original document, the saved cursor, the original session and the backup
	 * stroke bitmap, then empties the temporary document and recycles the temporary bitmap;
	 * tempSession itself is kept for reuse.
	 */
	public final void release() {
		if (this.savedState != null)

			originalSession.setParams(new InkParams(savedState));

		cursorX = savedX;
		cursorY = savedY;
		session = originalSession;
		strokeBitmap = backupBitmap;
		strokeCanvas.setBitmap(strokeBitmap);
		tempSession.clearPages();
		AppConfig.recycleBitmap(tempBitmap);
		tempCanvas = null;
	}

	public final void setLinesVisible(boolean visible) {
		settings.bgLineVisible = visible;
	}

	public final void setPenColor(int penColor) {
		session.getParams().color = penColor;
	}

	/**
	 * Erases all ink and grid lines from the stroke canvas, puts the cursor back at the start and
	 * drops every page; grid lines return only as later layout draws them.
	 */
	public final Snapshot clearAll() {

		strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		resetCursor();
		session.clearPages();

		return snapshot(settings.bounds);
	}

	/**
	 * Only in pageMode 1 is the stroke canvas cleared and the item recorded; in other modes it
	 * just returns the padding rect snapshot.
	 */
	public final Snapshot addClear(InkPage item, boolean record) {
		Snapshot info;
		if (settings.pageMode != 1)
			info = snapshot(settings.paddingRect);
		else {
			strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (record)
				session.addPage(item);
			info = snapshot(settings.paddingRect);
		}
		return info;
	}

	public final void setPenSize(int maxWidth) {
		session.getParams().maxPenWidth = maxWidth;
	}

	/**
	 * Puts the cursor back at the last page's position, snapped to its line on the wrapping axis,
	 * and lays that page out again so the cursor ends just past it. Does nothing in pageMode 1 or
	 * when there are no pages.
	 */
	public final void restoreLast() {
		InkPage lastPage;
		if (settings.pageMode != 1 && session.getPages().size() > 0) {
			lastPage = session.getPages().get(session.getPages().size() - 1);
			if (settings.textOri == 1) {
				cursorX = lastPage.getViewRect().left;
				cursorY = snapToGrid(lastPage.getViewRect().top);
			} else {
				cursorX = snapToGrid(lastPage.getViewRect().left);
				cursorY = lastPage.getViewRect().top;
			}
			layoutItem(lastPage);

		}
	}

	public final void setPenAlpha(int alpha) {
		session.getParams().alpha = alpha;
	}

	/**
	 * Records the item only in pageMode 1 and never draws; either way the padding rect is reported
	 * dirty.
	 */
	public final Snapshot addRecordedItem(InkPage item, boolean record) {
		Snapshot info;
		if (settings.pageMode != 1)
			info = snapshot(settings.paddingRect);
		else {
			if (record)
				session.addPage(item);
			info = snapshot(settings.paddingRect);
		}
		return info;
	}

	/**
	 * Undoes the last page: moves the cursor back to where that page was, erases its area for
	 * pages of mode 0 or 3, and removes it from the document. With no pages it clears everything
	 * and reports the whole padding rect.
	 */
	public final Snapshot removeLastItem() {

		InkPage lastPage;

		int removeIndex = session.getPages().size() - 1;
		int remX = cursorX;
		int remY = cursorY;
		Rect dirty = new Rect();

		Rect r = null;
		// Because removeIndex is size - 1, this branch runs only when the document has no pages.
		if (!(session.getPages().size() > 0 && session.getPages().size() > removeIndex)) {
			// clear all..

			clearAll();
			r = new Rect(0, 0, settings.paddingRect.width(), settings.paddingRect.height());

		} else {

			lastPage = session.getPages().get(removeIndex);
			Rect dirtyRect = new Rect(0, 0, 0, 0);

			if (settings.textOri == 1) {

				cursorX = lastPage.getViewRect().left;
				cursorY = snapToGrid(lastPage.getViewRect().top);

				// NewLine?
				if (remY - cursorY > settings.lineHeight - 2) {
					// The cursor moved back by about a full line (more than lineHeight - 2), so
					// the grid line ahead that the wrap had drawn is cleared.
					dirtyRect = clearGridLinesAhead();
				}

			} else if (settings.textOri == 3) {
				cursorX = snapToGrid(lastPage.getViewRect().left);
				cursorY = lastPage.getViewRect().top;

				// Columns advance leftward in textOri 3, so moving back means cursorX grew.
				if (cursorX - remX > settings.lineHeight - 2) {
					dirtyRect = clearGridLinesAhead();
				}
			} else {
				cursorX = snapToGrid(lastPage.getViewRect().left);
				cursorY = lastPage.getViewRect().top;

				if (remX - cursorX > settings.lineHeight - 2) {
					dirtyRect = clearGridLinesAhead();
				}
			}

			// The erase rect runs from the page's view rect to the end of its row or column,
			// including the character spacing after it.
			if (settings.textOri == 1) {
				r = new Rect(lastPage.getViewRect().left, lastPage.getViewRect().top, lastPage.getViewRect().right + settings.getCharSpaceWidth(), cursorY + settings.lineHeight
						- 1);
			} else if (settings.textOri == 3) {
				r = new Rect(lastPage.getViewRect().left, lastPage.getViewRect().top, cursorX + settings.lineHeight - 1, lastPage.getViewRect().bottom + settings.getCharSpaceWidth());
			} else {
				r = new Rect(lastPage.getViewRect().left, lastPage.getViewRect().top, cursorX + settings.lineHeight - 1, lastPage.getViewRect().bottom + settings.getCharSpaceWidth());
			}

			// Erase rect......
			switch (lastPage.getMode()) {

				// Only pages of mode 0 or 3 have their area erased; other modes leave the canvas
				// as it is.
				case 0 :
				case 3 : {
					PaintHelper.getInstance().clearRect(strokeCanvas, r);
				}
					break;
				default :
					break;

			}

			// A cleared grid band taller than 2 pixels replaces the erase rect as the reported
			// dirty area.
			if (dirtyRect.height() <= 2) {
				r = new Rect(r);
			} else {

				r = dirtyRect;
			}
			session.removePage(removeIndex);
		}
		return snapshot(r);
	}

	/**
	 * Places a blank square 0.6 lineHeight wide at the cursor and advances past it without
	 * drawing. With lineHeight 40 the square is 24 and its offset is 16, so in textOri 1 it sits
	 * on the row's bottom edge; in other orientations it is shifted right by the offset.
	 */
	public final Snapshot addSpace(InkPage item, boolean record) {

		int size = (int) (settings.lineHeight * 0.6f);
		Rect r1 = new Rect(0, 0, size, size);

		if (settings.textOri == 1) {
			int offset = settings.lineHeight - size;
			r1 = new Rect(cursorX, cursorY + offset, cursorX + size, size + (offset + cursorY));
		} else {
			int offset = settings.lineHeight - size;
			r1 = new Rect(cursorX + offset, cursorY, offset + cursorX + size, size + cursorY);
		}

		item.setBounds(new Rect(0, 0, size, size));
		item.setViewRect(r1);
		if (record)
			session.addPage(item);
		return snapshot(layoutItem(item));
	}

	public final void setLineHeight(int lineHeight) {
		session.getSettings().lineHeight = lineHeight;
	}

	public final InkStyle getSettings() {
		return settings;
	}

	/**
	 * Gives the item zero bounds and a 1 by 1 view rect at the cursor, then lays it out; whether
	 * the line breaks depends on the item's mode, which layoutItem checks for 2. Here layout
	 * happens before recording, unlike addSpace.
	 */
	public final Snapshot addNewline(InkPage item, boolean record) {
		Rect r = new Rect(0, 0, 0, 0);
		Rect r2 = new Rect(cursorX, cursorY, cursorX + 1, cursorY + 1);
		item.setBounds(r);
		item.setViewRect(r2);

		Rect r1 = layoutItem(item);
		if (record)
			session.addPage(item);
		return snapshot(r1);

	}

	/**
	 * Switches the background to a solid color and repaints the overlay with it.
	 */
	public final void setBackgroundColor(int backColor) {
		session.getSettings().bgType = 0; // solid color
		session.getSettings().backColor = backColor;
		overlayCanvas.drawColor(backColor);
	}

	public final InkParams getPenState() {
		return session.getParams();
	}

	/**
	 * Paints the whole stroke canvas with the item's pen color, covering both ink and grid lines.
	 */
	public final Snapshot fillColor(InkPage canvasItem, boolean record) {
		strokeCanvas.drawColor(canvasItem.getParams().color);
		if (record)
			session.addPage(canvasItem);
		return snapshot(new Rect(0, 0, settings.bounds.width(), settings.bounds.height()));

	}

	/**
	 * Searches backward from index to the first page for one of mode 7. Returns null when none is
	 * found, when the document is empty, or when index is at or beyond the page count; a negative
	 * index also gives null, since the loop never runs.
	 */
	public final InkPage findPenStyleItem(int index) {
		if (session.getPages().size() > 0 && index < session.getPages().size()) {

			for (int i = index; i >= 0; i--) {

				InkPage it = session.getPages().get(i);
				if (it.getMode() == 7)
					return it;

			}
		}
		return null;
	}

	/**
	 * Stretches the item's bitmap over the full padding rect of the stroke canvas without moving
	 * the cursor. An unusable bitmap draws nothing, records nothing and yields an empty dirty
	 * rect.
	 */
	public final Snapshot drawBitmapItem(InkPage item, boolean record) {
		Bitmap bitmap = item.getBitmap();
		Snapshot info;
		if (bitmap != null && !bitmap.isRecycled()) {
			Rect dest = new Rect(0, 0, settings.paddingRect.width(), settings.paddingRect.height());
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			strokeCanvas.drawBitmap(bitmap, src, dest, bitmapPaint);
			if (record)
				session.addPage(item);
			info = snapshot(new Rect(0, 0, settings.bounds.width(), settings.bounds.height()));
		} else {
			info = snapshot(new Rect());
		}
		return info;
	}

	/**
	 * For textOri 3 the first column is at the right edge, one line height in from the right
	 * margin; the other orientations start at the top-left margins.
	 */
	public final void resetCursor() {

		cursorX = settings.marginLeft;
		cursorY = settings.marginTop;

		if (settings.textOri == 3) {
			cursorX = settings.paddingRect.width() - settings.marginRight - settings.lineHeight;
		}
	}

	public final int getCursorX() {
		return cursorX;
	}

	/**
	 * Draws the item's bitmap resized to a square 0.6 lineHeight wide at the cursor and lays it
	 * out like a character. The offset is two thirds of the leftover line height: lineHeight 40
	 * gives a 24 pixel icon offset by 10, downward in textOri 1 and rightward otherwise.
	 */
	public final Snapshot addBitmapItem(InkPage item, boolean record) {
		Bitmap bitmap = item.getBitmap();
		Snapshot info;
		if (bitmap != null && !bitmap.isRecycled()) {
			int width = (int) (settings.lineHeight * 0.6f);

			Bitmap icon = BitmapUtils.resize(bitmap, width, width);
			Rect viewRect;
			int offset = (settings.lineHeight - width) * 2 / 3;
			Rect itemBounds = new Rect(0, 0, width, width);
			if (settings.textOri == 1) {
				strokeCanvas.drawBitmap(icon, cursorX, cursorY + offset, bitmapPaint);
				viewRect = new Rect(cursorX, cursorY + offset, cursorX + width, offset + cursorY + width);
			} else {
				strokeCanvas.drawBitmap(icon, cursorX + offset, cursorY, bitmapPaint);
				viewRect = new Rect(cursorX + offset, cursorY, offset + cursorX + width, cursorY + width);
			}
			item.setBounds(itemBounds);
			item.setViewRect(viewRect);

			if (record)
				session.addPage(item);
			info = snapshot(layoutItem(item));
		} else {
			info = snapshot(new Rect());
		}
		return info;
	}

	public final int getCursorY() {
		return cursorY;
	}

	public final boolean isAutoAlign() {
		return settings.isFixWidth;
	}

	public final Canvas getStrokeCanvas() {
		return strokeCanvas;
	}

	public final int getPosX() {
		return cursorX;
	}

	public final int getPosY() {
		return cursorY;
	}

	public final Rect getCanvasBounds() {
		return this.settings.bounds;
	}

	public final InkDocument getOriginalSession() {
		return originalSession;
	}

	public final boolean isLinesVisible() {
		return settings.bgLineVisible;
	}

	/**
	 * Lowest view rect bottom across all pages plus the bottom margin; with no pages it is just
	 * the margin.
	 */
	public final int getContentHeight() {
		int bottom = 0;

		for (InkPage it : session.getPages())
			if (it.getViewRect().bottom > bottom)
				bottom = it.getViewRect().bottom;

		return bottom + this.settings.marginBottom;
	}

	/**
	 * Scans from the second-to-last page down to index 1 for a page of mode 6 and returns its
	 * index. Falls back to 1 when none is found and returns -1 with fewer than two pages; index 0
	 * and the last page are not examined.
	 */
	public final int findPageBreak() {
		if (session.getPages().size() > 1) {
			for (int i = session.getPages().size() - 2; i > 0; i--) {
				InkPage it = session.getPages().get(i);
				if (it.getMode() == 6)
					return i;
			}
			return 1;
		}
		return -1;
	}

	/**
	 * Recycles the overlay, the backup stroke bitmap, the temporary bitmap and the target bitmap
	 * given to the constructor, along with the page bitmaps of both documents. The renderer must
	 * not be used to draw afterwards, and the caller's target bitmap is recycled too.
	 */
	public final void recycleBitmaps() {
		AppConfig.recycleBitmap(overlayBitmap);
		AppConfig.recycleBitmap(backupBitmap);
		AppConfig.recycleBitmap(tempBitmap);
		AppConfig.recycleBitmap(targetBitmap);

		if (originalSession != null) {
			originalSession.recyclePageBitmaps();
		}

		if (tempSession != null) {
			tempSession.recyclePageBitmaps();
		}

	}

}
