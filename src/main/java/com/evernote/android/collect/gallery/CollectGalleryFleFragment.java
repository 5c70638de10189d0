/*
 * Shows the gallery's first-launch explanation over the images. It relies on its host being
 * CollectGalleryActivity for the entry source, image count and empty state. It reports a
 * landing-screen event on first creation. Its confirm button turns off the first-launch flag in
 * storage and asks the activity to remove it and show the gallery.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.CollectStorage;
import com.evernote.android.collect.R;
import com.evernote.android.collect.tracking.CollectAnalyticsEvent;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;

import ext.android.content.ContextExtensionsKt;

public class CollectGalleryFleFragment extends CollectFleFragment {

    public static final String TAG = "CollectGalleryFleFragment";
    public CollectGalleryActivity mActivity;
    public Plurr mPlurr;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails if the fragment is attached to any activity other than
        // CollectGalleryActivity.
        mActivity = (CollectGalleryActivity) context;
        final PlurrComponent component = Components.INSTANCE.find(context, PlurrComponent.class);
        mPlurr = component.plurr();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is null only on first creation, so a recreated fragment does not report the
        // landing screen again.
        if (savedInstanceState == null) {
            CollectManager.instance()
                    .trackEvent(new CollectAnalyticsEvent(
                            "collect",
                            "landing_screen",
                            CollectAnalyticsEvent.Label.entrySource(mActivity.getEntrySource()),
                            mActivity.getTotalImageCount())
                    );
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView.setText(R.string.collect_gallery_fle_title);
        mMessageView.setText(R.string.collect_gallery_fle_message);
        mImageView.setImageResource(R.drawable.collect_vd_educate_found);
        mContainer.setBackgroundColor(ContextExtensionsKt.getThemeColor(mActivity, R.attr.bgPrimary));

        mYesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sets the notification first-launch count to 2 and clears the flag
                // that made onCreate show this fragment.
                CollectStorage storage = CollectManager.instance().getStorage();
                storage.setShowFle(false);
                storage.setNotificationFleCount(2);
                mActivity.showFle(false, true);
            }
        });

        int totalImageCount = mActivity.getTotalImageCount();
        // The button label shows the pluralized image count. With no images it is made INVISIBLE,
        // which still keeps its space in the layout.
        if (!mActivity.isEmptyState() && totalImageCount > 0) {
            String messageLabel = mPlurr.format(R.string.collect_gallery_fle_view_photos,
                    "N", String.valueOf(totalImageCount));
            mYesView.setText(messageLabel);
        } else {
            mYesView.setVisibility(View.INVISIBLE);
        }

        // The collect screen is marked as opened each time the view is created.
        CollectManager.instance().getStorage().setCollectScreenOpened(true);
    }
}
