/*
 * Displays the label and icon of an ImageMode and, on a tap, adds an ImageModePickerFragment over
 * the content. The mode comes from the arguments at first and from the saved instance state after
 * recreation, so a mode set later through setImageMode is kept. bind applies the mode whenever the
 * view or the mode changes.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.image.ImageMode;

/**
 * Shows the mode an image is saved as; a tap opens the {@link ImageModePickerFragment} to change it.
 */
public class GallerySavingAsFragment extends Fragment {

    private static final String EXTRA_IMAGE_MODE = "EXTRA_IMAGE_MODE";

    public static GallerySavingAsFragment create(ImageMode imageMode) {
        GallerySavingAsFragment fragment = new GallerySavingAsFragment();
        fragment.setArguments(createArgs(imageMode));
        return fragment;
    }

    public static Bundle createArgs(ImageMode imageMode) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_IMAGE_MODE, imageMode);
        return args;
    }

    private ImageMode mImageMode;
    private TextView mTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments because it holds the latest mode from
        // setImageMode.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        // Stays null if neither bundle has a mode; bind then leaves the view empty.
        mImageMode = state == null ? null : state.<ImageMode>getParcelable(EXTRA_IMAGE_MODE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTextView = new TextView(inflater.getContext());
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        // Binds right away because setImageMode may have been called before the view existed.
        bind();
        return mTextView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument's key so onCreate reads both bundles the same way.
        outState.putParcelable(EXTRA_IMAGE_MODE, mImageMode);
    }

    public void setImageMode(ImageMode imageMode) {
        mImageMode = imageMode;
        bind();
    }

    private void bind() {
        // Without a view or a mode, the text keeps whatever it showed last.
        if (mTextView == null || mImageMode == null) {
            return;
        }
        Context context = mTextView.getContext();
        mTextView.setText(mImageMode.getLabel(context));
        mTextView.setCompoundDrawablesWithIntrinsicBounds(mImageMode.getIconRes(), 0, 0, 0);
    }

    private void showPicker() {
        // Only one picker at a time: if a fragment with this tag is already present, the tap is
        // ignored.
        if (getFragmentManager() == null || getFragmentManager().findFragmentByTag("ImageModePickerFragment") != null) {
            return;
        }
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, ImageModePickerFragment.create(mImageMode), "ImageModePickerFragment")
                .commit();
    }
}
