/*
 * Shows one cooperation space as a sectioned list with a notebooks part and a notes part, plus a
 * member avatar strip, a storage-limit banner and menus that depend on the user's role. onCreate
 * reads the space id from the arguments and makes blocking local queries for the name, the saved
 * sort mode and the active flag. Each onResume calls loadData, which chains the space name, then
 * the members, then the zipped notebook and note lists. When that chain completes,
 * notifyDataSetChanged rebuilds mItems and loadDataSpaceOwner runs. Its callback calls
 * refreshRole, which sets mRole, updates the create controls and menus, and shows the error banner
 * for content managers. RxBus events and sync broadcasts reload the data or close the page.
 */
package com.evernote.ui.cooperation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.PullToRefreshSupport;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.cooperation.adapters.CooperationSpaceAddMemberPresenter;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.ui.cooperation.itemview.CooperationSpaceBlankBinder;
import com.evernote.ui.cooperation.itemview.CooperationSpaceDescBinder;
import com.evernote.ui.cooperation.itemview.CooperationSpaceDetailItemBinder;
import com.evernote.ui.cooperation.model.CoSpaceBlankInfo;
import com.evernote.ui.cooperation.model.CooperationSpaceDescInfo;
import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo;
import com.evernote.ui.cooperation.paywall.CoSpacePaywallType;
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.notebook.NotebookRenameUtil;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.util.DialogUtil;
import com.evernote.util.EmptyObserver;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.common.views.CreateNoteView;
import com.obnevio.cospace.bean.CoSpaceFinishRxBean;
import com.obnevio.cospace.bean.CoSpaceNotesSyncDone;
import com.obnevio.cospace.bean.CoSpaceRequestAllData;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceMemberHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNotebookHelperWrapper;
import com.obnevio.cospace.module.CoSpaceMember;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.cospace.request.CoSpaceRequest;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.utils.SharedPrefUtils;
import com.obnevio.websocket.bean.WebSocketCoSpaceBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 空间详情页
 */
public class CooperationSpaceDetailFragment extends EvernoteFragment implements PullToRefreshSupport, CooperationSpaceDescBinder.OnSortMenuClick {

    /**
     * Request code used for startActivityForResult when the member entrance opens the sharing
     * screen of a space that already has other members.
     */
    public static final int REQ_SPACE_MEMBER = 930;

    public static final int RESULT_SPACE_MEMBER = 931;

    /**
     * Space id taken from the "co_space_id" argument, or from a new intent in handleNewIntent.
     * Every local query and server request in this class is keyed on it, and onCreate finishes the
     * activity when it is empty.
     */
    public String mCoSpaceId;

    /**
     * Display name of the space. onCreate reads it synchronously, and loadData overwrites it
     * whenever the name stream emits. It is used in titles, banner messages and the screens this
     * fragment launches.
     */
    public String mCoSpaceName;

    /**
     * 共享空间的结构
     */
    public List<CooperationSpaceNoteItemInfo> coSpaceNotebooks;

    /**
     * Notes shown in the second section. The loadData zip or reloadNotesInfo replaces it, and
     * notifyDataSetChanged sorts it in place. It is null until the first load and is then treated
     * as empty.
     */
    public List<CooperationSpaceNoteItemInfo> coSpaceNotes;

    /**
     * Label in the header that shows the member count. onCreateView hides it, and the member step
     * of loadData shows it once the member list has arrived.
     */
    public TextView mMemberCountTv;

    /**
     * Number of avatar slots in the header (avatar_img_1 to avatar_img_3). When there are more
     * members, a count label is shown instead of extra avatars.
     */
    public static final int MAX_MEMBER_IMG_COUNT = 3;

    /**
     * Static, so it is shared by every instance for the life of the process. The "syncing" toast
     * appears at most once per process: the first time a detail view is created while a sync is
     * running.
     */
    public static boolean isShowCoSpaceSyncingToast = true;

    /**
     * Static one-shot flag. Only the first CoSpaceNotesSyncDone event in the process shows the
     * sync-success toast.
     */
    public static boolean isNeedShowNoteFreshToast = true;

    /**
     * Cached so that repeated removal events reuse one dialog instead of stacking several.
     */
    public AlertDialog mDeletedDialog;

    public CollapsingToolbarLayout mCollapsingToolbar;
    /**
     * Floating create-note control. refreshRole shows it only outside trash view and for roles
     * other than MEMBER_READ. onKeyDown closes its panels before any other back handling.
     */
    public CreateNoteView mCreateNoteView;

    /**
     * Active flag captured in onCreate. loadData re-checks the space's active state only when this
     * value was 1 on entry.
     */
    public int mIsActiveEnter;

    /**
     * Guids of notes in an error state, rebuilt on each refreshErrorBanner run. A NOTE_UPLOADED
     * broadcast for one of these guids removes it and reloads the notes so the banner can change.
     */
    public List<String> errorNoteGuids = new ArrayList<>();

    /**
     * Number of spaces the user already shares, fetched on every resume. onClick adds one to it to
     * test a new share against the paywall limit.
     */
    public int mCurrentSharedSpaceCount;

    /**
     * Banner shown only to the MANAGER_CONTENT role when notes exceed limits. Closing it stores
     * "true" under "co_space_paywall", which keeps it hidden on later checks.
     */
    public LinearLayout mLayerCoSpacePaywallContainer; // 空间存储量超标Banner
    public TextView mTvCoSpacePaywallDesc; // 空间存储量超标Banner 文案
    public ImageView mImgCoSpacePaywallClose; // 空间存储量超标Banner关闭按钮

    @Override
    public int getOptionMenuResId() {
        return R.menu.cooperation_space_detail_menu;
    }

    @Override
    public String getFragmentName() {
        return "CooperationSpaceDetailFragment";
    }

    public Bundle mSavedInstanceState;

    /**
     * Despite its name, this single adapter drives the whole detail list. It has three registered
     * item types: section headers (CooperationSpaceDescInfo), empty-section placeholders
     * (CoSpaceBlankInfo) and notebook or note rows (CooperationSpaceNoteItemInfo).
     */
    public MultiTypeAdapter mSpaceTrashListAdapter = new MultiTypeAdapter();

    /**
     * Backing list of the adapter. notifyDataSetChanged clears and refills it in this order:
     * notebooks header, notebooks or placeholder, notes header, notes or placeholder.
     */
    public Items mItems = new Items();

    public CooperationSpaceDetailItemBinder mCooperationSpaceDetailItemBinder;

    /**
     * Key in the default shared preferences for the last sort mode. onCreate reads it with a
     * default of 0, and every list rebuild writes it.
     */
    public static final String CO_SPACE_DETAIL_SORT_KEY = "co_space_detail_sort_key";

    /**
     * Sort mode: 0 sorts by update time, newest first; 1 sorts by creation time, newest first; any
     * other value (onSortByName sets 2) sorts by title using Chinese-locale collation.
     */
    public int mSortWay;

    /**
     * Plural formatter looked up in onCreate and used for the member count label.
     */
    public Plurr plurr;

    /**
     * Binder for the empty-section placeholders. refreshRole enables their buttons only for
     * writable roles outside trash view.
     */
    public CooperationSpaceBlankBinder mCooperationSpaceBlankBinder;

    /**
     * 共享空间隐藏了skittle
     */
    public boolean mCoSpaceHideSkittle;

    /**
     * Registers two extra sync broadcast actions so handleSyncEvent also receives sync errors and
     * single-note upload notices.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        super.addSyncIntentFilter(intentFilter);
        intentFilter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
        intentFilter.addAction("com.obnevio.everconnection.action.NOTE_UPLOADED");
    }

    @Override
    public boolean handleSyncEvent(final Context context, Intent intent) {
        if (super.handleSyncEvent(context, intent)) {
            return true;
        }

        String action = intent.getAction();
        if ("com.obnevio.everconnection.action.SYNC_ERROR".equals(action)) {
            String reason = intent.getStringExtra("message");
            handlePullToRefreshSyncEvent(reason);
        } else if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action)) {
            if (errorNoteGuids == null) {
                return true;
            }
            // List.remove(Object) returns false for a guid that is not in the list, so uploads of
            // notes that were never flagged cause no reload.
            if (errorNoteGuids.remove(intent.getStringExtra("guid"))) {
                reloadNotesInfo();
            }
        }


        return true;
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean shown) {
        super.onSoftKeyboardStateChanged(shown);
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);

        MenuItem menuCreateSpaceNotebook = menu.findItem(R.id.add_notebook);
        MenuItem menuSearch = menu.findItem(R.id.search);
        if(menuSearch != null){

            menuSearch.setVisible(!mCoSpaceHideSkittle);
        }

        if (menuCreateSpaceNotebook != null) {

            if (mCoSpaceHideSkittle) {
                menuCreateSpaceNotebook.setVisible(false);
            } else {
                // Read-only members still see the add-notebook item, but disabled and with a
                // greyed icon, instead of hidden.
                if (mRole == RoleEnum.MEMBER_READ.getRole()) {
                    menuCreateSpaceNotebook.setIcon(R.drawable.ic_create_notebook_unable);
                    menuCreateSpaceNotebook.setEnabled(false);
                } else {
                    menuCreateSpaceNotebook.setIcon(R.mipmap.ic_notebook_grn);
                    menuCreateSpaceNotebook.setEnabled(true);

                }
            }
        }
        MenuItem trashMenu = menu.findItem(R.id.cooperation_space_detail_trash);
        if (trashMenu != null) {

            // The trash item is enabled only for the OWNER role; other roles see it disabled.
            if (mRole == RoleEnum.OWNER.getRole()) {
                trashMenu.setEnabled(true);
            } else {
                trashMenu.setEnabled(false);
            }
        }

        // The trash item is looked up a second time. This block controls visibility, while the
        // block above controls the enabled state.
        MenuItem cooperationSpaceTrashMenu = menu.findItem(R.id.cooperation_space_detail_trash);
        MenuItem cooperationSpaceSettingMenu = menu.findItem(R.id.cooperation_space_setting);
        MenuItem restoreCoSpaceMenu = menu.findItem(R.id.restore_cooperation_space);
        MenuItem expungeCoSpaceMenu = menu.findItem(R.id.delete_cooperation_space);
        if(cooperationSpaceTrashMenu != null) {
            cooperationSpaceTrashMenu.setVisible(!mCoSpaceHideSkittle);
        }
        if(cooperationSpaceSettingMenu != null) {
            cooperationSpaceSettingMenu.setVisible(!mCoSpaceHideSkittle);
        }
        if(restoreCoSpaceMenu != null) {
            restoreCoSpaceMenu.setVisible(mCoSpaceHideSkittle);
        }
        if(expungeCoSpaceMenu != null) {
            expungeCoSpaceMenu.setVisible(mCoSpaceHideSkittle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // fragment once it is destroyed.
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.getInstance().register(this);
        plurr = Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), PlurrComponent.class).plurr();
        setHasOptionsMenu(true);

        // A page-view analytics event is logged once per fragment creation, not on each resume.
        GATracker.trackEvent("SPACE", "Space_home_Page", "ShowPage");
        if(getArguments() != null) {
            mCoSpaceId = getArguments().getString("co_space_id");
            mCoSpaceHideSkittle = getArguments().getBoolean("co_space_hide_skittle");
        }

        if (TextUtils.isEmpty(mCoSpaceId) && getActivity() != null) {
            getActivity().finish();
        }
        mCoSpaceName = new CoSpaceHelper().getSpaceNameBySpaceId(mCoSpaceId).blockingSingle();

        // Restores the last sort mode, or 0 (update time) if none was ever saved.
        mSortWay = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(CO_SPACE_DETAIL_SORT_KEY, 0);

        mIsActiveEnter = new CoSpaceHelper().getIsActiveBySpaceId(mCoSpaceId).blockingFirst();
    }

    @RxBusSubscribe
    @Keep
    public void onCoDataRefresh(CoSpaceRequestAllData cospace) {
        loadData();
    }

    @RxBusSubscribe
    @Keep
    public void onCoDataRefresh(WebSocketCoSpaceBean bean) {

        if (bean.getType() == WebSocketCoSpaceBean.Companion.getREMOVE_MEMBER() || bean.getType() == WebSocketCoSpaceBean.Companion.getDELETE_SPACE() || bean.getType() == WebSocketCoSpaceBean.Companion.getSTOP_SHARE_SPACE()) {
            if (bean.getSpaceId().equals(mCoSpaceId)) {
                showDeletedDialog();
            }
        }
    }

    @RxBusSubscribe
    @Keep
    public void onCoNotesRefresh(CoSpaceNotesSyncDone syncDone) {
        loadData();
        LOGGER.info("isNeedShowNoteFreshToast" + isNeedShowNoteFreshToast);
        if (isNeedShowNoteFreshToast) {
            isNeedShowNoteFreshToast = false;
            Toast.makeText(getActivity(), R.string.co_space_sync_data_success, Toast.LENGTH_LONG).show();
        }
        loadingDismiss();
    }


    @RxBusSubscribe
    @Keep
    public void onCoSpaceFinish(CoSpaceFinishRxBean bean) {
        if(getActivity() != null){
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        initSharedCount();
    }

    /**
     * Asynchronous. Until the callback arrives, mCurrentSharedSpaceCount keeps its previous value
     * (0 on first entry). On success the first argument is cast to int. A failure with a null
     * error shows nothing.
     */
    public final void initSharedCount() {
        CooperationSpaceMemberPresenter.getCurrentUserSharedSpaceCount(new IRetrofitAnyCallback() {
            @Override
            public void success(@NotNull Object... objs) {
                mCurrentSharedSpaceCount = (int) objs[0];
            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable error) {
                if (error != null) {
                    SpaceErrorToastUtils.errorToast(error.getCode());
                }
            }
        });
    }

    public int mRole;

    public boolean mIsSpaceOwner;

    /**
     * Reads the user's role for this space from the local member helper and applies it to the
     * create-note view, the placeholder buttons, the options menu and the error banner. Only
     * loadDataSpaceOwner's callbacks call it, so it runs after each completed loadData. onError is
     * empty, so a failed read leaves mRole unchanged.
     */
    public final void refreshRole() {
        CoSpaceMemberHelperWrapper.INSTANCE.getRoleBySpaceId(mCoSpaceId)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer roleEnum) {

                        mRole = roleEnum;

                        // The create-note view is visible only when both conditions hold: this is
                        // not trash view and the role is not MEMBER_READ.
                        if (!mCoSpaceHideSkittle && roleEnum != RoleEnum.MEMBER_READ.getRole()) {
                            if (mCreateNoteView != null) {
                                mCreateNoteView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mCreateNoteView != null) {
                                mCreateNoteView.setVisibility(View.GONE);
                            }
                        }

                        // Placeholder buttons follow the same rule. The adapter notify below
                        // rebinds placeholders already on screen so they pick up the new enabled
                        // state.
                        if(roleEnum != RoleEnum.MEMBER_READ.getRole() && !mCoSpaceHideSkittle){
                            mCooperationSpaceBlankBinder.setEnable(true);
                        }else{
                            mCooperationSpaceBlankBinder.setEnable(false);
                        }
                        mSpaceTrashListAdapter.notifyDataSetChanged();

                        if (getActivity() != null) {
                            // Re-runs onPrepareOptionsMenuInternal, so menu items reflect the role
                            // just read.
                            getActivity().invalidateOptionsMenu();
                        }
                        // Only the MANAGER_CONTENT role sees the storage banner; for any other
                        // role it is hidden.
                        if (mRole == RoleEnum.MANAGER_CONTENT.getRole()) {
                            refreshErrorBanner();
                        } else if (mLayerCoSpacePaywallContainer != null) { // 非管理员（创建者）无需出此ui提示
                            mLayerCoSpacePaywallContainer.setVisibility(View.GONE);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the themed context wrapper. mCoSpaceId must already be set by onCreate,
        // because the create-note view receives it right away.
        ViewGroup rootView = (ViewGroup) SystemService.layoutInflater(getContextThemeWrapper())
                .inflate(R.layout.cooperation_space_detail_layout, container, false);
        mCreateNoteView = rootView.findViewById(R.id.view_create_note);
        mCreateNoteView.setCoSpaceId(mCoSpaceId);
        mCreateNoteView.setIsBusiness(isBusiness());


        mCollapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        final ViewStub subTitleViewStub = (ViewStub) rootView.findViewById(R.id.sub_title_stub);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) subTitleViewStub.getLayoutParams();
        // Sets a 10 dp bottom margin on the subtitle stub. When the fragment has no context yet,
        // it falls back to the activity currently on screen to convert units.
        layoutParams.bottomMargin = UIUtils.dip2px(10,
                getContext() == null ? Global.visibility().getActivityOnScreen() : getContext());
        subTitleViewStub.setLayoutParams(layoutParams);
        subTitleViewStub.setLayoutResource(R.layout.co_space_detail_sub_title);
        // A ViewStub can be inflated only once, so its layout params and layout resource are set
        // before this call.
        subTitleViewStub.inflate();

        setToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

        SwipeRefreshLayout refreshLayout = rootView.findViewById(com.obnevio.admobile.R.id.refresh_layout);
        initPullToRefresh(refreshLayout, this);
        // In trash view the member strip is hidden and gets no click listener, so the member
        // branch of onClick cannot be reached there.
        if (mCoSpaceHideSkittle) {
            rootView.findViewById(R.id.member_count_group).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.member_count_group).setVisibility(View.VISIBLE);
            View memberEntrance = rootView.findViewById(R.id.cooperation_space_member_entrance);
            memberEntrance.setOnClickListener(this);
        }
        mMemberCountTv = rootView.findViewById(R.id.member_count);
        // Hidden until loadData delivers the member list, so the label never shows stale or empty
        // text.
        mMemberCountTv.setVisibility(View.GONE);


        mLayerCoSpacePaywallContainer = rootView.findViewById(R.id.layer_cospace_paywall_container);
        mTvCoSpacePaywallDesc = rootView.findViewById(R.id.tv_cospace_paywall_desc);

        mImgCoSpacePaywallClose = rootView.findViewById(R.id.img_cospace_paywall_close);
        // Closing is persistent: the stored "true" makes refreshErrorBanner return before touching
        // the banner, so it stays hidden on later refreshes.
        mImgCoSpacePaywallClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayerCoSpacePaywallContainer.setVisibility(View.GONE);
                SharedPrefUtils.putString(getContext(), "co_space_paywall", "true");
            }
        });

        RecyclerView trashList = rootView.findViewById(R.id.cooperation_space_trash_list);
        CooperationSpaceDescBinder cooperationSpaceDescBinder = new CooperationSpaceDescBinder();
        cooperationSpaceDescBinder.setOnSortMenuClick(this);

        // Stable ids let RecyclerView keep row views across the full-list notifications that each
        // rebuild sends.
        mSpaceTrashListAdapter.setHasStableIds(true);
        mSpaceTrashListAdapter.register(CooperationSpaceDescInfo.class, cooperationSpaceDescBinder);

        mCooperationSpaceBlankBinder = new CooperationSpaceBlankBinder();
        mSpaceTrashListAdapter.register(CoSpaceBlankInfo.class, mCooperationSpaceBlankBinder);

        mSpaceTrashListAdapter.setHasStableIds(true);

        mCooperationSpaceDetailItemBinder = new CooperationSpaceDetailItemBinder();

        // Row clicks depend on the item type: type 1 opens the note, and type 0 opens the
        // notebook's note list with the same trash-view flag. Other types do nothing.
        mCooperationSpaceDetailItemBinder.setOnItemViewOperatedListener(new CooperationSpaceDetailItemBinder.OnNoteItemViewOperatedListener() {
            @Override
            public void onItemViewClick(@NonNull CooperationSpaceNoteItemInfo clickItem) {
                int type = clickItem.type;
                if (type == 1) {
                    showNote(clickItem.mGuid);
                } else if (type == 0) {
                    CooperationSpaceNotesActivity.start(getContext(), clickItem.mSpaceId, clickItem.mSpaceName, clickItem.mGuid, clickItem.title,mCoSpaceHideSkittle);
                }
            }
        });

        mSpaceTrashListAdapter.register(CooperationSpaceNoteItemInfo.class, mCooperationSpaceDetailItemBinder);


        // The adapter holds the same Items instance, so the clear and add calls in
        // notifyDataSetChanged become visible after the adapter is notified.
        mSpaceTrashListAdapter.setItems(mItems);
        trashList.setLayoutManager(new LinearLayoutManager(getContext()));
        trashList.setAdapter(mSpaceTrashListAdapter);

        this.mSavedInstanceState = savedInstanceState;

        // The toast appears only when a sync is already running at view creation and it has not
        // been shown yet in this process.
        if (SyncService.isSyncing() && isShowCoSpaceSyncingToast) {
            isShowCoSpaceSyncingToast = false;
            ToastUtils.showToast(R.string.co_space_syncing);
        }
        // A sync is requested on every view creation. Its results come back as
        // CoSpaceNotesSyncDone events or sync broadcasts handled above.
        SyncService.startSync(new SyncService.SyncOptions(), "CooperationSpaceDetailFragment Sync Note");
        return rootView;
    }

    /**
     * Reads the status of each valid note in the space, collects the guids of notes in error, and
     * sorts the reasons into three cumulative flags (quota, size, resource count) plus a
     * multi-reason flag. It then picks one message with the space name and the error count. With
     * no error notes the banner is hidden. If the user dismissed the banner, the method returns
     * without changing it.
     */
    public final void refreshErrorBanner() {
        CoSpaceNoteHelperWrapper.INSTANCE.listSpaceAllValidNoteStatus(mCoSpaceId).subscribe(new EmptyObserver<List<Pair<String, Integer>>>() {
            @Override
            public void onNext(List<Pair<String, Integer>> pairs) {
                errorNoteGuids.clear();
                boolean isSpaceOutstanding = false, isSpaceNoteSizeOver = false, isSpaceNoteNumberOver = false, isMuti = false;

                for (Pair<String, Integer> p : pairs) {
                    int status = p.getSecond();
                    // A note is skipped only when it is not in an error state and its status is 0.
                    // Any nonzero status puts the note on the error list, even if inErrorState is
                    // false.
                    if (!NoteStateMask.inErrorState(status) && status == 0) {
                        continue;
                    }
                    errorNoteGuids.add(p.getFirst());
                    // Counts how many reasons this one note hits; two or more reasons on the same
                    // note set isMuti.
                    int flag = 0;
                    if (NoteStateMask.isExceededQuota(status)) {
                        isSpaceOutstanding = true;
                        flag++;
                    }

                    if (NoteStateMask.isExceededEnmlSize(status) || NoteStateMask.isExceededSizeSet(status)) {
                        isSpaceNoteSizeOver = true;
                        flag++;
                    }

                    if (NoteStateMask.isExceededNumResources(status)) {
                        isSpaceNoteNumberOver = true;
                        flag++;
                    }

                    // 没有具体的超限原因或同一笔记有多个超限原因时，按多种原因处理
                    if (!isSpaceOutstanding && !isSpaceNoteSizeOver && !isSpaceNoteNumberOver || flag >= 2) {
                        // The three flags are never reset inside the loop. Once an earlier note
                        // has set a reason flag, a later note with no recognized reason does not
                        // set isMuti through the first part of the condition.
                        isMuti = true;
                    }
                }

                String outStandingStr = "", notesizeOutStandingStr = "", noteNumberOutstandinStr = "";
                String mutiStandingStr = "";

                if (errorNoteGuids.size() > 0) {
                    // A stored "true" means the user closed the banner. The method returns without
                    // changing its visibility. errorNoteGuids has already been refreshed at this
                    // point.
                    if (SharedPrefUtils.getString(getContext(), "co_space_paywall").equals("true")) {
                        return;
                    } else {
                        // Each single-reason message requires that exactly its own flag is true
                        // and isMuti is false. The format arguments are the space name and the
                        // number of error notes.
                        if (isSpaceOutstanding && !isSpaceNoteNumberOver && !isSpaceNoteSizeOver && !isMuti) {
                            outStandingStr = getContext().getString(R.string.space_paywall_reached, mCoSpaceName, errorNoteGuids.size());
                        }

                        if (!isSpaceOutstanding && !isSpaceNoteNumberOver && isSpaceNoteSizeOver && !isMuti) {
                            notesizeOutStandingStr = getContext().getString(R.string.space_paywall_note_size, mCoSpaceName, errorNoteGuids.size());
                        }

                        if (!isSpaceOutstanding && isSpaceNoteNumberOver && !isSpaceNoteSizeOver && !isMuti) {
                            noteNumberOutstandinStr = getContext().getString(R.string.space_paywall_note_num, mCoSpaceName, errorNoteGuids.size());
                        }

                        // Because at most one single-reason string can be non-empty, at least one
                        // of them is empty, so the multi-reason message is always prepared. It is
                        // used only when realDesc is still empty below.
                        if (isMuti || TextUtils.isEmpty(outStandingStr) || TextUtils.isEmpty(notesizeOutStandingStr) || TextUtils.isEmpty(noteNumberOutstandinStr)) {
                            mutiStandingStr = getContext().getString(R.string.space_paywall_muti, mCoSpaceName, errorNoteGuids.size());
                        }

                        // The three single-reason conditions exclude one another, so the order of
                        // the assignments below never overrides a set message.
                        String realDesc = "";
                        if (!TextUtils.isEmpty(outStandingStr)) {
                            realDesc = outStandingStr;
                        }

                        if (!TextUtils.isEmpty(notesizeOutStandingStr)) {
                            realDesc = notesizeOutStandingStr;
                        }

                        if (!TextUtils.isEmpty(noteNumberOutstandinStr)) {
                            realDesc = noteNumberOutstandinStr;
                        }

                        // Example: note A over quota and note B over size set two flags. No
                        // single-reason condition is met, so realDesc becomes the multi-reason
                        // message with a count of 2.
                        if (TextUtils.isEmpty(realDesc)) {
                            realDesc = mutiStandingStr;
                        }

                        mTvCoSpacePaywallDesc.setText(realDesc);
                        mLayerCoSpacePaywallContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no error notes the banner is hidden, whatever the dismissal preference
                    // holds.
                    mLayerCoSpacePaywallContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Refreshes only the notes list (not the notebooks or members), then rebuilds the list and
     * re-evaluates the banner for the current role. Trash view queries the trashed notes instead
     * of the valid ones. A null emission is ignored.
     */
    public final void reloadNotesInfo() {
        Observable<List<CooperationSpaceNoteItemInfo>> coSpaceDetailNotesObservable = mCoSpaceHideSkittle ? CoSpaceNoteHelperWrapper.INSTANCE.listInTrashSpaceNoteDetail(mCoSpaceId, false) : CoSpaceNoteHelperWrapper.INSTANCE.listValidSpaceNoteDetailBySpaceId(mCoSpaceId);

        coSpaceDetailNotesObservable.subscribe(new Consumer<List<CooperationSpaceNoteItemInfo>>() {
            @Override
            public void accept(List<CooperationSpaceNoteItemInfo> cooperationSpaceNoteItemInfos) throws Exception {
                if (cooperationSpaceNoteItemInfos != null) {
                    coSpaceNotes = cooperationSpaceNoteItemInfos;
                    notifyDataSetChanged();
                    if (mRole == RoleEnum.MANAGER_CONTENT.getRole()) {
                        refreshErrorBanner();
                    } else if (mLayerCoSpacePaywallContainer != null) {
                        mLayerCoSpacePaywallContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * More than one member means someone besides the current user. mMemberCount is 0 before the
     * first member load, so the space counts as unshared until then.
     */
    public final boolean isAlreadyShared() {
        return mMemberCount > 1;
    }

    /**
     * 协作空间成员入口点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cooperation_space_member_entrance) {
            LOGGER.info("coop_space: notebook&notes cooperation_space_member_entrance btn is clicked.");
            // The check counts this space as one extra share. For example, with 2 spaces already
            // shared, 3 is tested against "sharableCountLimit".
            if (!isAlreadyShared() && CooperationSpaceAddMemberPresenter.shouldShowPaywallUI(getAccount(), mCurrentSharedSpaceCount + 1, "sharableCountLimit")) {
                CooperationSpacePaywallActivity.start(getContext(), CoSpacePaywallType.PAY_WALL_TYPE_SHARED_SPACE_COUNT);
            } else if (!isAlreadyShared() && !mIsSpaceOwner) {
                // do nothing
            } else {
                if (isAlreadyShared()) {
                    Intent intent = new Intent(getActivity(), ProfileSharingActivity.class);
                    intent.putExtra("EXTRA_PAGE_TYPE", ProfileSharingActivity.PageType.COOPERATION_SPACE_TYPE);
                    intent.putExtra("EXTRA_IS_SHARED", true);
                    intent.putExtra("EXTRA_SPACE_ID", getSpaceId());
                    intent.putExtra("EXTRA_SPACE_NAME", mCoSpaceName);
                    startActivityForResult(intent, REQ_SPACE_MEMBER);
                } else {
                    // Verification is required only before the first share. An unverified user
                    // gets the bind-mobile prompt instead of the sharing screen.
                    LoginUtils.isMobileVerified(getActivity(), new LoginUtils.IIdentityVerified() {
                        @Override
                        public void unverified() {
                            LoginUtils.showUnbindMobileForShareSpace(getActivity());
                        }

                        @Override
                        public void verified() {
                            Intent intent = new Intent(getActivity(), ProfileSharingActivity.class);
                            intent.putExtra("EXTRA_PAGE_TYPE", ProfileSharingActivity.PageType.COOPERATION_SPACE_TYPE);
                            intent.putExtra("EXTRA_IS_SHARED", false);
                            intent.putExtra("EXTRA_SPACE_ID", getSpaceId());
                            intent.putExtra("EXTRA_SPACE_NAME", mCoSpaceName);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

    }

    /**
     * 标题栏菜单
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each handled item id returns true; any other id goes to the base class.
        int id = menuItem.getItemId();
        if (id == R.id.add_notebook) {
            LOGGER.info("coop_space: add_notebook btn is clicked.");
            createNoteBook();
            return true;
        } else if (id == R.id.cooperation_space_detail_trash) {
            LOGGER.info("coop_space: cooperation_space_detail_trash btn is clicked.");
            CooperationSpaceTrashActivity.start(getContext(), mCoSpaceId, mCoSpaceName);
            return true;
        } else if (id == R.id.cooperation_space_setting) {
            LOGGER.info("coop_space: cooperation_space_setting btn is clicked.");
            ((CooperationSpaceDetailActivity) mActivity).showSpaceSetting();

            return true;
        }else if (id == R.id.search) {
            LOGGER.info("coop_space: search btn is clicked.");
            // Opens space-wide search with no notebook scope and the search hint text.
            CooperationSearchActivity.start(getContext(), mCoSpaceId, mCoSpaceName, null, getString(R.string.search_note_or_notebooks));
            return true;
        } else if(id == R.id.delete_cooperation_space){
            LOGGER.info("coop_space: delete_cooperation_space btn is clicked.");
            // Deletion asks for confirmation first; only the positive button sends expungeSpace.
            // On success the activity finishes, because the space no longer exists.
            new ENAlertDialogBuilder(mActivity).setTitle(R.string.co_space_dialog_delete_title)
                    .setMessage(R.string.co_space_dialog_delete_content)
                    .setPositiveButton(R.string.co_space_dialog_delete_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LOGGER.info("coop_space: del Cooperation Space");
                            CoSpaceRequest.Companion.getInstance().expungeSpace(new String[]{mCoSpaceId}, new IRetrofitCallback() {

                                @Override
                                public void success() {
                                    LOGGER.info("coop_space: 删除协作空间成功");
                                    GATracker.trackEvent("SPACE", "Delete_Square_Page", "Delete_Space_Success");
                                    if(getActivity() != null){
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void failed(@Nullable ExceptionHandler.ResponseThrowable errorResult) {
                                    LOGGER.info("coop_space: 删除协作空间失败 " + errorResult.getMessage());
                                    SpaceErrorToastUtils.errorToast(errorResult.getCode());
                                }
                            });
                        }
                    }).setNegativeButton(R.string.cancel,null).create().show();
            return true;
        }else if(id == R.id.restore_cooperation_space){
            LOGGER.info("coop_space: restore_cooperation_space btn is clicked.");
            // Restore runs without confirmation. On success it shows a toast and finishes this
            // trash-view page.
            CoSpaceRequest.Companion.getInstance().restoreSpace(new String[]{mCoSpaceId}, new IRetrofitCallback() {
                @Override
                public void success() {
                    LOGGER.info("coop_space: 还原协作空间成功");
                    ToastUtils.showToast(R.string.space_content_restored);
                    GATracker.trackEvent("SPACE", "Return_Square_Page", "Return_Space_Success");
                    if(getActivity() != null){
                        getActivity().finish();
                    }
                }

                @Override
                public void failed(@NotNull ExceptionHandler.ResponseThrowable errorResult) {
                    LOGGER.info("coop_space: 还原协作空间失败 " + errorResult.getMessage());
                    // Error code 11035 opens the space-count paywall with the restore message. For
                    // other codes, SpaceErrorToastUtils runs first, and the generic failure toast
                    // is shown only when it returns false.
                    if(errorResult.getCode() == 11035){
                        CooperationSpacePaywallActivity.start(getContext(),CoSpacePaywallType.PAY_WALL_TYPE_SPACE_COUNT,R.string.co_space_pay_wall_space_restore_toast_for_premium);

                    }else if(!SpaceErrorToastUtils.errorToast(errorResult.getCode())){
                        ToastUtils.showToast(R.string.failed_to_restore);
                    }
                }
            });

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mCreateNoteView != null && mCreateNoteView.isShow()) {
            mCreateNoteView.dismiss();
            return true;
        } else if (mCreateNoteView != null && mCreateNoteView.isShownQbcl()) {
            mCreateNoteView.dismissQbcl();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    @Override
    public int getDialogId() {
        return 6150;
    }

    @Override
    public String getTitleText() {
        // Returns mCoSpaceName, which loadData updates whenever the space name emits.
        return mCoSpaceName;
    }

    /**
     * Switches the fragment to the space named in a new intent by taking its id and name from the
     * extras, then reloads. It acts only when the fragment has arguments. mCoSpaceHideSkittle and
     * mIsActiveEnter keep their values from onCreate.
     */
    public void handleNewIntent(Intent intent) {
        if (getArguments() != null) {
            mCoSpaceId = intent.getStringExtra("co_space_id");
            mCoSpaceName = intent.getStringExtra("co_space_name");
            loadData();
        }
    }

    public final String getSpaceId() {
        return mCoSpaceId;
    }


    /**
     * Builds the dialog lazily once. OK starts a sync, so local data reflects the removal,
     * dismisses the dialog and finishes the activity.
     */
    public final void showDeletedDialog() {

        if (mDeletedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setPositiveButton(R.string.space_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SyncService.startSync(new SyncService.SyncOptions(), "CooperationSpaceDetailFragment onCoDataRefresh.");
                    dialog.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            builder.setTitle(R.string.space_no_access);
            builder.setMessage(R.string.space_no_permission_or_deleted);
            mDeletedDialog = builder.create();
        }

        // Avoids calling show again while the dialog is already visible, for example when several
        // removal events arrive together.
        if (mDeletedDialog.isShowing()) {
            return;
        }
        mDeletedDialog.show();
    }


    /**
     * Prefers the account's view-note intent. When that is null, it falls back to an explicit
     * VIEW_NOTE intent to the standalone note activity with CLEAR_TOP. Trash view marks the note
     * as deleted; otherwise the current role is passed. The space id is always added.
     */
    public void showNote(String guid) {
        Intent intent;
        intent = Global.accountManager().getAccount().notes().getViewNoteIntent(guid, true);
        if (intent == null) {
            intent = new Intent("com.obnevio.everconnection.action.VIEW_NOTE");
            intent.setClass(getActivity(), NavigationManager.NoteView.getAloneActivityClass());
            intent.putExtra("note_guid", guid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (mCoSpaceHideSkittle) {
            intent.putExtra("DELETED_NOTE", true);
        } else {
            intent.putExtra("CO_SPACE_ROLE", mRole);
        }

        intent.putExtra("EXTRA_CO_SPACE_ID", mCoSpaceId);
        startActivity(intent);

    }

    public int mMemberCount;

    /**
     * Builds one chain: the space name updates the titles, then the member list updates the
     * header, then the notebook and note lists are zipped and stored. When the chain completes,
     * the list is rebuilt and ownership is fetched. Each new emission of an upstream stream runs
     * the later steps again.
     */
    public final void loadData() {

        // Holds the fragment lock while the chain is assembled and subscribed. Emissions delivered
        // asynchronously run outside it.
        synchronized (this) {

            // Only spaces that were active on entry are re-checked. A value of 0 or -1 shows the
            // no-access dialog and skips the rest of the reload.
            if (mIsActiveEnter == 1) {
                // 判断空间是否已删除或无权访问
                int is_active = new CoSpaceHelper().getIsActiveBySpaceId(mCoSpaceId).blockingFirst();
                if (is_active == 0 || is_active == -1) {
                    showDeletedDialog();
                    return;
                }
            }

            CoSpaceHelperWrapper.INSTANCE.getSpaceNameBySpaceId(mCoSpaceId)
                    .doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(final String spaceName) throws Exception {
                            // Updates the title in four places: the base screen title, the
                            // toolbar, the collapsing toolbar and the host activity's name field.
                            mScreenTitle = spaceName;
                            mCoSpaceName = spaceName;
                            setScreenTitle(mScreenTitle);
                            mToolbar.setTitle(mScreenTitle);
                            if (mCollapsingToolbar != null) {
                                mCollapsingToolbar.setTitle(mScreenTitle);
                            }
                            if (getActivity() != null && getActivity() instanceof CooperationSpaceDetailActivity) {
                                ((CooperationSpaceDetailActivity) getActivity()).mCoSpaceName = spaceName;
                            }

                        }
                    }).flatMap(new Function<String, ObservableSource<List<CoSpaceMember>>>() {
                @Override
                public ObservableSource<List<CoSpaceMember>> apply(String s) throws Exception {
                    return CoSpaceMemberHelperWrapper.INSTANCE.listCoSpaceMemberBySpaceId(mCoSpaceId);
                }
            }).doOnNext(new Consumer<List<CoSpaceMember>>() {
                @Override
                public void accept(List<CoSpaceMember> coSpaceMembers) throws Exception {
                    // Without a context the header update is skipped. The chain still continues to
                    // the lists.
                    if (getContext() == null) {
                        return;
                    }

                    mMemberCountTv.setVisibility(View.VISIBLE);
                    mMemberCount = coSpaceMembers.size();
                    // Exactly one member (the user alone) shows the "add member" text. Any other
                    // count uses the plural format with N set to the size.
                    String memberDesc = mMemberCount == 1 ?
                            getString(R.string.co_space_add_member_desc) :
                            plurr.format(R.string.co_space_member_count, "N", String.valueOf(coSpaceMembers.size()));
                    mMemberCountTv.setText(memberDesc);

                    int[] memberAvatars = new int[]{R.id.avatar_img_1, R.id.avatar_img_2, R.id.avatar_img_3};
                    // Fills the avatar slots in order and hides unused ones. For example, with 2
                    // members slots 1 and 2 show avatars and slot 3 is hidden. Views are looked up
                    // through the activity.
                    for (int i = 0; i < MAX_MEMBER_IMG_COUNT; i++) {
                        AvatarImageView img = null;
                        if (getActivity() != null) {
                            img = getActivity().findViewById(memberAvatars[i]);
                        }
                        if (img != null) {
                            if (i < coSpaceMembers.size()) {
                                img.setVisibility(View.VISIBLE);
                                img.setUrl(coSpaceMembers.get(i).getAvatarUrl());
                            } else {
                                img.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (getActivity() != null) {
                        TextView memberCountDesc = getActivity().findViewById(R.id.member_count_desc);
                        // With more than three members, the total is shown next to the avatars.
                        // For example, 5 members gives three avatars plus "5".
                        if (coSpaceMembers.size() > MAX_MEMBER_IMG_COUNT) {
                            memberCountDesc.setVisibility(View.VISIBLE);
                            memberCountDesc.setText(String.valueOf(coSpaceMembers.size()));
                        } else {
                            memberCountDesc.setVisibility(View.GONE);
                        }
                    }
                }
            }).flatMap(new Function<List<CoSpaceMember>, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(List<CoSpaceMember> coSpaceMembers) throws Exception {
                    Observable<List<CooperationSpaceNoteItemInfo>> coSpaceDetailNotebooksObservable = mCoSpaceHideSkittle ? CoSpaceNotebookHelperWrapper.INSTANCE.listInTrashSpaceNotebookDetail(mCoSpaceId, false)
                            : CoSpaceNotebookHelperWrapper.INSTANCE.listValidSpaceNotebookDetail(mCoSpaceId);

                    Observable<List<CooperationSpaceNoteItemInfo>> coSpaceDetailNotesObservable = mCoSpaceHideSkittle ? CoSpaceNoteHelperWrapper.INSTANCE.listInTrashSpaceNoteDetail(mCoSpaceId, false) :
                            CoSpaceNoteHelperWrapper.INSTANCE.listValidSpaceNoteDetailBySpaceId(mCoSpaceId);


                    // zip pairs each notebook emission with the note emission at the same index. A
                    // null list keeps the previous value. The Boolean result carries no data.
                    return Observable.zip(coSpaceDetailNotebooksObservable, coSpaceDetailNotesObservable, new BiFunction<List<CooperationSpaceNoteItemInfo>, List<CooperationSpaceNoteItemInfo>, Boolean>() {
                        @Override
                        public Boolean apply(List<CooperationSpaceNoteItemInfo> notebooks, List<CooperationSpaceNoteItemInfo> notes) throws Exception {


                            if (notebooks != null) {
                                coSpaceNotebooks = notebooks;
                            }

                            if (notes != null) {
                                coSpaceNotes = notes;
                            }

                            return true;
                        }
                    });
                }
            }).doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    // Runs only when the whole chain completes. The list is rebuilt from the
                    // stored lists first, and then ownership is fetched, which leads to
                    // refreshRole.
                    notifyDataSetChanged();
                    loadDataSpaceOwner();
                }
            }).subscribe();


        }

    }

    /**
     * Asks a presenter created without a view whether the current user owns this space.
     * refreshRole runs on both success and failure, so role-dependent UI is always refreshed after
     * a load.
     */
    public final void loadDataSpaceOwner() {
        CooperationSpaceMemberPresenter mPresenter = new CooperationSpaceMemberPresenter(null);
        mPresenter.getIsSpaceOwner(getSpaceId(), new IRetrofitAnyCallback() {
            @Override
            public void success(@NotNull Object... obj) {

                mIsSpaceOwner = (boolean) obj[0];
                refreshRole();
            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable error) {
                SpaceErrorToastUtils.errorToast(error.getCode());
                refreshRole();
            }
        });
    }

    public void loadingShow() {
        // Shows the refresh spinner. onCoNotesRefresh hides it again through loadingDismiss.
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setRefreshing(true);
        }
    }

    /**
     * Rebuilds the whole list from the two source lists. It sorts them in place by mSortWay, adds
     * a header plus rows (or a header plus a placeholder) for each section, notifies the adapter
     * and saves the sort mode. Every data or sort change ends here.
     */
    public final void notifyDataSetChanged() {


        // Skips the rebuild while the fragment is not added.
        if (!isAdded()) {
            return;
        }


        // 0：按更新时间，1：按创建时间，其他：按标题
        if (coSpaceNotebooks != null) {
            // Sorts in place. For example, with mSortWay 0 and update times 300, 100 and 200, the
            // order becomes 300, 200, 100.
            Collections.sort(coSpaceNotebooks, new Comparator<CooperationSpaceNoteItemInfo>() {
                @Override
                public int compare(CooperationSpaceNoteItemInfo bn1, CooperationSpaceNoteItemInfo bn2) {

                    if (mSortWay == 0) {
                        return Long.compare(bn2.updateTime, bn1.updateTime);
                    } else if (mSortWay == 1) {
                        return Long.compare(bn2.createTime, bn1.createTime);
                    } else {
                        // Title comparison uses a Collator for the Chinese locale, obtained on
                        // each comparison.
                        return Collator.getInstance(Locale.CHINA).compare(bn1.title, bn2.title);
                    }
                }
            });
        }

        if (coSpaceNotes != null) {
            // The notes use the same three sort rules as the notebooks.
            Collections.sort(coSpaceNotes, new Comparator<CooperationSpaceNoteItemInfo>() {
                @Override
                public int compare(CooperationSpaceNoteItemInfo bn1, CooperationSpaceNoteItemInfo bn2) {

                    if (mSortWay == 0) {
                        return Long.compare(bn2.updateTime, bn1.updateTime);
                    } else if (mSortWay == 1) {
                        return Long.compare(bn2.createTime, bn1.createTime);
                    } else {
                        return Collator.getInstance(Locale.CHINA).compare(bn1.title, bn2.title);
                    }
                }
            });
        }


        mItems.clear();
        CooperationSpaceDescInfo spaceNotebooksDescInfo = new CooperationSpaceDescInfo();
        // Fixed values 1 and 2 tell the notebooks header apart from the notes header.
        spaceNotebooksDescInfo.hashCode = 1;
        boolean isSpaceNotebooksEmpty = (coSpaceNotebooks == null ? 0 : coSpaceNotebooks.size()) == 0;

        boolean isSpaceNotesEmpty = (coSpaceNotes == null ? 0 : coSpaceNotes.size()) == 0;

        if (isSpaceNotebooksEmpty) {
            spaceNotebooksDescInfo.title = getString(R.string.notebook);
            // Only the notebooks header ever has a sort button. With no notebooks, it still shows
            // the button when there are notes to sort.
            spaceNotebooksDescInfo.hasSortBtn = !isSpaceNotesEmpty;
            spaceNotebooksDescInfo.sortWay = mSortWay;

            mItems.add(spaceNotebooksDescInfo);
            CoSpaceBlankInfo coSpaceBlankInfo = new CoSpaceBlankInfo();
            coSpaceBlankInfo.desc = getString(R.string.fill_space_with_many_ways);
            coSpaceBlankInfo.subDesc = getString(R.string.create_or_move_notebooks_in_spaces);
            coSpaceBlankInfo.mBtnDesc = getString(R.string.create_a_notebook);
            coSpaceBlankInfo.mOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createNoteBook();
                }
            };
            mItems.add(coSpaceBlankInfo);
        } else {
            // The title shows the count in full-width parentheses. For example, 3 notebooks give
            // the notebook label followed by "（3）".
            spaceNotebooksDescInfo.title = getString(R.string.notebook) + "（" + (coSpaceNotebooks == null ? 0 : coSpaceNotebooks.size()) + "）";
            spaceNotebooksDescInfo.hasSortBtn = true;
            spaceNotebooksDescInfo.sortWay = mSortWay;
            mItems.add(spaceNotebooksDescInfo);
            LOGGER.info("coop_space: ----------- notebook ----------");
            if (coSpaceNotebooks != null) {
                for (int i = 0; i < coSpaceNotebooks.size(); i++) {
                    // Each notebook row stores the total number of notebooks and its own position,
                    // for use by the row binder.
                    coSpaceNotebooks.get(i).notebookCount = coSpaceNotebooks.size();
                    coSpaceNotebooks.get(i).notebookCurrentPosition = i;
                }
                mItems.addAll(coSpaceNotebooks);
            }
        }


        CooperationSpaceDescInfo spaceNotesDescInfo = new CooperationSpaceDescInfo();
        spaceNotesDescInfo.hashCode = 2;


        if (isSpaceNotesEmpty) {
            spaceNotesDescInfo.title = getString(R.string.notes);
            spaceNotesDescInfo.hasSortBtn = false;
            mItems.add(spaceNotesDescInfo);
            CoSpaceBlankInfo coSpaceBlankInfo = new CoSpaceBlankInfo();
            coSpaceBlankInfo.desc = getString(R.string.fill_space_with_many_ways);
            coSpaceBlankInfo.subDesc = getString(R.string.create_or_move_notes_in_spaces);
            coSpaceBlankInfo.mBtnDesc = getString(R.string.create_a_note);
            coSpaceBlankInfo.mOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The notes placeholder button starts a new text note inside this space.
                    Intent noteIntent = SkittlesController.getNewNoteIntent(getContext(), new Intent(), NoteType.TEXT, false, mCoSpaceId, null);
                    startActivity(noteIntent);
                }
            };
            mItems.add(coSpaceBlankInfo);
        } else {
            spaceNotesDescInfo.title = getString(R.string.notes) + "（" + (coSpaceNotes == null ? 0 : coSpaceNotes.size()) + "）";
            spaceNotesDescInfo.hasSortBtn = false;
            mItems.add(spaceNotesDescInfo);
            LOGGER.info("coop_space: ------------- note --------");
            if (coSpaceNotes != null) {
                mItems.addAll(coSpaceNotes);
            }
        }

        // The row binder gets the current sort mode before the adapter rebinds the rows.
        mCooperationSpaceDetailItemBinder.setSortType(mSortWay);
        mSpaceTrashListAdapter.notifyDataSetChanged();


        if (getContext() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The sort mode is saved on every rebuild, so the last choice is used the next time
            // onCreate runs.
            sharedPreferences.edit().putInt(CO_SPACE_DETAIL_SORT_KEY, mSortWay).apply();
        }

    }

    /**
     * 点击空间新增笔记本
     */
    public final void createNoteBook() {

        // Asks for a notebook name in a dialog and sends the create request to the server. A
        // successful create reloads through loadData.
        ENAlertDialogBuilder builder = DialogUtil.getENAlertDialogBuilder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.notebook_new_dialog, null);
        final EditText nameEt = (EditText) dialogView.findViewById(R.id.name);
        builder.setView(dialogView);
        builder.setTitle(R.string.new_notebook);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                String name = nameEt.getText().toString();
                // An empty name shows the notebook-name error dialog and sends no request. A name
                // made only of spaces is not empty and is sent.
                if (TextUtils.isEmpty(name)) {
                    NotebookRenameUtil.makeNBErrorDialog(getActivity(), 0, 0).show();
                    return;
                }
                CoSpaceNoteRequest.Companion.getInstance().createNotebook(mCoSpaceId, name, new IRetrofitCallback() {
                    @Override
                    public void success() {
                        LOGGER.info("coop_space: notebook is created. spaceId : " + mCoSpaceId + " name : " + name);
                        GATracker.trackEvent("SPACE", "Create_Space_Page", "Create_NoteBook_Success");
                        loadData();
                    }

                    @Override
                    public void failed(@Nullable ExceptionHandler.ResponseThrowable errorResult) {
                        if(errorResult == null) {
                            return;
                        }
                        // Error codes 11030 and 11021 show the duplicate-name toast, 1002 shows
                        // the network toast, and 11005 raises the auth notification when a context
                        // exists. Any other code goes to SpaceErrorToastUtils.
                        if (errorResult.getCode() == 11030 || errorResult.getCode() == 11021) {
                            ToastUtils.showToast(R.string.co_space_notebook_name_repeated);
                        } else if (errorResult.getCode() == 1002) {
                            ToastUtils.showToast(R.string.co_space_net_error);
                        } else if (errorResult.getCode() == 11005 && getContext() != null) {
                            NotificationUtil.notifyAuthError(getContext(), getAccount());
                        } else {
                            SpaceErrorToastUtils.errorToast(errorResult.getCode());
                        }
                        LOGGER.info("coop_space: failed to create notebook. spaceId : " + mCoSpaceId + " name : " + name + " msg : " + errorResult.getMessage() + " errorCode : " + errorResult.getCode());
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onSortByUpdateTime() {
        // Each sort callback sets the mode and rebuilds the list; the rebuild also saves the mode.
        mSortWay = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onSortByCreateTime() {
        mSortWay = 1;
        notifyDataSetChanged();
    }

    @Override
    public void onSortByName() {
        mSortWay = 2;
        notifyDataSetChanged();
    }

    @Override
    public void resetPullToRefreshEndPosition() {
        // Resets the pull-to-refresh indicator's end position to the default offset.
        LOGGER.info("coop_space: resetPullToRefreshEndPosition");
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setProgressViewEndTarget(true, getPullToRefreshEndPosition());
        }
    }

    @Override
    public int getPullToRefreshEndPosition() {
        return CustomSwipeRefreshLayout.DEFAULT_OFFSET;
    }

    public void loadingDismiss() {
        // Stops the refresh spinner started by loadingShow or by a pull gesture.
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setRefreshing(false);
        }
    }
}
