/*
 * Turns coded messages into drawing work on a BrushView, on the thread whose Looper this handler
 * is bound to. Pen codes 1 to 4 store the point as the view's lastPoint, feed it to the session
 * and forward a copy. Record codes hand the page to a session render call and pass any snapshot to
 * the view's drawListener. Codes 10 and 11 reapply the renderer's pen state, publish a snapshot of
 * the whole canvas and report a play status. StrokePlaybackTask posts these codes in record order,
 * so each stroke arrives as pen down, moves, then pen up.
 */
package com.evlazo.ink.ui;

import android.os.Handler;
import android.os.Message;

import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.Snapshot;
import com.evlazo.ink.model.StrokePoint;

final class BrushMessageHandler
  extends Handler
{
  final BrushView view;
  /**
   * Latest snapshot from codes 5, 6, 7, 20 or 21. It stays null until one of them runs, and codes
   * 8 and 9 leave it unchanged.
   */
  Snapshot lastResult = null;
  
  /**
   * The implicit Handler() constructor binds to the constructing thread's Looper, so this object
   * must be created on a thread that has one.
   */
  BrushMessageHandler(BrushView view)
  {
    this.view = view;
  }
  
  /**
   * Dispatches on arg1, not what. Codes without a case are ignored. Codes 1 to 9, 20 and 21 act
   * only while the view's playing flag is set.
   */
  @Override
  public final void handleMessage(Message message)
  {
    switch (message.arg1)
    {
    default: 
      return;
    case 0: 
      // toggles the pen cursor and redraws its area
      if (!this.view.penCursor.isVisible())
      {
        this.view.penCursor.setVisible(true);
        this.view.penCursor.setRect(BrushView.getCursorRect(this.view));
      }
      else
      {
        this.view.penCursor.setVisible(false);
      }
      this.view.invalidate(this.view.penCursor.getRect());
      return;
    case 1: 
      if (this.view.playing)
      {
        // The session gets the float coordinates and the integer timestamp. The forwarded copy
        // truncates x and y toward zero, so 12.7 becomes 12, and keeps the point's time.
        this.view.lastPoint = ((StrokePoint)message.obj);
        this.view.session.onPenDown(this.view.lastPoint.x, this.view.lastPoint.y, (int)this.view.lastPoint.timestamp);
        BrushView.sendPoint(this.view, new StrokePoint((int)this.view.lastPoint.x, (int)this.view.lastPoint.y, this.view.lastPoint.time));
        return;
      }
      // When playback has stopped the message is dropped, not deferred, so a stroke cut off midway
      // gets no pen-up here.
      break;
    case 2: 
      if (this.view.playing)
      {
        this.view.lastPoint = ((StrokePoint)message.obj);
        this.view.session.onPenMove(this.view.lastPoint.x, this.view.lastPoint.y, (int)this.view.lastPoint.timestamp);
        BrushView.sendPoint(this.view, new StrokePoint((int)this.view.lastPoint.x, (int)this.view.lastPoint.y, this.view.lastPoint.time));
        return;
      }
      break;
    case 3: 
      if (this.view.playing)
      {
        this.view.lastPoint = ((StrokePoint)message.obj);
        this.view.session.onPenUp(this.view.lastPoint.x, this.view.lastPoint.y, (int)this.view.lastPoint.timestamp);
        BrushView.sendPoint(this.view, new StrokePoint((int)this.view.lastPoint.x, (int)this.view.lastPoint.y, this.view.lastPoint.time));
        return;
      }
      break;
    case 4: 
      if (this.view.playing)
      {
        this.view.lastPoint = ((StrokePoint)message.obj);
        this.view.session.onPenUp(this.view.lastPoint.x, this.view.lastPoint.y, (int)this.view.lastPoint.timestamp);
        // Code 4 marks the final point of a page's last stroke. Besides lifting the pen, it posts
        // an empty message with what 0 to the session's own handler.
        this.view.session.handler.sendEmptyMessage(0);
        BrushView.sendPoint(this.view, new StrokePoint((int)this.view.lastPoint.x, (int)this.view.lastPoint.y, this.view.lastPoint.time));
        return;
      }
      break;
    case 5: 
      if (this.view.playing)
      {
        // playbackRecord is overwritten before the null check, so a null payload clears it and
        // reports nothing.
        this.view.playbackRecord = ((InkPage)message.obj);
        if (this.view.playbackRecord != null)
        {
          this.lastResult = this.view.session.renderSpace(this.view.playbackRecord);
          this.view.drawListener.onLayerChanged(this.lastResult);
          return;
        }
      }
      break;
    case 6: 
      if (this.view.playing)
      {
        this.view.playbackRecord = ((InkPage)message.obj);
        if (this.view.playbackRecord != null)
        {
          this.lastResult = this.view.session.renderNewline(this.view.playbackRecord);
          this.view.drawListener.onLayerChanged(this.lastResult);
          return;
        }
      }
      break;
    case 7: 
      if (this.view.playing)
      {
        this.view.playbackRecord = ((InkPage)message.obj);
        if (this.view.playbackRecord != null)
        {
          this.lastResult = this.view.session.renderImage(this.view.playbackRecord, true);
          this.view.drawListener.onLayerChanged(this.lastResult);
          return;
        }
      }
      break;
    case 8: 
      if (this.view.playing)
      {
        this.view.playbackRecord = ((InkPage)message.obj);
        if (this.view.playbackRecord != null)
        {
          // Codes 8 and 9 return no snapshot, so the whole view is invalidated instead of
          // notifying drawListener.
          this.view.session.renderClear(this.view.playbackRecord, true);
          this.view.invalidate();
          return;
        }
      }
      break;
    case 9: 
      if (this.view.playing)
      {
        this.view.playbackRecord = ((InkPage)message.obj);
        if (this.view.playbackRecord != null)
        {
          this.view.session.replayPenStyle(this.view.playbackRecord, true);
          this.view.invalidate();
          return;
        }
      }
      break;
    case 10: 
      // Setting the pen state to its own current value reapplies it, and the snapshot covers the
      // full canvas bounds. This runs whether or not the playing flag is set.
      this.view.session.getRenderer().setPenState(this.view.session.getRenderer().getPenState());
      this.view.drawListener.onLayerChanged(this.view.session.getRenderer().snapshot(this.view.session.getRenderer().getCanvasBounds()));
      if (this.view.penListener != null)
      {
        // penListener is optional. Without it the status change is not reported.
        this.view.penListener.OnPlayStatusChange(1);
        return;
      }
      break;
    case 11: 
      // Code 11 ends session playback, drops a stroke it left unfinished on the live layer,
      // forwards a point at 0,0 with time 0, reapplies the current pen and reports play status 0.
      this.view.session.getRenderer().release();
      this.view.session.refresh();
      BrushView.sendPoint(this.view, new StrokePoint(0.0F, 0.0F, 0.0F));
      this.view.session.getRenderer().setPenState(this.view.session.getRenderer().getPenState());
      this.view.drawListener.onLayerChanged(this.view.session.getRenderer().snapshot(this.view.session.getRenderer().getCanvasBounds()));
      if (this.view.penListener != null)
      {
        this.view.penListener.OnPlayStatusChange(0);
        return;
      }
      break;
    case 20: 
      if (this.view.playing)
      {
        this.view.playbackRecord = ((InkPage)message.obj);
        if (this.view.playbackRecord != null)
        {
          this.lastResult = this.view.session.renderForegroundColor(this.view.playbackRecord, true);
          this.view.drawListener.onLayerChanged(this.lastResult);
          return;
        }
      }
      break;
    case 21: 
      if (this.view.playing)
      {
        this.view.playbackRecord = ((InkPage)message.obj);
        if (this.view.playbackRecord != null)
        {
          this.lastResult = this.view.session.renderForegroundPicture(this.view.playbackRecord, true);
          this.view.drawListener.onLayerChanged(this.lastResult);
          return;
        }
      }
      break;
    }
  }
}
