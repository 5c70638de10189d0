/*
 * Lists the current gallery image's tags as tappable text views in a bottom row. A tap removes the
 * tag from the image at once through its editor, records it by image id in mPendingDeletedTags,
 * and asks the activity to offer an undo with the total count of removed tags. undoDelete adds
 * every recorded tag back to its image, while clearPendingDeletedTags only drops the records, so
 * one of the two has to be called when the undo offer ends. Titles come from tag names supplied by
 * the app, with the tag's own title as fallback.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.MagicTag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the smart tags of the current gallery image. Tapping a tag removes it from the image; the removal can be
 * undone until the snackbar of the activity is dismissed.
 */
public class GalleryTagFragment extends Fragment {

    private MagicGalleryActivity mActivity;
    private LinearLayout mTagContainer;

    /**
     * Same order as the shown views; updateTagTitles pairs view i with tag i.
     */
    private final List<MagicTag> mTags = new ArrayList<>();
    /** Tags removed from an image, by image id, that can still be restored. */
    private final Map<Long, List<MagicTag>> mPendingDeletedTags = new LinkedHashMap<>();
    /**
     * Starts empty so getTitle works before updateTagNames has run.
     */
    private Bundle mTagNames = new Bundle();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host activity isn't a MagicGalleryActivity.
        mActivity = (MagicGalleryActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTagContainer = new LinearLayout(inflater.getContext());
        mTagContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTagContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return mTagContainer;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Names are read before the tags are built, so the first views already get the app's
        // titles.
        updateTagNames();
        updateCurrentPosition();
    }

    /**
     * Reads the user's names of the smart tags from the app.
     */
    public void updateTagNames() {
        Bundle names = mActivity.getAppHelper().getSmartTagNames();
        // A null from the app is treated as no names, and every tag uses its default title.
        mTagNames = names == null ? new Bundle() : names;
    }

    /**
     * Shows the tags of the image at the gallery's current position.
     */
    public void updateCurrentPosition() {
        MagicImage image = mActivity.getImage();
        // Without a current image an empty list clears and hides the row.
        updateTags(image == null ? new ArrayList<MagicTag>() : image.getTagsAsList());
    }

    /**
     * Applies the tag names to the shown tags.
     */
    public void updateTagTitles() {
        if (mTagContainer == null) {
            return;
        }
        // Stops at the shorter of the two lists in case the views and tags differ in count.
        for (int i = 0; i < mTagContainer.getChildCount() && i < mTags.size(); i++) {
            ((TextView) mTagContainer.getChildAt(i)).setText(getTitle(mTags.get(i)));
        }
    }

    public void updateTags(@NonNull List<MagicTag> tags) {
        mTags.clear();
        // The list is kept even without a view; the views are built from it the next time this
        // runs with a view.
        mTags.addAll(tags);
        if (mTagContainer == null) {
            return;
        }
        // Views are rebuilt on every call, so their order always follows mTags.
        mTagContainer.removeAllViews();
        for (final MagicTag tag : mTags) {
            TextView view = new TextView(mTagContainer.getContext());
            view.setCompoundDrawablesWithIntrinsicBounds(tag.getDrawableId(), 0, 0, 0);
            view.setTextColor(tag.getColor());
            view.setText(getTitle(tag));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeTag(tag);
                }
            });
            mTagContainer.addView(view);
        }
        // An empty list hides the whole row.
        mTagContainer.setVisibility(mTags.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Gives the removed tags back to their images.
     */
    public void undoDelete() {
        for (Map.Entry<Long, List<MagicTag>> entry : mPendingDeletedTags.entrySet()) {
            // Images deleted in the meantime are skipped, and their removed tags are dropped.
            MagicImage image = MagicImageContainer.instance().getImageById(entry.getKey());
            if (image != null) {
                List<MagicTag> tags = entry.getValue();
                // Each image gets all of its removed tags back in one edit.
                image.edit().addTags(tags.toArray(new MagicTag[tags.size()])).apply();
            }
        }
        // Cleared so that a second undo doesn't add the same tags again.
        mPendingDeletedTags.clear();
        // The current image may have got tags back, so the row is rebuilt.
        updateCurrentPosition();
    }

    /**
     * Makes the removals final, they can't be undone anymore.
     */
    public void clearPendingDeletedTags() {
        mPendingDeletedTags.clear();
    }

    private void removeTag(MagicTag tag) {
        MagicImage image = mActivity.getImage();
        if (image == null) {
            return;
        }
        List<MagicTag> remaining = new ArrayList<>(image.getTagsAsList());
        // A tag no longer on the image, e.g. from a second tap on a view that is out of date, is
        // ignored, so it is never recorded twice.
        if (!remaining.remove(tag)) {
            return;
        }
        // The image is changed before the undo is offered; undo works by adding the tags back, not
        // by holding back this edit.
        image.edit().setTags(remaining.toArray(new MagicTag[remaining.size()])).apply();

        // Grouped by image id so removals on several images are undone together; LinkedHashMap
        // keeps the order of the first removal per image.
        List<MagicTag> pending = mPendingDeletedTags.get(image.getId());
        if (pending == null) {
            pending = new ArrayList<>();
            mPendingDeletedTags.put(image.getId(), pending);
        }
        pending.add(tag);
        updateTags(remaining);

        // The count spans all images: two tags removed from one image and one from another give 3.
        int count = 0;
        for (List<MagicTag> tags : mPendingDeletedTags.values()) {
            count += tags.size();
        }
        mActivity.showUndoOptionTag(count);
    }

    private CharSequence getTitle(MagicTag tag) {
        // the user may have renamed the tag in the app, else the default title is used
        String name = mTagNames.getString(tag.getSmartTag().toString());
        return name != null ? name : getString(tag.getTitleId());
    }
}
