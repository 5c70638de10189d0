/*
 * Switch that keeps its own copy of the change listener so setCheckedDontNotify can detach it,
 * change the state and attach it again, letting code restore a state without the listener hearing
 * about it. setChecked with animate false also snaps the thumb into place.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A SwitchCompat whose state can be set from code without calling its change listener (for
 * example when an action the switch started fails and the switch goes back).
 */
public class SwitchCompatFix extends SwitchCompat {

    public OnCheckedChangeListener mListener;

    public SwitchCompatFix(Context context) {
        super(context);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept here because the listener has to be put back after setCheckedDontNotify detaches
        // it; super still receives it, so taps by the user notify as usual.
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state without notifying the listener. */
    public void setCheckedDontNotify(boolean checked) {
        // Detach, set, reattach: this order hides only this one change from the listener, and
        // calling super rather than this method keeps mListener from being overwritten with null.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }

    /** Sets the state; without animate the thumb moves at once instead of sliding. */
    public void setChecked(boolean checked, boolean animate) {
        // This path still notifies the listener.
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
