/*
 * Generic base dialog fragment that keeps a caller-supplied listener of type T for subclasses and
 * applies a no-title light dialog style in onCreate.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obnevio.everconnection.R;

/**
 * Base dialog fragment that holds a listener.
 */
public class ListenerDialogFragment<T> extends DialogFragment
{
    /**
     * Not written to saved state, so after recreation it stays null until setListener is called
     * again.
     */
    public T mListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAppThemeLight);
    }

    public void setListener(T listener)
    {
        mListener = listener;
    }
}
