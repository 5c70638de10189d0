/*
 * Shows a tag page with two flow layouts: popular tags from the shared EverhubTagsInfoLoader
 * cache, and a "more tags" section paged from the service. onCreate fills the popular section once
 * and then calls requestMoreTags. That method pages with a lastId cursor, rebuilding the "more"
 * section through refreshMoreTagView each time the refresh button is tapped. The cursor,
 * moreTagList and the title visibility are shared between requestMoreTags and its HTTP callbacks.
 * Tapping any tag opens the topic list for that tag name and sends a tracking event.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.DpUtil;
import com.obnevio.discoveryinxiang.model.MoreTagList;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import java.util.HashMap;
import com.evernote.util.Global;
import com.google.gson.Gson;

public class EverhubTagsActivity extends EvernoteFragmentActivity {

    public FlowLayout mPopTags;
    public FlowLayout mMoreTags;
    public ImageView mRefreshMoreTagsIcon;
    public MoreTagList moreTagList;
    /**
     * Static, so the cursor outlives this activity; a new instance sends the value left by an
     * earlier one on its first request.
     */
    public static int mLastTagId;
    public RelativeLayout mMoreTagsTitleLayout;
    public TextView mPopTagsTitle;

    /**
     * One LayoutParams object, set up in onCreate, is shared by every TagView in both sections,
     * giving each the same 5 dp margin on all sides.
     */
    public LinearLayout.LayoutParams layoutParams;

    /**
     * Only the tracking event receives the source; the intent carries no extras.
     */
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, EverhubTagsActivity.class);
        context.startActivity(intent);
        HashMap<String, String> map = new HashMap<>();
        map.put("source", source);
        GATracker.trackEventWithCustomDimensions("discover", "shitang_tag", "show_tagpage", null, map);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everhub_tags);
        mPopTags = findViewById(R.id.popular_tags);
        mMoreTags = findViewById(R.id.more_tags);
        mMoreTagsTitleLayout = findViewById(R.id.more_tags_title_layout);
        mRefreshMoreTagsIcon = findViewById(R.id.refresh_more_tags_icon);
        mPopTagsTitle = findViewById(R.id.pop_tags_title);

        // Spins the refresh icon once, from 0 to 360 degrees over 500 ms with deceleration, while
        // the next page of tags is requested.
        findViewById(R.id.refresh_tags).setOnClickListener(v -> {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(mRefreshMoreTagsIcon, View.ROTATION, 0f, 360f);
            rotate.setDuration(500);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.start();
            requestMoreTags();
            GATracker.trackEvent("discover", "shitang_tag", "click_tagpage_more_change");
        });
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });

        //设置热门标签列表
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DpUtil.dip2px(EverhubTagsActivity.this, 5);
        layoutParams.bottomMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;

        // Passing a null callback means only an already cached list is shown. If the cache is
        // empty, the loader starts a fetch, but this screen keeps the popular title hidden and
        // only picks up the tags on a later onCreate.
        PopTagList popTagList = EverhubTagsInfoLoader.getInstance().getPopTagList(null);
        if (popTagList != null && popTagList.hotTagDetail != null && popTagList.hotTagDetail.size() > 0) {
            for (int i = 0; i < popTagList.hotTagDetail.size(); i++) {
                TagView tagView = new TagView(EverhubTagsActivity.this);
                TagInfo tagInfo = popTagList.hotTagDetail.get(i);
                tagView.applyData(tagInfo);
                tagView.setLayoutParams(layoutParams);
                mPopTags.addView(tagView);
                // tagInfo is a new local on each pass of the loop, so each listener opens the tag
                // it was created for.
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EverhubTopicListActivity.startTagListPage(v.getContext(), tagInfo.name);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tag_name", tagInfo.name);
                        GATracker.trackEventWithCustomDimensions("discover", "shitang_tag", "click_tagpage_hot", null, map);

                    }
                });

            }

            // The popular title is shown only when at least one popular tag was added.
            mPopTagsTitle.setVisibility(View.VISIBLE);
        } else {
            mPopTagsTitle.setVisibility(View.GONE);
        }

        //获取更多的标签列表
        requestMoreTags();
    }


    /**
     * Returns silently on a null list; otherwise it clears the previous page first, so the section
     * always shows exactly one page.
     */
    public final void refreshMoreTagView(MoreTagList moreTagList) {
        if (moreTagList == null || moreTagList.moreTagDetail == null) {
            return;
        }
        mMoreTags.removeAllViews();
        for (int i = 0; i < moreTagList.moreTagDetail.size(); i++) {
            TagView tagView = new TagView(this);
            TagInfo tagInfo = moreTagList.moreTagDetail.get(i);
            tagView.applyData(tagInfo);
            tagView.setLayoutParams(layoutParams);
            mMoreTags.addView(tagView);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EverhubTopicListActivity.startTagListPage(v.getContext(), tagInfo.name);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("tag_name", tagInfo.name);
                    GATracker.trackEventWithCustomDimensions("discover", "shitang_tag", "click_tagpage_more", null, map);
                }
            });
        }
    }

    /**
     * 获取更多标签列表
     */
    public final void requestMoreTags() {
        // The cursor moves only when the previous page had tags. On the very first call
        // moreTagList is null, so the request uses the static mLastTagId as it stands.
        String serverUrl = Global.accountManager().getAccount().info().getServiceUrl();
        if (moreTagList != null && moreTagList.moreTagDetail !=null && moreTagList.moreTagDetail.size()>0){
            // Example: if the shown page ends with tag id 42, mLastTagId becomes 42 and the
            // request asks for 15 tags with lastId=42.
            mLastTagId=moreTagList.moreTagDetail.get(moreTagList.moreTagDetail.size() - 1).id;
        }

        HttpRequest.getInstance().get()
                .url(serverUrl + "/third/discovery/client/restful/public/tag/more")
                .param("pageSize", "15")
                .param("lastId", String.valueOf(mLastTagId))
                .enqueue(new HttpRequestResponse() {

                    @Override
                    public void onFailure(int statusCode, String response) {
                        LOGGER.info("everhub_tags 请求异常：" + response);
                        // On failure only the title is hidden; tag views from an earlier page stay
                        // in mMoreTags.
                        mMoreTagsTitleLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        LOGGER.info("everhub_tags 请求结束：" + response);
                        // Overwritten before validation. After an empty or unparsable page, the
                        // cursor goes back to 0 and the list starts again from the first page.
                        moreTagList = new Gson().fromJson(response, MoreTagList.class);
                        if (moreTagList == null || moreTagList.moreTagDetail == null || moreTagList.moreTagDetail.size() == 0){
                            // Example: the request with lastId=42 comes back empty, so the cursor
                            // becomes 0 and one more request is sent. moreTagList is now null or
                            // empty, so it does not overwrite the 0, and the list starts over. If
                            // a request with lastId=0 is also empty, the section title is hidden
                            // and the recursion stops.
                            if (mLastTagId != 0) {
                                mLastTagId = 0;
                                requestMoreTags();
                                return;
                            }
                            mMoreTagsTitleLayout.setVisibility(View.GONE);
                            return;
                        }

                        // Reached only with at least one tag, so the title and the rebuilt tag
                        // views appear together.
                        mMoreTagsTitleLayout.setVisibility(View.VISIBLE);

                        refreshMoreTagView(moreTagList);
                    }
                });
    }

    @Override
    public boolean isPinLockable() {
        // Overrides the base activity's pin-lock check so this screen reports that it is not
        // pin-lockable.
        return false;
    }
}
