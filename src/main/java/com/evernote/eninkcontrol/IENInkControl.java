package com.evernote.eninkcontrol;

import android.content.Context;
import android.view.View;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;
import com.evernote.eninkcontrol.store.NotebooksController;
import com.evernote.eninkcontrol.store.PageUpdateService;
import com.evernote.eninkcontrol.store.StoreController;
import com.evernote.eninkcontrol.store.ThumbnailService;

import java.util.List;

/**
 * En Ink interface. Contains methods to use for communication between the owner
 * and this view.
 */
public interface IENInkControl extends IPageViewControllerOwner {

    boolean NONCLICKABLE_BUTTONS = true;

    boolean proceedAsExternalClick(int x, int y, boolean bDoubletap);

    void click(final View view, final Runnable nextCallback);

    /**
     * Trying to scroll the content to a given offset.
     *
     * @param deltaX Horizontal offset.
     * @param deltaY Vertical offset.
     * @return Whether the content offset has changed.
     */

    boolean canScrollToPosition(int deltaX, int deltaY, int contentWidth, int contentHeight,
                                int paddingLeft, int paddingTop);

    boolean penKitScrollToPosition(int deltaX);

    /**
     * Return configured page controller.
     */
    IPageViewController getInkPageViewController();

    /**
     * Store controller.
     */
    StoreController getStoreController();

    /**
     * Reset default page size to match current view size and aspect ratio
     *
     * @param deltaX          Horizontal offset.
     * @param deltaY          Vertical offset.
     * @param doChangeRatio   Can change page rendering ratio accordingly?
     */
    boolean adjustDefaultPageSizeToMatchView(final int deltaX, int deltaY, PageLayout pageLayout, final boolean doChangeRatio);

    void addPage(PageObject pageObject);

    void onContentScrollChanged();

    void onStopPanning();

    void onStartPanning();

    void onGestureEnd(GestureType gestureType);

    void onStartTouchActivity();

    void onStopTouchActivity();

    void onShapeAccepted(int newShape);

    /**
     * The fragment calls this during view creation with its stored or restored value.
     */
    void setAutoAddEmptyPage(final boolean autoemtypage);

    /**
     * The fragment calls this at creation, and again whenever a size is set while the control
     * exists. It may receive null when no size was set.
     */
    void setDefaultPageSize(PUSizeF pageSize);

    /**
     * This overload takes no argument and returns a PUSizeF.
     */
    PUSizeF setDefaultPageSize();

    boolean isTestRenderingModeOn();

    /**
     * The fragment sets this to true before passing a close request to its owner.
     */
    boolean isClosingInProgress();

    void setClosingInProgress(boolean closingInProgress);

    List<ENInkExchangeResource> getInkControlPageDataImages(boolean updatedOnly);

    Context getContext();

    NotebooksController getNotebooksController();

    PageUpdateService getPageUpdateService();

    ThumbnailService getThumbnailService();

    /**
     * Gesture kinds passed to onGestureEnd.
     */
    enum GestureType {
        ZoomIn, ZoomOut, Pan, Rotation
    }

    boolean isDownButtonAdded();

    boolean isUpButtonVisible();


    void loadFinish(List<PageObject> callBackPages);
}
