/*
 * Hosts the tag-editing dialog for one note or several notes. Callers build the launch intent with
 * the static generators, which copy note GUIDs, current tags and an update flag from a NotesHelper
 * into extras. onCreate passes those extras unchanged to TagEditDialogFragment. After a
 * configuration change the restored dialog fragment is reused instead of a second one being shown.
 * The exit confirmation dialog, requested by id DLG_EXIT_CONF, finishes the activity with result
 * code 1001.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Set;

public class TagEditActivity extends EvernoteFragmentActivity {

    public static final String TAG_DIALOG_FRAGMENT = "TAG_DIALOG_FRAGMENT";

    public static final Logger LOGGER = Logger.getLogger(TagEditActivity.class);

    public static final int DLG_EXIT_CONF = 1;

    @Override
    public String getGAName() {
        return "TagEditActivity";
    }

    /**
     * Keys for the extras that the generators below put into the launch intent.
     */
    public static class Extra {
        public static final String NOTE_GUID = "GUID";

        public static final String NOTE_GUID_LIST = "NOTE_GUID_LIST";

        public static final String LINKED_NOTEBOOK_GUID = "LINKED_NOTEBOOK_GUID";

        public static final String TAG_LIST = "TAG_LIST";

        /**
         * Prefix for the per-note old tag lists in multi-note intents. The note's index in
         * NOTE_GUID_LIST is appended, giving OLD_TAGS_PREFIX_0, OLD_TAGS_PREFIX_1 and so on.
         */
        public static final String OLD_TAGS_PREFIX = "OLD_TAGS_PREFIX_";

        public static final String UPDATE_TAGS = "UPDATE_TAGS";

        public static final String NOTE_COUNT = "NOTE_COUNT";
    }

    public static class Result {
        public static final String TAGS = "TAGS";
    }

    /**
     * For bad input this returns an intent with no extras at all. onCreate then finds null extras,
     * reports it and shows no dialog.
     */
    public static Intent generateIntentForSingleNoteTagEditing(final Activity activity,
                                                               final NotesHelper helper, final int position, final boolean isLinkedNote) {

        if (helper == null || position < 0) {
            LOGGER.error("generateIntentForSingleNoteTagEditing - one or multiple params are bad; returning empty intent");
            return new Intent(activity, TagEditActivity.class);
        }

        Intent intent = new Intent(activity, TagEditActivity.class);
        intent.putExtra(Extra.NOTE_GUID, helper.getGuid(position));
        intent.putExtra(Extra.TAG_LIST, helper.getTags(position));
        intent.putExtra(Extra.UPDATE_TAGS, true);

        // Only linked notes carry the notebook GUID.
        if (isLinkedNote) {
            intent.putExtra(Extra.LINKED_NOTEBOOK_GUID, helper.getNotebookGuid(position));
        }
        return intent;
    }

    public static Intent generateIntentForMultiNoteTagEditing(final Activity activity,
                                                              final NotesHelper helper, final Set<Integer> position, final boolean isLinkedNotebook) {

        if (helper == null || position == null) {
            LOGGER.error("generateIntentForMultiNoteTagEditing - one or multiple params are null; returning empty intent");
            return new Intent(activity, TagEditActivity.class);
        } else if (position.size() == 1) {
            return generateIntentForSingleNoteTagEditing(activity, helper, position.iterator().next(),
                    isLinkedNotebook);
        } else {
            Intent intent = new Intent(activity, TagEditActivity.class);
            intent.putExtra(Extra.NOTE_COUNT, position.size());
            // The counter ties each note's tag list to its position in the GUID list. For a
            // two-note selection the GUIDs land at indexes 0 and 1 and their tags under
            // OLD_TAGS_PREFIX_0 and OLD_TAGS_PREFIX_1, both following the set's iteration order.
            int i = 0;
            ArrayList<String> guids = new ArrayList<String>();
            for (Integer integer : position) {
                guids.add(helper.getGuid(integer));
                intent.putStringArrayListExtra(Extra.OLD_TAGS_PREFIX + i, helper.getTags(integer));
                i++;
            }
            intent.putStringArrayListExtra(Extra.NOTE_GUID_LIST, guids);
            intent.putExtra(Extra.UPDATE_TAGS, true);

            // One notebook GUID is stored for the whole selection, taken from the first note the
            // set yields.
            if (isLinkedNotebook) {
                intent.putExtra(Extra.LINKED_NOTEBOOK_GUID, helper
                        .getNotebookGuid(position.iterator().next()));
            }
            return intent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EvernoteDialogFragment dialogFragment = null;

        // Only a recreated activity can already hold the dialog fragment. Looking it up by tag
        // avoids stacking a duplicate dialog after rotation.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
            if (fragment != null && fragment instanceof EvernoteDialogFragment) {
                dialogFragment = (EvernoteDialogFragment) fragment;
                LOGGER.info("restored from savedinstancestate");
            }
        }

        if (dialogFragment == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                LOGGER.error("onCreate - getIntent().getExtras() returned null; skipping creating TagEditDialogFragment");
                SystemUtils.reportException(new Throwable("TagEditActivity - getIntent().getExtras() returned " +
                        "null"));
            } else {
                TagEditDialogFragment.newInstance(extras).show(getSupportFragmentManager(), TAG_DIALOG_FRAGMENT);
            }
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
        case DLG_EXIT_CONF: {
            AlertDialog.Builder builder;
            AlertDialog dlg;
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.tag_edit_discard_conf).setTitle(R.string.discard_tag_prompt)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            // After the user confirms, the activity finishes with result code 1001
                            // and no result data.
                            setResult(1001, null);
                            dlg.dismiss();
                            finish();

                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                }
            });
            dlg = builder.create();
            return dlg;
        }
        default:
            // Any other dialog id is built by the superclass.
            return super.buildDialog(id);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
