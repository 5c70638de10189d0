/*
 * Binds the header of a user's home page in a RecyclerView: the constructor looks up the views and
 * sets up the toolbar with a back icon and a menu. onBindViewHolder fills the header either for
 * the viewer's own page or for another user's page, then calls refreshUserInfo to draw the profile
 * text and images. Clicks on the toolbar, its back icon, its menu and the counter views go to one
 * IProxyClickListener, which the owner sets with setProxyClickListener; until then they are
 * ignored.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.Evernote;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.net.EverHubFollowRequest;
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton;
import com.obnevio.discoveryinxiang.util.EverHubUtil;
import com.obnevio.everconnection.R;

public class HomePageHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView mBackground;
    public ImageView mAvatarForegroundImg;
    public AvatarImageView mAvatarImg;
    public TextView mNickName;
    public EverHubFollowButton mFocusBtn;
    public TextView mIntro;
    public TextView mEdit;
    public TextView mOpenNoteTitle;

    public ImageView mEmptyStateLogo;
    public TextView mEmptyStateDesc;
    public TextView mTvFocusTitle;
    public TextView mTvFollowNum;
    public TextView mTvFansTitle;
    public TextView mTvFansNum;
    public TextView mTvLikeNum;
    public Toolbar mScrollableToolbar;


    public HomePageHeaderHolder(@NonNull View itemView) {
        super(itemView);
        mBackground = itemView.findViewById(R.id.background);
        mScrollableToolbar = itemView.findViewById(R.id.scrollable_toolbar);
        mAvatarImg = itemView.findViewById(R.id.user_img);
        mAvatarForegroundImg = itemView.findViewById(R.id.avatar_foreground);
        mNickName = itemView.findViewById(R.id.nick_name);
        mIntro = itemView.findViewById(R.id.introduction);
        mEdit = itemView.findViewById(R.id.edit);

        mOpenNoteTitle = itemView.findViewById(R.id.open_notes_title);
        mFocusBtn = itemView.findViewById(R.id.btn_follow);

        mEmptyStateLogo = itemView.findViewById(R.id.empty_state_logo);
        // Hidden from the start; onBindViewHolder shows it only when showEmptyState is true.
        mEmptyStateLogo.setVisibility(View.GONE);
        mEmptyStateDesc = itemView.findViewById(R.id.empty_state_desc);

        mTvFocusTitle = itemView.findViewById(R.id.tv_focus_title);
        mTvFollowNum = itemView.findViewById(R.id.tv_focus_num);
        mTvFansTitle = itemView.findViewById(R.id.tv_fans_title);
        mTvFansNum = itemView.findViewById(R.id.tv_fans_num);
        mTvLikeNum = itemView.findViewById(R.id.tv_like_num);

        // The back icon is loaded through the application context returned by Evernote, not
        // through the item view's context.
        Drawable navigationIcon = Evernote.getEvernoteApplicationContext().getDrawable(R.drawable.ic_back_white);
        mScrollableToolbar.setNavigationIcon(navigationIcon);
        mScrollableToolbar.inflateMenu(R.menu.home_page_menu);

        // A tap on the toolbar body goes through onClick, so the listener receives the toolbar
        // view itself.
        mScrollableToolbar.setOnClickListener(this);
        // The back icon goes to onProxyBackPressed instead of onProxyClick, so the listener can
        // tell a back tap from other clicks.
        mScrollableToolbar.setNavigationOnClickListener(v -> {
            if (this.mProxyClickListener != null) {
                this.mProxyClickListener.onProxyBackPressed();
            }
        });

        mScrollableToolbar.setOnMenuItemClickListener(menuItem -> {
            if (this.mProxyClickListener != null) {
                this.mProxyClickListener.onProxyMenuItemClick(menuItem);
            }
            // Returning true marks every menu click as handled, even when no listener is set.
            return true;
        });

    }

    /**
     * isOneSelf picks the own-page layout or the visitor layout, and showEmptyState decides
     * whether the empty-state logo shows. user must not be null, because its counters are read on
     * both paths.
     */
    public void onBindViewHolder(boolean isOneSelf, BlogUser user, boolean showEmptyState) {
        if (isOneSelf) {
            // On the own page the background and the edit link forward to onClick, and the follow
            // button stays hidden.
            mBackground.setOnClickListener(this);
            mEdit.setVisibility(View.VISIBLE);
            mEdit.setOnClickListener(this);
            mFocusBtn.setVisibility(View.GONE);
            mIntro.setHint(R.string.home_page_self_introduction_hint);
            mEmptyStateLogo.setImageResource(R.drawable.publish_notes_logo);
            // This visibility, like the one set in the visitor branch, is overwritten by the
            // showEmptyState block further down, which decides last.
            mEmptyStateDesc.setVisibility(View.GONE);

        } else {
            mEdit.setVisibility(View.GONE);
            mIntro.setHint(R.string.home_page_introduction_hint);
            mEmptyStateLogo.setImageResource(R.drawable.unpublish_notes_logo);
            mEmptyStateDesc.setVisibility(View.VISIBLE);
            // Without an encrypted id no follow-status request is made, and the follow button
            // keeps whatever visibility it had.
            if (user.getEncryptedUserId() != null) {
                // The status arrives in a callback. A null response hides the follow button;
                // otherwise the button takes its state from the response and is shown.
                EverHubFollowRequest.INSTANCE.getFollowStatus(user.getEncryptedUserId(), response -> {
                    if (response != null) {
                        mFocusBtn.setStateByResponse(response, user.getEncryptedUserId(), String.valueOf(user.getUserId()));
                        mFocusBtn.setVisibility(View.VISIBLE);
                        // Each follow click changes the local followed counter by one (a true flag
                        // lowers it, false raises it) and redraws the fan count without fetching
                        // the user again.
                        mFocusBtn.setFollowClickedEvent(isFollow -> {
                            if (isFollow) {
                                user.setFollowedCounter(user.getFollowedCounter() - 1);
                            } else {
                                user.setFollowedCounter(user.getFollowedCounter() + 1);
                            }
                            EverHubUtil.INSTANCE.setFollowNum(mTvFansNum, user.getFollowedCounter());
                            return null;
                        });
                    } else {
                        mFocusBtn.setVisibility(View.GONE);
                    }
                    return null;
                });
            }


        }

        // The title and the number of both counters share this holder's onClick, so the listener
        // tells them apart by the view it receives.
        mTvFocusTitle.setOnClickListener(this);
        mTvFollowNum.setOnClickListener(this);
        EverHubUtil.INSTANCE.setFollowNum(mTvFollowNum, user.getFollowingCounter());

        mTvFansTitle.setOnClickListener(this);
        mTvFansNum.setOnClickListener(this);
        EverHubUtil.INSTANCE.setFollowNum(mTvFansNum, user.getFollowedCounter());

        // The liked counter may be null and then counts as zero: 3 saved with null liked shows 3,
        // and 3 saved with 5 liked shows 8.
        int sum = user.getSavedCounter() + (user.getLikedCounter() == null ? 0 : user.getLikedCounter());
        EverHubUtil.INSTANCE.setFollowNum(mTvLikeNum, sum);


        // On another user's page the description shows with the logo; on the own page only the
        // logo shows. Without an empty state both stay hidden.
        if (showEmptyState) {
            if (isOneSelf) {
                mEmptyStateDesc.setVisibility(View.GONE);

            } else
                mEmptyStateDesc.setVisibility(View.VISIBLE);

            mEmptyStateLogo.setVisibility(View.VISIBLE);
        } else {
            mEmptyStateDesc.setVisibility(View.GONE);
            mEmptyStateLogo.setVisibility(View.GONE);
        }

        // Text and images are drawn last, after the counters.
        refreshUserInfo(user);
    }

    @Override
    public void onClick(View v) {
        if (this.mProxyClickListener != null) {
            this.mProxyClickListener.onProxyClick(v);
        }
    }

    /**
     * Null until setProxyClickListener is called; each forwarding path checks it before calling.
     */
    public IProxyClickListener mProxyClickListener;

    public void setProxyClickListener(IProxyClickListener proxyClickListener) {
        this.mProxyClickListener = proxyClickListener;
    }

    /**
     * Receives the header's clicks: plain views, toolbar menu items and the toolbar back icon.
     */
    public interface IProxyClickListener {
        void onProxyClick(View v);

        void onProxyMenuItemClick(MenuItem menuItem);

        void onProxyBackPressed();
    }

    /**
     * Only a non-empty nickname and a non-null introduction replace the current text, so a missing
     * value keeps what the view showed before, while an empty introduction still clears it. The
     * avatar always loads with a placeholder. The background loads only for a non-empty URL and
     * falls back to the default image on error.
     */
    public final void refreshUserInfo(BlogUser blogUser) {
        if (!TextUtils.isEmpty(blogUser.getNickname())) {
            mNickName.setText(blogUser.getNickname());
        }
        if (blogUser.getIntroduction() != null) {
            mIntro.setText(blogUser.getIntroduction());
        }
        // The public-note title is formatted with the user's publish count.
        mOpenNoteTitle.setText(itemView.getContext().getString(R.string.homepage_public_note_title, blogUser.getPublishCounter()));
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_list_avatar);
        Glide.with(mAvatarImg).load(blogUser.getAvatarUrl()).apply(requestOptions).into(mAvatarImg);

        if (!TextUtils.isEmpty(blogUser.getBackgroundImageUrl())) {
            RequestOptions bgRequestOptions = new RequestOptions().placeholder(R.drawable.homepage_default_bg).error(R.drawable.homepage_default_bg);
            Glide.with(mBackground).load(blogUser.getBackgroundImageUrl()).apply(bgRequestOptions).into(mBackground);
        }
    }

}
