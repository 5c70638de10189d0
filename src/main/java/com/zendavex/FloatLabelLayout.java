/*
 * A FrameLayout that builds its own label TextView and accepts exactly one EditText child, placed
 * at the bottom with a top margin the size of the label text. Adding the EditText attaches a
 * watcher that copies the hint into the label. The watcher animates the label in when the field
 * goes from empty to non-empty and out on the reverse. Both animations run 150 ms, fading and
 * sliding by the label's height.
 */
package com.zendavex;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.android.multishotcamera.util.AnimatorCompat;

/**
 * Holds one {@link EditText} and shows its hint as a small label above it while the field has
 * text. The label floats in when text is entered and out when the field is emptied.
 */
public class FloatLabelLayout extends FrameLayout {

    private static final long ANIMATION_DURATION = 150L;
    private static final float DEFAULT_PADDING_LEFT_RIGHT_DP = 4f;

    protected EditText mEditText;
    protected TextView mLabel;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // At density 3, 4 dp becomes 12 px; the value is rounded to whole pixels.
        int sidePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_PADDING_LEFT_RIGHT_DP, context.getResources().getDisplayMetrics()));
        mLabel = new TextView(context);
        mLabel.setPadding(sidePadding, 0, sidePadding, 0);
        // INVISIBLE still takes layout space; after a hide the label is GONE, and both count as
        // not VISIBLE in the watcher.
        mLabel.setVisibility(INVISIBLE);
        mLabel.setTextAppearance(context, android.R.style.TextAppearance_Small);
        // This call also goes through the overridden addView, but a plain TextView is not an
        // EditText, so it is added unchanged.
        addView(mLabel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView overload, XML inflation included, ends here, so the EditText is caught
        // however it is added.
        if (child instanceof EditText) {
            if (mEditText != null) {
                throw new IllegalArgumentException("We already have an EditText, can only have one");
            }
            // The field sits below the label, leaving room for it at the top.
            LayoutParams lp = new LayoutParams(params);
            lp.gravity = Gravity.BOTTOM;
            // Uses the text size rather than the height, since the label has not been measured
            // when the child is added.
            lp.topMargin = (int) mLabel.getTextSize();
            params = lp;
            setEditText((EditText) child);
        }
        super.addView(child, index, params);
    }

    private void setEditText(EditText editText) {
        mEditText = editText;
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The hint may be set after the field was added, so the label follows it.
                mLabel.setText(mEditText.getHint());
                // Acts only on transitions, so typing more characters into a non-empty field
                // doesn't restart the animation.
                if (TextUtils.isEmpty(s)) {
                    if (mLabel.getVisibility() == VISIBLE) {
                        hideLabel();
                    }
                } else if (mLabel.getVisibility() != VISIBLE) {
                    showLabel();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // A field added with text already in it keeps the label hidden until its text next
        // changes.
        mLabel.setText(mEditText.getHint());
    }

    public void showLabel() {
        mLabel.setVisibility(VISIBLE);
        mLabel.setAlpha(0f);
        // Before the first layout the height is 0, so the label only fades in.
        mLabel.setTranslationY(mLabel.getHeight());
        mLabel.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);
    }

    public void hideLabel() {
        mLabel.setAlpha(1f);
        mLabel.setTranslationY(0f);
        AnimatorCompat.from(mLabel)
                .alpha(0f)
                .translationY(mLabel.getHeight())
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new AnimatorCompat.EndAction() {
                    @Override
                    public void run(boolean cancelled) {
                        mLabel.setVisibility(GONE);
                    }
                });
    }
}
