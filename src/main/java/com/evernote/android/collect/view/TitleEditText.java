/*
 * Single-line title editor that reports distinct text changes to a listener and leaves editing
 * mode on request. A TextWatcher compares each edit with the last reported text and notifies the
 * listener only when the text differs. stopEditing, which also runs when the back key reaches the
 * view before the keyboard handles it, posts a task on the main thread that clears focus and hides
 * the soft keyboard.
 */
package com.evernote.android.collect.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatEditText;

public class TitleEditText extends AppCompatEditText {
    /**
     * Bound to the main looper, so the stop-editing task always runs on the UI thread, whichever
     * thread posts it.
     */
    public Handler mHandler;
    /**
     * Clears focus first, then asks the input method manager to hide the keyboard for this view's
     * window.
     */
    public final Runnable mStopEditingRunnable = new Runnable() {
        @Override
        public void run() {
            TitleEditText.this.clearFocus();
            Context context = TitleEditText.this.getContext();
            if (context != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(TitleEditText.this.getWindowToken(), 0);
                }
            }
        }
    };
    /**
     * Last text passed to the listener, used to suppress repeat notifications for the same
     * content.
     */
    public String mText;
    public TextChangeListener mTextChangeListener;

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    @CallSuper
    public void constructor(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // Created before the watcher is added so that stopEditing can post as soon as construction
        // finishes.
        this.mHandler = new Handler(Looper.getMainLooper());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // mText starts as null, so the first change is always reported; after that, an
                // edit that leaves the content unchanged produces no notification.
                if (!text.equals(TitleEditText.this.mText)) {
                    TitleEditText.this.mText = text;
                    if (TitleEditText.this.mTextChangeListener != null) {
                        TitleEditText.this.mTextChangeListener.onTextChanged(text);
                    }
                }
            }
        });
    }

    public TitleEditText(Context context) {
        super(context);
        constructor(context, null, 0);
    }

    public TitleEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        constructor(context, attributeSet, 0);
    }

    public TitleEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        constructor(context, attributeSet, defStyleAttr);
    }

    // Leave editing mode when the back key is pressed.
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        // The event still goes on to super, so the default back handling runs after editing has
        // been stopped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopEditing();
        }
        return super.onKeyPreIme(keyCode, keyEvent);
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.mTextChangeListener = textChangeListener;
    }

    public void stopEditing() {
        // Removing any pending run before posting means several calls made before the queue runs
        // lead to a single execution.
        this.mHandler.removeCallbacks(this.mStopEditingRunnable);
        this.mHandler.post(this.mStopEditingRunnable);
    }
}
