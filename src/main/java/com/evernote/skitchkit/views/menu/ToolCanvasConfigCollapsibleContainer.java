/*
 * Drives the main tool picker menu and keeps it in step with a SkitchViewState it observes. A
 * tapped dot's view id maps to a SkitchToolType, plus a vector stamp for stamp dots, on the state,
 * and the control listener is told. State changes come back through update into setToViewState,
 * which selects the dot for the current tool and hides the menu during full-screen text editing or
 * cropping. openMenu only records a request until determineShowTools runs from finishedInitialLoad
 * or refreshViewState. Read-only mode and removeMove limit what can be shown or selected.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.stamps.vectors.VectorAcceptStamp;
import com.evernote.skitchkit.stamps.vectors.VectorExclamationStamp;
import com.evernote.skitchkit.stamps.vectors.VectorPerfectStamp;
import com.evernote.skitchkit.stamps.vectors.VectorQuestionStamp;
import com.evernote.skitchkit.stamps.vectors.VectorRejectStamp;
import com.evernote.skitchkit.views.ViewToStampSelector;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The Tool Container allows us to choose our primary tool, pen, arrow etc.
 */
public class ToolCanvasConfigCollapsibleContainer extends
        CanvasConfigCollapsibleContainer implements Observer,
        ContainerControls {
    /**
     * Replaced only through setViewState, which also moves the observer registration from the old
     * state to the new one.
     */
    public SkitchViewState mViewState;
    /**
     * Maps a stamp back to its dot id. It stays null in subclasses that override
     * initViewIdsInContainer(Context), and setToViewState checks for that.
     */
    public ViewToStampSelector mStampSelector;
    public SkittleMenuControlListener mControlListener;
    /**
     * While true, show() leaves the menu hidden.
     */
    public boolean mReadOnlyMode = false;
    /**
     * Set by removeMove; it stops PAN from being selected and makes finishedInitialLoad swap PAN
     * for PEN.
     */
    public boolean mHideMove = false;
    public boolean mHasInitialized = false;
    /**
     * Whether the highlighter's first-use yellow has already been applied; it can be preset
     * through setAutoHighlightColor.
     */
    public boolean mHighlightSet;
    /**
     * An open requested by openMenu before initialization, carried out later by
     * determineShowTools.
     */
    public boolean mIsWaitingToInitializeToOpen = false;

    /**
     * Delay in milliseconds before a deferred open toggles the menu.
     */
    public static final int DELAY_MILLIS_TO_OPEN = 1000;

    public ToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        this.initViewIdsInContainer(context);
    }

    public ToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViewIdsInContainer(context);
    }

    public ToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViewIdsInContainer(context);
    }

    @Override
    public void dismissAllControls() {
        //close this control
        if (getOpenedState()) {
            // toggleOpened is called only when the menu is open, so this never opens a closed
            // menu.
            toggleOpened();
        }
    }

    public void initViewIdsInContainer(Context context) {
        mStampSelector = new ViewToStampSelector();
        ArrayList<Integer> viewIds = new ArrayList<>();

        viewIds.add(R.id.arrow_tool_dot);
        viewIds.add(R.id.text_tool_dot);
        viewIds.add(R.id.vector_tool_dot);

        viewIds.add(R.id.pen_highlight_tool_dot);
        viewIds.add(R.id.stamp_tool_dot);
        viewIds.add(R.id.pixelate_tool_dot);

        viewIds.add(R.id.pan_tool_dot);

        setViewId(R.layout.skchk_tool_canvas_config_view);
        setViewIds(viewIds);

        init();

        // This is the opposite of the stamp and size menus: landscape phones expand horizontally,
        // and all other layouts expand vertically.
        if (isLandscapeNotTablet()) {
            setIsExpandVertically(false);
        } else {
            setIsExpandVertically(true);
        }
        setIsSubMenu(false);
    }

    @Override
    public void finishedInitialLoad() {
        // A saved PAN tool becomes PEN when the move dot was removed; this happens before the
        // selection is synced.
        if (null != mViewState && mViewState.getCurrentlySelectedTool() == SkitchToolType.PAN && mHideMove) {
            mViewState.setCurrentlySelectedTool(SkitchToolType.PEN);
        }
        setToViewState();

        determineShowTools();
    }

    public final void setToViewState() {
        if (null == mViewState) {
            return;
        }

        // A missing tool defaults to PEN, and that default is written back to the state.
        if (null == mViewState.getCurrentlySelectedTool()) {
            mViewState.setCurrentlySelectedTool(SkitchToolType.PEN);
        }

        // A current stamp is shown by its own dot, looked up through mStampSelector. Without a
        // selector, control falls through to the switch, which has no STAMP case.
        if (null != mViewState.getCurrentStamp() && mViewState.getCurrentlySelectedTool() == SkitchToolType.STAMP) {
            SkitchDomStamp stamp = mViewState.getCurrentStamp();
            if (null != mStampSelector) {
                setViewToSelectedById(mStampSelector.getViewIdForSelectedStamp(stamp));
                return;
            }
        }

        // Tools with no case, and PAN while the move dot is hidden, leave the current selection as
        // it is.
        switch (mViewState.getCurrentlySelectedTool()) {
            case ARROW:
                setViewToSelectedById(R.id.arrow_tool_dot);
                break;
            case TEXT:
                setViewToSelectedById(R.id.text_tool_dot);
                break;
            case LINE:
                setViewToSelectedById(R.id.line_tool_dot);
                break;
            case RECTANGLE:
                setViewToSelectedById(R.id.rect_dot);
                break;
            case ROUND_RECT:
                setViewToSelectedById(R.id.round_rect_dot);
                break;
            case CIRCLE:
                setViewToSelectedById(R.id.ellipse_tool_dot);
                break;
            case PIXELATOR:
                setViewToSelectedById(R.id.pixelate_tool_dot);
                break;
            case MARKER:
                setViewToSelectedById(R.id.highlighter_tool_dot);
                break;
            case PEN:
                setViewToSelectedById(R.id.pen_tool_dot);
                break;
            case PAN:
                if (!mHideMove) {
                    setViewToSelectedById(R.id.pan_tool_dot);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setToolTypeToSelectedViewId(final int selectedViewId, final boolean notify) {
        // Without a view state nothing happens, and the listener is not called either.
        if (null != mViewState) {
            //change view state
            if (selectedViewId == R.id.arrow_tool_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.ARROW);
            } else if (selectedViewId == R.id.line_tool_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.LINE);
            } else if (selectedViewId == R.id.rect_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.RECTANGLE);
            } else if (selectedViewId == R.id.pixelate_tool_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.PIXELATOR);
            } else if (selectedViewId == R.id.ellipse_tool_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.CIRCLE);
            } else if (selectedViewId == R.id.pen_tool_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.PEN);
            } else if (selectedViewId == R.id.text_tool_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.TEXT);
            } else if (selectedViewId == R.id.highlighter_tool_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.MARKER);
                // Only the first highlighter pick changes the color. With mHighlightSet false,
                // choosing the highlighter sets YELLOW and sets the flag, so later picks keep
                // whatever color is current.
                if (!mHighlightSet) {
                    //switch to yellow the first time the highlighter is chosen
                    mViewState.setCurrentlySelectedColorNotify(SkitchColor.YELLOW);
                    mHighlightSet = true;
                }
            } else if (selectedViewId == R.id.round_rect_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.ROUND_RECT);
            } else if (selectedViewId == R.id.pan_tool_dot) {
                mViewState.setCurrentlySelectedTool(SkitchToolType.PAN);

            } else if (selectedViewId == R.id.stamp_tool_dot_x) {
                // Each stamp dot stores a new stamp instance before switching the tool to STAMP,
                // so setToViewState's stamp branch finds the chosen stamp.
                mViewState.setCurrentStamp(new VectorRejectStamp());
                mViewState.setCurrentlySelectedTool(SkitchToolType.STAMP);
            } else if (selectedViewId == R.id.stamp_tool_dot_heart) {
                mViewState.setCurrentStamp(new VectorPerfectStamp());
                mViewState.setCurrentlySelectedTool(SkitchToolType.STAMP);
            } else if (selectedViewId == R.id.stamp_tool_dot_check) {
                mViewState.setCurrentStamp(new VectorAcceptStamp());
                mViewState.setCurrentlySelectedTool(SkitchToolType.STAMP);
            } else if (selectedViewId == R.id.stamp_tool_dot_question) {
                mViewState.setCurrentStamp(new VectorQuestionStamp());
                mViewState.setCurrentlySelectedTool(SkitchToolType.STAMP);
            } else if (selectedViewId == R.id.stamp_tool_dot_notice) {
                mViewState.setCurrentStamp(new VectorExclamationStamp());
                mViewState.setCurrentlySelectedTool(SkitchToolType.STAMP);
            }
            // When notify is true the listener is told even if the id matched no branch.
            if (null != mControlListener && notify) {
                mControlListener.onToolChanged();
            }
        }
    }


    @Override
    public void setViewState(SkitchViewState state) {
        // initViews runs first so the dots exist before removeViewById and the selection below.
        initViews();

        // Unregisters from the old state so that only the current one drives update.
        if (null != mViewState) {
            mViewState.deleteObserver(this);
        }
        mViewState = state;
        if (null != mViewState) {
            state.addObserver(this);
        }

        // The pixelate dot is removed when there is no document or its background is empty.
        if (null != mViewState && (mViewState.getDocument() == null || mViewState.getDocument().hasEmptyBackground())) {
            removeViewById(R.id.pixelate_tool_dot);
        }

        setToViewState();
    }

    @Override
    public void openMenu() {
        //Don't try to open when we cant determine what options to show
        if(mHasInitialized) {
            // Before initialization the request is only recorded, and determineShowTools opens the
            // menu later.
            initToInitialPosition();
        } else {
            mIsWaitingToInitializeToOpen = true;
        }
    }

    public final void determineShowTools() {
        // Marks the menu as ready, so later openMenu calls open it at once.
        mHasInitialized = true;
        //If the view wants open, and we have finished initializing then
        //open the view after a delay.
        if(mIsWaitingToInitializeToOpen) {
            // A pending open toggles the menu after DELAY_MILLIS_TO_OPEN, and the request flag is
            // cleared inside the runnable.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleOpened();
                    mIsWaitingToInitializeToOpen = false;
                }
            }, DELAY_MILLIS_TO_OPEN);
        }
    }

    @Override
    public void show() {
        // In read-only mode the menu stays hidden.
        if (!mReadOnlyMode) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void refreshViewState() {
        setToViewState();

        // mark as initialized and open the menu if an open was requested
        determineShowTools();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications from the observed state are handled.
        if (observable == mViewState) {
            setToViewState();
            // Full-screen text editing closes and hides the menu; otherwise the menu is shown,
            // subject to read-only mode.
            if (mViewState.isEditingTextFullScreen()) {
                dismissAllControls();
                hide();
            } else {
                show();
            }
            // Cropping is checked afterwards, so it hides the menu even when the branch above just
            // showed it.
            if (mViewState.isCropping()) {
                dismissAllControls();
                hide();
            }
            if (mViewState.hasActiveNode()) {
                setToViewState();
            }
        }
    }

    public void setAutoHighlightColor(boolean set) {
        mHighlightSet = set;
    }

    @Override
    public void setStateChangedListener(SkittleMenuControlListener controlListener) {
        this.mControlListener = controlListener;
    }

    /**
     * Switches the state to PAN, then hides the menu and blocks show() until exitReadOnlyMode.
     */
    public void setToReadOnlyMode() {
        if (null != mViewState) {
            mViewState.setCurrentlySelectedTool(SkitchToolType.PAN);
        }

        mReadOnlyMode = true;
        hide();
    }

    public void exitReadOnlyMode() {
        // Leaving read-only mode also selects PAN rather than restoring the earlier tool.
        if (null != mViewState) {
            mViewState.setCurrentlySelectedTool(SkitchToolType.PAN);
        }

        mReadOnlyMode = false;
        show();
    }

    public SkitchViewState getViewState() {
        return mViewState;
    }

    /**
     * Removes the move dot and sets mHideMove, so PAN is neither selected in the menu nor kept
     * after initial load.
     */
    public void removeMove() {
        removeViewById(R.id.pan_tool_dot);
        mHideMove = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Becoming visible also makes the selected dot visible with the container's own alpha.
        if (visibility == VISIBLE) {
            View selected;
            selected = getCurSelectedView();
            if (null != selected) {
                selected.setVisibility(VISIBLE);
                selected.setAlpha(getAlpha());
            }
        }
    }
}
