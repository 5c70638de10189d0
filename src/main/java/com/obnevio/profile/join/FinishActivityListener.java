/*
 * Implemented by the join screen. The dialog helpers call it only from cancel listeners, never
 * from button clicks.
 */
package com.obnevio.profile.join;

/**
 * Told by the join dialogs when the screen should close: onFinish after a dialog is cancelled,
 * onCancelRequest when a loading dialog is cancelled while its request runs.
 */
public interface FinishActivityListener {

    void onFinish();

    void onCancelRequest();
}
