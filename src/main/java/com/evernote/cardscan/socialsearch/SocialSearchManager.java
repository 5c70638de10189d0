package com.evernote.cardscan.socialsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.evernote.cardscan.CardscanManagerError;
import com.evernote.cardscan.ContactNoteData;
import com.evernote.cardscan.IOAuthAPICallback;
import com.evernote.cardscan.SharedCredentialManager;
import com.evernote.cardscan.addressbook.AddressBookProfileInfo;
import com.evernote.cardscan.addressbook.AddressBookSearcher;
import com.evernote.cardscan.linkedin.LinkedInAPIWrapper;
import com.evernote.cardscan.linkedin.LinkedInConnectionStatus;
import com.evernote.cardscan.linkedin.LinkedInConnectionStatusManager;
import com.evernote.cardscan.linkedin.LinkedInError;
import com.evernote.cardscan.linkedin.LinkedInErrorException;
import com.evernote.cardscan.linkedin.LinkedInProfileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.vrallev.android.cat.Cat;

public class SocialSearchManager
{
    public static final String SOCIAL_SEARCH_LINKEDIN = "SOCIAL_SEARCH_LINKEDIN";
    public static final String SOCIAL_SEARCH_LINKEDIN_ERROR = "SOCIAL_SEARCH_LINKEDIN_ERROR";
    public static final String SOCIAL_SEARCH_CONTACTS = "SOCIAL_SEARCH_CONTACTS";

    public static final String LINKEDIN_SEND_INVITATION_BY_EMAIL = "LINKEDIN_SEND_INVITATION_BY_EMAIL";
    public static final String LINKEDIN_SEND_INVITATION_BY_ID = "LINKEDIN_SEND_INVITATION_BY_ID";

    public static final String SOCIAL_SEARCH_LINKEDIN_CONTACTS = "SOCIAL_SEARCH_LINKEDIN_CONTACTS";

    /**
     * Static, so one thread is shared by every instance; it runs only address book searches.
     */
    public static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public Context mContext;
    public SharedCredentialManager mSharedCredentialManager;
    public AddressBookSearcher mAddressBookSearcher;
    public LinkedInAPIWrapper mLinkedInAPIWrapper;

    public Future<?> mCurrentAddressBookSearchTask;
    
    /**
     * Synchronized because the LinkedIn and address book tasks write to it from different pool
     * threads at the same time. Each key holds its own type and is cast back on read.
     * SOCIAL_SEARCH_LINKEDIN holds a LinkedInProfileInfo, SOCIAL_SEARCH_LINKEDIN_ERROR a
     * LinkedInErrorException, SOCIAL_SEARCH_CONTACTS an AddressBookProfileInfo, and
     * SOCIAL_SEARCH_LINKEDIN_CONTACTS an ArrayList of LinkedInProfileInfo.
     */
    public Map<String, Object> mSocialSearchResultMap = Collections.synchronizedMap(new HashMap<String, Object>());
    public ExecutorService mSocialSearchExecutor;

    public Handler mMainHandler;


    public interface ISocialSearchResultCallback
    {
        void onReceiveSocialSearchConsolidatedResult(final ContactNoteData aContactNoteData,
                                                     final CardscanManagerError aError);
    }

    public interface IContactSearchResultCallback
    {
        void onReceiveContactSearchConsolidatedResult(final ArrayList<SocialSearchResult> aSocialSearchResult,
                                                      final CardscanManagerError aError);
    }

    public SocialSearchManager(@NonNull final Context aContext,
                               @NonNull final SharedPreferences aPreferences,
                               @Nullable final IOAuthAPICallback oAuthAPICallback)
    {
        mContext = aContext;
        mSharedCredentialManager = new SharedCredentialManager(aContext, aPreferences, oAuthAPICallback);
        // The wrapper shares this credential manager instance, so syncSocialSearchRelatedStatus
        // works on the same object the wrapper holds.
        mLinkedInAPIWrapper = new LinkedInAPIWrapper(aContext, aPreferences, mSharedCredentialManager);
        mAddressBookSearcher = new AddressBookSearcher(aContext);
    }

    /**
     * Cancel current search task
     */
    public final void cancelCurrentSearchTask()
    {
        // Only the task started by searchContactsByEmail(String, IAddressBookSearchCallback) is
        // tracked here. doSocialSearch and the AsyncTask-based calls are not cancelled by this
        // method.
        if (mCurrentAddressBookSearchTask != null && !mCurrentAddressBookSearchTask.isCancelled()
                && !mCurrentAddressBookSearchTask.isDone())
            mCurrentAddressBookSearchTask.cancel(true);
    }

    /**
     * Check the LinkedIn connection status of an email/linkedin profile url pair.
     *
     * @param aEmail the email
     * @param aLinkedInProfileURL the LinkedIn profile url
     * @return true if a LinkedIn invitation can be sent, false otherwise
     */
    public boolean checkLinkedInConnectionStatus(final String aEmail, final String aLinkedInProfileURL)
    {
        // Without authorization the answer is false at once, with no status lookup.
        if (!mLinkedInAPIWrapper.isAuthorized())
            return false;

        // Null arguments become empty strings, so the status manager always receives non-null
        // values.
        String email = aEmail != null ? aEmail : "";
        String publicProfileURL = aLinkedInProfileURL != null ? aLinkedInProfileURL : "";

        LinkedInConnectionStatus linkedInConnectionStatus = LinkedInConnectionStatusManager.checkLinkedInConnectionStatus(mContext,
                mLinkedInAPIWrapper,
                email,
                publicProfileURL);

        // A null status counts as not being able to invite.
        return linkedInConnectionStatus != null && linkedInConnectionStatus.canSendLinkedInInvitation();
    }
    

    /**
     *
     * Async version of {@link SocialSearchManager#checkLinkedInConnectionStatus(String, String)}
     *
     * @param aEmail the email
     * @param aLinkedInProfileURL the LinkedIn profile url
     * @param aCallback a callback to return the result, optional
     */
    public void checkLinkedInConnectionStatusAsync(final String aEmail,
                                                   final String aLinkedInProfileURL,
                                                   @Nullable final LinkedInConnectionStatusCheckCallback aCallback)
    {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... aVoids)
            {
                return checkLinkedInConnectionStatus(aEmail, aLinkedInProfileURL);
            }

            @Override
            public void onPostExecute(Boolean aAreConnected)
            {
                // AsyncTask delivers this on the main thread; a null result is reported as false.
                if (aCallback != null)
                    aCallback.onConnectionStatusCheckResult(aAreConnected != null ? aAreConnected : false);
            }
        };

        task.execute();
    }

    /**
     * Sync the shared credentials used by social search.
     */
    public void syncSocialSearchRelatedStatus()
    {
        mSharedCredentialManager.syncSharedCredentials();
    }

    /**
     * Request auth token from LinkedIn using the OAuth Authorization Code
     * land on the aCallback method on completion or failure of the LinkedIn API call.
     *
     * @param aAuthCode The OAuth Authorization Code
     * @param aCallback The model class which requests the auth token
     */
    public void requestLinkedInAuthToken(final String aAuthCode, final ILinkedInAuthCallback aCallback)
    {
        LinkedInAuthAsyncTask task = new LinkedInAuthAsyncTask(aCallback);
        // The callback runs on the main thread once the token request ends.
        task.execute(aAuthCode);
    }

    /**
     * Logout LinkedIn by revoking the auth token
     *
     */
    public void logoutLinkedIn()
    {
        mLinkedInAPIWrapper.revokeAuthToken();
    }

    /**
     * Do Social Search Synchronously using available services.
     * This blocks until the search completes, so it should not be called on the main thread.
     *
     * @param aEmail to search LinkedIn contacts by email
     */

    public Pair<SocialSearchResult, LinkedInErrorException> doSocialSearch(final String aEmail, boolean aNeedToSearchAddressBook) {
        // A null email returns null instead of a pair, so callers must check the pair itself
        // before its members.
        if (aEmail == null)
            return null;

        mSocialSearchExecutor = Executors.newCachedThreadPool();
        // This clears the previous search's results. doUserContactsSearch clears the same map and
        // replaces the same executor field, so only one of the two searches may run at a time; an
        // overlapping call would wipe or mix the other's results.
        mSocialSearchResultMap.clear();

        mSocialSearchExecutor.execute(new Runnable() {
            @Override
            public void run()
            {
                LinkedInProfileInfo linkedInResult = null;

                try
                {
                    // When LinkedIn is not authorized, nothing is stored. The merged result then
                    // lacks LinkedIn fields and no error is reported.
                    if (isLinkedInEnabled())
                        linkedInResult = mLinkedInAPIWrapper.getLinkedInProfileByEmail(aEmail);

                    if (linkedInResult != null)
                        mSocialSearchResultMap.put(SOCIAL_SEARCH_LINKEDIN, linkedInResult);
                }
                catch (LinkedInErrorException linkedInError)
                {
                    // Package it as a "special" search result which contains error code and message
                    mSocialSearchResultMap.put(SOCIAL_SEARCH_LINKEDIN_ERROR, linkedInError);
                }
            }
        });

        // The address book search is optional; without it the merged result holds LinkedIn data
        // only.
        if (aNeedToSearchAddressBook) {
            mSocialSearchExecutor.execute(new Runnable() {
                @Override
                public void run()
                {
                    AddressBookProfileInfo addressBookResult = mAddressBookSearcher.searchContactsByEmail(aEmail);

                    if (addressBookResult != null)
                        mSocialSearchResultMap.put(SOCIAL_SEARCH_CONTACTS, addressBookResult);
                }
            });
        }

        mSocialSearchExecutor.shutdown();

        SocialSearchResult aggregatedResult = null;

        try
        {
            // Blocks the caller until every task submitted above has finished. The shutdown() just
            // before it lets the pool end once those tasks are done, so this wait has no practical
            // time limit. An interrupt skips the merge and leaves the consolidated result null.
            mSocialSearchExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            aggregatedResult = mergedSocialSearchResult();
        }
        catch (InterruptedException e)
        {
            Cat.e(e);
        }

        // Read even after an interrupt, so a LinkedIn failure can still be reported alongside a
        // null result. It is null when LinkedIn succeeded, found no profile, or is not authorized.
        LinkedInErrorException linkedInError = (LinkedInErrorException)mSocialSearchResultMap.get(SOCIAL_SEARCH_LINKEDIN_ERROR);

        return new Pair<>(aggregatedResult, linkedInError);
    }


    public ArrayList<SocialSearchResult> doUserContactsSearch()
    {
        // Only one task is submitted, but the wait below makes this call block the caller until
        // the LinkedIn request ends.
        mSocialSearchExecutor = Executors.newCachedThreadPool();
        mSocialSearchResultMap.clear();

        mSocialSearchExecutor.execute(new Runnable() {
            @Override
            public void run()
            {
                ArrayList<LinkedInProfileInfo> linkedInContacts = null;

                try
                {
                    if (isLinkedInEnabled()) {
                        linkedInContacts = mLinkedInAPIWrapper.getMyLinkedInContacts();
                    }

                    if (linkedInContacts != null) {
                        mSocialSearchResultMap.put(SOCIAL_SEARCH_LINKEDIN_CONTACTS, linkedInContacts);
                    }
                }
                catch (LinkedInErrorException e)
                {
                    // The error is only logged. A LinkedIn failure, an unauthorized account and an
                    // empty answer all make this method return null.
                    e.printStackTrace();
                }
            }
        });

        mSocialSearchExecutor.shutdown();
        ArrayList results = null;
        try {
            mSocialSearchExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            results = (ArrayList) mSocialSearchResultMap.get(SOCIAL_SEARCH_LINKEDIN_CONTACTS);

        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Search contacts in user's address book given an email address
     *
     * @param aEmail email address to query
     * @param aCallback a callback to land on when address book search actually completes
     */
    public void searchContactsByEmail(final String aEmail, final IAddressBookSearchCallback aCallback)
    {
        cancelCurrentSearchTask();

        // mExecutor is static and single-threaded, so address book searches from every instance
        // run one at a time in submission order. Cancelling the previous task first keeps a stale
        // search from delaying this one.
        mCurrentAddressBookSearchTask = mExecutor.submit(new Runnable() {
            @Override
            public void run()
            {
                // The runnable never checks for cancellation, so cancel(true) only interrupts it.
                // If the search returns anyway, its callback is still posted.
                final AddressBookProfileInfo addressBookProfileInfo = mAddressBookSearcher.searchContactsByEmail(aEmail);
                Cat.i(String.valueOf(addressBookProfileInfo));

                // The main looper is passed explicitly because this runs on the executor thread,
                // which has no looper of its own. The callback therefore always runs on the main
                // thread.
                mMainHandler = new Handler(mContext.getMainLooper());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (aCallback != null)
                            aCallback.onAddressBookSearchCompleted(addressBookProfileInfo);
                    }
                });
            }
        });
    }

    public AddressBookProfileInfo searchContactsByEmail(String aEmail)
    {
        return mAddressBookSearcher.searchContactsByEmail(aEmail);
    }

    public interface IAddressBookSearchCallback
    {
        void onAddressBookSearchCompleted(AddressBookProfileInfo aProfileInfo);
    }

    /**
     * Fetch LinkedIn Profile by Email
     *
     * @param aEmail email address
     * @return a search result containing a LinkedInProfileInfo object or a LinkedInError object when things get wrong
     */

    public SearchResult fetchLinkedInProfileByEmail(@NonNull String aEmail)
    {
        return fetchProfile(SEARCH_LINKEDIN_PROFILE_BY_EMAIL, aEmail);
    }

    /**
     * fetchLinkedInProfileByEmail() call asynchronously
     *
     * @param aEmail email
     * @param aCallback a callback to invoke when fetching completes
     */
    public void fetchLinkedInProfileByEmailAsync(@NonNull String aEmail, @Nullable ILinkedInGetProfileCallback aCallback)
    {
        LinkedInAsyncTask task = new LinkedInAsyncTask(SEARCH_LINKEDIN_PROFILE_BY_EMAIL, aEmail, aCallback);

        task.execute();
    }

    /**
     * Send invitation based on email address
     *
     * @param aEmail email address
     * @param aFirstName name
     * @param aLastName last name
     * @param aSubject subject
     * @param aMessage message
     * @return true for success and false for failure
     */
    public boolean sendInvitationByEmail(String aEmail,
                                         String aFirstName,
                                         String aLastName,
                                         String aSubject,
                                         String aMessage) throws LinkedInErrorException
    {
        return mLinkedInAPIWrapper.sendInvitationByEmail(aEmail, aFirstName, aLastName, aSubject, aMessage);
    }


    /**
     * Send invitation based on formatted ID
     *
     * @param aFormattedId formatted ID
     * @param aSubject subject
     * @param aMessage message
     * @return true for success and false for failure
     */
    public boolean sendInvitationByFormattedID(String aFormattedId,
                                               String aSubject,
                                               String aMessage) throws LinkedInErrorException
    {
        // The formatted ID is split into three parts that are sent as member ID, header name and
        // header value. The async overload does the same split on the calling thread before
        // starting its task.
        String memberID = LinkedInProfileInfo.memberIDFromFormmatedID(aFormattedId);
        String type = LinkedInProfileInfo.headerNameFromFormmatedID(aFormattedId);
        String name = LinkedInProfileInfo.headerValueFromFormmatedID(aFormattedId);

        return mLinkedInAPIWrapper.sendInvitationByID(memberID, type, name, aSubject, aMessage);
    }


    /**
     * LinkedIn Invitation Callback.
     */

    public interface ILinkedInInvitationCallback
    {
        void onLinkedInInvitationSent(boolean aResult, LinkedInError aError);
    }


    public interface ILinkedInAuthCallback
    {
        void onAuthCompleted(boolean aResult, LinkedInError aError);
    }

    public interface LinkedInConnectionStatusCheckCallback
    {
        void onConnectionStatusCheckResult(boolean aAreConnected);
    }

    /**
     * Requests a LinkedIn auth token from an authorization code
     */

    public class LinkedInAuthAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        public ILinkedInAuthCallback mCallback;
        public LinkedInError mError;

        public LinkedInAuthAsyncTask(ILinkedInAuthCallback aCallback)
        {
            mCallback = aCallback;
        }

        @Override
        public Boolean doInBackground(String... aParams)
        {
            // The auth code must be the first parameter; requestLinkedInAuthToken always passes
            // exactly one.
            String authCode = aParams[0];
            Boolean result = false;

            try
            {
                result = mLinkedInAPIWrapper.requestAuthTokenFromLinkedIn(authCode);
            }
            catch (LinkedInErrorException e)
            {
                e.printStackTrace();
                mError = new LinkedInError(e.linkedInErrorCode);
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean aResult)
        {

            if (mCallback != null)
            {
                // An error always wins and is reported with false. mError is written in
                // doInBackground and read here; AsyncTask makes that write visible on the main
                // thread.
                if (mError != null)
                    mCallback.onAuthCompleted(false, mError);
                else
                    mCallback.onAuthCompleted(aResult, null);
            }
        }
    }

    /**
     * Sends a LinkedIn invitation by email or by member ID
     */
    public class LinkedInInvitationAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        public ILinkedInInvitationCallback mCallback;
        public LinkedInError mError;

        public LinkedInInvitationAsyncTask(ILinkedInInvitationCallback aCallback)
        {
            mCallback = aCallback;
        }

        @Override
        public Boolean doInBackground(String... aParams)
        {
            Boolean result = false;

            try
            {
                // Parameter layout is a command name followed by five strings. For
                // LINKEDIN_SEND_INVITATION_BY_EMAIL they are email, first name, last name, subject
                // and message. For LINKEDIN_SEND_INVITATION_BY_ID they are member ID, header name,
                // header value, subject and message. An unknown command or fewer than six entries
                // yields false with no error.
                if (aParams.length > 0)
                {
                    String command = aParams[0];

                    if (command.equals(LINKEDIN_SEND_INVITATION_BY_EMAIL))
                    {
                        if (aParams.length >= 6)
                        {
                            result = mLinkedInAPIWrapper.sendInvitationByEmail(aParams[1],
                                    aParams[2],
                                    aParams[3],
                                    aParams[4],
                                    aParams[5]);
                        }
                    }
                    else if (command.equals(LINKEDIN_SEND_INVITATION_BY_ID))
                    {
                        if (aParams.length >= 6)
                        {
                            result = mLinkedInAPIWrapper.sendInvitationByID(aParams[1],
                                    aParams[2],
                                    aParams[3],
                                    aParams[4],
                                    aParams[5]);
                        }
                    }
                }
            }
            catch (LinkedInErrorException e)
            {
                e.printStackTrace();
                mError = new LinkedInError(e.linkedInErrorCode);
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean aResult)
        {

            if (mCallback != null)
            {
                if (mError != null)
                    mCallback.onLinkedInInvitationSent(false, mError);
                else
                    mCallback.onLinkedInInvitationSent(aResult, null);
            }
        }
    }

    /**
     * Ids understood by fetchProfile; any other value makes it throw.
     */
    public static final int SEARCH_LINKEDIN_PROFILE_BY_EMAIL = 1;
    public static final int SEARCH_LINKEDIN_PROFILE_BY_URL = 2;
    public static final int SEARCH_LINKEDIN_PROFILE_BY_ID = 3;
    public static final int SEARCH_MY_LINKEDIN_PROFILE = 4;

    /**
     * Holds a profile or an error. mError is set only when the LinkedIn call threw. A null profile
     * with a null error means the call succeeded but returned no profile.
     */
    public static class SearchResult
    {

        public LinkedInError getError() {
            return mError;
        }

        public LinkedInProfileInfo getProfileInfo() {
            return mProfileInfo;
        }

        public final LinkedInProfileInfo mProfileInfo;
        public final LinkedInError mError;

        private SearchResult(LinkedInProfileInfo aProfileInfo, LinkedInError aError) {
            mProfileInfo = aProfileInfo;
            mError = aError;
        }
    }

    /**
     * Fetches a LinkedIn profile in the background
     */

    public class LinkedInAsyncTask extends AsyncTask<Void, Void, SearchResult>
    {
        public final int mId;
        public final String mParam;
        public final ILinkedInGetProfileCallback mCallback;

        /**
         * Private, so tasks are created only by the async fetch methods here. Those always pass
         * one of the SEARCH_ ids, so fetchProfile never reaches its default branch from this path.
         */
        private LinkedInAsyncTask(int aId,
                                  String aParam,
                                  ILinkedInGetProfileCallback aCallback) {
            mId = aId;
            mParam = aParam;
            mCallback = aCallback;
        }

        @Override
        public SearchResult doInBackground(Void... aVoids)
        {
            return fetchProfile(mId, mParam);
        }

        @Override
        public void onPostExecute(SearchResult aResult)
        {
            if (mCallback != null)
                mCallback.onLinkedInProfileFetched(aResult.mProfileInfo, aResult.mError);
        }
    }

    /**
     * Runs the LinkedIn request on the calling thread. Only LinkedInErrorException becomes an
     * error result; an unknown id throws IllegalStateException to the caller. aParam is ignored
     * for SEARCH_MY_LINKEDIN_PROFILE, which is why callers pass null for it.
     */
    public final SearchResult fetchProfile(final int aId, final String aParam) {
        try
        {
            switch (aId) {
                case SEARCH_LINKEDIN_PROFILE_BY_EMAIL:
                    return new SearchResult(mLinkedInAPIWrapper.getLinkedInProfileByEmail(aParam), null);
                case SEARCH_LINKEDIN_PROFILE_BY_URL:
                    return new SearchResult(mLinkedInAPIWrapper.getLinkedInProfileByPublicURL(aParam), null);

                case SEARCH_LINKEDIN_PROFILE_BY_ID:
                    return new SearchResult(mLinkedInAPIWrapper.getLinkedInProfileByMemberID(aParam), null);

                case SEARCH_MY_LINKEDIN_PROFILE:
                    return new SearchResult(mLinkedInAPIWrapper.getMyLinkedInProfile(), null);

                default:
                    throw new IllegalStateException("not implemented");
            }

        }
        catch (LinkedInErrorException e)
        {
            Cat.e(e);

            return new SearchResult(null, new LinkedInError(e.linkedInErrorCode));
        }
    }

    /**
     * Fetch LinkedIn Profile by Public URL
     *
     * @param aPublicAPIURL LinkedIn public api url
     * @return a search result containing the profile or an error
     */
    public SearchResult fetchLinkedInProfileByPublicURL(String aPublicAPIURL)
    {
        return fetchProfile(SEARCH_LINKEDIN_PROFILE_BY_URL, aPublicAPIURL);
    }

    /**
     * fetchLinkedInProfileByPublicURL() call asynchronously
     *
     * @param aCallback a callback to invoke when fetching completes
     */
    public void fetchLinkedInProfileByPublicURLAsync(String aPublicAPIURL, ILinkedInGetProfileCallback aCallback)
    {
        LinkedInAsyncTask task = new LinkedInAsyncTask(SEARCH_LINKEDIN_PROFILE_BY_URL, aPublicAPIURL, aCallback);
        task.execute();
    }

    /**
     * Fetch LinkedIn Profile by ID
     *
     * @param aID member ID
     * @return a search result containing the profile or an error
     */
    public SearchResult fetchLinkedInProfileByMemberID(String aID)
    {
        return fetchProfile(SEARCH_LINKEDIN_PROFILE_BY_ID, aID);
    }

    /**
     * fetchLinkedInProfileByMemberID() call asynchronously
     *
     * @param aID Member Id
     * @param aCallback a callback to invoke when fetching completes
     */
    public void fetchLinkedInProfileByMemberIDAsync(String aID, ILinkedInGetProfileCallback aCallback)
    {
        LinkedInAsyncTask task = new LinkedInAsyncTask(SEARCH_LINKEDIN_PROFILE_BY_ID, aID, aCallback);
        task.execute();
    }

    /**
     * Fetch my LinkedIn Profile
     *
     * @return a search result containing information of user's LinkedIn account or an error
     * @see SocialSearchManager#fetchProfile(int, String)
     */
    public SearchResult fetchMyLinkedInProfile()
    {
        return fetchProfile(SEARCH_MY_LINKEDIN_PROFILE, null);
    }

    /**
     * fetchMyLinkedInProfile() call asynchronously
     *
     * @param aCallback a callback to invoke when fetching completes
     * @see SocialSearchManager#fetchMyLinkedInProfile()
     */
    public void fetchMyLinkedInProfileAsync(ILinkedInGetProfileCallback aCallback)
    {
        LinkedInAsyncTask task = new LinkedInAsyncTask(SEARCH_MY_LINKEDIN_PROFILE,  null, aCallback);
        task.execute();
    }

    /**
     * Send invitation based on email address Async
     *
     * @param aEmail email address
     * @param aFirstName name
     * @param aLastName last name
     * @param aSubject subject
     * @param aMessage message
     * @param aCallback a callback upon completion
     */
    public void sendInvitationByEmail(String aEmail,
                                      String aFirstName,
                                      String aLastName,
                                      String aSubject,
                                      String aMessage,
                                      final ILinkedInInvitationCallback aCallback)
    {
        LinkedInInvitationAsyncTask task = new LinkedInInvitationAsyncTask(aCallback);
        task.execute(LINKEDIN_SEND_INVITATION_BY_EMAIL, aEmail, aFirstName, aLastName, aSubject, aMessage);
    }

    /**
     * Send invitation based on formatted id Async
     *
     * @param aFormattedId formatted ID
     * @param aSubject subject
     * @param aMessage message
     * @param aCallback a callback upon completion
     */
    public void sendInvitationByFormattedID(String aFormattedId,
                                     String aSubject,
                                     String aMessage,
                                     final ILinkedInInvitationCallback aCallback)
    {
        String memberID = LinkedInProfileInfo.memberIDFromFormmatedID(aFormattedId);
        String type = LinkedInProfileInfo.headerNameFromFormmatedID(aFormattedId);
        String name = LinkedInProfileInfo.headerValueFromFormmatedID(aFormattedId);

        LinkedInInvitationAsyncTask task = new LinkedInInvitationAsyncTask(aCallback);
        task.execute(LINKEDIN_SEND_INVITATION_BY_ID, memberID, type, name, aSubject, aMessage);
    }

    /**
     * LinkedIn Profile Getter Callback.
     */
    public interface ILinkedInGetProfileCallback
    {
        void onLinkedInProfileFetched(LinkedInProfileInfo aProfileInfo, LinkedInError aError);
    }

    /**
     * Whether the LinkedIn API is authorized.
     */
    public boolean isLinkedInEnabled()
    {
        return mLinkedInAPIWrapper.isAuthorized();
    }


    /**
     * Fetch profile by email
     *
     * @param aEmail email address
     * @return a LinkedInInfo object which contain information of a LinkedIn account
     * @throws LinkedInErrorException with error code
     */
    public LinkedInProfileInfo getLinkedInProfileByEmail(String aEmail) throws LinkedInErrorException
    {
        return mLinkedInAPIWrapper.getLinkedInProfileByEmail(aEmail);
    }

    /**
     * Fetch profile by public url
     *
     * @param aPublicAPIURL LinkedIn public api url
     * @return the LinkedIn profile
     * @throws LinkedInErrorException with error code
     */
    public LinkedInProfileInfo getLinkedInProfileByPublicURL(String aPublicAPIURL) throws LinkedInErrorException
    {
        return mLinkedInAPIWrapper.getLinkedInProfileByPublicURL(aPublicAPIURL);
    }

    /**
     * Get profile by memberId
     *
     * @param aID member ID
     * @return the LinkedIn profile
     * @throws LinkedInErrorException with error code
     */
    public LinkedInProfileInfo getLinkedInProfileByMemberID(String aID) throws LinkedInErrorException
    {
        return mLinkedInAPIWrapper.getLinkedInProfileByMemberID(aID);
    }

    /**
     * Use LinkedInAPIWrapper to get user's LinkedIn account
     *
     * @throws LinkedInErrorException with error code
     */
    public LinkedInProfileInfo getMyLinkedInProfile() throws LinkedInErrorException
    {
        return mLinkedInAPIWrapper.getMyLinkedInProfile();
    }

    /**
     * Merge all available sources of fetched data into a consolidated result
     *
     * @return Consolidated profile info
     */

    public final SocialSearchResult mergedSocialSearchResult()
    {
        // Called only after the search tasks have finished. The LinkedIn error entry in the map is
        // not used here.
        SocialSearchResult result = new SocialSearchResult();

        // AddressBook
        AddressBookProfileInfo addressBookInfo = (AddressBookProfileInfo) mSocialSearchResultMap.get(SOCIAL_SEARCH_CONTACTS);

        // Blank address book values are skipped and leave both the field and its source unset.
        if (addressBookInfo != null) {
            String addressBookCompany = addressBookInfo.company;
            if (!TextUtils.isEmpty(addressBookCompany)) {
                result.company = addressBookCompany;
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.COMPANY, SocialSearchResult.SocialSearchSource.ADDRESSBOOK);
            }
            String addressBookJobTitle = addressBookInfo.jobTitle;
            if (!TextUtils.isEmpty(addressBookJobTitle)) {
                result.jobTitle = addressBookJobTitle;
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.JOB_TITLE, SocialSearchResult.SocialSearchSource.ADDRESSBOOK);
            }
            // Pick up only the first email and phone number
            List<EmailItem> emails = addressBookInfo.emails;
            if (emails != null && emails.size() > 0) {
                result.emails.add(emails.get(0));
            }

            List<PhoneNumber> phones = addressBookInfo.phoneNumbers;
            if (phones != null && phones.size() > 0) {
                result.phoneNumbers.add(phones.get(0));
            }

            String address = addressBookInfo.address;
            if (!TextUtils.isEmpty(address)) {
                result.address = address;
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.ADDRESS, SocialSearchResult.SocialSearchSource.ADDRESSBOOK);
            }

            List<Uri> avatars = addressBookInfo.avatarUris;
            // The whole list is added, unlike emails and phones where only the first entry is
            // kept.
            if (!avatars.isEmpty()) {
                result.avatarUris.addAll(avatars);
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.AVATAR_URI, SocialSearchResult.SocialSearchSource.ADDRESSBOOK);
            }
        }

        // LinkedIn
        LinkedInProfileInfo linkedInInfo = (LinkedInProfileInfo) mSocialSearchResultMap.get(SOCIAL_SEARCH_LINKEDIN);

        // This block must run after the address book block. Company, job title and avatar source
        // assigned here replace the address book values. For example, an address book company "A"
        // and a LinkedIn company "B" end as "B" with source LINKEDIN.
        if (linkedInInfo != null) {

            // LinkedIn data trump address book
            String formattedName = linkedInInfo.formattedName;
            if (!TextUtils.isEmpty(formattedName)) {
                result.formattedName = formattedName;
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.FORMATTED_NAME, SocialSearchResult.SocialSearchSource.LINKEDIN);
            }

            String linkedInCompany = linkedInInfo.company;
            if (!TextUtils.isEmpty(linkedInCompany)) {
                result.company = linkedInCompany;
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.COMPANY, SocialSearchResult.SocialSearchSource.LINKEDIN);
            }
            String linkedInJobTitle = linkedInInfo.jobTitle;
            if (!TextUtils.isEmpty(linkedInJobTitle)) {
                result.jobTitle = linkedInJobTitle;
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.JOB_TITLE, SocialSearchResult.SocialSearchSource.LINKEDIN);
            }
            String linkedInEmail = linkedInInfo.email;
            if (!TextUtils.isEmpty(linkedInEmail)) {
                // Appended after any address book email, so that email, when present, stays at
                // index 0. The source travels in the item itself rather than through
                // setSocialSearchSourceForField.
                result.emails.add(new EmailItem(linkedInEmail, "", SocialSearchResult.SocialSearchSource.LINKEDIN));
            }
            String linkedInAvatarURL = linkedInInfo.avatarURL;
            if (!TextUtils.isEmpty(linkedInAvatarURL)) {
                // The LinkedIn avatar goes after all address book avatars, yet the field source
                // becomes LINKEDIN whenever this URL is present.
                result.avatarUris.add(Uri.parse(linkedInAvatarURL));
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.AVATAR_URI, SocialSearchResult.SocialSearchSource.LINKEDIN);
            }
            String linkedInPublicProfileURL = linkedInInfo.publicProfileURL;
            if (!TextUtils.isEmpty(linkedInPublicProfileURL)) {
                result.linkedInPublicProfileURL = linkedInPublicProfileURL;
                result.setSocialSearchSourceForField(SocialSearchResult.SocialSearchField.LINKEDIN_PROFILE_URL, SocialSearchResult.SocialSearchSource.LINKEDIN);
            }
        }

        return result;
    }
}
