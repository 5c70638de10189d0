/*
 * Shows and edits the publish settings of a business notebook (description and permission level)
 * and lets the user unpublish it. init reads the notebook guid and name from the intent, checks
 * them and the network, wires up the views, then loads the notebook on a background thread through
 * a lazily created NotebookShareUtil. Save and unpublish each run their server call on a worker
 * thread, show a progress dialog, and on success start a manual sync and finish. mNotebook,
 * mPublishPrivilege, mLoaded and the in-progress flags are shared between the UI thread and these
 * worker threads.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.BusinessNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.sharing.PermissionsSpinner;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.EditTextUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * Publish settings of a business notebook: description, permission level and unpublishing.
 */
public class NotebookPublishedActivity extends EvernoteFragmentActivity {

    /**
     * Intent extra keys: the guid and name are read in init, and EXTRA_IS_PUBLISHED is written to
     * the result after unpublishing.
     */
    public static final String EXTRA_NOTEBOOK_GUID = "EXTRA_NOTEBOOK_GUID";
    public static final String EXTRA_NOTEBOOK_NAME = "EXTRA_NOTEBOOK_NAME";
    public static final String EXTRA_IS_PUBLISHED = "EXTRA_IS_PUBLISHED";
    public static final String EXTRA_IS_LINKED = "EXTRA_IS_LINKED";

    public static final Logger LOGGER = Logger.getLogger(NotebookPublishedActivity.class);
    /**
     * Bundle keys used by onSaveInstanceState and read back in init to restore edits across
     * recreation.
     */
    public static final String LOADED_SI = "LOADED_SI";
    public static final String NOTEBOOK_DESCRIPTION_SI = "NOTEBOOK_DESCRIPTION_SI";
    public static final String NOTEBOOK_PERMISSION_SI = "NOTEBOOK_PERMISSION_SI";

    // dialog ids
    private static final int NOTEBOOK_GUID_NULL_ERROR_ID = 1276;
    /**
     * Ids passed to betterShowDialog and betterRemoveDialog; buildDialog maps each one to its
     * dialog.
     */
    private static final int LOADING_NOTEBOOK_DIALOG_ID = 1277;
    private static final int NETWORK_ERROR_DIALOG_ID = 1279;
    private static final int UPDATE_SHARE_DIALOG_ID = 1280;
    private static final int UPDATE_SHARE_ERROR_DIALOG_ID = 1281;

    public String mNotebookGuid = null;
    public String mNotebookName = null;
    /**
     * Set by the load thread in initNotebook; stays null until that load succeeds.
     */
    public Notebook mNotebook = null;

    /**
     * Created on first use by getShareUtilInstance and closed in onDestroy.
     */
    public NotebookShareUtil mNotebookShareUtil = null;

    /**
     * Guards updateNotebook against starting a second save; cleared when the worker thread ends,
     * whether it succeeded or failed.
     */
    public boolean mUpdateInProgress = false;

    /**
     * Guards unpublishNotebook against a second request; mPublished becomes false only after the
     * server call succeeds.
     */
    public boolean mUnPublishInProgress = false;
    public boolean mPublished = true;

    public PermissionsSpinner mPermissionsSpinner;
    public EvernoteEditText mNotebookDescEt;
    /**
     * The privilege to save; it is set by the spinner listener or by initPublishInfo, whichever
     * ran last.
     */
    public SharedNotebookPrivilegeLevel mPublishPrivilege;

    /**
     * True once initPublishInfo has filled the views from the server copy; saved in state so a
     * recreated activity does not overwrite restored edits.
     */
    public boolean mLoaded;

    @Override
    public String getGAName() {
        return "NotebookPublishedActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.notebook_publish_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * Monitor for the lazy creation of mNotebookShareUtil, which the load, save and unpublish
     * threads may each trigger.
     */
    public final Object LOCK = new Object();

    public final void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            mNotebookGuid = intent.getStringExtra(EXTRA_NOTEBOOK_GUID);
            mNotebookName = intent.getStringExtra(EXTRA_NOTEBOOK_NAME);
        }

        // The layout is set before the checks below so that an error dialog appears over this
        // screen, even when setup stops early.
        setContentView(R.layout.notebook_publish_activity);

        // Without a guid nothing can be loaded, so the error dialog is shown and the views are
        // never wired.
        if(TextUtils.isEmpty(mNotebookGuid)) {
            betterShowDialog(NOTEBOOK_GUID_NULL_ERROR_ID);
            return;
        }

        if (Utils.isNetworkUnreachable(this)) {
            betterShowDialog(NETWORK_ERROR_DIALOG_ID);
            return;
        }

        // When no name was passed, it is fetched in the background and the toolbar is refreshed
        // once it arrives.
        if (mNotebookName == null) {
            updateNotebookName();
        }


        mUnpublishText = findViewById(R.id.unpublish);
        mUnpublishText.setVisibility(View.VISIBLE);
        mUnpublishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betterShowDialog(UNPUBLISH_NOTEBOOK_DIALOG_ID);
            }
        });


        mPermissionsSpinner = (PermissionsSpinner)findViewById(R.id.permissions_spinner);
        mPermissionsSpinner.setOnPermissionSelectedListener(new PermissionsSpinner.Listener() {

            @Override
            public void onItemSelected(SharedNotebookPrivilegeLevel privilege, SharedNotePrivilegeLevel notePrivilege) {
                mPublishPrivilege = privilege;
            }
        });

        mNotebookDescEt = (EvernoteEditText) findViewById(R.id.description);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // After recreation the restored description and spinner position are applied first. If
        // publish info had already loaded, only mNotebook is fetched again (initNotebook(false)),
        // so these user edits are not replaced by server values.
        if(savedInstanceState != null) {
            mNotebookDescEt.setText(savedInstanceState.getString(NOTEBOOK_DESCRIPTION_SI));
            mPermissionsSpinner.setSelection(savedInstanceState.getInt(NOTEBOOK_PERMISSION_SI));

            boolean loaded = savedInstanceState.getBoolean(LOADED_SI);
            if(loaded) {
                initNotebook(false);
            } else {
                betterShowDialog(LOADING_NOTEBOOK_DIALOG_ID);
                initNotebook(true);
            }
        } else {
            betterShowDialog(LOADING_NOTEBOOK_DIALOG_ID);
            initNotebook(true);
        }
    }

    /**
     * Looks up the notebook name from the account on a worker thread, then refreshes the toolbar
     * on the UI thread so the title can use it.
     */
    public final void updateNotebookName() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mNotebookName = getAccount().notebooks().getNotebookName(mNotebookGuid, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshToolbar();
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the notebook on a worker thread and optionally fills the views from it. Any
     * exception logs the error and calls failAndFinish, which shows a toast and closes the screen.
     */
    public final void initNotebook(final boolean initPublishInfo) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mNotebook = getShareUtilInstance().getNotebook();
                    if (initPublishInfo) {
                        initPublishInfo();
                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to init Notebook");
                    failAndFinish();
                }
            }
        })).start();

    }

    /**
     * Applies the loaded notebook to the views on the UI thread. Every dialog is removed first,
     * including the loading one. If there is no notebook or no business notebook, the method
     * returns with the views unchanged and mLoaded false.
     */
    public void initPublishInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterRemoveAllDialogs();
                if(mNotebook == null) {
                    return;
                }

                BusinessNotebook businessNotebook = mNotebook.getBusinessNotebook();
                if (businessNotebook == null) {
                    return;
                }

                EditTextUtil.setTextAndSetSelectionToEnd(mNotebookDescEt, businessNotebook.getNotebookDescription());
                mPublishPrivilege = businessNotebook.getPrivilege();
                mPermissionsSpinner.setSelectedPermission(mPublishPrivilege);

                mLoaded = true;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOADED_SI, mLoaded);
        // The views are null when init stopped early for a missing guid or no network, so only the
        // loaded flag is saved then.
        if (mNotebookDescEt != null && mPermissionsSpinner != null) {
            outState.putString(NOTEBOOK_DESCRIPTION_SI, mNotebookDescEt.getText().toString());
            outState.putInt(NOTEBOOK_PERMISSION_SI, mPermissionsSpinner.getSelectedItemPosition());
        }
    }

    /**
     * Reports whether a save is needed. An empty description, a missing notebook or a changed
     * description counts as dirty. When the description matches the stored one, only a privilege
     * change counts: for example, the same text with a new privilege returns true, and the same
     * text with the same privilege returns false.
     */
    public final boolean isNotebookDirty() {

        String desc = mNotebookDescEt.getText().toString();

        if(!TextUtils.isEmpty(desc) && mNotebook != null && mNotebook.getBusinessNotebook() != null
                && desc.equals(mNotebook.getBusinessNotebook().getNotebookDescription())) {
            return mPublishPrivilege != mNotebook.getBusinessNotebook().getPrivilege();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // Saving an unchanged notebook, or one that was just unpublished, only closes the
                // screen with a toast.
                if(mPublished && isNotebookDirty()) {
                    updateNotebook();
                } else {
                    finish();
                    ToastUtils.showToast(R.string.no_changes_made, Toast.LENGTH_SHORT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/publish_settings");
    }

    /**
     * The share util's sync connection is closed on a worker thread, off the UI thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNotebookShareUtil != null) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    mNotebookShareUtil.closeSyncConnection();
                }
            })).start();
        }
    }

    /**
     * Lazily creates the share util with double-checked locking on LOCK, so concurrent worker
     * threads end up sharing one instance. A failure in the constructor propagates to the caller.
     */
    public NotebookShareUtil getShareUtilInstance() throws Exception {
        if (mNotebookShareUtil == null) {
            synchronized (LOCK) {
                if (mNotebookShareUtil == null) {
                    mNotebookShareUtil = new NotebookShareUtil(this, getAccount(), mNotebookGuid, true);
                }
            }
        }
        return mNotebookShareUtil;
    }


    private static final int UNPUBLISH_NOTEBOOK_DIALOG_ID = 1285;

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // The confirm button unpublishes with false, so group shares are not converted to
            // individual ones.
            case UNPUBLISH_NOTEBOOK_DIALOG_ID:
                return new ENAlertDialogBuilder(this).setTitle(R.string.unpublish_notebook)
                        .setMessage(R.string.unpublish_notebook_confirm_desc)
                        .setPositiveButton(R.string.unpublish, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unpublishNotebook(false);
                                betterRemoveDialog(id);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        }).create();
            case LOADING_NOTEBOOK_DIALOG_ID:
                LOGGER.debug("Showing Progress dialog");
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.loading_notebook_settings));
                progressDialog.setIndeterminate(true);
                // Cancelling the loading dialog finishes the activity instead of leaving a
                // half-loaded screen.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("Dialog cancelled, so exit");
                        finish();
                    }

                });
                return progressDialog;
            case NETWORK_ERROR_DIALOG_ID:
                LOGGER.debug("Showing Error dialog");
                String networkErrorMsg = getString(R.string.notebook_sharing_error_network);
                return buildErrorDialog(null, networkErrorMsg, getString(R.string.close), true);
            case NOTEBOOK_GUID_NULL_ERROR_ID:
                return buildErrorDialog(getString(R.string.error), getString(R.string.error_loading_notebook_sharing), getString(R.string.ok), true);
            case UPDATE_SHARE_DIALOG_ID:
                LOGGER.debug("Showing Share update Progress dialog");
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.updating_share_settings));
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("Dialog cancelled, so exit");
                        finish();
                    }
                });
                return pd;
            case UPDATE_SHARE_ERROR_DIALOG_ID:
                return buildErrorDialog(getString(R.string.error), getString(R.string.updating_share_settings_error),
                        getString(R.string.ok), true);
        }

        // Ids not handled here go to the superclass, but this method still returns null for them.
        super.buildDialog(id);
        return null;
    }


    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.publish_notebook);
    }



    /**
     * Saves the edited description and privilege. The description is cleaned up by the account's
     * notebook helper and then validated; an EMPTY or TOO_LONG result shows a snackbar and nothing
     * is sent. A validation exception shows the update error dialog.
     */
    public final void updateNotebook(){

        if(mUpdateInProgress) {
            return;
        }

        String desc = mNotebookDescEt.getText().toString();
        String descCleaned = getAccount().notebooks().cleanUpNotebookDescription(desc);
        final String finalDesc = descCleaned;

        try{
            switch (NotebookShareUtil.validatePublishDescription(descCleaned)) {
                case EMPTY:
                    SnackbarUtils.showSnackbar(R.string.notebook_description_empty);
                    return;
                case TOO_LONG:
                    SnackbarUtils.showSnackbar(R.string.notebook_description_too_long);
                    return;
                default:
                    break;
            }
        }catch(Exception e){
            LOGGER.error("publishNotebook(): error encountered", e);
            betterShowDialog(UPDATE_SHARE_ERROR_DIALOG_ID);
            return;
        }

        mUpdateInProgress = true;
        betterShowDialog(UPDATE_SHARE_DIALOG_ID);

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Notebook notebook = getShareUtilInstance().getNotebook();
                    notebook.setPublished(true);
                    BusinessNotebook businessNotebook = notebook.getBusinessNotebook();
                    if(businessNotebook == null) {
                        businessNotebook = new BusinessNotebook();
                    }

                    businessNotebook.setNotebookDescription(finalDesc);
                    businessNotebook.setPrivilege(mPublishPrivilege);
                    businessNotebook.setRecommended(true);
                    notebook.setBusinessNotebook(businessNotebook);

                    getShareUtilInstance().updateNotebook(notebook);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On success a manual sync is started, the progress dialog is removed,
                            // and the screen closes with a toast naming the notebook.
                            SyncService.startSync(NotebookPublishedActivity.this,
                                    new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "auto sync after publishing to business" + getClass().getName());
                            betterRemoveAllDialogs();

                            finish();
                            ToastUtils.showToast(String.format(getString(R.string.saving_changes_to), mNotebookName), Toast.LENGTH_SHORT);
                        }
                    });
                } catch(Exception e) {
                    // On failure the progress dialog is left up and the update error dialog is
                    // requested.
                    betterShowDialog(UPDATE_SHARE_ERROR_DIALOG_ID);
                } finally {
                    mUpdateInProgress = false;
                }
            }
        })).start();
    }

    public View mUnpublishText;

    public final void handleUnPublishNotebook(){

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.notebook_unpublish_dialog, null);
        TextView titleTv = view.findViewById(R.id.title);
        titleTv.setText(getResources().getString(R.string.unpublish) + " " + mNotebookName);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        Button unpublishBtn = view.findViewById(R.id.unpublish);
        final CheckBox continueSharing = view.findViewById(R.id.checkbox);
        unpublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unpublishNotebook(continueSharing.isChecked());
            }
        });

        Button cancelBtn = view.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Unpublishes on a worker thread. When the argument is true, the share util is asked to turn
     * group shares into individual ones.
     */
    public void unpublishNotebook(final boolean convertGroupSharesToIndividual){

        if(mUnPublishInProgress) {
            return;
        }
        
        GATracker.trackDataWarehouseEvent("sharing", "share_notebook", "share_unpublish");
        mUnPublishInProgress = true;
        betterShowDialog(UPDATE_SHARE_DIALOG_ID);
        (new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    getShareUtilInstance().unpublishNotebook(convertGroupSharesToIndividual);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SyncService.startSync(NotebookPublishedActivity.this,
                                    new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "auto sync after publishing to business" + getClass().getName());
                            // mPublished switches to false only here, after the server call
                            // succeeded.
                            mPublished = false;
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_IS_PUBLISHED, mPublished);
                            // The caller reads EXTRA_IS_PUBLISHED, which is always false here.
                            setResult(RESULT_OK, intent);
                            betterRemoveAllDialogs();
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // Any failure closes the screen with an "operation failed" toast.
                    failAndFinish();
                }

            }
        })).start();
    }

    /**
     * Runs on the UI thread. It removes only the loading dialog, shows a long toast and finishes
     * the activity.
     */
    public void failAndFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterRemoveDialog(LOADING_NOTEBOOK_DIALOG_ID);
                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                finish();
            }
        });
    }


}
