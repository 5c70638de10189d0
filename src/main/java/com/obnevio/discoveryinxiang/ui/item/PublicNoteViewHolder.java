/*
 * Binds one public-note feed entry to a card row in a RecyclerView list. The constructor looks up
 * the child views and works out how wide a title line can be, and onBindViewHolder fills the
 * avatar, title, description, category tag, counters and thumbnail from a NoteFeedsItem and wires
 * the click handlers. The flags set by setHideAvatarAndNickName, setAlwaysHideRecommend and
 * setFromEverhubSearchResult are read only during binding, so they must be set before
 * onBindViewHolder to affect a row. Search-result rows take a separate path that uses spanned text
 * and waits for the title's layout before sizing the description. Card and category clicks go to
 * the ProxyItemClickListener, and the unpublish button posts a request and runs the caller's
 * refresh Runnable on success.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.SwipeView;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import ext.android.content.ContextKt;

public class PublicNoteViewHolder extends RecyclerView.ViewHolder {

    public SwipeView swipeView;
    public TextView category;
    public TextView title;
    public TextView savedTimes;// 收藏次数
    public TextView likedTimes;// 喜欢次数
    public ImageView img;// 缩略图片
    public AvatarImageView avatarIcon;// 头像
    public TextView desc;
    public TextView nickName;// 昵称
    public ImageView recLogo;// 热门标志
    public TextView recDesc;// 热门描述
    /**
     * Width in pixels of one title line when the card has no thumbnail: the screen width minus
     * 32dp. It is used only to estimate how many lines the title wraps to.
     */
    public int lineSpaceNoImg;
    /**
     * The same width less a further 148dp for the thumbnail; e.g. a 1080px screen at density 3
     * gives 1080 - 96 - 444 = 540px.
     */
    public int lineSpaceWithImg;
    public boolean mHideAvatarAndNickName;
    public boolean mAlwaysHideRecommend;
    /**
     * Lines shared by title and description together; the description gets whatever the title does
     * not use.
     */
    public static final int MAX_TEXT_LINE_COUNT = 3;
    public ImageView fromWechatClipperLogo;
    /**
     * When set and the item is a SearchResultNoteInfo, binding uses spanned search text, shows the
     * nickname in the category slot and shows the like counter.
     */
    public boolean mIsFromEverhubSearchResult;
    /**
     * Receives card and category clicks; while it is null those clicks do nothing.
     */
    public ProxyItemClickListener mProxyItemClickListener;
    public View auditPendingView;// 审核中遮罩层
    public View mUnpublishBtn;//取消发布按钮

    public PublicNoteViewHolder(@NonNull View view) {
        super(view);
        swipeView = view.findViewById(R.id.swipe_view);
        fromWechatClipperLogo = view.findViewById(R.id.from_wechat_clipper_logo);
        avatarIcon = view.findViewById(R.id.avatar);
        nickName = view.findViewById(R.id.nick_name);
        title = view.findViewById(com.radaee.R.id.title);
        img = view.findViewById(R.id.img);
        recLogo = view.findViewById(R.id.recommend_logo);
        recDesc = view.findViewById(R.id.recommend_desc);
        category = view.findViewById(R.id.cate);
        savedTimes = view.findViewById(R.id.saved_times);
        likedTimes = view.findViewById(R.id.liked_times);
        desc = view.findViewById(R.id.desc);
        auditPendingView = view.findViewById(R.id.audit_pending_layout);
        mUnpublishBtn = view.findViewById(R.id.unpublish_btn);
        lineSpaceNoImg = view.getResources().getDisplayMetrics().widthPixels - ContextKt.dpToPx(view.getContext(), 32);
        lineSpaceWithImg = lineSpaceNoImg - ContextKt.dpToPx(view.getContext(), 148);
    }

    /**
     * Binds with no refresh callback, so a successful unpublish triggers no refresh.
     */
    public void onBindViewHolder(NoteFeedsItem item, boolean slideable) {
        onBindViewHolder(item, slideable, null);
    }

    /**
     * Once set, every later bind of this holder hides the recommend logo and text.
     */
    public void setAlwaysHideRecommend() {
        mAlwaysHideRecommend = true;
    }

    /**
     * Most children get their visibility set on both branches because a recycled holder still
     * shows the previous item; a null item returns early and leaves the row as it was.
     */
    public void onBindViewHolder(final NoteFeedsItem itemInfo, boolean slideable, Runnable refreshRunnable) {
        if (itemInfo == null) {
            return;
        }
        // Audit-pending notes cannot be swiped even when slideable is true.
        swipeView.setIsSlideable(slideable && !itemInfo.isAuditPending());
        swipeView.restore();
        fromWechatClipperLogo.setVisibility(itemInfo.isWechatClipperType() ? View.VISIBLE : View.GONE);
        fromWechatClipperLogo.setImageResource(LocaleUtil.isLocaleSimplifiedChinese() ? R.drawable.everhub_clipper_logo : R.drawable.everhub_clipper_logo_en);
        auditPendingView.setVisibility(itemInfo.isAuditPending() ? View.VISIBLE : View.GONE);
        if (mHideAvatarAndNickName) {
            avatarIcon.setVisibility(View.GONE);
            nickName.setVisibility(View.GONE);
        } else {
            avatarIcon.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.VISIBLE);
            // An empty avatar URL or nickname leaves the previously bound image or text in place.
            if (!TextUtils.isEmpty(itemInfo.userAvatarUrl)) {
                Glide.with(avatarIcon).load(itemInfo.userAvatarUrl).into(avatarIcon);
            }
            if (!TextUtils.isEmpty(itemInfo.userNickname)) {
                nickName.setText(itemInfo.userNickname);
            }
        }
        // Search results go through setEverSearchTitleAndContent, which sizes the description
        // after layout; the other path estimates the title's line count before layout.
        if (mIsFromEverhubSearchResult && itemInfo instanceof SearchResultNoteInfo) {
            setEverSearchTitleAndContent(itemInfo);
        } else {
            // With an empty title, neither title nor desc is touched.
            if (!TextUtils.isEmpty(itemInfo.title)) {
                if (!TextUtils.isEmpty(itemInfo.description)) {
                    // The title gets two lines when a description follows and three when it stands
                    // alone.
                    title.setMaxLines(2);
                } else {
                    title.setMaxLines(3);
                }
                title.setText(itemInfo.title);

                //计算行数
                float width = title.getPaint().measureText(itemInfo.title);
                float trueLineSpaceWidth = TextUtils.isEmpty(itemInfo.snapshotUrl) ? lineSpaceNoImg : lineSpaceWithImg;
                float wrapLineCountF = width / trueLineSpaceWidth;
                int wrapLineInt = (int) Math.ceil(wrapLineCountF);
                int showLineCount = wrapLineInt > title.getMaxLines() ? title.getMaxLines() : wrapLineInt;
                int maxContentLine = MAX_TEXT_LINE_COUNT - showLineCount;
                desc.setMaxLines(maxContentLine);
                desc.setText(itemInfo.description);
            }
        }

        // The recommend badge shows only for items flagged isInDiscovery and only while
        // setAlwaysHideRecommend has not been called.
        if (!mAlwaysHideRecommend && itemInfo.isInDiscovery) {
            recLogo.setVisibility(View.VISIBLE);
            recDesc.setVisibility(View.VISIBLE);
        } else {
            recLogo.setVisibility(View.GONE);
            recDesc.setVisibility(View.GONE);
        }

        // In search results the category slot is restyled as a plain grey nickname line, with no
        // background and no padding.
        if (mIsFromEverhubSearchResult && itemInfo instanceof SearchResultNoteInfo) {
            if (!TextUtils.isEmpty(itemInfo.userNickname)) {
                category.setText(itemInfo.userNickname);
                category.setVisibility(View.VISIBLE);
                category.setTextColor(category.getContext().getResources().getColor(R.color.gray_a6));
                category.setBackgroundResource(0);
                category.setPadding(0, 0, 0, 0);
            } else {
                category.setVisibility(View.GONE);
            }
        } else {
            // Normal rows show the discovery category as a tappable pill with 10dp horizontal and
            // 3dp vertical padding.
            if (!TextUtils.isEmpty(itemInfo.discoveryCategory)) {
                category.setVisibility(View.VISIBLE);
                category.setText(itemInfo.discoveryCategory);
                category.setTextColor(category.getContext().getResources().getColor(R.color.everhub_cate_click_text));
                category.setBackgroundResource(R.drawable.everhub_cate_click_bg_radio_4);
                int widthDp = ViewUtil.dpToPixels(category.getContext(), 10);
                int heightDp = ViewUtil.dpToPixels(category.getContext(), 3);
                category.setPadding(widthDp, heightDp, widthDp, heightDp);
                //设置下方控件的bottomMargin
                setMarginBottom(heightDp, itemView.findViewById(R.id.recommend_logo));
                setMarginBottom(heightDp, itemView.findViewById(R.id.recommend_desc));
                setMarginBottom(heightDp, itemView.findViewById(R.id.saved_times));
                setMarginBottom(heightDp, itemView.findViewById(R.id.liked_times));
            } else {
                category.setVisibility(View.GONE);
            }
        }


        // A save count of zero hides the label; any other value is formatted through setCountText.
        if (itemInfo.savedCounter == 0) {
            savedTimes.setVisibility(View.GONE);
        } else {
            savedTimes.setVisibility(View.VISIBLE);
            setCountText(savedTimes, R.plurals.everhub_save, itemInfo.savedCounter);
        }

        // The like count appears only on search-result rows and only when it is positive.
        if (mIsFromEverhubSearchResult && itemInfo instanceof SearchResultNoteInfo) {
            if (itemInfo.likedCounter > 0) {
                likedTimes.setVisibility(View.VISIBLE);
                setCountText(likedTimes, R.plurals.everhub_like, itemInfo.likedCounter);
            } else {
                likedTimes.setVisibility(View.GONE);

            }
        } else {
            likedTimes.setVisibility(View.GONE);
        }

        // The thumbnail gets 4dp rounded corners and a grey placeholder; the same snapshotUrl test
        // chose the line width used for the title estimate.
        if (!TextUtils.isEmpty(itemInfo.snapshotUrl)) {
            img.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_gray_img_radius_4_dp);
            requestOptions.transform(new RoundedCorners(UIUtils.dip2px(4, img.getContext())));
            Glide.with(img).load(itemInfo.snapshotUrl).apply(requestOptions).into(img);
        } else {
            img.setVisibility(View.GONE);
        }

        // Avatar and nickname share one listener that opens the author's home page and logs a
        // profile-click event tagged with the note GUID.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageActivity.start(v.getContext(), itemInfo.userId);
                GATracker.trackEvent("discover", "shitang", "click_profile", "note_id=" + itemInfo.noteGuid);
            }
        };
        avatarIcon.setOnClickListener(listener);
        nickName.setOnClickListener(listener);

        // Card clicks do nothing while the note is audit pending; otherwise the note GUID goes to
        // the proxy listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInfo.isAuditPending()) {//审核中不做点击操作
                    return;
                }
                if (mProxyItemClickListener != null) {
                    mProxyItemClickListener.onItemClick(v, itemInfo.noteGuid);
                }
            }
        });

        // Category taps pass the item's category id and name to the proxy listener.
        category.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProxyItemClickListener != null) {
                        mProxyItemClickListener.onDiscoveryCategoryCLick(v, itemInfo.discoveryCategoryId, itemInfo.discoveryCategory);
                    }
                }
            }
        );

        //取消发布按钮
        mUnpublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while reading the auth token is swallowed, and the post goes out
                // with the token's starting value.
                String accessToken = "";
                try {
                    accessToken = Global.accountManager().getAccount().info().getAuthToken();
                } catch (Exception e) {

                }
                // Posts the note GUID to the unpublish path under the account's service URL;
                // enqueue delivers the response asynchronously.
                HttpRequest.getInstance().post()
                    .header("auth", accessToken)
                    .param("noteGuid", itemInfo.noteGuid)
                    .url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish").enqueue(new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int code, String response) {
                        // The refresh Runnable is posted through the button so it runs on the UI
                        // thread; with a null Runnable a successful unpublish changes nothing on
                        // screen.
                        if (refreshRunnable != null) {
                            mUnpublishBtn.post(refreshRunnable);
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String message) {
                    }
                });
            }
        });


    }

    /**
     * Chooses the plural form from the raw count but displays the number as formatted by
     * getProperNum; the TextView parameter shadows the title field.
     */
    public final void setCountText(TextView title, int resId, int count) {
        title.setText(title.getResources().getQuantityString(resId, count, EverHubNoteDetailWebActivity.getProperNum(count)));
    }

    /**
     * Sets the spanned title, then waits for the next pre-draw, when the title has been laid out,
     * so its real getLineCount can size the description. E.g. a title laid out on 2 lines leaves 3
     * - 2 = 1 description line. The listener removes itself first so it runs once. The plain
     * description decides whether desc is filled, but the spanned one is shown. An empty spanned
     * title skips all of this and leaves desc unchanged.
     */
    public final void setEverSearchTitleAndContent(NoteFeedsItem itemInfo) {
        final SearchResultNoteInfo bean = (SearchResultNoteInfo) itemInfo;
        if (!TextUtils.isEmpty(bean.getSpannedTitle())) {
            if (!TextUtils.isEmpty(bean.getSpannedDescription())) {
                title.setMaxLines(2);
            } else {
                title.setMaxLines(3);
            }
            title.setText(bean.getSpannedTitle());
            title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    title.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (!TextUtils.isEmpty(itemInfo.description)) {
                        desc.setMaxLines(MAX_TEXT_LINE_COUNT - title.getLineCount());
                        desc.setText(bean.getSpannedDescription());
                    } else {
                        desc.setText("");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public PublicNoteViewHolder setFromEverhubSearchResult() {
        this.mIsFromEverhubSearchResult = true;
        return this;
    }

    /**
     * Once set, every later bind hides the avatar and nickname and skips loading them.
     */
    public void setHideAvatarAndNickName() {
        mHideAvatarAndNickName = true;
    }

    /**
     * Any failure, such as a null view or params that are not ConstraintLayout.LayoutParams, is
     * logged and leaves the view unchanged.
     */
    public final void setMarginBottom(int margin, View view) {
        try {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = margin;
            view.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes card and category clicks do nothing.
     */
    public void setProxyItemClickListener(ProxyItemClickListener listener) {
        this.mProxyItemClickListener = listener;
    }

}
