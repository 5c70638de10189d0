package com.evernote.asynctask;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Callback of a GenericAsyncTask written as a loader: only loadInBackground is needed; a failure
 * is logged and cancellation is ignored unless a subclass overrides result() or cancelled().
 */
public abstract class GenericAsyncTaskCallback<Params, Result> implements IGenericAsyncTaskCallback<Result> {

    protected static final Logger LOGGER = Logger.getLogger(GenericAsyncTaskCallback.class.getSimpleName());

    /**
     * Runs on the worker thread; GenericAsyncTask calls it without parameters.
     */
    @SuppressWarnings("unchecked")
    public abstract Result loadInBackground(Params... params);

    @Override
    public Result doInBackground() throws Exception {
        // A null array: the Object[] an empty call makes fails the cast to a subclass's Params[].
        return loadInBackground((Params[]) null);
    }

    @Override
    public void result(Exception e, Result result) {
        if (e != null) {
            LOGGER.error("loadInBackground failed", e);
        }
    }

    @Override
    public void cancelled() {
    }
}
