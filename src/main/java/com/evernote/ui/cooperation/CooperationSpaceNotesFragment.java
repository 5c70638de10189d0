/*
 * Shows the notes of one notebook inside a cooperation space as a sortable list, either as the
 * normal view or as a trash view chosen by the co_space_hide_skittle argument, and runs the
 * notebook and note actions for it. loadData is the hub. Lifecycle callbacks, RxBus events and
 * successful note requests call it to re-query the local database, sort the results into mItems
 * and toggle the empty state. It then calls refreshRole, which updates the member count and the
 * user's role. Those two values drive onPrepareOptionsMenuInternal and onCreateActionMode, which
 * enable or hide items by role and by view. Multi-select runs through an ActionMode whose
 * selection lives in the item binder, and the sort screen and the notebook picker both report back
 * through onActivityResult under one request code.
 */
package com.evernote.ui.cooperation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.PullToRefreshSupport;
import com.evernote.ui.SortOptionSelectActivity;
import com.evernote.ui.cooperation.itemview.CooperationSpaceDescBinder;
import com.evernote.ui.cooperation.itemview.CooperationSpaceDetailItemBinder;
import com.evernote.ui.cooperation.model.CooperationSpaceDescInfo;
import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obnevio.common.views.CreateNoteView;
import com.obnevio.cospace.bean.CoSpaceFinishRxBean;
import com.obnevio.cospace.bean.CoSpaceNotesSyncDone;
import com.obnevio.cospace.bean.CoSpaceRequestAllData;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceMemberHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.cospace.module.CoSpaceMember;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketCoSpaceBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CooperationSpaceNotesFragment extends EvernoteFragment implements ActionMode.Callback, PullToRefreshSupport {

    /**
     * The same Items instance is given to the adapter in onCreateView. loadData therefore only
     * clears and refills it and then notifies the adapter; a new list assigned to this field would
     * not reach the adapter.
     */
    public Items mItems = new Items();
    /**
     * Renders CooperationSpaceDescInfo and CooperationSpaceNoteItemInfo rows, each through the
     * binder registered for its class in onCreateView.
     */
    public MultiTypeAdapter mSpaceTrashListAdapter = new MultiTypeAdapter();

    /**
     * Holds the layout for the empty state; it is inflated lazily the first time loadData gets an
     * empty result.
     */
    public ViewStub mEmptyStub;
    /**
     * Stays null until the first empty result; after that, loadData only switches its visibility
     * between VISIBLE and GONE.
     */
    public View mEmptyView;
    /**
     * Assigned only when selection mode starts from a long press; the move callbacks in
     * onActivityResult finish the mode through it only when it is non-null.
     */
    public ActionMode mActionMode;
    /**
     * Holds the edit-mode flag and the selected note guids that every bulk action reads through
     * getSelectedItemGuids.
     */
    public CooperationSpaceDetailItemBinder mCooperationSpaceDetailItemBinder;

    /**
     * Space id from the co_space_id argument; it is sent with every server request and used to
     * match websocket events.
     */
    public String mSpaceId;
    public String mNotebookGuid;
    public String mNotebookName;
    public String mSpaceName;
    public CollapsingToolbarLayout mCollapsingToolbar;
    /**
     * Saved in onCreateView so that initSkittles can hand it to the skittle for state restore.
     */
    public Bundle mSavedInstanceState;
    /**
     * Hidden at view creation and shown by refreshRole once the member list arrives, with the
     * space name and a member summary.
     */
    public TextView mMemberCountTv;
    /**
     * Role number from refreshRole, compared with RoleEnum.OWNER and RoleEnum.MEMBER_READ to
     * enable menu items; it stays 0 until the first role result arrives.
     */
    public int mRole;
    /**
     * Number of members from refreshRole; more than one means shared, and it stays 0 until the
     * member list loads.
     */
    public int mMemberCount;
    public CreateNoteView mCreateNoteView;
    public ISkittles mSkittles;
    /**
     * When true, the screen is a trash view: it lists in-trash notes, shows expunge and restore,
     * hides most other menu entries and the create-note view, and marks opened notes with
     * DELETED_NOTE.
     */
    public boolean mCoSpaceHideSkittle;
    /**
     * Sort selector: 0 puts the newest update first, 1 puts the newest creation first, and any
     * other value sorts by title; it is persisted under CO_SPACE_NOTES_SORT_KEY.
     */
    public int mSortWay;
    public static final String CO_SPACE_NOTES_SORT_KEY = "co_space_notes_sort_key";

    /**
     * Active flag read once in onCreate. When it was 1, every loadData re-reads the flag and
     * closes the screen as soon as the database reports 0.
     */
    public int mIsActiveEnter;
    public final int REQUEST_CODE = 1;

    /**
     * Adds the sync error action to the base filter so that handleSyncEvent also receives those
     * broadcasts.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        super.addSyncIntentFilter(filter);
        filter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
    }

    /**
     * Returns true for every intent, whether or not it was handled. Only the sync error action is
     * handled here, and its "message" extra is passed to handlePullToRefreshSyncEvent.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (super.handleSyncEvent(context, intent)) {
            return true;
        }
        if ("com.obnevio.everconnection.action.SYNC_ERROR".equals(intent.getAction())) {
            String error = intent.getStringExtra("message");
            handlePullToRefreshSyncEvent(error);
        }
        return true;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.cooperation_space_notes_menu;
    }

    public ISkittles getSkittles() {
        return mSkittles;
    }

    /**
     * The full-data request event and the notes-sync-done event both just reload the list from the
     * database.
     */
    @RxBusSubscribe
    @Keep
    public void onCoDataRefresh(CoSpaceRequestAllData coSpaceRequestAllData) {
        loadData();
    }

    @RxBusSubscribe
    @Keep
    public void onCoNotesRefresh(CoSpaceNotesSyncDone coSpaceNotesSyncDone) {
        loadData();
    }

    /**
     * Closes the host activity when a space-finish event arrives; the null check covers a fragment
     * that is no longer attached.
     */
    @RxBusSubscribe
    @Keep
    public void onCoSpaceFinish(CoSpaceFinishRxBean rx) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Takes the skittle only when the host is a SkittlesOwner that returns a non-null one for this
     * fragment. It then restores state from mSavedInstanceState, which is set in onCreateView, and
     * passes on the business flag and the space and notebook ids.
     */
    public final void initSkittles() {
        if (mActivity instanceof SkittlesOwner && (((SkittlesOwner) mActivity).getSkittle(this)) != null) {
            mSkittles = ((SkittlesOwner) mActivity).getSkittle(this);
            mSkittles.onRestoreSavedInstanceState(mSavedInstanceState);
            if (isBusiness()) {
                mSkittles.setIsBusiness(true);
            } else {
                mSkittles.setIsBusiness(false);
            }

            mSkittles.setCoSpaceInfo(mSpaceId, mNotebookGuid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with RxBus before anything else, so the subscriber methods are live for the
        // rest of the lifecycle; onDestroy unregisters.
        RxBus.getInstance().register(this);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mSpaceId = getArguments().getString("co_space_id");
            mSpaceName = getArguments().getString("co_space_name");
            mNotebookGuid = getArguments().getString("co_notebook_guid");
            mNotebookName = getArguments().getString("co_notebook_name");
            mCoSpaceHideSkittle = getArguments().getBoolean("co_space_hide_skittle");
        }
        // Reads the last chosen sort order; with nothing stored it defaults to 0, newest update
        // first.
        mSortWay = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(CO_SPACE_NOTES_SORT_KEY, 0);
        // blockingFirst waits on the calling thread for the database answer; the value becomes the
        // baseline that loadData compares against.
        mIsActiveEnter = new CoSpaceHelper().getIsActiveBySpaceId(getSpaceId()).blockingFirst();
        // Starts a sync with default options each time the fragment is created.
        SyncService.SyncOptions syncOptions = new SyncService.SyncOptions();
        SyncService.startSync(syncOptions, "CooperationSpaceNotesFragment  Sync Note");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the fragment's theme wrapper, not the passed inflater, so the themed
        // context is used for the layout.
        ViewGroup root = (ViewGroup) SystemService.layoutInflater(getContextThemeWrapper()).inflate(R.layout.cooperation_space_detail_layout, container, false);
        mCollapsingToolbar = root.findViewById(R.id.collapsing_toolbar);
        ViewStub viewStub = root.findViewById(R.id.sub_title_stub);
        // The shared sub-title stub needs its layout resource set before inflate; this screen uses
        // the notes sub-title.
        viewStub.setLayoutResource(R.layout.co_space_notes_sub_title);
        viewStub.inflate();
        Toolbar toolbar = root.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);
        initPullToRefresh(root.findViewById(R.id.swipe_container), this);
        mMemberCountTv = root.findViewById(R.id.member_count);
        // Kept hidden until refreshRole has a member count to show.
        mMemberCountTv.setVisibility(View.GONE);
        mEmptyStub = root.findViewById(R.id.empty_stub);
        // Only the layout is set here; loadData inflates the stub later, when a load comes back
        // empty.
        mEmptyStub.setLayoutResource(R.layout.cooperation_space_notes_empty_state);
        mCreateNoteView = root.findViewById(R.id.view_create_note);
        // Passes the space id, the notebook id and the business flag to the create-note view.
        mCreateNoteView.setCoSpaceId(mSpaceId);
        mCreateNoteView.setCoSpaceNotebookId(mNotebookGuid);
        mCreateNoteView.setIsBusiness(isBusiness());
        RecyclerView mRecyclerView = root.findViewById(R.id.cooperation_space_trash_list);
        // Stable ids let the RecyclerView keep row identity across the frequent
        // notifyDataSetChanged calls.
        mSpaceTrashListAdapter.setHasStableIds(true);
        mSpaceTrashListAdapter.register(CooperationSpaceDescInfo.class, new CooperationSpaceDescBinder());

        getToolbar().setOverflowIcon(getResources().getDrawable(com.obnevio.album.R.drawable.ic_more_green, null));

        mCooperationSpaceDetailItemBinder = new CooperationSpaceDetailItemBinder();
        mCooperationSpaceDetailItemBinder.setOnItemViewOperatedListener(new CooperationSpaceDetailItemBinder.OnNoteItemViewOperatedListener() {
            @Override
            public void onItemViewClick(CooperationSpaceNoteItemInfo noteItemInfo) {
                // In edit mode, a tap only refreshes the "selected n" title with the binder's
                // current count; outside edit mode, it opens the note.
                if (mCooperationSpaceDetailItemBinder.isEditMode()) {
                    mActivity.setActionModeTitle(getString(R.string.selected_n, mCooperationSpaceDetailItemBinder.getSelectedCount()));
                } else {
                    showNote(noteItemInfo.mGuid);
                }
            }

            @Override
            public void onLongClick(CooperationSpaceNoteItemInfo noteItemInfo, View view) {
                // A long press is ignored while already selecting. Otherwise it turns on edit
                // mode, redraws all rows, starts the action mode with this fragment as the
                // callback, and then performClick replays a tap so the pressed note goes through
                // the edit-mode click path at once.
                if (mCooperationSpaceDetailItemBinder.isEditMode()) {
                    return;
                }
                mCooperationSpaceDetailItemBinder.setEditMode(true);
                mSpaceTrashListAdapter.notifyDataSetChanged();
                mActionMode = getToolbar().startActionMode(CooperationSpaceNotesFragment.this);
                view.performClick();
            }
        });
        mSpaceTrashListAdapter.register(CooperationSpaceNoteItemInfo.class, mCooperationSpaceDetailItemBinder);

        // Must be stored before loadData and before any later initSkittles call that restores
        // skittle state from it.
        mSavedInstanceState = savedInstanceState;
        // loadData fills mItems before the adapter receives it; because the instance is shared,
        // later refills show without another setItems.
        loadData();
        mSpaceTrashListAdapter.setItems(mItems);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mSpaceTrashListAdapter);
        return root;
    }

    @Override
    public int getDialogId() {
        return 6150;
    }

    public final void loadData() {
        // If the space was active on entry (1) and the database now reports 0, the host activity
        // finishes and nothing loads. With no activity attached, loading goes on as normal.
        if (mIsActiveEnter == 1) {
            if ((new CoSpaceHelper().getIsActiveBySpaceId(getSpaceId()).blockingFirst()) == 0) {
                if (getActivity() != null) {
                    getActivity().finish();
                    return;
                }
            }
        }
        LOGGER.info("coop_space: space notes fragment load data.");
        Observable<List<CooperationSpaceNoteItemInfo>> getNotesObservable;
        // The trash view lists in-trash notes of the notebook; the normal view lists valid ones.
        if (mCoSpaceHideSkittle) {
            getNotesObservable = CoSpaceNoteHelperWrapper.INSTANCE.listInTrashNoteDetailByNotebookId(mNotebookGuid);
        } else {
            getNotesObservable = CoSpaceNoteHelperWrapper.INSTANCE.listValidNoteDetailByNotebookId(mNotebookGuid);
        }
        getNotesObservable.subscribe(new Observer<List<CooperationSpaceNoteItemInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<CooperationSpaceNoteItemInfo> cooperationSpaceNoteItemInfos) {
                // Cleared before refilling so notes from an earlier load never mix with new ones;
                // on error this handler does not run, so the previous list stays.
                mItems.clear();

                LOGGER.info("coop_space: space notebook's note size is " + cooperationSpaceNoteItemInfos.size());
                for (int i = 0; i < cooperationSpaceNoteItemInfos.size(); i++) {
                    LOGGER.info("coop_space: space notebook's note title -->  " + cooperationSpaceNoteItemInfos.get(i).title
                            + " guid : " + cooperationSpaceNoteItemInfos.get(i).mGuid + " update time : " + cooperationSpaceNoteItemInfos.get(i).updateTime + "  create time : " + cooperationSpaceNoteItemInfos.get(i).createTime);
                }
                // Example for sort 0 with update times 100 for o1 and 300 for o2:
                // Long.compare(300, 100) is positive, so o1 goes after o2 and the 300 note comes
                // first. Sort 1 does the same with creation times. Other values compare titles in
                // ascending order with a Chinese-locale Collator.
                Collections.sort(cooperationSpaceNoteItemInfos, new Comparator<CooperationSpaceNoteItemInfo>() {
                    @Override
                    public int compare(CooperationSpaceNoteItemInfo o1, CooperationSpaceNoteItemInfo o2) {
                        if (mSortWay == 0) {
                            return Long.compare(o2.updateTime, o1.updateTime);
                        } else if (mSortWay == 1) {
                            return Long.compare(o2.createTime, o1.createTime);
                        } else {
                            Collator c = Collator.getInstance(Locale.CHINA);
                            return c.compare(o1.title, o2.title);
                        }
                    }
                });
                for (int i = 0; i < cooperationSpaceNoteItemInfos.size(); i++) {
                    LOGGER.info("coop_space: space notebook's note title -->  " + cooperationSpaceNoteItemInfos.get(i).title + "  create time : " + cooperationSpaceNoteItemInfos.get(i).createTime);
                }
                // An empty result inflates the stub once and shows it. A non-empty result hides
                // the empty view and adds all notes, so mItems holds only note items here.
                if (cooperationSpaceNoteItemInfos.size() == 0) {
                    if (mEmptyView == null && mEmptyStub != null) {
                        mEmptyView = mEmptyStub.inflate();
                    }
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    mItems.addAll(cooperationSpaceNoteItemInfos);
                }
                // Notifies in both branches, so an empty result also clears the rows that were
                // shown before.
                mSpaceTrashListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the list and empty state keep their previous contents.
                LOGGER.info("coop_space: space notes fragment load data error " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });

        // Called after the notes subscription, so every reload also refreshes the member count,
        // the role and, through them, the menu.
        refreshRole();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the fragment was paused show on return.
        loadData();
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        // The menu is rebuilt from mMemberCount, mRole and the trash flag; refreshRole invalidates
        // it whenever the role arrives.
        boolean isAlreadyShared = isAlreadyShared();
        Collection<MenuItem> menuItems = ActionBarUtil.getMenuItemList(menu);
        for (final MenuItem item : menuItems) {
            if (item.getItemId() == R.id.members) {
                View actionView = item.getActionView();
                final ImageView memberIcon = actionView.findViewById(R.id.member_icon);
                TextView memberCount = actionView.findViewById(R.id.member_count);
                // A shared space shows the member icon with a count badge; an unshared one shows
                // the share icon with no badge.
                memberIcon.setImageResource(isAlreadyShared ? R.drawable.ic_co_space_member_icon : R.drawable.ic_share_with_me_green);
                memberCount.setText(String.valueOf(mMemberCount));
                memberCount.setVisibility(isAlreadyShared ? View.VISIBLE : View.GONE);
                ViewGroup.LayoutParams layoutParams = memberCount.getLayoutParams();
                // The badge is 16dp wide under 10 members and 24dp otherwise, so 9 members gives
                // 16dp and 12 members gives 24dp for two digits.
                layoutParams.width = ViewUtil.dpToPixels(getActivity(), (mMemberCount < 10 ? 16f : 24f));
                memberCount.setLayoutParams(layoutParams);
                // The custom action view takes the click itself, so it is routed back to
                // onOptionsItemSelected, which opens the member page.
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(item);
                    }
                });
                item.setVisible(!mCoSpaceHideSkittle);
                // Only one members item is expected, so the scan stops at the first match.
                break;
            }
        }

        MenuItem searchItem = menu.findItem(R.id.search);
        MenuItem renameNotebookItem = menu.findItem(R.id.rename_notebook);
        MenuItem removeFromCoSpaceItem = menu.findItem(R.id.remove_from_co_space);
        MenuItem moveToTrashItem = menu.findItem(R.id.move_to_trash);
        MenuItem expungeItem = menu.findItem(R.id.expunge);
        MenuItem chooseItem = menu.findItem(R.id.choose);
        MenuItem sortOptionsItem = menu.findItem(R.id.sort_options);
        MenuItem syncItem = menu.findItem(R.id.sync);
        // Each findItem result is null-checked because the inflated menu may not contain every id.
        if (searchItem != null) {
            searchItem.setVisible(!mCoSpaceHideSkittle);
        }
        if (renameNotebookItem != null) {
            // Renaming and moving to trash are enabled for every role except read-only member;
            // removing from the space is enabled only for the owner, and expunge appears only in
            // the trash view.
            renameNotebookItem.setEnabled(mRole != RoleEnum.MEMBER_READ.getRole());
            renameNotebookItem.setVisible(!mCoSpaceHideSkittle);
        }
        if (removeFromCoSpaceItem != null) {
            removeFromCoSpaceItem.setEnabled(mRole == RoleEnum.OWNER.getRole());
            removeFromCoSpaceItem.setVisible(!mCoSpaceHideSkittle);
        }
        if (moveToTrashItem != null) {
            moveToTrashItem.setEnabled(mRole != RoleEnum.MEMBER_READ.getRole());
            moveToTrashItem.setVisible(!mCoSpaceHideSkittle);
        }
        if (expungeItem != null) {
            expungeItem.setVisible(mCoSpaceHideSkittle);
        }
        if (chooseItem != null) {
            chooseItem.setVisible(!mCoSpaceHideSkittle);
        }
        if (sortOptionsItem != null) {
            sortOptionsItem.setVisible(!mCoSpaceHideSkittle);
        }
        if (syncItem != null) {
            syncItem.setVisible(!mCoSpaceHideSkittle);
        }
    }

    /**
     * More than one member counts as shared. A space holding only the current user (count 1), or
     * one whose members have not loaded yet (count 0), counts as not shared.
     */
    public final boolean isAlreadyShared() {
        return mMemberCount > 1;
    }

    public final String getSpaceId() {
        return mSpaceId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.choose: {
                LOGGER.info("coop_space: choose btn is clicked.");
                // Enters edit mode the same way a long press does, but no item is selected yet,
                // and the started mode is not stored in mActionMode.
                mCooperationSpaceDetailItemBinder.setEditMode(true);
                mSpaceTrashListAdapter.notifyDataSetChanged();

                getToolbar().startActionMode(CooperationSpaceNotesFragment.this);
            }
            return true;
            case R.id.move_to_trash: {
                LOGGER.info("coop_space: move_to_trash btn is clicked.");
                // Sent to the server without a confirmation dialog. Success closes the screen;
                // failure shows a toast for the error code only when errorInfo is non-null.
                CoSpaceNoteRequest.Companion.getInstance().deleteNoteBook(mSpaceId, mNotebookGuid, new IRetrofitCallback() {
                    @Override
                    public void success() {
                        LOGGER.info("coop_space: move to trash succeed. mSpaceId :" + mSpaceId + " mNotebookGuid : " + mNotebookGuid);
                        GATracker.trackEvent("SPACE", "Move_Notebook_to_Trash", "Success");
                        if (CooperationSpaceNotesFragment.this.getActivity() != null) {
                            CooperationSpaceNotesFragment.this.getActivity().finish();
                        }
                    }

                    @Override
                    public void failed(@Nullable ExceptionHandler.ResponseThrowable errorInfo) {
                        if (null != errorInfo) {
                            SpaceErrorToastUtils.errorToast(errorInfo.getCode());
                        }
                        LOGGER.info("coop_space: move to trash fail. mSpaceId :" + mSpaceId + " mNotebookGuid : " + mNotebookGuid);
                    }
                });
                return true;
            }
            case R.id.expunge: {
                LOGGER.info("coop_space: delete btn is clicked. mSpaceId :" + mSpaceId + " mNotebookGuid : " + mNotebookGuid);
                // Expunge asks for confirmation first, and the request is sent only from the
                // positive button; success closes the screen.
                new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.expunge_space_notebook_dialog_title)
                        .setMessage(R.string.expunge_space_notebook_dialog_content)
                        .setPositiveButton(R.string.expunge_space_notebook_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LOGGER.info("coop_space: expungeNotebook ");
                                CoSpaceNoteRequest.Companion.getInstance().expungeNotebook(mSpaceId, mNotebookGuid, new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        LOGGER.info("coop_space: delete succeed. mSpaceId :" + mSpaceId + " mNotebookGuid : " + mNotebookGuid);
                                        GATracker.trackEvent("SPACE", "Square_Trash_Page", "Delete_NoteBook_Success");
                                        if (CooperationSpaceNotesFragment.this.getActivity() != null) {
                                            CooperationSpaceNotesFragment.this.getActivity().finish();
                                        }
                                    }

                                    @Override
                                    public void failed(@NotNull ExceptionHandler.ResponseThrowable errorInfo) {
                                        SpaceErrorToastUtils.errorToast(errorInfo.getCode());
                                        LOGGER.info("coop_space: delete fail. mSpaceId :" + mSpaceId + " mNotebookGuid : " + mNotebookGuid + " " + errorInfo.getMessage() + " " + errorInfo.getCode());
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
            return true;
            case R.id.sync: {
                // Shows the refresh spinner, triggers the sync, and then starts the timer that
                // takes the spinner down.
                mPullToRefreshContainer.setRefreshing(true);
                onOptionsSync();
                startPullToRefreshDismissTimer();
            }
            return true;
            case R.id.rename_notebook: {
                LOGGER.info("coop_space: rename_notebook btn is clicked.");
                // Renaming needs a current name to prefill; when there is none, the item does
                // nothing and still reports itself as handled.
                if (TextUtils.isEmpty(mNotebookName)) {
                    return true;
                }
                final ENAlertDialogBuilder enAlertDialogBuilder = DialogUtil.getENAlertDialogBuilder(mActivity);

                LayoutInflater i = mActivity.getLayoutInflater();
                View v = i.inflate(R.layout.notebook_new_dialog, null);
                final EditText nameEt = v.findViewById(R.id.name);
                nameEt.setText(mNotebookName);
                nameEt.setSelection(mNotebookName.length());
                nameEt.addTextChangedListener(new BaseTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        // Removes every whitespace character as the user types, so "Team  Notes"
                        // becomes "TeamNotes".
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        Matcher m = p.matcher(s.toString());
                        String afterStr = m.replaceAll("");
                        // Resets the text only when stripping changed it. The setText call runs
                        // this watcher again, which then finds equal strings and stops, so the
                        // watcher does not loop.
                        if (!afterStr.equals(nameEt.getText().toString())) {
                            nameEt.setText(afterStr);
                            nameEt.setSelection(afterStr.length());
                        }
                    }
                });

                enAlertDialogBuilder.setView(v);
                enAlertDialogBuilder.setTitle(R.string.space_rename_notebook);
                enAlertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String newName = nameEt.getText().toString();
                        // The request is sent only when the new name and both ids are non-empty;
                        // an empty name lets the dialog close without renaming.
                        if (!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(mSpaceId) && !TextUtils.isEmpty(mNotebookGuid)) {
                            LOGGER.info("coop_space: start to rename notebook.  space_id:" + mSpaceId + "  notebook_guid:" + mNotebookGuid + " " + mNotebookName + " --> " + newName);
                            CoSpaceNoteRequest.Companion.getInstance().modifyNoteBookName(mSpaceId, mNotebookGuid, newName, new IRetrofitCallback() {
                                @Override
                                public void success() {
                                    // The stored name, screen title, toolbar and collapsing
                                    // toolbar are updated only after the server reports success.
                                    mNotebookName = newName;
                                    setScreenTitle(mNotebookName);
                                    mToolbar.setTitle(mNotebookName);
                                    if (mCollapsingToolbar != null) {
                                        mCollapsingToolbar.setTitle(mNotebookName);
                                    }
                                    LOGGER.info("coop_space: rename notebook succeed.");
                                }

                                @Override
                                public void failed(@Nullable ExceptionHandler.ResponseThrowable errorInfo) {
                                    if (errorInfo != null) {
                                        // Falls back to the generic rename-failure toast only when
                                        // errorToast returns false for the code.
                                        if (!SpaceErrorToastUtils.errorToast(errorInfo.getCode())) {
                                            ToastUtils.makeToast(R.string.space_failed_to_rename_notebook, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    if (null != errorInfo) {
                                        LOGGER.info("coop_space: rename notebook is failed. " + errorInfo.getMessage());
                                    }
                                }
                            });
                        }
                    }
                });
                enAlertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                enAlertDialogBuilder.create().show();
            }
            return true;

            case R.id.remove_from_co_space: {
                LOGGER.info("coop_space: remove_from_co_space btn is clicked.");
                // Asks for confirmation, then moves the notebook out of the space. Success shows a
                // toast, closes the screen and starts a notebook sync.
                new ENAlertDialogBuilder(getContext())
                        .setTitle(R.string.move_notebook_out_of_spaces_dialog_title)
                        .setMessage(R.string.move_notebook_out_of_spaces_dialog_content)
                        .setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CoSpaceNoteRequest.Companion.getInstance().moveOutNoteBook(mSpaceId, mNotebookGuid, new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        LOGGER.info("coop_space: remove_from_co_space btn is successful.");
                                        GATracker.trackEvent("SPACE", "Move_Notebook", "Move_out_Success");
                                        ToastUtils.showToast(R.string.move_notebook_successfully);
                                        if (CooperationSpaceNotesFragment.this.getActivity() != null) {
                                            CooperationSpaceNotesFragment.this.getActivity().finish();
                                        }
                                        SyncService.startSync(getContext(), null, "update notebooks");
                                    }

                                    @Override
                                    public void failed(@Nullable ExceptionHandler.ResponseThrowable errorInfo) {
                                        LOGGER.info("coop_space: remove_from_co_space btn is failed. " + errorInfo.getMessage());
                                        if (!SpaceErrorToastUtils.errorToast(errorInfo.getCode())) {
                                            ToastUtils.showToast(R.string.failed_to_move_notebook);
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
            return true;
            case R.id.search: {
                LOGGER.info("coop_space: search btn is clicked.");
                // Search is scoped to this space and notebook.
                CooperationSearchActivity.start(getContext(), mSpaceId, mSpaceName, mNotebookGuid, getString(R.string.search_note));
            }
            return true;
            case R.id.members: {
                LOGGER.info("coop_space: members btn is clicked.");
                showMemberPage();
            }
            return true;
            case R.id.sort_options: {
                LOGGER.info("coop_space: sort_options btn is clicked.");
                // Passes the current sort index so the picker can mark it. The result comes back
                // in onActivityResult under REQUEST_CODE_MOVE_NOTES, the same code the notebook
                // picker uses.
                Intent intent = new Intent(mActivity, SortOptionSelectActivity.class);
                intent.putExtra("SELECT_INDEX_EXTRA", mSortWay);
                intent.putExtra("SELECT_IS_LINKED", true);
                intent.putExtra("SELECT_IS_FILTER_BY_NOTEBOOK", true);
                startActivityForResult(intent, REQUEST_CODE_MOVE_NOTES);
            }
            return true;
            default: {
                // Items not handled here go to the base fragment.
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Has the same value as REQUEST_CODE, and is used both for the sort screen and for the
     * notebook picker.
     */
    public static final int REQUEST_CODE_MOVE_NOTES = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //修改笔记的排序方式
        if (requestCode == REQUEST_CODE_MOVE_NOTES && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("SELECT_INDEX_EXTRA")) {
            // Saved with apply, which writes asynchronously, so the next onCreate starts with this
            // order; the reload then shows it at once.
            mSortWay = data.getIntExtra("SELECT_INDEX_EXTRA", 0);
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(CO_SPACE_NOTES_SORT_KEY, mSortWay).apply();
            loadData();
        }
        // This runs for the same request code as the sort block above. Which kind of move happens
        // depends only on whether EXTRA_CO_SPACE_ID is present.
        if (requestCode == REQUEST_CODE_MOVE_NOTES && resultCode == Activity.RESULT_OK) {

            // A target space id means the notes move on the server into the chosen notebook of the
            // space, all selected guids in one request. Success shows a toast naming the target,
            // reloads and ends selection mode.
            if (!TextUtils.isEmpty(data.getStringExtra("EXTRA_CO_SPACE_ID"))) {
                final String notebookIdInRemoteCoSpace = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                final String targetCoSpaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                CoSpaceNoteRequest.Companion.getInstance().moveNoteAtSpace(mSpaceId, mCooperationSpaceDetailItemBinder.getSelectedItemGuids(), notebookIdInRemoteCoSpace, new IRetrofitCallback() {
                    @Override
                    public void success() {
                        LOGGER.info("coop_space: move notes among notebooks at the same co space succeed. ");
                        ToastUtils.showToast(getString(R.string.co_space_move_notes_tip, targetCoSpaceName));
                        CooperationSpaceNotesFragment.this.loadData();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void failed(@NotNull ExceptionHandler.ResponseThrowable errorInfo) {
                        SpaceErrorToastUtils.errorToast(errorInfo.getCode());
                        LOGGER.info("coop_space: move notes among notebooks at the same co space failed. " + errorInfo.getMessage() + "  code : " + errorInfo.getCode());
                    }
                });
            } else { // 移出到本地
                // Moving to a local notebook sends one moveOutNote request per selected guid. With
                // three notes selected there are three requests, and each success reloads, ends
                // selection mode and starts a notes sync.
                final String notebookIdInLocal = data.getStringExtra("EXTRA_NB_GUID");
                for (String notesGuid : mCooperationSpaceDetailItemBinder.getSelectedItemGuids()) {
                    CoSpaceNoteRequest.Companion.getInstance().moveOutNote(mSpaceId, notebookIdInLocal, notesGuid, new IRetrofitCallback() {
                        @Override
                        public void success() {
                            LOGGER.info("coop_space: move notes out of co space succeed. ");
                            CooperationSpaceNotesFragment.this.loadData();
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                            SyncService.startSync(getContext(), null, "update notes");
                        }

                        @Override
                        public void failed(@NotNull ExceptionHandler.ResponseThrowable errorInfo) {
                            SpaceErrorToastUtils.errorToast(errorInfo.getCode());
                            LOGGER.info("coop_space: move notes out of co space failed. " + errorInfo.getMessage() + "  code : " + errorInfo.getCode());
                        }
                    });
                }
            }
        }
    }

    @Override
    public String getTitleText() {
        // The title follows mNotebookName, which a successful rename updates.
        return mNotebookName;
    }

    //*************************************ActionBar相关处理**************************************
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Registers the mode with the host activity, turns on edit mode, redraws the rows and
        // tells the base fragment that an action mode started.
        if (mActivity != null) {
            mActivity.setActionMode(mode);
        }
        mCooperationSpaceDetailItemBinder.setEditMode(true);
        mSpaceTrashListAdapter.notifyDataSetChanged();
        onActionModeStarted(true);
        mode.setTitle(getString(R.string.selected_n, mCooperationSpaceDetailItemBinder.getSelectedCount()));
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.cooperation_space_notes_action_mode, menu);

        // Move is enabled unless the user is a read-only member and is hidden in the trash view.
        // Delete is enabled on the same rule in both views. Restore appears only in the trash
        // view.
        MenuItem moveNotes = menu.findItem(R.id.move_notes);
        if (moveNotes != null) {
            moveNotes.setEnabled(mRole != RoleEnum.MEMBER_READ.getRole());
            moveNotes.setVisible(!mCoSpaceHideSkittle);
            moveNotes.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        MenuItem deleteNote = menu.findItem(R.id.delete_notes);
        if (deleteNote != null) {
            deleteNote.setEnabled(mRole != RoleEnum.MEMBER_READ.getRole());
            deleteNote.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        MenuItem restoreNote = menu.findItem(R.id.restore_notes);
        if (restoreNote != null) {
            restoreNote.setEnabled(mRole != RoleEnum.MEMBER_READ.getRole());
            restoreNote.setVisible(mCoSpaceHideSkittle);
            restoreNote.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns true without changing anything, so the menu built in onCreateActionMode stays as
        // it is.
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Guards every action: with nothing selected, it shows a toast, ends selection mode and
        // reloads instead of acting.
        if (mCooperationSpaceDetailItemBinder.getSelectedItemGuids().length == 0) {
            ToastUtils.showToast(R.string.select_at_least_one_note);
            mode.finish();
            loadData();
            return true;
        }
        switch (item.getItemId()) {

            case R.id.move_notes: {
                LOGGER.info("coop_space: move notes");
                Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
                // Users other than the owner are limited to cooperation-space targets; the owner
                // may also pick targets outside the spaces.
                intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", (mRole != RoleEnum.OWNER.getRole()));
                intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", mSpaceId);
                intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
                // Launched with REQUEST_CODE_MOVE_NOTES, the code that onActivityResult checks for
                // both move kinds.
                handleFragmentAction(intent, REQUEST_CODE_MOVE_NOTES);
            }
            return true;

            case R.id.delete_notes: {
                LOGGER.info("coop_space: del notes");
                if (mCoSpaceHideSkittle) { // 回收站中点击后“彻底删除”
                    new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.plural_expunge_note_title_share)
                            .setMessage(R.string.plural_expunge_note_message_share)
                            .setPositiveButton(R.string.task_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After confirmation, all selected notes are expunged in one
                                    // request; success ends selection mode and reloads.
                                    CoSpaceNoteRequest.Companion.getInstance().expungeNote(mSpaceId, mCooperationSpaceDetailItemBinder.getSelectedItemGuids(), new IRetrofitCallback() {
                                        @Override
                                        public void success() {
                                            LOGGER.info("coop_space: del notes success");
                                            GATracker.trackEvent("SPACE", "Move_Note_to_Trash", "Success");
                                            mode.finish();
                                            CooperationSpaceNotesFragment.this.loadData();
                                        }

                                        @Override
                                        public void failed(@Nullable ExceptionHandler.ResponseThrowable errorInfo) {
                                            if (null != errorInfo) {
                                                SpaceErrorToastUtils.errorToast(errorInfo.getCode());
                                                LOGGER.info("coop_space: del notes failed. " + errorInfo.getMessage() + " code : " + errorInfo.getCode());
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                } else {
                    // In the normal view, deletion goes through showDeleteNotesDialog and then
                    // deleteNotes.
                    showDeleteNotesDialog(mode);
                }
            }
            return true;
            case R.id.restore_notes: {
                LOGGER.info("coop_space: restore notes");
                // Restores every selected note from trash in one request, without a confirmation
                // dialog; success ends selection mode and reloads.
                CoSpaceNoteRequest.Companion.getInstance().restoreNotes(mSpaceId, mCooperationSpaceDetailItemBinder.getSelectedItemGuids(), new IRetrofitCallback() {
                    @Override
                    public void success() {
                        LOGGER.info("coop_space: restore notes success");
                        mode.finish();
                        CooperationSpaceNotesFragment.this.loadData();
                    }

                    @Override
                    public void failed(@Nullable ExceptionHandler.ResponseThrowable errorInfo) {
                        if (null != errorInfo) {
                            SpaceErrorToastUtils.errorToast(errorInfo.getCode());
                            LOGGER.info("coop_space: del notes failed. " + errorInfo.getMessage() + " code : " + errorInfo.getCode());
                        }
                    }
                });
            }
            return true;
        }
        // Unknown item ids are still reported as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the selected flag on each note item, so that rows no longer show as selected once
        // edit mode is switched off and the list is redrawn.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof CooperationSpaceNoteItemInfo) {
                ((CooperationSpaceNoteItemInfo) mItems.get(i)).isSelected = false;
            }
        }
        mCooperationSpaceDetailItemBinder.setEditMode(false);
        mSpaceTrashListAdapter.notifyDataSetChanged();
    }

    public final void showMemberPage() {
        // Opens the member page with the shared flag and the space id.
        Intent intent = new Intent(getActivity(), ProfileSharingActivity.class);
        intent.putExtra("EXTRA_PAGE_TYPE", ProfileSharingActivity.PageType.COOPERATION_SPACE_NOTEBOOK_TYPE);
        intent.putExtra("EXTRA_IS_SHARED", isAlreadyShared());
        intent.putExtra("EXTRA_SPACE_ID", getSpaceId());
        startActivity(intent);
    }

    @Override
    public void onSkittleReady(@NonNull ISkittles collabAndroidApp) {
        // Takes the skittle handed over by the host, then lines up its slide state with whether
        // the soft keyboard is showing right now.
        mSkittles = collabAndroidApp;
        onSoftKeyboardStateChanged(mActivity.isSoftKeyboardVisible());
    }

    @Override
    public String getFragmentName() {
        return "CooperationSpaceDetailFragment";
    }

    public void showNote(String noteGuid) {
        // Prefers the account's view-note intent. When that is null, it builds an explicit
        // VIEW_NOTE intent for the standalone note activity with FLAG_ACTIVITY_CLEAR_TOP.
        Intent intent = Global.accountManager().getAccount().notes().getViewNoteIntent(noteGuid, true);
        if (intent == null) {
            intent = new Intent("com.obnevio.everconnection.action.VIEW_NOTE");
            intent.setClass(getActivity(), NavigationManager.NoteView.getAloneActivityClass());
            intent.putExtra("note_guid", noteGuid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The trash view marks the note as deleted; the normal view passes the role instead. The
        // space id is added in both cases.
        if (mCoSpaceHideSkittle) {
            intent.putExtra("DELETED_NOTE", true);
        } else {
            intent.putExtra("CO_SPACE_ROLE", mRole);
        }
        intent.putExtra("EXTRA_CO_SPACE_ID", mSpaceId);

        startActivity(intent);
    }

    public final void showDeleteNotesDialog(final ActionMode mode) {
        String title;
        String message;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, com.obnevio.album.R.style.Base_Theme_Evernote_Light_Dialog);
        // A single selection titles the dialog with the binder's mDeleteListFirstNoteName; for
        // three notes, the title uses delete_multiple_note with 3.
        if (mCooperationSpaceDetailItemBinder.getSelectedItemGuids().length == 1) {
            title = mActivity.getResources().getString(R.string.delete_note, mCooperationSpaceDetailItemBinder.mDeleteListFirstNoteName);
            message = mActivity.getResources().getString(R.string.delete_note_confirmation);
        } else {
            title = mActivity.getResources().getString(R.string.delete_multiple_note, mCooperationSpaceDetailItemBinder.getSelectedItemGuids().length);
            message = mActivity.getResources().getString(R.string.delete_notes_confirmation);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The same ActionMode is passed on, so a successful delete can close it.
                deleteNotes(mode);
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void deleteNotes(final ActionMode mode) {
        // Success ends selection mode and reloads. Failure only shows a toast when an error code
        // is present, which leaves the mode and selection open for another try.
        IRetrofitCallback callback = new IRetrofitCallback() {
            @Override
            public void success() {
                LOGGER.info("coop_space: del notes success");
                mode.finish();
                CooperationSpaceNotesFragment.this.loadData();
            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable errorInfo) {
                if (null != errorInfo) {
                    SpaceErrorToastUtils.errorToast(errorInfo.getCode());
                }
            }
        };
        // All selected guids go to the server in one request.
        CoSpaceNoteRequest.Companion.getInstance().deleteNote(mSpaceId, mCooperationSpaceDetailItemBinder.getSelectedItemGuids(), callback);
    }

    @Override
    public void onPullToRefresh() {
        // Pull-to-refresh is left entirely to the base fragment.
        super.onPullToRefresh();
    }

    @Override
    public boolean shouldShowSkittle() {
        return true;
    }

    @RxBusSubscribe
    @Keep
    public void onCoDataRefresh(WebSocketCoSpaceBean webSocketCoSpaceBean) {
        // Closes the screen for remove-member, delete-space and stop-share events whose space id
        // matches this one, when an activity is attached. Every other event reloads, including
        // those for other spaces.
        if ((webSocketCoSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getREMOVE_MEMBER() || webSocketCoSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getDELETE_SPACE()
                || webSocketCoSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getSTOP_SHARE_SPACE())
                && webSocketCoSpaceBean.getSpaceId().equals(getSpaceId()) && getActivity() != null) {
            getActivity().finish();
        } else loadData();
    }

    public final void refreshRole() {
        // Starts two independent database queries, one for members and one for the role; each
        // updates its own fields when it emits.
        Observable<List<CoSpaceMember>> coSpaceMemberObservable = CoSpaceMemberHelperWrapper.INSTANCE.listCoSpaceMemberBySpaceId(mSpaceId);
        coSpaceMemberObservable.subscribe(new Observer<List<CoSpaceMember>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<CoSpaceMember> coSpaceMembers) {
                // One member shows the "only me" text; four members show shared_with_count_tip
                // with 4.
                mMemberCount = coSpaceMembers.size();
                mMemberCountTv.setVisibility(View.VISIBLE);
                mMemberCountTv.setText(getString(R.string.co_space_with_member_desc, mSpaceName, (coSpaceMembers.size() == 1 ? getString(R.string.spaces_only_me) : getString(R.string.shared_with_count_tip, coSpaceMembers.size()))));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });


        Observable<Integer> coSpaceRoleObservable = CoSpaceMemberHelperWrapper.INSTANCE.getRoleBySpaceId(mSpaceId);
        coSpaceRoleObservable.subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer role) {
                // Stores the role for the menu code. The create-note view is visible only outside
                // the trash view and when the role is not read-only member.
                mRole = role;
                LOGGER.debug("CoSpace getRoleBySpaceId" + role);
                if (!mCoSpaceHideSkittle && role != RoleEnum.MEMBER_READ.getRole()) {
                    mCreateNoteView.setVisibility(View.VISIBLE);
                } else {
                    if (mCreateNoteView != null) mCreateNoteView.setVisibility(View.GONE);
                }
                if (getActivity() != null) {
                    LOGGER.debug("CoSpace getRoleBySpaceId invalidateOptionsMenu");
                    // Invalidating the options menu makes onPrepareOptionsMenuInternal run again
                    // with the new role and member count.
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isOpen) {
        super.onSoftKeyboardStateChanged(isOpen);
        // Only on tablets: the skittle slides out while the keyboard is open and slides back in
        // when it closes; nothing happens while mSkittles is null.
        if (TabletUtil.isTablet()) {
            if (mSkittles != null) {
                if (isOpen) {
                    mSkittles.slideOut();
                } else {
                    mSkittles.slideIn();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate, so a destroyed fragment no longer receives RxBus
        // events.
        RxBus.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for any key code: first closes the create-note view if it is shown, then calls
        // dismissQbcl if isShownQbcl is true. Each of these consumes the key; otherwise the base
        // fragment handles it.
        if (mCreateNoteView != null && mCreateNoteView.isShow()) {
            mCreateNoteView.dismiss();
            return true;
        }

        if (mCreateNoteView != null && mCreateNoteView.isShownQbcl()) {
            mCreateNoteView.dismissQbcl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes to the skittle when one is attached.
        if (mSkittles != null) {
            mSkittles.onConfigurationChanged(newConfig);
        }
    }
}
