/*
 * Turns the whole document a quarter turn by running a traverser over every element: right for
 * clockwise, left for any other direction. Undo runs the opposite traverser. Both paths set the
 * same document back on the view state so it refreshes. They stop early when the state or its
 * document is null.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Path;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.traversal.RotateAllElementsLeftTraverser;
import com.evernote.skitchkit.models.traversal.RotateAllElementsRightTraverser;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * Handle rotating the document 90 degrees left and right
 */
public class SkitchRotateOperation implements SkitchOperation {
    private Path.Direction mDirection;
    private SkitchViewState mState;

    public SkitchRotateOperation(Path.Direction direction, SkitchViewState state) {
        mState = state;
        mDirection = direction;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public void apply() {
        if (mState == null || mState.getDocument() == null) {
            return;
        }

        SkitchDomDocument doc = mState.getDocument();
        // Any direction other than CW, which in Path.Direction means CCW, rotates left.
        if (mDirection == Path.Direction.CW) {
            new RotateAllElementsRightTraverser().execute(doc);
        } else {
            new RotateAllElementsLeftTraverser().execute(doc);
        }

        mState.setDocument(doc); // Invalidate the document
    }

    @Override
    public void unapply() {
        if (mState == null || mState.getDocument() == null) {
            return;
        }

        SkitchDomDocument doc = mState.getDocument();
        // This mirrors apply's choice, so apply followed by unapply returns every element to where
        // it started.
        if (mDirection == Path.Direction.CW) {
            new RotateAllElementsLeftTraverser().execute(doc);
        } else {
            new RotateAllElementsRightTraverser().execute(doc);
        }

        mState.setDocument(doc); // Invalidate the document
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        // Returns true, unlike the resize operations, so the current drawing view is removed right
        // away, not after a delay.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

}
