/*
 * Supplies template geometry for a plain page with no notebook decorations:
 * PageLayout.recalcLayout calls setTemplateRectsAndBgrId, which here also switches the layout to
 * match the view width. Margins come from dimension resources rounded to whole pixels.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import com.evernote.eninkcontrol.R;

import java.util.Map;

/** 
 * Layout of a page without notebook decorations; margins come from dimension resources.
 */
public class PageLayoutNaked extends PageLayout {
    public static final String TAG = "PageLayout";

    public PageLayoutNaked(Context context) {
        super(context);
    }

    
    @Override
    public void setTemplateRectsAndBgrId(boolean isLandscape, Point outTemplateSize, Rect outRealMargins, Rect outPaperMargins, Map<String, Rect> outCustomRects) {
        // TODO: maybe not here ???
        _stretchType = PageLayout.TYPE_MATCH_VIEW_WIDTH;
        // Non-positive, so the shrink-to-scroll-height branch of recalcLayout never runs.
        _maxViewsPerScroll = -1;
        // Set before recalcLayout tests this flag, so every landscape request is laid out as
        // portrait.
        _fixedPageOrientation = false;

        Resources res = _context.getResources();
        int paddingL, paddingT, paddingR, paddingB;
        paddingL = (int) (res.getDimension(R.dimen.inkpage_left_margin) + 0.5f); 
        paddingT = (int) (res.getDimension(R.dimen.inkpage_top_margin) + 0.5f); 
        paddingR = (int) (res.getDimension(R.dimen.inkpage_right_margin) + 0.5f); 
        paddingB = (int) (res.getDimension(R.dimen.inkpage_bottom_margin) + 0.5f); 

        if (outTemplateSize != null) {
            outTemplateSize.set(128, 128);
        }

        if (outRealMargins != null) {
            // Stored as edges in the 128-pixel template, and the base class turns them back into
            // widths, e.g. paddingR 16 gives 112, then 128 - 112 = 16.
            outRealMargins.set(paddingL, paddingT, 128-paddingR, 128-paddingB);
        }

        if (outPaperMargins != null) {
            outPaperMargins.set(60,60,70,70);
        }

        if (outCustomRects != null) {
            outCustomRects.clear();
            outCustomRects.put(PAGE_TOOLS_RECT, new Rect(20,40,61,60));
        }

        _bgrResId = R.drawable.naked_page_template;
    }
}
