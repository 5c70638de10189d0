/*
 * Shows a set of viewers as avatar-and-label bubbles inside a wrapping container, with a "+N"
 * overflow bubble that expands the container and a collapse button that folds it back. setViewers
 * rebuilds every bubble from the given map. For viewers whose label text is empty, it asks the
 * account's identity lookup for names and refills those bubbles when the result arrives. The
 * lookup subscriptions sit in a shared disposable set that is cleared when the view leaves the
 * window, so results arriving after that are no longer applied.
 */
package com.evernote.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.messaging.ViewPresenceWrapLayout;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.Viewer;
import com.evernote.util.Objects;
import com.obnevio.everconnection.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A layout for showing a collection of {@link Viewer}s in a list.
 * Each Viewer is shown with the {@link R.layout#labeled_view_presence_bubble} view: an avatar and a label
 * holding the user's info.
 */
@SuppressLint("ViewConstructor")
public class LabeledViewPresenceLayout extends LinearLayout {

    public static final Logger LOGGER = Logger.getLogger(LabeledViewPresenceLayout.class);

    public final AppAccount mAccount;
    public final ViewPresenceWrapLayout mViewersLayout;
    public final TextView mExpandButton;
    public final LinearLayout mCollapseButton;
    /**
     * Last map passed to setViewers; it is compared by equality on the next call to skip
     * rebuilding, and read by getViewers.
     */
    public Map<Integer, Viewer> mViewers;
    /**
     * Collects the name-lookup subscriptions; clearing it on detach, rather than disposing it,
     * lets it accept new subscriptions if setViewers runs again.
     */
    public CompositeDisposable mDisposables;

    public LabeledViewPresenceLayout(Activity context, AppAccount account) {
        super(context);
        mAccount = account;

        View contentView = context.getLayoutInflater().inflate(R.layout.labeled_view_presence_layout, null);
        addView(contentView);
        mViewersLayout = contentView.findViewById(R.id.viewers);
        // mViewersLayout must already be assigned here, because the overflow bubble is inflated
        // against it to get matching layout params.
        mExpandButton = getMoreViewerBubble();
        mViewersLayout.setOverflowView(mExpandButton);

        mCollapseButton = contentView.findViewById(R.id.collapse_button);
        // Collapsing folds the container back to its overflow state and hides the button until the
        // overflow bubble expands it again.
        mCollapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewersLayout.collapse();
                mCollapseButton.setVisibility(View.GONE);
            }
        });

        mDisposables = new CompositeDisposable();
    }

    private TextView getMoreViewerBubble() {
        TextView view = (TextView)LayoutInflater.from(getContext())
                .inflate(R.layout.view_presence_more_bubble, mViewersLayout, false);
        // The label starts as the plus_n string formatted with a count of 0.
        view.setText(String.format(getContext().getResources().getString(R.string.plus_n), 0));
        // Tapping the overflow bubble expands the container and reveals the collapse button; the
        // collapse listener reverses both steps.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewersLayout.expand();
                mCollapseButton.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    public final View getViewerBubble(Viewer viewer) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.labeled_view_presence_bubble, null);
        // Fills avatar and label right away; a bubble whose name is still empty gets its label set
        // again later by the lookup callback in setViewers.
        updateViewWithViewer(viewer, view);
        return view;
    }

    public Collection<Viewer> getViewers() {
        // Returns the values view of the stored map, or an empty list while no map has been set.
        return mViewers == null ? Collections.emptyList() : mViewers.values();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDisposables.clear();
    }

    public void setViewers(Map<Integer, Viewer> viewers, OnClickListener avatarClickListener) {
        // Equal maps, including two nulls, leave the existing bubbles untouched.
        if (Objects.equals(mViewers, viewers)) {
            // Viewers have not changed; quick-out
            return;
        }
        mViewers = viewers;
        // This also removes the overflow bubble added on the previous call; it is added back after
        // the new viewer bubbles.
        mViewersLayout.removeAllViews();

        if (mViewers == null || mViewers.isEmpty()) {
            // Hide the container view.
            setVisibility(View.GONE);
        } else {
            // Keyed by user id; each entry keeps the viewer together with its bubble, so the
            // callback can update both after the lookup.
            final Map<Integer, Pair<Viewer, View>> missingNames = new HashMap<>();
            for (final Viewer viewer : viewers.values()) {
                View viewerView = getViewerBubble(viewer);

                if (avatarClickListener != null) {
                    viewerView.setOnClickListener(avatarClickListener);
                }
                // The shared click listener receives the bubble view, and this tag gives back its
                // viewer.
                viewerView.setTag(viewer);

                if (TextUtils.isEmpty(viewer.mUserInfo)) {
                    missingNames.put(viewer.mUserId, Pair.create(viewer, viewerView));
                }
                mViewersLayout.addView(viewerView);
            }
            if (!missingNames.isEmpty()) {
                LOGGER.debug("setViewers - names are missing; calling IdentityUtil.findMissingNames to find them");
                // Only the ids with empty names are looked up; for each of them the callback
                // writes the returned name into the viewer (null when the result has no entry for
                // that id) and refreshes its bubble.
                mDisposables.add(mAccount.identityUtil().findMissingNames(missingNames.keySet()).subscribe(new Consumer<SparseArray<String>>() {
                    @Override
                    public void accept(SparseArray<String> userInfoMap) {
                        for (Pair<Viewer, View> entry : missingNames.values()) {
                            entry.first.mUserInfo = userInfoMap.get(entry.first.mUserId);
                            updateViewWithViewer(entry.first, entry.second);
                        }
                    }
                }));
            }

            // Added after all viewer bubbles, so the overflow bubble stays last in the container.
            mViewersLayout.addView(mExpandButton);
            setVisibility(View.VISIBLE);
        }
    }

    public void updateViewWithViewer(Viewer viewer, View viewerView) {
        AvatarImageView avatarImageView = viewerView.findViewById(R.id.avatar);
        avatarImageView.setUrl(viewer.mPhotoUrl);
        final TextView label = (TextView) viewerView.findViewById(R.id.label);
        label.setText(viewer.mUserInfo);
    }
}
