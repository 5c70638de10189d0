/*
 * Dialog shown while the storage migration job is in one of four *_NOTIFY statuses. updateUI reads
 * the current status and sets the title, message, buttons and analytics event for it, then records
 * that status in mShowingForStatus. A null or any other status dismisses the dialog instead.
 * dismiss moves the recorded NOTIFY status on to its follow-up status and sets the message state
 * to NOT_SHOWN. Between onStart and onStop a listener re-runs updateUI on each status change, and
 * onNewIntent re-renders too. The nested StorageMigrationProducer shows the dialog only for
 * regular call origins and these four statuses.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.everconnection.R;

public class StorageMigrationDialogActivity extends MaterialDialogActivity {
    public static final Logger LOGGER = Logger.getLogger(StorageMigrationDialogActivity.class);

    /**
     * The status that updateUI last rendered, which dismiss uses. It is null until the first
     * render, and it keeps its earlier value when updateUI dismisses for a null or unhandled
     * status.
     */
    public StorageMigrationJob.MigrationStatus mShowingForStatus;

    // Listens for changes in the migration status, so that we can update our UI if state changes.
    public StorageMigrationJob.MigrationStatusListener mMemStatusListener = new StorageMigrationJob.MigrationStatusListener() {
        @Override
        public void stateChanged(final StorageMigrationJob.MigrationStatus oldStatus, final StorageMigrationJob.MigrationStatus newStatus) {
            LOGGER.debug("Memory State Preference Changed old: " + oldStatus.name() + " new: " + newStatus.name());
            // updateUI changes the dialog's views, so the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    };

    @Override
    public void dismiss() {
        // User is dismissing the dialog, move a shown notify status on to its follow-up status
        if (mShowingForStatus != null) {
            // Each shown NOTIFY status is passed together with its follow-up status. For example,
            // UNREJECTED_NOTIFY becomes MANUAL_READY and REJECTED_NOTIFY becomes REJECTED. Any
            // other recorded status is left unchanged.
            switch (mShowingForStatus) {
                case MIGRATION_STATUS_UNREJECTED_NOTIFY:
                    StorageMigrationJob.setMigrationStatus(mShowingForStatus, StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MANUAL_READY);
                    break;
                case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                    StorageMigrationJob.setMigrationStatus(mShowingForStatus, StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY);
                    break;
                case MIGRATION_STATUS_REJECTED_NOTIFY:
                    StorageMigrationJob.setMigrationStatus(mShowingForStatus, StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED);
                    break;
                case MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY:
                    StorageMigrationJob.setMigrationStatus(mShowingForStatus, StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS);
                    break;
            }
        }
        // After the status change, the dialog closes and the message is recorded as NOT_SHOWN.
        super.dismiss();
        MessageManager.getInstance().setMessageState(Messages.Dialog.STORAGE_MIGRATION_DIALOG, Messages.State.NOT_SHOWN);
    }

    @Override
    public Messages.Dialog getDialog() {
        return Messages.Dialog.STORAGE_MIGRATION_DIALOG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOGGER.info("onNewIntent");
        // Re-renders when a new intent reaches an existing instance, since the status may have
        // changed.
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered before the first render, so a change that arrives during or
        // after the render still triggers another updateUI.
        StorageMigrationJob.registerForStatusChanges(mMemStatusListener);
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so updates only arrive while the activity is
        // started.
        StorageMigrationJob.unregisterForStatusChanges(mMemStatusListener);
    }

    public void updateUI() {
        // Each render starts from resetUI before the status-specific content is set.
        resetUI();
        StorageMigrationJob.MigrationStatus status = StorageMigrationJob.getMigrationStatus();
        LOGGER.debug("updateUI status: " + (status == null ? null : status.name()));

        // With no status there is nothing to show. dismiss then acts on whatever status was
        // recorded before.
        if (null == status) {
            dismiss();
            return;
        }

        switch (status) {
            case MIGRATION_STATUS_UNREJECTED_NOTIFY:
                setTitleText(R.string.checking_memory_success_title);
                setMessageText(R.string.checking_memory_success_message);
                setPositiveButton(R.string.got_it, new DefaultDismissOnClickListener());
                StorageMigrationJob.trackStorageEvent("dialog_success");
                break;
            case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                setTitleText(R.string.sync_required_title);
                setMessageText(R.string.sync_required_message);
                setPositiveButton(R.string.sync_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss runs first, which moves REJECTED_DIRTY_NOTIFY to REJECTED_DIRTY,
                        // and only then starts the sync in a thread.
                        dismiss();
                        StorageMigrationJob.startSyncAndSetReceiverInThread();
                    }
                });
                setNegativeButton(R.string.try_again_later, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing without syncing still moves the status to REJECTED_DIRTY.
                        dismiss();
                    }
                });
                StorageMigrationJob.trackStorageEvent("dialog_sync_required");
                break;
            case MIGRATION_STATUS_REJECTED_NOTIFY:
                setTitleText(R.string.could_not_move_title);
                setMessageText(R.string.could_not_move_message);
                setPositiveButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the learn-more page and then dismisses, which moves the status to
                        // REJECTED.
                        startActivity(WebActivity.createWebActivityIntent(StorageMigrationDialogActivity.this, StorageMigrationJob.getLearnMoreUri()));
                        dismiss();
                    }
                });
                setNegativeButton(R.string.dismiss, new DefaultDismissOnClickListener());
                StorageMigrationJob.trackStorageEvent("dialog_rejected");
                break;
            case MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY:
                setTitleText(R.string.could_not_move_title);
                setMessageText(R.string.could_not_move_sync_interrupted_message);
                setPositiveButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same as the REJECTED_NOTIFY case, but dismiss moves the status to
                        // RESYNC_IN_PROGRESS.
                        startActivity(WebActivity.createWebActivityIntent(StorageMigrationDialogActivity.this, StorageMigrationJob.getLearnMoreUri()));
                        dismiss();
                    }
                });
                setNegativeButton(R.string.dismiss, new DefaultDismissOnClickListener());
                StorageMigrationJob.trackStorageEvent("dialog_resync_in_progress");
                break;

            // Any other status, such as MANUAL_READY or DONE, closes the dialog without recording
            // a new shown status.
            default:
                LOGGER.info("Not in a state where we should show the storage migration dialog, finishing");
                dismiss();
                return;
        }

        // Only reached for the four handled NOTIFY statuses.
        mShowingForStatus = status;
    }

    public static class StorageMigrationProducer implements DialogProducer {
        @Override
        public boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin callOrigin) {
            // Callers whose origin is not in REGULAR_CALL_ORIGINS never see this dialog, whatever
            // the migration status.
            final boolean callerWantsUs = REGULAR_CALL_ORIGINS.contains(callOrigin);
            if (!callerWantsUs) {
                return false;
            }

            StorageMigrationJob.MigrationStatus status = StorageMigrationJob.getMigrationStatus();
            // These are the same four statuses that updateUI renders; any other status would
            // dismiss at once.
            return status != null &&
                    (status == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY ||
                            status == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY ||
                            status == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY ||
                            status == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY);
        }

        @Override
        public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
            // A null status leaves the message state as it is. DISABLED or DONE end the dialog for
            // good with DISMISSED_FOREVER, and every other status resets it to NOT_SHOWN.
            StorageMigrationJob.MigrationStatus status = StorageMigrationJob.getMigrationStatus();
            if (null == status) {
                return;
            }
            switch (status) {
                case MIGRATION_STATUS_DISABLED:
                case MIGRATION_STATUS_DONE:
                    MessageManager.getInstance().setMessageState(Messages.Dialog.STORAGE_MIGRATION_DIALOG, Messages.State.DISMISSED_FOREVER);
                    break;

                default:
                    MessageManager.getInstance().setMessageState(Messages.Dialog.STORAGE_MIGRATION_DIALOG, Messages.State.NOT_SHOWN);
                    break;
            }
        }

        @Override
        public boolean showDialog(final Context context, final AppAccount account, final Messages.Dialog.DialogStateListener dialogStateListener) {
            final Intent intent = new Intent(context, StorageMigrationDialogActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    }
}
