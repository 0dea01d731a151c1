package com.evlazo.ink.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evlazo.ink.config.AppConfig;
import com.evlazo.ink.listener.DrawListener;
import com.evlazo.ink.listener.PenStatusListener;
import com.evlazo.ink.model.BitmapCache;
import com.evlazo.ink.model.ColorBlock;
import com.evlazo.ink.model.DeviceInfo;
import com.evlazo.ink.model.InkDocument;
import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.InkParams;
import com.evlazo.ink.model.InkStyle;
import com.evlazo.ink.model.ResourceBitmaps;
import com.evlazo.ink.model.Snapshot;
import com.evlazo.ink.model.Stroke;
import com.evlazo.ink.model.StrokePoint;
import com.evlazo.ink.render2.NoteRenderer;
import com.evlazo.ink.render2.PenInkController;
import com.evlazo.ink.util.BrushManager;
import com.evlazo.note.ink.ui.InkEditActivity;

import java.util.List;
import java.util.Map;

/**
 * The editor's drawing view. It joins the ink engine to the screen: touches go to the session's
 * (PenInkController's) pen down/move/up while no playback runs, onDraw draws the paper, the ink,
 * the live overlay and the pen cursor, and the editor hears of written characters, pen resets,
 * playback and full pages through its PenStatusListener.
 * <p/>
 * Page modes (getDisplayMode): 0 text, 1 draw.
 */
public class BrushView
  extends View
  implements DrawListener
{
  /** The engine controller that takes the pen and owns the document (NoteRenderer). */
  PenInkController session = null;
  /** Runs the playback codes and the cursor blink on the UI thread. */
  final BrushMessageHandler uiHandler;
  /** Where the handler reports layer changes: this view. */
  final DrawListener drawListener;
  PenStatusListener penListener = null;
  /** The blinking pen cursor of text mode. */
  final ColorBlock penCursor = new ColorBlock();
  /** The last point the playback fed to the session. */
  StrokePoint lastPoint = null;
  /** The last record the playback replayed. */
  InkPage playbackRecord = null;
  /** The document whose records the playback replays. */
  InkDocument playbackDocument = null;
  /** Playback speed: every pause is divided by it. */
  float playbackSpeed = 1.0F;
  /** Set while a playback runs. */
  volatile boolean playing = false;

  /** Cleared by disableDrawing and set by resumeDrawing: touches reach the session only when set. */
  private boolean inputEnabled = true;
  private boolean penDown = false;
  private boolean dirty = false;
  /** Set once a full page has been reported, until the next new page. */
  private boolean pageOverSent = false;
  /** The paper (overlay) and ink (stroke) layers of the last snapshot. */
  private Bitmap paperBitmap = null;
  private Bitmap inkBitmap = null;
  private int pageWidth = 0;
  private int pageHeight = 0;
  private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  private final Runnable blinkTask = new Runnable()
  {
    @Override
    public void run()
    {
      // Message 0 toggles the cursor; it blinks only in text mode while no playback runs.
      if (session != null && getDisplayMode() == InkEditActivity.MODE_TEXT && !playing)
      {
        Message message = new Message();
        message.arg1 = 0;
        uiHandler.sendMessage(message);
      }
      else if (penCursor.isVisible())
      {
        penCursor.setVisible(false);
        invalidate(penCursor.getRect());
      }
      uiHandler.postDelayed(this, 500);
    }
  };

  public BrushView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.uiHandler = new BrushMessageHandler(this);
    this.drawListener = this;
    AppConfig.deviceConfig = DeviceInfo.getInstance(context);
  }

  // ---------------------------------------------------------------- statics

  /** The app-wide current pen. */
  public static InkParams getBrushConfig()
  {
    return AppConfig.brushConfig;
  }

  /** The write delay: ms the pen must rest before the written strokes become a character. */
  public static int getWriteDelay()
  {
    return AppConfig.RenderConfig.refreshInterval;
  }

  /**
   * Resets the stored pen of both modes (text and draw) to the defaults and makes the default
   * the current pen.
   */
  public static void initConfig(Context context)
  {
    DeviceInfo device = DeviceInfo.getInstance(context);
    for (int mode = 0; mode <= 1; mode++)
    {
      new InkParams(penScale(device)).save(context, mode);
    }
    AppConfig.deviceConfig = device;
    AppConfig.brushConfig = new InkParams(penScale(device));
    PenInkController.setRefreshInterval(AppConfig.brushConfig.refreshTime);
  }

  /** The area of the pen cursor: a bar at the renderer's cursor, across the writing direction. */
  static Rect getCursorRect(BrushView view)
  {
    NoteRenderer board = view.session.getRenderer();
    InkStyle style = board.getSettings();
    int x = board.getCursorX();
    int y = board.getCursorY();
    int lh = style.lineHeight;
    int thick = Math.max(2, lh / 20);
    if (style.textOri == InkEditActivity.ORI_H)
    {
      return new Rect(x, y + lh / 5, x + thick, y + lh - lh / 10);
    }
    return new Rect(x + lh / 5, y, x + lh - lh / 10, y + thick);
  }

  /** Moves the editor's pen image to the point (message arg1 2 to InkEditActivity.globelHandler). */
  static void sendPoint(BrushView view, StrokePoint point)
  {
    if (InkEditActivity.globelHandler != null)
    {
      Message message = new Message();
      message.arg1 = 2;
      message.obj = point;
      InkEditActivity.globelHandler.sendMessage(message);
    }
  }

  /**
   * The device's scale in the ink file's steps of 1/20, so that a note saved and opened on the
   * same screen is not rescaled.
   */
  private static float penScale(DeviceInfo device)
  {
    return Math.max(1, (int)(device.dpScale * 20)) / 20.0F;
  }

  /**
   * Loads the stored pen and page style of a mode into AppConfig and sizes the page w x h.
   */
  private static void loadConfig(Context context, int mode, int w, int h)
  {
    DeviceInfo device = DeviceInfo.getInstance(context);
    InkParams pen = new InkParams(penScale(device));
    pen.load(context, mode);
    InkStyle style = new InkStyle(pen.scale);
    // InkStyle reads the key set its pageMode chooses.
    style.pageMode = mode;
    style.load(context);
    style.pageMode = mode;
    style.paddingRect = new Rect(0, 0, w, h);
    style.bounds = new Rect(0, 0, w, h);
    AppConfig.deviceConfig = device;
    AppConfig.brushConfig = pen;
    AppConfig.pageStyle = style;
    PenInkController.setRefreshInterval(pen.refreshTime);
  }

  // ---------------------------------------------------------------- documents

  /** Starts a new empty note of w x h in mode 0 (text) or 1 (draw). */
  public void newNote(int w, int h, int mode)
  {
    loadConfig(getContext(), mode, w, h);
    startSession(new InkDocument(AppConfig.brushConfig, AppConfig.pageStyle, AppConfig.deviceConfig), true, "");
  }

  /**
   * Opens the ink file of a note on a page of w x h. The saved foreground picture, when it
   * exists, is drawn as the ink instead of replaying every record. Returns false, with a new
   * text note, when the file can't be read.
   */
  public boolean loadFile(int w, int h, String inkPath, String forePath)
  {
    loadConfig(getContext(), InkEditActivity.MODE_TEXT, w, h);
    InkDocument doc = BrushManager.getInstance().loadScaledInk(inkPath);
    if (doc == null)
    {
      newNote(w, h, InkEditActivity.MODE_TEXT);
      return false;
    }
    loadConfig(getContext(), doc.getSettings().pageMode, w, h);
    boolean hasImage = forePath != null && !forePath.equals("") && new java.io.File(forePath).exists();
    startSession(doc, !hasImage, hasImage ? forePath : "");
    return true;
  }

  /** Writes the document to an ink file. */
  public boolean saveNote(String path)
  {
    boolean saved = BrushManager.getInstance().saveInk(getCurrentState(), path);
    if (saved)
    {
      dirty = false;
    }
    return saved;
  }

  /** A new empty page with the current pen and page style. */
  public void newPage()
  {
    InkDocument old = getCurrentState();
    startSession(new InkDocument(session.getPenSettings(), old.getSettings(), old.getDeviceInfo()), true, "");
  }

  /** Starts a new note in the other mode (text and draw swap). */
  public void toggleMode()
  {
    newNote(pageWidth, pageHeight, getDisplayMode() == InkEditActivity.MODE_DRAW ? InkEditActivity.MODE_TEXT : InkEditActivity.MODE_DRAW);
  }

  private void startSession(InkDocument doc, boolean hasCache, String imagePath)
  {
    stopPlayback();
    if (session != null)
    {
      PenInkController old = session;
      session = null;
      old.stop();
      old.handler.removeCallbacksAndMessages(null);
      old.recycleBitmaps();
    }
    paperBitmap = null;
    inkBitmap = null;
    penDown = false;
    pageOverSent = false;
    PenInkController controller = new PenInkController(getContext(), doc, this, hasCache, imagePath);
    controller.setWriteListener(penListener);
    session = controller;
    penCursor.setColor(controller.getPenSettings().color);
    pageWidth = doc.getSettings().bounds.width();
    pageHeight = doc.getSettings().bounds.height();
    if (doc.getSettings().pageMode == InkEditActivity.MODE_TEXT)
    {
      // Text pages keep no paper records, so the paper comes from the page style.
      applyPaper(doc.getSettings());
    }
    NoteRenderer board = session.getRenderer();
    onLayerChanged(board.snapshot(board.getCanvasBounds()));
    dirty = false;
  }

  private void applyPaper(InkStyle style)
  {
    if (style.bgType == 1 && session.loadBitmap(style.backResId))
    {
      return;
    }
    if (style.bgType == 2 && session.loadImage(style.bgPicName))
    {
      return;
    }
    session.applyPaperIndex(style.backColor);
  }

  // ---------------------------------------------------------------- state

  public PenInkController getSession()
  {
    return session;
  }

  /** The document. */
  public InkDocument getCurrentState()
  {
    return session.getRenderer().getOriginalSession();
  }

  /** The page style of the document. */
  public InkStyle getPageStyle()
  {
    return session.getRenderer().getSettings();
  }

  /** 0 text, 1 draw. */
  public int getDisplayMode()
  {
    return session.getRenderer().getSettings().pageMode;
  }

  /** The number of records in the document; in draw mode the first is the paper. */
  public int getPageCount()
  {
    return getCurrentState().getPages().size();
  }

  /** The summed length of every stroke in the document, in pixels. */
  public int getStrokeLength()
  {
    float length = 0;
    for (InkPage page : getCurrentState().getPages())
    {
      for (Stroke stroke : page.getStrokes())
      {
        List<StrokePoint> points = stroke.getPoints();
        for (int i = 1; i < points.size(); i++)
        {
          length += points.get(i).distanceTo(points.get(i - 1));
        }
      }
    }
    return (int)length;
  }

  /** The number of stroke points in the document. */
  public int getTotalPoints()
  {
    int count = 0;
    for (InkPage page : getCurrentState().getPages())
    {
      for (Stroke stroke : page.getStrokes())
      {
        count += stroke.getPoints().size();
      }
    }
    return count;
  }

  /** Changed since it was started, loaded or saved. */
  public boolean isDirty()
  {
    return dirty;
  }

  /** Screen density. */
  public float getDefaultZoom()
  {
    return getResources().getDisplayMetrics().density;
  }

  /** Screen height in pixels. */
  public int getScreenHeight()
  {
    return getResources().getDisplayMetrics().heightPixels;
  }

  /** Screen width in pixels. */
  public int getScreenWidth()
  {
    return getResources().getDisplayMetrics().widthPixels;
  }

  /** The pen's scale (screen units per page unit). */
  public float getDefaultScale()
  {
    return session.getPenSettings().scale;
  }

  // ---------------------------------------------------------------- pen

  /** The pen colour. */
  public int getPenColor()
  {
    return session.getPenSettings().color;
  }

  /** Sets the pen colour; the cursor takes it too. */
  public void setCursorColor(int color)
  {
    session.getRenderer().setPenColor(color);
    penCursor.setColor(color);
  }

  /** The pen type: 0-3, 11, 12, or 13 for the eraser. */
  public int getPenType()
  {
    return session.getPenSettings().penType;
  }

  /** Sets the pen type: 0-3, 11, 12, or 13 for the eraser. */
  public void setPenType(int penType)
  {
    session.setPenType(penType);
  }

  /** The maximum pen width. */
  public int getMaxPenWidth()
  {
    return session.getPenSettings().maxPenWidth;
  }

  /** Sets the maximum pen width. */
  public void setMaxPenWidth(int width)
  {
    session.getRenderer().setPenSize(width);
  }

  /** The minimum pen width. */
  public int getMinPenWidth()
  {
    return session.getPenSettings().minPenWidth;
  }

  /** The pen alpha. */
  public int getPenAlpha()
  {
    return session.getPenSettings().alpha;
  }

  /** Sets the pen alpha. */
  public void setPenAlpha(int alpha)
  {
    session.getRenderer().setPenAlpha(alpha);
  }

  /** The pen width scale of text mode (curveParam4, 0-100). */
  public float getWidthRatio()
  {
    return session.getPenSettings().curveParam4;
  }

  public void setWidthRatio(float ratio)
  {
    session.getPenSettings().curveParam4 = ratio;
  }

  /** The pen's curve parameters 1, 2, 3 and 5, tuned on the debug bars. */
  public float getCurveParam1()
  {
    return session.getPenSettings().curveParam1;
  }

  public void setCurveParam1(float value)
  {
    session.getPenSettings().curveParam1 = value;
  }

  public float getCurveParam2()
  {
    return session.getPenSettings().curveParam2;
  }

  public void setCurveParam2(float value)
  {
    session.getPenSettings().curveParam2 = value;
  }

  public float getCurveParam3()
  {
    return session.getPenSettings().curveParam3;
  }

  public void setCurveParam3(float value)
  {
    session.getPenSettings().curveParam3 = value;
  }

  public float getCurveParam5()
  {
    return session.getPenSettings().curveParam5;
  }

  public void setCurveParam5(float value)
  {
    session.getPenSettings().curveParam5 = value;
  }

  /** Puts the pen's widths, colour, alpha and curve parameters back to the defaults. */
  public void resetPenDefaults()
  {
    session.getPenSettings().resetDefaults();
  }

  /** Sets the write delay in ms (the velocity bar gives 100-1100). */
  public void setWriteDelay(int delay)
  {
    PenInkController.setRefreshInterval(delay);
    session.getPenSettings().refreshTime = delay;
  }

  /**
   * Makes the current pen and page style the app's config and stores it for the current mode.
   */
  public void applyBrushConfig()
  {
    InkParams pen = new InkParams(session.getPenSettings());
    pen.refreshTime = AppConfig.RenderConfig.refreshInterval;
    InkStyle style = new InkStyle(getPageStyle());
    style.pageMode = getDisplayMode();
    AppConfig.brushConfig = pen;
    AppConfig.pageStyle = style;
    pen.save(getContext(), getDisplayMode());
    style.save(getContext());
  }

  /** Gives the current pen the app's config pen again (keeping its scale). */
  public void applyConfig()
  {
    InkParams pen = new InkParams(AppConfig.brushConfig);
    pen.scale = session.getPenSettings().scale;
    session.getRenderer().setPenState(pen);
  }

  // ---------------------------------------------------------------- page

  /** The background colour. */
  public int getPaperColor()
  {
    return getPageStyle().backColor;
  }

  /** Sets the background colour; in draw mode it is a paper record, kept when record is set. */
  public void setPaperColor(int color, boolean record)
  {
    if (getDisplayMode() == InkEditActivity.MODE_DRAW)
    {
      InkPage paper = new InkPage(7, session.getPenSettings());
      paper.getParams().penType = 0;
      paper.getParams().color = color;
      session.replayPenStyle(paper, record);
    }
    else
    {
      session.applyPaperIndex(color);
    }
    markChanged(session.getRenderer().snapshot(session.getRenderer().getCanvasBounds()));
  }

  /** Sets the background picture by BitmapCache id; in draw mode a paper record. */
  public void setPaperPicture(int id, boolean record)
  {
    if (getDisplayMode() == InkEditActivity.MODE_DRAW)
    {
      InkPage paper = new InkPage(7, session.getPenSettings());
      paper.getParams().penType = 1;
      paper.getParams().color = id;
      session.replayPenStyle(paper, record);
    }
    else
    {
      session.loadBitmap(id);
    }
    markChanged(session.getRenderer().snapshot(session.getRenderer().getCanvasBounds()));
  }

  /** Covers the page with a foreground colour. */
  public void setForegroundColor(int color)
  {
    markChanged(session.addForegroundColor(color));
  }

  /** Covers the page with a foreground picture by BitmapCache id. */
  public void setForegroundPicture(int id)
  {
    markChanged(session.addForegroundPicture(id));
  }

  /** The line height. */
  public int getLineHeight()
  {
    return getPageStyle().lineHeight;
  }

  /** Sets the line height (used from the next page on). */
  public void setLineHeight(int lineHeight)
  {
    session.getRenderer().setLineHeight(lineHeight);
  }

  /** The text orientation: 1 rows, 2 columns left to right, 3 columns right to left. */
  public int getPageOrientation()
  {
    return getPageStyle().textOri;
  }

  /** Sets the text orientation (used from the next page on). */
  public void setPageOrientation(int orientation)
  {
    getPageStyle().textOri = orientation;
  }

  /** The ruled lines are shown. */
  public boolean isLinesVisible()
  {
    return session.getRenderer().isLinesVisible();
  }

  /** Shows or hides the ruled lines; a text page is drawn again with the new setting. */
  public void setLinesVisible(boolean visible)
  {
    if (session.getRenderer().isLinesVisible() == visible)
    {
      return;
    }
    session.getRenderer().setLinesVisible(visible);
    if (getDisplayMode() == InkEditActivity.MODE_TEXT)
    {
      session.showNote(getCurrentState());
    }
  }

  /** Characters take a fixed width. */
  public boolean isFixedWidth()
  {
    return session.getRenderer().isAutoAlign();
  }

  public void setFixedWidth(boolean fixedWidth)
  {
    session.getRenderer().setAutoAlign(fixedWidth);
  }

  // ---------------------------------------------------------------- editing

  /** Backspace in text mode, undo in draw mode. */
  public void undo()
  {
    if (getDisplayMode() == InkEditActivity.MODE_DRAW)
    {
      session.undoLastAction();
      dirty = true;
    }
    else
    {
      markChanged(session.removeLastItem());
    }
  }

  /** Space. */
  public void addSpace()
  {
    markChanged(session.addSpace());
  }

  /** Newline. */
  public void addNewline()
  {
    markChanged(session.addNewline());
  }

  /** Clears the drawing with a clear record (draw mode). */
  public void clearStrokes()
  {
    session.addClear();
    markChanged(session.getRenderer().snapshot(session.getRenderer().getCanvasBounds()));
  }

  private void markChanged(Snapshot snapshot)
  {
    dirty = true;
    onLayerChanged(snapshot);
  }

  // ---------------------------------------------------------------- resources and listeners

  /** The emoticon pictures, by index. */
  public void setEmotionRes(int[] resIds)
  {
    ResourceBitmaps.init(getContext(), resIds);
  }

  /** The background pictures: built-in ones by id, and the user's picture files. */
  public void setBackgroundPictures(Map<Integer, Integer> resIdById, List<String> paths)
  {
    BitmapCache.init(getContext(), resIdById, paths);
  }

  public void setPenStatusListener(PenStatusListener listener)
  {
    penListener = listener;
    if (session != null)
    {
      session.setWriteListener(listener);
    }
  }

  // ---------------------------------------------------------------- playback

  /** Plays the document's records again, at the given speed. */
  public void startPlayback(float speed)
  {
    if (session == null || playing)
    {
      return;
    }
    playbackSpeed = speed;
    playbackDocument = getCurrentState();
    playing = true;
    session.getRenderer().resetSession();
    session.refresh();
    Message message = new Message();
    message.arg1 = 10;
    uiHandler.sendMessage(message);
    new Thread(new StrokePlaybackTask(this)).start();
  }

  public boolean isPlaying()
  {
    return playing;
  }

  /**
   * Ends the playback. Called off the UI thread (by the playback at its end), it runs after the
   * points already posted.
   */
  public void stopPlayback()
  {
    if (Looper.myLooper() != uiHandler.getLooper())
    {
      uiHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          stopPlayback();
        }
      });
      return;
    }
    if (!playing)
    {
      return;
    }
    playing = false;
    Message message = new Message();
    message.arg1 = 11;
    uiHandler.sendMessage(message);
  }

  // ---------------------------------------------------------------- lifecycle

  /** Touches are ignored and the cursor stops until resumeDrawing. */
  public void disableDrawing()
  {
    inputEnabled = false;
    uiHandler.removeCallbacks(blinkTask);
  }

  /** Takes touches again, restarts the session's idle timer and the cursor blink. */
  public void resumeDrawing()
  {
    inputEnabled = true;
    if (session != null)
    {
      session.startIdleTimer(session.handler);
    }
    uiHandler.removeCallbacks(blinkTask);
    uiHandler.postDelayed(blinkTask, 500);
  }

  /** Stops the playback, the idle timer and the cursor, and ignores touches. */
  public void stopAndRelease()
  {
    stopPlayback();
    disableDrawing();
    if (session != null)
    {
      session.stop();
    }
  }

  /** Frees the bitmaps of the session and of the caches. */
  public void releaseMemory()
  {
    uiHandler.removeCallbacksAndMessages(null);
    if (session != null)
    {
      session.stop();
      session.handler.removeCallbacksAndMessages(null);
      session.recycleBitmaps();
    }
    paperBitmap = null;
    inkBitmap = null;
    ResourceBitmaps.recycleAll();
    BitmapCache.recycleAll();
  }

  // ---------------------------------------------------------------- pictures

  /** The ink layer alone (transparent elsewhere), saved as the note's foreground picture. */
  public Bitmap getThumbnail()
  {
    return inkBitmap.copy(Bitmap.Config.ARGB_8888, false);
  }

  /** The whole page: paper and ink. */
  public Bitmap composeBitmap()
  {
    Bitmap result = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    drawPage(canvas);
    return result;
  }

  /**
   * The page for a display mode: a text page (0) is cut below its last line of writing, any
   * other mode gives the whole page.
   */
  public Bitmap exportBitmap(int mode)
  {
    Bitmap page = composeBitmap();
    if (mode != InkEditActivity.MODE_TEXT)
    {
      return page;
    }
    int height = session.getRenderer().getContentHeight() + getLineHeight();
    if (height >= pageHeight)
    {
      return page;
    }
    Bitmap result = Bitmap.createBitmap(page, 0, 0, pageWidth, height);
    if (result != page)
    {
      page.recycle();
    }
    return result;
  }

  // ---------------------------------------------------------------- drawing

  private void drawPage(Canvas canvas)
  {
    canvas.drawColor(getPageStyle().backColor);
    if (paperBitmap != null && !paperBitmap.isRecycled())
    {
      canvas.drawBitmap(paperBitmap, 0, 0, bitmapPaint);
    }
    if (inkBitmap != null && !inkBitmap.isRecycled())
    {
      canvas.drawBitmap(inkBitmap, 0, 0, bitmapPaint);
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (session == null)
    {
      return;
    }
    drawPage(canvas);
    Bitmap live = session.getBitmap();
    if (live != null && !live.isRecycled())
    {
      canvas.drawBitmap(live, 0, 0, bitmapPaint);
    }
    if (penCursor.isVisible())
    {
      penCursor.draw(canvas);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (session == null || playing || !inputEnabled)
    {
      return false;
    }
    switch (event.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN:
      session.onPenDown(event.getX(), event.getY(), event.getEventTime());
      penDown = true;
      break;
    case MotionEvent.ACTION_MOVE:
      if (penDown)
      {
        for (int i = 0; i < event.getHistorySize(); i++)
        {
          session.onPenMove(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i));
        }
        session.onPenMove(event.getX(), event.getY(), event.getEventTime());
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      if (penDown)
      {
        session.onPenUp(event.getX(), event.getY(), event.getEventTime());
        penDown = false;
        dirty = true;
      }
      break;
    default:
      break;
    }
    return true;
  }

  // ---------------------------------------------------------------- DrawListener

  @Override
  public void onRectInvalidated(Rect dirtyRect)
  {
    invalidate(dirtyRect);
  }

  /**
   * Takes the snapshot's layers and redraws. A text page whose cursor has passed the last line is
   * reported full, once, while no playback runs.
   */
  @Override
  public void onLayerChanged(Snapshot snapshot)
  {
    if (snapshot == null)
    {
      return;
    }
    paperBitmap = snapshot.background;
    inkBitmap = snapshot.foreground;
    invalidate();
    if (session != null && !playing && !pageOverSent && getDisplayMode() == InkEditActivity.MODE_TEXT && isPageFull())
    {
      pageOverSent = true;
      if (penListener != null)
      {
        penListener.OnPageOver(getPageCount());
      }
    }
  }

  @Override
  public void onBitmapChanged(Bitmap bitmap)
  {
    invalidate();
  }

  private boolean isPageFull()
  {
    NoteRenderer board = session.getRenderer();
    InkStyle style = board.getSettings();
    int lh = style.lineHeight;
    if (style.textOri == InkEditActivity.ORI_H)
    {
      return board.getCursorY() + lh > style.paddingRect.height() - style.marginBottom;
    }
    if (style.textOri == InkEditActivity.ORI_V_R)
    {
      return board.getCursorX() < style.marginLeft;
    }
    return board.getCursorX() + lh > style.paddingRect.width() - style.marginRight;
  }
}
