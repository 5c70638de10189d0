/*
 * A linear layout shown as a panel whose first child stays visible when peeking. toggle resolves
 * the requested State: opening shows all children, peeking hides every child after the first, and
 * closing runs a downward slide animation. When that animation ends, the listener hides the
 * children and the panel unless the state changed meanwhile. Size caps come from
 * StretchLinearLayout.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.obnevio.everconnection.R;

@SuppressWarnings("all")
public class SlidePanel extends StretchLinearLayout {

    /**
     * The two IF_VISIBLE values are only requests. toggle maps them to PEEKING or OPEN, so mState
     * never holds them.
     */
    public static enum State {
        OPEN,
        CLOSED,
        PEEKING,
        PEEKING_IF_VISIBLE,
        OPEN_IF_VISIBLE
    }

    public int speed = 300;

    public State mState = State.CLOSED;

    public SlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidePanel, 0, 0);
        // Animation duration in milliseconds, 300 by default.
        speed = a.getInt(0, 300);
        a.recycle();
    }

    public Animation.AnimationListener collapseListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // If the panel was opened again meanwhile, leave it visible
            if (mState != State.CLOSED) {
                return;
            }
            // After the animation is done, hide every child except the first,
            // then hide the panel itself
            for (int i = 1; i < getChildCount(); ++i) {
                getChildAt(i).setVisibility(View.GONE);
            }
            setVisibility(View.GONE);
        }
    };

    public void makePanelFull() {
        for (int i = 1; i < getChildCount(); ++i) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    public void makePanelGone() {
        // Runs before toggle updates mState, so it sees the old state. From PEEKING the panel
        // slides down by the first child's height; from OPEN it slides by its full height, e.g.
        // 400 px.
        int yFrom = 0;

        if (this.mState == State.PEEKING) {
            if (this.getChildCount() > 0) {
                yFrom = this.getChildAt(0).getHeight();
            }
        } else if (this.mState == State.OPEN) {
            yFrom = this.getHeight();
        }

        // The animation moves only what is drawn. The listener's GONE is what removes the panel.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, yFrom);
        anim.setAnimationListener(collapseListener);
        anim.setDuration(this.speed);
        anim.setInterpolator(new AccelerateInterpolator(1.0f));
        this.startAnimation(anim);
    }

    public void makePanelPeek() {
        for (int i = 1; i < getChildCount(); ++i) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void toggle(State state) {
        // Conditional requests do nothing when the panel is closed.
        if (state == State.PEEKING_IF_VISIBLE) {
            if (this.mState == State.CLOSED) {
                return;
            }

            state = State.PEEKING;
        } else if (state == State.OPEN_IF_VISIBLE) {
            if (this.mState == State.CLOSED) {
                return;
            }

            state = State.OPEN;
        }

        // A request for the current state is ignored, so no animation restarts.
        if (this.mState == state) {
            return;
        }

        if (state != State.CLOSED) {
            this.setVisibility(View.VISIBLE);

            if (state == State.PEEKING) {
                this.makePanelPeek();
            } else {
                this.makePanelFull();
            }
        } else {
            this.makePanelGone();
        }

        // Set last, because makePanelGone reads the previous state.
        this.mState = state;
    }
}
