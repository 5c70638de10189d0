/*
 * Adds the page controller's public operations, such as tool and pen choice, undo and redo,
 * scrolling and navigation, to the internal controller interface. Its integer constants are the
 * codes these methods exchange.
 */
package com.evernote.eninkcontrol;

import android.content.Context;
import android.view.KeyEvent;

import com.evernote.eninkcontrol.model.PUSizeF;

public interface IPageViewController extends IPageViewControllerInternal {
    // DECLARE PUBLIC STATIC CONSTANTS
    int PEN_STYLE_THIN = 0x00000000;
    int PEN_STYLE_MEDIUM = 0x00000001;
    int PEN_STYLE_THICK = 0x00000002;

    int SHAPE_TYPE_ANY = 0;
    int SHAPE_TYPE_RECTANGLE = 1;
    int SHAPE_TYPE_CIRCLE = 2;
    int SHAPE_TYPE_ELLIPSE = 3;
    int SHAPE_TYPE_ARROW = 4;
    int SHAPE_TYPE_LINE = 5;
    int SHAPE_TYPE_TRIANGLE = 6;
    /**
     * Tool codes used with doChangeMarkupTool and getCurrentTool; the fragment starts with
     * TOOLTYPE_PEN and saves the code as a plain int in the Bundle.
     */
    int TOOLTYPE_NONE = 0;
    int TOOLTYPE_PEN = 1;
    int TOOLTYPE_SELECTOR = 2;
    int TOOLTYPE_ERASER = 3;

    void onActivityPaused();

    void onActivityResumed();

    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * The fragment reads this when saving state and passes it back through setPageScrollPos when
     * the view is recreated.
     */
    float getPageScrollPos();

    boolean setPageScrollPos(float pageScrollPos);

    void setInitialScrollOffset(int offsetX, int offsetY);

    void doUndo();

    void doRedo();

    void doCutSelected();

    boolean hasSelection();

    boolean canUndo();

    boolean canRedo();

    void doClearPage();

    void setAutoAddEmptyPage(final boolean autoAddEmptyPage);

    void navDownButton(Context context, Runnable doWhenDone, final boolean bAnimate);

    void navUpButton(Context context, Runnable doWhenDone);

    boolean changeNavUpButton();

    boolean changeNavDownButton();

    PUSizeF getDocSize();

    float getPenToolScaleFactor();

    void doChangeMarkupTool(int newMode);

    int getCurrentTool();

    void doChangePenColor(int penColor);

    int getCurrentPenColor();

    void doChangePenWidth(int penWidth);

    /**
     * The fragment saves this value and later passes it to doChangePenWidth.
     */
    int getCurrentPenSizeStyle();

    float getPenSizeForSizeStyle(int penSizeStyle);

    boolean isControlInTransientState();
}
