/*
 * Shows a banner with a message line, up to four text buttons, an optional left icon and progress
 * spinner, and one slot for a promotion view, all found by id in a layout inflated into the view
 * itself. The constructor inflates that layout first, then fills in padding, background and
 * maximum width only where none were supplied. Each setter writes text into a child and makes it
 * visible, so the banner shows only the parts that callers set. Hiding leaves the view visible but
 * measures it at zero height, and resetUI throws away the inflated children and inflates them
 * again.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

public class TopStaticBannerView extends MaxWidthRelativeLayout {

    /**
     * Guards initViews so the layout is inflated only once; resetUI clears it to force a fresh
     * inflation.
     */
    public boolean mLayoutInitialized;

    /**
     * Assigned by initViews, so every promotion method depends on the constructor having run it
     * first.
     */
    public FrameLayout mPromotionsLayout;

    /**
     * Read only by onMeasure, which keeps the measured width but reports zero height while this is
     * true.
     */
    public boolean mHidden;

    public TopStaticBannerView(Context context) {
        this(context, null);
    }

    public TopStaticBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopStaticBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating first means the child views exist before any setter or promotion call can look
        // them up.
        initViews();
        final int topPadding = Utils.convertToPx(10.0F);
        final int sidePadding = getResources().getDimensionPixelSize(R.dimen.list_padding_sides);
        // A side keeps its padding only if it is nonzero, so a padding of 0 from XML also falls
        // back to the default. For example, with no padding set, left and right get
        // list_padding_sides and top gets 10dp in pixels; bottom is always forced to 0.
        setPadding(getPaddingLeft() == 0 ? sidePadding : getPaddingLeft(),
                getPaddingTop() == 0 ? topPadding : getPaddingTop(),
                getPaddingRight() == 0 ? sidePadding : getPaddingRight(),
                0);
        if (getBackground() == null) {
            setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.top_banner_green_color)));
        }

        // Integer.MAX_VALUE is treated as "no maximum given", and such banners are capped at
        // 600dp.
        if (getMaxWidth() == Integer.MAX_VALUE) {
            setMaxWidth(Utils.convertToPx(600.0F));
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthRelativeLayout, defStyle, 0);
        setUsePadToBound(a.getBoolean(2, true));
        // The TypedArray must be recycled after its last read.
        a.recycle();
    }

    /**
     * Adding the view already shown does nothing; any other view replaces the current one, so the
     * frame never holds more than one promotion.
     */
    public void addPromotion(View promotion) {
        if (mPromotionsLayout.indexOfChild(promotion) == -1) {
            mPromotionsLayout.removeAllViews();
            mPromotionsLayout.addView(promotion);
        }
    }

    public void initViews() {
        if (mLayoutInitialized) {
            return;
        }

        // Inflating with this as the root attaches the layout's views directly to the banner.
        RelativeLayout.inflate(getContext(), R.layout.top_static_banner_layout, this);
        mLayoutInitialized = true;
        mPromotionsLayout = (FrameLayout) findViewById(R.id.promotions_layout);
    }

    public boolean isHidden() {
        return mHidden;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mHidden) {
            // collapse the height to zero so the hidden banner takes no space
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public void removePromotions() {
        mPromotionsLayout.removeAllViews();
    }

    public void resetUI() {
        mLayoutInitialized = false;
        mHidden = false;
        removePromotions();
        removeAllViews();
        initViews();
    }

    /**
     * requestLayout makes onMeasure run again, so the new hidden state takes effect on the next
     * layout pass.
     */
    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
        requestLayout();
    }

    public void setLargeButton(int stringId, OnClickListener onClickListener) {
        setLargeButton(getContext().getString(stringId), onClickListener);
    }

    /**
     * The large and normal buttons also reveal the right_side container, which the positive and
     * negative buttons do not touch.
     */
    public void setLargeButton(CharSequence text, OnClickListener onClickListener) {
        setViewText(R.id.large_button, text);
        findViewById(R.id.large_button).setOnClickListener(onClickListener);
        findViewById(com.radaee.R.id.right_side).setVisibility(View.VISIBLE);
    }

    public void setMessage(int stringId) {
        setMessage(getContext().getString(stringId));
    }

    public void setMessage(CharSequence text) {
        setViewText(R.id.message_text, text);
    }

    public void setNegativeButton(int stringId, OnClickListener onClickListener) {
        setNegativeButton(getContext().getString(stringId), onClickListener);
    }

    public void setNegativeButton(CharSequence text, OnClickListener onClickListener) {
        setViewText(R.id.negative_button, text);
        findViewById(R.id.negative_button).setOnClickListener(onClickListener);
    }

    public void setNormalButton(int stringId, OnClickListener onClickListener) {
        setNormalButton(getContext().getString(stringId), onClickListener);
    }

    public void setNormalButton(CharSequence text, OnClickListener onClickListener) {
        setViewText(R.id.normal_button, text);
        findViewById(R.id.normal_button).setOnClickListener(onClickListener);
        findViewById(com.radaee.R.id.right_side).setVisibility(View.VISIBLE);
        final int padding = Utils.convertToPx(10.0F);
        // Gives the normal button 10dp of horizontal padding and no vertical padding.
        findViewById(R.id.normal_button).setPadding(padding, 0, padding, 0);
    }

    public void setPositiveButton(int stringId, OnClickListener onClickListener) {
        setPositiveButton(getContext().getString(stringId), onClickListener);
    }

    public void setPositiveButton(CharSequence text, OnClickListener onClickListener) {
        setViewText(R.id.positive_button, text);
        findViewById(R.id.positive_button).setOnClickListener(onClickListener);
    }

    /**
     * The argument is passed unchanged to TextView.setTextColor, which treats it as a color value.
     */
    public void setTextColor(int resourceId) {
        setViewTextColor(R.id.message_text, resourceId);
        setViewTextColor(R.id.large_button, resourceId);
        setViewTextColor(R.id.normal_button, resourceId);
        setViewTextColor(R.id.positive_button, resourceId);
        setViewTextColor(R.id.negative_button, resourceId);
    }

    /**
     * The id must name a TextView, or the cast throws ClassCastException.
     */
    public void setViewText(int resourceId, CharSequence text) {
        View view = findViewById(resourceId);
        ((TextView) view).setText(text);
        view.setVisibility(View.VISIBLE);
    }

    public void setViewTextColor(int resourceId, int color) {
        ((TextView) findViewById(resourceId)).setTextColor(color);
    }

    public void showLeftIcon(boolean show) {
        // INVISIBLE keeps the icon's space in the layout, whereas GONE would free it.
        findViewById(R.id.left_icon).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showProgress() {
        findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
        findViewById(com.radaee.R.id.right_side).setVisibility(View.VISIBLE);
    }
}
