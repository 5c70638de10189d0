/*
 * Creates a bottom-end done button that calls exit(true) on the activity. The button is visible
 * only while the image container holds at least one image and the state is neither of the two
 * capturing states. Visibility is recomputed from the inherited state when the view is created, on
 * each state change and when processing finishes, since the image count can change without a state
 * change.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.state.State;

/**
 * The done button of the simple camera: finishes with the captured images. It shows once there is an image and no
 * capture is running.
 */
public class DoneFragment extends BaseMagicFragment {

    private Button mButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mButton = new Button(inflater.getContext());
        mButton.setText(R.string.done);
        mButton.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.exit(true);
            }
        });
        return mButton;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind(mState);
    }

    @Override
    public void onStateChangeExtension(State state, State previousState) {
        bind(state);
    }

    @Override
    public void onProcessingFinished() {
        bind(mState);
    }

    private void bind(@Nullable State state) {
        // State callbacks can arrive before onCreateView has built the button.
        if (mButton == null) {
            return;
        }
        boolean capturing = state == State.CAPTURING_USER || state == State.CAPTURING_MAGIC;
        // Hidden while a capture runs, and also when no image container is set or getSize(false)
        // reports no images.
        boolean visible = !capturing && mImageContainer != null && mImageContainer.getSize(false) > 0;
        mButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
