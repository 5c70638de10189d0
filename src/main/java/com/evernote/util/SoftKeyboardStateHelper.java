/*
 * Registers itself as a global layout listener in the constructor. After each layout it compares
 * the visible window frame with the height of the view hierarchy's root, and notifies listeners
 * only when the open or closed result changes. Listeners can be added or removed at any time.
 * dispose unregisters from the view tree and ends all notifications, and layouts after that are
 * ignored.
 */
package com.evernote.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the layout of an activity's content view and tells its listeners when the soft keyboard
 * opens or closes: the keyboard counts as open while the window's visible height is more than a
 * quarter below the content view's height.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardStateChanged(boolean shown);
    }

    /**
     * Part of the root view's height that must be covered for the keyboard to count as open.
     */
    public static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.25f;

    /**
     * Copy-on-write lets a listener add or remove listeners while it is being notified.
     */
    private final List<SoftKeyboardStateListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Reused on every layout pass instead of allocating a new Rect each time.
     */
    private final Rect mVisibleFrame = new Rect();
    private View mRootView;
    private boolean mSoftKeyboardOpened;

    public SoftKeyboardStateHelper(Activity activity) {
        mRootView = activity.findViewById(android.R.id.content);
        // Falls back to the decor view when the content view isn't found.
        if (mRootView == null) {
            mRootView = activity.getWindow().getDecorView();
        }
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Whether the keyboard covers enough of a root view of the given height.
     */
    public static boolean isKeyboardShown(int rootHeight, int visibleHeight) {
        // Example: a root of 2000 px with 1200 visible gives 800 > 500, so the keyboard is open;
        // with 1800 visible the gap is 200 and it counts as closed, which leaves room for the
        // system bars. A root height of 0, as before the first layout, never counts as open.
        return rootHeight > 0 && rootHeight - visibleHeight > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;
    }

    @Override
    public void onGlobalLayout() {
        if (mRootView == null) {
            return;
        }
        mRootView.getWindowVisibleDisplayFrame(mVisibleFrame);
        // The height of the hierarchy's top view, not of mRootView itself.
        int rootHeight = mRootView.getRootView().getHeight();
        boolean opened = isKeyboardShown(rootHeight, mVisibleFrame.height());
        // The state starts false, so a first layout with the keyboard closed sends nothing.
        if (opened != mSoftKeyboardOpened) {
            mSoftKeyboardOpened = opened;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardStateChanged(opened);
            }
        }
    }

    public boolean isSoftKeyboardOpened() {
        return mSoftKeyboardOpened;
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        // Null and duplicates are ignored, so each listener is called once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Stops watching the layout and drops all listeners.
     */
    public void dispose() {
        if (mRootView != null) {
            ViewTreeObserver observer = mRootView.getViewTreeObserver();
            // Removing a listener from an observer that is no longer alive throws, so that case is
            // skipped.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(this);
            }
            // Null marks the helper as disposed; onGlobalLayout and a second dispose then do
            // nothing.
            mRootView = null;
        }
        mListeners.clear();
    }
}
