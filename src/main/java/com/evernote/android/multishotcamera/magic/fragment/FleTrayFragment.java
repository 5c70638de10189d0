/*
 * Puts a full size text view over the tray that only shows while the image container is empty.
 * showModeForState names the capture mode for MAGIC and MANUAL and hides the text otherwise; it
 * runs when the view is created, on state changes, when processing finishes and through show.
 * showMode replaces the text with a tilt or contrast hint, which lasts until the next of those
 * calls.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

/**
 * First launch hints in the tray area while the tray is empty: the capture mode, or how to get a better automatic
 * capture (tilt against glare, a contrasting background for a weak document outline).
 */
public class FleTrayFragment extends BaseMagicFragment {

    public enum Mode {
        /** Glare was detected: tilt the camera. */
        TILT("Tilt the camera to avoid glare"),
        /** The document outline is weak: use a background with more contrast. */
        CONTRAST("Place the document on a contrasting background");

        // these hints have no string resource yet
        private final String mText;

        Mode(String text) {
            mText = text;
        }
    }

    private TextView mTextView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTextView = new TextView(inflater.getContext());
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mTextView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showModeForState(mState);
    }

    @Override
    public void onStateChangeExtension(State state, State previousState) {
        showModeForState(state);
    }

    @Override
    public void onProcessingFinished() {
        // Processing can change the image count, so the hint is checked again.
        showModeForState(mState);
    }

    /**
     * Shows the hint of the current state again, e.g. after all images were removed.
     */
    public void show() {
        showModeForState(mState);
    }

    public void showMode(@NonNull Mode mode) {
        // Ignored before the view exists and once the tray holds an image.
        if (mTextView == null || !isTrayEmpty()) {
            return;
        }
        mTextView.setText(mode.mText);
        AnimatorCompat.visibility(mTextView, View.VISIBLE);
    }

    /**
     * The default hint names the capture mode of the state; it is only shown while the tray is empty and the
     * preview runs in automatic or manual mode.
     */
    public void showModeForState(@Nullable State state) {
        if (mTextView == null) {
            return;
        }
        // MAGIC gives the automatic text, MANUAL the manual text, and any other state or null
        // gives 0.
        int text = state == State.MAGIC ? R.string.amsc_automatic_mode : state == State.MANUAL ? R.string.amsc_manual_mode : 0;
        // Hidden both for states without a hint and as soon as there is an image, even in MAGIC or
        // MANUAL.
        if (text == 0 || !isTrayEmpty()) {
            AnimatorCompat.visibility(mTextView, View.GONE);
            return;
        }
        mTextView.setText(text);
        AnimatorCompat.visibility(mTextView, View.VISIBLE);
    }

    private boolean isTrayEmpty() {
        // A missing container counts as empty, so hints can show before the container is set.
        return mImageContainer == null || mImageContainer.getSize(false) == 0;
    }
}
