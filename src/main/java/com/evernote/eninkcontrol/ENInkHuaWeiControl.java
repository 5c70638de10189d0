/*
 * Ink control laid out as a RelativeLayout that, on construction, adds a custom parent render view
 * filling it. instanitiate then builds the store, notebooks, page-update and thumbnail services
 * and a naked page view controller around that render view. Scrolling is tracked in an up-button
 * flag and a down flag that the host reads back. Most owner callbacks are forwarded to _owner,
 * with zero or false results when none is set. Pause, resume, image export and click use the
 * services and controller without null checks, so instanitiate must run first.
 */
package com.evernote.eninkcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.IPageRenderView;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageLayoutNaked;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.PageViewControllerNaked;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;
import com.evernote.eninkcontrol.store.NotebooksController;
import com.evernote.eninkcontrol.store.OneNoteStoreController;
import com.evernote.eninkcontrol.store.PageUpdateService;
import com.evernote.eninkcontrol.store.StoreController;
import com.evernote.eninkcontrol.store.ThumbnailService;

import java.lang.reflect.Method;
import java.util.List;

public class ENInkHuaWeiControl extends RelativeLayout implements IENInkControl {

    public boolean _testRenderingModeOn = false;

    public boolean _bShowInnerButtons = false;

    public PUSizeF _defaultPageSize = null;
    public boolean _bClosingInProgress = false;
    public IPageViewControllerOwner _owner;
    public IPageViewController _viewController;
    /**
     * Starts true; changed only on the UI thread through a posted runnable.
     */
    public boolean _bUpButtonIsVisible = true;
    public StoreController _storeController;
    public NotebooksController _notebooksController;
    public PageUpdateService _pageUpdateService;
    public IPageRenderView _renderView;
    public ThumbnailService _thumbnailService;
    /**
     * Down-button flag; flipDownButton sets it to whether the content is scrolled to the bottom.
     */
    public boolean isAdded =true;
    public boolean _bInTouch = false;

    /**
     * The owner is stored first so later exceptions can be forwarded. Default page size is rounded
     * to whole pixels by adding 0.5 before truncating, so 612.6 becomes 613. Notebook setup runs
     * after the store controller exists because it takes that controller. The view controller is
     * built last, around the render view created in init.
     */
    public void instanitiate(IPageViewControllerOwner owner, List<ENInkExchangeResource> initPages, String extDirPath) throws Exception {
        _owner = owner;

        PageLayoutNaked pageLayout = new PageLayoutNaked(getContext());
        if (_defaultPageSize != null) {
            adjustDefaultPageSizeToMatchView((int) (_defaultPageSize.x + 0.5f), (int) (_defaultPageSize.y + 0.5f), pageLayout, false);
        }

        _storeController = new OneNoteStoreController(this, initPages, extDirPath);
        _notebooksController = new NotebooksController(this, _storeController);
        _pageUpdateService = new PageUpdateService(this);
        _thumbnailService = new ThumbnailService(this);
        _notebooksController.setupIfNeeded();

        _viewController = new PageViewControllerNaked(this, new PageView(getContext()), _renderView, pageLayout);
    }

    public ENInkHuaWeiControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, false);
    }

    public ENInkHuaWeiControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    public ENInkHuaWeiControl(Context context) {
        super(context);
        init(context, false);
    }

    public ENInkHuaWeiControl(Context context, boolean bTestMode) {
        super(context);
        init(context, bTestMode);
    }


    /**
     * Creates the parent render view with MATCH_PARENT size, keeps it as _renderView and adds it
     * as a child; bTestMode is not read here.
     */
    public final void init(Context context, boolean bTestMode) {
        HuaWeiParentView relativeLayout = new HuaWeiParentView(context);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _renderView = relativeLayout;
        addView(relativeLayout);
    }


    @Override
    public void loadFinish(List<PageObject> list) {
        if (_renderView instanceof HuaWeiParentView) {
            ((HuaWeiParentView) _renderView).addPages(list);
        }
    }

    @Override
    public void addPage(PageObject page) {
        if (_renderView instanceof HuaWeiParentView) {
            ((HuaWeiParentView) _renderView).savePage(page);
        }
    }

    @Override
    public StoreController getStoreController() {
        return _storeController;
    }

    @Override
    public ThumbnailService getThumbnailService() {
        return _thumbnailService;
    }

    @Override
    public NotebooksController getNotebooksController() {
        return _notebooksController;
    }

    @Override
    public PageUpdateService getPageUpdateService() {
        return _pageUpdateService;
    }

    @Override
    public IPageViewController getInkPageViewController() {
        return _viewController;
    }


    @Override
    public PUSizeF setDefaultPageSize() {
        if (_defaultPageSize == null) {
            return getPortraitPageSizeForDevice();
        }
        return _defaultPageSize;
    }

    @Override
    public void setDefaultPageSize(PUSizeF size) {
        if (size != null) {
            _defaultPageSize = new PUSizeF(size);
        } else {
            _defaultPageSize = null;
        }
    }

    @Override
    public boolean adjustDefaultPageSizeToMatchView(int width, int height, PageLayout pageLayout, boolean bLandscape) {
        if (_defaultPageSize == null) {
            return false;
        }
        _defaultPageSize.x = width;
        _defaultPageSize.y = height;
        pageLayout.adjustPageSizeToMatchView(_defaultPageSize, bLandscape);
        return true;
    }

    /**
     * Starts from the display's plain size and tries the raw size by reflection, which includes
     * system decorations. On failure it keeps the plain size and reports a non-recoverable
     * exception. The result is 4/5 of each side in integer arithmetic, so 1080x1920 gives
     * 864x1536.
     */
    public PUSizeF getPortraitPageSizeForDevice() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        try {
            // raw size includes system decorations
            Method getRawWidth = Display.class.getMethod("getRawWidth");
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            width = (Integer) getRawWidth.invoke(display);
            height = (Integer) getRawHeight.invoke(display);
        } catch (Exception e) {
            Logger.v("============= getPortraitPageSizeForDevice(): getRawW/H exception");
            onInkControlException(new ENInkException("getPortraitPageSizeForDevice(): getRawW/H exception", false, e));
        }
        return new PUSizeF(width * 4 / 5, height * 4 / 5);
    }

    public float getPageScrollPos() {
        if (_viewController != null) {
            return _viewController.getPageScrollPos();
        }
        return 0f;
    }

    public void setPageScrollPos(float pos) {
        if (_viewController != null) {
            _viewController.setPageScrollPos(pos);
        }
    }

    @Override
    public void setAutoAddEmptyPage(boolean bAutoAddEmptyPage) {
        if (_viewController != null) {
            _viewController.setAutoAddEmptyPage(bAutoAddEmptyPage);
        }
    }

    public void setAsyncSave() {
        ((OneNoteStoreController) _storeController).setAsyncSave(false);
    }

    public void setTestRenderingMode(boolean testRenderingModeOn) {
        _testRenderingModeOn = testRenderingModeOn;
    }

    @Override
    public boolean isTestRenderingModeOn() {
        return _testRenderingModeOn;
    }

    @Override
    public boolean isClosingInProgress() {
        return _bClosingInProgress;
    }

    @Override
    public void setClosingInProgress(boolean bClosingInProgress) {
        _bClosingInProgress = bClosingInProgress;
    }

    /**
     * Stops the page-update service; onActivityResumed resumes the render view before restarting
     * the service.
     */
    public void onActivityPaused() {
        _pageUpdateService.stopService();
    }

    public void onActivityResumed() {
        _renderView.onResume();
        _pageUpdateService.startService();
    }


    @Override
    public int getInkControlViewShift(int[] outShift) {
        if (_owner != null) {
            return _owner.getInkControlViewShift(outShift);
        } else {
            if (outShift != null) {
                outShift[0] = 0; // x
                outShift[1] = 0; // y
            }
            return 0;
        }
    }

    @Override
    public List<ENInkExchangeResource> getInkControlPageDataImages(boolean bWithBg) {
        // Dirty pages are saved first so that the store's images include pending edits.
        _viewController.saveDirtyPages(true);
        return _storeController.getPageDataImages(bWithBg);
    }


    @Override
    public int scrollInkControlBy(int dy, boolean bForceScrollUI) {
        if (_owner != null) {
            return _owner.scrollInkControlBy(dy, bForceScrollUI);
        } else {
            return 0;
        }
    }

    @Override
    public void animationEnd() {
        if (_owner != null) {
            _owner.animationEnd();
        }
    }

    @Override
    public void onInkControlException(ENInkException ex) {
        if (_owner != null) {
            _owner.onInkControlException(ex);
        }
    }

    @Override
    public void onInkControlInstantiated(IENInkControl source) {
        if (_owner != null) {
            _owner.onInkControlInstantiated(source);
        }
    }

    @Override
    public void onPageStatusChanged() {
        if (_owner != null) {
            _owner.onPageStatusChanged();
        }
    }

    @Override
    public void requestToCloseControl(IENInkControl source, long completedSuccessCount, String filepath, IPageViewControllerOwner.ReasonToClose reason) {
        if (_owner != null) {
            _owner.requestToCloseControl(source, completedSuccessCount, filepath, reason);
        }
    }

    @Override
    public void requestMakeAndInsertPhoto() {
        // NI: this implementation does not support insertion of photos and
        // gallery images
    }

    @Override
    public void requestInsertImageFromGallery() {
        // NI: this implementation does not support insertion of photos and
        // gallery images
    }

    @Override
    public boolean isLandscapePageOrientation() {
        if (_owner != null) {
            return _owner.isLandscapePageOrientation();
        } else {
            return false;
        }
    }

    @Override
    public void onContentScrollChanged() {
        adjustScrollButtonsState();
    }

    /**
     * With the custom render view, the up button shows unless the view is at the top, the down
     * flag follows the bottom state and the owner is notified. Otherwise the up button shows when
     * the shift result differs from outShift[0] or the controller is not at the top, and the down
     * flag needs the result to equal outShift[1] and the content to be at the bottom. With no
     * owner, zeros reduce this to the controller's own checks.
     */
    public final void adjustScrollButtonsState() {
        if (_renderView instanceof HuaWeiParentView) {
            setUpButtonVisible(!((HuaWeiParentView) _renderView).isScrolledToTop());
            flipDownButton(((HuaWeiParentView) _renderView).isScrolledToBottom());
            onPageStatusChanged();
        } else if (_viewController != null) {
            int viewShiftYTop = 0;
            int[] viewShiftY = {0,0}; // optional parameters
            int result = getInkControlViewShift(viewShiftY);

            viewShiftYTop = viewShiftY[0];
            setUpButtonVisible(result != viewShiftYTop || !_viewController.isScrolledToTop());
            flipDownButton(result == viewShiftY[1] && _viewController.isScrolledToBottom());

        }
    }

    public void setUpButtonVisible(final boolean bVisible) {
        // Posting is skipped when the value already matches; the field itself changes only inside
        // the posted runnable.
        if (_bUpButtonIsVisible == bVisible) return;
        post(new Runnable() {
            @Override
            public void run() {
                setUpButtonVisibleInternal(bVisible);
            }
        });
    }

    public synchronized void setUpButtonVisibleInternal(boolean bVisible) {
        _bUpButtonIsVisible = bVisible;
    }

    @Override
    public boolean isUpButtonVisible() {
        return _bUpButtonIsVisible;
    }

    public final void flipDownButton(boolean show) {
        isAdded = show;
    }

    @Override
    public boolean isDownButtonAdded() {
        return isAdded;
    }

    @Override
    public boolean canScrollToPosition(int oldX, int oldY, int newX, int newY, int maxX, int maxY) {
        if (newY == oldY) {
            adjustScrollButtonsState();
            return false;
        }
        boolean result = true;
        try {
            if (_owner != null) {
                int dy = newY - oldY;
                if (newY > oldY) {
                    result = (scrollInkControlBy(dy, newY > maxY) == 0);
                } else {
                    result = (scrollInkControlBy(dy, newY < 0) == 0);
                }
            }
        } finally {
            adjustScrollButtonsState();
        }


        return result;
    }

    @Override
    public boolean penKitScrollToPosition(int y) {
        if (_renderView instanceof HuaWeiParentView) {
            ((HuaWeiParentView) _renderView).scrollUpY(-y);
        }
        return false;
    }

    @Override
    public void click(View v, Runnable onScrollCompleted) {
        if (!isClosingInProgress() && !_viewController.isControlInTransientState()) {
            if (v.getId() == ENInkControl.UP_BUTTON_ID) {
                _viewController.scrollPageUp(onScrollCompleted);
                if (_renderView instanceof HuaWeiParentView) {
                    ((HuaWeiParentView) _renderView).scrollUp();
                }
            } else if (v.getId() == ENInkControl.DOWN_BUTTON_ID) {
                _viewController.scrollPageDown(onScrollCompleted);
                if (_renderView instanceof HuaWeiParentView) {
                    ((HuaWeiParentView) _renderView).scrollDown();
                }
            } else if (v.getId() == ENInkControl.ADD_BUTTON_ID) {
                _viewController.addEmptyPageToEndOfNotebook(true, onScrollCompleted);

                if (_renderView instanceof HuaWeiParentView) {
                    ((HuaWeiParentView) _renderView).addNewPenKitView();
                }
            }
        }
    }

    @Override
    public void onGestureEnd(IENInkControl.GestureType type) {
    }

    @Override
    public void onShapeAccepted(int shape) {
    }

    @Override
    public void onStartPanning() {
    }

    @Override
    public void onStartTouchActivity() {
    }

    @Override
    public void onStopPanning() {
    }

    @Override
    public void onStopTouchActivity() {
    }

    @Override
    public boolean proceedAsExternalClick(int x, int y, boolean bLongClick) {
        return false;
    }


}
