package com.evernote.eninkcontrol.pageview;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PURectF;

/** Background loop that renders the viewed pages each time it is notified
 * and then invalidates the parent view.
 */

class LiveStrokeRenderRunnable implements Runnable {

    final PageCanvasRenderer renderer;

    LiveStrokeRenderRunnable(PageCanvasRenderer rr) {
        renderer = rr;
    }

    /**
     * Runs until the renderer's live-stroke thread field no longer refers to this thread.
     */
    public void run() { // runs while this thread is the renderer's live strokes thread

        PURectF invalidRect = new PURectF();
        Thread currThread = Thread.currentThread();

        while (currThread == renderer._liveStrokeRenderThread) {

          currThread.setPriority(Thread.MIN_PRIORITY);
          synchronized (currThread) {
              try {
                  // Woken by notify() from requestToRenderLiveStrokes or by the interrupt from
                  // deleteRenderLiveStrokesThread. After an interrupt, the loop condition is
                  // checked again.
                  currThread.wait();

                  if(renderer._controller==null || ! renderer._controller.isReady())
                              break;

                  renderer.resetRenderingPagesIfNeeded();

                  for(PageCanvasRenderer.RenderingPage rPage:renderer._pages){
                      if( !rPage.readyToRender())
                          continue;

                      // Passing false makes live strokes redraw even on pages without changes.
                      renderer.renderPage(rPage, false);
                  }
                  renderer._parentView.postInvalidate();

              } catch (InterruptedException e) {
                  Logger.v("=========== : interrupted");
              }
          }

        }
    }
}
