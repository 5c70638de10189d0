/*
 * Clickable horizontal LinearLayout that inflates an icon text view and a label, styles them from
 * XML attributes, and greys both out while disabled. The colours read at construction are kept in
 * mTextColor and mIconColor, so that enabling the button again restores them after the disabled
 * colour has replaced them.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class PuckImageButton extends LinearLayout {

    public EvernoteTextView mIconView;
    public TextView mTextView;
    public int mTextColor;
    public int mIconColor;

    public PuckImageButton(Context context) {
        this(context, null);
    }

    public PuckImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        setClickable(true);

        LayoutInflater inflater = SystemService.layoutInflater(context);
        // Inflating with attachToRoot true makes the icon and label children of this layout, so
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.puck_image_button, this, true);
        mIconView = (EvernoteTextView) findViewById(com.radaee.R.id.icon);
        mTextView = (TextView) findViewById(com.radaee.R.id.text);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PuckImageButton, 0, 0);

        // The finally block recycles the TypedArray even if setting text or colour throws.
        try {
            mIconView.setText(a.getString(2));
            mTextView.setText(a.getString(5));
            mTextColor = a.getColor(7, Color.WHITE);
            mTextView.setTextColor(mTextColor);
            // The icon colour defaults to the already resolved text colour, which itself defaults
            // to white, so the text colour must be read first.
            mIconColor = a.getColor(3, mTextColor);
            mIconView.setTextColor(mIconColor);
            if (a.getBoolean(6, false)) {
                mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                mTextView.setGravity(Gravity.START);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled state.
        setClickable(enabled);
        if (!enabled) {
            // The stored colours are left untouched, so a later setEnabled(true) can put them
            // back.
            final int color = getResources().getColor(R.color.disabled_menu_text);
            mTextView.setTextColor(color);
            mIconView.setTextColor(color);
        } else {
            mTextView.setTextColor(mTextColor);
            mIconView.setTextColor(mIconColor);
        }
    }

    public void setLabel(CharSequence sequence) {
        mTextView.setText(sequence);
    }

    public void setLabel(@StringRes int resId) {
        mTextView.setText(resId);
    }
}
