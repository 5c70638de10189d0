/*
 * Adds a LinkedIn icon next to the floating label that matches the label's height, sits just past
 * its right edge, and fades and slides in and out with it. addView keeps the icon child found by
 * id. For an EvernoteEditText child it adds a layout listener that moves the icon whenever the
 * label's size changes. showLabel and hideLabel also animate the icon, and mLinkedInIconVisible
 * decides whether showing ends fully opaque or transparent.
 */
package com.zendavex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.everconnection.R;

public final class BusinessCardFloatLabelLayout extends FloatLabelLayout {

    public ImageView mLinkedInIcon;
    public boolean mLinkedInIconVisible;

    public BusinessCardFloatLabelLayout(Context context) {
        super(context);
    }

    public BusinessCardFloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BusinessCardFloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {

        if (child instanceof EvernoteEditText) {

            // As a view is added as a child, we need to monitor when it's width changes and then
            // position the LinkedIn icon correctly
            child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                // Last label size seen, starting at 0, so a later layout with a real size places
                // the icon; unchanged sizes are skipped because setLayoutParams would otherwise
                // set off layout passes over and over.
                private int mWidth, mHeight;

                @Override
                public void onGlobalLayout() {
                    if (mLabel != null && mLinkedInIcon != null) {

                        if (mLabel.getWidth() != this.mWidth ||
                                mLabel.getHeight() != this.mHeight) {

                            this.mWidth = mLabel.getWidth();
                            this.mHeight = mLabel.getHeight();

                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mLinkedInIcon.getLayoutParams());
                            // For a label 120px wide, the icon's left margin is 120px plus 4dp
                            // converted to pixels.
                            lp.leftMargin = mLabel.getWidth() +
                                    ViewUtil.dpToPixels(getContext(), 4f);

                            // The icon is square, as tall as the label.
                            lp.width = lp.height = mLabel.getHeight();

                            mLinkedInIcon.setLayoutParams(lp);
                        }
                    }
                }
            });
        } else if (child instanceof ImageView && child.getId() == R.id.linked_in_icon) {
            // Only an ImageView with this id is kept; the show and hide methods use it without a
            // null check, so it must have been added first.
            mLinkedInIcon = (ImageView) child;
        }

        super.addView(child, index, params);
    }

    @Override
    public void hideLabel() {
        super.hideLabel();
        hideLinkedInIcon();
    }

    public void hideLinkedInIcon() {
        AnimatorCompat.from(mLinkedInIcon)
                .alpha(0f)
                .translationY(mLinkedInIcon.getHeight())
                .setDuration(150L)
                .withEndAction(new AnimatorCompat.EndAction() {
                    @Override
                    public void run(boolean cancelled) {
                        // Runs even when the animation is cancelled, so the icon always ends up
                        // GONE.
                        mLinkedInIcon.setVisibility(GONE);
                    }
                });
    }

    public void setLinkedInIconVisible(boolean visible) {
        if (visible != mLinkedInIconVisible) {

            mLinkedInIconVisible = visible;

            // Only a VISIBLE icon is animated in here; a GONE icon stays hidden until showLabel
            // calls showLinkedInIcon.
            if (visible && mLinkedInIcon.getVisibility() == VISIBLE) {
                showLinkedInIcon();
            } else if (!visible && mLinkedInIcon.getVisibility() != GONE) {
                hideLinkedInIcon();
            }
        }

    }

    @Override
    public void showLabel() {
        super.showLabel();
        showLinkedInIcon();
    }

    public void showLinkedInIcon() {
        // First of all, make sure that the icon is visible
        mLinkedInIcon.setVisibility(VISIBLE);

        // Make sure the view is hidden
        mLinkedInIcon.setAlpha(0f);
        // Starts one icon height lower, then slides up to its place while fading.
        mLinkedInIcon.setTranslationY(mLinkedInIcon.getHeight());

        // With the flag false the target alpha is 0, so showLabel leaves the icon VISIBLE but
        // transparent.
        mLinkedInIcon.animate()
                .alpha((mLinkedInIconVisible ? 1f : 0f))
                .translationY(0)
                .setDuration(150L)
                .setListener(null);
    }
}
