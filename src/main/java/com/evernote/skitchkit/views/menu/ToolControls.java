/*
 * Coordinates an activity's six menu containers. It looks them up by view id, registers itself as
 * their open/close listener and forwards every event to the caller's listener. Opening a tool-side
 * menu (tool, stamp, shape or pen) closes and hides the color and size menus, and opening either
 * of those does the reverse; closing brings the other side back. Other methods pass view state,
 * visibility, enabled state, read-only mode and listeners on to each container. setViewStates and
 * setStateChangedListeners must run before the color menu opens or closes.
 */
package com.evernote.skitchkit.views.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.definitions.SkitchSize;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.ArrayList;

public class ToolControls implements CanvasConfigOpenCloseListener {
    public ToolCanvasConfigCollapsibleContainer mToolControl;
    public StampToolCanvasConfigCollapsibleContainer mStampControl;
    public ShapeToolCanvasConfigCollapsibleContainer mShapeControl;
    public AttributeCanvasConfigCollapsibleContainer mColorControl;
    public SizeCanvasConfigCollapsibleContainer mSizeControl;
    public PenToolCanvasConfigCollapsibleContainer mPenControl;
    public CanvasConfigOpenCloseListener mOpenCloseListener;
    public SkitchViewState mViewState;
    public SimpleSkittleMenuControlListener mControlListener;
    public SkitchColor mStartColor;
    public SkitchSize mStartSize;

    /**
     * Holds all six containers in the order they are added; the methods that act on every
     * container iterate this list.
     */
    public ArrayList<ContainerControls> mControls = new ArrayList<>();

    public ToolControls(Activity ctx, CanvasConfigOpenCloseListener listener) {
        this(ctx, listener, true);
    }

    public ToolControls(Activity ctx, CanvasConfigOpenCloseListener listener,
            boolean allowMove) {

        // The casts throw ClassCastException if the layout has a different view type under these
        // ids.
        mToolControl = (ToolCanvasConfigCollapsibleContainer) ctx.findViewById(R.id.tool_canvas_config);
        mControls.add(mToolControl);

        mStampControl = (StampToolCanvasConfigCollapsibleContainer) ctx.findViewById(R.id.stamp_tool_dot);
        mControls.add(mStampControl);

        mShapeControl = (ShapeToolCanvasConfigCollapsibleContainer) ctx.findViewById(R.id.vector_tool_dot);
        mControls.add(mShapeControl);

        mColorControl = (AttributeCanvasConfigCollapsibleContainer) ctx.findViewById(R.id.color_canvas_config);
        mControls.add(mColorControl);

        mSizeControl = (SizeCanvasConfigCollapsibleContainer) ctx.findViewById(R.id.size_dot);
        mControls.add(mSizeControl);

        mPenControl = (PenToolCanvasConfigCollapsibleContainer) ctx.findViewById(R.id.pen_highlight_tool_dot);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        // When the stored preference is true, the pen menu treats its first-use highlighter color
        // as already applied.
        mPenControl.setAutoHighlightColor(preferences.getBoolean("last_highlight_pref", false));

        mControls.add(mPenControl);
        // Registration happens after all six containers are in mControls, so it reaches each one.
        // The caller's listener only receives events forwarded from opened and closed.
        setOpenCloseListener(this);
        this.mOpenCloseListener = listener;

        // Without move, the move dot is removed from the four tool-side menus.
        if (!allowMove) {
            mToolControl.removeMove();
            mShapeControl.removeMove();
            mPenControl.removeMove();
            mStampControl.removeMove();
        }
    }

    public void hide() {
        for (ContainerControls control : mControls) {
            control.hide();
        }
    }

    public void show() {
        for (ContainerControls control : mControls) {
            control.show();
        }
    }

    public void setViewStates(SkitchViewState viewState) {
        mViewState = viewState;
        for (ContainerControls control : mControls) {
            control.setViewState(viewState);
        }
    }

    public void disable() {
        for (ContainerControls control : mControls) {
            control.disable();
        }
    }

    public void enable() {
        for (ContainerControls control : mControls) {
            control.enable();
        }
    }

    public void refreshViewStates() {
        for (ContainerControls control : mControls) {
            control.refreshViewState();
        }
    }

    @Override
    public void opened(CanvasConfigCollapsibleContainer container) {
        // A tool-side menu opened: the color and size menus are closed and hidden.
        if (container == mToolControl || container == mStampControl || container == mShapeControl ||
                container == mPenControl) {
            mColorControl.dismissAllControls();
            mSizeControl.dismissAllControls();

            mColorControl.hide();
            mSizeControl.hide();
        }

        // The color or size menu opened: all four tool-side menus are closed and hidden.
        if (container == mColorControl || container == mSizeControl) {
            mToolControl.dismissAllControls();
            mStampControl.dismissAllControls();
            mShapeControl.dismissAllControls();
            mPenControl.dismissAllControls();

            mToolControl.hide();
            mStampControl.hide();
            mShapeControl.hide();
            mPenControl.hide();
        }

        // Color and size are snapshotted when the color menu opens so that closed can compare
        // against them; this needs mViewState to be set.
        if (container == mColorControl) {
            mStartColor = mViewState.getCurrentlySelectedColor();
            mStartSize = mViewState.getCurrentSize();
        }

        mOpenCloseListener.opened(container);
    }

    @Override
    public void closed(CanvasConfigCollapsibleContainer container) {
        // The color or size menu closed: the tool-side menus come back.
        if (container == mColorControl || container == mSizeControl) {
            mToolControl.show();
            mStampControl.show();
            mShapeControl.show();
            mPenControl.show();
        }

        // By operator precedence this reads: the tool menu closed, or a sub-menu closed while the
        // tool menu is not open. Closing a sub-menu while the tool menu stays open keeps color and
        // size hidden. refreshViewStates then resyncs every container.
        if (container == mToolControl || (container == mStampControl || container == mShapeControl
                || container == mPenControl) && !mToolControl.isOpened()) {
            mColorControl.show();
            mSizeControl.show();
            refreshViewStates();
        }

        if (container == mColorControl) {
            // Values are compared by identity. Example: opened at color A and LARGE, closed at
            // color B and LARGE. The state is set back to A and LARGE and both no-backstack
            // notifications fire. B and LARGE are then reapplied, and onColorAndSizeChanged
            // receives A and LARGE, the starting values.
            if (mStartColor != mViewState.getCurrentlySelectedColor() || mStartSize != mViewState.getCurrentSize()) {
                SkitchColor toColor = mViewState.getCurrentlySelectedColor();
                SkitchSize toSize = mViewState.getCurrentSize();

                mViewState.setCurrentlySelectedColor(mStartColor);
                mViewState.setSize(mStartSize);
                mControlListener.onColorChangedNoBackstack();
                mControlListener.onSizeChangedNoBackstack();
                mViewState.setCurrentlySelectedColor(toColor);
                mViewState.setSize(toSize);
                mControlListener.onColorAndSizeChanged(mStartColor, mStartSize);
            }
        }

        // Every open or close is forwarded, whichever branches ran above.
        mOpenCloseListener.closed(container);
    }

    public final void setOpenCloseListener(CanvasConfigOpenCloseListener listener) {
        for (ContainerControls control : mControls) {
            control.setOpenCloseListener(listener);
        }
    }

    public void openToolsMenu() {
        mToolControl.openMenu();
    }

    /**
     * Kept here for the replay in closed, and also handed to every container.
     */
    public void setStateChangedListeners(SimpleSkittleMenuControlListener controlListener) {
        this.mControlListener = controlListener;
        for (ContainerControls control : mControls) {
            control.setStateChangedListener(controlListener);
        }
    }

    public void setToReadOnlyMode() {
        // Without a view state nothing changes, and no container enters read-only mode.
        if (null != mViewState) {
            mViewState.setCurrentlySelectedTool(SkitchToolType.PAN);
        } else {
            return;
        }

        mToolControl.setToReadOnlyMode();
        mStampControl.setToReadOnlyMode();
        mShapeControl.setToReadOnlyMode();
        mColorControl.setToReadOnlyMode();
        mSizeControl.setToReadOnlyMode();
        mPenControl.setToReadOnlyMode();

    }

    public void exitReadOnlyMode() {
        if (null != mViewState) {
            mViewState.setCurrentlySelectedTool(SkitchToolType.PAN);
        } else {
            return;
        }

        mToolControl.exitReadOnlyMode();
        mStampControl.exitReadOnlyMode();
        mShapeControl.exitReadOnlyMode();
        mColorControl.exitReadOnlyMode();
        mSizeControl.exitReadOnlyMode();
        mPenControl.exitReadOnlyMode();
    }

    public void dismissAllControls() {
        for (ContainerControls control : mControls) {
            control.dismissAllControls();
        }
    }
}
