/*
 * Builds an EvernoteBanner with only its editor section visible and adds it to the given container
 * at full width and wrapped height. animateIn fills in the update message, shows the refresh
 * buttons, and slides the container in. Either button runs its optional callback, then animateOut
 * slides the container away and calls hide, which resets every child to GONE. mIsVisible tracks
 * the intended state, and isBannerVisible reports it.
 */
package com.evernote.ui.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.ui.animation.BaseAnimationListener;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class NoteLockBanner {

    public final TextView mUpdateMsg;
    public final TextView mEditingUser;
    public final View mRefreshNow;
    public final View mRefreshLater;
    public final ViewGroup container;
    public Runnable mRefreshLaterCallback;
    public Runnable mRefreshNowCallback;
    /**
     * Logical visibility flag. It is set by animateIn and cleared by animateOut and hide,
     * independent of the views' own visibility.
     */
    public boolean mIsVisible = false;

    public NoteLockBanner(ViewGroup containerView) {
        container = containerView;

        EvernoteBanner banner = new EvernoteBanner(containerView.getContext());
        banner.setUpperBannerVisibility(View.GONE);
        banner.setLowerBannerVisibility(View.GONE);
        banner.setEditorBannerVisibility(View.VISIBLE);

        mEditingUser = (TextView) banner.findViewById(R.id.editing_user);
        mUpdateMsg = (TextView) banner.findViewById(R.id.note_updated);

        mRefreshNow = banner.findViewById(R.id.refresh_now);
        // The banner animates out after a click even when no callback is set.
        mRefreshNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshNowCallback != null) {
                    mRefreshNowCallback.run();
                }
                animateOut();
            }
        });
        mRefreshLater = banner.findViewById(R.id.refresh_later);
        mRefreshLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshLaterCallback != null) {
                    mRefreshLaterCallback.run();
                }
                animateOut();
            }
        });

        containerView.addView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Populate and show banner and then animate it in
     */
    public void animateIn(CharSequence text) {
        Animation animation = AnimationUtils.loadAnimation(container.getContext(),
                R.anim.slide_in_bottom);

        // make sure the outer container is visible
        ViewUtil.showBanner(container, null);
        // If the message is already showing, the method returns after making the container
        // visible. The text is not replaced and the slide-in animation does not restart.
        if (mUpdateMsg.getVisibility() == View.VISIBLE) {
            return;
        }

        mIsVisible = true;

        // show the note was updated banner
        mEditingUser.setVisibility(View.GONE);
        mUpdateMsg.setText(text);
        mUpdateMsg.setVisibility(View.VISIBLE);
        mRefreshNow.setVisibility(View.VISIBLE);
        mRefreshLater.setVisibility(View.VISIBLE);

        // The animation runs on the container, not on the banner child.
        container.startAnimation(animation);
    }

    /**
     * Animate out the banner
     */
    public void animateOut() {
        // Cleared before the animation starts, so isBannerVisible is already false during the
        // slide-out.
        mIsVisible = false;
        // If the container is already gone, no animation is run and hide is not called again.
        if (container.getVisibility() == View.GONE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(container.getContext(),
                R.anim.slide_out_bottom);
        // hide runs only when the slide-out finishes, so the views stay visible while they
        // animate.
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hide();
            }
        });
        container.startAnimation(animation);
    }

    /**
     * Hide banner
     */
    public void hide() {
        mIsVisible = false; // covers case where animateOut is skipped
        // Resetting every child to GONE lets the visibility check in animateIn pass the next time
        // it is called.
        container.setVisibility(View.GONE);
        mEditingUser.setVisibility(View.GONE);
        mUpdateMsg.setVisibility(View.GONE);
        mRefreshNow.setVisibility(View.GONE);
        mRefreshLater.setVisibility(View.GONE);
    }

    /**
     * @return true if the banner is visible
     */
    public boolean isBannerVisible() {
        return mIsVisible;
    }

    /**
     * Both setters return this, so they can be chained after construction.
     */
    public NoteLockBanner setRefreshLaterCallback(Runnable refreshLaterCallback) {
        mRefreshLaterCallback = refreshLaterCallback;
        return this;
    }

    public NoteLockBanner setRefreshNowCallback(Runnable refreshNowCallback) {
        mRefreshNowCallback = refreshNowCallback;
        return this;
    }

}
