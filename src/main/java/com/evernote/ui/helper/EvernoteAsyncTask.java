/*
 * AsyncTask base that shows a cancelable, indeterminate "please wait" dialog on the owning
 * activity before the work starts. It dismisses that dialog on cancellation or on completion.
 * Cancelling the dialog cancels the task, so the two share mDialog as their only state.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

public abstract class EvernoteAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

  public static final Logger LOGGER = Logger.getLogger("EvernoteAsyncTask");
  public Activity mActivity;
  private ProgressDialog mDialog;

  public EvernoteAsyncTask(Activity activity) {
    this.mActivity = activity;
  }

  public ProgressDialog createProgressDialog() {
    ProgressDialog dialog = new ProgressDialog(mActivity);
    dialog.setMessage(mActivity.getString(R.string.please_wait));
    dialog.setIndeterminate(true);
    dialog.setCancelable(true);
    return dialog;
  }

  public boolean isCanceledOrFinishing() {
    return isCancelled() || mActivity.isFinishing();
  }

  @Override
  public void onCancelled() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
      mDialog = null;
    }
    super.onCancelled();
  }

  @Override
  public void onPostExecute(Result result) {
    // When the task was cancelled or the activity is finishing, this returns without dismissing
    // the dialog and without calling super.
    if (isCanceledOrFinishing()) {
      return;
    }
    try {
      if (mDialog != null && mDialog.isShowing()) {
        mDialog.dismiss();
        mDialog = null;
      }
    } catch (Exception e) {
      LOGGER.error("onPostExecute::error", e);
    }
    super.onPostExecute(result);
  }

  @Override
  public void onPreExecute() {
    mDialog = createProgressDialog();
    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the background thread. AsyncTask then calls onCancelled
        // instead of onPostExecute, which dismisses the dialog.
        EvernoteAsyncTask.this.cancel(true);
      }

    });
    mDialog.show();
    super.onPreExecute();
  }

}
