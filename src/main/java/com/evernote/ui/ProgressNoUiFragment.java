/*
 * A fragment with no view (onCreateView returns null) that forwards each onResult call to the
 * callback handed to newInstance, so progress results reach that callback.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;

public class ProgressNoUiFragment extends EvernoteFragment implements ProgressAsyncTask.Callback {
    public static final Logger LOGGER = Logger.getLogger("ProgressNoUiFragment");
    /**
     * Set only by newInstance; a fragment built with the no-argument constructor keeps it null,
     * and onResult then drops the result silently.
     */
    public ProgressAsyncTask.Callback mCallback;

    public static ProgressNoUiFragment newInstance(ProgressAsyncTask.Callback callback) {
        ProgressNoUiFragment progressNoUiFragment = new ProgressNoUiFragment();
        progressNoUiFragment.mCallback = callback;
        return progressNoUiFragment;
    }

    @Override
    public String getFragmentName() {
        return "ProgressTaskFragment";
    }

    @Override
    public int getDialogId() {
        // A dialog id of 0 is returned because this fragment shows no dialog.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return null;
    }

    @Override
    public void onResult(Object result, boolean flag) {
        ProgressAsyncTask.Callback callback = this.mCallback;
        if (callback != null) {
            callback.onResult(result, flag);
        }
    }
}
