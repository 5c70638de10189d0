/*
 * An abstract fragment that shows one pull-to-refresh list built from a fixed "docker" item list
 * followed by a content item list, with an error group and a lazily inflated empty-state view.
 * onCreateView inflates the layout and sets up the toolbar and pull-to-refresh. It then calls the
 * subclass hooks initAdapter and initDockerData, and initView wires the adapter to the
 * RecyclerView. onResume and the retry button ask the subclass to loadData into mContentItems.
 * refreshView merges the two lists and chooses between the list, the empty view and the error
 * layout. The sort menu callbacks record the chosen order in mSortWay and hand mContentItems to
 * the subclass's onSort.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.PullToRefreshSupport;
import com.evernote.ui.cooperation.itemview.CooperationSpaceDescBinder;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public abstract class RefreshableListFragment extends EvernoteFragment implements PullToRefreshSupport,
        CooperationSpaceDescBinder.OnSortMenuClick {

    public static int CO_SPACE_RESULT_CODE_CREATE_SPACE = 1000;
    public static final int SORT_WAY_BY_UPDATE_TIME = 0;
    public static final int SORT_WAY_BY_CREATE_TIME = 1;
    public static final int SORT_WAY_BY_NAME = 2;

    /**
     * Accepted values for refreshView; any other value only rebuilds mItems and changes no view.
     */
    public static final int STATE_FAILED = 0;
    public static final int STATE_LOADED = 1;

    /**
     * mItems is the list the adapter shows; buildData refills this same object in place from
     * mDockerItems and mContentItems, so edits to those two lists appear only after buildData
     * runs.
     */
    public MultiTypeAdapter mSpaceListAdapter = new MultiTypeAdapter();
    public Items mItems = new Items();
    public Items mDockerItems = new Items();
    public Items mContentItems = new Items();
    /**
     * Starts at 0, which equals SORT_WAY_BY_UPDATE_TIME, so update-time order applies until a sort
     * callback changes it.
     */
    public int mSortWay = 0;

    public View emptyStateView;
    public ViewStub mEmptyStateViewStub;
    public Group mErrorLayout;
    public RecyclerView mSpaceRv;

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        super.addSyncIntentFilter(filter);
        // Registering this action is what lets handleSyncEvent below receive sync errors.
        filter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // If the superclass has already handled the event, it is not processed again here.
        if (super.handleSyncEvent(context, intent)) {
            return true;
        }
        if ("com.obnevio.everconnection.action.SYNC_ERROR".equals(intent.getAction())) {
            // getStringExtra returns null when the extra is absent, so the handler may receive a
            // null message.
            String errorMsg = intent.getStringExtra("message");
            handlePullToRefreshSyncEvent(errorMsg);
        }
        // Returns true for every action that reaches this point, including ones it does nothing
        // with.
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup containerView = (ViewGroup) SystemService.layoutInflater(getContextThemeWrapper())
                .inflate(R.layout.cooperation_space_layout, container, false);
        setToolbar((Toolbar) containerView.findViewById(com.obnevio.album.R.id.toolbar));
        getToolbar().setOverflowIcon(getResources().getDrawable(com.obnevio.album.R.drawable.ic_more_green, null));
        initPullToRefresh((SwipeRefreshLayout) containerView.findViewById(R.id.refresh_view_container), this);
        // RecyclerView rejects a change to stable IDs once the adapter has observers, so this must
        // come before initView calls setAdapter.
        mSpaceListAdapter.setHasStableIds(true);
        initAdapter(mSpaceListAdapter);
        initDockerData(mDockerItems);
        initView(containerView);
        return containerView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Content is reloaded on every resume, not only the first time the view is created.
        loadData(mContentItems);
    }

    public void initView(View containerView) {
        mEmptyStateViewStub = containerView.findViewById(R.id.empty_state_view_stub);
        mSpaceListAdapter.setItems(mItems);
        mSpaceRv = containerView.findViewById(R.id.cooperate_space_list);
        mSpaceRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mSpaceRv.setAdapter(mSpaceListAdapter);
        this.mErrorLayout = (Group) containerView.findViewById(R.id.error_layout);
        TextView refresh = containerView.findViewById(R.id.refresh);
        // The retry text is optional in the layout; when present it reloads content the same way
        // onResume does.
        if (refresh != null) {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(mContentItems);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        LOGGER.info("coop_space: onRefresh");
        // Only the content list is emptied; the rows on screen stay until buildData runs again
        // inside refreshView.
        clearData();
    }

    @Override
    public void onSortByName() {
        mSortWay = SORT_WAY_BY_NAME;
        // Only the content items are re-sorted; docker items always keep their fixed position at
        // the top.
        onSort(mContentItems);
    }

    @Override
    public void onSortByCreateTime() {
        mSortWay = SORT_WAY_BY_CREATE_TIME;
        onSort(mContentItems);
    }

    @Override
    public void onSortByUpdateTime() {
        mSortWay = SORT_WAY_BY_UPDATE_TIME;
        onSort(mContentItems);
    }

    public abstract void setupEmptyStateView(View emptyStateView);

    /**
    首次使用时加载空状态视图
     */
    public void initEmptyView() {
        // If the stub is missing, emptyStateView stays null, so each later showEmptyStateView call
        // comes back here and does nothing.
        if (mEmptyStateViewStub != null) {
            mEmptyStateViewStub.setLayoutResource(emptyLayoutId());
            emptyStateView = mEmptyStateViewStub.inflate();
            setupEmptyStateView(emptyStateView);
        }
    }

    public void refreshView(int state) {
        // The merged list is rebuilt first so that both branches notify the adapter with current
        // data.
        buildData();
        switch (state) {
            case STATE_LOADED:
                mErrorLayout.setVisibility(View.GONE);
                // The test looks only at content items, so docker rows are hidden along with the
                // RecyclerView when the content is empty.
                if (mContentItems.isEmpty()) {
                    showEmptyStateView();
                } else {
                    hideEmptyStateView();
                }
                mSpaceListAdapter.notifyDataSetChanged();
                break;
            case STATE_FAILED:
                mErrorLayout.setVisibility(View.VISIBLE);
                // On failure the RecyclerView visibility is left as it was; only the error group
                // and the empty view change.
                hideEmptyStateView();
                mSpaceListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public final void hideEmptyStateView() {
        if (this.emptyStateView != null) {
            this.emptyStateView.setVisibility(View.GONE);
        }
        // mSpaceRv is assigned in initView, so these show/hide methods depend on the view having
        // been created.
        mSpaceRv.setVisibility(View.VISIBLE);
    }

    public final void showEmptyStateView() {
        // A ViewStub can be inflated only once, so the stub is used on first need and later calls
        // only toggle visibility.
        if (emptyStateView == null) {
            initEmptyView();
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
        }
        mSpaceRv.setVisibility(View.GONE);
    }


    abstract public void initAdapter(MultiTypeAdapter mSpaceListAdapter);
    abstract public void initDockerData(Items mDockerItems);
    abstract public void loadData(@NonNull Items mContentItems);
    abstract public void onSort(@NonNull Items mContentItems);
    abstract public void appendData(@NonNull Items mContentItems);

    abstract public int emptyLayoutId();

    public void buildData() {
        // Docker items come first: for example, 1 docker item and 3 content items give 4 rows,
        // with the docker item at index 0.
        mItems.clear();
        mItems.addAll(mDockerItems);
        mItems.addAll(mContentItems);
    }

    public void clearData() {
        mContentItems.clear();
    }

    public Items getDockerItem() {
        return this.mDockerItems;
    }

    public void loadData() {
        loadData(mContentItems);
    }

    public void loadingShow() {
        // mPullToRefreshContainer is set by initPullToRefresh in onCreateView; before that, these
        // calls do nothing.
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setRefreshing(true);
        }
    }

    public void loadingDismiss() {
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setRefreshing(false);
        }
    }

}
