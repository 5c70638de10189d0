/*
 * Children are connected as they are added or removed through the hierarchy listener, so every
 * RadioButtonView placed in the row, whether from XML or from code, reports to the shared
 * mChildListener. That listener keeps the single selection: checking one child unchecks the
 * others, and unchecking the checked child checks it again. While it changes other children it
 * sets mProtectFromCheckedChange, so only the child that started the change reaches
 * mOnCheckedChangeListener. check(id) sets only the matching child and relies on that child's
 * change callback reaching mChildListener to uncheck the rest.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of RadioButtonView icons of which exactly one is checked, like a RadioGroup. The checked
 * child is reported by its current id.
 */
public class HorizontalIconRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(HorizontalIconRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;
    // Set while the group itself changes a child, so the child's callback is ignored.
    private boolean mProtectFromCheckedChange;

    private final RadioButtonView.OnCheckedChangeListener mChildListener = new RadioButtonView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioButtonView buttonView, boolean isChecked) {
            // A call raised by one of the group's own setChecked calls below ends here and never
            // reaches the outside listener.
            if (mProtectFromCheckedChange) {
                return;
            }
            mProtectFromCheckedChange = true;
            if (isChecked) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != buttonView && child instanceof RadioButtonView && ((RadioButtonView) child).isChecked()) {
                        ((RadioButtonView) child).setChecked(false);
                    }
                }
            } else {
                // Tapping the checked icon again keeps it checked.
                buttonView.setChecked(true);
            }
            mProtectFromCheckedChange = false;
            // Only a child that became checked is reported, and only after the flag is cleared; an
            // uncheck that was reverted reports nothing.
            if (isChecked && mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(HorizontalIconRadioGroup.this, buttonView.getId());
            }
        }
    };

    public HorizontalIconRadioGroup(Context context) {
        this(context, null);
    }

    /**
     * The orientation is forced to HORIZONTAL after the superclass has read attrs, so an
     * orientation set in XML is overridden.
     */
    public HorizontalIconRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof RadioButtonView) {
                    ((RadioButtonView) child).setOnCheckedChangeWidgetListener(mChildListener);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child instanceof RadioButtonView) {
                    ((RadioButtonView) child).setOnCheckedChangeWidgetListener(null);
                }
            }
        });
    }

    /**
     * Checks the child with the given id and unchecks the others.
     */
    public void check(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Both the id and the type must match; when no child matches, nothing changes and no
            // listener is called.
            if (child.getId() == id && child instanceof RadioButtonView) {
                ((RadioButtonView) child).setChecked(true);
                return;
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
}
