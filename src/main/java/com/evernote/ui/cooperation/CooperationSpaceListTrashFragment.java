/*
 * Shows the cooperation spaces now in the trash as a sorted RecyclerView list and lets the user
 * permanently delete, restore or clear them. loadData fetches the trashed spaces from
 * CoSpaceHelperWrapper, sorts them by the saved preference, refills mItems, then refreshes the
 * adapter, the empty-state stub and the options menu. It runs on resume, on two RxBus events,
 * after each successful expunge or restore, and after a failed restore. Picking delete or restore
 * records mMenuOptId and starts an action mode that turns on edit mode in the shared item binder,
 * so the action button works on the binder's selected GUIDs. Ending the mode clears every
 * selection and resets mMenuOptId to zero.
 */
package com.evernote.ui.cooperation;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.cooperation.itemview.CooperationSpaceSimplifiedItemBinder;
import com.evernote.ui.cooperation.itemview.OnSpaceItemViewOperatedListener;
import com.evernote.ui.cooperation.model.CooperationSpaceBaseInfo;
import com.evernote.ui.cooperation.paywall.CoSpacePaywallType;
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.cospace.bean.CoSpaceNotesSyncDone;
import com.obnevio.cospace.bean.CoSpaceRequestAllData;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper;
import com.obnevio.cospace.request.CoSpaceRequest;
import com.obnevio.cospace.util.CoSpaceUtil;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.jetbrains.annotations.Nullable;

public class CooperationSpaceListTrashFragment extends EvernoteFragment implements ActionMode.Callback {

    /**
     * Backing list handed to the adapter by reference; loadData clears and refills this same
     * object, so the adapter only shows changes after notifyDataSetChanged.
     */
    public Items mItems = new Items();

    /**
     * Stable ids are switched on in onCreateView before the adapter is attached to the
     * RecyclerView.
     */
    public MultiTypeAdapter mSpaceTrashListAdapter = new MultiTypeAdapter();

    /**
     * One binder instance draws every row and also holds the edit-mode flag and selected count
     * that the click listener and the action mode callbacks read.
     */
    public CooperationSpaceSimplifiedItemBinder mCooperationSpaceSimplifiedItemBinder = new CooperationSpaceSimplifiedItemBinder();

    /**
     * Read once in onCreate from default shared preferences under "co_space_list_sort_key",
     * defaulting to 0: 0 sorts by latest update, newest first; 1 sorts by creation time, newest
     * first; any other value sorts by name.
     */
    public int mSortWay;

    /**
     * Records which menu action started the current action mode, or 0 when none;
     * onCreateActionMode picks the button title from it and onActionItemClicked picks expunge or
     * restore. The clear-trash action never sets it.
     */
    public int mMenuOptId;

    /**
     * Empty-state placeholder whose visibility is set only in loadData's onComplete.
     */
    public ViewStub mTrashEmptyStateStub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.cooperation_space_trash_activity, container, false);
        setToolbar((Toolbar) view.findViewById(com.obnevio.album.R.id.toolbar));
        // Needed so the framework calls the options menu hooks below.
        setHasOptionsMenu(true);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.cooperation_space_trash_list);
        mTrashEmptyStateStub = (ViewStub) view.findViewById(R.id.trash_empty);

        Drawable toolbarOverflowIcon = getResources().getDrawable(com.obnevio.album.R.drawable.ic_more_green, null);
        getToolbar().setOverflowIcon(toolbarOverflowIcon);

        // Long clicks do nothing. In edit mode a click only refreshes the action-mode title from
        // the binder's selected count; outside edit mode it opens the space detail screen for that
        // item.
        mCooperationSpaceSimplifiedItemBinder.setmOnItemViewOperatedListener(new OnSpaceItemViewOperatedListener() {
            @Override
            public void onLongClick(CooperationSpaceBaseInfo item) {}

            @Override
            public void onItemViewClick(CooperationSpaceBaseInfo item) {
                if (mCooperationSpaceSimplifiedItemBinder.isEditMode()) {
                    int selectedCount = mCooperationSpaceSimplifiedItemBinder.getSelectedCount();
                    mActivity.setActionModeTitle(getString(R.string.selected_n, selectedCount));
                } else {
                    CooperationSpaceDetailActivity.start(getContext(), item.spaceGuid, item.cooperationSpaceName, true);
                }

            }
        });

        // Must precede setAdapter, because RecyclerView.Adapter throws if stable ids are changed
        // once an observer is registered.
        mSpaceTrashListAdapter.setHasStableIds(true);

        mSpaceTrashListAdapter.register(CooperationSpaceBaseInfo.class, mCooperationSpaceSimplifiedItemBinder);
        // The same mItems object is shared, so later in-place changes in loadData reach the
        // adapter without another setItems.
        mSpaceTrashListAdapter.setItems(mItems);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mSpaceTrashListAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateScreenTitle(getString(R.string.space_list_trash));
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.cooperation_space_list_trash_menu;
    }

    @Override
    public String getFragmentName() {
        return "CooperationSpaceTrashFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to the unregister in onDestroy, so the two subscribers
        // below can reload the list outside the resumed state.
        RxBus.getInstance().register(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mSortWay = sharedPreferences.getInt("co_space_list_sort_key", 0);
    }

    @RxBusSubscribe
    @Keep
    public void onCoNotesRefresh(final CoSpaceNotesSyncDone event) {
        loadData();
    }

    @RxBusSubscribe
    @Keep
    public void onCoDataRefresh(final CoSpaceRequestAllData event) {
        loadData();
    }

    @Override
    public void onDestroy() {
        RxBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        // The three actions appear only while the list is non-empty; loadData invalidates the menu
        // in onComplete so this check reruns after each load.
        menu.findItem(R.id.delete_cooperation_space).setVisible(mItems.size() > 0);
        menu.findItem(R.id.restore_cooperation_space).setVisible(mItems.size() > 0);
        menu.findItem(R.id.clear_cooperation_space_trash).setVisible(mItems.size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_cooperation_space:
                mMenuOptId = R.id.delete_cooperation_space;
                LOGGER.info("coop_space: del Cooperation Space btn is clicked.");
                GATracker.trackEvent("SPACE", "Delete_Square_Page", "ShowPage");
                // startActionMode calls onCreateActionMode, which reads mMenuOptId, so the
                // assignment above must come first.
                getToolbar().startActionMode(this);
                return true;
            case R.id.restore_cooperation_space:
                mMenuOptId = R.id.restore_cooperation_space;
                LOGGER.info("coop_space: restore Cooperation Space btn is clicked.");
                // The size comes from the fragment arguments under "CO_SPACE_LIST_SIZE_KEY", or 0
                // without arguments, and is compared with the paywall count limit. For example,
                // with a limit of 5, a size of 4 opens selection mode while 5 opens the paywall
                // screen instead. mMenuOptId is set in both cases.
                int listSize = getArguments() != null ? getArguments().getInt("CO_SPACE_LIST_SIZE_KEY", 0) : 0;
                if (listSize < CoSpaceUtil.PayWallUtil.Companion.getInstance().getCurrentUserPayWall().getCountLimit()) {
                    GATracker.trackEvent("SPACE", "Return_Square_Page", "ShowPage");
                    getToolbar().startActionMode(this);
                } else {
                    CooperationSpacePaywallActivity.start(getContext(), CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT, R.string.co_space_pay_wall_space_restore_toast_for_premium);
                }
                return true;
            case R.id.clear_cooperation_space_trash:
                LOGGER.info("coop_space: clear all Cooperation Spaces btn is clicked.");
                // Clearing asks for confirmation first; only the positive button calls clearAll,
                // which targets every item in mItems, not a selection.
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                final String title = getString(R.string.spaces_trash_list_expunge_all_dialog_title);
                final String message = getString(R.string.spaces_trash_list_expunge_all_dialog_content);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAll();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                });
                builder.create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Subscribes with a plain Observer and no scheduler, so the callbacks run on whatever thread
     * listInTrashCoSpace emits on. onNext rebuilds the list and onComplete settles the empty state
     * and menu, so both must run for the screen to be fully up to date.
     */
    public final void loadData() {
        CoSpaceHelperWrapper.INSTANCE.listInTrashCoSpace().subscribe(new Observer<List<CooperationSpaceBaseInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(List<CooperationSpaceBaseInfo> cooperationSpaceBaseInfoList) {
                mItems.clear();
                // Sorts the received list in place before it is copied into mItems; mSortWay is
                // read on each comparison.
                Collections.sort(cooperationSpaceBaseInfoList, new Comparator<CooperationSpaceBaseInfo>() {
                    @Override
                    public int compare(CooperationSpaceBaseInfo v1, CooperationSpaceBaseInfo v2) {
                        if (mSortWay == 0) {
                            // Newest first. For example, v1 = 10 and v2 = 20 gives 1, so 20
                            // comes first.
                            return Long.compare(v2.latestUpdateDate, v1.latestUpdateDate);
                        } else if (mSortWay == 1) {
                            // Same descending order by creation time: createTime 300 against 100
                            // gives -1, so the 300 space comes first.
                            return Long.compare(v2.createTime, v1.createTime);
                        } else {
                            // Any other sort value gives ascending name order under the collation
                            // rules of Locale.CHINA.
                            Collator collator = Collator.getInstance(Locale.CHINA);
                            return collator.compare(v1.cooperationSpaceName, v2.cooperationSpaceName);
                        }
                    }
                });
                LOGGER.info("\n coop_space: ---------- 协作空间废纸篓列表如下 ----------------");
                // A null or empty result leaves mItems empty, since it was cleared above.
                if (cooperationSpaceBaseInfoList != null && cooperationSpaceBaseInfoList.size() != 0) {
                    for (CooperationSpaceBaseInfo info : cooperationSpaceBaseInfoList) {
                        LOGGER.info("coop_space: 空间名称 --> " + info.cooperationSpaceName + " guid --> " + info.spaceGuid);
                    }
                    mItems.addAll(cooperationSpaceBaseInfoList);
                }
                LOGGER.info("coop_space: -----------------------------------------------\n");
                // Hides the actions straight away when nothing is left; the null checks cover a
                // toolbar or menu that does not exist yet.
                if (mItems.isEmpty() && getToolbar() != null && getToolbar().getMenu() != null) {
                    getToolbar().getMenu().findItem(R.id.delete_cooperation_space).setVisible(false);
                    getToolbar().getMenu().findItem(R.id.restore_cooperation_space).setVisible(false);
                    getToolbar().getMenu().findItem(R.id.clear_cooperation_space_trash).setVisible(false);
                }
                // Rebinds every row because mItems was replaced as a whole.
                mSpaceTrashListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                // The empty state is decided here rather than in onNext, so it waits until the
                // stream completes.
                if (mItems.isEmpty()) {
                    // The first VISIBLE inflates the stub; later calls show the inflated view.
                    mTrashEmptyStateStub.setVisibility(View.VISIBLE);
                } else {
                    mTrashEmptyStateStub.setVisibility(View.GONE);
                }
                // Makes onPrepareOptionsMenuInternal run again with the new item count; skipped
                // when the fragment has no activity.
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }

        });
    }

    /**
     * Collects the GUID of every item in mItems at call time, in list order, and expunges them all
     * in one request; three items give a three-element array. The casts rely on mItems only ever
     * holding CooperationSpaceBaseInfo, the only type registered and added.
     */
    public final void clearAll() {
        StringBuilder stringBuilder = new StringBuilder();
        String[] spaceGuids = new String[mItems.size()];
        for (int i = 0; i < mItems.size(); ++i) {
            spaceGuids[i] = ((CooperationSpaceBaseInfo) mItems.get(i)).spaceGuid;
            stringBuilder.append(spaceGuids[i]);
            stringBuilder.append(' ');
        }
        LOGGER.info("coop_space: Guid --- " + stringBuilder.toString());
        CoSpaceRequest.Companion.getInstance().expungeSpace(spaceGuids, new IRetrofitCallback() {
            @Override
            public void success() {
                LOGGER.info("coop_space: 清空协作空间成功");
                GATracker.trackEvent("SPACE", "Square_Trash_Page", "Empty_Trash");
                // A sync is requested and loadData runs at once without waiting for that sync to
                // finish.
                SyncService.startSync(getContext(), null, "clear coop space list");
                loadData();
            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable responseThrowable) {
                LOGGER.info("coop_space: 清空协作空间失败 " + responseThrowable.getMessage());
                // The failure only shows an error toast chosen by response code; the list is not
                // reloaded.
                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
            }
        });
    }

    @Override
    public int getDialogId() {
        return 6000;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Handing the mode to the host activity is what lets the item click listener update its
        // title through setActionModeTitle.
        if(mActivity != null) {
            mActivity.setActionMode(mode);
        }
        // Edit mode is switched on before the full rebind, so every row is redrawn in edit mode.
        mCooperationSpaceSimplifiedItemBinder.setEditMode(true);
        mSpaceTrashListAdapter.notifyDataSetChanged();
        onActionModeStarted(true);
        // With nothing selected the title shows the trash screen name; otherwise it shows the
        // selected count, for example 2 gives the selected_n text for 2.
        int selectedCount = mCooperationSpaceSimplifiedItemBinder.getSelectedCount();
        if (selectedCount == 0) {
            mode.setTitle(getString(R.string.space_list_trash));
        } else {
            mode.setTitle(getString(R.string.selected_n, selectedCount));
        }
        mode.getMenuInflater().inflate(R.menu.cooperation_space_trash_action_mode, menu);
        MenuItem actionBtn = menu.findItem(R.id.action_btn);
        // The shared action button gets its label from mMenuOptId; any other value keeps the title
        // from the menu resource.
        switch (mMenuOptId) {
            case R.id.delete_cooperation_space:
                actionBtn.setTitle(getString(R.string.space_delete));
                break;
            case R.id.restore_cooperation_space:
                actionBtn.setTitle(getString(R.string.space_restore));
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing changes between creation and preparation, so the menu is left as inflated.
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Dispatches on mMenuOptId, not on the clicked item's id, so any item in the mode runs the
        // mode's operation; other values do nothing and still return true.
        switch (mMenuOptId) {
            case R.id.delete_cooperation_space:
                // An empty selection is rejected before the confirmation dialog is shown.
                if (mCooperationSpaceSimplifiedItemBinder.getSeletedItemGuids().length == 0) {
                    ToastUtils.showToast(R.string.co_space_choose_at_least_one_space);
                    return true;
                }
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                builder.setTitle(R.string.co_space_dialog_delete_title)
                        .setMessage(R.string.co_space_dialog_delete_content)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LOGGER.info("coop_space: del Cooperation Space");
                                StringBuilder stringBuilder = new StringBuilder();
                                // The selection is read again when confirm is pressed, and the
                                // request is skipped if it is empty by then.
                                final String[] spaceGuids =  mCooperationSpaceSimplifiedItemBinder.getSeletedItemGuids();
                                for (int i = 0; i < spaceGuids.length; ++i) {
                                    stringBuilder.append(spaceGuids[i]);
                                    stringBuilder.append(' ');
                                }
                                LOGGER.info("coop_space: Guid --- " + stringBuilder.toString());
                                if (spaceGuids.length == 0) {
                                    return;
                                }
                                CoSpaceRequest.Companion.getInstance().expungeSpace(spaceGuids, new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        LOGGER.info("coop_space: 删除协作空间成功");
                                        GATracker.trackEvent("SPACE", "Delete_Square_Page", "Delete_Space_Success");
                                        // The list is reloaded and the mode is finished through
                                        // runOnUiThread; if the fragment has no activity the mode
                                        // is not finished here.
                                        loadData();
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mode.finish();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void failed(@Nullable ExceptionHandler.ResponseThrowable responseThrowable) {
                                        LOGGER.info("coop_space: 删除协作空间失败 " + responseThrowable.getMessage());
                                        SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mode.finish();
                                                }
                                            });
                                        }
                                    }
                                });

                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                break;
            case R.id.restore_cooperation_space:
                LOGGER.info("coop_space: restore Cooperation Space btn");
                StringBuilder stringBuilder = new StringBuilder();
                // Unlike delete, restore has no confirmation dialog and checks for an empty
                // selection only after logging it.
                final String[] spaceGuids = mCooperationSpaceSimplifiedItemBinder.getSeletedItemGuids();
                for (String spaceGuid : spaceGuids) {
                    stringBuilder.append(spaceGuid);
                    stringBuilder.append(' ');
                }
                LOGGER.info("coop_space: Guid --- " + stringBuilder.toString());
                if (spaceGuids.length == 0) {
                    ToastUtils.showToast(R.string.co_space_choose_at_least_one_space);
                    return true;
                }
                CoSpaceRequest.Companion.getInstance().restoreSpace(spaceGuids, new IRetrofitCallback() {
                    @Override
                    public void success() {
                        LOGGER.info("coop_space: 还原协作空间成功");
                        ToastUtils.showToast(R.string.space_content_restored);
                        GATracker.trackEvent("SPACE", "Return_Square_Page", "Return_Space_Success");
                        loadData();
                        mode.finish();
                    }

                    @Override
                    public void failed(@Nullable ExceptionHandler.ResponseThrowable responseThrowable) {
                        LOGGER.info("coop_space: 还原协作空间失败 " + responseThrowable.getMessage());
                        // errorToast reports whether it showed a message; the generic
                        // restore-failed toast is shown only when it did not.
                        boolean shownToast = SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                        if (!shownToast) {
                            ToastUtils.showToast(R.string.failed_to_restore);
                        }
                        // server reports the space count limit is reached
                        if (responseThrowable.getCode() == 11035) {
                            CooperationSpacePaywallActivity.start(getContext(), CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT);
                        }
                        // A failed restore still reloads the list and closes the mode, so the
                        // screen reflects whatever the server kept.
                        loadData();
                        mode.finish();
                    }
                });
                break;
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears isSelected on every item so the next action mode starts with nothing selected;
        // the instanceof check skips any other item type.
        for (int i = 0; i < mItems.size(); ++i) {
            if (mItems.get(i) instanceof CooperationSpaceBaseInfo) {
                ((CooperationSpaceBaseInfo)mItems.get(i)).isSelected = false;
            }
        }
        // Leaving edit mode and rebinding restores normal rows, and resetting mMenuOptId to 0
        // marks that no operation is pending.
        mCooperationSpaceSimplifiedItemBinder.setEditMode(false);
        mSpaceTrashListAdapter.notifyDataSetChanged();
        mMenuOptId = 0;
    }
}
