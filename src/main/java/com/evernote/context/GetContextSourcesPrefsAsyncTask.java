/*
 * Fetches the account's related-content source preferences on a background thread and hands them
 * to a caller-supplied callback on the main thread. doInBackground asks the ContextManager
 * singleton synchronously. onPostExecute then reports failure or success, treating a null list as
 * an error. It delivers nothing if the task was cancelled or the callback has been collected,
 * since the callback is kept only through a weak reference.
 */
package com.evernote.context;

import android.os.AsyncTask;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.edam.utility.RelatedContentSourcePreference;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetContextSourcesPrefsAsyncTask extends AsyncTask<Void, Void, List<RelatedContentSourcePreference>>
{

    public AppAccount mAccount;
    /**
     * Weak so a running task does not keep the requesting screen alive; onPostExecute checks for
     * null before calling it.
     */
    public WeakReference<GetContextSourcesPrefsInterface> mCallbackInterfaceWeakRef;

    public final static Logger LOGGER = Logger.getLogger(GetContextSourcesPrefsAsyncTask.class.getSimpleName());

    private GetContextSourcesPrefsAsyncTask()
    {
        // private constructor
    }

    public GetContextSourcesPrefsAsyncTask(AppAccount account, GetContextSourcesPrefsInterface callbackInterface)
    {
        mCallbackInterfaceWeakRef = new WeakReference<>(callbackInterface);
        this.mAccount = account;
    }

    /**
     * Runs off the main thread, so a blocking network call is acceptable here; its return value
     * becomes onPostExecute's argument.
     */
    @Override
    public List<RelatedContentSourcePreference> doInBackground(Void... params)
    {
        ContextManager contextManager = ContextManager.getInstance();

        return contextManager.getRelatedContentSourcePreferencesSynchronous(mAccount);
    }

    @Override
    public void onPostExecute(List<RelatedContentSourcePreference> relatedContentSourcePreferenceList)
    {

        // A cancelled task reports nothing, neither success nor error.
        if (isCancelled())
        { // pointer may still be valid (and in the case it's not, we won't even use it)
            LOGGER.debug("onPostExecute - isCancelled() is true; returning now");
            return;
        }

        GetContextSourcesPrefsInterface callbackInterface = mCallbackInterfaceWeakRef.get();

        if (callbackInterface == null)
        {
            LOGGER.warn("onPostExecute - interface in mCallbackInterfaceWeakRef is null; returning now");
            return;
        }

        // A null list is the only failure signal here; an empty list counts as success and goes to
        // contextSourcesPrefsFetched.
        if (relatedContentSourcePreferenceList == null)
        {
            LOGGER.debug("onPostExecute - passed parameter relatedContentSourcePreferenceList is null; calling errorFetchingSourcePrefs()");
            callbackInterface.errorFetchingSourcePrefs();
        }
        else
        {
            callbackInterface.contextSourcesPrefsFetched(relatedContentSourcePreferenceList);
        }
    }

    @Override
    public void onCancelled()
    {
        LOGGER.debug("onCancelled - called");

        super.onCancelled();
    }

    /**
     * Exactly one of the two methods is called per completed, uncancelled task whose callback is
     * still reachable.
     */
    public interface GetContextSourcesPrefsInterface
    {
        /**
         * this method gets called after the GetContextSourcesPrefsAsyncTask has called ContextManager,
         * successfully gotten a relatedContentSourcePreferencesList, and wants to
         * return this list of available third-party services
         *
         * @param relatedContentSourcePreferenceList
         */
        void contextSourcesPrefsFetched(List<RelatedContentSourcePreference> relatedContentSourcePreferenceList);

        void errorFetchingSourcePrefs();
    }
}
