/*
 * Shows one avatar per viewer in a horizontal row and, once the row is out of room or past a set
 * count, shows a "+N" indicator for the viewers left out. setViewers keeps a sorted copy of the
 * viewers, and resetViewers rebuilds the children from it: one inflated avatar per viewer, then
 * the collapsed indicator as the last child. onMeasure then walks those children and hides or
 * shows each avatar against the available width and mMaxElementsToShow. It sets the indicator's
 * count and measures the row to the width that is left. Every avatar, the indicator and the layout
 * itself send clicks to onClick, which does nothing here. buildAllViewersDialog lists the same
 * sorted viewers in a dialog.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View.OnClickListener;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.messaging.ViewerListAdapter;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.Objects;
import com.evernote.util.function.Consumer;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This layout shows the avatars for people who have viewed a note.
 * The layout will add avatars until it fills up either the width given exactly by the parent,
 * or otherwise the visible width allowed by the parent component, capped at a fraction of the
 * screen width.  When it can no longer fit avatars, it adds
 * a button indicating the number of extra users.  Clicking this button should reveal
 * either a presence indicator dialog (see {@link #buildAllViewersDialog(Activity, int, Consumer)} or a custom
 * activity, or overridden in a class that extends this.
 * <p>
 * The layout is expecting all avatar sizes to be fixed not depending on screen size, i.e. 48dp, 32dp, etc.
 */
public class ViewPresenceLayout extends LinearLayout implements OnClickListener {

    public static final Logger LOGGER = Logger.getLogger("ViewPresenceLayout");

    public static final float PERCENT_SCREEN_MAX = 0.4f;
    public final boolean DEBUG = false;

    public Collection<Viewer> mViewers;
    public List<Viewer> mSortedViewers;
    public String mCollapsedNumberPrefix = "+";

    /**
     * When true, onMeasure sets the left margin of the first avatar to zero so the row starts
     * flush with its edge.
     */
    public boolean mRemoveFarLeftMargin;
    /**
     * Includes the slot used by the collapsed indicator, so a value of 3 shows at most 2 avatars
     * plus "+N".
     */
    public int mMaxElementsToShow = Integer.MAX_VALUE;

    public int mAvatarLayoutId = R.layout.view_presence_avatar;
    public int mCollapsedButtonLayoutId = R.layout.view_presence_collapsed;
    public TextView mCollapsedIndicator;
    public ViewPresenceLayoutOwner mOwner;

    /**
     * Gives the view wrap-width, match-height params when it has none, reads removeFarLeftMargin
     * from styleable index 0 (default false), forces a horizontal row and makes the whole layout
     * clickable.
     */
    public final void init(AttributeSet attrs) {
        if(getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (attrs != null) {
            Context context = getContext();
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ViewPresenceLayout);

            setRemoveFarLeftMargin(attributes.getBoolean(0, false));

            attributes.recycle();
        }

        setOrientation(HORIZONTAL);
        setOnClickListener(this);
    }

    public ViewPresenceLayout(Context context) {
        super(context);
        init(null);
    }

    public ViewPresenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ViewPresenceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void setMaxElementsToShow(int maxElementsToShow) {
        mMaxElementsToShow = maxElementsToShow;
        requestLayout();
    }

    /**
     * Horizontal space an avatar takes: its fixed width plus left and right margins, for example
     * 32 + 4 + 4 = 40. Its layout params must be LinearLayout.LayoutParams. A width that is not
     * fixed throws only in dev builds.
     */
    public final int getViewWidth(View v) {
        LayoutParams params = (LayoutParams) v.getLayoutParams();
        if (params.width <= 0) {
            if (Global.features().isDevBuild()) {
                throw new IllegalArgumentException("avatar sizes need to have fixed width");
            }
        }
        return params.width + params.leftMargin + params.rightMargin;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the horizontal row is measured here; a vertical orientation returns before any
        // measuring.
        if(getOrientation() == VERTICAL) {
            return;
        }

        if(isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int targetSize = MeasureSpec.getSize(
                widthMeasureSpec);

        // unless the width is exact, cap it at a fraction of the screen width
        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        // An EXACTLY width is used as given. AT_MOST takes the smaller of the parent's limit and
        // 40% of the screen width. Any other mode uses 40% of the screen, so on a 1080 px screen
        // the cap is 432.
        switch (specModeW) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                targetSize = Math.min((int) (PERCENT_SCREEN_MAX * (float) Utils.getScreenWidth()), targetSize);
                break;
            default:
                targetSize = Math.min((int) (PERCENT_SCREEN_MAX * (float) Utils.getScreenWidth()), Integer.MAX_VALUE);
        }

        int total = 0;

        int childCount = this.getChildCount();
        if (childCount > 0) {
            // All children except the last are avatars. If there are more than mMaxElementsToShow,
            // one slot is left for the indicator: with 5 avatars and a max of 3, children 0 and 1
            // show and 2 to 4 are counted as collapsed, giving "+3".
            int displayablePresenceItems = childCount - 1;
            if (displayablePresenceItems > mMaxElementsToShow) {
                displayablePresenceItems = mMaxElementsToShow - 1;
            }
            boolean notEnoughSpace = false;
            int numItemsCollapsed = 0;
            // the last child is the collapsed indicator
            for (int i = 0; i < childCount - 1; i++) {
                View childView = this.getChildAt(i);
                LayoutParams avatarLayoutParams = (LayoutParams) childView.getLayoutParams();
                if (avatarLayoutParams.width <= 0) {
                    if (Global.features().isDevBuild()) {
                        throw new IllegalArgumentException("avatar sizes need to have fixed width");
                    } else {
                        childView.setVisibility(GONE);
                    }
                }
                // Once one avatar has overflowed, or the count limit is reached, every later
                // avatar is hidden and counted.
                if (notEnoughSpace || i >= displayablePresenceItems) {
                    childView.setVisibility(GONE);
                    numItemsCollapsed++;
                } else {
                    if (i == 0 && mRemoveFarLeftMargin && childView instanceof AvatarImageView) {
                        ((AvatarImageView) childView).setLeftMargin(0);
                    }
                    total += this.getViewWidth(childView);

                    // On the first overflow the previous avatar is dropped too, to free a slot for
                    // the indicator. For example, with a 100 px target and 40 px avatars: at i=2
                    // the total reaches 120, avatars 1 and 2 are hidden, the total falls back to
                    // 40 and 2 are counted as collapsed.
                    if (total > targetSize) {
                        childView.setVisibility(GONE);
                        // If the very first avatar does not fit, there is no earlier avatar to
                        // remove, so only an error is logged.
                        if ((numItemsCollapsed == 0) && (i > 0)) {
                            // first one to collapse.  After this point, we're not going to display anymore.
                            // since we want to leave one spot for the "collapsed" button, kick out one
                            // less and add that to the collapsed count.
                            View v = getChildAt(i - 1);
                            v.setVisibility(GONE);
                            total -= getViewWidth(v);
                            numItemsCollapsed++;
                        } else {
                            //could definitely happen at this point, if there's a lot of teeny avatar views.
                            LOGGER.error("Not enough space to display View Presence!");
                        }
                        total -= getViewWidth(childView);
                        numItemsCollapsed++;
                        notEnoughSpace = true;
                    } else {
                        childView.setVisibility(VISIBLE);
                    }
                }
            }

            if (mCollapsedIndicator != null) {
                if (numItemsCollapsed > 0) {
                    mCollapsedIndicator.setVisibility(VISIBLE);
                    mCollapsedIndicator.setText(mCollapsedNumberPrefix + numItemsCollapsed);
                    // The indicator's width is added to the row total only when it is shown. It
                    // can push the total past targetSize.
                    total += getViewWidth(mCollapsedIndicator);
                } else {
                    mCollapsedIndicator.setVisibility(GONE);
                }
            }
        }

        // handle the specmodeW
        if (specModeW != MeasureSpec.EXACTLY) {
            int specWidth = MeasureSpec.makeMeasureSpec(total, specModeW);
            super.onMeasure(specWidth, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setViewers(Map<Integer, Viewer> viewers) {
        if (viewers == null) {
            return;
        }
        // A null map is ignored and leaves the current viewers and children as they are.
        setViewers(viewers.values());
    }

    public void setViewers(Collection<Viewer> viewers) {
        setViewers(viewers, false);
    }

    /**
     * Returns without rebuilding when Objects.equals reports the new collection equal to the
     * current one. Otherwise it keeps a separate ArrayList copy, sorted by Viewer's natural order
     * unless skipSorting is set. A null collection gives an empty sorted list.
     */
    public void setViewers(Collection<Viewer> viewers, boolean skipSorting) {
        if(Objects.equals(viewers, mViewers)) {
            return;
        }

        mViewers = viewers;
        if(mViewers == null) {
            mSortedViewers = Collections.emptyList();
        } else {
            mSortedViewers = new ArrayList<>(viewers);
            if(!skipSorting) {
                Collections.sort(mSortedViewers);
            }
        }


        resetViewers(false);
    }

    public boolean hasViewers() {
        return mViewers != null && !mViewers.isEmpty();
    }

    /**
     * Discards every child and inflates the avatars again in sorted order. The existing indicator
     * is reused unless resetCollapsedIndicator is true or none exists yet. The indicator is always
     * added last, because onMeasure treats the last child as the indicator.
     */
    public final void resetViewers(boolean resetCollapsedIndicator) {
        this.removeAllViews();
        if (mViewers != null) {
            LOGGER.debug("resetViewers - mViewers size = " + mViewers.size());
            for (Viewer v : mSortedViewers) {
                View view = inflateAvatar(v);
                addView(view);
            }
        }

        if (mCollapsedIndicator == null || resetCollapsedIndicator) {
            mCollapsedIndicator = (TextView) inflateCollapsedIndicator();
            mCollapsedIndicator.setVisibility(View.GONE);
        }

        addView(mCollapsedIndicator);
    }

    /**
     * The avatar's layout width is passed as the image size. The Viewer is stored as the view's
     * tag so a click on it can be mapped back to its viewer.
     */
    public final View inflateAvatar(Viewer viewer)   {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        AvatarImageView view = (AvatarImageView) inflater.inflate(mAvatarLayoutId, this, false);
        String photoUrl = viewer.mPhotoUrl;
        Uri uri = photoUrl != null ? Uri.parse(photoUrl) : null;
        view.setUrl(uri, view.getLayoutParams().width);
        view.setTag(viewer);
        view.setOnClickListener(this);
        if (viewer.mHasLock) {
            view.startNoteLockAnimation();
        }

        return view;
    }

    public final View inflateCollapsedIndicator() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(mCollapsedButtonLayoutId, this, false);
        view.setOnClickListener(this);

        return view;
    }

    /**
     * The layout, every avatar and the indicator all register this listener, and this version does
     * nothing with the click.
     */
    @Override
    public void onClick(View view) {
    }

    public void setOwner(ViewPresenceLayoutOwner owner) {
        mOwner = owner;
    }

    /**
     * Stores the prefix straight away, but it only shows up at the next measure. Views are rebuilt
     * only when a layout id changes and resetViewers has already run, which is when
     * mCollapsedIndicator is non-null.
     */
    public void setAvatarTemplates(int avatarLayoutId, int collapsedButtonLayoutId, String collapsedButtonPrefix) {
        mCollapsedNumberPrefix = collapsedButtonPrefix;
        if ((mAvatarLayoutId != avatarLayoutId) || (mCollapsedButtonLayoutId != collapsedButtonLayoutId)) {
            mAvatarLayoutId = avatarLayoutId;
            mCollapsedButtonLayoutId = collapsedButtonLayoutId;
            if (mCollapsedIndicator != null) {
                resetViewers(true);
            }
        }
    }

    public void setAvatarTemplates(int avatarLayoutId, int collapsedButtonLayoutId) {
        if ((mAvatarLayoutId != avatarLayoutId) || (mCollapsedButtonLayoutId != collapsedButtonLayoutId)) {
            mAvatarLayoutId = avatarLayoutId;
            mCollapsedButtonLayoutId = collapsedButtonLayoutId;
            if (mCollapsedIndicator != null) {
                resetViewers(true);
            }
        }
    }

    public void setRemoveFarLeftMargin(boolean removeFarLeftMargin) {
        mRemoveFarLeftMargin = removeFarLeftMargin;
        invalidate();
        requestLayout();
    }

    public interface ViewPresenceLayoutOwner {
        void onViewerSelected(ViewPresenceLayout source, Viewer viewer);
        void onCollapsedButtonClick(ViewPresenceLayout source);
    }

    /**
     * Returns null when there are no viewers. Otherwise it builds a list dialog backed by
     * mSortedViewers. A tapped row dismisses the dialog and then hands the matching viewer to
     * selectedViewerAction. Indexes outside the list are ignored.
     */
    public Dialog buildAllViewersDialog(final Activity activity, @StringRes int dialogTitle, final Consumer<Viewer> selectedViewerAction) {
        if (mViewers == null || mViewers.isEmpty()) {
            return null;
        }
        final AlertDialog alertDialog =
                new ENAlertDialogBuilder(activity)
                        .setTitle(dialogTitle)
                        .setAdapter(new ViewerListAdapter(activity, mSortedViewers), null)
                        .create();
        final ListView listView = alertDialog.getListView();
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                if (!ArraysUtil.indexWithin(index, mSortedViewers)) {
                    return;
                }
                alertDialog.dismiss();
                selectedViewerAction.accept(mSortedViewers.get(index));
            }
        });
        return alertDialog;
    }
}
