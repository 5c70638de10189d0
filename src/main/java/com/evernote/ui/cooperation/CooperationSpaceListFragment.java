/*
 * Shows the user's cooperation spaces in a refreshable list, with a sort header and an optional
 * banner held in the docker items above the list. loadData first checks whether the banner may
 * appear; if so, it runs a one-time connection check that may insert the banner at docker index 0,
 * and the check's callback then requests the space list, as loadData does directly otherwise. Each
 * new list is cached, the user's owned spaces are counted, and onSort orders the list by mSortWay,
 * fills the content items and stores the sort choice. Bus events re-run loading, and the owner
 * count decides between creating a space and opening the paywall.
 */
package com.evernote.ui.cooperation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.ui.WebActivity;
import com.evernote.ui.cooperation.itemview.CooperationSpaceBannerBinder;
import com.evernote.ui.cooperation.itemview.CooperationSpaceDescBinder;
import com.evernote.ui.cooperation.itemview.CooperationSpaceItemBinder;
import com.evernote.ui.cooperation.itemview.OnItemViewOperatedListener;
import com.evernote.ui.cooperation.model.CooperationSpaceDescInfo;
import com.evernote.ui.cooperation.model.CooperationSpaceItemInfo;
import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo;
import com.evernote.ui.cooperation.paywall.CoSpacePaywallType;
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.util.EmptyObserver;
import com.evernote.util.Global;
import com.obnevio.c2t.C2tController;
import com.obnevio.c2t.C2tUtil;
import com.obnevio.c2t.bean.C2tSingleTextBean;
import com.obnevio.cospace.bean.CoSpaceNotesSyncDone;
import com.obnevio.cospace.bean.CoSpaceRequestAllData;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper;
import com.obnevio.cospace.util.CoSpaceUtil;
import com.obnevio.everconnection.R;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketCoSpaceBean;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.jetbrains.annotations.NotNull;

public class CooperationSpaceListFragment extends RefreshableListFragment {
    public static final Logger LOGGER = Logger.getLogger(CooperationSpaceListFragment.class);

    /**
     * Base of a per-user preference key: getCloseBannerKeyWithUser appends "_" and the user id, so
     * closing the banner on one account does not hide it on another.
     */
    public static final String CO_SPACE_CLOSE_BANNER = "space_close_banner";
    /**
     * Config key read by showTestWarning, which treats a missing value as false.
     */
    public static final String CO_SPACE_TEST_WARNING_KEY = "space_beta_enabled";
    /**
     * Preference key holding mSortWay as an int: 0 sorts by latest update, 1 by creation time, and
     * any other value by name.
     */
    public static final String CO_SPACE_LIST_SORT_KEY = "co_space_list_sort_key";
    /**
     * Width and height of the square toolbar help icon, converted to pixels by Utils.convertToPx
     * in getCustomViewLayoutParams.
     */
    public static final int COSPACE_QA_VIEW_SIZE = 25;
    public CooperationSpaceItemBinder mCooperationSpaceItemBinder;
    /**
     * Last list received, compared by reference in setCooperationSpaceItemInfo; while it is still
     * null, onSort only calls refreshView(0).
     */
    public List<CooperationSpaceItemInfo> mCooperationSpaceItemInfos;
    public CooperationSpaceDescInfo cooperationSpaceDescInfo;
    public SharedPreferences mSp;
    public ImageView ivCospaceQa;
    /**
     * Spaces owned by the current user, recounted on each new list; compared with the paywall
     * count limit before a space is created and passed on to the trash screen.
     */
    public int mOwnerSpaceCounts;
    /**
     * 是否拉去过刷新，默认没有，进行了一次刷新后则不再按需显示 Banner
     */
    public boolean hasRequestBanner = false;

    /**
     * Enabled only when the current account has the China service profile and is not in a
     * business context.
     */
    public static boolean isCoSpaceEnable() {
        return Global.accountManager().getAccount().info().isChinaProfile()
                && !Global.accountManager().getAccount().isBusinessContext();
    }

    /**
     * Read both in onCreate, to build the help icon, and in getCustomView, to return it.
     */
    public static boolean showTestWarning() {
        return ConfigurationManager.getInstance().getConfig(CO_SPACE_TEST_WARNING_KEY, Boolean.FALSE).booleanValue();
    }

    @Override
    public int getDialogId() {
        return 5925;
    }

    @Override
    public String getFragmentName() {
        return "CooperationSpaceFragment";
    }

    @Override
    public void loadData(final Items contentItems) {
        // The cast result may be null, which isShowBanner treats as no banner.
        C2tSingleTextBean spaceBanner = (C2tSingleTextBean) C2tUtil.getC2tObj("spaceBanner");
        // 是否要展示 Banner，showBanner = false 的话，就不需要展示网络受限的Banner了。
        boolean showBanner = isShowBanner(spaceBanner);
        // hasRequestBanner is set before the asynchronous check starts, so every later reload from
        // a bus event goes straight to the list, whether or not the banner was added.
        if (showBanner && !hasRequestBanner) {
            requestCoSpaceBanner(contentItems, spaceBanner);
        } else {
            requestListCoSpaceInfo(contentItems);
        }
    }

    /**
     * 检查网络权限后，再进行interlan list等相关的数据请求
     */
    public final void requestCoSpaceBanner(Items contentItems, C2tSingleTextBean spaceBanner) {
        hasRequestBanner = true;
        // A null or false answer leaves the banner out; the list request sits inside the callback
        // so that any banner is in the docker before the list is rendered.
        C2tController.INSTANCE.requestCheckConnection(b -> {
            if (b != null && b) {
                // 如果网络连通，就C2t拉取展示
                getDockerItem().add(0, spaceBanner);
            }
            requestListCoSpaceInfo(contentItems);
            return null;
        });
    }

    public final void requestListCoSpaceInfo(final Items contentItems) {
        // onError keeps the cached list and shows state 0; onNext only recounts and re-sorts when
        // it receives a different list object.
        CoSpaceHelperWrapper.INSTANCE.listCoSpaceInfo().subscribe(new EmptyObserver<List<CooperationSpaceItemInfo>>() {
            @Override
            public void onError(Throwable e) {
                refreshView(0);
            }

            @Override
            public void onNext(List<CooperationSpaceItemInfo> cooperationSpaceItemInfos) {
                if (setCooperationSpaceItemInfo(cooperationSpaceItemInfos)) {
                    // Reset before counting so that repeated loads do not add up; for example,
                    // three spaces with two owned by the user give 2.
                    mOwnerSpaceCounts = 0;
                    for (CooperationSpaceItemInfo item : cooperationSpaceItemInfos) {
                        if (item.isOwnedByCurrentUser) {
                            mOwnerSpaceCounts++;
                        }
                    }
                    onSort(contentItems);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * All four conditions must hold: a banner object, enabled, not closed by this user, and
     * banners enabled through C2tUtil; with no preferences loaded, the banner counts as not
     * closed.
     */
    public final boolean isShowBanner(C2tSingleTextBean spaceBanner) {
        return spaceBanner != null
                && spaceBanner.isEnable()
                && !hasUserCloseBanner()
                && C2tUtil.c2tBannerEnable();
    }

    /**
     * For example, user id 42 gives "space_close_banner_42".
     */
    public final String getCloseBannerKeyWithUser() {
        return CO_SPACE_CLOSE_BANNER + "_" + Global.accountManager().getAccount().getUserId();
    }

    @Override
    public void appendData(final Items contentItems) {
    }

    @Override
    public void initDockerData(Items dockerData) {
        // Docker
        cooperationSpaceDescInfo = new CooperationSpaceDescInfo();
        // onSort later writes to this header unconditionally, so initDockerData must have run
        // before the first onSort.
        cooperationSpaceDescInfo.sortWay = this.mSortWay;
        cooperationSpaceDescInfo.hasSortBtn = true;
        dockerData.add(cooperationSpaceDescInfo);
    }

    @Override
    public void initAdapter(final MultiTypeAdapter spaceListAdapter) {

        // Kept in a field so that onSort can pass the current sort type to the item binder.
        mCooperationSpaceItemBinder = new CooperationSpaceItemBinder();
        CooperationSpaceDescBinder cooperationSpaceDescBinder = new CooperationSpaceDescBinder();
        cooperationSpaceDescBinder.setOnSortMenuClick(this);
        // Both banner actions store the per-user closed flag and remove the first item, so the
        // banner stays hidden for this user afterwards.
        spaceListAdapter.register(C2tSingleTextBean.class,
                new CooperationSpaceBannerBinder(new CooperationSpaceBannerBinder.OnClickListener() {
                    @Override
                    public void onClickClose() {
                        closeBanner(spaceListAdapter);
                    }

                    @Override
                    public void onClickMoreDetails(@NotNull String link) {
                        // Without an activity, the click does nothing: no tracking, no navigation
                        // and no closing.
                        if (getActivity() != null) {
                            C2tUtil.trackEvent("space_list", "click_create_et_account");
                            getActivity().startActivity(WebActivity.createWebActivityIntent(getActivity(), Uri.parse(link)));
                            closeBanner(spaceListAdapter);
                        }
                    }
                }));
        spaceListAdapter.register(CooperationSpaceDescInfo.class, cooperationSpaceDescBinder);
        spaceListAdapter.register(CooperationSpaceItemInfo.class, mCooperationSpaceItemBinder);

        // A click on an item does nothing here; a long click redraws the whole list.
        mCooperationSpaceItemBinder.setOnItemViewOperatedListener(new OnItemViewOperatedListener() {

            @Override
            public void onItemViewClick(CooperationSpaceNoteItemInfo noteItemInfo) {
            }

            @Override
            public void onLongClick(CooperationSpaceNoteItemInfo noteItemInfo) {
                mSpaceListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The flag is stored first, then index 0 is removed from both the docker list and the adapter
     * items, relying on the banner having been inserted at index 0.
     */
    public final void closeBanner(MultiTypeAdapter spaceListAdapter) {
        if (mSp != null) {
            mSp.edit().putBoolean(getCloseBannerKeyWithUser(), true).apply();
        }
        if (getDockerItem().size() > 0) {
            getDockerItem().remove(0);
        }
        if (spaceListAdapter != null && spaceListAdapter.getItemCount() > 0) {
            spaceListAdapter.getItems().remove(0);
            spaceListAdapter.notifyItemRemoved(0);
        }
    }

    public final boolean hasUserCloseBanner() {
        return mSp != null && mSp.getBoolean(getCloseBannerKeyWithUser(), false);
    }

    @Override
    public void onSort(final Items contentItems) {
        if (mCooperationSpaceItemInfos == null) {
            refreshView(0);
        } else {
            // Mode 0 puts the newest update first and mode 1 the newest creation first; any other
            // mode sorts names ascending with a Chinese-locale collator. For example, with mode 0,
            // update times 100 and 200 order the 200 item first.
            Collections.sort(mCooperationSpaceItemInfos, new Comparator<CooperationSpaceItemInfo>() {
                @Override
                public int compare(CooperationSpaceItemInfo o1, CooperationSpaceItemInfo o2) {
                    if (mSortWay == 0) {
                        return Long.compare(o2.latestUpdateDate, o1.latestUpdateDate);
                    } else if (mSortWay == 1) {
                        return Long.compare(o2.createTime, o1.createTime);
                    } else {
                        return Collator.getInstance(Locale.CHINA).compare(o1.cooperationSpaceName, o2.cooperationSpaceName);
                    }
                }
            });
            // Clearing first makes the content items mirror the sorted cache; an empty list leaves
            // them empty but still calls refreshView(1).
            contentItems.clear();
            if (mCooperationSpaceItemInfos.size() != 0) {
                contentItems.addAll(mCooperationSpaceItemInfos);
            }
            if (mCooperationSpaceItemBinder != null) {
                mCooperationSpaceItemBinder.setSortType(mSortWay);
            }
            refreshView(1);
        }
        // Runs in both branches, so the header and the stored preference follow mSortWay even when
        // no list is loaded yet.
        cooperationSpaceDescInfo.sortWay = mSortWay;
        if (mSp != null) {
            mSp.edit().putInt(CO_SPACE_LIST_SORT_KEY, mSortWay).apply();
        }
    }

    /**
     * Uses reference equality only: the same object returned again is skipped, while a new object
     * with equal contents counts as a change.
     */
    public Boolean setCooperationSpaceItemInfo(List<CooperationSpaceItemInfo> cooperationSpaceItemInfos) {
        //监听首页的数据是否发生了变化，如果没有，就不需要排序和刷新界面
        if (this.mCooperationSpaceItemInfos == cooperationSpaceItemInfos) {
            return false;
        } else {
            this.mCooperationSpaceItemInfos = cooperationSpaceItemInfos;
            return true;
        }
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.cooperation_space_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_cooperation_space:
                LOGGER.info("coop_space: Add Cooperation Space btn is clicked.");
                // 协作空间数量判断逻辑
                if (mOwnerSpaceCounts < CoSpaceUtil.PayWallUtil.Companion.getInstance().getCurrentUserPayWall().getCountLimit()) {
                    CreateCooperationSpaceActivity.start(getActivity());
                    // 协作空间，创建协作空间按钮的点击事件
                    GATracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space");
                } else {
                    CooperationSpacePaywallActivity.start(getContext(), CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT);
                }
                return true;
            case R.id.space_trash:
                LOGGER.info("coop_space: Space Trash btn is clicked.");
                // The owned-space count travels to the trash screen as an intent extra.
                CooperationSpaceListTrashActivity.start(getContext(), mOwnerSpaceCounts);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public int emptyLayoutId() {
        return R.layout.cooperation_space_empty_state;
    }

    @Override
    public void setupEmptyStateView(View root) {
        if (getActivity() == null) {
            return;
        }
        // The button is looked up in the activity's views, not in root, and the null check skips
        // wiring when it is not found.
        TextView createCooperateSpace = (TextView) getActivity().findViewById(R.id.create_cooperate_space_btn);
        if (createCooperateSpace != null) {
            createCooperateSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateCooperationSpaceActivity.start(getActivity());
                    // 协作空间，创建协作空间按钮的点击事件
                    GATracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space");
                }
            });
        }
    }

    @Override
    public void resetPullToRefreshEndPosition() {
        LOGGER.info("coop_space: resetPullToRefreshEndPosition");
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setProgressViewEndTarget(true, getPullToRefreshEndPosition());
        }
    }

    @Override
    public int getPullToRefreshEndPosition() {
        return CustomSwipeRefreshLayout.DEFAULT_OFFSET;
    }

    @RxBusSubscribe
    @Keep
    public void onCoNotesRefresh(CoSpaceNotesSyncDone bus) {
        // Besides reloading, this hides the loading indicator that onViewCreated shows when a sync
        // is running.
        loadData();
        loadingDismiss();
    }

    @RxBusSubscribe
    @Keep
    public void onCoDataRefresh(CoSpaceRequestAllData bus) {
        loadData();
    }

    @RxBusSubscribe
    @Keep
    public void onCoDataRefresh(WebSocketCoSpaceBean bus) {
        loadData();
    }

    @RxBusSubscribe
    @Keep
    public void createSpaceSuccess(String msg) {
        // Bus events of other String values are ignored, as are events received before the list
        // view exists.
        if (msg.equals(CreateCooperationSpaceFragment.RXBUS_CREATE_SPACE_SUCCESS) && mSpaceRv != null) {
            mSpaceRv.scrollToPosition(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribe handlers only run while
        // the fragment exists.
        RxBus.getInstance().register(this);
        //进入时触发一次.
        SyncService.startSync(new SyncService.SyncOptions(), "CooperationSpaceDetailFragment onCoDataRefresh.");
        GATracker.trackEvent("SPACE", "SpaceList_Page", "ShowPage");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.mSp = sp;
        // The sort order is restored before the first load, so initDockerData and onSort start
        // from the saved choice.
        mSortWay = sp.getInt(CO_SPACE_LIST_SORT_KEY, 0);
        if (showTestWarning()) {
            // The icon is built only when the flag is on, and getCustomView checks the same flag
            // before returning it.
            initCospaceQaView();
        }
    }

    public final void initCospaceQaView() {
        ivCospaceQa = new ImageView(getContext());
        ivCospaceQa.setImageResource(R.drawable.ic_cospace_qa);
        ivCospaceQa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help article in a WebActivity, using the fragment's stored activity.
                Intent webActivity = WebActivity.createWebActivityIntent(mActivity,
                        Uri.parse("https://support.example/hc/articles/134591"));
                mActivity.startActivity(webActivity);
            }
        });
    }

    @Override
    public View getCustomView() {
        if (showTestWarning()) {
            return ivCospaceQa;
        }
        return null;
    }

    @Override
    public Toolbar.LayoutParams getCustomViewLayoutParams() {
        // 25 is converted to pixels and used for both sides, with the icon aligned left in the
        // toolbar.
        final int size = Utils.convertToPx(COSPACE_QA_VIEW_SIZE);
        return new Toolbar.LayoutParams(size, size, Gravity.LEFT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.cooperation_space);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If a sync is already running, the loading indicator stays up until the sync-done bus
        // event dismisses it.
        if (SyncService.isSyncing()) {
            loadingShow();
        }
    }
}
