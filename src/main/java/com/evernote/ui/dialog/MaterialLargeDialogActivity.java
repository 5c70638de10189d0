/*
 * Shows the material dialog with a large cover image across its top. Overriding getLayoutId makes
 * the base onCreate inflate the large layout, and this onCreate then inflates the cover from its
 * ViewStub. The cover can show either a raw-resource image in an SvgImageView or a drawable in a
 * plain ImageView, each revealed only by its own setter.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

/**
 * A dialog that have a large cover hero image on top of the dialog.
 */
public abstract class MaterialLargeDialogActivity extends MaterialDialogActivity {

    public static final Logger LOGGER = Logger.getLogger(MaterialLargeDialogActivity.class);

    public ViewStub mDialogCoverViewStub;
    public FrameLayout mDialogCoverView;
    public SvgImageView mDialogCoverIv;
    public ImageView mDialogCoverForNormalDrawables;

    @Override
    public int getLayoutId() {
        return R.layout.material_large_dialog_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogCoverViewStub = (ViewStub) findViewById(R.id.dialog_cover_stub);
        initDialogCover();
    }

    /**
     * A ViewStub can be inflated only once, so the stub is nulled after inflating and later calls
     * do nothing. The cover fields stay null if the layout has no stub, and the setters below
     * would then fail.
     */
    public final void initDialogCover() {
        if (mDialogCoverViewStub != null) {
            mDialogCoverView = (FrameLayout) mDialogCoverViewStub.inflate();
            mDialogCoverIv = (SvgImageView) mDialogCoverView.findViewById(R.id.dialog_cover_image);
            mDialogCoverForNormalDrawables = (ImageView) mDialogCoverView.findViewById(R.id.dialog_cover_image_iv);
            mDialogCoverViewStub = null;
        }
    }

    /**
     * Set dialog hero image from a raw resource
     */
    public void setDialogCoverImage(int resourceId) {
        mDialogCoverIv.setVisibility(View.VISIBLE);
        mDialogCoverIv.setRawResourceId(resourceId);
    }

    /**
     * Set dialog hero image using drawable resource
     */
    public void setDialogCoverImageRes(@DrawableRes int drawableRes) {
        mDialogCoverForNormalDrawables.setVisibility(View.VISIBLE);
        mDialogCoverForNormalDrawables.setImageResource(drawableRes);
    }

    public void setDialogCoverImageWidth(int imageWidth) {
        ViewGroup.LayoutParams layoutParams = mDialogCoverIv.getLayoutParams();
        if (layoutParams != null) {
            // This changes the existing layout params object in place; when the view has none, the
            // width is not applied and only a debug message is logged.
            layoutParams.width = imageWidth;
        } else {
            LOGGER.debug("Unable to set dialog cover image width as layout param is null");
        }
    }

    /**
     * Set hero background color
     */
    public void setDialogCoverColor(@ColorInt int color) {
        mDialogCoverView.setBackgroundColor(color);
        // The plain background color is immediately replaced by a background with rounded top
        // corners of radius 4.0 converted through Utils.convertToPx, so the rounded version is
        // what shows.
        ViewUtil.setBackgroundWithTopRoundedCorners(mDialogCoverView, color, Utils.convertToPx(4.0F));
    }
}
