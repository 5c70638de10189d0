/*
 * Loads the stored link info for one linked notebook on a background AsyncTask and hands it, with
 * any error, to an IAsyncTaskResult callback. doBackgroundWork fills localLinkedNotebookLinkInfo
 * and, when the owner user id is 0, fetches the owner's public user info by username through the
 * service session and writes the id back to the linked notebooks table. Failures in that lookup
 * are only logged, while any other exception is kept in exception and passed to the callback in
 * onPostExecute.
 */
package com.evernote.asynctask;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.publicinterface.EvernoteContract;

public class NoteLinkAsyncTask {

  public static final Logger LOGGER = Logger.getLogger(NoteLinkAsyncTask.class);

  public LinkedNotebookLinkInfo localLinkedNotebookLinkInfo;
  public IAsyncTaskResult<LinkedNotebookLinkInfo> mCallback;

  public AppAccount mAccount;
  public String mLinkedNBGuid;

  public Exception exception;

  public NoteLinkAsyncTask(AppAccount account, String linkedNBGuid, IAsyncTaskResult<LinkedNotebookLinkInfo> callback) {
    // The callback may be null, since every use of it is null-checked, but the account and guid
    // are required.
    if (account == null || linkedNBGuid == null) {
      throw new IllegalArgumentException();
    }

    mAccount = account;
    mLinkedNBGuid = linkedNBGuid;
    mCallback = callback;
  }

  public Void doBackgroundWork() {
    try {
      LinkedNotebookLinkInfo linkedNotebookLinkInfo = mAccount.notebooks().getLocalLinkedNotebookLinkInfo(mLinkedNBGuid);

      localLinkedNotebookLinkInfo = linkedNotebookLinkInfo;

      // Only a zero owner id triggers the network lookup, so a stored non-zero id is returned as
      // is.
      if (localLinkedNotebookLinkInfo.ownerUserId == 0) {
        try {
          PublicUserInfo userInfo = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mAccount.info())
              .getPublicUserInfo(localLinkedNotebookLinkInfo.linkedNotebook.getUsername());
          localLinkedNotebookLinkInfo.ownerUserId = userInfo.getUserId();

          ContentValues values = new ContentValues();
          values.put("user_id", localLinkedNotebookLinkInfo.ownerUserId);
          String selection = "guid=?";

          int rowsUpdated =
              mAccount.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, values, selection, new String[] { mLinkedNBGuid });
          LOGGER.debug("getLinkedNotebookInfo: rows updated:" + rowsUpdated + " for notebook guid = " + mLinkedNBGuid);
        } catch (Exception e) {
          LOGGER.error("getLinkedNotebookInfo guid:" + mLinkedNBGuid, e);
        }
      }
    } catch (Exception e) {
      this.exception = e;
    }

    // The result travels through fields, not the return value; a null info from the first call
    // ends up here as a NullPointerException stored in exception.
    return null;
  }

  public Exception getException() {
    return exception;
  }

  public LinkedNotebookLinkInfo getLinkedInfoResult() {
    return localLinkedNotebookLinkInfo;
  }

  /**
   * Each call starts a fresh task; if creating or starting it throws, the callback gets that
   * exception and a null result at once, on the calling thread.
   */
  public void getLinkedNotebookInfo() {

    try {
      new AsyncTask<Void, Void, Void>() {
        @Override
        public Void doInBackground(Void... unused) {
          return doBackgroundWork();
        }

        @Override
        public void onCancelled() {
          if (mCallback != null) {
            mCallback.cancelled();
          }
        }

        @Override
        public void onPostExecute(Void unused) {
          if (mCallback != null) {
            // Reads the fields written in doBackgroundWork, which AsyncTask makes visible here on
            // the main thread.
            mCallback.result(exception, localLinkedNotebookLinkInfo);
          }
        }
      }.execute();
    } catch (Exception e) {
      if (mCallback != null) {
        mCallback.result(e, null);
      }
    }
  }
}
