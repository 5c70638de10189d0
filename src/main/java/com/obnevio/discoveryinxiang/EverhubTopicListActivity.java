/*
 * Shows a paged feed of published notes in one of three modes picked by an intent extra: a topic
 * looked up by uuid, a tag looked up by name, or a recommendation feed. The static helpers build
 * the launching intents, and onCreate wires the views, reads the mode and keyword, and fires the
 * first request. request() builds a GET against the account's service host with mode-specific
 * paths and parameter names, sending the cursor fields saved from the previous page. Each response
 * is parsed with Gson, appended to the adapter, and used to advance that cursor. Scrolling to the
 * end loads the next page, the share button uses the share info from the latest response, and the
 * RxBus subscription between onCreate and onDestroy keeps saved counts current.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubTagListInfo;
import com.obnevio.discoveryinxiang.model.EverhubTopicListInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.adapter.TopicListAdapter;
import com.obnevio.discoveryinxiang.util.EverHubTrack;
import com.obnevio.discoveryinxiang.util.EverHubUtil;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.builder.HttpRequestGetBuilder;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * <pre>
 * description 话题的活动
 * </pre>
 */
public class EverhubTopicListActivity extends EvernoteActivity implements ShareDialogFragment.onSyncGenerateCardClickListener {
    /**
     * Intent extra key for the topic uuid; onCreate reads it only in topic mode.
     */
    public static final String TOPIC_UUID = "topic_uuid";
    /**
     * Page size sent as a query value in topic and tag modes; the recommendation request sends a
     * literal "10" instead.
     */
    public static final int REQUEST_COUNT = 10;
    /**
     * This path and the two below are appended to getBaseUrl() in request(), one per page type.
     */
    public static final String TOPIC_REQUEST_URL = "/third/discovery/client/restful/public/subject/homepage";
    public static final String TAG_REQUEST_URL = "/third/discovery/client/restful/public/tag/note";
    public static final String REC_REQUEST_URL = "/third/discovery/client/restful/list/notes/rec";
    public static final String EVERHUB_TAG = "everhub_tag";
    /**
     * Intent extra key for the mode; onCreate finishes the activity when it is absent.
     */
    public static final String PAGE_TYPE = "page_type";
    public static final int PAGE_TYPE_TOPIC = 0;
    public static final int PAGE_TYPE_TAG = 1;
    public static final int PAGE_TYPE_REC = 2;
    /**
     * Upper bound on how many feed items getCaptureRecyclerView puts into a shared card image.
     */
    public static final int MAX_CAPTURE_ITEM_NUM = 3;
    /**
     * Holds the topic uuid or the tag name and stays null in recommendation mode. request() sends
     * it URL-encoded, and tag mode also shows it as the title.
     */
    public String mKeyWords;

    /**
     * Keeps request() to one call in flight; onFailure and the end of onSuccess reset it.
     */
    public boolean mIsLoading = false;
    /**
     * Copied from hasMoreNote on every parsed response; the scroll listener only pages while it is
     * true.
     */
    public boolean mHasMore = true;

    public RecyclerView.OnScrollListener mRvOnScrollListener;
    public TopicListAdapter mTopicListAdapter;
    public RecyclerView mTopicListRv;

    public TextView mTitle;
    public ImageView mShare;

    /**
     * Taken from the latest parsed response, so a share click before the first success does
     * nothing.
     */
    public ShareInfo mShareInfo;
    /**
     * Paging cursor from the last item of the previous page: subjectBlogNoteId in topic mode,
     * blogNoteId in tag mode, noteGuid in recommendation mode. It is null for the first request.
     */
    public String mLastId;
    /**
     * Tag mode sends this and mLastPublishTime as extra cursor values; they start at 0 until a
     * page arrives.
     */
    public double mLastScore;
    public long mLastPublishTime;

    public Group mNetErrorLayout;
    public ImageView mPlaceHolder;
    public int mPageType;
    public View mEmptyStateLayout;
    public static void startTopicListPage(Context context, String uuid) {
        context.startActivity(createEverhubTopicListIntent(context, uuid));
    }

    public static void startTagListPage(Context context, String tag) {
        context.startActivity(createEverhubTagListIntent(context, tag));
    }

    public static void startEverhubRecPage(Context context) {
        context.startActivity(createEverhubRecommend(context));
    }

    /**
     * Carries no keyword, because onCreate lets recommendation mode load without one.
     */
    public static Intent createEverhubRecommend(Context context) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra(PAGE_TYPE, PAGE_TYPE_REC);
        return intent;
    }

    public static Intent createEverhubTopicListIntent(Context context, String uuid){
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra(TOPIC_UUID, uuid);
        intent.putExtra(PAGE_TYPE, PAGE_TYPE_TOPIC);
        return intent;
    }

    public static Intent createEverhubTagListIntent(Context context, String tag) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra(EVERHUB_TAG, tag);
        intent.putExtra(PAGE_TYPE, PAGE_TYPE_TAG);
        return intent;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everhub_topic_list);

        mTitle = findViewById(R.id.title);
        mShare = findViewById(R.id.share);
        mShare.setOnClickListener(view -> {
            if (mShareInfo == null) {
                return;
            }

            // Share type 5 is the default; topic mode overrides it with 4, while tag mode keeps 5
            // and only marks its origin.
            mShareInfo.setShareType(5);

            if (mPageType == PAGE_TYPE_TOPIC) {
                mShareInfo.setFromTopicList();
                mShareInfo.setShareType(4);
            } else if (mPageType == PAGE_TYPE_TAG) {
                mShareInfo.setFromTagTopicList();
            }

            mShareInfo.enableDisplayMiniAppOnWxMsg();

            EverHubTrack.INSTANCE.trackClickShareBtn(null);

            ShareDialogFragment.startShareDialogFragment(
                    EverhubTopicListActivity.this,
                    mShareInfo,
                    new int[] {R.id.share_to_homepage_layout, R.id.dialog_share_stop, R.id.dialog_share_report},
                    false);
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTopicListRv = findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EverhubTopicListActivity.this);
        mTopicListRv.setLayoutManager(linearLayoutManager);
        mTopicListAdapter = new TopicListAdapter();
        mTopicListRv.setItemViewCacheSize(-1);
        mTopicListRv.setAdapter(mTopicListAdapter);
        mRvOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                LOGGER.info("NoteFeedsFragment "
                        + linearLayoutManager.findLastCompletelyVisibleItemPosition() + "  "
                        + mTopicListAdapter.getItemCount());
                // Pages when scrolling settles with the last item fully visible. For example, with
                // 10 items, position 9 must be completely shown. mIsLoading in request() drops
                // repeats while a page is loading.
                if (mHasMore && linearLayoutManager.findLastCompletelyVisibleItemPosition() == mTopicListAdapter.getItemCount() - 1) {
                    request();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        mTopicListRv.addOnScrollListener(mRvOnScrollListener);
        mNetErrorLayout = findViewById(R.id.net_error_layout);
        findViewById(R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the unchanged cursor, so a failed page is requested again rather
                // than skipped.
                request();
            }
        });
        mEmptyStateLayout = findViewById(R.id.empty_state_layout);
        mPlaceHolder = findViewById(R.id.place_holder);

        // Leaving here returns before any request or RxBus registration.
        if (!getIntent().hasExtra(PAGE_TYPE)) {
            finish();
            return;
        }

        // The default only matters if the extra has a non-int value, since its presence was just
        // checked.
        mPageType = getIntent().getIntExtra(PAGE_TYPE, PAGE_TYPE_TOPIC);
        if (mPageType == PAGE_TYPE_TOPIC) {
            if (getIntent().hasExtra(TOPIC_UUID)) {
                mKeyWords = getIntent().getStringExtra(TOPIC_UUID);
            }
        } else if (mPageType == PAGE_TYPE_TAG) {
            if (getIntent().hasExtra(EVERHUB_TAG)) {
                mKeyWords = getIntent().getStringExtra(EVERHUB_TAG);
            }
        }

        mTopicListAdapter.setPageType(mPageType);

        // Only recommendation mode may load without a keyword; topic or tag launches with an empty
        // keyword close at once.
        if (mPageType == PAGE_TYPE_REC || !TextUtils.isEmpty(mKeyWords)) {
            request();
        } else {
            finish();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("theme_id", mKeyWords);
        GATracker.trackEventWithCustomDimensions("discover", "theme", "show_theme", null, map);

        // Registered only after a load has started; onDestroy removes the registration.
        RxBus.getInstance().register(this);
    }

    /**
     * Captures the rows to embed in a share card. It counts min(3, number of loaded items) rows,
     * starting at the first adapter position whose view type is 1, or at 0 if there is none. For
     * example, if type 1 first appears at position 1 and five items are loaded, it captures
     * positions 1 to 3. It returns null when nothing is loaded.
     */
    @Nullable
    public final Bitmap getCaptureRecyclerView() {
        if (!mTopicListAdapter.isRecommendInfoEmpty()) {
            int num = MAX_CAPTURE_ITEM_NUM;
            if (mTopicListAdapter.getRecommendInfoSize() < MAX_CAPTURE_ITEM_NUM) {
                num = mTopicListAdapter.getRecommendInfoSize();
            }

            int startPos = 0;
            for (int i = 0; i < mTopicListAdapter.getItemCount(); i++) {
                if (mTopicListAdapter.getItemViewType(i) == 1) {
                    startPos = i;
                    break;
                }
            }

            return EverHubUtil.INSTANCE.captureRecyclerView(mTopicListRv, startPos, startPos + num - 1, true);
        }

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Nullable
    @Override
    public Bitmap onGenerateCardClick() {
        return getCaptureRecyclerView();
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        mTopicListAdapter.refreshCounts(event.noteGuid, event.mTag, event.mCount);
    }

    /**
     * The discovery endpoints live on the current account's service host.
     */
    public final String getBaseUrl() {
        return com.evernote.util.Global.accountManager().getAccount().info().getServiceUrl();
    }

    /**
     * Loads the next page for the current mode. Topic and tag modes differ only in path and
     * parameter names. Recommendation mode uses its own parameters. Results are appended, so the
     * cursor fields must reflect the last page already shown.
     */
    public final void request() {
        if (mIsLoading) {
            return;
        }

        mIsLoading = true;
        String url = getBaseUrl();
        String requestPath = null;

        String uuidKey = null;
        String lastNoteIdKey = null;
        String pageSizeKey = null;

        // The server expects different query names for the same three values in each mode, so they
        // are chosen here and used in the param calls below.
        if (mPageType == PAGE_TYPE_TOPIC) {
            requestPath = TOPIC_REQUEST_URL;
            uuidKey = "subjectUUID";
            lastNoteIdKey = "lastSubjectBlogNoteId";
            pageSizeKey = "notePageSize";
        } else if (mPageType == PAGE_TYPE_TAG) {
            requestPath = TAG_REQUEST_URL;
            uuidKey = "tagName";
            lastNoteIdKey = "lastId";
            pageSizeKey = "pageSize";

            HashMap<String, String> map = new HashMap<>();
            map.put("tag_name", uuidKey);
            GATracker.trackEventWithCustomDimensions("discover", "shitang_tag", "show_tag_special", null, map);
        } else if (mPageType == PAGE_TYPE_REC) {
            requestPath = REC_REQUEST_URL;
        }

        if (mPageType == PAGE_TYPE_TOPIC || mPageType == PAGE_TYPE_TAG) {
            if (TextUtils.isEmpty(requestPath)
                    || TextUtils.isEmpty(uuidKey)
                    || TextUtils.isEmpty(lastNoteIdKey)
                    || TextUtils.isEmpty(pageSizeKey)) {
                return;
            }
        }

        // Every mode shares the service host, the selected path and the with-clipper header.
        HttpRequestGetBuilder builder = HttpRequest.getInstance()
                .get()
                .url(url + requestPath)
                .header("with-clipper", "true");

        // Recommendation paging uses only the last note guid, and it is sent only once a page has
        // set it.
        if (mPageType == PAGE_TYPE_REC) {
            builder.param("notePageSize", "10");
            if (!TextUtils.isEmpty(mLastId)) {
                builder.param("lastNoteGuid", mLastId);
            }
        } else {
            builder.param(uuidKey, Uri.encode(mKeyWords))
                    .param(lastNoteIdKey, mLastId)
                    .param(pageSizeKey, String.valueOf(REQUEST_COUNT));
        }

        // Tag paging also sends the last item's publish time and score; the first request sends
        // their zero defaults.
        if (mPageType == PAGE_TYPE_TAG) {
            builder.param("lastPublishTime", String.valueOf(mLastPublishTime));
            builder.param("lastScore", String.valueOf(mLastScore));
        }

        builder.enqueue(new HttpRequestResponse() {
            @Override
            public void onFailure(int code, String msg) {
                LOGGER.error("everhub_config 请求异常：" + msg);
                mIsLoading = false;
                // On failure the net-error group is shown, and its button retries the same page.
                mNetErrorLayout.setVisibility(View.VISIBLE);
                mIsLoading = false;
                mPlaceHolder.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int code, String responseText) {
                LOGGER.error("everhub_config 请求结束：" + responseText);

                if (mPageType == PAGE_TYPE_TOPIC) {
                    EverhubTopicListInfo topicIno = new Gson().fromJson(responseText, EverhubTopicListInfo.class);
                    if (topicIno == null) {
                        return;
                    }

                    TopicHeaderInfo headerInfo = topicIno.generateTopicHeaderInfo();

                    if (!TextUtils.isEmpty(topicIno.name)) {
                        mTitle.setText(topicIno.name);
                    }

                    mHasMore = topicIno.hasMoreNote;

                    mShareInfo = topicIno.shareInfo;

                    // The header is set from the first response that yields one; later pages do
                    // not replace it.
                    if (headerInfo != null && !mTopicListAdapter.hasTopicHeaderInfoSet()){
                        mTopicListAdapter.setTopicHeaderInfo(headerInfo);
                    }

                    if (topicIno.subjectNoteSnapshots != null && topicIno.subjectNoteSnapshots.size() > 0) {
                        // The topic cursor advances only when the page has snapshots, so an empty
                        // page leaves it unchanged.
                        mLastId = String.valueOf(topicIno.subjectNoteSnapshots.get(topicIno.subjectNoteSnapshots.size() - 1).subjectBlogNoteId);
                    }

                    mTopicListRv.setVisibility(View.VISIBLE);
                    // New items are appended to those already shown, and hasMore is forwarded to
                    // the adapter.
                    mTopicListAdapter.addEverhubTopicRecommendInfos(topicIno.subjectNoteSnapshots);
                    mTopicListAdapter.setHasMore(topicIno.hasMoreNote);
                    mTopicListAdapter.notifyDataSetChanged();

                    mNetErrorLayout.setVisibility(View.GONE);
                } else if (mPageType == PAGE_TYPE_TAG || mPageType == PAGE_TYPE_REC) {
                    EverhubTagListInfo listInfo = new Gson().fromJson(responseText, EverhubTagListInfo.class);
                    if (listInfo == null) {
                        return;
                    }

                    TopicHeaderInfo headerInfo = listInfo.generateTopicHeaderInfo();

                    // The tag page titles itself with the tag name; in recommendation mode the
                    // keyword is null and the title stays as laid out.
                    if (!TextUtils.isEmpty(mKeyWords)) {
                        mTitle.setText(mKeyWords);
                    }

                    mHasMore = listInfo.hasMoreNote;

                    mShareInfo = listInfo.shareInfo;

                    if (headerInfo != null && !mTopicListAdapter.hasTopicHeaderInfoSet()){
                        mTopicListAdapter.setTopicHeaderInfo(headerInfo);
                    }

                    if (listInfo.blogNote != null && listInfo.blogNote.size() > 0) {
                        NoteFeedsItem item = listInfo.blogNote.get(listInfo.blogNote.size() - 1);
                        // Recommendation mode keys its cursor by note guid, and tag mode by
                        // numeric blog note id.
                        if (mPageType == PAGE_TYPE_REC) {
                            mLastId = item.noteGuid;
                        } else {
                            mLastId = String.valueOf(item.blogNoteId);
                        }

                        mLastPublishTime = item.publishTime;
                        mLastScore = item.score;
                    }

                    mTopicListAdapter.addEverhubTopicRecommendInfos(listInfo.blogNote);
                    mTopicListAdapter.setHasMore(listInfo.hasMoreNote);
                    mTopicListAdapter.notifyDataSetChanged();

                    // The empty state depends on all items loaded so far, so it appears only when
                    // nothing has loaded at all.
                    if (mTopicListAdapter.isRecommendInfoEmpty()) {
                        mEmptyStateLayout.setVisibility(View.VISIBLE);
                        mTopicListRv.setVisibility(View.GONE);
                    } else {
                        mEmptyStateLayout.setVisibility(View.GONE);
                        mTopicListRv.setVisibility(View.VISIBLE);
                    }

                    mNetErrorLayout.setVisibility(View.GONE);
                }
                // Both parsed branches end here, clearing the loading flag and hiding the
                // placeholder.
                mIsLoading = false;
                mPlaceHolder.setVisibility(View.GONE);
            }
        });
    }
}
