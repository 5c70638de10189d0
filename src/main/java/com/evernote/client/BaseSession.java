/*
 * Holds one logged-in session with the service's user store, note store and utility endpoints, and
 * wraps their remote calls so that most of them first obtain a current authentication token.
 * getAuthenticationToken compares the stored expiry with the clock and, while holding
 * mUserStoreLock, calls the subclass's refreshAuthentication before handing out the token. The
 * constructor builds the user store client, while the note store, utility and web prefix URLs
 * arrive later through storeUrls; they feed the URL builders, the utility client factory and
 * getSyncConnection. Note store work runs over NoteStoreSyncConnection objects that callers either
 * pass in or that helpers such as callNoteStore, emailNote and shareNote open and close
 * themselves. readResource downloads raw bytes over HTTP with a retry loop, and several methods
 * add their elapsed times to running totals kept on the instance.
 */
package com.evernote.client;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.ClientUsageMetrics;
import com.evernote.edam.notestore.ContactsQuery;
import com.evernote.edam.notestore.NoteCollectionCounts;
import com.evernote.edam.notestore.NoteEmailParameters;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.NoteStoreIface;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.notestore.RelatedQuery;
import com.evernote.edam.notestore.RelatedResult;
import com.evernote.edam.notestore.RelatedResultSpec;
import com.evernote.edam.notestore.SearchSuggestionQuery;
import com.evernote.edam.notestore.SearchSuggestionResult;
import com.evernote.edam.notestore.SearchSuggestionResultSpec;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.notestore.UpdateNoteIfUsnMatchesResult;
import com.evernote.edam.space.Workspace;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.OpenIdCredential;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.SubscriptionInfo;
import com.evernote.edam.type.Tag;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.UserStore;
import com.evernote.edam.userstore.UserUrls;
import com.evernote.edam.utility.AppFeedback;
import com.evernote.edam.utility.ConfigValuesRequest;
import com.evernote.edam.utility.FeatureAvailability;
import com.evernote.edam.utility.FeatureKey;
import com.evernote.edam.utility.MarketingEmailParameters;
import com.evernote.edam.utility.MarketingEmailType;
import com.evernote.edam.utility.OAuthCredential;
import com.evernote.edam.utility.PromotionStatus;
import com.evernote.edam.utility.RelatedContentSourcePreference;
import com.evernote.edam.utility.ResourcesCreateRequest;
import com.evernote.edam.utility.ResourcesUpdateRequest;
import com.evernote.edam.utility.SupportTicket;
import com.evernote.edam.utility.Utility;
import com.evernote.edam.utility.UtilityIface;
import com.evernote.http.RequestBuilderHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.evernote.util.function.ExFunction2;
import com.evernote.util.http.EvernoteOkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates a logged-in session with an Evernote service host.
 */
abstract public class BaseSession implements Serializable {
    public static final boolean DEBUG = false;

    public static final String KOCHAVA_ENABLED = "en.integration.kochava.enabled";
    /**
     * Config key requested by isWriteEventsToGoogleAnalyticsEnabled. The same string is also used
     * to read the boolean back out of the returned JSON object, so the two uses must stay
     * identical.
     */
    public static final String WRITE_GA_EVENTS = "en.clients.writeEventsToGoogleAnalytics";

    public static final Logger LOGGER = Logger.getLogger("BaseSession");

    /**
     * This is how much sooner we will try to refresh the authentication
     * token before it expires.
     */
    public static final long REFRESH_AUTH_GRACE_PERIOD = TimeUtils.minutesToMillis(5);

    public static long mNextCheckVersionTime = 0L;

    /**
     * Base URL the session was created for. It also serves as the user store URL when the
     * constructor gets no separate one, and because it is final it never changes after
     * construction.
     */
    public final String mServiceUrl;

    /**
     * Cached account record, null until getUser or refreshUser loads it. refreshUser replaces it
     * on every call, with null if the server returns none. It is read and written under
     * mUserStoreLock.
     */
    public User mUser;

    /**
     * Current token handed to remote calls. It is only valid while needReauthentication returns
     * false, so callers should go through getAuthenticationToken rather than read this field
     * directly.
     */
    public String mAuthToken;
    /**
     * Epoch milliseconds after which the token counts as stale, already moved earlier by
     * REFRESH_AUTH_GRACE_PERIOD in setAuthExpired. Zero is both the initial value and what
     * expireAuthToken writes, and it is always in the past, so it forces a refresh on the next
     * token request.
     */
    public long mAuthExpiry;

    /**
     * The note store, user store, utility and web prefix URLs start out null and are filled by
     * storeUrls from the server's UserUrls. The note store URL feeds getSyncConnection, the
     * utility URL feeds every utility client, and the web prefix begins every download URL built
     * below.
     */
    public String mNoteStoreUrl = null;
    public String mUserStoreUrl = null;
    public String mUtilityUrl = null;
    public String mWebPrefixUrl = null;
    public String mWorkspaceDashboardUrl;
    public String mShardId = null;
    /**
     * User agent string fetched once in the constructor and passed to each utility client this
     * session creates.
     */
    public String mUserAgent;
    /**
     * Running totals in milliseconds. mTotalResTime grows only in readResourceData, and
     * mTotalRecoTime grows in getResourceByHash, getResourceRecognition and getResourceSearchText.
     * This class never resets either one.
     */
    public long mTotalResTime = 0;
    public long mTotalRecoTime = 0;

    /**
     * Monitor that serializes token checks and refreshes, user loading and URL refreshes. It is a
     * separate object from the instance monitor taken by the synchronized methods, so those two
     * kinds of locking do not exclude each other.
     */
    public final Object mUserStoreLock = new Object();
    /**
     * Thrift client for the user store, built by setUserStoreClient. It is used for the version
     * check, getUser, getSubscriptionInfo and getUserUrls.
     */
    public UserStore.Client mUserStoreClient;

    /**
     * Uses serviceUrl for the user store as well.
     */
    public BaseSession(@NonNull final String serviceUrl) throws TException, UnsupportedClientChecker.ClientUnsupportedException {
        this(serviceUrl, null);
    }

    /**
     * Order matters here. The user agent and the user store client must exist before
     * checkForUnsupportedVersion reads them, so a client the server rejects fails in this
     * constructor and no session object is returned. A non-null userStoreUrl replaces serviceUrl
     * for the user store only; mServiceUrl keeps the value passed in.
     */
    public BaseSession(@NonNull final String serviceUrl, @Nullable String userStoreUrl) throws TException, UnsupportedClientChecker.ClientUnsupportedException {
        mServiceUrl = serviceUrl;
        mUserAgent = EvernoteOkHttpClient.getEvernoteUserAgent();

        setUserStoreClient(userStoreUrl != null ? userStoreUrl : serviceUrl);

        // Check early whether this client version is still supported.
        UnsupportedClientChecker.checkForUnsupportedVersion(mUserStoreClient, mUserAgent);
    }

    /**
     * Returns the same web prefix as getPrefixUrl. Both return null until storeUrls has seen a web
     * API prefix.
     */
    public String getShardBase() {
        return mWebPrefixUrl;
    }

    public String getUserStoreUrl() {
        return mUserStoreUrl;
    }

    public String getNoteStoreUrl() {
        return mNoteStoreUrl;
    }

    public String getServiceUrl() {
        return mServiceUrl;
    }

    public String getPrefixUrl() {
        return mWebPrefixUrl;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * getAuthenticationToken returns mAuthToken right after this call. A new token therefore only
     * takes effect if the implementation writes it there and moves mAuthExpiry forward, for
     * example through setAuthExpired. Otherwise needReauthentication stays true and every call
     * refreshes again. The method always runs while mUserStoreLock is held.
     */
    public abstract void refreshAuthentication() throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException;

    public abstract AppAccount getLoggedInAccount();

    /**
     * Empty hook, run after refreshUrls and after refreshUser finds a known account. A subclass
     * may override it, and it always runs while mUserStoreLock is held.
     */
    public void userInfoUpdated() throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {

    }

    /** Return current authentication token */
    public String getAuthenticationToken() throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException {
        // The check and the refresh happen under one lock, so no thread reads the token while
        // another is replacing it. When two threads both see an expired token, they refresh one
        // after the other. The second skips its refresh if the first one moved mAuthExpiry
        // forward.
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }

            return mAuthToken;
        }
    }

    /**
     * Returns true if it's time to re-authenticate with the Evernote service.
     */
    public boolean needReauthentication() {
        synchronized (mUserStoreLock) {
            // The comparison is strict, so a token whose adjusted expiry equals the current
            // millisecond is still used once more.
            return mAuthExpiry < System.currentTimeMillis();
        }
    }

    /**
     * Expires the auth token so it must be refreshed.
     */
    public void expireAuthToken() {
        // Zero is earlier than any current clock reading, so the next getAuthenticationToken or
        // getUser call refreshes the token.
        mAuthExpiry = 0L;
    }

    /**
     * Setup the amount of time before the authentication token expires.
     */
    public void setAuthExpired(long millisUntilExpire) {
        LOGGER.debug("setAuthExpired()::duration=" + millisUntilExpire);

        synchronized (mUserStoreLock) {
            // Worked example: with millisUntilExpire of one hour, the expiry lands 55 minutes from
            // now, so the token is replaced five minutes before its real lifetime ends. Any
            // lifetime of five minutes or less gives an expiry at or before now, which makes the
            // very next token request refresh again.
            mAuthExpiry = System.currentTimeMillis()
                    + millisUntilExpire
                    - REFRESH_AUTH_GRACE_PERIOD;
        }
    }

    /**
     * Merges the endpoints the server provides. Null input is ignored, and each URL is overwritten
     * only when that field is set in the struct, so endpoints the server leaves out keep their
     * earlier values. mShardId is not touched here.
     */
    public void storeUrls(UserUrls urls) {
        if (urls == null) {
            return;
        }

        if (urls.isSetNoteStoreUrl()) {
            mNoteStoreUrl = urls.getNoteStoreUrl();
        }

        if (urls.isSetUserStoreUrl()) {
            mUserStoreUrl = urls.getUserStoreUrl();
        }

        if (urls.isSetUtilityUrl()) {
            mUtilityUrl = urls.getUtilityUrl();
        }

        if (urls.isSetWebApiUrlPrefix()) {
            mWebPrefixUrl = urls.getWebApiUrlPrefix();
        }

        if (urls.isSetWorkspaceDashboardUrl()) {
            mWorkspaceDashboardUrl = urls.getWorkspaceDashboardUrl();
        }
    }

    public void refreshUrls() throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException {
        synchronized (mUserStoreLock) {
            // getAuthenticationToken takes mUserStoreLock again. This works because Java monitors
            // are reentrant and the current thread already owns the lock. Any refresh it triggers
            // finishes before the URL request is sent.
            UserUrls urls = mUserStoreClient.getUserUrls(getAuthenticationToken());
            storeUrls(urls);

            // Runs the subclass hook once the new URLs are stored, still under the lock.
            userInfoUpdated();
        }
    }

    public UserStore.Client getUserStoreClient() {
        return mUserStoreClient;
    }

    /**
     * Builds the user store client for the given URL and passes the app's temp directory to
     * EDAMUtil. If looking up the temp path throws, the error is logged and null is passed
     * instead, so construction does not fail on it. Transport errors from client creation do
     * propagate.
     */
    public void setUserStoreClient(final String authServiceUrl) throws TTransportException {
        File tempDir = null;

        try {
            tempDir = new File(Global.file().getTempPath());
        } catch (Exception e) {
            LOGGER.error("BaseSession::error" + e.toString());
        }

        mUserStoreClient = EDAMUtil.getUserStoreClient(authServiceUrl, tempDir);
    }

    /**
     * Refreshes the token first, then loads the user only when none is cached. Repeat calls
     * therefore return the same object, with no network call, until refreshUser runs again.
     */
    public User getUser() throws EDAMUserException, TException,
            EDAMSystemException, EDAMNotFoundException {
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }

            if (mUser == null) {
                refreshUser();
            }

            return mUser;
        }
    }

    /**
     * Up to two network calls happen here. First it fetches the user. Then, only if the account
     * manager knows an account with that user's id, it fetches the subscription info, merges it
     * into the user object and runs userInfoUpdated. Each getAuthenticationToken call may itself
     * refresh the token. If the server returns a null user, mUser becomes null, null is returned
     * and the hook is skipped.
     */
    public User refreshUser() throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException {
        synchronized (mUserStoreLock) {
            mUser = mUserStoreClient.getUser(getAuthenticationToken());

            if (mUser != null) {
                AppAccount account = Global.accountManager().getAccount(mUser.getId());
                if (account != null) {
                    SubscriptionInfo subscription = mUserStoreClient.getSubscriptionInfo(getAuthenticationToken());
                    if (subscription != null) {
                        mUser.setSubscriptionInfo(subscription);
                    }

                    userInfoUpdated();
                }
            }

            return mUser;
        }
    }

    /**
     * Wraps the key in a one-element list and reads index 0 of the reply. This relies on
     * areFeaturesEnabled returning results in request order.
     */
    public boolean isFeatureEnabled(@NonNull final FeatureKey feature)
            throws TException, EDAMUserException,
            EDAMNotFoundException, EDAMSystemException {
        return areFeaturesEnabled(Collections.singletonList(feature)).get(0)
                .isIsAvailable();
    }

    /**
     * @param featureKeys the features to look up
     * @return availability of the queried features (same ordering)
     */
    public List<FeatureAvailability> areFeaturesEnabled(@NonNull final List<FeatureKey> featureKeys) throws TException,
            EDAMUserException, EDAMNotFoundException, EDAMSystemException {
        // The token is fetched before the utility client is built, so any token refresh finishes
        // before the feature request starts.
        final String authToken = getAuthenticationToken();
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .checkEnabledFeatures(authToken, featureKeys);
    }

    public boolean isWriteEventsToGoogleAnalyticsEnabled() throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, JSONException {
        // Falls back to true when the server reply lacks the key.
        return isWriteEventsToGoogleAnalyticsEnabled(true);
    }

    /**
     * Requests the single config key and parses the JSON string reply. optBoolean returns the
     * stored flag when the key holds a boolean or the text true or false, in any letter case. When
     * the key is missing or holds anything else, it returns defaultValue. A reply that is not
     * valid JSON throws JSONException instead.
     */
    public boolean isWriteEventsToGoogleAnalyticsEnabled(boolean defaultValue) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, JSONException {
        final Utility.Client client = EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent());
        final ConfigValuesRequest request = new ConfigValuesRequest();

        request.addToKeys(WRITE_GA_EVENTS);

        String jsonResponse = client.getConfigValuesAsJSON(getAuthenticationToken(), request);
        JSONObject json = new JSONObject(jsonResponse);
        return json.optBoolean(WRITE_GA_EVENTS, defaultValue);
    }

    public void sendVerificationEmail() throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        // Like the other utility wrappers, this builds a new client from the current mUtilityUrl
        // on each call. A change made by storeUrls or updateUtilityUrl therefore takes effect on
        // the next call, with nothing cached to reset.
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).sendVerificationEmail(getAuthenticationToken());
    }

    public void confirmEmail() throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).confirmEmailAddress(getAuthenticationToken());
    }

    /**
     * Synchronized on the instance rather than on mUserStoreLock, so these calls serialize only
     * with the other synchronized methods of this session. The token lookup inside still takes
     * mUserStoreLock as usual.
     */
    public synchronized void associateOpenIdWithUser(OpenIdCredential oicred)
            throws TException, EDAMSystemException, EDAMNotFoundException,
            EDAMUserException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).associateOpenIDWithUser(getAuthenticationToken(), oicred);
    }

    public synchronized void dissociateOpenIdFromUser(OpenIdCredential oicred)
            throws TException, EDAMSystemException, EDAMNotFoundException,
            EDAMUserException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).
                dissociateOpenIDFromUser(getAuthenticationToken(), oicred);
    }

    public List<PromotionStatus> getPromotionStatus(final List<String> filterNames) throws TException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .getPromotionStatus(getAuthenticationToken(), filterNames);

    }

    public synchronized List<PromotionStatus> promotionsShown(List<String> promotionCodes) throws TException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .promotionsShown(getAuthenticationToken(), promotionCodes);
    }

    public synchronized Note addResourceToNote(Resource resource) throws Exception {
        final Utility.Client client = EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent());
        return client.addResourceToNote(getAuthenticationToken(), resource);
    }

    /**
     * Files a support ticket
     */
    public void fileSupportTicket(final SupportTicket supportTicket) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .fileSupportTicket(getAuthenticationToken(), supportTicket);
    }

    /**
     * Sends a desktop upsell marketing email
     */
    public void sendUpsellEmail() throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final MarketingEmailParameters marketingEmailParameters = new MarketingEmailParameters();
        marketingEmailParameters.setMarketingEmailType(MarketingEmailType.DESKTOP_UPSELL);
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .sendMarketingEmail(getAuthenticationToken(), marketingEmailParameters);
    }

    /**
     * Imports notes from an ENEX file.
     */
    public void importNotesFromEnex(final String base64 , final String notebookGuid, final boolean requireProcessedEnex, final boolean checkAuthenticationToken, final boolean refreshAuthenticationTokenIfNeeded) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        // The session's own token is sent together with the caller's flags, and the ENEX content
        // travels as the given base64 string without being checked or decoded here.
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .importNotesFromEnex(getAuthenticationToken(), base64, notebookGuid, requireProcessedEnex, checkAuthenticationToken, refreshAuthenticationTokenIfNeeded);
    }

    public LinkedNotebookLinkInfo getLinkInfo(LinkedNotebook linkedNotebook) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        return null;
    }

    /**
     * Retrieves a user's google OAuth credential for the given scope.
     */
    public OAuthCredential getScopedGoogleOAuthCredential(String scope) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).getScopedGoogleOAuthCredential(getAuthenticationToken(), scope);
    }

    /**
     * gets the end date of the user's card scanning
     */
    public long getUserCardScanningEndDate() throws EDAMSystemException,
            EDAMNotFoundException, EDAMUserException, TException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).getUserCardScanningEndDate(getAuthenticationToken());
    }

    /**
     * Sets whether or not a related content source is activated.
     */
    public void setRelatedContentSourceActivated(String webApiUrlPrefix, boolean isActivated) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).setRelatedContentSourceActivated(getAuthenticationToken(), webApiUrlPrefix, isActivated);
    }

    /**
     * This method get the related content source preference for
     * the user
     */
    public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences() throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).getRelatedContentSourcePreferences(getAuthenticationToken());
    }

    /**
     * Sets an OAuthCredential for the user
     */
    public OAuthCredential setOAuthCredential(OAuthCredential oAuthCredential) throws EDAMSystemException,
            EDAMNotFoundException, EDAMUserException, TException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).setOAuthCredential(getAuthenticationToken(), oAuthCredential);
    }

    public OAuthCredential getOAuthCredential(short serviceId) throws EDAMSystemException,
            EDAMNotFoundException, EDAMUserException, TException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).getOAuthCredential(getAuthenticationToken(), serviceId);
    }

    public void deleteOAuthCredential(short serviceId) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).deleteOAuthCredential(getAuthenticationToken(), serviceId);
    }

    public void moveNotebookToAccount(final String notebookGuid) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final String authToken = getAuthenticationToken();
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()).moveNotebookToAccount(authToken, notebookGuid);
    }

    public Workspace createWorkspace(final Workspace workspace) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .createWorkspace(getAuthenticationToken(), workspace);
    }

    public Workspace updateWorkspace(final Workspace workspace) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .updateWorkspace(getAuthenticationToken(), workspace);
    }

    public void leaveWorkspace(final String workspaceGuid) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .leaveWorkspace(getAuthenticationToken(), workspaceGuid);
    }

    /**
     * Rebuilds the utility URL from the web prefix when none is stored, or when the stored one
     * does not begin with the current prefix; a URL already under the prefix is kept. Example:
     * prefix P/ gives P/utility, and a prefix P without a trailing slash first gets one added,
     * which also gives P/utility. mWebPrefixUrl must be set before this runs, since it is used
     * both in startsWith and as the new value.
     */
    public void updateUtilityUrl() {
        if (mUtilityUrl == null || !mUtilityUrl.startsWith(mWebPrefixUrl)) {
            mUtilityUrl = mWebPrefixUrl;
            if (!mUtilityUrl.endsWith("/")) {
                mUtilityUrl += "/";
            }

            mUtilityUrl += "utility";
        }
    }

    /**
     * The builders below append paths straight after mWebPrefixUrl, so the prefix must end with a
     * slash. Example: resource g gives the prefix followed by res/g?alt=1.
     */
    public String getNoteResourceAltURL(String resourceGUID) {
        return mWebPrefixUrl + "res/" + resourceGUID + "?alt=1";
    }

    public String getNoteResourceURL(String resourceGUID) {
        return mWebPrefixUrl + "res/" + resourceGUID;
    }

    /**
     * Asks for the note body rendered as ENML. Example: note g gives the prefix followed by
     * note/g?render=enml.
     */
    public String getNoteContentUrl(String noteGUID) {
        return mWebPrefixUrl + "note/" + noteGUID + "?render=enml";
    }

    /**
     * Example: noteGUID g with size 300 gives the prefix followed by thm/note/g.jpg?size=300.
     */
    public String getSnippetThumbnailJpgURL(String noteGUID, int size) {
        StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl);
        sb.append("thm/note/");
        sb.append(noteGUID);
        sb.append(".jpg?size=");
        sb.append(size);
        return sb.toString();
    }

    /**
     * Both branches build the same URL, and alpha only adds a trailing &alpha=true. Example: r
     * with size 150 gives the prefix followed by thm/res/r?size=150&alpha=true, or the same URL
     * without the last parameter.
     */
    public String getSnippetResourceThumbnailURL(String resourceGUID, int size, boolean alpha) {
        if (alpha) {
            StringBuilder sb = new StringBuilder();
            sb.append(mWebPrefixUrl);
            sb.append("thm/res/");
            sb.append(resourceGUID);
            sb.append("?size=");
            sb.append(size);
            sb.append("&alpha=true");
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(mWebPrefixUrl);
            sb.append("thm/res/");
            sb.append(resourceGUID);
            sb.append("?size=");
            sb.append(size);
            return sb.toString();
        }
    }

    /**
     * Buffers the whole download in memory through readResource and returns the bytes. Any
     * retrying happens inside readResource.
     */
    public byte[] getSnippetThumbnail(String noteGUID, int size) throws IOException, EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        readResource(getSnippetThumbnailJpgURL(noteGUID, size), out);
        return out.toByteArray();
    }

    public byte[] getSnippetResourceThumbnail(String resourceGUID, int size, boolean alpha) throws IOException, EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        readResource(getSnippetResourceThumbnailURL(resourceGUID, size, alpha), out);
        return out.toByteArray();
    }

    /**
     * Downloads requestUrl into outputStream and returns the number of bytes written by the
     * successful attempt. Each pass of the loop is one attempt. A failure that
     * EvernoteOkHttpClient.couldBenefitFromRetry accepts starts another pass, and any other
     * failure becomes a TTransportException. The caller's stream is flushed but not closed here.
     */
    public long readResource(String requestUrl, OutputStream outputStream) throws IOException, EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        long len = 0;
        int retry = 0;
        boolean done = false;

        Response response;

        while (!done) {
            // Start time in nanoseconds. It is later replaced by the elapsed milliseconds for
            // logging; for example, 250,000,000 ns divided by 1,000,000 gives 250 ms.
            long shardTime = System.nanoTime();
            // A token is requested on every attempt, so a token that expires between retries gets
            // refreshed. This call sits outside the try, so its exceptions propagate directly and
            // are never retried.
            Request.Builder builder = RequestBuilderHelper.createRequestBuilder(requestUrl,
                    getAuthenticationToken());
            // Cache-bypass headers go out on every attempt, so the reply is not served from a
            // cache and is not a not-modified answer without a body.
            builder.addHeader("Cache-Control", "no-cache, no-store, max-age=0");
            builder.addHeader("If-None-Match", "x");
            builder.addHeader("If-Modified-Since", "x");

            ResponseBody entity = null;
            // Reset on each attempt so the count and the error log refer only to the current try.
            len = 0;
            try {
                Request request = builder.build();
                response = Global.httpClient().newCall(request).execute();
                entity = response.body();

                int code = response.code();
                // Success needs both a 2xx status and a body. A missing body or any other status
                // is thrown as TTransportException inside the try, so it goes through the same
                // retry decision as network errors.
                if (response.isSuccessful()) {
                    if (entity != null) {
                        // The Okio sink wraps the caller's stream and is flushed but never closed,
                        // so the underlying stream stays open for the caller. writeAll returns the
                        // byte count stored in len.
                        BufferedSink sink = Okio.buffer(Okio.sink(outputStream));
                        len = sink.writeAll(entity.source());
                        sink.flush();

                        shardTime = System.nanoTime() - shardTime;
                        shardTime /= 1000000;
                        LOGGER.info("HTTP Response in " + shardTime + "ms, totallen=" + len);
                        done = true;
                    } else {
                        throw new TTransportException("Empty response body responseCode=" + code);
                    }
                } else {
                    throw new TTransportException("HTTP Response code: " + code);
                }
            } catch (Exception e) {
                shardTime = System.nanoTime() - shardTime;
                shardTime /= 1000000;
                LOGGER.error("Exception getting entity for " + requestUrl + "::" + shardTime + "ms, total Read: " + len + "::error=", e);

                // Worked count: retry is raised before the limit check. If every attempt fails in
                // a retryable way, there are MAX_RETRY + 1 attempts before the final
                // TTransportException, which wraps the last error.
                if (EvernoteOkHttpClient.couldBenefitFromRetry(e)) {
                    // the connection was ended abruptly, lets just try again
                    retry++;
                    if (retry > EvernoteOkHttpClient.MAX_RETRY) {
                        LOGGER.error("connection ended abruptly, but max retries");
                        throw new TTransportException(e);
                    }

                    LOGGER.error("connection ended abruptly, retry");
                } else {
                    // A non-retryable I/O error becomes a TTransportException built from the
                    // numeric type code alone, without the original cause. Any other exception is
                    // wrapped together with its cause.
                    if (e instanceof IOException) {
                        throw new TTransportException(3);
                    } else {
                        throw new TTransportException(e);
                    }
                }
            } finally {
                // Closes the response body after every attempt, whether it succeeded or failed.
                // closeQuietly skips a null body and ignores checked close errors.
                Util.closeQuietly(entity);
            }
        }

        return len;
    }

    /**
     * Times the whole download, retries included, and adds the result to mTotalResTime, which the
     * debug line reports as the running total.
     */
    public void readResourceData(String resourceGuid, OutputStream outputStream) throws IOException, EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        long start = System.currentTimeMillis();
        readResource(getNoteResourceURL(resourceGuid), outputStream);

        long readResourceTime = System.currentTimeMillis() - start;
        mTotalResTime += readResourceTime;

        LOGGER.debug("getResourceData(): " + readResourceTime + "ms total=" + mTotalResTime + "ms");
    }

    public void readResourceAltData(String resourceGuid, OutputStream outputStream) throws IOException, EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        readResource(getNoteResourceAltURL(resourceGuid), outputStream);
    }

    public void readNoteContent(String noteGuid, OutputStream outputStream) throws IOException, EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        readResource(getNoteContentUrl(noteGuid), outputStream);
    }

    /**
     * Opens a new note store connection from the current mNoteStoreUrl on every call. The helpers
     * below close the connections they open themselves. If the temp-path lookup fails, it is
     * logged and a null directory is passed on.
     */
    public NoteStoreSyncConnection getSyncConnection() throws EDAMUserException, EDAMSystemException, TException {
        File dir = null;

        try {
            dir = new File(Global.file().getTempPath());
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
        }

        return new NoteStoreSyncConnection(EDAMUtil.getNoteStoreClient(mNoteStoreUrl, dir));
    }

    /**
     * Get a transient notestore client for downloading single notes
     *
     * Callers are responsible for closing the connection
     *
     * @return NoteStoreSyncConnection
     */
    public NoteStoreSyncConnection getSingleNoteSyncConnection(String noteStoreUrl) throws EDAMUserException, EDAMSystemException, TException {
        // Works like getSyncConnection, but connects to the note store URL given by the caller and
        // ignores the session's own mNoteStoreUrl.
        File dir = null;

        try {
            dir = new File(Global.file().getTempPath());
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
        }

        return new NoteStoreSyncConnection(EDAMUtil.getNoteStoreClient(noteStoreUrl, dir));
    }

    /**
     * Runs the given function on a new note store connection, which is closed afterwards.
     */
    public <T> T callNoteStore(ExFunction2<NoteStoreIface, String, T> function) throws Exception {
        // The token is fetched before the connection is opened, then the function runs with both.
        return callNoteStore(function, getAuthenticationToken());
    }

    /**
     * Uses the token passed in as is, with no expiry check. The finally block closes the
     * connection whether the function returns or throws. If opening the connection fails, it stays
     * null and nothing is closed. The function must not keep the client, because the client is
     * closed on return.
     */
    public <T> T callNoteStore(ExFunction2<NoteStoreIface, String, T> function, String authToken) throws Exception {
        NoteStoreSyncConnection connection = null;
        try {
            connection = getSyncConnection();
            return function.invoke(connection.getClient(), authToken);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public <T> T callUtility(ExFunction2<UtilityIface, String, T> function) throws Exception {
        return callUtility(function, getAuthenticationToken());
    }

    /**
     * There is no connection to close here. A fresh utility client is built for each call and
     * handed to the function together with the given token.
     */
    public <T> T callUtility(ExFunction2<UtilityIface, String, T> function, String authToken) throws Exception {
        return function.invoke(EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent()), authToken);
    }

    /**
     * Uses the caller's connection and leaves it open. The same holds for every other method below
     * that takes a NoteStoreSyncConnection, except shareNote when it is passed null.
     */
    public SyncState getSyncState(final NoteStoreSyncConnection noteStoreSyncConnection) throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        return noteStoreSyncConnection.getClient().getSyncState(getAuthenticationToken());
    }

    public SyncState getSyncStateWithMetrics(final NoteStoreSyncConnection noteStoreSyncConnection, final ClientUsageMetrics metrics) throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        return noteStoreSyncConnection.getClient().getSyncStateWithMetrics(getAuthenticationToken(), metrics);
    }

    public Notebook createNotebook(final NoteStoreSyncConnection noteStoreSyncConnection, final Notebook notebook) throws TException, EDAMNotFoundException, EDAMUserException, EDAMSystemException {
        return noteStoreSyncConnection.getClient().createNotebook(getAuthenticationToken(), notebook);
    }

    public void emailNote(final String guid,
                          final List<String> to,
                          final List<String> cc,
                          final String subject,
                          final String message) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        // Opens its own connection and closes it in finally, whether the send succeeds or throws.
        // If getSyncConnection itself throws, conn stays null and nothing is closed.
        NoteStoreSyncConnection conn = null;
        try {
            NoteEmailParameters param = new NoteEmailParameters();
            param.setGuid(guid);
            param.setToAddresses(to);
            param.setCcAddresses(cc);
            param.setSubject(subject);
            param.setMessage(message);

            conn = getSyncConnection();
            conn.getClient().emailNote(getAuthenticationToken(), param);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Opens a temporary connection when none is given and closes it afterwards.
     */
    public String shareNote(NoteStoreSyncConnection connection, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        // The flag is decided before the null check replaces connection. As a result, a connection
        // passed in by the caller is never closed here; only one opened by this method is.
        boolean close = connection == null;
        try {
            if (connection == null) {
                connection = getSyncConnection();
            }

            return connection.getClient().shareNote(getAuthenticationToken(), guid);
        } finally {
            if (close && connection != null) {
                connection.close();
            }
        }
    }

    public void stopSharingNote(NoteStoreSyncConnection connection, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        connection.getClient().stopSharingNote(getAuthenticationToken(), guid);
    }

    /**
     * Soft delete: fetches the note without content or resource data, marks it inactive and stamps
     * the deletion time in epoch milliseconds. It then sends the note back through updateNote and
     * returns the update sequence number of the result. The test upload delay applies here through
     * updateNote.
     */
    @Deprecated
    public int deleteNote(final NoteStoreSyncConnection noteStoreSyncConnection, final String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        Note note = getNote(noteStoreSyncConnection, guid, false, false, false, false);
        note.setActive(false);
        note.setDeleted(new Date().getTime());
        return updateNote(noteStoreSyncConnection, note).getUpdateSequenceNum();
    }

    public Note getNote(NoteStoreSyncConnection connection, String noteGuid, boolean withContent, boolean withResourceData,
                        boolean withResourceRecognition, boolean withResourceAlternate) throws EDAMUserException,
            EDAMSystemException, EDAMNotFoundException, TException {

        NoteStore.Client client = connection.getClient();
        return client.getNote(getAuthenticationToken(), noteGuid, withContent, withResourceData, withResourceRecognition, withResourceAlternate);
    }

    public SearchSuggestionResult findSearchSuggestions(final NoteStoreSyncConnection connection,
                                                        final SearchSuggestionQuery param,
                                                        final SearchSuggestionResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        return connection.getClient().findSearchSuggestions(getAuthenticationToken(), param, resultSpec);
    }

    public List<Contact> findContacts(NoteStoreSyncConnection connection, String prefix) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        NoteStore.Client client = connection.getClient();
        // The query carries only the prefix; no other field is set.
        ContactsQuery param = new ContactsQuery();
        param.setPrefix(prefix);

        return client.findContacts(getAuthenticationToken(), param);
    }

    public List<Notebook> listNotebooks(final NoteStoreSyncConnection connection) throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        NoteStore.Client client = connection.getClient();

        return client.listNotebooks(getAuthenticationToken());
    }

    /**
     * Uses the given authentication token rather than the session's own.
     */
    public RelatedResult findRelated(final NoteStoreSyncConnection connection,
                                     String authToken,
                                     final RelatedQuery query,
                                     final RelatedResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        // No getAuthenticationToken call happens here. The caller's token is sent as given, and
        // the session's expiry is neither checked nor refreshed.
        NoteStore.Client client = connection.getClient();

        return client.findRelated(authToken, query, resultSpec);
    }

    public NoteList findNotes(NoteStoreSyncConnection connection, NoteFilter filter,
                              int offset, int maxNotes) throws EDAMUserException, EDAMSystemException,
            TException, EDAMNotFoundException {
        NoteStore.Client client = connection.getClient();

        return client.findNotes(getAuthenticationToken(), filter, offset, maxNotes);
    }

    public NotesMetadataList findNotesMetaData(NoteStoreSyncConnection connection, NoteFilter noteFilter,
                                               int offset, int maxNotes) throws EDAMUserException, EDAMSystemException,
            TException, EDAMNotFoundException {
        NoteStore.Client client = connection.getClient();

        // A new NotesMetadataResultSpec with no fields set goes out with every request, and
        // callers cannot pass their own.
        NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();
        return client.findNotesMetadata(getAuthenticationToken(), noteFilter, offset, maxNotes, resultSpec);
    }

    public NoteCollectionCounts findNoteCounts(NoteStoreSyncConnection connection, NoteFilter noteFilter,
                                               boolean withTrash) throws EDAMUserException, EDAMSystemException,
            TException, EDAMNotFoundException {
        NoteStore.Client client = connection.getClient();

        return client.findNoteCounts(getAuthenticationToken(), noteFilter, withTrash);
    }

    public void setUserFullName(String fullName) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .setUserFullName(getAuthenticationToken(), fullName);
    }

    public void setUserProfilePhoto(byte[] photo) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .setUserProfilePhoto(getAuthenticationToken(), photo);
    }

    public void sendAppFeedback(AppFeedback appFeedback) throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, TException {
        EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .sendAppFeedback(getAuthenticationToken(), appFeedback);
    }

    public Notebook getDefaultNotebook(final NoteStoreSyncConnection connection) throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        return connection.getClient().getDefaultNotebook(getAuthenticationToken());
    }

    public String getDefaultNotebookGuid(final NoteStoreSyncConnection connection) throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        Notebook defaultNotebook = getDefaultNotebook(connection);
        // An empty string stands for no default notebook, so callers test for empty rather than
        // null.
        return defaultNotebook != null ? defaultNotebook.getGuid() : "";
    }

    public Notebook getNotebook(final NoteStoreSyncConnection noteStoreSyncConnection, final String notebookId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return noteStoreSyncConnection.getClient().getNotebook(getAuthenticationToken(), notebookId);
    }

    /**
     * Synchronized on the instance. It opens a private connection that the finally block closes;
     * if getSyncConnection throws, nothing was opened and the exception propagates.
     */
    public synchronized Note createNoteForCOS(final Note note) throws TException, EDAMSystemException, EDAMNotFoundException,
            EDAMUserException {
        final NoteStoreSyncConnection cnxn = getSyncConnection();
        try {
            return cnxn.getClient().createNoteForCOS(getAuthenticationToken(), note);
        } finally {
            cnxn.close();
        }
    }

    public Note createNote(final NoteStoreSyncConnection noteStoreSyncConnection, final Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        NoteStore.Client client = noteStoreSyncConnection.getClient();

        // Test option: a positive DELAY_UPLOAD_MS puts the calling thread to sleep for that many
        // milliseconds before the upload, so 3000 delays it by three seconds. Zero or a negative
        // value skips the wait. Android's SystemClock.sleep keeps sleeping through interrupts.
        long delay = Pref.Test.DELAY_UPLOAD_MS.getValue();
        if (delay > 0) {
            LOGGER.warn("Upload delayed through test options by " + delay);
            SystemClock.sleep(delay);
            LOGGER.warn("... delay finished. ");
        }

        return client.createNote(getAuthenticationToken(), note);
    }

    /**
     * Goes through the utility service rather than a note store connection, and sends the note
     * together with its resource create request in a single call.
     */
    public synchronized Note createNote(final Note note, final ResourcesCreateRequest request) throws TException,
            EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .createNote(getAuthenticationToken(), note, request);
    }

    public Tag createTag(final NoteStoreSyncConnection noteStoreSyncConnection, final Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return noteStoreSyncConnection.getClient().createTag(getAuthenticationToken(), tag);
    }

    public Tag getTag(final NoteStoreSyncConnection noteStoreSyncConnection, final String tagGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return noteStoreSyncConnection.getClient().getTag(getAuthenticationToken(), tagGuid);
    }

    public Note updateNote(final NoteStoreSyncConnection noteStoreSyncConnection, final Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        // Same test delay as createNote, checked again before every update.
        long delay = Pref.Test.DELAY_UPLOAD_MS.getValue();
        if (delay > 0) {
            LOGGER.warn("Upload delayed through test options by " + delay);
            SystemClock.sleep(delay);
            LOGGER.warn("... delay finished. ");
        }

        return noteStoreSyncConnection.getClient().updateNote(getAuthenticationToken(), note);
    }

    public UpdateNoteIfUsnMatchesResult updateNoteIfUsnMatches(final NoteStoreSyncConnection connection,
                                                               final Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        long delay = Pref.Test.DELAY_UPLOAD_MS.getValue();
        if (delay > 0) {
            LOGGER.warn("Upload delayed through test options by " + delay);
            SystemClock.sleep(delay);
            LOGGER.warn("... delay finished. ");
        }

        return connection.getClient().updateNoteIfUsnMatches(getAuthenticationToken(), note);
    }

    /**
     * Utility-service form of the update-if-USN-matches call. It also carries a resource update
     * request and uses no note store connection.
     */
    public synchronized UpdateNoteIfUsnMatchesResult updateRteNoteIfUsnMatches(final Note note,
                                                                             final ResourcesUpdateRequest request) throws Exception {
        return EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent())
                .updateNoteIfUsnMatches(getAuthenticationToken(), note, request);
    }

    /**
     * This method gets, for given {@param noteGuid} and {@param hexHash}, the binary data of the resource.
     *
     * @param connection NoteStoreSyncConnection which performs a call
     * @param noteGuid Guid of the note which contains the resource
     * @param hexHash 32 or 64 characters long hexadecimal string without spaces, the hash of the Resource
     * @return resource data
     */
    public byte[] getResourceByHash(final NoteStoreSyncConnection connection,
                                  final String noteGuid,
                                  final String hexHash) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        NoteStore.Client client = connection.getClient();

        long start = System.currentTimeMillis();

        // The hex hash is converted to raw bytes before the request. Of the three trailing flags,
        // the first is true and the other two are false. Only the data body of the returned
        // resource is passed back; its guid, MIME type and note guid appear only in the debug log.
        Resource resource = client.getResourceByHash(getAuthenticationToken(), noteGuid,
                EDAMUtil.hexToBytes(hexHash),true, false, false);

        // Elapsed time goes into mTotalRecoTime, the total shared with the recognition and search
        // text calls.
        long getResourceByHashTime = System.currentTimeMillis() - start;
        mTotalRecoTime += getResourceByHashTime;

        LOGGER.debug("#### getResourceByHash guid : " + resource.getGuid() + ",,,,,mime = " + resource.getMime()+ ",,,," +
                " noteGuid = " + resource.getNoteGuid());

        return resource.getData().getBody();
    }

    /**
     * Gets the resource recognition xml as a byte array.
     *
     * @param connection NoteStore connection
     * @param resourceGuid resource recognition xml corresponding to this guid
     * @return recognition xml
     */
    public byte[] getResourceRecognition(final NoteStoreSyncConnection connection,
                                         final String resourceGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        NoteStore.Client client = connection.getClient();

        long start = System.currentTimeMillis();
        byte[] data = client.getResourceRecognition(getAuthenticationToken(), resourceGuid);

        long getSearchRecoTime = System.currentTimeMillis() - start;
        // Adds the elapsed time to the same shared total as getResourceByHash.
        mTotalRecoTime += getSearchRecoTime;

        LOGGER.debug("getResourceRecognition(): " + getSearchRecoTime + "ms length=" + data.length + " cumulativeTotal=" + mTotalResTime + "ms");

        return data;
    }

    /**
     * Returns the search text as UTF-8 bytes. An EDAMUserException or OutOfMemoryError while
     * reading yields an empty array, while other exceptions from the call propagate. A failure to
     * encode returns null.
     */
    public byte[] getResourceSearchText(NoteStoreSyncConnection connection, String resourceGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        long start = System.currentTimeMillis();
        String searchText = "";

        final NoteStore.Client client = connection.getClient();
        // The token is fetched outside the try, so an exception during a refresh propagates, even
        // when it is an EDAMUserException.
        final String authToken = getAuthenticationToken();

        try {
            String text = client.getResourceSearchText(authToken, resourceGuid);
            int len = text.length();
            // Caps the text at 10 * 1024 * 1024 = 10,485,760 characters, not bytes, so the UTF-8
            // result can still be larger. Example: a 25,000,000-character text logs 23 MB because
            // of integer division, and is cut to 10,485,760 characters.
            if (len > 10 * 1024 * 1024) {
                text = text.substring(0, 10 * 1024 * 1024);
                LOGGER.warn("Search text is too big, reducing from " + len / 1024 / 1024 + " MB to about 10 MB");
            }
            searchText = text;
        } catch (EDAMUserException e) {
            LOGGER.debug("got EDAMUserException, assuming empty string.");
        } catch (OutOfMemoryError e) {
            LOGGER.error("Couldn't read search text", e);
        }

        byte[] data;
        try {
            // UTF8 is Java's alias for the UTF-8 charset.
            data = searchText.getBytes("UTF8");
        } catch (Exception e) {
            LOGGER.error("getResourceSearchText()::error=", e);
            return null;
        }

        long getSearchTextTime = System.currentTimeMillis() - start;
        // The elapsed time includes the encoding step as well as the network call.
        mTotalRecoTime += getSearchTextTime;

        LOGGER.debug("getResourceSearchText(): " + getSearchTextTime + "ms length=" + data.length + " cumulativeTotal=" + mTotalResTime + "ms");

        return data;
    }

    public int expungeNote(final NoteStoreSyncConnection noteStoreSyncConnection, final String noteId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return noteStoreSyncConnection.getClient().expungeNote(getAuthenticationToken(),noteId);
    }

    public int expungeNotes(final NoteStoreSyncConnection noteStoreSyncConnection, final List<String> guids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return noteStoreSyncConnection.getClient().expungeNotes(getAuthenticationToken(), guids);
    }

    public int expungeTag(final NoteStoreSyncConnection noteStoreSyncConnection, final String tagId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return noteStoreSyncConnection.getClient().expungeTag(getAuthenticationToken(),tagId);
    }

    public int expungeInactiveNotes(final NoteStoreSyncConnection noteStoreSyncConnection) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return noteStoreSyncConnection.getClient().expungeInactiveNotes(getAuthenticationToken());
    }

    public int updateTag(final NoteStoreSyncConnection noteStoreSyncConnection, final Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return noteStoreSyncConnection.getClient().updateTag(getAuthenticationToken(), tag);
    }

    /**
     * Copies the note identified by senseNoteGuid into notebookId with the session token. The
     * connection stays open for the caller.
     */
    public Note copyNote(NoteStoreSyncConnection syncConnection, final String notebookId, final String senseNoteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        return syncConnection.getClient().copyNote(getAuthenticationToken(), notebookId, senseNoteGuid);
    }
}
