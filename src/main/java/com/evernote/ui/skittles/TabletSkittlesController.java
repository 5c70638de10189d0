/*
 * Decides which pane's fragment gets the skittles on a tablet and ties the inflated controller to
 * that fragment. inflate picks the pane from each fragment's shouldShowSkittle answer and calls
 * init. init inflates into the chosen container, applies tablet-specific setup and hands the
 * result to the fragment. mAssociatedFragment records the chosen fragment and is cleared when
 * nothing was set up.
 */
package com.evernote.ui.skittles;

import android.app.Activity;
import android.view.ViewGroup;

import com.evernote.ui.EvernoteFragment;

public class TabletSkittlesController extends SkittlesController {

    public EvernoteFragment mAssociatedFragment;

    @Override
    public void collapseSkittlesAfterNewNote(NoteType noteType) {
        // Collapses only when the layout is expanded, so a new note does not trigger a collapse on
        // an already collapsed layout.
        if (!getSkittlesLayout().childrenAreCollapsed()) {
            getSkittlesLayout().animateCollapse();
        }
    }

    /**
     * Retrieves the fragment that this skittles layout is associated with.
     */
    public EvernoteFragment getAssociatedFragment() {
        return mAssociatedFragment;
    }

    public boolean inflate(Activity activity, boolean twoPane, EvernoteFragment leftFragment, EvernoteFragment rightFragment,
                    ViewGroup leftSkittles, ViewGroup rightSkittles) {
        boolean didInit = false;
        if (twoPane) {
            // In two-pane mode both fragments are required; if either is null, no skittles are set
            // up.
            if (leftFragment != null && rightFragment != null) {
                boolean onlyLeft = leftFragment.shouldShowSkittle() && !rightFragment.shouldShowSkittle();
                boolean onlyRight = !leftFragment.shouldShowSkittle() && rightFragment.shouldShowSkittle();
                boolean both = leftFragment.shouldShowSkittle() && rightFragment.shouldShowSkittle();
                // The right pane wins whenever it wants the skittles, so the left pane is chosen
                // only when it alone does; if neither wants them, nothing is inflated.
                if (onlyLeft) {
                    didInit = init(activity, leftSkittles, leftFragment);
                } else if (both || onlyRight) {
                    // Prefer the right pane when both should show the skittle.
                    didInit = init(activity, rightSkittles, rightFragment);
                }
            }
        } else {
            // Single-pane mode considers only the right fragment.
            if (rightFragment != null && rightFragment.shouldShowSkittle()) {
                didInit = init(activity, rightSkittles, rightFragment);
            }
        }
        // Clearing here also undoes the assignment init makes when inflation returned null.
        if (!didInit) {
            mAssociatedFragment = null;
        }

        return didInit;
    }

    public boolean init(Activity activity, ViewGroup controllerContainer, EvernoteFragment evernoteFragment) {
        boolean didInit = false;
        if (activity != null && controllerContainer != null && evernoteFragment != null) {
            ISkittles skittles = inflate(activity, controllerContainer);
            if (getSkittlesLayout() != null) {
                // Runs only when a layout exists after inflation, and restores saved state into
                // it.
                getSkittlesLayout().setBackgroundAnimationHidden(true);
                restoreFromStateBooleans();
            }
            // Set before the fragment is notified. It is set even when skittles is null, and the
            // caller clears it in that case.
            mAssociatedFragment = evernoteFragment;
            if (skittles != null) {
                evernoteFragment.onSkittleReady(skittles);
            }
            didInit = skittles != null;
        }
        return didInit;
    }
}
