package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Hosts CooperationSearchFragment, searching one space, or one notebook of it when a notebook guid
 * is given, and copies the launch extras into the fragment arguments.
 */
public class CooperationSearchActivity extends EvernoteFragmentActivity {

    public static final String CO_SPACE_SEARCH_HINT = "co_space_search_hint";

    @Override
    public EvernoteFragment createFragment() {
        CooperationSearchFragment searchFragment = new CooperationSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CooperationSpaceDetailActivity.CO_SPACE_ID, getIntent().getStringExtra(CooperationSpaceDetailActivity.CO_SPACE_ID));
        bundle.putString(CooperationSpaceDetailActivity.CO_SPACE_NAME, getIntent().getStringExtra(CooperationSpaceDetailActivity.CO_SPACE_NAME));
        bundle.putString(CooperationSpaceDetailActivity.CO_NOTEBOOK_GUID, getIntent().getStringExtra(CooperationSpaceDetailActivity.CO_NOTEBOOK_GUID));
        // Left out when no hint was given, so the fragment falls back to its default hint.
        if (getIntent().hasExtra(CO_SPACE_SEARCH_HINT)) {
            bundle.putString(CO_SPACE_SEARCH_HINT, getIntent().getStringExtra(CO_SPACE_SEARCH_HINT));
        }
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * @param notebookGuid null searches the whole space.
     * @param hint         hint of the search field; null keeps the fragment's default.
     */
    public static void start(Context context, String spaceId, String spaceName, String notebookGuid, String hint) {
        Intent intent = new Intent(context, CooperationSearchActivity.class);
        intent.putExtra(CooperationSpaceDetailActivity.CO_SPACE_ID, spaceId);
        intent.putExtra(CooperationSpaceDetailActivity.CO_SPACE_NAME, spaceName);
        intent.putExtra(CooperationSpaceDetailActivity.CO_NOTEBOOK_GUID, notebookGuid);
        if (hint != null) {
            intent.putExtra(CO_SPACE_SEARCH_HINT, hint);
        }
        context.startActivity(intent);
    }

    @Override
    public String getGAName() {
        return "CooperationSearchActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
