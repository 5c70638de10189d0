/*
 * Shows saved search keywords as a list, with a set of popular tags, beneath the search field. On
 * view creation it builds one TagView per popular tag from EverhubTagsInfoLoader. It then loads
 * the saved keywords from EverhubSearchSPrefUtils into mDataList and calls updateViewState to pick
 * which sections are visible. Tapping a keyword forwards to the host activity, which runs the
 * search. Deleting one keyword or clearing all of them changes mDataList, the adapter and the
 * stored keywords together. updateViewState follows each such change so the header, list and empty
 * text match the data.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.util.DpUtil;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchHistoryAdapter;
import com.obnevio.discoveryinxiang.util.EverhubSearchSPrefUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Everhub动态-搜索页面-历史记录
 * @see EverHubNoteSearchActivity
 */
public class EverHubNoteSearchHistoryFragment extends BaseFragment {

    public TextView mEmptyHistoryView;
    public View mHeaderLayout;
    public ImageView mClearIcon;

    public RecyclerView mRecyclerview;
    public EverhubSearchHistoryAdapter mAdapter;
    public LinearLayoutManager mLinearLayoutManager;

    public FlowLayout mPopTags;
    public TextView mPopTagsTitle;

    /**
     * Replaced by the stored keywords in onCreateView; the adapter is told to redraw once the new
     * list is in place.
     */
    public List<String> mDataList = new ArrayList<>();
    public View mRootView;

    public static EverHubNoteSearchHistoryFragment newInstance() {
        return new EverHubNoteSearchHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_preview_search_history, container, false);
        mEmptyHistoryView = mRootView.findViewById(R.id.tv_empty_history);
        // The empty text, header and list start hidden; updateViewState decides which of them to
        // show once the keywords are loaded.
        mEmptyHistoryView.setVisibility(View.GONE);
        mHeaderLayout = mRootView.findViewById(R.id.ll_header_layout);
        mHeaderLayout.setVisibility(View.GONE);
        mClearIcon = mRootView.findViewById(R.id.iv_clear_history);
        mClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the in-memory list, redraws the adapter, updates visibility and then
                // removes every stored keyword, so the history stays empty the next time the view
                // is built.
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                updateViewState();
                EverhubSearchSPrefUtils.clear(getActivity());

                GATracker.trackEvent("discover", "search_page", "delete_history");
            }
        });
        mRecyclerview = mRootView.findViewById(R.id.recyclerview);
        mRecyclerview.setVisibility(View.GONE);

        //热门搜索标签部分view
        mPopTags = mRootView.findViewById(R.id.popular_tags);
        mPopTagsTitle = mRootView.findViewById(R.id.pop_tags_title);
        LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each tag gets 5dp above and below and 10dp on the right; one params object is shared by
        // every tag view.
        flParams.topMargin = flParams.bottomMargin = DpUtil.dip2px(getContext(), 5.0f);
        flParams.rightMargin = DpUtil.dip2px(getContext(), 10.0f);

        // Popular tags are read only when the view is built. With a null result or an empty list,
        // no tags are added and the title is hidden, which lets updateViewState show the
        // empty-history text.
        PopTagList popTagList = EverhubTagsInfoLoader.getInstance().getPopTagList(null);
        if (popTagList != null && popTagList.hotTagDetail != null && popTagList.hotTagDetail.size() > 0) {
            for (int i = 0; i < popTagList.hotTagDetail.size(); i++) {
                TagView tagView = new TagView(getContext());
                // Declared final so each click listener captures its own tag.
                final TagInfo tagInfo = popTagList.hotTagDetail.get(i);
                tagView.applyData(tagInfo);
                tagView.setLayoutParams(flParams);
                mPopTags.addView(tagView);

                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //启动标签列表界面
                        EverhubTopicListActivity.startTagListPage(v.getContext(), tagInfo.name);

                        HashMap<String, String> callBackValues = new HashMap<>();
                        callBackValues.put("tag_name", tagInfo.name);
                        GATracker.trackEventWithCustomDimensions("discover", "shitang_tag", "click_search_tag_hot", null, callBackValues);

                    }
                });
            }

            mPopTagsTitle.setVisibility(View.VISIBLE);
        } else {
            mPopTagsTitle.setVisibility(View.GONE);
        }

        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerview.setLayoutManager(mLinearLayoutManager);
        mAdapter = new EverhubSearchHistoryAdapter(this);
        mAdapter.addItemListener(new OnSearchHistoryItemListener() {
            @Override
            public void onHistoryItemClick(int position, String key) {
                // Forwards only while attached to the search activity; otherwise the tap is
                // ignored.
                if (getActivity() != null && getActivity() instanceof EverHubNoteSearchActivity) {
                    ((EverHubNoteSearchActivity) getActivity()).onHistoryItemClick(position, key);
                }
            }

            @Override
            public void onHistoryItemDelete(int position, String key) {
                mAdapter.notifyItemRemoved(position);
                if (position != mDataList.size()) {
                    mAdapter.notifyItemRangeChanged(position, mDataList.size() - position);
                }
                if (mDataList != null) {
                    // Position is used as the index into mDataList, so the adapter's positions
                    // must follow the order of that list.
                    mDataList.remove(position);
                }
                updateViewState();
                // The keyword is also removed from storage, so it does not come back the next time
                // the view is built.
                EverhubSearchSPrefUtils.remove(getActivity(), key);
            }
        });
        mRecyclerview.setAdapter(mAdapter);

        // Loads the stored keywords. The adapter is only notified when the list has entries, since
        // with none the list stays hidden.
        mDataList = (EverhubSearchSPrefUtils.get(getActivity()));
        updateViewState();
        if (mDataList.size() > 0 && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        return mRootView;
    }

    /**
     * With one or more keywords, the header and list show and the empty text hides. With a null or
     * empty list, the header and list hide.
     */
    public final void updateViewState() {
        if (mDataList != null && mDataList.size() > 0) {
            mEmptyHistoryView.setVisibility(View.GONE);
            mHeaderLayout.setVisibility(View.VISIBLE);
            mRecyclerview.setVisibility(View.VISIBLE);
        } else {
            if (mPopTags.getChildCount() == 0) {//仅当没有热门标签时才显示
                mEmptyHistoryView.setVisibility(View.VISIBLE);
            } else {
                mEmptyHistoryView.setVisibility(View.GONE);
            }
            mHeaderLayout.setVisibility(View.GONE);
            mRecyclerview.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter callbacks: position is the row index and key is that row's keyword text.
     */
    public interface OnSearchHistoryItemListener {
        void onHistoryItemClick(int position, String key);
        void onHistoryItemDelete(int position, String key);
    }
}
