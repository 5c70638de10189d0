/*
 * A clickable FrameLayout that acts as a radio-style option. It inflates the layout returned by
 * getLayoutId into itself, finds its container, icon, selector and text child views, and applies
 * the styled attributes from layout XML through the public setters. A click runs performClick,
 * then toggle, then setChecked, which notifies an optional listener and shows the selector image
 * only while checked. Subclasses change the look by overriding getLayoutId, because init reads it
 * during construction.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class RadioButtonView extends FrameLayout {

    /**
     * Callback that setChecked fires with the new state on every call, even when the state does
     * not change.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioButtonView buttonView, boolean isChecked);
    }

    public Drawable          mIcon         = null;
    public ImageView         mIconView     = null;
    public Drawable          mSelector     = null;
    public ImageView         mSelectorView = null;
    public String            mText         = null;
    public OnCheckedChangeListener mCheckChangedListener = null;
    public boolean           mChecked      = false;
    public View              mBaseLayout   = null;
    public FrameLayout       mViewContainer = null;
    public TextView          mTextView  = null;
    public Context           mContext   = null;
    public Drawable          mBackground = null;

    public RadioButtonView(Context context) {
        this(context, null);
    }

    public RadioButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors lead here, so init runs once per instance, before any subclass
     * constructor body. defStyle goes only to obtainStyledAttributes, not to the superclass.
     */
    public RadioButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context, attrs, defStyle);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        this.mContext = context;

        setClickable(true);
        setEnabled(true);

        LayoutInflater layoutInflater = SystemService.layoutInflater(context);
        // With attachToRoot true, inflate adds the layout's children to this view and returns this
        // view itself, so mBaseLayout is this and the lookups below search the inflated children.
        mBaseLayout = layoutInflater.inflate(getLayoutId(), this, true);

        mViewContainer = (FrameLayout) mBaseLayout.findViewById(R.id.view_container);
        mIconView = (ImageView) mBaseLayout.findViewById(com.radaee.R.id.icon);
        mSelectorView = (ImageView) mBaseLayout.findViewById(R.id.selector);
        mTextView = (TextView) findViewById(com.radaee.R.id.text);

        // The numeric indices read below are positions within the RadioButtonView styleable. Each
        // value is applied only when present, so a missing attribute leaves the inflated layout's
        // default.
        TypedArray TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.RadioButtonView, defStyle, 0);

        Drawable icon = TypedArray.getDrawable(4);
        if (icon != null) {
            setIconDrawable(icon);
        }

        Drawable background = TypedArray.getDrawable(0);
        if (background != null) {
            setIconBackground(background);
        }

        Drawable selector = TypedArray.getDrawable(5);
        if (selector != null) {
            setSelectorDrawable(selector);
        }

        String text = TypedArray.getString(2);
        if (text != null) {
            setText(text);
        }

        // Falling back to the text view's current color leaves the inflated color unchanged when
        // no color is given.
        setTextColor(TypedArray.getColor(3, mTextView.getCurrentTextColor()));

        // Recycling returns the array to the framework's pool, so it must not be read afterwards.
        TypedArray.recycle();
    }

    public int getLayoutId() {
        return R.layout.radio_button_view;
    }

    /**
     * Replaces whatever the container holds with the given view at wrap-content size. It then
     * drops the stored icon and icon view, so later icon setters only store their drawable.
     */
    public void setView(View view) {
        if (mViewContainer != null) {
            mViewContainer.removeAllViews();
            mViewContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        mIcon = null;
        mIconView = null;
    }

    public void setIconDrawable(int icon) {
        setIconDrawable(mContext.getResources().getDrawable(icon));
    }

    public void setIconDrawable(Drawable icon) {
        if (mViewContainer != null) {
            mViewContainer.removeAllViews();
        }

        this.mIcon = icon;
        if (mIconView != null) {
            mIconView.setImageDrawable(mIcon);
        }
    }

    public void setSelectorDrawable(Drawable selector) {
        this.mSelector = selector;
        mSelectorView.setImageDrawable(selector);
    }

    public void setIconBackground(int res) {
        setIconBackground(mContext.getResources().getDrawable(res));
    }

    public void setIconBackground(Drawable background) {
        if (mViewContainer != null) {
            mViewContainer.removeAllViews();
        }
        this.mBackground = background;
        if (mIconView != null) {
            mIconView.setBackgroundDrawable(background);
        }
    }

    public void setText(String text) {
        this.mText = text;
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (mTextView != null) {
            mTextView.setTextColor(color);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means any OnClickListener already sees the new
        // checked state.
        toggle();
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        if (mCheckChangedListener != null) {
            mCheckChangedListener.onCheckedChanged(this, checked);
        }
        if (mChecked) {
            mSelectorView.setVisibility(View.VISIBLE);
        } else {
            mSelectorView.setVisibility(View.GONE);
        }
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        mCheckChangedListener = listener;
    }
}
