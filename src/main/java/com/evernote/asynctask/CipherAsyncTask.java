/*
 * Decrypts note content off the main thread and reports the plaintext, the failure or a
 * cancellation to the callback given at construction. decrypt builds an AsyncTask whose background
 * step picks the cipher and catches any error, and whose completion step reports the stored
 * exception and the result together.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.encryption.EvernoteEncryption;

public class CipherAsyncTask {

    public static final Logger LOGGER = Logger.getLogger(CipherAsyncTask.class);

    public IAsyncTaskResult<String> mCallback;
    public Context mContext;

    public CipherAsyncTask(Context context, IAsyncTaskResult<String> callback) {
        // Both are required because every outcome, including a failure to start, is reported
        // through mCallback.
        if (callback == null || context == null)
            throw new IllegalArgumentException();

        mContext = context;
        mCallback = callback;
    }

    public AsyncTask<Void, Void, String> decrypt(final String encryptedContent, final String passPhrase, final String cipher) {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                // Stays null on success, so the callback gets (null, plaintext) on success and
                // (exception, null) on failure.
                public Exception exception;

                @Override
                public void onCancelled() {
                    mCallback.cancelled();
                }

                @Override
                public String doInBackground(Void... arg0) {
                    try {
                        // Only the exact string "AES" selects AES; any other value, including
                        // null, goes to RC2.
                        return "AES".equals(cipher)
                                ? EvernoteEncryption.decryptAES(encryptedContent, passPhrase)
                                : EvernoteEncryption.decryptRC2(encryptedContent, passPhrase);
                    } catch (Exception e) {
                        exception = e;
                        return null;
                    }
                }

                @Override
                public void onPostExecute(String result) {
                    mCallback.result(exception, result);
                }

            };

            task.execute();
            return task;
        } catch (Exception e) {
            mCallback.result(e, null);
            return null;
        }
    }
}
