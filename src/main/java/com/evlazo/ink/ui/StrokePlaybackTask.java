package com.evlazo.ink.ui;

import android.graphics.Rect;
import android.os.Message;

import com.evlazo.ink.model.InkPage;
import com.evlazo.ink.model.StrokePoint;

/**
 * Replays playbackDocument's records in order by posting messages to the view's uiHandler. The
 * handler's replies are not awaited; pacing comes only from sleeping between posts.
 */
final class StrokePlaybackTask
  implements Runnable
{
  final BrushView view;
  
  StrokePlaybackTask(BrushView view)
  {
    this.view = view;
  }
  
  @Override
  public final void run()
  {
    // Running total of point delays across every record, so point times keep rising from one page
    // to the next.
    float elapsed = 0.0F;
    for (int recordIndex = 0; recordIndex < this.view.playbackDocument.getPages().size(); recordIndex++)
    {
      // Record types map to handler codes: 1→5, 2→6, 3→7, 6→8, 7→9, 4→20, 5→21. Type 0 carries
      // strokes. Any other type is skipped without a pause.
      // Each record is replayed from a copy, so the replay never changes the document's own
      // records (the replay sets the view rect of spaces, newlines and images anew).
      InkPage page = new InkPage(this.view.playbackDocument.getPages().get(recordIndex));
      if (page.getMode() == 1)
      {
        Message message = new Message();
        message.arg1 = 5;
        message.obj = page;
        this.view.uiHandler.sendMessage(message);
        try
        {
          // Pauses are divided by playbackSpeed. With playbackSpeed 2, 100 becomes a 50 ms sleep.
          // Interrupted sleeps are ignored.
          Thread.sleep((int)(100.0F / this.view.playbackSpeed));
        }
        catch (Exception e) {}
      }
      else if (page.getMode() == 2)
      {
        Message message = new Message();
        message.arg1 = 6;
        message.obj = page;
        this.view.uiHandler.sendMessage(message);
        try
        {
          Thread.sleep((int)(100.0F / this.view.playbackSpeed));
        }
        catch (Exception e) {}
      }
      else if (page.getMode() == 3)
      {
        Message message = new Message();
        message.arg1 = 7;
        message.obj = page;
        this.view.uiHandler.sendMessage(message);
        try
        {
          Thread.sleep((int)(300.0F / this.view.playbackSpeed));
        }
        catch (Exception e) {}
      }
      else if (page.getMode() == 6)
      {
        Message message = new Message();
        message.arg1 = 8;
        message.obj = page;
        this.view.uiHandler.sendMessage(message);
        try
        {
          Thread.sleep((int)(500.0F / this.view.playbackSpeed));
        }
        catch (Exception e) {}
      }
      else if (page.getMode() == 7)
      {
        Message message = new Message();
        message.arg1 = 9;
        message.obj = page;
        this.view.uiHandler.sendMessage(message);
        try
        {
          Thread.sleep((int)(500.0F / this.view.playbackSpeed));
        }
        catch (Exception e) {}
      }
      else if (page.getMode() == 4)
      {
        Message message = new Message();
        message.arg1 = 20;
        message.obj = page;
        this.view.uiHandler.sendMessage(message);
        try
        {
          Thread.sleep((int)(500.0F / this.view.playbackSpeed));
        }
        catch (Exception e) {}
      }
      else if (page.getMode() == 5)
      {
        Message message = new Message();
        message.arg1 = 21;
        message.obj = page;
        this.view.uiHandler.sendMessage(message);
        try
        {
          Thread.sleep((int)(500.0F / this.view.playbackSpeed));
        }
        catch (Exception e) {}
      }
      else if (page.getMode() == 0)
      {
        if (this.view.playbackDocument.getSettings().pageMode == 0)
        {
          // rescale the record to unit scale and center it in the board frame
          page = new InkPage(page);
          // Inverts the page's stored scale. A scale of 2 gives 0.5 on both axes.
          float scale = 1.0F / page.getScale();
          page.scaleStrokes(scale, scale);
          page.computeBounds();
          Rect frame = this.view.session.getRenderer().getSettings().bounds;
          page.translate(frame.centerX() - page.getBounds().centerX(), frame.centerY() - page.getBounds().centerY());
        }
        for (int strokeIndex = 0; strokeIndex < page.getStrokes().size(); strokeIndex++)
        {
          // Stops between strokes once playback ends. This return also skips stopPlayback at the
          // end.
          if (!this.view.isPlaying()) {
            return;
          }
          this.view.session.getRenderer().setPenState(page.getParams());
          for (int pointIndex = 0; pointIndex < page.getStrokes().get(strokeIndex).getPoints().size(); pointIndex++)
          {
            StrokePoint point = page.getStrokes().get(strokeIndex).getPoints().get(pointIndex);
            Message message = new Message();
            message.obj = point;
            // The timestamp is the rounded running total. After delays of 5.2 and 7.4, elapsed is
            // 12.6 and the timestamp is (int)(13.1) = 13.
            elapsed += point.time;
            int delay = (int)point.time;
            point.timestamp = (int)(0.5F + elapsed);
            if (pointIndex == 0)
            {
              message.arg1 = 1;
              this.view.uiHandler.sendMessage(message);
              delay = 0;
              // A stroke of one point (a dot) ends where it starts.
              if (page.getStrokes().get(strokeIndex).getPoints().size() == 1)
              {
                message = new Message();
                message.obj = point;
                message.arg1 = strokeIndex == page.getStrokes().size() - 1 ? 4 : 3;
                this.view.uiHandler.sendMessage(message);
                delay = 150;
              }
            }
            else if (pointIndex == page.getStrokes().get(strokeIndex).getPoints().size() - 1)
            {
              if (strokeIndex == page.getStrokes().size() - 1)
              {
                message.arg1 = 4;
                this.view.uiHandler.sendMessage(message);
                delay = 150;
              }
              else
              {
                message.arg1 = 3;
                this.view.uiHandler.sendMessage(message);
                delay = 150;
              }
            }
            else
            {
              message.arg1 = 2;
              this.view.uiHandler.sendMessage(message);
            }
            try
            {
              Thread.sleep((int)(delay / this.view.playbackSpeed));
            }
            catch (Exception e) {}
          }
        }
      }
    }
    this.view.stopPlayback();
  }
}
