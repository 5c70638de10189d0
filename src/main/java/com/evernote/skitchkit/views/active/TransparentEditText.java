/*
 * An EditText whose text and background are fully transparent, so only its selection highlight
 * shows; each selection change is passed to an optional listener together with the selected
 * substring. It also holds fill and stroke colors for other code to read, and wraps the input
 * method manager to show or hide the soft keyboard. Every constructor calls init, so the styling
 * applies however the view is created.
 */
package com.evernote.skitchkit.views.active;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.SkitchDomColor;

@SuppressLint("AppCompatCustomView")
public class TransparentEditText extends EditText {

    public static final String TAG = "TransparentEditText";

    public SkitchColor fillColor;

    public SkitchDomColor strokeColor;
    public EditTextController.EditTextSelectionListener mSelectionListener;

    public TransparentEditText(Context context) {
        super(context);
        init();
    }

    public TransparentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransparentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * @return the strokeColor
     */
    public SkitchDomColor getStrokeColor() {
        return strokeColor;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void init() {
        // Keeps the IME from switching to its full-screen extracted editing UI, so typing stays in
        // this view.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        setHorizontallyScrolling(true);

        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Alpha 0.4 × 255 truncates to 102, giving a partly see-through blue selection highlight.
        setHighlightColor(Color.argb((int) (0.4f * 255), 50, 81, 229));

        setPadding(0, 0, 0, 0);

        setIncludeFontPadding(false);
        setLineSpacing(0.0f, 1.0f);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing 0 for both specs means UNSPECIFIED with size 0, so the view sizes to its own
        // content whatever the parent allows.
        super.onMeasure(0, 0);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mSelectionListener != null) {
            // min and max order the range, so a backward selection of start 5, end 2 still yields
            // substring(2, 5).
            mSelectionListener.onTextSelected(selStart, selEnd,
                    getText().toString().substring(Math.min(selStart, selEnd), Math.max(selStart, selEnd)));
        }
    }


    /**
     * @param fillColor the fillColor to set
     */
    public void setFillColor(SkitchColor fillColor) {
        this.fillColor = fillColor;
    }

    public void setSelectionListener(EditTextController.EditTextSelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * @param strokeColor the strokeColor to set
     */
    public void setStrokeColor(SkitchDomColor strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void showKeyboard() {
        // Focus is requested first because showSoftInput acts on the view that currently has
        // focus.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, 0);
    }

}
