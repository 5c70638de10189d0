/*
 * Creates a centered camera icon for the gallery and shows it only when there are no images. The
 * initial visibility is read from the shared container's count when the view is created. After
 * that the gallery drives it through showEmptyState, with or without animation.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

/**
 * Shown by the gallery in place of the images once all images were deleted.
 */
public class GalleryEmptyStateFragment extends Fragment {

    private View mEmptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView view = new ImageView(inflater.getContext());
        view.setImageResource(R.drawable.amsc_cam_camera);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mEmptyView = view;
        // The count is read here so a view created when no images remain starts in the right state
        // without waiting for a showEmptyState call.
        mEmptyView.setVisibility(MagicImageContainer.instance().getSize(false) == 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    public void showEmptyState(boolean showEmptyState, boolean animated) {
        // Calls made before onCreateView are dropped; the count check at creation covers that
        // case.
        if (mEmptyView == null) {
            return;
        }
        int visibility = showEmptyState ? View.VISIBLE : View.GONE;
        if (animated) {
            AnimatorCompat.visibility(mEmptyView, visibility);
        } else {
            mEmptyView.setVisibility(visibility);
        }
    }
}
