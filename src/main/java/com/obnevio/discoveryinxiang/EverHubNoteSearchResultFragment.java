/*
 * Runs paged keyword searches against the discovery service and shows the hits. preSearch resets
 * the paging cursor, saves the host activity's current query to history and calls exeSearch. Later
 * pages are requested by a scroll listener once the last item is fully visible, sending the id and
 * score of the previous page's last hit. isLoading keeps one request in flight at a time, and the
 * listener is removed when the server reports no more pages. The fragment stays registered on
 * RxBus from onCreate to onDestroy so count events reach the adapter, and each note scrolled into
 * view is reported as an analytics event.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubSearchResultModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultAdapter;
import com.obnevio.discoveryinxiang.util.EverhubSearchSPrefUtils;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.HashMap;

public class EverHubNoteSearchResultFragment extends BaseFragment {

    public View mRootView;
    public ProgressBar mProgressBar;
    public RecyclerView mRecyclerview;
    public TextView tvNoResult;
    public EverhubSearchResultAdapter mAdapter;
    public LinearLayoutManager mLinearLayoutManager;

    /**
     * Paging cursor: the id and score of the last hit received, sent with the next request; both
     * are reset to 0 by preSearch for a new query.
     */
    public int lastId = 0;
    public String lastScore = "0";

    public boolean isLoading = false; //是否正在加载（加载下一页）
    /**
     * Built in onCreateView. exeSearch attaches it again on every request, which also restores
     * paging for a new query after a final page removed it.
     */
    public RecyclerView.OnScrollListener scrollListener;

    public static EverHubNoteSearchResultFragment newInstance() {
        return new EverHubNoteSearchResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets RxBus deliver EverhubNoteCountEvent to refreshSavedCounts; it is
        // undone in onDestroy.
        RxBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_preview_search_result, container, false);
        mProgressBar = mRootView.findViewById(R.id.circle_progress);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerview = mRootView.findViewById(R.id.recyclerview);
        mRecyclerview.setVisibility(View.GONE);
        tvNoResult = mRootView.findViewById(R.id.tv_empty_result);
        tvNoResult.setVisibility(View.GONE);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerview.setLayoutManager(mLinearLayoutManager);
        // Adapter subclass that reports an impression each time a row is attached to the window.
        mAdapter = new EverhubSearchResultAdapter() {
            @Override
            public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                // Posted so the adapter position is read after the current layout pass has
                // settled.
                mRecyclerview.post(new Runnable() {
                    @Override
                    public void run() {
                        // The data index is the adapter position minus one. A negative index is
                        // skipped, and only entries with view type 0 at that index are treated as
                        // notes and cast to SearchResultNoteInfo.
                        int pos = holder.getAdapterPosition() - 1;
                        if (pos < 0 || getItemViewType(holder.getAdapterPosition() - 1) != 0) {
                            return;
                        }
                        NoteFeedsItem noteFeedsItem = (SearchResultNoteInfo) getDataList().get(holder.getAdapterPosition() - 1);
                        if (noteFeedsItem == null) {
                            return;
                        }
                        HashMap<String, String> callBackValues = new HashMap<>();
                        // Clipped web articles get two extra dimensions marking them as clipper
                        // content.
                        if(noteFeedsItem.isWechatClipperType()){
                            callBackValues.put("articletype", "clipper");
                            callBackValues.put("articlefrom", "weixin");
                        }
                        callBackValues.put("note_id", noteFeedsItem.noteGuid);
                        // User id of the current account; concatenation with an empty string turns
                        // it into text.
                        callBackValues.put("user_id", "" + Global.accountManager().getAccount().info().getUserId());
                        GATracker.trackEventWithCustomDimensions("discover", "search_page", "show_note", null, callBackValues);
                    }
                });
            }
        };
        mRecyclerview.setAdapter(mAdapter);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change. When the last adapter item is fully visible,
                // the next page is requested. With 6 items, position 5 fully visible calls
                // exeSearch; while one request is pending, isLoading makes further calls return at
                // once.
                int lastCompletelyVisibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastCompletelyVisibleItemPosition == mAdapter.getItemCount() - 1) {
                    //加载更多
                    exeSearch();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        mRecyclerview.addOnScrollListener(scrollListener);

        // First search for this fragment. The activity only shows it when the query is not empty.
        preSearch();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    public void preSearch() {
        // The spinner is shown only while the adapter has no data; a re-search over existing
        // results keeps them on screen.
        if (mAdapter != null && mAdapter.getDataList().size() == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        lastId = 0;
        lastScore = "0";
        // The cast requires the host to be EverHubNoteSearchActivity; the query is saved before
        // the request is sent.
        EverhubSearchSPrefUtils.put(getActivity(), ((EverHubNoteSearchActivity) getActivity()).getSearchKey());
        exeSearch();
    }

    public final void exeSearch() {
        // A call while a request is pending is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // 避免重复添加滚动监听
        mRecyclerview.removeOnScrollListener(scrollListener);
        // Removing first leaves exactly one copy attached, however many times this runs.
        mRecyclerview.addOnScrollListener(scrollListener);

        String urlData = "/third/discovery/client/restful/public/search/blog-notes";
        // Endpoint path is appended to the service URL of the signed-in account.
        String url = Global.accountManager().getAccount().info().getServiceUrl() + urlData;

        HttpRequest.getInstance()
                .get()
                .url(url)
                .header("with-clipper", "true")
                .param("keyword", ((EverHubNoteSearchActivity) getActivity()).getSearchKey())
                .param("lastId", String.valueOf(lastId))
                .param("lastScore", lastScore)
                .param("pageSize", "5")
                .param("searchTime", String.valueOf(System.currentTimeMillis()))
                .param("highlightTitleConfig.numOfFragments", "1")  //启用高亮设置
                .param("highlightTitleConfig.fragmentSize", "60")   //高亮字符个数
                .param("highlightTitleConfig.preTags", "<font color='%230FB588'>")  //高亮前缀
                .param("highlightTitleConfig.postTags", "</font>")  //高亮后缀
                .param("highlightContentConfig.numOfFragments", "3") //高亮段落数
                .param("highlightContentConfig.fragmentSize", "20") //高亮字符个数
                .param("highlightContentConfig.preTags", "<font color='%230FB588'>")  //高亮前缀
                .param("highlightContentConfig.postTags", "</font>")  //高亮后缀
                .tag(EverHubNoteSearchActivity.class)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int code, String response) {
                        // A null model is handled below like an empty result.
                        final EverhubSearchResultModel searchResultModel =
                                new Gson().fromJson(response, EverhubSearchResultModel.class);

                        // Cleared before the UI work, so a later scroll can page again. A response
                        // that arrives after the fragment is detached is dropped.
                        isLoading = false;
                        if (getActivity() == null) {
                            return;
                        }
                        ((EverHubNoteSearchActivity) getActivity()).searchEditText.clearFocus();
                        mProgressBar.setVisibility(View.GONE);
                        if (searchResultModel != null && searchResultModel.hitBlogNote != null
                                && searchResultModel.hitBlogNote.size() > 0) {
                            // addData receives lastId before it is advanced, so the first page of
                            // a query passes 0.
                            mAdapter.addData(searchResultModel.hitBlogNote, searchResultModel.hasMore, lastId);
                            tvNoResult.setVisibility(View.GONE);
                            mRecyclerview.setVisibility(View.VISIBLE);

                            // 如果是最后一页，去除加载的监听
                            if (!searchResultModel.hasMore) {
                                mRecyclerview.removeOnScrollListener(scrollListener);
                            }

                            // 记录最后一条的id和score，作为下一页参数
                            if (searchResultModel.hitBlogNote.size() - 1 >= 0) {
                                // With a last hit of id 42 and score 3.5, the next request sends
                                // lastId 42 and lastScore 3.5; the score is sent in its string
                                // form.
                                lastId = searchResultModel.hitBlogNote
                                        .get(searchResultModel.hitBlogNote.size() - 1).id;
                                lastScore = searchResultModel.hitBlogNote
                                        .get(searchResultModel.hitBlogNote.size() - 1).score + "";
                            }
                        } else {
                            // Also reached when a later page comes back empty, which hides the
                            // list that earlier pages filled.
                            tvNoResult.setVisibility(View.VISIBLE);
                            mRecyclerview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // Clears isLoading so a later scroll can retry. Any failure, including on
                        // a later page, replaces the list with the no-result text.
                        isLoading = false;
                        mRecyclerview.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        tvNoResult.setVisibility(View.VISIBLE);
                    }
                });
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent event) {
        if (mAdapter != null) {
            mAdapter.refreshCount(event);
        }
    }
}
