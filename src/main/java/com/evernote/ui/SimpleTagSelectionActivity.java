/*
 * Lets the user pick one tag from a single-choice dialog and returns its GUID, name and a linked
 * flag as the activity result. onCreate reads the preselected tag name, business id and linked
 * notebook GUID, shows a progress dialog and starts TagsTask. The task builds an EntityHelper in
 * the background, linked tags for a business or linked notebook and personal tags otherwise.
 * onPostExecute then fills mAdapter, chooses the starting index and shows the tag-list dialog. OK
 * leads to success with RESULT_OK; Cancel, back or an unusable choice lead to cancel with
 * RESULT_CANCELED. mSelectedIndex survives recreation through the saved instance state.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.Filter;
import com.evernote.ui.helper.LinkedTagsHelper;
import com.evernote.ui.helper.TagsHelper;
import com.evernote.util.DialogUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;

public class SimpleTagSelectionActivity extends EvernoteFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger(SimpleTagSelectionActivity.class);

    /**
     * Intent extra keys read in onCreate.
     */
    public static class Extra {
        public static final String SELECTED_TAG = "SELECTED_TAG";
        public static final String BUSINESS_ID = "BUSINESS_ID";
        public static final String LINKED_NOTEBOOK_GUID = "LINKED_NOTEBOOK_GUID";
    }

    /**
     * Keys of the result intent built in success.
     */
    public static class Result {
        public static final String TAG_GUID = "TAG_GUID";
        public static final String TAG_NAME = "TAG_NAME";
        public static final String TAG_IS_LINKED = "TAG_IS_LINKED";
    }

    public static final String SI_SELECTED_INDEX = "SI_SELECTED_INDEX";

    /**
     * Dialog ids passed to betterShowDialog and resolved in buildDialog.
     */
    public static final int DLG_PROGRESS = 1;
    public static final int DLG_TAG_LIST = 2;

    /**
     * Name of the tag to preselect; matched exactly against each loaded title.
     */
    public String mTagName;
    public ProgressDialog mProgressDialog;
    /**
     * Holds the loaded tag list; set in onPostExecute and cleaned when the tag dialog is closed by
     * OK, Cancel or back.
     */
    public EntityHelper mTagsHelper;
    public ArrayAdapter<CharSequence> mAdapter;
    /**
     * -1 means nothing checked; updated on each radio click and restored from saved state.
     */
    public int mSelectedIndex;
    public TagsTask mTagsTask;
    /**
     * -1 when the extra is absent; any value above 0 switches to business tags.
     */
    public int mBusinessId;
    public String mLinkedNotebookGuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mTagName = intent.getStringExtra(Extra.SELECTED_TAG);
            mBusinessId = intent.getIntExtra(Extra.BUSINESS_ID, -1);
            mLinkedNotebookGuid = intent.getStringExtra(Extra.LINKED_NOTEBOOK_GUID);
            mSelectedIndex = -1;
        }
        if (savedInstanceState != null) {
            // A saved index overrides the -1 set from the intent.
            mSelectedIndex = savedInstanceState.getInt(SI_SELECTED_INDEX, -1);
        }

        betterShowDialog(DLG_PROGRESS);
        mTagsTask = new TagsTask();
        // The tag dialog is shown only when this task completes, because it needs mAdapter.
        mTagsTask.execute();
    }

    @Override
    public void onDestroy() {
        if (mTagsTask != null) {
            // Cancelling with interruption stops the load, and a cancelled AsyncTask does not get
            // onPostExecute.
            mTagsTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/simpleTagPicker");
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dlg;
        switch (id) {
            case DLG_PROGRESS:
                dlg = getProgressDialog();
                break;

            case DLG_TAG_LIST:
                dlg = DialogUtil.getAlertDialogBuilder(this)
                        .setTitle(R.string.select_tag)
                        .setCancelable(true)
                        .setSingleChoiceItems(mAdapter, mSelectedIndex, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the click for saving across recreation; the dialog stays
                        // open until a button is pressed.
                        mSelectedIndex = which;
                    }})
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alertDialog = (AlertDialog)dialog;
                        ListView listView = alertDialog.getListView();
                        // The list view's checked position decides the result, not mSelectedIndex.
                        int csCheckedPosition = listView.getCheckedItemPosition();

                        // Pressing OK with nothing checked is treated like Cancel.
                        if (csCheckedPosition == ListView.INVALID_POSITION) {
                            if (mTagsHelper != null) {
                                mTagsHelper.clean();
                                mTagsHelper = null;
                            }
                            cancel();
                            return;
                        }

                        // Get the selected tag data
                        String guid = mTagsHelper.getGuid(csCheckedPosition);
                        String name = mTagsHelper.getTitle(csCheckedPosition);
                        // A tag with an empty title cannot be returned, so this also ends as a
                        // cancel.
                        if (TextUtils.isEmpty(name)) {
                            if (mTagsHelper != null) {
                                mTagsHelper.clean();
                                mTagsHelper = null;
                            }
                            cancel();
                            return;
                        }

                        // The helper is released only after guid and name have been read from it.
                        if (mTagsHelper != null) {
                            mTagsHelper.clean();
                            mTagsHelper = null;
                        }

                        // The linked flag uses the same test TagsTask used to choose
                        // LinkedTagsHelper.
                        SimpleTagSelectionActivity.this.success(guid, name, (mBusinessId > 0 || !TextUtils.isEmpty(mLinkedNotebookGuid)));
                    }})
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mTagsHelper != null) {
                            mTagsHelper.clean();
                            mTagsHelper = null;
                        }
                        cancel();
                    }})
                        .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    // Back press or touch outside the dialog.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mTagsHelper != null) {
                            mTagsHelper.clean();
                        }
                        cancel();
                    }})
                        .create();
                break;


            default:
                dlg = null;
                break;
        }

        return dlg;
    }

    public void cancel() {
        // Removing the managed dialog keeps it from being rebuilt after finish.
        removeDialog(DLG_TAG_LIST);
        setResult(RESULT_CANCELED);
        finish();
    }

    public void success(String tagGuid, String tagName, boolean isLinked) {
        removeDialog(DLG_TAG_LIST);
        Intent intent = new Intent();
        intent.putExtra(Result.TAG_GUID, tagGuid);
        intent.putExtra(Result.TAG_NAME, tagName);
        intent.putExtra(Result.TAG_IS_LINKED, isLinked);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity checks the same row again.
        outState.putInt(SI_SELECTED_INDEX, mSelectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getGAName() {
        return "SimpleTagSelectionActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * A previous progress dialog that is still showing is dismissed before a new one replaces it.
     * Cancelling the new one finishes without calling setResult, so the caller gets the default
     * RESULT_CANCELED.
     */
    public final Dialog getProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(SimpleTagSelectionActivity.this);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LOGGER.debug("finishing activity cancelled");
                removeDialog(DLG_PROGRESS);
                finish();
            }
        });
        return mProgressDialog;
    }

    /**
     * Dismisses but keeps the reference; getProgressDialog replaces it on the next build.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public class TagsTask extends AsyncTask<Void, Void, EntityHelper> {

        @Override
        public EntityHelper doInBackground(Void... params) {

            TagsHelper tagsHelper;
            // Business takes precedence: with a business id of 5 and a non-empty linked notebook
            // GUID, business tags are loaded and the GUID is ignored.
            if (mBusinessId > 0 || !TextUtils.isEmpty(mLinkedNotebookGuid)) {
                LinkedTagsHelper linkedTagsHelper = new LinkedTagsHelper(getAccount());
                tagsHelper = linkedTagsHelper;
                if (mBusinessId > 0) {
                    // The business id passed here comes from the account info, not from
                    // mBusinessId.
                    linkedTagsHelper.setIsBusiness(true, getAccount().info().getBusinessId());
                    // A failed createList is only logged; the helper is still returned and its
                    // count decides what happens next.
                    if (!linkedTagsHelper.createList(1, (Filter) null)) {
                        LOGGER.error("createEntityHelper()::Some problem in DB creation");
                    }
                } else {
                    if (!linkedTagsHelper.createList(1, mLinkedNotebookGuid)) {
                        LOGGER.error("createEntityHelper()::Some problem in DB creation");
                    }
                }
            } else {
                tagsHelper = new TagsHelper(getAccount());
                if (!tagsHelper.createList(1, (Filter) null)) {
                    LOGGER.error("createEntityHelper()::Some problem in DB creation");
                }
            }

            return tagsHelper;
        }

        @Override
        public void onPostExecute(EntityHelper result) {
            // The user may have cancelled the progress dialog while loading; in that case no tag
            // dialog is shown.
            if (isFinishing()) {
                LOGGER.info("activity has already finished");
                hideProgressDialog();
                finish();
                return;
            }

            if (result == null) {
                ToastUtils.showToast(R.string.smartnb_error, Toast.LENGTH_LONG);
                hideProgressDialog();
                finish();
                return;
            }
            hideProgressDialog();

            int noteCount = result.getCount();
            // No tags to pick from, so the user is told and the activity closes without a result.
            if (noteCount < 1) {
                ToastUtils.showToast(R.string.smartnb_no_tags, Toast.LENGTH_LONG);
                hideProgressDialog();
                finish();
                return;
            }
            // Validate the selected index value
            if (mSelectedIndex >= noteCount) {
                mSelectedIndex = -1;
            }

            ArrayList<String> allTagNames = new ArrayList<String>();
            for (int i = 0; i < noteCount; i++) {
                String itemTitle = result.getTitle(i);
                if (itemTitle != null) {
                    allTagNames.add(itemTitle);
                }

                // Now, check to see if the tag name matches the entity name.
                if (mTagName != null && mTagName.equals(itemTitle)) {
                    if (mSelectedIndex == -1) {
                        mSelectedIndex = i;
                    }
                }
            }

            mTagsHelper = result;

            // Build the list of tag names
            String[] items = new String[allTagNames.size()];
            allTagNames.toArray(items);
            // Rows are forced enabled and non-clickable so the row view does not consume taps and
            // the dialog's single-choice handling receives them.
            mAdapter = new ArrayAdapter<CharSequence>(SimpleTagSelectionActivity.this, android.R.layout.select_dialog_singlechoice, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View pView = super.getView(position, convertView, parent);
                    pView.setEnabled(true);
                    pView.setClickable(false);
                    return pView;
                }
            };

            betterShowDialog(DLG_TAG_LIST);
        }
    }

}
