/*
 * A dialog version of the quick reminder screen that keeps its draft across activity recreation.
 * onSaveInstanceState writes the reminder date, title, notebook and co-space fields under the SI_
 * keys, and onCreate reads them back. A launch without an intent shows a failure toast and
 * finishes instead.
 */
package com.evernote.note.composer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * Shows a {@link QuickReminderActivity} in a dialog so that the user can add a new
 * reminder quickly.
 *
 */
public class ReminderDialogActivity extends QuickReminderActivity {

    public static final Logger LOGGER = Logger.getLogger(ReminderDialogActivity.class);

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; renaming one in only one place loses
     * that value across recreation.
     */
    public static final String SI_REMINDER_DATE = "SI_REMINDER_DATE";
    public static final String SI_REMINDER_TEXT = "SI_REMINDER_TEXT";
    public static final String SI_REMINDER_NB_GUID = "SI_REMINDER_NB_GUID";
    public static final String SI_REMINDER_NB_NAME = "SI_REMINDER_NB_NAME";
    public static final String SI_CO_SPACE_GUID = "SI_CO_SPACE_GUID";
    public static final String SI_CO_SPACE_NOTEBOOK_GUID = "SI_CO_SPACE_NOTEBOOK_GUID";
    public static final String SI_REMINDER_NB_IS_LINKED = "SI_REMINDER_NB_IS_LINKED";
    public static final String SI_PICK_IN_BUSINESS = "SI_PICK_IN_BUSINESS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("ReminderDialogActivity:onCreate()");
        // super.onCreate runs before the intent check, so the base setup has already run even when
        // this activity then finishes.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            LOGGER.error("ReminderDialogActivity:intent is null");
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            finish();
            return;
        }

        // Restoring happens only after the intent check passes. Absent keys fall back to defaults:
        // date 0, false flags and null strings. The title is saved only when non-empty, so an
        // empty title comes back as null text.
        if (savedInstanceState != null) {
            setReminder(savedInstanceState.getLong(SI_REMINDER_DATE, 0));
            mTitle.setText(savedInstanceState.getString(SI_REMINDER_TEXT));
            mNotebookGuid = savedInstanceState.getString(SI_REMINDER_NB_GUID, null);
            mNotebookName = savedInstanceState.getString(SI_REMINDER_NB_NAME, null);
            mNotebookIsLinked = savedInstanceState.getBoolean(SI_REMINDER_NB_IS_LINKED, false);
            // The business flag travels under SI_PICK_IN_BUSINESS rather than a key named after
            // the field.
            mNotebookIsBusiness = savedInstanceState.getBoolean(SI_PICK_IN_BUSINESS, false);
            coSpaceGuid = savedInstanceState.getString(SI_CO_SPACE_GUID, null);
            coSpaceNotebookGuid = savedInstanceState.getString(SI_CO_SPACE_NOTEBOOK_GUID, null);
        }

        LOGGER.debug("ReminderDialogActivity:init done");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The date is always written, even when it is 0. Strings are written only when non-null,
        // and the title only when non-empty, matching the null defaults read in onCreate.
        outState.putLong(SI_REMINDER_DATE, mReminderDate);
        final String title = mTitle.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            outState.putString(SI_REMINDER_TEXT, title);
        }
        if (mNotebookGuid != null) {
            outState.putString(SI_REMINDER_NB_GUID, mNotebookGuid);
        }
        if (mNotebookName != null) {
            outState.putString(SI_REMINDER_NB_NAME, mNotebookName);
        }
        if (coSpaceGuid != null) {
            outState.putString(SI_CO_SPACE_GUID, coSpaceGuid);
        }
        if (coSpaceNotebookGuid != null) {
            outState.putString(SI_CO_SPACE_NOTEBOOK_GUID, coSpaceNotebookGuid);
        }
        outState.putBoolean(SI_REMINDER_NB_IS_LINKED, mNotebookIsLinked);
        outState.putBoolean(SI_PICK_IN_BUSINESS, mNotebookIsBusiness);
    }

    @Override
    public String getGAName() {
        return "ReminderDialogActivity";
    }

    @Override
    public boolean isAutoSavingActivity() {
        return false;
    }
}
