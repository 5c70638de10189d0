/*
 * Empties the trash by setting the EMPTY_TRASH flag on the account while sync is stopped, then
 * restarting sync and blocking until that sync finishes. An account that is not logged in is left
 * untouched and sync is not stopped.
 */
package com.evernote.asynctask;

import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.log.CriticalBreadcrumbLogger;

public class EmptyTrashAsyncTask extends ProgressAsyncTask<Void, Void, Void> {

  private static final Logger LOGGER = Logger.getLogger(EmptyTrashAsyncTask.class);

  private final AppAccount mAccount;

  public EmptyTrashAsyncTask(AppAccount account, Fragment fragment) {
    super(fragment);
    mAccount = account;
  }

  @Override
  protected Void doInBackground(Void... params) {
    if (!mAccount.isLoggedIn()) {
      LOGGER.error("Account is not logged in");
      return null;
    }
    try {
      EvernoteService.disableAndStopSync();
      LOGGER.info("Sync disabled");
      mAccount.info().setFlag(AppAccountInfo.Flag.EMPTY_TRASH);
    } finally {
      // Being in finally, sync is re-enabled even if setting the flag throws, and the task returns
      // only after the restarted sync has finished.
      EvernoteService.enableAndStartSync("ExpungeNoteAsyncTask");
      LOGGER.info("Sync enabled");
      SyncService.waitUntilSyncFinished();
      LOGGER.info("Sync finished");
      CriticalBreadcrumbLogger.recordEmptyingTrash();
    }
    return null;
  }

}
