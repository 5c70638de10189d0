/*
 * Runs repairs for a corrupt note on a background AsyncTask and reports to an IAsyncTaskResult
 * callback on the main thread. Each repair method starts its own task, calls EnmlValidator to
 * restore the note and, when asked, updates the note's stored state and sends an ordered broadcast
 * carrying the guid. Errors inside the work are held and passed to result(); errors while starting
 * the task are passed at once; cancellation goes to cancelled().
 */
package com.evernote.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.client.AppAccount;

import ext.android.content.ContextKt;

/**
 * Background task to fix the formatting of a corrupt note.
 */
public class EnmlAsyncTask {

    private static final Logger LOGGER = Logger.getLogger(EnmlAsyncTask.class);

    @NonNull
    protected Context mContext;

    @NonNull
    protected IAsyncTaskResult mCallback;

    private final AppAccount mAccount;

    /**
     * Constructor
     * @param account  - account owning the note
     * @param callback - results callback
     */
    public EnmlAsyncTask(@NonNull AppAccount account, IAsyncTaskResult callback) {
        if (callback == null) {
            // A null callback is rejected up front, since every outcome is delivered through it.
            throw new IllegalArgumentException();
        }

        this.mContext = Evernote.getEvernoteApplicationContext();
        this.mCallback = callback;
        mAccount = account;
    }


    /**
     * Restores the note's last version from the given path; result() receives the exception, if
     * any, and always a null value.
     */
    public void revertToLastVersion(final String guid, final boolean isLinked, final boolean updateDB, final String path) {
        try {
            new AsyncTask<Void, Void, Void>() {
                // Set on the background thread and read in onPostExecute, which runs after
                // doInBackground returns.
                Exception exception;

                @Override
                protected void onCancelled() {
                    mCallback.cancelled();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        EnmlValidator.revertToLastVersion(mAccount, guid, isLinked, path);
                        if (updateDB) {
                            // Only when updateDB is true is the stored state changed and the
                            // corruption-cleared broadcast for this guid sent.
                            mAccount.notes().setNoteStateMask(guid, isLinked, 0, 3);
                            Intent intent = new Intent("com.obnevio.everconnection.action.CORRUPTION_CLEARED");
                            intent.putExtra("guid", guid);
                            ContextKt.sendOrderedEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
                        }
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // A null exception means the repair succeeded.
                    mCallback.result(exception, null);
                }

            }.execute();

        } catch (Exception e) {
            // Reached when creating or starting the task throws, so the callback still hears of
            // the failure without any background run.
            mCallback.result(e, null);
        }
    }

    /**
     * Same flow as revertToLastVersion, but rebuilds the note as plain text and needs no path.
     */
    public void revertToPlainText(final AppAccount account, final String guid, final boolean isLinked, final boolean updateDB) {
        try {
            new AsyncTask<Void, Void, Void>() {
                Exception exception;

                @Override
                protected void onCancelled() {
                    mCallback.cancelled();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        EnmlValidator.revertToPlainText(mAccount, guid, isLinked);
                        if (updateDB) {
                            account.notes().setNoteStateMask(guid, isLinked, 0, 3);
                            Intent intent = new Intent("com.obnevio.everconnection.action.CORRUPTION_CLEARED");
                            intent.putExtra("guid", guid);
                            ContextKt.sendOrderedEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
                        }
                    } catch (Exception e) {
                        exception = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mCallback.result(exception, null);
                }

            }.execute();

        } catch (Exception e) {
            mCallback.result(e, null);
        }
    }

}
