package com.evernote.ui.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A helper class that allows you to group view events and state changes
 * Unlike a ViewGroup, this does no layout, it simply takes actions on views as a group
 *
 * Usage:
 * // setClickable(true) on all views
 * new ViewGroupish(viewA, viewB, viewC)
 *      .setClickable(true);
 *
 * // make all views dispatch onTouchEvent() to a target view
 * new ViewGroupish(viewA, viewB, viewC)
 *      .setDelegateTouchTo(viewA);
 */
public class ViewGroupish {

    public final ArrayList<View> mViews = new ArrayList<View>();

    /**
     * @param args the list of views to work with
     */
    public ViewGroupish(View... args) {
        // Views are kept in the given order. Duplicates and nulls are stored as given.
        mViews.addAll(Arrays.asList(args));
    }

    public ViewGroupish() {
    }

    /**
     * Add all views in the list to the group
     */
    public ViewGroupish addViews(View... args) {
        mViews.addAll(Arrays.asList(args));
        return this;
    }

    /**
     * Add all views within the hierarchy, given a base root view, and work recurisvely from there
     * @param args the roots
     */
    public ViewGroupish addHierarchy(View... args) {
        // Depth first: each root is added, then its descendants, parents before children.
        for (View v : args) {
            mViews.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    addHierarchy(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return this;
    }

    public ViewGroupish addViews(View root, @IdRes int... res) {
        for (int i : res) {
            // An id not found under root adds a null entry.
            mViews.add(root.findViewById(i));
        }
        return this;
    }

    public ViewGroupish setClickable(boolean clickable) {
        for (View v : mViews) {
            v.setClickable(clickable);
        }
        return this;
    }

    public ViewGroupish setVisibility(int visibility) {
        for (View v : mViews) {
            v.setVisibility(visibility);
        }
        return this;
    }

    /**
     * Redirects all touch events to the target view and
     * ensures all views state are set to the target (selected, pressed, etc)
     * @param target the view to redirect touch events to
     */
    public ViewGroupish setDelegateTouchTo(final View target) {
        return setDelegateTouchTo(target, false);
    }

    /**
     * Redirects all touch events to the target view, and if setOnlyTarget is false,
     * ensures all views state are set to the target (selected, pressed, etc)
     * @param target the view to redirect touch events to
     * @param setOnlyTarget if true will not force all other views to stay in the same state as target
     */
    public ViewGroupish setDelegateTouchTo(final View target, final boolean setOnlyTarget) {
        View.OnTouchListener onTouch = new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // Events from the other views are moved to the target's center, so the target
                // always sees them inside its bounds.
                if (v != target) {
                    //translate the event to be on the target view
                    remapEventCoordinates(event, target);
                }
                // Every view returns the target's result, so each consumes an event exactly when
                // the target does.
                boolean ret = target.onTouchEvent(event);
                if (!setOnlyTarget) {
                    //force all views to stay in sync
                    for (View frame : mViews) {
                        if (frame != target) {
                            // Copies the target's state after it has handled the event.
                            frame.setPressed(target.isPressed());
                            frame.setSelected(target.isSelected());
                        }
                    }
                }
                return ret;
            }
        };

        //for each view, set the touch listener
        for (View v : mViews) {
            // One shared listener replaces any touch listener set earlier. Views added after this
            // call are not covered.
            v.setOnTouchListener(onTouch);
        }

        return this;
    }

    public ViewGroupish setDelegateTouchTo(final View root, @IdRes int target, boolean setOnlyTarget) {
        return setDelegateTouchTo(root.findViewById(target), setOnlyTarget);
    }

    /**
     * Translate an event to the center of a given view
     */
    public final void remapEventCoordinates(MotionEvent event, View target) {
        // Uses integer halves: a 101x50 target maps to (50, 25). The event passed in is modified
        // in place.
        event.setLocation(target.getWidth() / 2, target.getHeight() / 2);
    }

    /**
     * Set the click listener for all views in the list
     */
    public ViewGroupish setOnClickListener(View.OnClickListener onClick) {
        for (View v : mViews) {
            v.setOnClickListener(onClick);
        }
        return this;
    }

}
