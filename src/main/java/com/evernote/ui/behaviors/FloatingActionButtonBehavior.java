/*
 * Keeps a view group above a snackbar in a coordinator layout by shifting the group up while the
 * snackbar shows, then restores it when the snackbar goes away.
 */
package com.evernote.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<ViewGroup> {

    public FloatingActionButtonBehavior() {
        super();
    }

    /**
     * This constructor is used when the behavior is declared in a layout; the attributes are not
     * read.
     */
    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ViewGroup child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ViewGroup child, View dependency) {
        // Clamped at 0, so the child only ever moves up. A snackbar 120 px tall at rest gives
        // -120; while it slides in with translationY 120, the result is 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, ViewGroup child, View dependency) {
        // Returns the child to its resting position.
        child.setTranslationY(0);
    }
}
