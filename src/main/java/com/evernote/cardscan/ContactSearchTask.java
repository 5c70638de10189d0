/*
 * Runs a SocialSearchManager's contact search on a background thread and hands the consolidated
 * results to a callback on the UI thread. When LinkedIn is disabled it records an error but still
 * runs the search, and onPostExecute passes result and error together.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.cardscan.socialsearch.SocialSearchResult;

import java.util.ArrayList;

public class ContactSearchTask extends AsyncTask<Void, Void, ArrayList<SocialSearchResult>> {
    public SocialSearchManager.IContactSearchResultCallback mCallback = null;
    public SocialSearchManager mManager;
    public CardscanManagerError mContactSearchError = null;

    public ContactSearchTask(final SocialSearchManager manager, final SocialSearchManager.IContactSearchResultCallback callback) {
        mCallback = callback;
        mManager = manager;
    }

    @Override
    public ArrayList<SocialSearchResult> doInBackground(final Void... params) {
        // A disabled LinkedIn does not stop the search. The error is only delivered alongside
        // whatever doUserContactsSearch returns.
        if (!mManager.isLinkedInEnabled()) {
            mContactSearchError = new CardscanManagerError(CardscanManagerError.CardscanManagerErrorCodeType.ERROR_CODE_LINKEDIN_DISABLED);
        }
        return mManager.doUserContactsSearch();
    }

    @Override
    public void onPostExecute(ArrayList<SocialSearchResult> result) {
        // With a null callback the result is dropped without notice.
        if (mCallback != null) {
            mCallback.onReceiveContactSearchConsolidatedResult(result, mContactSearchError);
        }
    }
}
