/*
 * Builds a centered text view that names the capture mode in the MAGIC and MANUAL states and is
 * hidden in every other state. Its visibility depends on two inputs: the state, taken from the
 * inherited mState when the view is created and from each state change, and the mUiVisible flag
 * set through setUiVisible. bindState recomputes the visibility from both each time. setCenter
 * moves the view by translation toward a point given by the caller.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

/**
 * Shows above the preview which capture mode is active (automatic or manual) while the preview runs.
 */
public class CaptureHintFragment extends BaseMagicFragment {

    private TextView mHintView;
    /**
     * Starts as true so the hint shows as soon as the state allows it, until setUiVisible(false)
     * is called.
     */
    private boolean mUiVisible = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mHintView = new TextView(inflater.getContext());
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        return mHintView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No animation here because the view was just created.
        bindState(mState, false);
    }

    @Override
    public void onStateChangeExtension(State state, State previousState) {
        bindState(state, true);
    }

    /**
     * Shows or hides the hint, e.g. while a picture is taken.
     */
    public void setUiVisible(boolean visible, boolean animated) {
        mUiVisible = visible;
        bindState(mState, animated);
    }

    /**
     * Moves the hint onto the center of the detected document, animated over the given time.
     */
    public void setCenter(@NonNull Point center, long duration) {
        // Before layout the width is 0 and the offsets below would be wrong, so the move is
        // skipped.
        if (mHintView == null || mHintView.getWidth() == 0) {
            return;
        }
        // The offset is measured from the laid-out position so the view's center lands on the
        // point: a 200 px wide view with left 100 and a center x of 500 gets 500 - 100 - 100 =
        // 300.
        float x = center.x - mHintView.getLeft() - mHintView.getWidth() / 2f;
        float y = center.y - mHintView.getTop() - mHintView.getHeight() / 2f;
        // Stops a running move so the new one starts from the current translation.
        mHintView.animate().cancel();
        // A negative duration is clamped to 0.
        mHintView.animate().translationX(x).translationY(y).setDuration(Math.max(0, duration)).start();
    }

    private void bindState(@Nullable State state, boolean animated) {
        if (mHintView == null) {
            return;
        }
        // 0 marks a state without a hint; the text set earlier stays, but the view is hidden
        // below.
        int text = 0;
        if (state == State.MAGIC) {
            text = R.string.amsc_automatic_mode;
        } else if (state == State.MANUAL) {
            text = R.string.amsc_manual_mode;
        }
        if (text != 0) {
            mHintView.setText(text);
        }
        int visibility = mUiVisible && text != 0 ? View.VISIBLE : View.GONE;
        if (animated) {
            AnimatorCompat.visibility(mHintView, visibility);
        } else {
            mHintView.setVisibility(visibility);
        }
    }
}
