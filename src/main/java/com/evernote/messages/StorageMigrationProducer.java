/*
 * Producer that reports interest when the migration status is MANUAL_READY, REJECTED_DIRTY_NOTIFY,
 * REJECTED_NOTIFY or MANUAL_SUCCESS, whatever the call origin. Its updateStatus does nothing, and
 * showDialog opens nothing and returns false.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.AppAccount;
import com.evernote.client.StorageMigrationJob;

public class StorageMigrationProducer implements DialogProducer {

    @Override
    public boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin callOrigin) {
        StorageMigrationJob.MigrationStatus status = StorageMigrationJob.getMigrationStatus();
        // Unlike the nested producer in StorageMigrationDialogActivity, this one accepts
        // MANUAL_READY and MANUAL_SUCCESS and leaves out UNREJECTED_NOTIFY and
        // RESYNC_IN_PROGRESS_NOTIFY.
        return status != null &&
                (status == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MANUAL_READY ||
                        status == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY ||
                        status == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY ||
                        status == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS);
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
        // NOOP
    }

    @Override
    public boolean showDialog(Context context, AppAccount account, Messages.Dialog.DialogStateListener dialogStateListener) {
        // No activity is started; the result reports that no dialog was shown.
        return false;  // NOOP
    }

}
