/*
 * Wraps an ink control view in a fragment and wires this fragment in as the control's owner, so
 * the control's callbacks pass through here and on to _owner. Settings set before creation or
 * restored from a saved Bundle are stored in fields and applied only when onCreateView builds the
 * control. Owner callbacks are forwarded when _owner is set, and otherwise fall back to zero or
 * null results. saveStateToBundle writes the keys that restoreStateFromBundle reads, and it takes
 * scroll and pen state from the live control rather than from the fields.
 */
package com.evernote.eninkcontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;

import java.util.List;

public class ENInkHuaWeiControlFragment extends ENInkBaseControlFragment implements IPageViewControllerOwner {
    // DECLARE MEMBERS	
    public ENInkHuaWeiControl _inkControl;

    /**
     * Page position handed to setPageScrollPos when the view is created; setCurrentPage stores a
     * whole page index here.
     */
    public float _currPageScrollPos = 0;

    /**
     * Tool and pen values are applied to the controller only when onCreateView runs with a saved
     * Bundle, so these defaults are never pushed on a first creation.
     */
    public int _currTool = IPageViewController.TOOLTYPE_PEN;
    public int _currPenColor = 0xFF222222;
    public int _currPenWidth = 1;

    /**
     * Applied at creation only when at least one of the two is nonzero.
     */
    public int _initialOffsetX = 0;
    public int _initialOffsetY = 0;

    public boolean _bAutoAddEmptyPage = false;
    public String _externalDirPath = null;

    /**
     * Passed to the control at creation but not written to the Bundle, so after recreation it
     * holds whatever was last set on this instance.
     */
    public List<ENInkExchangeResource> _pagesList = null;

    public boolean _testRenderingModeOn = false;

    public IPageViewController _viewController;

    public PUSizeF _defaultPageSize = null; // null when no default page size is set

    /**
     * While null, callbacks are dropped and the query methods return neutral values.
     */
    public IPageViewControllerOwner _owner;

    @Override
    public void animationEnd() {
        if (_owner != null) {
            _owner.animationEnd();
        }
    }

    @Override
    public void setGATracker(IGATracker gaTracker) {

    }

    @Override
    public boolean isLandscapePageOrientation() {
        // Reports portrait page orientation without consulting _owner.
        return false;
    }

    // METHODS


    @Override
    public void requestToCloseControl(IENInkControl inkControl,
                                      long requestID, String strTag, ReasonToClose reasonToClose) {
        // Before onCreateView has built the control, close requests are ignored.
        if (_inkControl == null) {
            return;
        }
        // A null control is replaced by this fragment's own control, so the owner receives a
        // non-null control.
        if (inkControl == null) {
            inkControl = _inkControl;
        }

        // The closing flag is set before the owner is told.
        _inkControl.setClosingInProgress(true);

        // An asynchronous save is requested only when an owner exists to take the close request.
        if (_inkControl != null && _owner != null) {
            _inkControl.setAsyncSave();
        }

        if (_owner != null) {
            _owner.requestToCloseControl(inkControl, requestID, strTag, reasonToClose);
        }
    }


    @Override
    public void requestInsertImageFromGallery() {

    }

    @Override
    public void requestMakeAndInsertPhoto() {

    }

    @Override
    public void onInkControlInstantiated(IENInkControl inkControl) {
        // Calls made before the control exists are ignored; onCreateView makes this call itself
        // after building the control.
        if (_inkControl == null) {
            return;
        }

        if (_owner != null) {
            _owner.onInkControlInstantiated(inkControl);
        }
    }

    @Override
    public void onInkControlException(ENInkException exception) {
        if (_owner != null) {
            _owner.onInkControlException(exception);
        }
    }

    @Override
    public void onPageStatusChanged() {
        if (_inkControl == null) {
            return;
        }

        if (_owner != null) {
            _owner.onPageStatusChanged();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A fresh control is built on each call, taking its Context from the container.
        _inkControl = new ENInkHuaWeiControl(container.getContext(), true);

        try {
            // Saved values replace the ones given through the setters, for every key present in
            // the Bundle.
            if (savedInstanceState != null) {
                restoreStateFromBundle(savedInstanceState);
            }

            _inkControl.setTestRenderingMode(_testRenderingModeOn);
            _inkControl._bShowInnerButtons = false;

            _inkControl.setDefaultPageSize(_defaultPageSize);

            _inkControl.setTestRenderingMode(_testRenderingModeOn);

            // Passing this fragment as owner routes the control's callbacks through this class.
            _inkControl.instanitiate(this, _pagesList, _externalDirPath);

            // The initial offset is applied once the controller exists
            if (_initialOffsetX != 0 || _initialOffsetY != 0) {
                if (_inkControl != null) {
                    IPageViewController pageController = _inkControl._viewController;
                    if (pageController != null) {
                        pageController.setInitialScrollOffset(_initialOffsetX, _initialOffsetY);
                    }
                }
            }
            _inkControl.setAutoAddEmptyPage(_bAutoAddEmptyPage);

            _inkControl.setBackgroundColor(Color.TRANSPARENT);

            // This allows the control to receive key presses!
            _inkControl.setFocusable(true);
            _inkControl.setFocusableInTouchMode(true);

            // Key events are never consumed here
            _inkControl.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            _inkControl.setPageScrollPos(_currPageScrollPos);
            if (savedInstanceState != null) {
                // Tool, colour and width are restored only when the view is rebuilt from saved
                // state.
                IPageViewController pageController = _inkControl.getInkPageViewController();
                pageController.doChangeMarkupTool(_currTool);
                pageController.doChangePenColor(_currPenColor);
                pageController.doChangePenWidth(_currPenWidth);
            }
        } catch (Exception e) {
            // Any failure during setup is only printed, and the partly configured control is still
            // announced and returned below.
            e.printStackTrace();
        }

        onInkControlInstantiated(_inkControl);

        return _inkControl;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_inkControl != null) {
            _inkControl.onActivityPaused();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_inkControl != null) {
            _inkControl.onActivityResumed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveStateToBundle(outState);
    }

    public final void restoreStateFromBundle(Bundle bundleState) {
        if (bundleState == null) {
            return;
        }

        // If the key is absent, getString yields null and the stored path is cleared.
        _externalDirPath = bundleState.getString("externalDirPath");

        // A default page size is rebuilt only when both dimensions were saved; otherwise the
        // current value is kept.
        if (bundleState.containsKey("defaultPageWidth") && bundleState.containsKey("defaultPageHeight")) {
            _defaultPageSize = new PUSizeF();
            _defaultPageSize.x = bundleState.getFloat("defaultPageWidth");
            _defaultPageSize.y = bundleState.getFloat("defaultPageHeight");
        }

        // Offsets and scroll position fall back to zero, while the flag and the pen settings fall
        // back to their current field values.
        _initialOffsetX = bundleState.getInt("initialOffsetX", 0);
        _initialOffsetY = bundleState.getInt("initialOffsetY", 0);

        _bAutoAddEmptyPage = bundleState.getBoolean("autoAddEmptyPage", _bAutoAddEmptyPage);

        _currPageScrollPos = bundleState.getFloat("currPageScrollPos", 0.0f);

        _currTool = bundleState.getInt("currTool", _currTool);
        _currPenColor = bundleState.getInt("currPenColor", _currPenColor);
        _currPenWidth = bundleState.getInt("currPenWidth", _currPenWidth);
    }

    public final void saveStateToBundle(Bundle bundleState) {
        if (_externalDirPath != null) {
            bundleState.putString("externalDirPath", _externalDirPath);
        }

        if (_defaultPageSize != null) {
            bundleState.putFloat("defaultPageWidth", _defaultPageSize.x);
            bundleState.putFloat("defaultPageHeight", _defaultPageSize.y);
        }

        bundleState.putInt("initialOffsetX", _initialOffsetX);
        bundleState.putInt("initialOffsetY", _initialOffsetY);
        bundleState.putBoolean("autoAddEmptyPage", _bAutoAddEmptyPage);


        // With no control yet, the scroll and pen keys are left out, so a later restore keeps the
        // field values.
        if (_inkControl != null) {
            bundleState.putFloat("currPageScrollPos", _inkControl.getPageScrollPos());

            IPageViewController pageController = _inkControl.getInkPageViewController();
            if (pageController != null) {
                bundleState.putInt("currTool", pageController.getCurrentTool());
                bundleState.putInt("currPenColor", pageController.getCurrentPenColor());
                // The pen size style is saved under the width key and is later passed to
                // doChangePenWidth as the width.
                bundleState.putInt("currPenWidth", pageController.getCurrentPenSizeStyle());
            }
        }
    }

    @Override
    public void setTestRenderingMode(boolean testModeOn) {
        _testRenderingModeOn = testModeOn;
    }

    @Override
    public void setCurrentPage(int page) {
        // The index becomes a scroll position (for example, page 2 becomes 2.0f), and it takes
        // effect only when the view is next created.
        _currPageScrollPos = page;
    }

    @Override
    public void setInkPagesList(List<ENInkExchangeResource> pagesList) {
        _pagesList = pagesList;
    }

    @Override
    public void setExternalDirForUpdatedPages(String externalDirPath) {
        _externalDirPath = externalDirPath;
    }

    @Override
    public void setDefaultPageSize(PUSizeF defaultPageSize) {
        // The field gets a new PUSizeF built from the argument, while a live control is handed the
        // argument itself.
        _defaultPageSize = new PUSizeF(defaultPageSize);
        if (_inkControl != null) {
            _inkControl.setDefaultPageSize(defaultPageSize);
        }
    }

    @Override
    public void setInitialScrollOffset(int offsetX, int offsetY) {
        _initialOffsetX = offsetX;
        _initialOffsetY = offsetY;
    }

    @Override
    public void setOwner(IPageViewControllerOwner owner) {
        _owner = owner;
    }

    @Override
    public int getInkControlViewShift(int[] offsets) {
        // Without an owner, the first two entries are set to zero and 0 is returned, so a non-null
        // array must have at least two slots.
        if (null != this._owner) {
            return this._owner.getInkControlViewShift(offsets);
        } else {
            if (offsets != null) {
                offsets[0] = 0;
                offsets[1] = 0;
            }

            return 0;
        }
    }

    @Override
    public int scrollInkControlBy(int pageIndexDelta, boolean animated) {
        // Without an owner, no scroll happens and 0 is returned.
        if (null != _owner) {
            return _owner.scrollInkControlBy(pageIndexDelta, animated);
        } else {
            return 0;
        }
    }

    @Override
    public List<ENInkExchangeResource> getInkControlPageDataImages(boolean updatedOnly) {
        // Returns null until onCreateView has created the control.
        if (_inkControl != null) {
            return _inkControl.getInkControlPageDataImages(updatedOnly);
        } else {
            return null;
        }
    }

    @Override
    public IPageViewController getPageViewController() {
        if (_inkControl != null) {
            return _inkControl.getInkPageViewController();
        } else {
            return null;
        }
    }

}
