/*
 * Declares the lower-level page controller operations: adding pages, rendering, handling layout,
 * orientation and resize events, inking gestures, saving dirty pages and scrolling.
 */
package com.evernote.eninkcontrol;

import android.graphics.Point;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.eninkcontrol.pageview.LiveStrokesToRender;
import com.evernote.eninkcontrol.pageview.PageInkSelection;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.ViewedPage;

import java.util.List;

/**
 * Interface for the controller of the page view.
 */
public interface IPageViewControllerInternal {

    /**
     * Add empty page at the end of the current notebook.
     *
     * @param scrollToPage whether to scroll to page after adding it.
     * @param doWhenDone   What to do when done.
     */
    void addEmptyPageToEndOfNotebook(final boolean scrollToPage, @Nullable final Runnable doWhenDone);

    /**
     * Takes the same ReasonToClose values that owners receive in requestToCloseControl.
     */
    void forcePageViewToClose(final IPageViewControllerOwner.ReasonToClose reason);

    int getMaxPagesPerView();

    void renderEntirePage();

    boolean isScrolledToTop();

    boolean isScrolledToBottom();

    void onNewImage(Uri uriPhotoImage, int pageIndex);


    void onConfigChanged();


    PageView getPageView();


    PageInkSelection getInkSelection();


    void onRenderingSurfaceChanged(int oldWidth, int oldHeight);


    boolean isGestureInkingInProgress(boolean bCheckIfTimedOut);


    void setLayoutForOrientation(final boolean bLandscapePageOrientation);


    void onLayoutDone(View lastWidget);


    /**
     * One overload takes the previous surface size, the other the new orientation flag.
     */
    void onChangeOrientation(int oldWidth, int oldHeight);


    void onChangeOrientation(boolean bNewLandscapeOrientation);


    void onNotebookResized();


    void saveDirtyPages(boolean fullSave);


    void stopGestureInking();


    boolean shiftViewAnimated(final int deltaX, final boolean bSmooth);


    /**
     * Returns the control that owns this controller, which is itself an IPageViewControllerOwner.
     */
    IENInkControl getInkControl();

    void getViewedPages(List<ViewedPage> pagesToHighlight,
                        Point screenTopLeft, Point screenBottomRight);


    PageLayout getPageLayout();

    boolean isMultipageView();

    boolean isLandscapePageOrientation();

    boolean isReady();

    /**
     * The completion callback may be null.
     */
    boolean scrollPageDown(@Nullable final Runnable doWhenDone);


    boolean scrollPageUp(@Nullable final Runnable doWhenDone);

    long getNotebookId();

    boolean isScrollInProgress();

    LiveStrokesToRender getLiveStrokesToRender();
}
