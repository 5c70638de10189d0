/*
 * An image button that tracks its own enabled flag and records the time of the last change of that
 * flag.
 */
package com.evernote.eninkcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class FadingButton extends ImageButton {

    public static final String TAG = "FadingButton";

    public static final boolean DEBUG = true;

    public FadingButton(final Context context) {
        super(context);
    }

    public FadingButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // BUTTON APPEARANCE CONTROL
    public long _lastSwitchedTime = 0;
    public boolean _bEnabled = true;

    public void enableButton(final boolean enable) {
        // The time is recorded only on a real change, so repeating the same value does not reset
        // it.
        if (_bEnabled != enable) {
            _bEnabled = enable;
            _lastSwitchedTime = System.currentTimeMillis();
        }
    }

    public long getTimeFromLastSwitch() {
        // Before any switch, _lastSwitchedTime is 0, so this returns the current epoch time in
        // milliseconds.
        return System.currentTimeMillis() - _lastSwitchedTime;
    }

    public boolean isButtonEnabled() {
        // A button that is INVISIBLE or GONE reports as not enabled even when its flag is set.
        return _bEnabled && getVisibility() == View.VISIBLE;
    }
}
