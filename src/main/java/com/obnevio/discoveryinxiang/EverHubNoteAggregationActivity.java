/*
 * Shows a paged list of discovery notes for one category, with pull-to-refresh, a retry button on
 * error, and loading of the next page when scrolling reaches the end. requestData sends a GET
 * keyed by the last loaded note GUID. The first page (empty GUID) replaces the adapter data, later
 * pages append, and then the GUID moves to the last returned note. Callbacks compare their
 * captured sequence number with mRequestSeq, so only the newest request updates the screen or the
 * loading flag. While alive, the activity also receives saved-count events from RxBus and forwards
 * them to the adapter.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.adapter.EverHubNoteAggregationAdapter;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.List;

public class EverHubNoteAggregationActivity extends LockableActivity {

    /**
     * Paging cursor. Empty means the next reply replaces the list; otherwise replies append. It
     * also decides whether a failure replaces the list with the error layout.
     */
    public String mLastNoteGuid = "";
    public static final int REQUEST_SIZE = 10;
    /**
     * Visible range from the previous onScrolled call (both start at 0), compared with the new
     * range to detect movement for view tracking.
     */
    public int mTopPos, mBtmPos;

    /**
     * Drops overlapping requests from scrolling and retry. A refresh supersedes any request in
     * flight.
     */
    public boolean mIsLoading = false;
    /**
     * Sequence of the latest request; responses of older requests are ignored.
     */
    private int mRequestSeq = 0;
    public Group mErrorLayout;
    public TextView mTitleTv;
    public EverHubNoteAggregationAdapter mAdapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView mRecyclerView;
    public RecyclerView.OnScrollListener mRvOnScrollListener;
    public LinearLayoutManager mLinearLayoutManager;


    /**
     * Category id from the intent, 0 when absent, sent as cateGoryId.
     */
    public int discoveryCategoryId;
    public static final String INTENT_PARAM_TITLE_ID = "title_id";
    public static final String INTENT_PARAM_TITLE_NAME = "title_name";


    /**
     * The name only seeds the title; a non-empty categoryName from the server replaces it when it
     * differs.
     */
    public static void launcher(Context context, int id, String name) {
        context.startActivity(new Intent(context, EverHubNoteAggregationActivity.class)
                .putExtra(INTENT_PARAM_TITLE_ID, id).putExtra(INTENT_PARAM_TITLE_NAME, name)
        );
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_aggregation);
        discoveryCategoryId = getIntent() != null ? getIntent().getIntExtra(INTENT_PARAM_TITLE_ID, 0) : 0;
        mTitleTv = this.findViewById(R.id.title);
        mErrorLayout = this.findViewById(R.id.net_error_layout);

        String noteName = "";
        // A missing or empty title extra leaves the title blank until a reply supplies
        // categoryName.
        if (getIntent() != null && !TextUtil.isEmpty(getIntent().getStringExtra(INTENT_PARAM_TITLE_NAME))) {
            noteName = getIntent().getStringExtra(INTENT_PARAM_TITLE_NAME);
        }
        mTitleTv.setText(noteName);
        mSwipeRefreshLayout = this.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh);

        mRecyclerView = this.findViewById(R.id.recyclerview);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new EverHubNoteAggregationAdapter(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        initListener();
        requestData();
        // Registered after the first request is sent, and paired with the unregister call in
        // onDestroy.
        RxBus.getInstance().register(this);
        GATracker.trackEvent("discover", "shitang", "show_notecategory");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);

    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        if (null != mAdapter) {
            mAdapter.refreshCount(event);
        }
    }

    public final void initListener() {
        this.findViewById(R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while a request is in flight, because requestData returns early when
                // mIsLoading is set.
                requestData();
            }
        });
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets the refresh pass the in-flight guard, and the empty
                // cursor makes its reply replace the list. The older request's reply then fails
                // the sequence check.
                mIsLoading = false;
                mLastNoteGuid = "";
                requestData();
            }
        });

        mRvOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Loads more when the last item is fully visible at a scroll-state change. With an
                // empty adapter both sides are -1 (NO_POSITION), so a state change also triggers a
                // request.
                if (lastVisibleItemPosition == mAdapter.getItemCount() - 1) {
                    requestData();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mAdapter.setIsScrolled();
                int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                // Acts only when both positions are valid and the range moved. A grown top
                // position traces the new top item, otherwise the new bottom item; for example,
                // 2–5 to 3–6 traces 3, and 2–5 to 1–4 traces 4.
                if (firstVisibleItem != -1 && lastVisibleItem != -1 && (firstVisibleItem != mTopPos || lastVisibleItem != mBtmPos)) {
                    if (mTopPos < firstVisibleItem) {
                        mAdapter.traceNoteView(firstVisibleItem);
                    } else {
                        mAdapter.traceNoteView(lastVisibleItem);
                    }
                    mTopPos = firstVisibleItem;
                    mBtmPos = lastVisibleItem;
                }
            }
        };
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
    }


    public final void requestData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Captured by the callbacks below to recognise replies that a later request has
        // superseded.
        final int requestSeq = ++mRequestSeq;
        // Removing before adding keeps a single copy of the listener, and re-attaches it if a
        // previous last page detached it.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        mSwipeRefreshLayout.setRefreshing(true);
        String serviceUrl = Global.accountManager().getAccount().info().getServiceUrl()
                + "/third/discovery/client/restful/public/category/page";
        String authToken = "";
        // If the token lookup fails, the request is still sent with an empty token.
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception ignored) {
        }
        HttpRequest.getInstance()
                .get()
                .url(serviceUrl)
                .header("auth", authToken)
                .header("with-clipper", "true")
                .header("Cookie", "auth=" + authToken)
                .param("lastBlogNoteGuid", mLastNoteGuid)
                .param("cateGoryId", String.valueOf(discoveryCategoryId))
                .param("notePageSize", String.valueOf(REQUEST_SIZE))
                .tag(EverHubNoteAggregationActivity.class)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        // A stale reply returns without touching mIsLoading, because the newer
                        // request owns that flag.
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        mIsLoading = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Only a failed first page swaps the list for the error layout. A failed
                        // later page keeps the loaded notes, and clearing the flag lets scrolling
                        // try again.
                        if (TextUtils.isEmpty(mLastNoteGuid)) {
                            mRecyclerView.setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        NoteAggregationModel aggregationModel = new Gson().fromJson(response, NoteAggregationModel.class);
                        // A missing or empty note list changes nothing except the refresh
                        // indicator: the cursor stays and the scroll listener stays attached.
                        if (aggregationModel != null && aggregationModel.categoryNoteSnapshotReply != null && !aggregationModel.categoryNoteSnapshotReply.isEmpty()) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mErrorLayout.setVisibility(View.GONE);
                            if (!TextUtil.isEmpty(aggregationModel.categoryName)) {
                                // The title is replaced only when the server name differs from the
                                // displayed text after trimming.
                                if (!aggregationModel.categoryName.equals(mTitleTv.getText().toString().trim())) {
                                    mTitleTv.setText(aggregationModel.categoryName);
                                }
                            }
                            // On the last page, detaching the listener stops further loads and
                            // also stops view tracking from onScrolled, until a later request
                            // re-attaches it.
                            if (!aggregationModel.hasMoreNote) {
                                mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
                            }
                            mAdapter.setHasMore(aggregationModel.hasMoreNote);
                            // Checked before the cursor advances below, so the first page replaces
                            // the data and later pages append.
                            if (TextUtil.isEmpty(mLastNoteGuid)) {
                                mAdapter.setData(aggregationModel);
                            } else {
                                mAdapter.addData(aggregationModel);
                            }
                            List<NoteFeedsItem> noteList = aggregationModel.categoryNoteSnapshotReply;
                            // The cursor moves only when the last item is non-null; otherwise it
                            // keeps its previous value.
                            if (noteList.size() - 1 >= 0 && noteList.get(noteList.size() - 1) != null) {
                                mLastNoteGuid = noteList.get(noteList.size() - 1).noteGuid;
                            }
                        }
                        // Runs for both filled and empty replies, so the next scroll or retry can
                        // start a request.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mIsLoading = false;

                    }
                });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every item in place; the loaded data, cursor and request sequence are unchanged.
        mAdapter.notifyDataSetChanged();
    }
}
