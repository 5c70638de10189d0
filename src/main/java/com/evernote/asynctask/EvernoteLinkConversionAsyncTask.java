/*
 * Converts web links in a piece of text to links to notes on a background thread, using a
 * NoteLinkConverter built for the given account. The resulting SpannableStringBuilder, or the
 * exception that stopped it, goes to the callback on the main thread.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;

import com.evernote.client.AppAccount;
import com.evernote.note.composer.NoteLinkConverter;

/**
 * Background task to convert links to Evernote notes.
 */
public class EvernoteLinkConversionAsyncTask {

    private final IAsyncTaskResult mCallback;
    private final NoteLinkConverter converter;

    /**
     * Constructor
     * @param account  - account used for the conversion
     * @param context  - activity context
     * @param callback - results callback
     */
    public EvernoteLinkConversionAsyncTask(AppAccount account, Context context, IAsyncTaskResult<SpannableStringBuilder> callback) {
        // Both arguments are required, though the context is only checked and not kept.
        if (callback == null || context == null) {
            throw new IllegalArgumentException();
        }

        mCallback = callback;
        converter = new NoteLinkConverter(account);
    }

    public void convertWebLinkstoEvernote(final CharSequence text) {
        try {
            new AsyncTask<Void, Void, SpannableStringBuilder>() {
                Exception exception;

                @Override
                protected void onCancelled() {
                    // AsyncTask calls this instead of onPostExecute when the task is cancelled, so
                    // result() is not called in that case.
                    mCallback.cancelled();
                }

                @Override
                protected SpannableStringBuilder doInBackground(Void... params) {
                    try {
                        // If conversion throws, the result is null and the exception is passed
                        // along with it in onPostExecute.
                        return converter.convertToSpannable(text);
                    } catch (Exception e) {
                        exception = e;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(SpannableStringBuilder result) {
                    mCallback.result(exception, result);
                }

            }.execute();

        } catch (Exception e) {
            mCallback.result(e, null);
        }
    }
}
