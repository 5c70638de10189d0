/*
 * Hands out tokens for other services through a callback, keeping one AuthInfo per Service in a
 * single enum instance. getAuthToken resolves the service name and answers from the cache when it
 * holds a token. Otherwise the Evernote token comes from the account. The Google Drive token is
 * looked up on a new thread, first from the Evernote server via getAuthFromThrift and then from
 * GoogleDrive. Fetched results other than a server-supplied Drive token go through cacheAuthInfo,
 * and each result reaches the callback via returnAuthInfo.
 */
package com.evernote.note.composer;

import android.app.Activity;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.utility.OAuthCredential;
import com.evernote.util.JSONBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles authentication for third party cloud services
 *
 */
public enum ThirdPartyAuthHandler {

    /**
     * The enum's sole constant makes the handler and its cache one shared instance.
     */
    INSTANCE;

    public static final Logger LOGGER = Logger.getLogger("ThirdPartyAuthHandler");


    /**
     * Numeric codes reported by AuthInfo.toJSON; for example, INVALID_AUTH serializes as 2002.
     */
    public enum ErrorCode {
        NO_AUTH(2001),
        INVALID_AUTH(2002),
        NETWORK_ERROR(2003),
        UNKNOWN(2004);

        private int code;
        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * One entry per Service, holding either a token or an error; cacheAuthInfo updates the same
     * AuthInfo object in place.
     */
    private Map<Service, AuthInfo> mAuthTokenCache;

    ThirdPartyAuthHandler() {
        mAuthTokenCache = new HashMap<>();
    }

    /**
     * Retrieves a 3rd party auth token asynchronously
     *
     * @param activity The activity requesting the token
     * @param account The Evernote account of the user
     * @param serviceName The 3rd party cloud service requested (i.e. "google-drive", "evernote")
     * @param forceRefresh Whether any cached token is dropped and a new one requested
     * @param requestAuth If no token exists - do we request the user?
     * @param callback Callback
     */
    public void getAuthToken(final Activity activity, final AppAccount account,
                             String serviceName, final boolean forceRefresh,
                             final boolean requestAuth, final AuthCallback callback) {
        // Invalid input returns without calling the callback, so the caller gets no result at all
        // here.
        if (activity == null || serviceName == null) {
            LOGGER.warn("getAuthToken - activity or serviceName are null; aborting");
            return;
        }

        // Do we have a cached credential?
        final Service service = Service.fromString(serviceName);
        // fromString lowercases the name, so "Google-Drive" matches GOOGLE_DRIVE; an unknown name
        // also returns without a callback.
        if (service == null) {
            LOGGER.warn("getAuthToken - Service is null; aborting");
            return;
        }

        // Either flag drops the entry so a fresh fetch happens. Otherwise a cached token is
        // returned synchronously on the caller's thread. A cached error (null token) is not reused
        // and falls through to a new fetch.
        if (forceRefresh || requestAuth) {
            mAuthTokenCache.remove(service);
        } else if (mAuthTokenCache.containsKey(service)) {
            AuthInfo cachedAuthInfo = mAuthTokenCache.get(service);
            if (cachedAuthInfo.getAuthToken() != null) {
                LOGGER.debug("Found cached auth token");
                returnAuthInfo(cachedAuthInfo, callback);
                return;
            }
        }

        // At this point we are either forcing a token refresh or there is no cached token.
        switch (service) {
            case EVERNOTE: {
                // The token is read straight from the account and cached; a null token is cached
                // as NO_AUTH, and the callback runs on the caller's thread.
                final String evernoteAuthToken = account.info().getAuthToken();
                AuthInfo authInfo = cacheAuthInfo(service, evernoteAuthToken,
                        evernoteAuthToken == null ? ErrorCode.NO_AUTH : null, null);
                returnAuthInfo(authInfo, callback);
                break;
            }
            case GOOGLE_DRIVE: {

                // The Drive lookup runs on a new thread, so getAuthToken returns without waiting.
                // On the server path, the callback is invoked on that thread.
                new Thread () {
                    @Override public void run() {

                        // For Google Drive, we first request a token from Evernote's server.
                        // If no token is found, we request an auth token from Google Drive.
                        AuthInfo cachedAuthInfo = getAuthFromThrift(service, account);
                        // A token from the server goes straight to the callback without being
                        // stored in mAuthTokenCache, so the next unforced call fetches again.
                        if (cachedAuthInfo.getAuthToken() != null) {
                            returnAuthInfo(cachedAuthInfo, callback);
                        } else {
                            // A server result of NO_AUTH or UNKNOWN falls back to GoogleDrive,
                            // forwarding forceRefresh and requestAuth.
                            GoogleDrive.getAuthToken(activity, account,
                                    forceRefresh, requestAuth,
                                    new GoogleDrive.BaseDriveResultCallback() {
                                @Override public void onResult(GoogleDrive.DriveResult driveResult) {
                                    super.onResult(driveResult);

                                    ErrorCode errorCode = null;
                                    // A status is mapped only when no token came back. For
                                    // example, ERROR_NETWORK becomes NETWORK_ERROR (2003), and any
                                    // unlisted status becomes UNKNOWN.
                                    if (driveResult.authToken == null) {
                                        switch (driveResult.statusCode) {
                                            case NO_AUTH: errorCode = ErrorCode.NO_AUTH; break;
                                            case ERROR_FAILED_AUTH: errorCode = ErrorCode.INVALID_AUTH; break;
                                            case ERROR_NETWORK: errorCode = ErrorCode.NETWORK_ERROR; break;
                                            default: errorCode = ErrorCode.UNKNOWN; break;
                                        }
                                    }
                                    // Unlike the server path, this result, token or error, is
                                    // stored in the cache before being returned.
                                    AuthInfo authInfo = cacheAuthInfo(service, driveResult.authToken,
                                            errorCode, driveResult.errorMessage);
                                    returnAuthInfo(authInfo, callback);
                                }
                            });
                        }

                    }
                }.start();
                break;
            }
        }
    }

    /**
     * Asks the Evernote server for a Google credential scoped to "/auth/drive" and wraps it in a
     * new AuthInfo that is returned but not cached. Exceptions become errors instead of
     * propagating: not found gives NO_AUTH, and anything else gives UNKNOWN with the exception
     * text.
     */
    public AuthInfo getAuthFromThrift(final Service service, final AppAccount account) {
        LOGGER.info("getAuthFromThrift()");
        AuthInfo info = new AuthInfo(service);

        try {
            final BaseSession session = EvernoteService.getSession(account);
            switch (service) {
                case GOOGLE_DRIVE: {
                    OAuthCredential cred = session.getScopedGoogleOAuthCredential("/auth/drive");
                    if (cred.isSetAccessToken()) {
                        info.setAuthToken(cred.getAccessToken());
                    } else {
                        info.setError(ErrorCode.NO_AUTH, null);
                    }
                    break;
                }
                // Other services get an AuthInfo with neither a token nor an error code set.
                default: {
                    LOGGER.debug("Service not supported");
                }
            }
        } catch (EDAMNotFoundException nf) {
            LOGGER.warn("No auth token for the third party service available from server", nf);
            info.setError(ErrorCode.NO_AUTH, null);
        } catch (Exception ex) {
            LOGGER.warn("Couldn't retrieve auth token fom Evernote service", ex);
            info.setError(ErrorCode.UNKNOWN, ex.toString());
        }

        return info;
    }

    /**
     * Stores an Auth token or an error message with the ThirdPartyAuthHandler
     * @param service The 3rd party service
     * @param token An auth token
     * @param errorCode The error code
     * @param errorMessage The error message
     */
    public AuthInfo cacheAuthInfo(final Service service, final String token,
                            final ErrorCode errorCode, final String errorMessage) {
        // The existing entry is reused rather than replaced, so an AuthInfo handed out earlier for
        // this service sees the new token or error.
        AuthInfo info = mAuthTokenCache.get(service);
        if (info == null) {
            info = new AuthInfo(service);
            mAuthTokenCache.put(service, info);
        }
        // A non-null token takes precedence; otherwise the given error is recorded, even when that
        // error code is null.
        if (token != null) {
            info.setAuthToken(token);
        } else {
            info.setError(errorCode, errorMessage);
        }
        return info;
    }

    public void returnAuthInfo(final AuthInfo info, final AuthCallback callback) {
        // Logging only; the callback receives the AuthInfo either way and must be non-null.
        if (info.getAuthToken() == null) {
            LOGGER.debug("Failed to get auth token for service");
        } else {
            LOGGER.debug("Got auth token for service");
        }
        callback.onAuthResult(info);
    }

    /**
     * Represents the state of the Auth token so that the ThirdPartyAuthHandler can cache errors
     * as well.
     */
    public static class AuthInfo {

        public Service service;
        /**
         * Milliseconds since the epoch of the last setAuthToken or setError call; 0 until either
         * runs.
         */
        public long lastRefreshed;

        public ErrorCode errorCode;
        public String errorMessage;

        public String authToken;

        public AuthInfo(Service service) {
            this.service = service;
        }

        public String getAuthToken() { return authToken;  }
        public ErrorCode getErrorCode() { return errorCode; }
        public String getErrorMessage() { return errorMessage; }
        public long getLastRefreshed() { return lastRefreshed; }

        /**
         * Setting a token clears any error, and setError clears any token, so after either setter
         * the entry does not hold both.
         */
        public void setAuthToken(String authToken) {
            this.authToken = authToken;
            this.errorCode = null;
            this.errorMessage = null;
            this.lastRefreshed = System.currentTimeMillis();
        }

        public void setError(ErrorCode errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.authToken = null;
            this.lastRefreshed = System.currentTimeMillis();
        }

        /**
         * Writes the service name and lastRefreshed, then either "token" or the numeric errorCode
         * with its message; for example, a NO_AUTH entry gives errorCode 2001.
         */
        public JSONObject toJSON() {
            JSONBuilder json = JSONBuilder.start()
                    .put("service", service.toString())
                    .put("lastRefreshed", lastRefreshed);

            if (authToken != null) {
                json.put("token", authToken);
            } else {
                json.put("errorCode", errorCode.getCode())
                    .put("errorMessage", errorMessage);
            }
            return json.build();
        }
    }
}
