/*
 * Abstract fragment base whose subclasses report dialog id 0 and their own simple class name as
 * fragment name.
 */
package com.evernote.task.ui.fragment;

import com.evernote.ui.EvernoteFragment;

/**
 * Base of the task screens' fragments: an EvernoteFragment that opens no dialogs of its own and
 * reports its class name as its fragment name.
 */
public abstract class BaseRefreshFragment extends EvernoteFragment {

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getFragmentName() {
        // getClass() returns the concrete runtime subclass, so each subclass reports its own name,
        // not this base's.
        return getClass().getSimpleName();
    }
}
