/*
 * An EditText that inserts itself between the framework and whatever callback starts an action
 * mode, so that a second listener can watch the action mode lifecycle. Each startActionMode
 * overload stores the caller's callback in mActualCallback and passes this object to super
 * instead. Each Callback method then calls mListener first and ignores its result, then calls
 * mActualCallback, whose result is returned. With no actual callback, create, prepare and click
 * return false.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.evernote.ui.widget.EvernoteEditText;

public class ActionModeListeningEditText extends EvernoteEditText implements ActionMode.Callback {

    /**
     * Replaced on every startActionMode call; only its results reach the framework.
     */
    public ActionMode.Callback mActualCallback;
    /**
     * Optional observer set through setActionModeListener; what it returns is discarded.
     */
    public ActionMode.Callback mListener;

    public ActionModeListeningEditText(Context context) {
        super(context);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The listener is only notified; the result always comes from the actual callback.
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mListener != null) {
            mListener.onActionItemClicked(mode, item);
        }

        if (mActualCallback != null) {
            return mActualCallback.onActionItemClicked(mode, item);
        }

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The listener runs first, so it sees the menu before the actual callback has acted on it.
        if (mListener != null) {
            mListener.onCreateActionMode(mode, menu);
        }

        if (mActualCallback != null) {
            return mActualCallback.onCreateActionMode(mode, menu);
        }

        // A false result from onCreateActionMode makes the framework cancel the action mode.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mListener != null) {
            mListener.onDestroyActionMode(mode);
        }

        if (mActualCallback != null) {
            mActualCallback.onDestroyActionMode(mode);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (mListener != null) {
            mListener.onPrepareActionMode(mode, menu);
        }

        if (mActualCallback != null) {
            return mActualCallback.onPrepareActionMode(mode, menu);
        }

        return false;
    }

    public void setActionModeListener(ActionMode.Callback listener) {
        mListener = listener;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback p_callback) {
        // Passing this rather than p_callback routes every lifecycle event through the forwarding
        // methods above.
        mActualCallback = p_callback;
        return super.startActionMode(this);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback p_callback, int type) {
        // Same as the one-argument form; the type value is handed to super unchanged.
        mActualCallback = p_callback;
        return super.startActionMode(this, type);
    }
}
