/*
 * Lays out share recipients as a horizontal row of avatar-and-name views, with one "+N" overflow
 * indicator as the last child. The constructor inflates one view per recipient plus the indicator.
 * A configuration change rebuilds all of them and forces the custom layout on the next pass.
 * During layout, children are placed left to right; from the first one measured too narrow onward,
 * the person views are hidden and the indicator is drawn in their place.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.Viewer;
import com.obnevio.everconnection.R;

import java.util.List;

public class NoteInfoSharingLayout extends LinearLayout {

    public static final Logger LOG = Logger.getLogger("NoteInfoSharingLayout");

    public final int mOverflowIndicatorWidth;
    public final int mPersonViewMinWidth;
    /**
     * Forces the custom placement on the next onLayout, even when the bounds have not changed.
     */
    public boolean mOrientationChanged;
    public List<Viewer> mShareRecipients;
    public TextView overflowIndicator;

    public NoteInfoSharingLayout(Activity context, List<Viewer> shareRecipients) {
        super(context, null);
        mPersonViewMinWidth = getResources().getDimensionPixelSize(R.dimen.note_info_sharing_person_min_width);
        mOverflowIndicatorWidth = getResources().getDimensionPixelSize(R.dimen.note_info_sharing_overflow_indicator_width);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER_VERTICAL);
        setShareRecipients(context, shareRecipients);
    }

    public final View inflateOverflowIndicator(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.note_info_sharing_overflow_indicator, this, false);
    }

    public final View inflateRecipientView(Context context, Viewer recipient) {
        final LinearLayout result = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.note_info_sharing_person, this, false);

        // A URL that fails to parse is logged, and the avatar is left without an image.
        Uri photoUrl = null;
        try {
            if (recipient.mPhotoUrl != null) {
                photoUrl = Uri.parse(recipient.mPhotoUrl);
            }
        } catch (Exception e) {
            LOG.error("Error parsing photoUrl:" + recipient.mPhotoUrl);
        }
        // Set share recipient avatar
        if (photoUrl != null) {
            // Relies on the person layout keeping the avatar as child 0 and the name as child 1.
            final AvatarImageView avatar = (AvatarImageView) result.getChildAt(0);
            avatar.setUrl(photoUrl, getResources().getDimensionPixelSize(R.dimen.note_info_sharing_avatar_dim));
            avatar.setTag(recipient.mUserInfo);
        }

        // Set share recipient username
        final TextView username = (TextView) result.getChildAt(1);
        username.setText(recipient.mUserInfo);
        return result;
    }

    /**
     * Appends views without clearing existing ones, so callers that rebuild must remove the old
     * children first, as onConfigurationChanged does.
     */
    public final void initLayout(Context context) {
        for (Viewer recipient : mShareRecipients) {
            addView(inflateRecipientView(context, recipient));
        }

        overflowIndicator = (TextView) inflateOverflowIndicator(context);
        addView(overflowIndicator);
    }

    public final void setShareRecipients(Context context, List<Viewer> shareRecipients) {
        mShareRecipients = shareRecipients;
        initLayout(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Discards the old children and rebuilds them from the stored recipients, flagging that
        // the next layout must re-place them.
        removeAllViews();
        Context context = getContext();
        if (context != null) {
            initLayout(context);
            mOrientationChanged = true;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // When the bounds are unchanged and there was no rebuild, plain LinearLayout placement is
        // used.
        if (!changed && !mOrientationChanged) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        mOrientationChanged = false;

        int childCount = getChildCount();
        int left = getPaddingLeft();
        Rect parentRect = new Rect();

        Rect[] rects = new Rect[childCount];

        int overflowStartIndex = -1;

        // The last child is the overflow indicator
        for (int i = 0; i < childCount - 1; i++) {
            Rect rect = new Rect();
            final View child = getChildAt(i);
            final int childMeasuredWidth;
            final int childMeasuredHeight;

            if (child.getVisibility() != View.GONE) {
                childMeasuredWidth = child.getMeasuredWidth();
                childMeasuredHeight = child.getMeasuredHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                parentRect.left = left + lp.leftMargin;
                parentRect.right = left + childMeasuredWidth + lp.rightMargin;
                parentRect.top = getPaddingTop() + lp.topMargin;
                // Bottom is measured within this view's own height, b - t.
                parentRect.bottom = b - t - getPaddingBottom() - lp.bottomMargin;

                Gravity.apply(lp.gravity, childMeasuredWidth, childMeasuredHeight, parentRect, rect);
                rects[i] = rect;

                // The next child starts after this child's right margin.
                left = parentRect.right;

                // For example, with a minimum width of 60 and an indicator width of 40, a child
                // measured at 50 starts the overflow at its own slot. A child measured at 30
                // cannot even hold the indicator, so the overflow starts one slot earlier. The
                // narrow child itself is never laid out.
                if (childMeasuredWidth < mPersonViewMinWidth) { // too narrow to be shown
                    overflowStartIndex = (childMeasuredWidth < mOverflowIndicatorWidth) ? i - 1 : i;
                    break;
                }

                child.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        // For example, 5 recipients with overflow starting at index 3 show "+2". A start index of
        // -1, which happens when the first child is narrower than the indicator, gives a count of
        // 0 and hides the indicator.
        int overflowCount = overflowStartIndex >= 0 ? mShareRecipients.size() - overflowStartIndex : 0;
        if (overflowCount <= 0) {
            overflowIndicator.setVisibility(GONE);
        } else {
            overflowIndicator.setVisibility(VISIBLE);
            // Hides every person view from the start index onward, excluding the indicator.
            for (int i = overflowStartIndex; i < childCount - 1; i++) {
                View child = getChildAt(i);
                if (child != null) {
                    child.setVisibility(GONE);
                }
            }
            // The indicator takes the first hidden child's rectangle, at its fixed width.
            Rect rect = rects[overflowStartIndex];
            overflowIndicator.setText("+" + overflowCount);
            overflowIndicator.layout(rect.left, rect.top, rect.left + mOverflowIndicatorWidth, rect.bottom);
        }
    }
}
