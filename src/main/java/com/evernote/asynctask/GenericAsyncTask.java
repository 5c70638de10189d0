package com.evernote.asynctask;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Generic async task supporting callback
 *
 * Can be used instead of a standard AsyncTask when the work to be performed
 * is simple and does not need the added complexity of the Android async
 * task with its various overridable methods (e.g. onProgressUpdate(), etc)
 */

public class GenericAsyncTask<Result>  {

    protected IGenericAsyncTaskCallback<Result> mCallback;

    public GenericAsyncTask(IGenericAsyncTaskCallback<Result> callback) {

        if (callback == null) {
            throw new IllegalArgumentException();
        }

        mCallback = callback;
    }


    /**
     * A null executor falls back to the default AsyncTask.execute().
     */
    public void launch() {
        launch(null);
    }

    /**
     * The callback's doInBackground runs on a worker thread. Any exception it throws is captured
     * and passed to result() on the main thread along with a null result.
     */
    public void launch(Executor executor) {
        try {
            AsyncTask<Void,Void,Result> task = new AsyncTask<Void, Void, Result>() {

                Exception exception;

                @Override
                protected Result doInBackground(Void... params) {
                    Result ret = null;
                    try {
                        ret = mCallback.doInBackground();
                    } catch (Exception e) {
                        exception = e;
                    }

                    return ret;
                }

                @Override
                protected void onCancelled(Result result) {
                    mCallback.cancelled();
                }

                @Override
                protected void onPostExecute(Result result) {
                    mCallback.result(exception, result);
                }
            };

            if (executor != null) {
                task.executeOnExecutor(executor);
            } else {
                task.execute();
            }

        } catch (Exception e) {
            mCallback.result(e, null);
        }

    }

}
