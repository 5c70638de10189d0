/*
 * Page render view contract: bit flags for redraw kinds, where REDRAW_ALL is 1+2+4=7 and
 * REDRAW_VIEW sets none.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.model.PURectF;

public interface IPageRenderView {
  int REDRAW_VIEW = 0;
  int REDRAW_LIVE_STROKES = 1;
  int REDRAW_PAGE_SURFACE = 1 << 1;
  int REDRAW_SELECTION = 1 << 2;
  int REDRAW_ALL = REDRAW_LIVE_STROKES + REDRAW_PAGE_SURFACE + REDRAW_SELECTION;

    void setController(PageViewControllerBase c);

    void setRenderMode(int mode);

    void onResume();
    void onPause();

    void requestRender();

    void requestToRenderLiveStrokes(PURectF rc);
}
