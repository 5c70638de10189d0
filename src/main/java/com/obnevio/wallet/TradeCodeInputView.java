/*
 * An AppCompatEditText set up in its constructor for numeric password input, capped at CODE_LENGTH
 * characters. A TextWatcher added there forwards every onTextChanged to the optional
 * TextChangeListener, set through the public field or its setter. setPwdVisible switches between
 * masked and plain display.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Six-digit trade code entry. Each text change is passed on to the TextChangeListener; the digits
 * are masked unless setPwdVisible(true).
 */
public class TradeCodeInputView extends AppCompatEditText {

    public static final int CODE_LENGTH = 6;

    public interface TextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public TextChangeListener textChangeListener;

    public TradeCodeInputView(Context context) {
        this(context, null);
    }

    public TradeCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Replaces any filters set from XML. An insertion that would exceed six characters is cut
        // to what fits; for example, pasting 8 digits into an empty field keeps the first 6.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setPwdVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is read on every change, so one set after construction still gets
                // later changes; with none set, changes are ignored.
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setPwdVisible(boolean visible) {
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor after the last character after the switch; an empty field gives position
        // 0.
        setSelection(getText() == null ? 0 : getText().length());
    }
}
