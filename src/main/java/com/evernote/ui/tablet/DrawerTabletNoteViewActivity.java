/*
 * Hosts a note view as the main fragment beside a left note list built from the launching intent.
 * When the intent carries a KEY extra, the left pane is a search result list whose arguments are
 * all the intent extras; otherwise it is a plain note list. Either list is preselected from the
 * GUID and POSITION extras. Intents aimed at the note view activity go to the existing main
 * fragment instead of opening a new screen, and dialog ids are routed to whichever pane owns them.
 */
package com.evernote.ui.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.DrawerMultiTabAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.util.IntentUtil;

public class DrawerTabletNoteViewActivity extends DrawerMultiTabAbstractActivity {

    public static final Logger LOGGER = Logger.getLogger(DrawerTabletNoteViewActivity.class.getSimpleName());

    public static class SearchResultsListLeftFragment extends SearchResultsListFragment {
        public static SearchResultsListLeftFragment newInstance(final DrawerTabletNoteViewActivity activity,
                                                                Bundle searchParams) {
            final SearchResultsListLeftFragment resultsListFragment = new SearchResultsListLeftFragment();
            // When a search update reports zero notes, the list tells the activity it has finished
            // by sending an ACTION_FRAGMENT_FINISHED intent; a null helper is ignored.
            resultsListFragment.setNoteListListener(new NoteListFragment.NoteListListener() {
                @Override
                public int noteListUpdated(NotesHelper helper, int unlockCount, String title) {
                    if (helper != null) {
                        if (helper.getCount() == 0) {
                            activity.handleFragmentAction(resultsListFragment, new Intent("ACTION_FRAGMENT_FINISHED"));
                        }
                    }
                    return -1;
                }
            });
            resultsListFragment.setArguments(searchParams);

            return resultsListFragment;
        }

        @Override
        public int getDialogId() {
            return 2100;
        }

        @Override
        public String createSearchQueryKey() {
            // Reads the same KEY extra whose presence made createLeftFrag pick this fragment,
            // because its arguments are the launching intent's extras.
            return getArguments().getString("KEY");
        }

        @Override
        public String getSearchString() {
            return getArguments().getString("EXTRA_KEY");
        }

        @Override
        public boolean isShowRefinedSearch() {
            return false;
        }

        @Override
        public void assertOwnerActivityOnAttach(Activity activity) {
        }

        @Override
        public void onSearchResultReceived(String searchGuid) {}

        @Override
        public void updateActivityOnInit() {}

        @Override
        public void updateActivityOnResume() {}
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NoteViewFragment();
    }

    @Override
    public EvernoteFragment createLeftFrag() {
        Intent intent = getIntent();
        String notebookGuid = null;
        // pos stays 0 only when there is no intent; an intent without a POSITION extra gives -1.
        int pos = 0;
        String key = null;

        Bundle args = null;
        Intent listInfo = null;
        if (intent != null) {
            notebookGuid = intent.getStringExtra("GUID");
            pos = intent.getIntExtra("POSITION", -1);
            key = intent.getStringExtra("KEY");
            args = intent.getExtras();
            listInfo = intent.getParcelableExtra("NOTE_LIST_INFO");
        }

        NoteListFragment leftFrag;
        if (key != null) {
            leftFrag = SearchResultsListLeftFragment.newInstance(this, args);
        } else {
            leftFrag = NoteListFragment.newInstance();
        }
        // Selection highlighting marks the note shown on the right by its position and notebook
        // GUID. listInfo is null when the intent or its NOTE_LIST_INFO extra is missing.
        leftFrag.setSelectedStateEnabled(true);
        leftFrag.setSelectedPosition(pos, notebookGuid);
        leftFrag.handleIntent(listInfo);

        return leftFrag;
    }

    @Override
    public void handleFragmentAction(Fragment sourceFragment, Intent result, int resultCode, Bundle arguments) {
        // This screen already shows a note view, so a request to open one goes to the existing
        // main fragment; every other action takes the base class path.
        if (IntentUtil.isIntentClassEqualToClass(result, NavigationManager.NoteView.getActivityClass())) {
            mMainFragment.handleIntent(result);
        } else {
            super.handleFragmentAction(sourceFragment, result, resultCode, arguments);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Each id goes only to the pane that owns it. If that pane returns null, or neither pane
        // owns the id, the base class builds the dialog.
        if (mMainFragment != null && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mMainFragment)) {
            Dialog dialog = mMainFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        } else if (mLeftFrag != null && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mLeftFrag)) {
            Dialog dialog = mLeftFrag.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }
    @Override
    public void setLayoutParams(int focusedContent, Bundle onSaveInstanceState){
        Intent intent = getIntent();
        if (intent != null){
            // Read before calling super so the base layout sees it. It defaults to showing the
            // left pane, and without an intent the inherited value stays.
            mShowLeftFrag = intent.getBooleanExtra("SHOW_LEFT_FRAGMENT", true);
        }
        super.setLayoutParams(focusedContent, onSaveInstanceState);
    }

    @Override
    public String getGAName() {
        return "DrawerTabletNoteViewActivity";
    }
}
