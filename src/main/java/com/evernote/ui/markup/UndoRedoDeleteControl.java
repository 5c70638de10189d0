/*
 * Hosts the floating undo, redo and delete buttons of the markup editor and keeps them in step
 * with a SkitchViewState. setViewState registers the control as an Observer of that state, so
 * every notification re-runs setFloatingButtons. Clicks log a tracker event when a tracker exists,
 * then act on the state and on the drawing view given through setDrawingView. Either of these may
 * be null, and clicks are ignored while no state is set.
 */
package com.evernote.ui.markup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.skitchkit.analytics.MarkupTracker;
import com.evernote.skitchkit.analytics.TrackerEvent;
import com.evernote.skitchkit.operations.SkitchOperation;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenView;
import com.evernote.skitchkit.views.active.wetpen.WetPenViewFactory;
import com.evernote.skitchkit.views.state.SkitchViewState;
import com.obnevio.everconnection.R;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Class representing the collection of floating buttons (undo, redo, delete, etc.).  Provides
 * logic to properly hide or show them based on where we are in the markup edit state.
 */
public class UndoRedoDeleteControl extends FrameLayout implements View.OnClickListener, Observer {

    /**
     * Assigned in init from the inflated container; setFloatingButtons returns early if any of
     * them is still null.
     */
    public View mUndoButton;
    public View mRedoButton;
    public View mDeleteButton;

    /**
     * Supplies the undo and redo stacks and the active node. Replace it only through setViewState
     * so the observer registration moves with it.
     */
    public SkitchViewState mViewState;
    public SkitchActiveDrawingView mDrawingView;

    public UndoRedoDeleteControl(final Context context) {
        super(context);
        init();
    }

    public UndoRedoDeleteControl(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UndoRedoDeleteControl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout without attaching it, wires all three buttons to this listener, then
     * adds the container. The locale step must come after addView, because it finds the labels
     * through this view's findViewById, which searches only attached children.
     */
    public final void init() {
        final View buttonsContainer = LayoutInflater.from(getContext())
                .inflate(R.layout.undo_redo_delete_control, this, false);

        mUndoButton = buttonsContainer.findViewById(R.id.undo_button);
        mRedoButton = buttonsContainer.findViewById(R.id.redo_button);
        mDeleteButton = buttonsContainer.findViewById(R.id.delete_button);

        mUndoButton.setOnClickListener(this);
        mRedoButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);

        addView(buttonsContainer);
        setupUndoRedoForLocale();
    }

    public final boolean isTrackerAvailable() {
        return (mViewState != null && mViewState.getMarkupTracker() != null);
    }

    /**
     * Dereferences mViewState without a check, so callers test isTrackerAvailable first.
     */
    private MarkupTracker getTracker() throws NullPointerException {
        return mViewState.getMarkupTracker();
    }

    @Override
    public void onClick(final View v) {
        if (mViewState == null) {
            return;
        }

        if (v == mUndoButton) {
            if (isTrackerAvailable()){
                getTracker().trackEvent(new TrackerEvent("canvas", "canvas_button", "undo_button"));
            }

            // While the wet pen stroke is still drying, undo discards that in-progress stroke and
            // the drawing view's current drawing instead of popping the undo stack. Only otherwise
            // is the last operation undone.
            final WetPenView penViewBeforeUndo = WetPenViewFactory.getInstance().getPenView();
            if (penViewBeforeUndo != null && penViewBeforeUndo.isDrying()) {
                penViewBeforeUndo.removeFromView();
                if (mDrawingView != null) {
                    mDrawingView.removeCurrentDrawingViewImmediately();
                }
            } else {
                if (mDrawingView != null) {
                    mDrawingView.clearActiveView();
                }
                if (mViewState != null) {
                    mViewState.undoLastOperation();
                }

            }
        } else if (v == mRedoButton) {
            if (isTrackerAvailable()){
                getTracker().trackEvent(new TrackerEvent("canvas", "canvas_button", "redo_button"));
            }


            // The active view is cleared before the redo is applied, just as on the non-drying
            // undo path.
            if (mDrawingView != null) {
                mDrawingView.clearActiveView();
            }
            if (mViewState != null) {
                mViewState.redoLastOperation();
            }
        } else if (v == mDeleteButton) {
            if (isTrackerAvailable()){
                getTracker().trackEvent(new TrackerEvent("canvas", "canvas_button", "delete_button"));
            }


            // Delete needs both the state and the drawing view. A delete for the active node is
            // produced, applied, and the node is removed from the state. The operation joins the
            // undo stack only when it asks to, and the previous tool is restored unless the tool
            // is locked.
            if (mViewState != null && mDrawingView != null) {
                final SkitchOperation deleteOperation = mDrawingView.getOperationProducer()
                        .produceDeleteOperation(mViewState.getActiveNode());
                deleteOperation.apply();
                mViewState.removeActiveNode();

                if (deleteOperation.shouldAddToBackstack()) {
                    mViewState.addOperationToUndoStack(deleteOperation);
                }

                if (!mViewState.isToolLocked()) {
                    mViewState.setCurrentToolToPreviouslySelectedTool();
                }
            }
        }
    }

    public void setDrawingView(final SkitchActiveDrawingView drawingView) {
        mDrawingView = drawingView;
    }

    public final void setFloatingButtons() {
        if (mDeleteButton == null || mRedoButton == null || mUndoButton == null) {
            return;
        }
        // Each button is visible only when a state exists, full-screen text editing is off, and
        // its own condition holds: a non-empty undo stack, a non-empty redo stack, or an active
        // node. Otherwise it is GONE and frees its layout space.
        if (mViewState != null && !mViewState.getUndoStack().isEmpty() && !mViewState.isEditingTextFullScreen()) {
            mUndoButton.setVisibility(View.VISIBLE);
        } else {
            mUndoButton.setVisibility(View.GONE);
        }
        if (mViewState != null &&  !mViewState.getRedoStack().isEmpty() && !mViewState.isEditingTextFullScreen()) {
            mRedoButton.setVisibility(View.VISIBLE);
        } else {
            mRedoButton.setVisibility(View.GONE);
        }
        if (mViewState != null && mViewState.getActiveNode() != null && !mViewState.isEditingTextFullScreen()) {
            mDeleteButton.setVisibility(View.VISIBLE);
        } else {
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches from the old state before attaching to the new one, so a replaced state no longer
     * drives this control. Passing null hides all buttons.
     */
    public void setViewState(final SkitchViewState viewState) {
        if (mViewState != null) {
            mViewState.deleteObserver(this);
        }
        mViewState = viewState;
        if (mViewState != null) {
            mViewState.addObserver(this);
        }
        setFloatingButtons();
    }

    /**
     * English locales keep the text labels and hide the icons. Every other language hides the
     * labels and leaves the icons, so a French locale, for example, shows images only.
     */
    public final void setupUndoRedoForLocale() {
        if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            findViewById(R.id.undo_button_text).setVisibility(View.GONE);
            findViewById(R.id.redo_button_text).setVisibility(View.GONE);
            findViewById(R.id.delete_button_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.undo_button_image).setVisibility(View.GONE);
            findViewById(R.id.redo_button_image).setVisibility(View.GONE);
            findViewById(R.id.delete_button_image).setVisibility(View.GONE);
        }
    }

    /**
     * Observer callback from the state; any change, whatever data carries, refreshes the button
     * visibility.
     */
    @Override
    public void update(Observable observable, Object data) {
        setFloatingButtons();
    }

    public SkitchViewState getViewState() {
        return mViewState;
    }

    public SkitchActiveDrawingView getDrawingView() {
        return mDrawingView;
    }
}
