package com.evernote.android.multishotcamera.magic.fragment;

/**
 * A fragment that wants to handle the back key before its activity does.
 */
public interface BackPressFragment {

    /**
     * @return {@code true} if the back press was consumed
     */
    boolean onBackPressed();
}
