/*
 * Holds the signed-in user's main service session. It logs in from one of several credential
 * kinds, tracks a pending two-factor step, and keeps the resulting User both in a disk cache and
 * in the saved account info. The constructors either authenticate through the user store or
 * restore a session from a saved account and its URLs; after a single-factor login they store the
 * URLs, persist the account info, write the user cache and try to open a business session. Child
 * sessions for the business, for linked notebooks and for single shared notes are created on
 * demand and kept in per-kind maps, each guarded by its own lock, so callers reuse one session per
 * key. The remaining methods wrap note store, message store and utility calls that need this
 * session's token, and close each connection they open in a finally block.
 */
package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Accounting;
import com.evernote.edam.type.BusinessUserInfo;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.SharedNotebook;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationParameters;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.edam.userstore.UserUrls;
import com.evernote.edam.utility.TierSelectionDisplayEligibilityRequest;
import com.evernote.edam.utility.TierSelectionDisplayEligibilityResult;
import com.evernote.edam.utility.Utility;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.OpenIdHelper;
import com.evernote.util.PromoUtil;
import com.evernote.util.SessionTracker;
import com.obnevio.cmicsso.CmicSsoHelper;

import ext.android.content.ContextKt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.jetbrains.annotations.NotNull;

/**
 * Main session for the logged-in user. Unlike the child sessions it creates and caches, it never
 * asks for reauthentication.
 */
public class EvernoteSession extends BaseSession {

    /**
     * Cache folder name under the user's path. Together with CACHE_FILE it gives <user
     * path>/.usercache/user.dat, which holds the serialized User between launches.
     */
    public static final String CACHE_DIRECTORY = ".usercache";
    public static final String CACHE_FILE = "user.dat";


    /**
     * Format string with one %s slot for the n query parameter; for example, a value abc gives
     * /MSharing.action?n=abc.
     */
    public static final String SHARE_URI_FORMAT = "/MSharing.action?n=%s";

    public static final Logger LOGGER = Logger.getLogger(EvernoteSession.class.getSimpleName());

    /**
     * Saved account for mUserId. It can be null after a fresh login when the account manager has
     * no entry yet, and then the methods that need the account return null early.
     */
    private AppAccount mAccount;

    /**
     * These URLs come from UserUrls through storeUrls, or from the saved account info.
     * userInfoUpdated writes them back to the account info.
     */
    public String mMessageStoreUrl;
    public String mCommunicationEngineUrl;
    public String mUserWebSocketUrl;
    /**
     * Service id of the logged-in user. It stays 0 until a single-factor login or
     * completeTwoFactor sets it, and it keys the cache directory and the temp path.
     */
    public int mUserId;

    /**
     * Business session for the user's current business id. It is replaced when that id changes and
     * cleared for personal users, always under mBusinessSessionLock.
     */
    private BusinessSession mBusinessSession;
    /**
     * Linked notebook sessions keyed by linked notebook guid. Notebooks of the user's own business
     * are served by the business session and are never stored here.
     */
    private Hashtable<String, LinkedNotebookSession> mLinkedNbSessions = new Hashtable<String, LinkedNotebookSession>();
    /**
     * Single note share sessions, keyed either by note store URL (getSingleSession) or by the
     * public note URI string (getSingleSessionForPublicNote). Both kinds of key share this one
     * map.
     */
    private Hashtable<String, BaseSession> mLinkedSingleSessions = new Hashtable<String, BaseSession>();
    /**
     * Each cache has its own lock, so a slow business setup does not block lookups in the other
     * caches.
     */
    private final Object mLinkedNBSessionLock = new Object();
    private final Object mLinkedSingleSessionLock = new Object();
    private final Object mBusinessSessionLock = new Object();
    /**
     * True between a login whose result asks for a second factor and a successful
     * completeTwoFactor. During that time mAuthToken holds the interim token.
     */
    private boolean mIsTwoFactorInProgress;
    /**
     * Set to true only when business session setup fails because of business SSO. It is read
     * through needsBusinessSSO.
     */
    private boolean mbNeedsBusinessSSO;
    private String mTwoFactorHint;

    public EvernoteSession(LoginPayload loginPayload,
                           String userStoreUrl, String consumerKey,
                           String consumerSecret)
            throws EDAMUserException, EDAMSystemException, TException,
            EDAMNotFoundException, UnsupportedClientChecker.ClientUnsupportedException {
        // Logs in with the payload and keeps the session, that is, with isLogout set to false.
        this(loginPayload, userStoreUrl, consumerKey, consumerSecret, false);
    }

    /**
     * Carries the credentials for one login attempt. The login constructor picks a field by a
     * fixed order, so when several fields are set the earlier branch wins.
     */
    public static class LoginPayload {
        @Nullable public String username;
        @Nullable public String password;
        @Nullable public String openIdTokenPayload;
        @Nullable public String authToken;
        @Nullable public String wechatAuthToken;
        @Nullable public String cmicAuthToken;
        @Nullable public String yxAuthToken;

        public LoginPayload() {
        }

        public LoginPayload(Intent intent) {
            this(intent.getExtras());
        }

        /**
         * A null Bundle leaves every field null, and so do missing keys. Such a payload falls
         * through to the OpenID branch of the login constructor.
         */
        public LoginPayload(Bundle extras) {
            if (extras == null) {
                return;
            }
            // The keys read here match the ones written by putIntoIntent, so a payload survives a
            // round trip through an Intent.
            username = extras.getString("username");
            password = extras.getString("password");
            openIdTokenPayload = extras.getString("token_payload");
            authToken = extras.getString("bob_auth_token");
            wechatAuthToken = extras.getString("wechat_auth_token");
            cmicAuthToken = extras.getString("cmic_auth_token");
            yxAuthToken = extras.getString("yx_auth_token");
        }

        /**
         * Each setter returns this so calls can be chained, for example new
         * LoginPayload().setUsername(u).setPassword(p).
         */
        public LoginPayload setUsername(@Nullable String username) {
            this.username = username;
            return this;
        }

        public LoginPayload setPassword(@Nullable String password) {
            this.password = password;
            return this;
        }

        public LoginPayload setOpenIdTokenPayload(@Nullable String openIdTokenPayload) {
            this.openIdTokenPayload = openIdTokenPayload;
            return this;
        }

        public LoginPayload setAuthToken(@Nullable String authToken) {
            this.authToken = authToken;
            return this;
        }

        public LoginPayload setWechatAuthToken(@Nullable String wechatAuthToken) {
            this.wechatAuthToken = wechatAuthToken;
            return this;
        }

        public LoginPayload setCmicAuthToken(@Nullable String cmicAuthToken) {
            this.cmicAuthToken = cmicAuthToken;
            return this;
        }

        public LoginPayload setYxAuthToken(@Nullable String yxAuthToken) {
            this.yxAuthToken = yxAuthToken;
            return this;
        }

        /**
         * Writes every field, nulls included, so LoginPayload(Intent) on the receiving side
         * rebuilds the same values.
         */
        public void putIntoIntent(Intent intent) {
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("token_payload", openIdTokenPayload);
            intent.putExtra("bob_auth_token", authToken);
            intent.putExtra("wechat_auth_token", wechatAuthToken);
            intent.putExtra("cmic_auth_token", cmicAuthToken);
            intent.putExtra("yx_auth_token", yxAuthToken);
        }
    }

    /**
     * @param isLogout if set, only broadcasts that the authenticated user's auth should be expunged
     */
    public EvernoteSession(LoginPayload loginPayload,
                           String userStoreUrl, String consumerKey,
                           String consumerSecret, boolean isLogout)
            throws EDAMUserException, EDAMSystemException, TException,
            EDAMNotFoundException, UnsupportedClientChecker.ClientUnsupportedException {

        super(userStoreUrl);

        AuthenticationResult result = null;
        // Two-factor state and the ids are reset first, so a logout or a two-factor result leaves
        // mUserId at 0 and mMessageStoreUrl null.
        mIsTwoFactorInProgress = false;
        mTwoFactorHint = null;

        mUserId = 0;
        mMessageStoreUrl = null;

        String deviceId = Utils.getDeviceId();

        LOGGER.debug("EvernoteSession::creation with userid and password");
        // An auth token, or a username and password pair, goes through authenticateLongSessionV2.
        // Otherwise the first non-null of wechatAuthToken, yxAuthToken and cmicAuthToken is used,
        // and the OpenID token payload is the fallback.
        if (loginPayload.username != null && loginPayload.password != null
            || loginPayload.authToken != null) {
            AuthenticationParameters authParams = new AuthenticationParameters();
            // The token takes precedence over a password, so a password given together with a
            // token is never sent; only the username goes along with the token.
            if (loginPayload.authToken != null) {
                if (loginPayload.username != null) {
                    authParams.setUsernameOrEmail(loginPayload.username);
                }
                authParams.setSsoLoginToken(loginPayload.authToken);
            } else if (loginPayload.username != null && loginPayload.password != null) {
                authParams.setUsernameOrEmail(loginPayload.username);
                authParams.setPassword(loginPayload.password);
            }

            authParams.setConsumerKey(consumerKey);
            authParams.setConsumerSecret(consumerSecret);

            authParams.setDeviceIdentifier(deviceId);
            authParams.setDeviceDescription(Utils.getDeviceDescription());
            // Declaring two-factor support lets the server answer with a second-factor-required
            // result, which the branch below handles.
            authParams.setSupportsTwoFactor(true);
            authParams.setSupportsBusinessOnlyAccounts(true);
            result = mUserStoreClient.authenticateLongSessionV2(authParams);
        } else if (loginPayload.wechatAuthToken != null) {
            result = mUserStoreClient.buildAuthenticationResultByAuthToken(loginPayload.wechatAuthToken);
        } else if (loginPayload.yxAuthToken != null) {
            result = mUserStoreClient.buildAuthenticationResultByAuthToken(loginPayload.yxAuthToken);
        } else if (loginPayload.cmicAuthToken != null) {
            // The cmic code is verified first. The helper's token is then turned into a result,
            // and the helper's second-factor flag and hint are copied onto it, so the two-factor
            // branch below applies here as well.
            CmicSsoHelper cmicSsoHelper = new CmicSsoHelper();
            cmicSsoHelper.beginVerifyCmicSSoCode(loginPayload.cmicAuthToken);
            result = mUserStoreClient.buildAuthenticationResultByAuthToken(cmicSsoHelper.getAuthenticationToken());
            result.setSecondFactorRequired(cmicSsoHelper.isSecondFactorRequired());
            result.setSecondFactorDeliveryHint(cmicSsoHelper.getSecondFactorDeliveryHint());
        } else {
            GoogleIdUtil util = GoogleIdUtil.getInstance();
            String idToken = loginPayload.openIdTokenPayload;
            // Used when no other credential is set: the openIdTokenPayload is turned into an
            // OpenID credential and authenticated.
            result = OpenIdHelper.authenticateOpenID(util.getOpenIdCredential(idToken));
        }

        // Logout mode only needs the user id. It broadcasts that id, or -1 when the result or its
        // user is missing, and returns without keeping a token, a user or any URLs.
        if (isLogout) {
            int userId = (result == null || result.getUser() == null) ? -1 : result.getUser().getId();
            Intent intent = new Intent("com.obnevio.everconnection.action.EXPUNGE_USER_AUTH");
            intent.putExtra("expunge_user_auth_user_id_extra", userId);
            ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
            return;
        }

        // A two-factor result keeps only the interim token, the hint and the expiry. The user, the
        // URLs and the caches are filled in by completeTwoFactor.
        if (result.isSecondFactorRequired()) {
            // The expiry is server expiration minus server current time, which is a duration, so
            // the device clock does not skew it. For example, 1,000,600,000 minus 1,000,000,000
            // gives 600,000 ms.
            setTwoFactorExpiration(result.getExpiration()
                                           - result.getCurrentTime());
            mIsTwoFactorInProgress = true;
            mTwoFactorHint = result.getSecondFactorDeliveryHint();
            mAuthToken = result.getAuthenticationToken();
        } else {
            setAuthExpired(result.getExpiration() - result.getCurrentTime());
            // mUser and mUserId must be set before the account lookup and userInfoUpdated, because
            // both read mUserId.
            mUser = result.getUser();
            storeUrls(result.getUrls());
            mAuthToken = result.getAuthenticationToken();
            mUserId = mUser.getId();

            // On a first login on this device this can be null. userInfoUpdated then finds no
            // account info and returns without persisting anything.
            mAccount = Global.accountManager().getAccount(mUserId);

            // Runs after mAccount is set, because it switches the user store client only when that
            // account is missing or has no stored user store URL.
            refreshUserStoreClient(result);

            userInfoUpdated();

            // cache only if valid user object has been fetched
            if (mUser != null) {
                LOGGER.debug("first login storing object in cache");
                storeUserObjectInCache();
            }

            // Sets up the business session right away. A failure here leaves the login intact, but
            // getBusinessSession still updates mbNeedsBusinessSSO.
            try {
                getBusinessSession(Evernote.getEvernoteApplicationContext());
            } catch (Exception ex) {
                // Suppress errors that occur during verification only
            }
        }

    }

    /**
     * Restores a session from a saved account without logging in. The URLs come from the arguments
     * and the account info.
     */
    public EvernoteSession(String authToken, AppAccount account,
            String noteStoreUrl, String webPrefixUrl, String userWebSocketUrl, String messageStoreUrl) throws TException,
            UnsupportedClientChecker.ClientUnsupportedException, EDAMUserException,
            EDAMSystemException, EDAMNotFoundException {
        super(authToken, account.info().getUserStoreUrl());

        LOGGER.debug("EvernoteSession::accInfo::from authToken");
        mAccount = account;
        // The stored account token replaces the authToken passed to the base constructor.
        this.mAuthToken = mAccount.info().getAuthToken();

        this.mNoteStoreUrl = noteStoreUrl;
        mUserStoreUrl = mAccount.info().getUserStoreUrl();
        mUtilityUrl = mAccount.info().getUtilityUrl();

        this.mWebPrefixUrl = webPrefixUrl;
        this.mUserWebSocketUrl = userWebSocketUrl;

        this.mMessageStoreUrl = messageStoreUrl;

        mCommunicationEngineUrl = account.info().getCommEngineUrl();

        // fetch user id and user obj
        mUserId = account.getUserId();
        mWorkspaceDashboardUrl = mAccount.info().getWorkspaceDashboardUrl();
        // URLs are refetched when any required one is missing. The workspace dashboard URL counts
        // as required only when the workspaces feature is on for this account.
        boolean missingUrls = (mUserStoreUrl == null
                || mUtilityUrl == null || mCommunicationEngineUrl == null
                || (mWorkspaceDashboardUrl == null && Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, account)));
        if (missingUrls) {
            refreshUrls();
        }
        // The disk cache is tried first to avoid a network call. If the cache is missing or
        // unreadable, getCachedUser returns null and getUser() loads the user instead.
        mUser
                = getCachedUser(mUserId);
        if (mUser == null) {
            mUser = getUser();
        }
    }

    /**
     * Same as the Context overload, using the application context.
     */
    @Nullable
    public BusinessSession getBusinessSession() throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, UnsupportedClientChecker.ClientUnsupportedException {
        return getBusinessSession(Evernote.getEvernoteApplicationContext());
    }

    /**
     * Returns the business session for the user's current business, creating it or
     * reauthenticating it as needed. For users without a business id it drops any existing session
     * and returns null.
     */
    @Nullable
    public BusinessSession getBusinessSession(Context context) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, UnsupportedClientChecker.ClientUnsupportedException {
        // getUser() runs before the lock is taken, so a slow user load does not hold
        // mBusinessSessionLock.
        User user = getUser();
        BusinessUserInfo businessUserInfo = user.getBusinessUserInfo();

        synchronized (mBusinessSessionLock) {
            if (businessUserInfo == null || !businessUserInfo.isSetBusinessId()) {
                // this is a personal user, drop any business session
                mBusinessSession = null;
                mbNeedsBusinessSSO = false;
                return null;
            }

            int businessId = businessUserInfo.getBusinessId();

            // A session for another business id is dropped so the new business gets a fresh one.
            // For example, a cached id of 7 and a user business id of 9 lead to a new
            // BusinessSession for 9.
            if (mBusinessSession != null && mBusinessSession.getBusinessId() != businessId) {
                mBusinessSession = null;
            }

            try {
                if (mBusinessSession == null) {
                    mBusinessSession = new BusinessSession(context, businessId, this);
                } else if (mBusinessSession.needReauthentication()) {
                    mBusinessSession.refreshAuthentication();
                }

                // Any success clears the SSO flag, so needsBusinessSSO reflects the latest
                // attempt.
                mbNeedsBusinessSSO = false;
            } catch (EDAMUserException e) {
                // The flag is set only for SSO failures. The exception is rethrown in both cases,
                // so callers still see it.
                if (SyncService.isFailedDueToBusinessSSO(getLoggedInAccount(), e)) {
                    mbNeedsBusinessSSO = true;
                    LOGGER.error("EvernoteSession::getBusinessSession() failed, no SSO");
                } else {
                    LOGGER.error("getBusinessSession", e);
                }
                throw e;
            }
        }

        return mBusinessSession;
    }

    /**
     * completes a pending two factor authentication with the given one time code
     */
    public void completeTwoFactor(String oneTimeCode)
            throws TException, EDAMUserException, EDAMSystemException,
            EDAMNotFoundException {
        LOGGER.debug("EvernoteSession::completingTwoFactorAuth");
        String deviceId = Utils.getDeviceId();
        AuthenticationResult result;
        // Uses the interim token kept by the two-factor branch of the login constructor, together
        // with the one-time code and the device id and description.
        result = mUserStoreClient.completeTwoFactorAuthentication(mAuthToken,
                                                                 oneTimeCode, deviceId, Utils.getDeviceDescription());

        // The note store URL and web prefix are taken straight from the result fields here.
        mIsTwoFactorInProgress = false;
        setAuthExpired(result.getExpiration() - result.getCurrentTime());
        mUser = result.getUser();
        mNoteStoreUrl = result.getNoteStoreUrl();
        mWebPrefixUrl = result.getWebApiUrlPrefix();
        mAuthToken = result.getAuthenticationToken();
        mUserId = mUser.getId();

        // Pushes the new URLs and user details into the saved account info, when one exists for
        // mUserId.
        userInfoUpdated();

        // Same early business setup as at login, with failures ignored here too.
        try {
            getBusinessSession(Evernote.getEvernoteApplicationContext());
        } catch (Exception ex) {
            // Suppress errors that occur during verification only
        }
    }

    /**
     * fetch of linked session based on the local linked notebook passed
     */
    public LinkedNotebookSession getLinkedNotebookSession(Context context, LinkedNotebook linkedNotebook)
            throws EDAMUserException, TException, EDAMSystemException,
            EDAMNotFoundException, UnsupportedClientChecker.ClientUnsupportedException {
        // Sessions for notebooks of the user's own business come from the business session. Other
        // sessions are cached by guid, created under mLinkedNBSessionLock and reauthenticated
        // outside that lock.
        LinkedNotebookSession linkedSession;
        synchronized (mLinkedNBSessionLock) {
            User owner = getUser();
            Accounting userAccounting = owner.getAccounting();
            // A notebook whose business id equals the user's business id is served by the business
            // session. For example, if both ids are 42, getBusinessSession(context) is returned.
            if (userAccounting.isSetBusinessId()
                    && userAccounting.getBusinessId() == linkedNotebook.getBusinessId()) {
                // we don't store the NB guid here because
                // the guid for business notebooks is tied to a user id, and is thus not
                // unique per shard.
                return getBusinessSession(context);
            }

            linkedSession = mLinkedNbSessions.get(linkedNotebook.getGuid());
            // A newly created session is returned without the reauthentication check below.
            if (linkedSession == null) {
                linkedSession = new LinkedNotebookSession(context, linkedNotebook,
                        EvernoteSession.this);
                mLinkedNbSessions.put(linkedNotebook.getGuid(), linkedSession);
                return linkedSession;
            }
        }

        // ensure the session is authed before we return it back
        synchronized (linkedSession) {
            // Locking on the session itself serializes refreshes of that session, while sessions
            // for other notebooks can refresh in parallel.
            if (linkedSession.needReauthentication()) {
                LOGGER.info("EvernoteSession()::linkedSession Needs Reauthentication" + linkedNotebook.getShareName());
                linkedSession.refreshAuthentication();
            }
            return linkedSession;
        }
    }

    /**
     * Returns the linked notebook session related to the note passed.
     */
    @Nullable
    public LinkedNotebookSession getLinkedNotebookSessionWithNote(Context context, String noteGuid) throws UnsupportedClientChecker.ClientUnsupportedException,
            EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        // The saved account is needed to map the note to its linked notebook; without it this
        // returns null.
        AppAccount account = getLoggedInAccount();
        if (account == null) {
            LOGGER.warn("getLinkedNotebookSessionWithNote - mAccount is null");
            return null;
        }
        // The linked notebook guid is looked up from local data, and the LinkedNotebook row is
        // loaded locally before the session lookup.
        String linkedNotebookGuid = account.notes().getLinkedNotebookGuidForNote(noteGuid);
        LinkedNotebook linkedNotebook = account.getQueryHelper().loadLinkedNotebookByGuid(linkedNotebookGuid);
        return getLinkedNotebookSession(context, linkedNotebook);
    }

    public BaseSession getCoSpaceShareNoteSession(String noteGuid)
            throws Exception {
        // The co-space note store URL comes from the account's single note share client. An empty
        // URL gives null.
        AppAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        // get note store url of the note
        String noteStoreUrl = account.singleNoteShareClient()
                                     .getCoSpaceNoteStoreUrl(noteGuid);
        // Passing true skips the business probe in getSingleSession, so the single session for
        // that URL is returned as it is.
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            // get session
            return getSingleSession(noteStoreUrl, noteGuid, true);
        }

        return null;
    }

    public BaseSession getCoSpaceShareNoteSessionBySpaceId(String coSpaceId)
            throws Exception {
        AppAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        // get note store url of the note
        String noteStoreUrl = account.singleNoteShareClient()
                                     .getCoSpaceNoteStoreUrlBySpaceId(coSpaceId);
        // The space id path has no note guid, so null is passed in its place.
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            // get session
            return getSingleSession(noteStoreUrl, null, true);
        }

        return null;
    }

    /**
     * return the authentication token.
     */
    @Override
    public String getAuthenticationToken() throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException {
        // Reading under mUserStoreLock makes callers wait while refreshAuthentication holds that
        // lock.
        synchronized (mUserStoreLock) {
            return mAuthToken;
        }

    }

    /**
     * The main session never requires reauthentication.
     **/
    @Override
    public boolean needReauthentication() {
        // Always false, so the base class expiry check is reached only through
        // isTwoFactorAuthTokenExpired.
        return false;
    }

    /**
     * Builds link info for a notebook shared by another user, from the owner's shard id and the
     * share key, by authenticating to the owner's note store. The LinkedNotebook it returns is not
     * created on the server.
     */
    public LinkedNotebookLinkInfo getLinkedNotebookInfo(
            String publicNBOwnerShardId, String nbShareKey)
            throws EDAMUserException, EDAMSystemException,
            EDAMNotFoundException, TException {
        SyncConnection<NoteStore.Client> noteStoreClient;
        // If the temp path cannot be resolved, cacheDir stays null and the client is built without
        // it.
        File cacheDir = null;
        try {
            cacheDir = new File(Global.file().getTempPath(mUserId));
        } catch (Exception e) {
            LOGGER.error("getLinkedNotebookInfo");
        }

        // The client targets the owner's shard on mServiceUrl, not this user's note store.
        noteStoreClient = new NoteStoreSyncConnection(
                EDAMUtil.getNoteStoreClient(mServiceUrl, publicNBOwnerShardId,
                                   publicNBOwnerShardId, null, cacheDir)
        );

        // The share key plus this user's token yields a token scoped to the shared notebook. That
        // scoped token, not the user's token, is used for both calls that follow.
        try {
            // Authenticate to the owner's note store
            AuthenticationResult authenticationResult = noteStoreClient.getClient()
                                                                       .authenticateToSharedNotebook(nbShareKey, getAuthenticationToken());
            String authenticationToken = authenticationResult
                    .getAuthenticationToken();

            PublicUserInfo publicUserInfo = authenticationResult.getPublicUserInfo();

            LinkedNotebook linkedNotebook = new LinkedNotebook();
            linkedNotebook.setShardId(publicNBOwnerShardId);
            linkedNotebook.setUsername(publicUserInfo.getUsername());

            LinkedNotebookLinkInfo linkedNotebookLinkInfo = new LinkedNotebookLinkInfo(linkedNotebook);
            SharedNotebook sharedNotebookByAuth = noteStoreClient.getClient().getSharedNotebookByAuth(authenticationToken);
            linkedNotebookLinkInfo.sharedNotebook = sharedNotebookByAuth;
            linkedNotebookLinkInfo.ownerUserId = publicUserInfo.getUserId();
            linkedNotebookLinkInfo.ownerName = publicUserInfo.getUsername();

            LOGGER.debug("getLinkedNotebookInfo()::sharedNotebook: " + sharedNotebookByAuth);

            // The guid and global id come from the SharedNotebook record; isNotebookLinked later
            // matches on the global id.
            linkedNotebook.setGuid(sharedNotebookByAuth.getNotebookGuid());
            linkedNotebook.setSharedNotebookGlobalId(sharedNotebookByAuth.getGlobalId());

            // the share name is taken from the owner's notebook
            Notebook publicNotebook = noteStoreClient.getClient().getNotebook(authenticationResult.getAuthenticationToken(), sharedNotebookByAuth.getNotebookGuid());
            linkedNotebookLinkInfo.ownerNotebook = publicNotebook;
            String shareName = publicNotebook.getName();
            linkedNotebook.setShareName(shareName);

            LOGGER.debug("getLinkedNotebookInfo(): " + linkedNotebook);
            return linkedNotebookLinkInfo;
        } finally {
            // The connection is closed on every path, failures included.
            noteStoreClient.close();
        }
    }

    /**
     * Returns true only when a linked notebook on the server has the same shared notebook global
     * id. A null input, a null id on the input or a null client gives false.
     */
    public boolean isNotebookLinked(LinkedNotebook linkedNotebook)
            throws EDAMUserException, EDAMSystemException,
            EDAMNotFoundException, TException {
        SyncConnection<NoteStore.Client> noteStoreClient = null;
        try {
            noteStoreClient = getSyncConnection();
            NoteStore.Client client = noteStoreClient.getClient();
            LOGGER.debug("isNotebookLinked: " + linkedNotebook);
            if (client != null && linkedNotebook != null) {
                String gid = linkedNotebook.getSharedNotebookGlobalId();
                for (LinkedNotebook tmp : client.listLinkedNotebooks(getAuthenticationToken())) {
                    if (tmp != null) {
                        String gid2 = tmp.getSharedNotebookGlobalId();
                        if (gid2 != null) {
                            if (gid2.equals(gid)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } finally {
            if (noteStoreClient != null) {
                noteStoreClient.close();
            }
        }
        return false;
    }

    /**
     * Creates the linked notebook on the server and returns the server's copy, or null when no
     * client is available.
     */
    public LinkedNotebook linkSharedNotebook(LinkedNotebook linkedNotebook)
            throws EDAMUserException, EDAMSystemException,
            EDAMNotFoundException, TException {
        LOGGER.debug("linkSharedNotebook()::" + linkedNotebook.getShareName());
        // Only notebooks with an update sequence number of 0 or less are accepted; a positive
        // value throws an EDAMUserException.
        if (linkedNotebook.getUpdateSequenceNum() > 0) {
            LOGGER.warn("linkSharedNotebook():: USN is higher than 0, can't create linked notebook");
            throw new EDAMUserException();
        }

        NoteStoreSyncConnection noteStoreClient = null;
        try {
            noteStoreClient = getSyncConnection();
            NoteStore.Client client = noteStoreClient.getClient();
            LOGGER.debug("Linking shared notebook: " + linkedNotebook);
            if (client != null) {
                return client.createLinkedNotebook(getAuthenticationToken(), linkedNotebook);
            }
        } finally {
            if (noteStoreClient != null) {
                noteStoreClient.close();
            }
        }
        return null;
    }

    /**
     * Takes the linked notebook guid. Returns the server's result, or -1 when no client is
     * available.
     */
    public int unlinkLinkedNotebook(String linkedNotebook)
            throws EDAMNotFoundException, EDAMUserException,
            EDAMSystemException, TException {
        LOGGER.debug("unlinkLinkedNotebook()::" + linkedNotebook);

        SyncConnection<NoteStore.Client> noteStoreClient = null;
        try {
            noteStoreClient = getSyncConnection();
            NoteStore.Client client = noteStoreClient.getClient();
            if (client != null) {
                LOGGER.debug("Unlinking shared notebook: " + linkedNotebook);
                return client.expungeLinkedNotebook(getAuthenticationToken(), linkedNotebook);
            }
        } finally {
            if (noteStoreClient != null) {
                noteStoreClient.close();
            }
        }
        return -1;
    }

    /**
     * updates the locally stored account info from the current user
     */
    @Override
    public void userInfoUpdated() throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException {

        // getUser() may make a network call. Its shard id is copied to mShardId before the
        // overload writes it to the account info.
        User tmpUser = getUser();
        mShardId = tmpUser.getShardId();

        LOGGER.debug("userInfoUpdated() noteStoreUrl="
                                     + mNoteStoreUrl + " webPrefixUrl=" + mWebPrefixUrl);

        // an account might exist or not
        AppAccount account = Global.accountManager().getAccount(mUserId);
        userInfoUpdated(tmpUser, account == null ? null : account.info());
    }

    /**
     * Copies the session URLs and user fields into the saved account info and persists it once. It
     * does nothing when either argument is null or when their user ids differ.
     */
    public void userInfoUpdated(@Nullable User user, @Nullable AppAccountInfo info) {
        if (user == null || info == null) {
            LOGGER.warn("userInfoUpdated - either/both User or AccountInfo are null; aborting");
            return;
        }
        if (user.getId() != info.getUserId()) {
            LOGGER.warn("userInfoUpdated - user id on User and AccountInfo object do not match; aborting");
            return;
        }
        // Computed before setPhotoLastUpdatedTime overwrites the stored time, so a changed photo
        // timestamp triggers the extra USER_SYNC broadcast.
        boolean photoChanged = info.getPhotoLastUpdatedTime() != user.getPhotoLastUpdated();
        info.setNotestoreUrl(mNoteStoreUrl, false);
        info.setWebPrefixUrl(mWebPrefixUrl, false);
        info.setUserStoreUrl(mUserStoreUrl, false);
        info.setUtilityUrl(mUtilityUrl, false);
        info.setUserWebSocketUrl(mUserWebSocketUrl, false);
        info.setMessageStoreUrl(mMessageStoreUrl, false);
        info.setCommEngineUrl(mCommunicationEngineUrl, false);
        info.setShardId(mShardId, false);
        info.setDisplayUsername(user.getName(), false);
        info.setUsername(user.getUsername(), false);
        info.setPhotoUrl(user.getPhotoUrl(), false);
        info.setPhotoLastUpdatedTime(user.getPhotoLastUpdated(), false);
        info.setAccountCreatedDate(user.getCreated(), false);
        info.setUserEmail(user.getEmail(), false);
        info.setWorkspaceDashboardUrl(mWorkspaceDashboardUrl, false);
        info.setUserMobile(user.getLoginChannels());
        // One persist call after all the setters writes every field together.
        info.persist();
        if (photoChanged) {
            ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(),
                    new Intent("com.obnevio.everconnection.action.USER_SYNC"));
        }
        // USER_INFO_SYNC is sent on every update that passed the checks, whether or not the photo
        // changed.
        ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(),
                new Intent("com.obnevio.everconnection.action.USER_INFO_SYNC"));
    }

    /**
     * stores the user object to a file on cache dir
     */
    public final void storeUserObjectInCache() {
        // Writes mUser with Java serialization to user.dat in the cache directory, for
        // getCachedUser to read back.
        LOGGER.debug("storeUserObjectInCache:caching user object to disk");

        FileOutputStream fOut = null;
        String filePath = null;

        try {
            filePath = EvernoteSession.getCacheDir(mUserId);
            File cacheDir = new File(filePath);
            // Creates the .usercache directory on first use. The mkdirs result is not checked, so
            // a failure shows up when the stream opens.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            filePath = filePath + File.separator + CACHE_FILE;
            LOGGER.debug("storeUserObjectInCache:user cache file path = " + filePath);
            long startTime = System.nanoTime();
            fOut = new FileOutputStream(filePath);
            BufferedOutputStream bOut = new BufferedOutputStream(fOut, 1024 * 16); // 16k byte buffer
            ObjectOutputStream out = new ObjectOutputStream(bOut);
            out.writeObject(mUser);
            out.flush();
            bOut.flush();
            // Both flushes push the buffered bytes to the file, then the descriptor sync asks the
            // system to write them to storage before the close.
            fOut.getFD().sync();
            fOut.close();

            // Nanoseconds divided by 1,000,000 give milliseconds; for example, 2,500,000 ns logs
            // 2.
            long endTime = System.nanoTime();
            LOGGER.debug("storeUserObjectInCache:time to serialize user obj = "
                                         + ((endTime - startTime) / 1000000));
        } catch (Throwable e) {
            LOGGER.error("storeUserObjectInCache:", e);
            try {
                if (fOut != null) {
                    fOut.close();
                }

                // A partly written file is deleted so that getCachedUser does not later read a
                // truncated object.
                if (filePath != null) {
                    File fToDelete = new File(filePath);
                    if (fToDelete.exists()) {
                        fToDelete.delete();
                    }
                }
            } catch (Throwable th) {
                LOGGER.error("writeToCache", th);
            }
        }
    }

    /**
     * gets the Evernote service user object from the cache
     */
    @Nullable
    public static User getCachedUser(int userId) {
        // Returns the deserialized User, or null when the file is missing or cannot be read.
        User user = null;
        File f = null;
        FileInputStream fIn = null;

        try {
            f = getUserObjectFile(userId);

            // getUserObjectFile returns null when the cache path cannot be built, which counts as
            // having no cache.
            if (f != null && f.exists()) {
                LOGGER.debug("getCachedUser:loading from cached file...");

                long startTime = System.nanoTime();
                fIn = new FileInputStream(f);
                ObjectInputStream oIn = new ObjectInputStream(fIn);
                // Any failure to read or cast the object goes to the catch block below.
                user = (User) oIn.readObject();
                long endTime = System.nanoTime();
                LOGGER.debug("getCachedUser:time to de-serialize user obj  = "
                                             + ((endTime - startTime) / 1000000));
            } else {
                LOGGER.debug("getCachedUser:user obj file does not exist");
            }
        } catch (Throwable e) {
            LOGGER.error("getCachedUser:could not read user object from cache", e);
            try {
                if (fIn != null) {
                    fIn.close();
                    // fIn is set to null after closing so the finally block does not close it a
                    // second time.
                    fIn = null;
                }

                // An unreadable file is deleted, so the next call reports no cache instead of
                // failing again.
                if (f != null) {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } catch (Throwable th) {
                // handle silently
            }

            user = null;
        } finally {
            try {
                if (fIn != null) {
                    fIn.close();
                }
            } catch (Throwable th) {
                // suppress silently
            }
        }

        return user;
    }

    @NotNull
    public static String getCacheDir(int userId) throws FileNotFoundException {
        // Builds <user path>/.usercache. A FileNotFoundException from getUserPath passes through
        // to the caller.
        return Global.file().getUserPath(userId, true) + File.separator + CACHE_DIRECTORY;
    }

    /**
     * Returns the user.dat File, or null when the cache directory path cannot be built. The file
     * itself may not exist.
     */
    public static File getUserObjectFile(int userId) {
        File f = null;
        try {
            String filePath = EvernoteSession.getCacheDir(userId) + File.separator + CACHE_FILE;

            f = new File(filePath);
        } catch (Throwable e) {
            LOGGER.error("getUserObjectFile", e);
        }
        return f;
    }

    public final void setTwoFactorExpiration(long expiresIn) {
        // Turns a duration into an absolute local time; for example, 600,000 at local time T gives
        // T + 600,000.
        mAuthExpiry = System.currentTimeMillis() + expiresIn;
    }

    /**
     * Switches the user store client to the URL from a login result, but only when there is no
     * account yet or the account's stored user store URL is empty. A result without that URL
     * changes nothing.
     */
    public final void refreshUserStoreClient(AuthenticationResult result)
            throws TTransportException {
        if (result == null || result.getUrls() == null
                || result.getUrls().getUserStoreUrl() == null) {
            return;
        }
        String userstoreUrl = result.getUrls().getUserStoreUrl();
        AppAccount account = getLoggedInAccount();
        if (account == null
                || TextUtils.isEmpty(account.info().getUserStoreUrl())) {
            setUserStoreClient(userstoreUrl);
        }
    }

    public boolean isTwoFactorInProgress() {
        return mIsTwoFactorInProgress;
    }

    public boolean isTwoFactorAuthTokenExpired() {
        // Calls the base class expiry check, which this class's needReauthentication override
        // hides.
        return super.needReauthentication();
    }

    /**
     * Activates a purchase code and returns the server response.
     *
     * @param rawPurchaseCode the purchase code, cut to 32 characters
     * @param pin optional PIN
     * @param model optional device model
     * @param isPreloadInstaller whether the app is a preinstalled one
     * @param forceFail adds the test flag to the request
     */
    public String readPurchaseCodeAction(
            String rawPurchaseCode, String pin, String model,
            boolean isPreloadInstaller, boolean forceFail) throws IOException, EDAMUserException, EDAMSystemException,
            TException, EDAMNotFoundException {
        // A null code throws, but an empty code passes through.
        if (rawPurchaseCode == null)
            throw new IllegalArgumentException("null purchase code");

        String purchaseCode = rawPurchaseCode;

        // The shortened code is used both in the signature and in the URL, so the two always
        // agree.
        purchaseCode = purchaseCode.length() > 32
            ? purchaseCode.substring(0, 32)
            : purchaseCode;

        ByteArrayOutputStream byteResponse = new ByteArrayOutputStream();

        final String PINSECRET = "YOUR_PIN_SECRET";

        // hash purchase code, user name, secret and extras into a hex signature
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(purchaseCode);

        String userName = getUser().getUsername();
        strBuilder.append(userName);

        // Only the code plus the username is lowercased. The constant, the letter, the model and
        // the preinstall marker appended later keep their case.
        String str = strBuilder.toString();
        str = str.toLowerCase();
        strBuilder = new StringBuilder();
        strBuilder.append(str);
        strBuilder.append(PINSECRET);

        final String randLtrs = "qwertyuiopa";

        // The letter is picked by the user id modulo 10; for example, id 1234 gives index 4, the
        // fifth character of randLtrs.
        final int randLtrIndex = getUser().getId() % 10;
        final char c = randLtrs.charAt(randLtrIndex);

        strBuilder.append(c);

        if (!TextUtils.isEmpty(model)) {
            strBuilder.append(model);
        }

        if (isPreloadInstaller) {
            strBuilder.append("preinstall");
        }

        // getBytes uses the platform default charset. EDAMUtil hashes the bytes and the digest is
        // hex-encoded into sig.
        final byte[] rawdata = strBuilder.toString().getBytes();
        byte[] digest = EDAMUtil.hash(rawdata);
        String sig = EDAMUtil.bytesToHex(digest);
        if (PromoUtil.DEBUG_CONFIDENTIAL) {
            LOGGER.debug("readPurchaseCodeAction - sig = " + sig);
        }

        // construct url with purchase code and url encoded signature
        strBuilder = new StringBuilder();

        // The action path is appended directly after mWebPrefixUrl, with no separator added.
        strBuilder.append(mWebPrefixUrl);
        strBuilder.append("MActivation.action?v=5&i=");
        strBuilder.append(purchaseCode);
        strBuilder.append("&s=");
        // The signature, the optional PIN and the model are URL-encoded; the purchase code is
        // appended as it is.
        strBuilder.append(URLEncoder.encode(sig, "UTF-8"));

        // PIN seems to be optional

        if (!TextUtils.isEmpty(pin)) {
            strBuilder.append("&key=");
            strBuilder.append(URLEncoder.encode(pin, "UTF-8"));

        }

        if (!TextUtils.isEmpty(model)) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.debug("readPurchaseCodeAction - model = " + model
                        + "; model encoded = " + URLEncoder.encode(model, "UTF-8"));
            }
            strBuilder.append("&m=");
            strBuilder.append(URLEncoder.encode(model, "UTF-8"));
        }

        // add TEST flag here if switched on
        if (forceFail) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.debug("readPurchaseCodeAction - added test (&t) query param set to 1");
            }
            strBuilder.append("&t=1");
        }

        if (isPreloadInstaller) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.debug("readPurchaseCodeAction - added preload flag set (&pi) query param set to true");
            }
            strBuilder.append("&pi=true");
        } else {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.debug("readPurchaseCodeAction - NOT adding preload flag set (&pi) query param");
            }
        }

        String strGetRequest = strBuilder.toString();
        if (PromoUtil.DEBUG_CONFIDENTIAL) {
            LOGGER.debug("readPurchaseCodeAction - final URL to call = " + strGetRequest);
        }

        // readResource fetches the URL into byteResponse. The body is decoded with the default
        // charset and returned unchanged.
        readResource(strGetRequest, byteResponse);

        String returnString = new String(byteResponse.toByteArray());
        return returnString;
    }

    public PublicUserInfo getPublicUserInfo(String uname)
            throws EDAMUserException, TException, EDAMSystemException,
            EDAMNotFoundException {
        // Looks up another user's public info by username; getPublicNotebook uses it to find the
        // owner's shard.
        return mUserStoreClient.getPublicUserInfo(uname);
    }

    @Override
    public void storeUrls(UserUrls urls) {
        // The base class stores its URLs first. Only fields that are set in urls overwrite the
        // three extra URLs, so unset ones keep their earlier values.
        super.storeUrls(urls);
        if (urls == null) {
            LOGGER.warn("storeUrls - urls is null; returning now");
            return;
        }
        if (urls.isSetMessageStoreUrl()) {
            mMessageStoreUrl = urls.getMessageStoreUrl();
        }
        if (urls.isSetUserWebSocketUrl()) {
            mUserWebSocketUrl = urls.getUserWebSocketUrl();
        }
        if (urls.isSetCommunicationEngineUrl()) {
            mCommunicationEngineUrl = urls.getCommunicationEngineUrl();
        }
    }

    @Override
    public User refreshUser() throws EDAMUserException, EDAMSystemException,
            TException, EDAMNotFoundException {
        // After the base refresh, a loaded user is written to the disk cache and saved together
        // with its premium info.
        super.refreshUser();
        if (mUser != null) {
            LOGGER.debug("storing object in cache");
            storeUserObjectInCache();
            LOGGER.debug("saving user and premium info");
            SyncService.saveUserAndPremiumInfo(this, Evernote.getEvernoteApplicationContext(), mUser);
        }
        return mUser;
    }

    public SyncConnection<MessageStore.Client> getMessageStoreSyncConnection() throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException {
        // Returns null when the message store URL is still missing after one refreshUrls call.
        File cacheDir = null;
        try {
            cacheDir = new File(Global.file().getTempPath(mUserId));
        } catch (Exception e) {
            LOGGER.error("getSyncConnection", e);
        }

        if (mMessageStoreUrl == null) {
            refreshUrls();
            if (mMessageStoreUrl == null) {
                return null;
            }
        }
        return new SyncConnection<>(EDAMUtil.getMessageStoreClient(mMessageStoreUrl, null, null, cacheDir));
    }

    /**
     * Retrieves the public notebook with the given web address.
     *
     * @param publicNBUserName
     *            the user name of the owner of the target notebook
     * @param publicNBUri
     *            the web address of the target notebook, not including the user
     *            prefix
     */
    public Notebook getPublicNotebook(String publicNBUserName,
            String publicNBUri) throws EDAMUserException, TException,
            EDAMSystemException, EDAMNotFoundException {
        // Resolves the owner's shard from the public user info, then asks that shard's note store
        // for the notebook by owner id and notebook URI. No auth token is sent.
        LOGGER.debug("getPublicNotebook()" //
                + "::publicNBUserName="
                + publicNBUserName //
                + "::publicNBUri=" + publicNBUri);

        SyncConnection<NoteStore.Client> noteStoreClient = null;
        File cacheDir = null;
        try {
            cacheDir = new File(Global.file().getTempPath(mUserId));
        } catch (Exception e) {
            LOGGER.error("getLinkedNotebookInfo");
        }

        try {
            PublicUserInfo userInfo = getPublicUserInfo(publicNBUserName);
            String publicNBOwnerShardId = userInfo.getShardId();
            noteStoreClient = new NoteStoreSyncConnection(EDAMUtil.getNoteStoreClient(
                    mServiceUrl, publicNBOwnerShardId, publicNBOwnerShardId,
                    null, cacheDir));

            NoteStore.Client client = noteStoreClient.getClient();
            return client.getPublicNotebook(userInfo.getUserId(), publicNBUri);
        } finally {
            if (noteStoreClient != null) {
                noteStoreClient.close();
            }
        }
    }

    /**
     * Builds a service URL that sets the auth token and then redirects to the embedded business
     * home. For example, layout tablet gives <service url>/setAuthToken?auth=<encoded
     * token>&redirect=<encoded /business/BusinessHome.action?embed=true&layout=android_tablet>.
     */
    public String getBusinessLibraryUrl(String layout) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        String token = getAuthenticationToken();
        // Uri.encode escapes reserved characters, so the redirect's own ? and = stay inside the
        // redirect parameter.
        String encodedToken = Uri.encode(token);
        String businessUrl = "/setAuthToken?auth=" +
                encodedToken +
                "&redirect=" +
                Uri.encode("/business/BusinessHome.action?embed=true&layout=android_" + layout);

        String serviceUrl = getServiceUrl();

        return serviceUrl + businessUrl;
    }

    /**
     * Sends session counts and active-day counts from the account's session tracker to the utility
     * service, which requires mAccount to be non-null. The 7-day values use explicit arguments,
     * and the no-argument calls fill the 30-day fields.
     */
    public synchronized TierSelectionDisplayEligibilityResult getTsdEligibility() throws TException,
            EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        Utility.Client utilityClient = EDAMUtil.getUtilityClient_v2(mUtilityUrl, getUserAgent());
        TierSelectionDisplayEligibilityRequest request = new TierSelectionDisplayEligibilityRequest();
        SessionTracker sessionTracker = mAccount.provideSessionTracker();
        request.setNumSessionsLast7Days(sessionTracker.getNumberOfSessions(7));
        request.setNumSessionsLast30Days(sessionTracker.getNumberOfSessions());
        request.setNumDaysActiveLast7Days(sessionTracker.getNumberOfDaysOfActivity(7));
        request.setNumDaysActiveLast30Days(sessionTracker.getNumberOfDaysOfActivity());
        return utilityClient.getTsdEligibility(getAuthenticationToken(), request);
    }

    public boolean needsBusinessSSO() {
        // NOTE: This is only updated if getBusinessSession is called
        return mbNeedsBusinessSSO;
    }

    @Override
    @Nullable
    public AppAccount getLoggedInAccount() {
        return mAccount;
    }

    /**
     * This method should be called whenever an update is made to the accInfo
     * row of the currently logged in user.
     */
    public void refreshAccount() {
        // The result may be null if the account manager has no entry for mUserId.
        mAccount = Global.accountManager().getAccount(mUserId);
    }

    public String getTwoFactorHint() {
        return mTwoFactorHint;
    }

    @Override
    public void refreshAuthentication() throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException {
        // The lock is held across the token refresh and refreshUser, so getAuthenticationToken
        // waits until both finish. Java monitors are reentrant, so the nested
        // getAuthenticationToken call inside does not block.
        synchronized (mUserStoreLock) {
            AuthenticationResult result = mUserStoreClient.refreshAuthentication(getAuthenticationToken());
            // Same server-relative expiry as at login.
            setAuthExpired(result.getExpiration() - result.getCurrentTime());
            refreshUser();
        }
    }

    /**
     * Returns the single session related to the note passed, if the note is a single note share.
     */
    public BaseSession getSingleSessionWithNoteIfSingleNoteShare(String noteGuid) throws Exception {
        // Asks the single note share client whether the note is a single note share. If it is,
        // that share's note store URL and guid give the session; otherwise this returns null.
        AppAccount mAccount = getLoggedInAccount();
        if (mAccount == null) {
            return null;
        }
        NoteLinkHelper.NoteLinkInfo noteLinkInfo = mAccount.singleNoteShareClient().getNoteLinkInfoIfSingleNoteShare(noteGuid);
        if (noteLinkInfo != null) {
            return getSingleSession(noteLinkInfo.noteStoreUrl, noteLinkInfo.guid, false);
        }
        return null;
    }

    public BaseSession getSingleSessionWithNote(String noteGuid) throws Exception {
        AppAccount mAccount = getLoggedInAccount();
        if (mAccount == null) {
            return null;
        }
        // An empty note store URL means no single-share location is known, so null is returned.
        String noteStoreUrl = mAccount.singleNoteShareClient().getNoteStoreUrl(noteGuid);
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return getSingleSession(noteStoreUrl, noteGuid, false);
        }
        return null;
    }

    /**
     * Same as the three-argument form with isCoSpaceShare false, so business users get the note
     * probe.
     */
    public BaseSession getSingleSession(String noteStoreUrl, String noteGuid) throws Exception {
        return getSingleSession(noteStoreUrl, noteGuid, false);
    }

    /**
     * Returns a session authenticated to one public note with its note key, cached by the full
     * public URI. A null input, or no base session, gives null.
     */
    public BaseSession getSingleSessionForPublicNote(@Nullable PublicNoteUrl publicNoteUrl) throws Exception {
        if (publicNoteUrl == null) {
            return null;
        }
        String cacheKey = publicNoteUrl.getUri().toString();
        // Fast path under the lock. The lock is released before the slower steps that follow.
        synchronized (mLinkedSingleSessionLock) {
            if (mLinkedSingleSessions.containsKey(cacheKey)) {
                return mLinkedSingleSessions.get(cacheKey);
            }
        }

        String noteStoreUrl = publicNoteUrl.getNoteStoreUrl().toString();
        // Passing true skips the business probe. This base session only supplies a connection for
        // the share authentication.
        BaseSession singleSession = getSingleSession(noteStoreUrl, publicNoteUrl.getNoteGuid(), true);
        if (singleSession == null) {
            return null;
        }

        Context context = Evernote.getEvernoteApplicationContext();
        synchronized (mLinkedSingleSessionLock) {
            // Checked again because another thread may have filled the key while the lock was
            // free, so only the first thread authenticates.
            BaseSession s = mLinkedSingleSessions.get(cacheKey);
            if (s == null) {
                // authenticate to the shared note with its key
                NoteStoreSyncConnection connection = null;
                try {
                    connection = singleSession.getSyncConnection();
                    AuthenticationResult result = connection.getClient()
                            .authenticateToSharedNote(publicNoteUrl.getNoteGuid(), publicNoteUrl.getNoteKey(),
                                    getAuthenticationToken());
                    // The new session carries the note-scoped token from authenticateToSharedNote,
                    // not the user's own token.
                    s = new SingleSession(context, noteStoreUrl, this, result.getAuthenticationToken());
                    mLinkedSingleSessions.put(cacheKey, s);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
            return s;
        }
    }

    /**
     * Returns the cached single session for a note store URL and creates one on a miss. For
     * business users, when a guid is given and it is not a co-space share, it probes the note and
     * may return the business session instead. An empty URL or no account gives null.
     */
    public final BaseSession getSingleSession(String noteStoreUrl, String noteGuid, boolean isCoSpaceShare) throws Exception {
        if (TextUtils.isEmpty(noteStoreUrl)) {
            return null;
        }

        AppAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        BaseSession s;
        synchronized (mLinkedSingleSessionLock) {
            // check the cache
            s = mLinkedSingleSessions.get(noteStoreUrl);

            if (s == null) {
                // cache miss - get a new one
                s = new SingleSession(Evernote.getEvernoteApplicationContext(), noteStoreUrl, this);
                mLinkedSingleSessions.put(noteStoreUrl, s);
            }

            // The probe runs while mLinkedSingleSessionLock is held, so other single session
            // lookups wait for these network calls.
            if(!isCoSpaceShare && noteGuid != null && account.info().isUserBusiness()) {
                // Here, try to fetch the note using the single note store
                // to find out whether it is a single note share or business note share
                //  * if the fetch fails, the business session is used instead
                //
                // Note: The result of note fetch is not relevant here and hence ignored
                NoteStoreSyncConnection noteStoreConnection = null;
                NoteStoreSyncConnection singleNoteStoreConnection = null;
                try {
                    singleNoteStoreConnection = s.getSyncConnection();
                    s.getNote(singleNoteStoreConnection, noteGuid, false, false, false, false);
                } catch (EDAMUserException ex) {
                    s = getBusinessSession(Evernote.getEvernoteApplicationContext());
                    try {
                        noteStoreConnection = s.getSyncConnection();
                        s.getNote(noteStoreConnection, noteGuid, false, false, false, false);
                    } finally {
                        if (noteStoreConnection != null) {
                            noteStoreConnection.close();
                        }
                    }
                }finally {
                    if (singleNoteStoreConnection != null) {
                        singleNoteStoreConnection.close();
                    }
                }
            }
            return s;
        }
    }

    /**
     * Looks up a linked notebook session by guid: first the cache, then the local linked notebook
     * row that is not in revoked sync mode, which is handed to the Context overload.
     */
    public LinkedNotebookSession getLinkedNotebookSession(String linkedNotebookGuid) throws Exception {

        // An empty guid throws in dev builds and returns null in other builds.
        if (TextUtils.isEmpty(linkedNotebookGuid)) {
            if (Global.features().isDevBuild()) {
                throw new IllegalArgumentException("Cannot use null to create LinkedNotebookSession. Did you intend to call getSingleSessionWithNoteIfSingleNoteShare() instead? ");
            }
            return null;
        }

        LinkedNotebookSession s = null;
        // Only the cache read is locked. On a miss the database query runs without the lock, and
        // the Context overload checks the cache again under its own lock.
        synchronized (mLinkedNBSessionLock) {
            s = mLinkedNbSessions.get(linkedNotebookGuid);
        }

        if (s != null) {
            return s;
        }

        LinkedNotebook ln;
        Cursor cursor = null;
        try {
            final Context c = Evernote.getEvernoteApplicationContext();
            AppAccount account = getLoggedInAccount();
            if(account == null) {
                LOGGER.warn("getLinkedNotebookSession - mAccount is null");
                return null;
            }
            // The selection excludes rows whose sync_mode equals the revoked value, so a revoked
            // notebook gives null even when its row exists.
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                    SyncService.LNB_PROJECTION,
                    "sync_mode!=? AND guid =?",
                    new String[]{String.valueOf(SyncMode.REVOKED.getValue()), linkedNotebookGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                ln = SyncService.loadLinkedNotebook(cursor);
                s = getLinkedNotebookSession(c, ln);
                return s;
            }
        } finally {
            // Errors from closing the cursor are logged and not rethrown, so they never replace
            // the method's result.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                LOGGER.error(e);
            }
        }

        return null;
    }

    /**
     * Consumer key and secret pairs, one pair per constant, read by getConsumerKey and
     * getConsumerSecret.
     */
    public enum AppServiceInfo {
        EVERNOTE("YOUR_EVERNOTE_CONSUMER_KEY", "YOUR_EVERNOTE_CONSUMER_SECRET"),
        OBNEVIO("YOUR_OBNEVIO_CONSUMER_KEY", "YOUR_OBNEVIO_CONSUMER_SECRET"),
        SKITCH("YOUR_SKITCH_CONSUMER_KEY", "YOUR_SKITCH_CONSUMER_SECRET");

        private final String consumerKey;
        private final String consumerSecret;

        AppServiceInfo(String consumerKey, String consumerSecret) {
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
        }
    }

    public static String getConsumerKey() {
        // The OBNEVIO credentials are used when the local app carries that tag, and the EVERNOTE
        // ones otherwise.
        return (Global.isLocalAppObnevioByTag()
                ? AppServiceInfo.OBNEVIO.consumerKey : AppServiceInfo.EVERNOTE.consumerKey);
    }

    /**
     * Uses the same tag check as getConsumerKey, so the key and the secret always come from the
     * same constant.
     */
    public static String getConsumerSecret() {
        return (Global.isLocalAppObnevioByTag()
                ? AppServiceInfo.OBNEVIO.consumerSecret : AppServiceInfo.EVERNOTE.consumerSecret);
    }

    public static final boolean DEBUG = false;
}
