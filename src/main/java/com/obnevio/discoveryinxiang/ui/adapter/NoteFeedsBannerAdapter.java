/*
 * Shows a horizontal list of banners, loading each banner's image with rounded corners and, on
 * tap, opening a screen chosen by the entry's type code. setNoteFeedsBannerInfo supplies both the
 * entries and the large-image flag. The flag is read only when holders are created, so a change
 * reaches only holders created afterwards. Each bind records a show event. Each tap that produces
 * an intent starts that intent and records a click event carrying the 1-based row position.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.ui.WebActivity;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo;
import com.obnevio.discoveryinxiang.ui.item.FeedsBannerHolder;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteFeedsBannerAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list. setNoteFeedsBannerInfo copies entries into it, and neither
     * setter calls a notify method, so the caller must refresh the RecyclerView after changing the
     * data.
     */
    public List<NoteFeedsBannerInfo> mBannerInfos;
    /**
     * Handed to each FeedsBannerHolder in its constructor, so holders that already exist keep the
     * value they were created with.
     */
    public boolean mIsWebLargeImgMode;

    public NoteFeedsBannerAdapter() {
        mBannerInfos = new ArrayList<>();
        mIsWebLargeImgMode = false;
    }

    @Override
    public int getItemCount() {
        return mBannerInfos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feeds_banner_item,
                parent, false);
        return new FeedsBannerHolder(view, mIsWebLargeImgMode);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FeedsBannerHolder feedsBannerHolder = (FeedsBannerHolder) holder;
        // New options are built on each bind: a gray placeholder while loading, and 4 dp corners
        // converted to pixels for the screen density, e.g. 8 px at density 2.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.default_gray_img_radius_4_dp);
        options.transform(new RoundedCorners(UIUtils.dip2px(4, feedsBannerHolder.banner.getContext())));
       // Tablets load the desktop image URL, and every other device loads the mobile one.
       Glide.with(feedsBannerHolder.banner)
               .load(TabletUtil.isTablet() ? mBannerInfos.get(position).imageUrlDesktop : mBannerInfos.get(position).imageUrlMobile)
               .apply(options)
               .into(feedsBannerHolder.banner);
        // The listener is replaced on every bind, so a recycled holder opens the entry for the
        // position it was last bound to.
        feedsBannerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // 0: 普通url链接
                // 1: 笔记本
                // 2: 笔记的详情页
                // 3: 话题的详情页
                // 4： app的跳转
                switch (mBannerInfos.get(position).type) {
                    case 0:
                        intent = WebActivity.createWebActivityIntent(feedsBannerHolder.itemView.getContext(), Uri.parse(mBannerInfos.get(position).url));
                        break;
                    case 1:
                        intent = OfficialNotebookWebActivity.createOfficialNotebookIntent(v.getContext(), mBannerInfos.get(position).url);
                        break;
                    case 2:
                        intent = EverHubNoteDetailWebActivity.createNoteFeedsDetailIntentByUrl(v.getContext(), mBannerInfos.get(position).url);
                        break;
                    case 3:
                        // The tag name is the text after the last slash, e.g. "a/b/travel" gives
                        // "travel". split drops trailing empty strings, so "a/b/" gives "b".
                        String[] array = mBannerInfos.get(position).url.split("/");
                        String tagName = array[array.length - 1];
                        intent = EverhubTopicListActivity.createEverhubTopicListIntent(v.getContext(), tagName);
                        break;
                    case 4:
                        // Only deep links the helper supports yield an intent. For any other link
                        // the intent stays null, so nothing starts and nothing is tracked.
                        if (EngineUrlHelper.isSupportedDeepLink(mBannerInfos.get(position).url)) {
                            intent = EngineUrlHelper.getIntentForDeepLink(Global.accountManager().getAccount(), feedsBannerHolder.itemView.getContext(), mBannerInfos.get(position).url);
                        }
                        break;
                    // Type codes outside 0 to 4 leave the intent null, so the tap does nothing.
                    default:
                }

                // The click event is recorded only after an activity has actually been started.
                if (intent != null) {
                    v.getContext().startActivity(intent);
                    HashMap<String, String> custom = new HashMap<>();
                    custom.put("discover_banner_id", String.valueOf(mBannerInfos.get(position).id));
                    custom.put("discover_bannner_order", String.valueOf(mBannerInfos.get(position).showOrder));
                    // The index is 1-based, so position 0 is reported as "1".
                    custom.put("showIndex", String.valueOf(position + 1));
                    GATracker.trackEventWithCustomDimensions("discover", "shitang", "click_banner", 0L, null, custom);
                }
            }
        });
        // This runs on every bind, including rebinds after recycling, so one banner can record
        // several show events.
        HashMap<String, String> custom = new HashMap<>();
        custom.put("discover_banner_id", String.valueOf(mBannerInfos.get(position).id));
        custom.put("discover_bannner_order", String.valueOf(mBannerInfos.get(position).showOrder));
        GATracker.trackEventWithCustomDimensions("discover", "shitang", "show_banner", null, custom);
    }

    /**
     * Clears the list and copies in the new entries. A null list makes ArrayList.addAll throw
     * after the old entries are already cleared.
     */
    public void setNoteFeedsBannerInfo(List<NoteFeedsBannerInfo> bannerInfos, boolean isWebLargeImgMode) {
        this.mBannerInfos.clear();
        this.mBannerInfos.addAll(bannerInfos);
        this.mIsWebLargeImgMode = isWebLargeImgMode;
    }

    /**
     * Does not notify the RecyclerView. Only holders created afterwards see the new mode.
     */
    public void setWebLargeImgMode(boolean webLargeImgMode) {
        mIsWebLargeImgMode = webLargeImgMode;
    }
}
