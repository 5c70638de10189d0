package com.evernote.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An extension of AppCompatAutoCompleteTextView that provides additional features needed by Evernote
 */

public class EvernoteAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Mirrors only the watchers registered through this class's overrides, so they can be detached
     * and reattached around setText. The list is created on the first add or remove.
     */
    public List<TextWatcher> mTextWatcherList;

    @Nullable
    public EvernoteEditText.BackListeningInterface mBackInterface;

    @Nullable
    public OnAutofillListener mAutofillListener = null;

    public EvernoteAutoCompleteTextView(Context context) {
        super(context);
    }

    public EvernoteAutoCompleteTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteAutoCompleteTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Capture the back button when pressed based on {@link android.view.View#onKeyPreIme(int, KeyEvent)}
     *
     * @param listener The {@link EvernoteEditText.BackListeningInterface} implementation
     */
    public void setBackListeningInterface(final EvernoteEditText.BackListeningInterface listener) {
        mBackInterface = listener;
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (mAutofillListener != null) {
            // A single autofill value is wrapped as a one-entry array at key 0, so the listener
            // has one signature for both autofill paths.
            SparseArray<AutofillValue> values = new SparseArray<>(1);
            values.append(0, value);

            mAutofillListener.onAutofill(values);
        }
    }

    @Override
    public void autofill(@NonNull SparseArray<AutofillValue> values) {
        super.autofill(values);
        if (mAutofillListener != null) {
            mAutofillListener.onAutofill(values);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The platform list is updated first; the mirror list only records the watcher for later
        // detaching.
        super.addTextChangedListener(watcher);

        synchronized (this) {
            if (mTextWatcherList == null) {
                mTextWatcherList = new ArrayList<TextWatcher>();
            }
        }

        mTextWatcherList.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);

        synchronized (this) {
            if (mTextWatcherList == null) {
                mTextWatcherList = new ArrayList<TextWatcher>();
            }
        }
        mTextWatcherList.remove(watcher);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reacts on ACTION_UP only, so one press reports once instead of on both down and up. The
        // event is still passed to super below, so default handling continues.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK && mBackInterface != null) {
                mBackInterface.onBackPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Sets the text and ignores all TextWatchers while the text is set. NOTE: This only
     * captures those watchers through this class
     *
     * @param text The text string to put into the EditText
     */
    public void setTextWithoutTriggeringTextChangedListeners(String text) {

        // Detaches through super so the mirror list is not modified while it is iterated. Going
        // through this class's override would change the list mid-loop and throw
        // ConcurrentModificationException.
        for (TextWatcher textWatcher : mTextWatcherList) {
            super.removeTextChangedListener(textWatcher);
        }

        setText(text);

        for (TextWatcher textWatcher : mTextWatcherList) {
            // Watchers are reattached in their original registration order.
            super.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Sets an {@link OnAutofillListener} to be called when a value is to be autofilled
     *
     * @param listener The OnAutofillListener to be called when a value is to be autofilled
     */
    public void setOnAutofillListener(@Nullable OnAutofillListener listener) {
        mAutofillListener = listener;
    }
}
