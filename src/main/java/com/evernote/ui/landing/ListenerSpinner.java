/*
 * A Spinner that records when its dropdown is opened and tells an optional OnSpinnerEventsListener
 * about open and close. Opening is detected in performClick. Closing is not detected here: outside
 * code must call performClosedEvent, which clears the flag and notifies the listener.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ListenerSpinner extends Spinner{

    public OnSpinnerEventsListener mListener;
    /**
     * True from the click that opens the popup until performClosedEvent runs; hasBeenOpened
     * reports it.
     */
    public boolean mOpenInitiated = false;

    public ListenerSpinner(Context context) {
        super(context);
    }

    public ListenerSpinner(Context context, int mode) {
        super(context, mode);
    }

    public ListenerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListenerSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    public void performClosedEvent() {
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed();
        }
    }

    @Override
    public boolean performClick() {
        // register that the Spinner was opened
        mOpenInitiated = true;
        // The listener hears about the open before super.performClick shows the popup.
        if (mListener != null) {
            mListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(
            OnSpinnerEventsListener mListener) {
        this.mListener = mListener;
    }
}
