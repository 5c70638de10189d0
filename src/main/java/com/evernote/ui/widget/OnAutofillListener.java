package com.evernote.ui.widget;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

/**
 * A listener for capturing autofill events.
 */
public interface OnAutofillListener {

    /**
     * Whether an email value has already been autofilled.
     */
    boolean hasAutofilledEmail();

    /**
     * Called with the values to autofill.
     * @param values the autofill values
     */
    void onAutofill(SparseArray<AutofillValue> values);
}
