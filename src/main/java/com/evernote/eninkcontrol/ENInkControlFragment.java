/*
 * Hosts an ENInkControl view inside a fragment. Settings given before the view exists are buffered
 * in public fields and applied in onCreateView: owner, page list, external directory, page size,
 * scroll offsets, auto-add and test mode. Tool, pen and scroll state are written to a Bundle in
 * saveStateToBundle and read back in restoreStateFromBundle. Owner callbacks from the control
 * reach _owner through the checks in the forwarding methods. Most setters only update fields, so
 * they must run before onCreateView to take effect; setDefaultPageSize and setGATracker also push
 * to a live control.
 */
package com.evernote.eninkcontrol;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.config.ENInkControlConfig;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;

import java.util.List;

/**
 * Sample of how one could embed Ink control into own app with fragment wrapper
 *
 */
public class ENInkControlFragment extends ENInkBaseControlFragment implements IPageViewControllerOwner {

	/**
	 * Bundle keys shared by saveStateToBundle and restoreStateFromBundle; renaming a key stops
	 * older saved state from being restored under it.
	 */
	public static final String SAVED_CURRENT_PAGE_SCROLL_POS = "currPageScrollPos";
    public static final String SAVED_EXTERNAL_DIR_PATH = "externalDirPath";
    public static final String SAVED_DEFAULT_PAGE_WIDTH = "defaultPageWidth";
    public static final String SAVED_DEFAULT_PAGE_HEIGHT = "defaultPageHeight";
    public static final String SAVED_INITIAL_OFFSET_X = "initialOffsetX";
    public static final String SAVED_INITIAL_OFFSET_Y = "initialOffsetY";
    public static final String SAVED_ADD_EMPTY_PAGE = "autoAddEmptyPage";
    public static final String SAVED_CURRENT_TOOL = "currTool";
    public static final String SAVED_CURRENT_PENCOLOR = "currPenColor";
    public static final String SAVED_CURRENT_PENWIDTH = "currPenWidth";
	
    /**
     * Values used until a bundle restores others; 0xFF222222 is an ARGB int whose alpha byte 0xFF
     * makes it opaque.
     */
    public static final int DEFAULT_TOOL = 1;
	public static final int DEFAULT_PENCOLOR = 0xFF222222;
	public static final int DEFAULT_PENWIDTH = 1;

	/**
	 * Null until onCreateView finishes without throwing, which is why every forwarding method
	 * checks it.
	 */
	public ENInkControl _inkControl;
	/**
	 * Set by requestToCloseControl so that repeated close requests are dropped; only a new
	 * onCreateView resets it to false.
	 */
	public boolean _bClosingInProgress = false;

	/**
	 * Null unless setDefaultPageSize ran or the bundle held both width and height keys.
	 */
	public PUSizeF _defaultPageSize = null;

	/**
	 * Applied to the view controller only when at least one of the two is non-zero.
	 */
	public int _initialOffsetX = 0;
	public int _initialOffsetY = 0;
	
	// auto-add new empty page when scroll down
	public boolean _bAutoAddEmptyPage = false; 
	
	public boolean _bAdjustViewToPageSize = true;  

    // Need to restore from bundle
    public String _externalDirPath = null;
	/**
	 * Passed to instanitiate but never written to the bundle, so after recreation it holds only
	 * what the host sets again.
	 */
	public List<ENInkExchangeResource> _pagesList = null;
	public boolean _bUseExternalExchange = true;
	public boolean _bShowInnerButtons = false;

	/**
	 * Restored scroll position; setCurrentPage also writes a page number here.
	 */
	public float _currPageScrollPos = 0f;
	public int _currTool = DEFAULT_TOOL;
	public int _currPenColor = DEFAULT_PENCOLOR;
	public int _currPenWidth = DEFAULT_PENWIDTH;

	public boolean _bInkControlInstantiated = false;
	public boolean _testRenderingModeOn = false;
	
	/**
	 * When null, callbacks are dropped, getInkControlViewShift reports a zero shift and
	 * scrollInkControlBy returns 0.
	 */
	public IPageViewControllerOwner _owner;
    public IGATracker mGATracker;

	@Override
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			ENInkControl inkControl = new ENInkControl(container.getContext());

			// Restoring before configuring lets the restored page size, offsets and scroll
			// position reach the new control.
			if(savedInstanceState != null) {
				restoreStateFromBundle(savedInstanceState);
			}
			
			inkControl._bShowInnerButtons = _bShowInnerButtons;
			inkControl.setDefaultPageSize(_defaultPageSize);
            inkControl.setTestRenderingMode(_testRenderingModeOn);
            // When the shared config enables OpenGL rendering, the container is switched to a
            // software layer.
            if(ENInkControlConfig.getInstance(inkControl.getContext())._bOpenGLRender) {
            	container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            inkControl.instanitiate(this, _pagesList, _externalDirPath);

			// Offsets are set after instanitiate because they go through the view controller,
			// which is checked for null.
			if(_initialOffsetX != 0 || _initialOffsetY != 0) {
				IPageViewController pvc = inkControl._viewController;
				if(pvc != null) pvc.setInitialScrollOffset(_initialOffsetX, _initialOffsetY);
			}
			inkControl.setAutoAddEmptyPage(_bAutoAddEmptyPage);

			inkControl.setBackgroundColor(0);
			inkControl.setFocusable(true);
			inkControl.setFocusableInTouchMode(true);
			_bClosingInProgress = false;

			// Returning false leaves every key event to the default handling.
			inkControl.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}});

			inkControl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus) { 
						Logger.v("=========== OnFocusChangeListener: focus lost");
					}
				}});
			
			// Runs on every creation, so a fresh view starts at position 0 unless a bundle or
			// setCurrentPage changed it.
			inkControl.setPageScrollPos(_currPageScrollPos);
			
			// Tool, color and width are pushed only when restoring, so a fresh view keeps the
			// controller's own settings rather than the DEFAULT_ constants.
			if(savedInstanceState != null) {
				IPageViewController pvc = inkControl.getInkPageViewController();
				pvc.doChangeMarkupTool(_currTool);
				pvc.doChangePenColor(_currPenColor);
				pvc.doChangePenWidth(_currPenWidth);
			}
			
			// Assigned only after setup succeeds; onInkControlInstantiated needs it non-null to
			// reach the owner.
			_inkControl = inkControl;
		} catch (Throwable e) {
			onInkControlException(new ENInkException("InkControl.instantiate()", false, e));
			return null;
		}
		
		onInkControlInstantiated(_inkControl);
		
		// A tracker given before the view existed is applied here.
		if(mGATracker != null) _inkControl.setGATracker(mGATracker);

        return _inkControl;
	}
	
	@Override
	public int getInkControlViewShift(int[] outShift) {
		if(_owner != null) {
			return _owner.getInkControlViewShift(outShift);
		} else {
			if(outShift != null) {
				outShift[0]  = 0; // x 
				outShift[1]  = 0; // y
			}
			return 0;
		}
	}

	@Override
	public void onPause() {
		super.onPause(); 
		if(_inkControl != null) _inkControl.onActivityPaused();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(_inkControl != null) _inkControl.onActivityResumed();
	}
	
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState) {
		saveStateToBundle(savedInstanceState);		
	}

	@Override
	public List<ENInkExchangeResource> getInkControlPageDataImages(boolean bWithBg) {
		return _inkControl != null? _inkControl.getInkControlPageDataImages(bWithBg) : null;
	}

	@Override
	public IPageViewController getPageViewController() {
		return (_inkControl != null ? _inkControl.getInkPageViewController() : null);
	}
	
	@Override
	public void setCurrentPage(int pageCurrentNo) {
		// The page number is stored as a float scroll position, used at the next view creation;
		// page 3 becomes 3.0f.
		_currPageScrollPos = pageCurrentNo;
	}
	
	@Override
	public synchronized void requestToCloseControl(IENInkControl source, long completedSuccessCount, String filepath, ReasonToClose reason) {
		if(_bClosingInProgress || _inkControl == null) return;
		if(source == null) source = _inkControl;
		_bClosingInProgress = true;
		_inkControl.setClosingInProgress(_bClosingInProgress);
		if(_inkControl != null && _owner != null) _owner.requestToCloseControl(source, completedSuccessCount, filepath, reason);
	}

	@Override
	public void onInkControlException(ENInkException ex) {
		if(_owner != null) _owner.onInkControlException(ex);
	}

	@Override
	public void onInkControlInstantiated(IENInkControl source) {
		if(_inkControl != null && _owner != null) _owner.onInkControlInstantiated(source);
	}

	@Override
	public void onPageStatusChanged() {
		if(_inkControl != null && _owner != null) _owner.onPageStatusChanged();
	}

	@Override
	public boolean isLandscapePageOrientation() {
		return false;
	}

	@Override
	public void setTestRenderingMode(boolean testRenderingModeOn) {
		_testRenderingModeOn = testRenderingModeOn;
	}

	@Override
	public void setOwner(IPageViewControllerOwner owner) {
		_owner = owner;
	}
	
	@Override
	public void setInitialScrollOffset(int initialOffsetX, int initialOffsetY) {
		_initialOffsetX = initialOffsetX;
		_initialOffsetY = initialOffsetY;
	}

	public void setAutoAddEmptyPage(boolean bAutoAddEmptyPage) {
		_bAutoAddEmptyPage = bAutoAddEmptyPage;
	}

    @Override
    public void setExternalDirForUpdatedPages(String extDir) {
        _externalDirPath = extDir;
    }

    @Override
    public void setInkPagesList(List<ENInkExchangeResource> pageslist) {
        _pagesList = pageslist;
    }

    @Override
    public void setDefaultPageSize(PUSizeF size) {
    	_defaultPageSize = new PUSizeF(size);
    	if(_inkControl != null) _inkControl.setDefaultPageSize(size);
    }

    @Override
    public void setGATracker(IGATracker tracker) {
    	mGATracker = tracker;
    	if(_inkControl != null) _inkControl.setGATracker(tracker);
    }
    
	@Override
	public void animationEnd() {
		// unused
	}
	
	@Override
	public int scrollInkControlBy(int dy, boolean bForceScrollUI) {
		return _owner != null? _owner.scrollInkControlBy(dy, bForceScrollUI) : 0;
	}

	@Override
	public void requestMakeAndInsertPhoto() {
		// NI: this implementation does not support insertion of photos and gallery images		
	}

	@Override
	public void requestInsertImageFromGallery() {
		// NI: this implementation does not support insertion of photos and gallery images
	}

	/**
	 * Restores page size only when both dimension keys exist. Offsets and scroll position default
	 * to 0, while auto-add, tool, color and width keep their current field values. A missing
	 * directory key sets the path to null.
	 */
	public final void restoreStateFromBundle(Bundle savedInstanceState) {
		if(savedInstanceState == null) return;
		
		_externalDirPath = savedInstanceState.getString(SAVED_EXTERNAL_DIR_PATH);
		if(savedInstanceState.containsKey(SAVED_DEFAULT_PAGE_WIDTH) && savedInstanceState.containsKey(SAVED_DEFAULT_PAGE_HEIGHT)) { 
			_defaultPageSize = new PUSizeF();
	        _defaultPageSize.x = savedInstanceState.getFloat(SAVED_DEFAULT_PAGE_WIDTH);
	        _defaultPageSize.y = savedInstanceState.getFloat(SAVED_DEFAULT_PAGE_HEIGHT);
		}
		_initialOffsetX = savedInstanceState.getInt(SAVED_INITIAL_OFFSET_X, 0);
		_initialOffsetY = savedInstanceState.getInt(SAVED_INITIAL_OFFSET_Y, 0);
		_bAutoAddEmptyPage = savedInstanceState.getBoolean(SAVED_ADD_EMPTY_PAGE, _bAutoAddEmptyPage);
		_currPageScrollPos = savedInstanceState.getFloat(SAVED_CURRENT_PAGE_SCROLL_POS, 0f);
		_currTool = savedInstanceState.getInt(SAVED_CURRENT_TOOL, _currTool);
		_currPenColor = savedInstanceState.getInt(SAVED_CURRENT_PENCOLOR, _currPenColor);
		_currPenWidth = savedInstanceState.getInt(SAVED_CURRENT_PENWIDTH, _currPenWidth);
	}
	
	
	/**
	 * Scroll position, tool, color and width are written only while a control and its controller
	 * exist; otherwise restore keeps the field values. The pen size style is stored under the pen
	 * width key.
	 */
	public final void saveStateToBundle(Bundle storeState) {
		if(_externalDirPath != null) storeState.putString(SAVED_EXTERNAL_DIR_PATH, _externalDirPath);
        if(_defaultPageSize != null) {
            storeState.putFloat(SAVED_DEFAULT_PAGE_WIDTH, _defaultPageSize.x);
            storeState.putFloat(SAVED_DEFAULT_PAGE_HEIGHT, _defaultPageSize.y);
        }
        storeState.putInt(SAVED_INITIAL_OFFSET_X, _initialOffsetX);
        storeState.putInt(SAVED_INITIAL_OFFSET_Y, _initialOffsetY);
		storeState.putBoolean(SAVED_ADD_EMPTY_PAGE, _bAutoAddEmptyPage);
		if(_inkControl != null) {
			storeState.putFloat(SAVED_CURRENT_PAGE_SCROLL_POS, _inkControl.getPageScrollPos());
			IPageViewController pvc = _inkControl.getInkPageViewController();
			if(pvc != null) {
				storeState.putInt(SAVED_CURRENT_TOOL, pvc.getCurrentTool());
				storeState.putInt(SAVED_CURRENT_PENCOLOR, pvc.getCurrentPenColor());
				storeState.putInt(SAVED_CURRENT_PENWIDTH, pvc.getCurrentPenSizeStyle());
			}
		}
	}


	
}
