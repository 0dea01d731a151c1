/*
 * Turns pen events into smoothed strokes drawn live on an overlay bitmap, then commits the
 * finished writing to a NoteRenderer page and hands a trimmed bitmap to the write listener.
 * onPenDown, onPenMove and onPenUp build two strokes: strokeCurrent with raw accepted points and
 * strokeAll with smoothed points, drawing only the newest range. phase (0 idle, 1 down, 2 moving,
 * 3 up) and elapsedMs are shared with the AutoSaveTimer thread, whose message to ControllerHandler
 * triggers finishWriting. Stored InkPage actions are replayed through replayAction by their mode
 * code.
 */
package com.evlazo.ink.render2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;

import com.evlazo.ink.bitmap.BitmapUtils;
import com.evlazo.ink.config.AppConfig;
import com.evlazo.ink.listener.DrawListener;
import com.evlazo.ink.listener.PenStatusListener;
import com.evlazo.ink.model.BitmapCache;
import com.evlazo.ink.model.InkDocument;
import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.ResourceBitmaps;
import com.evlazo.ink.model.Snapshot;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;
import com.evlazo.ink.render.PaintHelper;
import com.evlazo.ink.render.RendererCache;
import com.evlazo.ink.render.StrokeRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * 2차 렌더링 컨트롤러
 */
public final class PenInkController
{

	/**
	 * Static, so every controller shares it; startIdleTimer sets it and AutoSaveTimer posts
	 * message 0 to it.
	 */
	public static Handler uiHandler = null;
	/**
	 * Holds the raw strokes of the writing in progress; it is committed to the page by
	 * finishWriting.
	 */
	public InkPage currentAction;
	public Handler handler;
	DrawListener view;


	NoteRenderer renderer;


	/**
	 * Overlay sized to the page bounds; live strokes are drawn here and it is cleared after each
	 * commit.
	 */
	Bitmap canvasBitmap;
	Canvas canvas;


	private Bitmap spareBitmap;
	private Bitmap tempBitmap; 
	private Thread thread = null;
	private boolean running = false;
	private Context context;
	private Stroke strokeAll;
	private Stroke strokeCurrent;
	/**
	 * Collects the smoothed strokes; finishWriting shifts them to the origin and renders them into
	 * the listener's bitmap.
	 */
	private InkPage pendingAction;
	/**
	 * Time of the last accepted event, used for each new point's time gap.
	 */
	private long lastEventTime = 0;
	/**
	 * Start of the current writing, 20 ms before its first pen down; the base of point timestamps
	 * and of the layer duration.
	 */
	private long strokeStartTime = 0; 
	private int originX = 0;
	private int originY = 0;
	/**
	 * drawLastSegment draws strokeAll from startIndex to endIndex; startIndex is the last point
	 * drawn before, so new segments join the old.
	 */
	private int startIndex = 0;
	private int endIndex = 0;
	private boolean started = false;
	/**
	 * Idle milliseconds, added to by the timer thread and reset to 0 by each pen event and by
	 * finishWriting.
	 */
	int elapsedMs = 0;
	int phase = 0; 
	/**
	 * Receives the trimmed bitmap from finishWriting and image copies from renderImage, and is
	 * notified on message 0.
	 */
	PenStatusListener writeListener = null;  
	/**
	 * Replaced in the constructor by 150 / pen scale; while the last point's distance value is
	 * below it, every move point is accepted.
	 */
	float shortStrokeLimit = 150;
	/**
	 * Replaced by 20 / scale; at scale 2 the limit becomes 75 and the spacing 10.
	 */
	float spacing = 15; 

	public PenInkController(Context context, InkDocument session,
			DrawListener view, boolean hasCache, String imagePath) {
		super();
		this.handler = new ControllerHandler(this);
		this.context = context;
		this.view = view;

		// create rendering canvas for image overlayed on background paper
		// (if any)
		this.canvasBitmap = Bitmap.createBitmap(
				session.getSettings().bounds.width(),
				session.getSettings().bounds.height(), Bitmap.Config.ARGB_8888);
		// The overlay canvas draws straight into canvasBitmap, so clearing it clears what the view
		// shows.
		this.canvas = new Canvas(canvasBitmap);

		// Preload brush renderers
		RendererCache.obtain(context);

		// instantiate rendering engine
		this.renderer = new NoteRenderer(session, canvasBitmap);

		// Must be cleared before startIdleTimer below, or the guard there skips starting the idle timer.
		this.started = false;

		// prepare to handle events
		this.startIdleTimer(handler);
		// Gives the first point's time gap a base before any pen event.
		this.lastEventTime = System.currentTimeMillis();

		this.renderer.resetCursor();

		// initialize from stored actions
		if (session.getPages().size() > 0) {

			// replay all stored actions
			if (hasCache) {
				// With hasCache every stored action is replayed.
				replayAll(session);
			}
			else {
				// Otherwise a saved image is tried. If it loads, only pen style actions are
				// replayed to restore the background, and the cached image is put back; if it
				// fails, everything is replayed.
				if (renderer.loadBitmapFile(imagePath)) {

					// replay pen style actions only
					replayPenResets(session);

					// re-apply cached bitmap
					this.renderer.restoreLast();
				}
				else {
					replayAll(session);
				}
			}

			// The view gets one layer snapshot after all replay.
			this.view
					.onLayerChanged(renderer.snapshot(renderer.getCanvasBounds()));
		}
		// An empty page-mode-1 document gets a default pen style entry.
		this.maybeAddPageHeader();
		// Scale-dependent thresholds; e.g. a scale of 1.5 gives 100 and about 13.3.
		shortStrokeLimit = 150 / this.renderer.getPenState().scale;
		spacing = 20 / this.renderer.getPenState().scale;
	}
 
	/**
	 * Replays only mode-7 pen style actions, in stored order; returns true in every case.
	 */
	private boolean replayPenResets(InkDocument session) {
		for (int i = 0; i < session.getPages().size(); i++) {
			if (session.getPages().get(i).getMode() == 7) {
				replayAction(session.getPages().get(i), false);
			}
		}
		return true;
	}

	private boolean replayAll(InkDocument session) {
		for (int i = 0; i < session.getPages().size(); i++) {
			replayAction(session.getPages().get(i), false);
		}
		return true;
	}

	/**
	 * Dispatches on mode: 0 goes to addItemAndRender in page mode 1 and to addItemToPage
	 * otherwise, 1 space, 2 newline, 3 image, 4 fill color, 5 foreground picture, 6 clear, 7 pen
	 * style. Other modes are ignored, and record is passed through.
	 */
	private void replayAction(InkPage action, boolean record) {
		if (action.getMode() == 0) {
			if (this.renderer.getSettings().pageMode == 1) {
				this.renderer.addItemAndRender(action, record);
			}
			else {
				this.renderer.addItemToPage(action, record);
			}
		}
		else if (action.getMode() == 2) {
			this.renderer.addNewline(action, record);
		}
		else if (action.getMode() == 1) {
			this.renderer.addSpace(action, record);
		}
		else if (action.getMode() == 3) {
			this.renderImage(action, record);
		}
		else if (action.getMode() == 6) {
			this.renderClear(action, record);
		}
		else if (action.getMode() == 7) {
			this.replayPenStyle(action, record);
		}
		else if (action.getMode() == 4) {
			this.renderForegroundColor(action, record);
		}
		else if (action.getMode() == 5) {
			this.renderForegroundPicture(action, record);
		}
	}

	/**
	 * The value is global and is read by every AutoSaveTimer on each pass.
	 */
	public static void setRefreshInterval(int interval)
	{
		AppConfig.RenderConfig.refreshInterval = interval;
	}

	private void maybeAddPageHeader() {
		if (this.renderer.getOriginalSession().getPages().size() <= 0
				&& renderer.getOriginalSession().getSettings().pageMode == 1) {
			this.addDefaultPen();
		}
	}

	/**
	 * Called after each accepted point and from message 1.
	 */
	final void drawLastSegment() {
		int strokeLength = strokeAll.getPoints().size();
		// Rejects an empty stroke or a range outside strokeAll; for example, endIndex 0 means no
		// segment yet, so nothing is drawn.
		if (strokeLength <= 0
				|| startIndex < 0
				|| startIndex > endIndex
				|| endIndex <= 0
				|| startIndex >= strokeLength
				|| endIndex >= strokeLength) {
			return;
		}

		// Padding widens the refresh box by the maximum pen width; pen types 11 and above get
		// three times as much.
		int padding = currentAction.getParams().maxPenWidth;
		if (currentAction.getParams().penType >= 11) {
			padding *= 3;
		}

		// Page mode 1 draws into the renderer's stroke canvas, the other modes into the overlay.
		if (this.renderer.getSettings().pageMode == 1) {
			RendererCache
			.obtain(context)
			.getRenderer(currentAction.getParams())
			.drawStrokeRange(this.renderer.getStrokeCanvas(), strokeAll,
					startIndex, endIndex);
		}
		else {
			RendererCache
			.obtain(context)
			.getRenderer(currentAction.getParams())
			.drawStrokeRange(this.canvas, strokeAll, startIndex,
					endIndex);
		}

		// The box spans the range's first and last points and is widened by padding; for example,
		// points (10,40) and (30,20) with padding 5 give left 5, top 15, right 35 and bottom 45.
		StrokePoint pt1 = strokeAll.getPoints().get(startIndex);
		StrokePoint pt2 = strokeAll.getPoints().get(endIndex);
		float left = (pt1.x < pt2.x ? pt1.x : pt2.x);
		float right = (pt1.x > pt2.x ? pt1.x : pt2.x);
		float top = (pt1.y < pt2.y ? pt1.y : pt2.y);
		float bottom = (pt1.y > pt2.y ? pt1.y : pt2.y);

		Rect toRefresh = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		// Left and top are clamped at 0, while right and bottom are not clamped here.
		toRefresh.left = toRefresh.left - padding < 0 ? 0 : toRefresh.left
				- padding;
		toRefresh.top = toRefresh.top - padding < 0 ? 0 : toRefresh.top
				- padding;
		toRefresh.right += padding;
		toRefresh.bottom += padding;

		view.onRectInvalidated(new Rect(toRefresh));

	}

	/**
	 * Return the x position of last active stroke.
	 */
	public final int getOriginX() { 
		return originX;
	}

	public final Snapshot renderSpace(InkPage action) {
		return this.renderer.addSpace(action, true);
	}

	public final Snapshot renderForegroundColor(InkPage action, boolean record) {
		return this.renderer.fillColor(action, record);
	}

	/**
	 * Synchronized with move and up, so the three never change the strokes at the same time.
	 */
	public final synchronized void onPenDown(float eventX, float eventY, long eventTime) {
		// New InkPages are started only when idle or in page mode 1; a pen down in phases 1 to 3
		// adds another stroke to the same writing until phase returns to 0.
		if (phase == 0 || this.renderer.getSettings().pageMode == 1) {
			// Bitmaps of the pages being replaced are recycled first.
			if (this.pendingAction != null) {
				this.pendingAction.recycleBitmap();
			}
			if (this.currentAction != null) {
				this.currentAction.recycleBitmap();
			}
			this.pendingAction = new InkPage(this.renderer.getPenState());
			this.currentAction = new InkPage(this.renderer.getPenState());
			strokeStartTime = System.currentTimeMillis() - 20;
		}

		// eventTime is moved back 20 ms and the move call below adds 20, so the down point and its
		// move point are 20 ms apart.
		eventTime = eventTime - 20;

		// store event
		StrokePoint downPoint = new StrokePoint();
		downPoint.x = eventX;
		downPoint.y = eventY;

		downPoint.time = 0;
		this.lastEventTime = eventTime;
		downPoint.timestamp = eventTime - strokeStartTime;

		// strokeAll restarts at every pen down, so drawing ranges refer to this stroke only.
		startIndex = 0;
		endIndex = 0;
		strokeAll = new Stroke();
		strokeCurrent = new Stroke();
		strokeCurrent.addPoint(downPoint);
		// Position 0 marks a start point for computePoint; move passes 1 and up passes 2.
		StrokeSmoother.computePoint(strokeCurrent, 0,
				this.renderer.getPenState(), 0);

		phase = 1; // pen down
		elapsedMs = 0;

		// a single point is also passed through the move path
		if (strokeCurrent.getPoints().size() <= 1) {
			onPenMove(eventX, eventY, eventTime + 20);
		}
	}

	public final void setPenType(int penType) {
		this.renderer.getPenState().penType = penType;
	}

	/**
	 * Starts at most one AutoSaveTimer thread at a time.
	 */
	public final void startIdleTimer(Handler uiHandler) {

		// A second call while a timer runs does nothing, and the earlier uiHandler stays in place.
		if (this.started) {
			return;
		}

		this.started = true;
		// Stored statically, so all timers post to the handler given last.
		PenInkController.uiHandler = uiHandler;

		// Background timer that signals the handler once the pen has been idle;
		// note: can't update screen from background; screen
		// update must be on UI thread

		new Thread(new AutoSaveTimer(this)).start();
	}

	/**
	 * Render a whole document and replay its actions.
	 */
	public final void showNote(InkDocument session) {

		// prepare to render all
		Snapshot result = this.renderer.setSession(session);

		// replay if available
		if (session.getPages().size() > 0) {
			// setSession prepares the renderer, and the snapshot it returned is sent to the view
			// after replay.
			replayAll(session);
		}

		// update screen
		this.view.onLayerChanged(result);
	}

	public final void setWriteListener(PenStatusListener listener) {
		this.writeListener = listener;
	}

	/**
	 * Decodes the file scaled to the page bounds and sets it as a type-2 background; returns false
	 * when decoding fails or the bitmap is recycled.
	 */
	public final boolean loadImage(String path) {
		int width = this.renderer.getSettings().bounds.width();
		int height = this.renderer.getSettings().bounds.height();
		Bitmap picture = BitmapUtils.decodeScaled(path, width,
				height);

		boolean loaded = (picture != null && !picture.isRecycled());
		if (loaded) {

			// make as background
			this.renderer.setBackground(picture, 2,
					0, path);
			// picture is recycled after setBackground, so the renderer must not keep this
			// instance.
			if (picture == null || !picture.isRecycled()) {
				picture.recycle();
			}
		}

		return loaded;
	}

	/**
	 * Return the y position of last active stroke.
	 */
	public final int getOriginY() {
		return originY;
	}

	public final Snapshot addForegroundColor(int color) {
		// Mode 4 action; the color travels in params.color and is recorded.
		InkPage act = new InkPage(4, this.renderer.getPenState());
		act.getParams().color = color;
		return this.renderForegroundColor(act, true);
	}

	public final Snapshot renderNewline(InkPage action) {
		return this.renderer.addNewline(action, true);
	}

	public final Snapshot renderForegroundPicture(InkPage action, boolean record) {
		// For modes 3 and 5, params.color holds a bitmap id rather than a color.
		action.setBitmap(BitmapCache.getBitmap(action.getParams().color));
		return this.renderer.drawBitmapItem(action, record);
	}

	/**
	 * Synchronized, so its updates to the strokes and indices do not interleave with those of down
	 * and up.
	 */
	public final synchronized void onPenMove(float eventX, float eventY, long eventTime) {
		boolean accepted = false;

		StrokePoint point = new StrokePoint();
		point.x = eventX;
		point.y = eventY;

		int length = strokeCurrent.getPoints().size();
		// short strokes take every point; longer ones only points far enough from the last one
		if (length > 0) {
			if (strokeCurrent.getPoints().get(length - 1).distance < shortStrokeLimit) {
				accepted = true;
			}
			else {
				// With a spacing of 10, a point 8 away from the last accepted point is dropped and
				// one 12 away is kept.
				accepted = (point.distanceTo(strokeCurrent.getPoints().get(length - 1)) >= spacing);
			}
		}
		else {
			accepted = true;
		}
		if (accepted) {
			// Rejected events leave lastEventTime alone, so the next accepted gap covers them too.
			point.time = eventTime - this.lastEventTime;
			this.lastEventTime = eventTime;
			point.timestamp = eventTime - strokeStartTime;

			// Clamped to 0 while strokeAll is still empty.
			startIndex = strokeAll.getPoints().size() - 1;
			startIndex = startIndex < 0 ? 0 : startIndex;

			strokeCurrent.addPoint(point);
			int count = this.strokeCurrent.getPoints().size();
			StrokeSmoother.computePoint(strokeCurrent,
					count - 1,
					this.renderer.getPenState(), 1);

			// smoothEnd returns only the new smoothed points; after they are appended, endIndex
			// marks the newest.
			List<StrokePoint> newPts = StrokeSmoother.smoothEnd(strokeCurrent,
					strokeAll, 1);

			strokeAll.getPoints().addAll(newPts);

			// update bounds
			endIndex = strokeAll.getPoints().size() - 1;
			this.drawLastSegment();
			// Each accepted move restarts the idle count, so the timer cannot commit while the pen
			// is writing.
			phase = 2;
			elapsedMs = 0;
		}
	}

	public final Snapshot addForegroundPicture(int id) {
		InkPage act = new InkPage(5, this.renderer.getPenState());
		act.getParams().color = id;
		return this.renderForegroundPicture(act, true);
	}

	public final Snapshot renderClear(InkPage action, boolean record) {
		return this.renderer.addClear(action, record);
	}

	public final void refresh() { 
		// Drops the strokes not yet committed along with the overlay that shows them.
		phase = 0;
		// Clearing the canvas empties canvasBitmap, which the view is then handed again.
		PaintHelper.getInstance().clearCanvas(canvas);
		view.onBitmapChanged(canvasBitmap);
	}

	/**
	 * The up point is always kept, with no spacing test.
	 */
	public final synchronized void onPenUp(float eventX, float eventY, long eventTime) {
		// store point
		StrokePoint endPoint = new StrokePoint();
		endPoint.x = eventX;
		endPoint.y = eventY;
		endPoint.time = eventTime - this.lastEventTime;
		this.lastEventTime = eventTime;
		endPoint.timestamp = eventTime - strokeStartTime;
		strokeCurrent.addPoint(endPoint);
		int count = strokeCurrent.getPoints().size();

		// Unlike move, this is not clamped; for an empty strokeAll it is -1 and drawLastSegment
		// draws nothing.
		startIndex = strokeAll.getPoints().size() - 1;

		StrokeSmoother.computePoint(strokeCurrent, count - 1,
				this.renderer.getPenState(), 2);

		List<StrokePoint> newPts = StrokeSmoother.smoothEnd(strokeCurrent, strokeAll, 2);

		strokeAll.getPoints().addAll(newPts);

		// update bounds
		endIndex = strokeAll.getPoints().size() - 1;
		this.drawLastSegment();
		// currentAction gets the raw stroke and pendingAction the smoothed one; both keep it until
		// finishWriting.
		currentAction.addStroke(strokeCurrent);
		pendingAction.addStroke(strokeAll);

		// Phase 3 lets AutoSaveTimer post message 0 once refreshInterval ms pass with no new pen
		// down.
		phase = 3; // done
		elapsedMs = 0;

		// Page mode 1 gives each stroke to the renderer at once instead of waiting for a commit.
		if (this.renderer.getSettings().pageMode == 1) {
			this.renderer.addItem(currentAction);
		}
	}

	/**
	 * Add an image to the document.
	 */
	public final Snapshot addEmoticon(int index) {
		InkPage act = new InkPage(3, this.renderer.getPenState());
		act.getParams().color = index;
		return this.renderImage(act, true);
	}

	/**
	 * Remove all actions.
	 */

	public final void resetAndRefresh() {
		// Clears the overlay and the renderer, then restores the default pen entry for an empty
		// page-mode-1 document.
		PaintHelper.getInstance().clearCanvas(canvas);
		this.renderer.clearAll();
		this.maybeAddPageHeader();
		this.view.onBitmapChanged(canvasBitmap);
	}

	/**
	 * Returns null if the resource bitmap is missing or recycled or the copy fails; the action
	 * gets its own copy.
	 */
	public final Snapshot renderImage(InkPage action, boolean record) {
		Bitmap original = ResourceBitmaps.getBitmap(action.getParams().color);
		if (original == null || original.isRecycled()) {
			return null;
		}

		Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, false);
		if (bitmap == null) {
			return null;
		}

		action.setBitmap(bitmap);
		Snapshot image = this.renderer.addBitmapItem(action, record);

		// The listener gets a separate copy, and only for recorded actions, not during replay.
		if (writeListener != null && record) {
			Bitmap image2 = original.copy(Bitmap.Config.ARGB_8888,
					false);
			if (image2 != null) {
				writeListener.OnWriteFinish(image2);
			}

		}

		return image;
	}

	public final void finishWriting() {
		// Set for the whole commit; ControllerHandler checks it before calling again.
		saving = true;
		phase = 0;// cleared
		elapsedMs = 0;
		// Layer stores the milliseconds since the writing's start time.
		currentAction.setLayer((int) (System.currentTimeMillis() - strokeStartTime));

		// The overlay is cleared and fully invalidated, because the writing now goes to the master
		// page.
		PaintHelper.getInstance().clearCanvas(canvas);

		view.onRectInvalidated(new Rect(0,0,
				canvasBitmap.getWidth(), canvasBitmap.getHeight()));

		// draw to master page
		this.view.onLayerChanged(renderer.addScaledItem(currentAction));

		// remember the stroke's top-left corner and move the stroke to the origin
		Rect bounds = currentAction.getBounds();
		// The writing's top-left is kept for getOriginX and getOriginY, and the pending strokes
		// move by its negative; for example, bounds at left 120 and top 80 move a point at
		// (130,95) to (10,15).
		originX = bounds.left;
		originY = bounds.top;
		pendingAction.translate(-bounds.left, -bounds.top);

		// render as transparent bitmap; trim the image
		StrokeRenderer strokeRenderer = RendererCache.obtain(context)
				.getRenderer(currentAction.getParams());
		// Renders the origin-shifted strokes with the pen's renderer into a new bitmap for the
		// listener.
		Bitmap image = PaintHelper.getInstance().createBitmap(pendingAction,
				currentAction.getParams(), strokeRenderer);
		if (writeListener != null) {
			writeListener.OnWriteFinish(image);
		}
		this.saving = false;
	}

	public final void applyPaperIndex(int paperIndex) { 
		this.renderer.setBackgroundColor(paperIndex);
	}

	/**
	 * Acts only on mode-7 actions in page modes other than 0: penType 0 sets a paper color index,
	 * 1 loads a cached bitmap by id, and every handled action is then added as a recorded item.
	 */
	public final void replayPenStyle(InkPage action, boolean record) {
		if (action.getMode() == 7) {
			if (this.renderer.getSettings().pageMode == 0) {
				return;
			}
			if (action.getParams().penType == 0) {
				this.applyPaperIndex(action.getParams().color);
			}
			else if (action.getParams().penType == 1) {
				this.loadBitmap(action.getParams().color);
			}
			this.renderer.addRecordedItem(action, record);
		}
	}

	public final Snapshot removeLastItem() {
		return this.renderer.removeLastItem();
	}

	/**
	 * Uses the cached bitmap directly as a type-1 background; returns false if it is not cached or
	 * is recycled.
	 */
	public final boolean loadBitmap(int resId) {
		boolean loaded = false;
		Bitmap original = BitmapCache.getBitmap(resId);
		if (original != null) {
			if (!original.isRecycled()) {
				loaded = true;
				this.renderer.setBackground(original, 1,
						resId, "");
			}
		}
		return loaded;
	}

	public final Snapshot addSpace() {
		InkPage act = new InkPage(1, this.renderer.getPenState());
		return this.renderSpace(act);
	}

	public final Snapshot addNewline() {
		InkPage act = new InkPage(2, this.renderer.getPenState());
		return this.renderNewline(act);
	}

	public final void addClear() {
		InkPage act = new InkPage(6, this.renderer.getPenState());
		this.renderClear(act, true);
	}

	/**
	 * Builds a mode-7 entry from AppConfig defaults; any default pen type other than 0 or 1 adds
	 * nothing.
	 */
	public final void addDefaultPen() {
		InkPage act = new InkPage(7, this.renderer.getPenState());
		act.getParams().penType = AppConfig.PenDefaults.defaultPenType;
		if (act.getParams().penType == 0) {
			act.getParams().color = AppConfig.PenDefaults.defaultPenColor;
		}
		else if (act.getParams().penType == 1) {
			act.getParams().color = AppConfig.PenDefaults.defaultBitmapId;
		}
		else {
			return;
		}
		this.replayPenStyle(act, true);
	}

	/**
	 * Only in page mode 1 with more than one page. Pages from the break index onward are removed,
	 * and those before the last one are replayed and stored again; for example, with 6 pages and a
	 * break at 3, pages 3 and 4 are replayed and 5 is dropped.
	 */
	public final void undoLastAction() {

		if (this.renderer.getOriginalSession().getSettings().pageMode == 1
				&& this.renderer.getOriginalSession().getPages().size() > 1) {
			int idx = this.renderer.findPageBreak();
			if (idx >= 0) {
				List<InkPage> actions = new ArrayList<InkPage>();
				for (int i = idx; i < this.renderer.getOriginalSession()
						.getPages().size() - 1; i++) {
					actions.add(this.renderer.getOriginalSession().getPages()
							.get(i));
				}
				// Removes one page more than was kept, taking the last page off the end together
				// with the kept ones.
				for (int i = 0; i < actions.size() + 1; i++) {
					int index = this.renderer.getOriginalSession().getPages()
							.size();
					this.renderer.getOriginalSession().getPages()
					.remove(index - 1);
				}
				// A break at index 0 or 1 clears the overlay and renderer through resetAndRefresh
				// before replay.
				if (idx <= 1) {
					this.resetAndRefresh();
				}
				// The pen style at the break is restored without recording, then the kept actions
				// are replayed with record set so they are stored again.
				InkPage action = this.renderer.findPenStyleItem(idx);
				if (action != null) {
					this.replayPenStyle(action, false);
				}
				for (int i = 0; i < actions.size(); i++) {
					this.replayAction(actions.get(i), true);
				}
				this.view.onLayerChanged(this.renderer
						.snapshot(this.renderer.getCanvasBounds()));
			}
		}
	}

	/**
	 * Return the bitmap rendered to screen.
	 */
	public final Bitmap getBitmap() {
		return canvasBitmap;
	}

	public final InkParams getPenSettings() {
		return this.renderer.getPenState();
	}

	/**
	 * Polled by AutoSaveTimer on each pass; its loop ends once this returns false.
	 */
	public final boolean isStarted() {
		return this.started;
	}

	public final void stop() {
		this.started = false;
	}

	public final NoteRenderer getRenderer() {
		return this.renderer;
	}

	/**
	 * Reclaim associated memory.
	 */
	public final void recycleBitmaps() {
		// Renderer bitmaps are recycled first, then this controller's own, with garbage collection
		// requested before and after.
		this.renderer.recycleBitmaps();
		System.gc();
		AppConfig.recycleBitmap(this.canvasBitmap);
		AppConfig.recycleBitmap(this.spareBitmap);
		AppConfig.recycleBitmap(this.tempBitmap);
		System.gc();
	}

	/**
	 * True only while finishWriting runs.
	 */
	boolean saving = false;

	public static String emptyString = "";

}
