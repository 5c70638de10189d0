/*
 * Builds the gallery's top bar from a weighted position text and a save button that calls
 * exit(true) on the activity. The text is cached in mText so setText works before the view exists.
 * The empty state flag is cached too, so checkSaveButtonVisibility can combine it with the
 * argument flag and the counts of the shared MagicImageContainer. showEmptyState hides the text
 * and rechecks the button; nothing else here reacts to image changes, so callers run
 * checkSaveButtonVisibility when the images change.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

/**
 * Top bar of the gallery: the position text ("3 of 5") and the save button, which exits the gallery with the images.
 */
public class GalleryToolbarFragment extends Fragment {

    private static final String EXTRA_SAVE_BUTTON = "EXTRA_SAVE_BUTTON";

    public static GalleryToolbarFragment create(boolean saveButton) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SAVE_BUTTON, saveButton);
        GalleryToolbarFragment fragment = new GalleryToolbarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MagicGalleryActivity mActivity;
    private TextView mTextView;
    private Button mSaveButton;
    private CharSequence mText;
    /**
     * Set by showEmptyState; while true the save button stays hidden even if images remain.
     */
    private boolean mEmptyState;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (MagicGalleryActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        mTextView = new TextView(context);
        // Applies a text that was set before the view existed.
        mTextView.setText(mText);
        // Width 0 with weight 1 gives the text all the space the button leaves.
        layout.addView(mTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        mSaveButton = new Button(context);
        mSaveButton.setText(R.string.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.exit(true);
            }
        });
        layout.addView(mSaveButton);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkSaveButtonVisibility();
    }

    /**
     * The save button is only shown if enabled, if there are images and none of them is still processed.
     */
    public void checkSaveButtonVisibility() {
        if (mSaveButton == null) {
            return;
        }
        MagicImageContainer container = MagicImageContainer.instance();
        // All four conditions must hold: with the flag set, 5 images and 1 of them still in
        // PROCESSING, the button stays hidden until that image is done.
        boolean visible = getArguments() != null && getArguments().getBoolean(EXTRA_SAVE_BUTTON, false)
                && !mEmptyState
                && container.getSize(false) > 0
                && container.getSize(ImageMode.PROCESSING, false) == 0;
        // INVISIBLE rather than GONE keeps the button's space, so the text's width doesn't change.
        mSaveButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setText(CharSequence text) {
        mText = text;
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public void showEmptyState(boolean showEmptyState, boolean animated) {
        mEmptyState = showEmptyState;
        if (mTextView != null) {
            // INVISIBLE keeps the bar's layout while the position text is hidden.
            int visibility = showEmptyState ? View.INVISIBLE : View.VISIBLE;
            if (animated) {
                AnimatorCompat.visibility(mTextView, visibility);
            } else {
                mTextView.setVisibility(visibility);
            }
        }
        // The button depends on mEmptyState, so it is checked again after every change, even
        // without a view for the text.
        checkSaveButtonVisibility();
    }
}
