/*
 * Fragment that shows nothing: onCreateView returns null, so no view is added, getDialogId gives 0
 * for dialog cleanup, and the factory only calls the constructor.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

public class BlankPlaceholderFragment extends EvernoteFragment {
    public static final Logger LOGGER = Logger.getLogger("BlankPlaceholderFragment");

    public static BlankPlaceholderFragment newInstance() {
        return new BlankPlaceholderFragment();
    }

    @Override
    public String getFragmentName() {
        return "BlankPlaceholderFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }
}
