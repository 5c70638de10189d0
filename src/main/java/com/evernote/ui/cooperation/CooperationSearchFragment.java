/*
 * Runs a live search inside one cooperation space, or inside one notebook when a notebook id is
 * supplied, and lists matching notes and notebooks under section headers. Each edit of the search
 * box starts a query through the space or notebook helper. The query's results are grouped into
 * the shared mItems list by buildData, and the adapter is refreshed when the query completes.
 * Pressing the keyboard's search action hides the keyboard and shows an empty-result view when
 * mItems holds nothing. That view is hidden again on the next edit.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AppAccount;
import com.evernote.messaging.MessagesAdapter;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.cooperation.itemview.CooperationSpaceResultHeaderBinder;
import com.evernote.ui.cooperation.itemview.CooperationSpaceSearchResultBinder;
import com.evernote.ui.cooperation.model.CooperationSpaceResultHeaderInfo;
import com.evernote.util.SystemService;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNotebookHelperWrapper;
import com.obnevio.cospace.module.BaseSearchInfo;
import com.obnevio.everconnection.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class CooperationSearchFragment extends EvernoteFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener{

    public RecyclerView mRv;

    /**
     * Receives this fragment as its text watcher and editor-action listener, so typing drives
     * afterTextChanged and the search key drives onEditorAction.
     */
    public EditText mSearchEt;
    /**
     * Inflated lazily, the first time a search action finds no items; mNoResultView stays null
     * until then.
     */
    public ViewStub mNoResultStub;
    public View mNoResultView;
    public ImageView mClearBtn;
    public MultiTypeAdapter mAdapter;
    public String mCoSpaceId;
    public String mCoSpaceName;
    public String mNotebookId;
    public String mHint;
    /**
     * Backing list of the adapter, holding header and result items in display order; both the
     * clear path and buildData change it in place and then notify the adapter.
     */
    public Items mItems = new Items();

    public CooperationSpaceSearchResultBinder mCooperationSpaceSearchResultBinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCoSpaceId = getArguments().getString(CooperationSpaceDetailActivity.CO_SPACE_ID);
            mCoSpaceName = getArguments().getString(CooperationSpaceDetailActivity.CO_SPACE_NAME);
            mNotebookId = getArguments().getString(CooperationSpaceDetailActivity.CO_NOTEBOOK_GUID);
            // Falls back to a built-in default hint when the caller passes none.
            mHint = getArguments().getString("co_space_search_hint", "搜索");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vgSearch = (ViewGroup) SystemService.layoutInflater(getContextThemeWrapper()).inflate(R.layout.cooperation_space_search, container, false);

        Toolbar mToolbar = vgSearch.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(mToolbar);

        mRv = vgSearch.findViewById(R.id.search_rlt_rv);
        mRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mNoResultStub = vgSearch.findViewById(R.id.no_search_result_stub);

        mAdapter = new MultiTypeAdapter();
        mAdapter.register(CooperationSpaceResultHeaderInfo.class, new CooperationSpaceResultHeaderBinder());
        // Kept in a field because afterTextChanged passes it the current keyword before each
        // query.
        mCooperationSpaceSearchResultBinder = new CooperationSpaceSearchResultBinder();
        mCooperationSpaceSearchResultBinder.setOnSearchResultItemClickListener(new CooperationSpaceSearchResultBinder.OnSearchResultItemClickListener() {
            @Override
            public void onSearchResultItemClick(int type, String guid, String title) {
                // type 1: note, type 0: notebook
                if (type == 1) {
                    showNote(getAccount(), CooperationSearchFragment.this, guid);
                } else if (type == 0) {
                    // A notebook opens its notes screen scoped to this space, using the clicked
                    // item's guid and title.
                    CooperationSpaceNotesActivity.start(getContext(), mCoSpaceId, mCoSpaceName, guid, title);
                }
            }
        });
        // Items of any other class have no binder registered, so only headers and BaseSearchInfo
        // results may go into mItems.
        mAdapter.register(BaseSearchInfo.class, mCooperationSpaceSearchResultBinder);
        mAdapter.setItems(mItems);
        mRv.setAdapter(mAdapter);

        mSearchEt = vgSearch.findViewById(R.id.search);
        mSearchEt.setHint(mHint);
        mSearchEt.addTextChangedListener(this);
        mSearchEt.setOnEditorActionListener(this);
        // Focuses the box at once so the user can start typing without tapping it.
        mSearchEt.requestFocus();

        mClearBtn = vgSearch.findViewById(R.id.clear);
        mClearBtn.setOnClickListener(this);

        return vgSearch;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher so text changes after the view is gone no longer start searches.
        mSearchEt.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clear) {
            // Clearing the text goes through afterTextChanged, which empties the list and hides
            // this button.
            mSearchEt.setText("");
        }
    }

    @Override
    public int getDialogId() {
        return 6300;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the no-result view, since its state belongs to the previous keyword.
        if(mNoResultView != null){
            mNoResultView.setVisibility(View.GONE);
        }
        // Empty text runs no query: the results and the clear button are removed instead.
        if (TextUtils.isEmpty(s.toString())) {
            mClearBtn.setVisibility(View.GONE);
            mItems.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            mClearBtn.setVisibility(View.VISIBLE);
            mCooperationSpaceSearchResultBinder.setSearchKeyWords(s.toString());
            // With no notebook id the search covers notebooks and notes of the whole space;
            // otherwise it covers only notes of that notebook.
            if (TextUtils.isEmpty(mNotebookId)) {
                CoSpaceHelperWrapper.INSTANCE.searchNotebookAndNoteBySpaceId(mCoSpaceId, s.toString()).subscribe(new Observer<List<BaseSearchInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<BaseSearchInfo> baseSearchInfos) {
                        // buildData only rebuilds mItems; the list is redrawn in onComplete.
                        buildData(baseSearchInfos);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                CoSpaceNotebookHelperWrapper.INSTANCE.searchNoteByNotebookId(mNotebookId, s.toString()).subscribe(new Observer<List<BaseSearchInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<BaseSearchInfo> baseSearchInfos) {
                        buildData(baseSearchInfos);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds mItems from one query's results: a header plus all notes first, then a header plus
     * all notebooks, each section appearing only when non-empty. Items of any other type are
     * dropped. For example, [note A, notebook B, note C] becomes [notes header, A, C, notebooks
     * header, B]. A null list leaves mItems empty.
     */
    public final void buildData(List<BaseSearchInfo> baseSearchInfos) {
        mItems.clear();
        if (baseSearchInfos == null) {
            return;
        }

        List<BaseSearchInfo> noteList = new ArrayList<>();
        List<BaseSearchInfo> notebookList = new ArrayList<>();
        for (BaseSearchInfo baseSearchInfo : baseSearchInfos) {
            // type 1: note, type 0: notebook
            if (baseSearchInfo.getType() == 1) {
                noteList.add(baseSearchInfo);
            } else if (baseSearchInfo.getType() == 0) {
                notebookList.add(baseSearchInfo);
            }
        }

        if (noteList.size() > 0) {
            CooperationSpaceResultHeaderInfo noteHeaderInfo = new CooperationSpaceResultHeaderInfo();
            noteHeaderInfo.mLogoRes = R.drawable.ic_cooperation_space_note_icon;
            noteHeaderInfo.title = getString(R.string.show_all_notes);
            mItems.add(noteHeaderInfo);
            mItems.addAll(noteList);
        }

        if (notebookList.size() > 0) {
            CooperationSpaceResultHeaderInfo notebookHeaderInfo = new CooperationSpaceResultHeaderInfo();
            notebookHeaderInfo.mLogoRes = R.drawable.ic_cooperation_space_notebook_icon;
            notebookHeaderInfo.title = getString(R.string.notebooks);
            mItems.add(notebookHeaderInfo);
            mItems.addAll(notebookList);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // The check uses whatever the latest completed query left in mItems, so an empty list
            // here shows the no-result view.
            if (mItems.isEmpty()) {
                // A ViewStub has a parent only until it is inflated, so the first empty search
                // inflates it and later ones just make the inflated view visible.
                if (mNoResultStub.getParent() != null) {
                    mNoResultView = mNoResultStub.inflate();
                } else if (mNoResultView != null) {
                    mNoResultView.setVisibility(View.VISIBLE);
                }
            }
            // Returning true consumes the search action; other actions fall through to default
            // handling.
            return true;
        }
        return false;
    }

    @Override
    public String getFragmentName() {
        return "CooperationSearchFragment";
    }

    /**
     * Opens a note by guid through an attachment opener bound to the main thread. The link carries
     * the user id of the fragment's own account, while the opener receives the account passed in.
     */
    public final void showNote(AppAccount account, EvernoteFragment fragment, String guid) {
        Handler handler = new Handler(Looper.getMainLooper());
        MessagesAdapter.AttachmentOpener opener = new MessagesAdapter.AttachmentOpener(account, fragment, handler, true);
        opener.viewNote(new NoteLinkHelper.NoteLinkInfo(guid, null, null, fragment.getAccount().getUserId()), 0);
    }

}
