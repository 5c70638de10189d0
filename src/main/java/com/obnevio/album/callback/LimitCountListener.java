/*
 * Callback carrying one flag that reports the outcome of a check toggle.
 */
package com.obnevio.album.callback;

/**
 * Answer to a check toggle: isLimit true when the toggle was applied, false when the selection
 * limit refused it.
 */
public interface LimitCountListener {

    void onThreshold(boolean isLimit);
}
