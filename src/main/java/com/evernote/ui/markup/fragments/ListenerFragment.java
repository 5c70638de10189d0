package com.evernote.ui.markup.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base fragment holding a listener of type T. The listener is cleared in onDetach, so it is null
 * before setListener and after detaching.
 */
public abstract class ListenerFragment<T> extends Fragment
{
    public T mListener;

    public T getListener()
    {
        return mListener;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drop the listener so no strong reference to the detached activity is kept
        mListener = null;
    }

    public void setListener(T listener)
    {
        this.mListener = listener;
    }
}
