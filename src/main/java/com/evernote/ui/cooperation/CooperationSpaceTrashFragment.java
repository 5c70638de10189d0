/*
 * Shows the trashed notebooks and notes of one cooperation space and lets the user empty that
 * trash. onCreate reads the space id and name from the arguments, finishes the host when the id is
 * empty, and reads the saved sort mode. onCreateView connects a MultiTypeAdapter to the shared
 * mItems list. Each onResume calls loadData, which combines the trashed notebook and note lists,
 * sorts each one, puts a header row before each non-empty list and replaces the contents of
 * mItems. It then refreshes the adapter, the empty-state view and the options menu. The
 * clear-trash item is visible only while mItems has rows; confirming it asks the server to expunge
 * the trash, then syncs and reloads.
 */
package com.evernote.ui.cooperation;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.cooperation.itemview.CooperationSpaceDescBinder;
import com.evernote.ui.cooperation.itemview.CooperationSpaceDetailItemBinder;
import com.evernote.ui.cooperation.model.CooperationSpaceDescInfo;
import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNotebookHelperWrapper;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.jetbrains.annotations.NotNull;

public class CooperationSpaceTrashFragment  extends EvernoteFragment {

    public RecyclerView mTrashList;
    public String mSpaceId;
    public String mSpaceName;

    /**
     * Backing list handed to the adapter through setItems. loadData replaces its contents in
     * place, so the adapter keeps pointing at the same list object.
     */
    public Items mItems = new Items();
    public MultiTypeAdapter mSpaceTrashListAdapter = new MultiTypeAdapter();

    public ViewStub mTrashEmptyStateStub;

    /**
     * Sort mode. 0 orders by update time, newest first. 1 orders by creation time, newest first.
     * Any other value orders by title using a Chinese-locale collator.
     */
    public int mSortWay;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mSpaceId = getArguments().getString("co_space_id");
            mSpaceName = getArguments().getString("co_space_name");
        }

        // The page view is tracked before the empty-id check, so it is logged even when the host
        // is then finished.
        GATracker.trackEvent("SPACE", "Space_Trash_Page", "ShowPage");

        // An empty or missing space id closes the host activity, but onCreate still goes on to
        // read the sort mode.
        if(TextUtils.isEmpty(mSpaceId)){
            if(getActivity() != null){
                getActivity().finish();
            }
        }

        // Defaults to 0, newest update first, when no value has been stored.
        mSortWay = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("co_space_detail_sort_key",0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cooperation_space_trash_activity, container, false);
        setToolbar((Toolbar) view.findViewById(com.obnevio.album.R.id.toolbar));

        mTrashList = view.findViewById(R.id.cooperation_space_trash_list);
        mTrashEmptyStateStub = view.findViewById(R.id.trash_empty);
        // Header rows (CooperationSpaceDescInfo) and item rows (CooperationSpaceNoteItemInfo) each
        // get their own binder, so one list can mix both kinds of row.
        mSpaceTrashListAdapter.register(CooperationSpaceDescInfo.class,new CooperationSpaceDescBinder());
        // With stable ids, RecyclerView tells rows apart by the ids the binders report rather than
        // by their position.
        mSpaceTrashListAdapter.setHasStableIds(true);
        CooperationSpaceDetailItemBinder itemBinder = new CooperationSpaceDetailItemBinder();
        itemBinder.setOnItemViewOperatedListener(new CooperationSpaceDetailItemBinder.OnNoteItemViewOperatedListener() {
            @Override
            public void onItemViewClick(CooperationSpaceNoteItemInfo itemView) {
                // type 0 is a notebook, type 1 is a note
                if (itemView.type == 0) {
                    // A trashed notebook opens its notes screen, and the final true hides the
                    // skittle there.
                    CooperationSpaceNotesActivity.start(getContext(),itemView.mSpaceId,itemView.mSpaceName,itemView.mGuid,itemView.title,true);
                } else if (itemView.type == 1) {
                    // Rows with any other type value do nothing on click.
                    showNote(itemView.mGuid);
                }
            }
        });
        mSpaceTrashListAdapter.register(CooperationSpaceNoteItemInfo.class, itemBinder);
        // The adapter keeps a reference to mItems, so later changes to mItems only need a notify
        // call.
        mSpaceTrashListAdapter.setItems(mItems);
        mTrashList.setLayoutManager(new LinearLayoutManager(getContext()));
        mTrashList.setAdapter(mSpaceTrashListAdapter);
        return view;
    }




    /**
     * Builds the full trash list for mSpaceId from two sources and publishes it to the adapter.
     */
    public final void loadData(){
        // Both queries are keyed by mSpaceId. zip pairs their first emissions, so the merge runs
        // only once both lists have arrived.
        Observable<List<CooperationSpaceNoteItemInfo>> splitNotebookObservable = CoSpaceNotebookHelperWrapper.INSTANCE.listInTrashSpaceNotebookDetail(mSpaceId);
        Observable<List<CooperationSpaceNoteItemInfo>> splitNoteObservable = CoSpaceNoteHelperWrapper.INSTANCE.listInTrashSpaceNoteDetail(mSpaceId);

        Observable.zip(splitNotebookObservable, splitNoteObservable, new BiFunction<List<CooperationSpaceNoteItemInfo>, List<CooperationSpaceNoteItemInfo>, List>() {
                    @Override
                    public List apply(List<CooperationSpaceNoteItemInfo> cooperationSpaceNoteItemInfos, List<CooperationSpaceNoteItemInfo> cooperationSpaceNoteItemInfos2) throws Exception {
                        // A raw List, because it holds header objects and item objects together.
                        List targetList = new ArrayList<>();
                        // A null list is skipped for sorting and output alike, exactly as an empty
                        // list is.
                        if (cooperationSpaceNoteItemInfos != null) {
                            Collections.sort(cooperationSpaceNoteItemInfos, new Comparator<CooperationSpaceNoteItemInfo>() {
                                @Override
                                public int compare(CooperationSpaceNoteItemInfo o1, CooperationSpaceNoteItemInfo o2){
                                    if (mSortWay == 0){
                                        // Newest first. With o1 at 200 and o2 at 100 the result is
                                        // -1, so o1 comes first.
                                        return Long.compare(o2.updateTime, o1.updateTime);
                                    }else if (mSortWay == 1){
                                        return Long.compare(o2.createTime, o1.createTime);
                                    }else{
                                        return Collator.getInstance(Locale.CHINA).compare(o1.title, o2.title);
                                    }
                                }
                            });
                        }
                        if (cooperationSpaceNoteItemInfos2 != null) {
                            Collections.sort(cooperationSpaceNoteItemInfos2, new Comparator<CooperationSpaceNoteItemInfo>() {
                                @Override
                                public int compare(CooperationSpaceNoteItemInfo o1, CooperationSpaceNoteItemInfo o2){
                                    if (mSortWay == 0){
                                        return Long.compare(o2.updateTime, o1.updateTime);
                                    }else if (mSortWay == 1){
                                        return Long.compare(o2.createTime, o1.createTime);
                                    }else{
                                        return Collator.getInstance(Locale.CHINA).compare(o1.title, o2.title);
                                    }
                                }
                            });
                        }
                        // Notebooks always come before notes. For example, three notebooks give a
                        // header made of the notebook string plus "（3）", followed by the three
                        // sorted notebooks.
                        if (cooperationSpaceNoteItemInfos != null && cooperationSpaceNoteItemInfos.size() > 0) {
                            CooperationSpaceDescInfo cooperationSpaceDescInfo = new CooperationSpaceDescInfo();
                            cooperationSpaceDescInfo.title = getString(R.string.notebook) + "（" + cooperationSpaceNoteItemInfos.size() + "）";
                            // Headers in the trash view show no sort button.
                            cooperationSpaceDescInfo.hasSortBtn = false;
                            // The fixed values 1 for the notebook header and 2 for the note header
                            // tell the two headers apart.
                            cooperationSpaceDescInfo.hashCode = 1;
                            targetList.add(cooperationSpaceDescInfo);
                            targetList.addAll(cooperationSpaceNoteItemInfos);
                        }
                        if (cooperationSpaceNoteItemInfos2 != null && cooperationSpaceNoteItemInfos2.size() > 0) {
                            CooperationSpaceDescInfo cooperationSpaceDescInfo = new CooperationSpaceDescInfo();
                            cooperationSpaceDescInfo.title = getString(R.string.notes) + "（" + cooperationSpaceNoteItemInfos2.size() + "）";
                            cooperationSpaceDescInfo.hasSortBtn = false;
                            cooperationSpaceDescInfo.hashCode = 2;
                            targetList.add(cooperationSpaceDescInfo);
                            targetList.addAll(cooperationSpaceNoteItemInfos2);
                        }
                        return targetList;
                    }
                })
                .subscribe(new Observer<List>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List list) {
                        // Clearing and then adding keeps the list object the adapter holds; the
                        // adapter is notified only later, in onComplete.
                        mItems.clear();
                        mItems.addAll(list);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        mSpaceTrashListAdapter.notifyDataSetChanged();
                        // If both sources were empty or null, mItems stays empty and the
                        // empty-state view appears.
                        if (mItems.isEmpty()) {
                            // a ViewStub can only be inflated once; setVisibility inflates it on first use
                            mTrashEmptyStateStub.setVisibility(View.VISIBLE);
                        }
                        if(getActivity() != null){
                            // Rebuilding the menu runs onPrepareOptionsMenuInternal again, so the
                            // clear item matches the new row count.
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A confirmation dialog comes first; if the user cancels, no request is sent.
        if (item.getItemId() == R.id.clear_cooperation_space_trash) {
            LOGGER.info("coop_space: clear all Cooperation Spaces btn is clicked.");
            new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.expunge_space_trash_dialog_title)
                    .setMessage(R.string.expunge_space_trash_dialog_content)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // Asks the server to expunge all trashed content of this space.
                        CoSpaceNoteRequest.Companion.getInstance().expungeTrash(mSpaceId, new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.info("coop_space: clear all Cooperation Spaces succeed.");
                                // On success, starts a sync, reloads the list and refreshes the
                                // menu so the clear item can hide.
                                SyncService.startSync(CooperationSpaceTrashFragment.this.getContext(),null,"clear coop space");
                                loadData();
                                if(getActivity() != null){
                                    getActivity().invalidateOptionsMenu();
                                }

                            }

                            @Override
                            public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                // On failure the list is left unchanged, and the error code
                                // chooses which toast is shown.
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.info("coop_space: clear all Cooperation Spaces failed. " + responseThrowable.getMessage() + " code : " + responseThrowable.getCode());
                            }
                        });
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenuInternal(@NonNull Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        MenuItem clearMenuItem = menu.findItem(R.id.clear_cooperation_space_trash);
        if(clearMenuItem != null){
            // Hidden while the list is empty, since there is nothing to clear.
            clearMenuItem.setVisible(!mItems.isEmpty());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen was on top.
        loadData();
    }

    public void showNote(String guid) {
        // Uses the account's view-note intent when one is returned; otherwise builds an explicit
        // intent to the standalone note view activity.
        Intent viewNoteIntent = Global.accountManager().getAccount().notes().getViewNoteIntent(guid, true);
        if (viewNoteIntent == null) {
            viewNoteIntent = new Intent("com.obnevio.everconnection.action.VIEW_NOTE");
            viewNoteIntent.setClass(getActivity(), NavigationManager.NoteView.getAloneActivityClass());
            viewNoteIntent.putExtra("note_guid", guid);
            // CLEAR_TOP reuses a note view already running in the task and closes the activities
            // above it.
            viewNoteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // These extras go on either intent; they mark the note as deleted and tie it to this
        // space.
        viewNoteIntent.putExtra("DELETED_NOTE", true);
        viewNoteIntent.putExtra("EXTRA_CO_SPACE_ID", mSpaceId);
        startActivity(viewNoteIntent);
    }

    @Override
    public int getDialogId() {
        return 6225;
    }

    @Override
    public String getFragmentName() {
        return "CooperationSpaceTrashFragment";
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.cooperation_space_trash_menu;
    }

    @Override
    public String getTitleText() {
        // The space name fills the placeholder in the title string, and it is null when no name
        // was passed.
        return getString(R.string.space_trash, mSpaceName);
    }
}
