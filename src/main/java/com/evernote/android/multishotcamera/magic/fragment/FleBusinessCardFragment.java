/*
 * Shows a full screen, clickable image that is closed through hideBusinessCardFle(true) on the
 * activity, both on a tap and on a back press. Only the image's id goes into the fragment
 * arguments. getImage looks the id up again in the shared MagicImageContainer, so the arguments
 * never hold the image itself.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

/**
 * Full screen first launch screen shown when the first business card was captured. A tap closes it.
 */
public class FleBusinessCardFragment extends BaseMagicFragment {

    private static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";

    public static FleBusinessCardFragment create(@NonNull MagicImage image) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_IMAGE_ID, image.getId());
        FleBusinessCardFragment fragment = new FleBusinessCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @return the business card image the screen was shown for, {@code null} if it is gone
     */
    @Nullable
    public MagicImage getImage() {
        Bundle args = getArguments();
        // A missing id reads as -1.
        return args == null ? null : MagicImageContainer.instance().getImageById(args.getLong(EXTRA_IMAGE_ID, -1));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView view = new ImageView(inflater.getContext());
        view.setImageResource(R.drawable.amsc_fle_business_card_landscape);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clickable, so the view takes the taps itself and they don't reach the views below.
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.hideBusinessCardFle(true);
            }
        });
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Back always closes this screen and is consumed, so it never goes on to the activity.
        mActivity.hideBusinessCardFle(true);
        return true;
    }
}
