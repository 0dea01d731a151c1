/*
 * Runs, on the handler's thread, the work signalled by what arrives. Message 0 comes from the idle
 * timer and commits or clears the finished writing, and message 1 draws the newest stroke segment.
 * Other codes are ignored.
 */
package com.evlazo.ink.render2;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.evlazo.ink.render.PaintHelper;

final class ControllerHandler extends Handler {
	final PenInkController controller;
	ControllerHandler(PenInkController controller) { 
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (controller.writeListener != null) {
				controller.writeListener.OnWritePenReset();
			}
			// Page mode 1 already hands each stroke to the renderer at pen up, so here only the
			// overlay is wiped and fully invalidated.
			if (controller.renderer.getSettings().pageMode == 1) {
				PaintHelper.getInstance().clearCanvas(controller.canvas);
				controller.view.onRectInvalidated(new Rect(0,0,
						controller.canvasBitmap.getWidth(), controller.canvasBitmap.getHeight()));
			}
			else {
				// Skipped while finishWriting is already running, so the same writing is not
				// committed twice.
				if (!controller.saving)
				{
					controller.finishWriting();
				}
			}
			break;
		case 1:
			controller.drawLastSegment();
			break;
		default:
			break;
		}
	}
}
