/*
 * Keeps shared OAuth credentials cached as JSON strings in SharedPreferences, keyed by service
 * display name, and reconciles that cache with the server through an IOAuthAPICallback.
 * getCachedCredential reads and parses the cache. updateCachedCredential is the only method that
 * writes it. setSharedOAuthCredentialAsync caches a LocalOrigin copy at once, then uploads on a
 * background thread; on success it replaces the cache with the server's answer and sends a
 * broadcast. syncSharedCredentials compares the cached LinkedIn credential with the server copy,
 * then uploads the local one, adopts the remote one, or clears the cache.
 */
package com.evernote.cardscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.utility.OAuthCredential;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.vrallev.android.cat.Cat;

import org.json.JSONObject;

public class SharedCredentialManager
{
    /**
     * Service ids are sent to the server callback and widened to int to look up the preference key
     * in sNameByServiceIdMap.
     */
    public static final short SHARED_CREDENTIAL_SERVICE_FACEBOOK = 3;
    public static final short SHARED_CREDENTIAL_SERVICE_LINKEDIN = 4;

    public static final class BroadcastActions
    {
        /**
         * This broadcast is sent when a credential is uploaded to the server.
         */
        public static final String ACTION_UPLOADED_SHARED_CREDENTIAL =
                "com.evernote.cardscan.SharedCredentialManager.UPLOADED_SHARED_CREDENTIAL";
    }

    public static final String EXTRA_UPLOADED_SHARED_CREDENTIAL_SERVICE_ID =
            "UPLOADED_SHARED_CREDENTIAL_SERVICE_ID";
    /**
     * Maps a service id to the string used as the SharedPreferences key; only the two ids above
     * have entries.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, String> sNameByServiceIdMap= new HashMap<Integer, String>();
    static
    {
        sNameByServiceIdMap.put((int)SHARED_CREDENTIAL_SERVICE_FACEBOOK, "Facebook");
        sNameByServiceIdMap.put((int)SHARED_CREDENTIAL_SERVICE_LINKEDIN, "LinkedIn");
    }
    public static final String SharedCredentialPrefName = "SharedOAuthCredentials";
    public static final String PREF_CREDENTIAL_TOKEN_KEY = "_token";
    public static final String PREF_CREDENTIAL_EXPIRATION_KEY = "_expiration";
    public static final String PREF_CREDENTIAL_REFRESH_AFTER_KEY = "_refreshAfter";

    public Context mContext;
    public SharedPreferences mSharedPreferences;
    /**
     * Every server read and write goes through this callback. Its getOAuthCredential can throw,
     * and syncSharedCredentials treats EDAMNotFoundException apart from other failures.
     */
    public IOAuthAPICallback mEvernoteServiceAPICallback;

    public interface ISharedOAuthCredentialCallback
    {
        public void onReceivedSharedOAuthCredential(SharedOAuthCredential sharedCredential);
    }

    public SharedCredentialManager(Context context, SharedPreferences sharedPreferences,
                            IOAuthAPICallback evernoteServiceAPICallback)
    {
        mContext = context;
        mSharedPreferences = sharedPreferences;
        mEvernoteServiceAPICallback = evernoteServiceAPICallback;
    }

    /**
     * Converts the server's OAuthCredential into a ServerOrigin credential, or returns null when
     * the server returns null. Exceptions propagate so syncSharedCredentials can tell "not found"
     * from other errors.
     */
    public final SharedOAuthCredential downloadSharedOAuthCredential(short serviceId)
            throws Exception
    {
        SharedOAuthCredential returnSharedCredential = null;
        OAuthCredential credential = mEvernoteServiceAPICallback.getOAuthCredential(serviceId);
        if (credential != null) {
            returnSharedCredential = new SharedOAuthCredential(
                    credential.getAccessToken(),
                    new java.util.Date(credential.getExpires()),
                    new java.util.Date(credential.getRefreshAfter()),
                    credential.getOAuthVersion(),
                    credential.getScope(),
                    SharedOAuthCredential.CredentialOriginType.ServerOrigin);
        }
        return returnSharedCredential;
    }

    /**
     * Returns null when nothing is stored for the service or when the stored JSON fails to parse;
     * the parse error is logged, not thrown.
     */
    public final SharedOAuthCredential getCachedCredential(short serviceId)
    {
        String serviceName = sNameByServiceIdMap.get((int)serviceId);
        String strJsonCred = mSharedPreferences.getString(serviceName, null);
        SharedOAuthCredential returnCredential = null;
        if (strJsonCred != null) {
            // init sets only the fields present in the JSON, so a missing key keeps this
            // constructor's defaults of UnknownOrigin and not revoked.
            returnCredential = new SharedOAuthCredential();
            try {
                returnCredential.init(new JSONObject(strJsonCred));
            } catch (Exception ex) {
                Cat.e(ex, "Could not parse JSON String");
                returnCredential = null;
            }
        }
        return returnCredential;
    }

    /**
     * A revoked credential is hidden from callers but stays in the cache, so syncSharedCredentials
     * can still compare it with the server copy.
     */
    public SharedOAuthCredential getSharedOAuthCredential(short serviceId)
    {
        SharedOAuthCredential sharedCredential = getCachedCredential(serviceId);
        return sharedCredential != null && !sharedCredential.hasRevoked
                ? sharedCredential
                : null;
    }

    /**
     * The callback runs on the new thread, and only when the server returned a credential. A null
     * result or an exception produces no callback at all.
     */
    public void getSharedOAuthCredentialAsync(final short serviceId,
                                              final ISharedOAuthCredentialCallback callback)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedOAuthCredential returnSharedCredential = null;
                try {
                    OAuthCredential credential = mEvernoteServiceAPICallback.getOAuthCredential(serviceId);
                    if (credential != null) {
                        returnSharedCredential = new SharedOAuthCredential(
                                credential.getAccessToken(),
                                new java.util.Date(credential.getExpires()),
                                new java.util.Date(credential.getRefreshAfter()),
                                credential.getOAuthVersion(),
                                credential.getScope(),
                                SharedOAuthCredential.CredentialOriginType.ServerOrigin);
                    }
                } catch (Exception ex) {
                    returnSharedCredential = null;
                }
                if (returnSharedCredential != null && callback != null) {
                    callback.onReceivedSharedOAuthCredential(returnSharedCredential);
                }
            }
        }).start();
    }

    /**
     * Delegates with no callback. The cache is updated before this returns, but the upload
     * continues on a background thread.
     */
    public void setSharedOAuthCredential(short serviceId, SharedOAuthCredential sharedCredential)
    {
        setSharedOAuthCredentialAsync(serviceId, sharedCredential, null);
    }

    /**
     * Special usage: set sharedCredential to null to remove the cached credential
     */
    public void setSharedOAuthCredentialAsync(final short serviceId, final SharedOAuthCredential sharedCredential,
                                              final ISharedOAuthCredentialCallback callback)
    {
        if (sharedCredential == null) {
            // Remove the credential
            updateCachedCredential(serviceId, null);
            return;
        }

        // A revoked credential is only cached, not uploaded
        if (sharedCredential.hasRevoked) {
            updateCachedCredential(serviceId, sharedCredential);
            return;
        }

        // Just to make sure, set refreshAfterDate to one hour.
        // If the request process can't be finished, it will refresh more frequently.
        final SharedOAuthCredential unsetCredential = new SharedOAuthCredential(
                sharedCredential.token,
                sharedCredential.expirationDate,
                new Date(System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS),
                sharedCredential.oAuthVersion,
                sharedCredential.scope,
                SharedOAuthCredential.CredentialOriginType.LocalOrigin);
        // Written before the thread starts, so readers see the new token even while the upload is
        // still running.
        updateCachedCredential(serviceId, unsetCredential);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uploads the caller's credential rather than the copy. On success the server's
                // answer, with ServerOrigin, replaces the cached LocalOrigin copy.
                SharedOAuthCredential returnSharedCredential
                        = uploadSharedOAuthCredential(serviceId, sharedCredential);
                if (returnSharedCredential != null) {
                    updateCachedCredential(serviceId, returnSharedCredential);
                }
                // The callback always receives a credential: the server's one on success,
                // otherwise the local copy with the one-hour refreshAfter.
                if (callback != null) {
                    callback.onReceivedSharedOAuthCredential(returnSharedCredential != null
                            ? returnSharedCredential : unsetCredential);
                }
                // The broadcast is sent only after a successful upload, with the short service id
                // as the extra.
                if (returnSharedCredential != null) {
                    Intent intent = new Intent(BroadcastActions.ACTION_UPLOADED_SHARED_CREDENTIAL);
                    intent.putExtra(EXTRA_UPLOADED_SHARED_CREDENTIAL_SERVICE_ID, serviceId);
                    mContext.sendBroadcast(intent, null);
                }
            }
        }).start();
    }

    /**
     * Only LinkedIn is synced. Downloads and uploads run on the calling thread.
     */
    public void syncSharedCredentials()
    {
        boolean needFetchingCredentialFromServer = false;
        boolean canFetchCredentialFromServer = false;

        SharedOAuthCredential linkedInCredential = getCachedCredential(SHARED_CREDENTIAL_SERVICE_LINKEDIN);
        final Date currentDate = new Date();
        // Fetching is needed when nothing is cached, when the refresh time is missing or past,
        // when an upload is pending (LocalOrigin), when the credential has expired, or when it is
        // revoked.
        if (linkedInCredential == null
                || linkedInCredential.refreshAfterDate == null
                || linkedInCredential.refreshAfterDate.before(currentDate)
                || linkedInCredential.origin == SharedOAuthCredential.CredentialOriginType.LocalOrigin
                || linkedInCredential.expirationDate.before(currentDate)
                || linkedInCredential.hasRevoked) {
            needFetchingCredentialFromServer = true;
        }

        SharedOAuthCredential remoteCredential = null;
        if (needFetchingCredentialFromServer) {
            // EDAMNotFoundException means the server was reached and holds no credential, so
            // canFetch is still set. Any other exception leaves it false, so the cache is not
            // cleared below.
            try {
                remoteCredential = downloadSharedOAuthCredential(SHARED_CREDENTIAL_SERVICE_LINKEDIN);
                canFetchCredentialFromServer = true;
            } catch (EDAMNotFoundException e) {
                Cat.i("no shared LinkedIn token exist in the server");
                canFetchCredentialFromServer = true;
            } catch (Exception ex) {
                Cat.e(ex, "getOAuthCredential throws");
            }
        }

        // A pending local credential is uploaded when the server has none or the server's copy
        // expires earlier. For example, local expiry 2000 against remote expiry 1000 means the
        // local one is uploaded.
        if (linkedInCredential != null
                && linkedInCredential.origin == SharedOAuthCredential.CredentialOriginType.LocalOrigin
                && (remoteCredential == null
                    || remoteCredential.expirationDate.before(linkedInCredential.expirationDate))) {
           SharedOAuthCredential tempCredential =
                   uploadSharedOAuthCredential(SHARED_CREDENTIAL_SERVICE_LINKEDIN, linkedInCredential);
            // When the upload fails, the LocalOrigin copy stays cached, so the next sync tries
            // again.
            if (tempCredential != null) {
                updateCachedCredential(SHARED_CREDENTIAL_SERVICE_LINKEDIN, tempCredential);
            }
        }
        else {
            if (remoteCredential != null) {
                // An already expired remote credential clears the cache instead of being cached.
                if (remoteCredential.expirationDate.before(currentDate)) {
                    // Remove the obsolete remote credential
                    updateCachedCredential(SHARED_CREDENTIAL_SERVICE_LINKEDIN, null);
                }
                else {
                    // The remote credential is adopted unless the cached one is revoked and
                    // matches it in both token and expiration, so a revocation is not overwritten
                    // by the same credential.
                    if (linkedInCredential == null
                            || !linkedInCredential.hasRevoked
                            || !linkedInCredential.token.equals(remoteCredential.token)
                            || !linkedInCredential.expirationDate.equals(remoteCredential.expirationDate)) {
                        // Keep a revoked cached credential that still matches the remote one
                        updateCachedCredential(SHARED_CREDENTIAL_SERVICE_LINKEDIN, remoteCredential);
                    }
                }
            }
            else {
                // The credential has been reset from another client
                if (canFetchCredentialFromServer && remoteCredential == null
                        && linkedInCredential != null && linkedInCredential.origin == SharedOAuthCredential.CredentialOriginType.ServerOrigin) {
                    // The cache is cleared only when the server was reachable and the cached
                    // credential came from the server. UnknownOrigin entries, or a failed fetch,
                    // leave it in place.
                    updateCachedCredential(SHARED_CREDENTIAL_SERVICE_LINKEDIN, null);
                }
            }
        }
    }

    /**
     * A null credential removes the key. When serialization throws, the error is logged and apply
     * commits an empty edit, so the old value stays.
     */
    public final void updateCachedCredential(short serviceId, SharedOAuthCredential sharedCredential)
    {
        SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
        String serviceName = sNameByServiceIdMap.get((int)serviceId);
        if (sharedCredential == null) {
            prefEditor.remove(serviceName);
        }
        else {
            try {
                JSONObject jsonObj = sharedCredential.getJSONObject();
                String strJsonCred = jsonObj.toString();
                prefEditor.putString(serviceName, strJsonCred);
            } catch (Exception ex) {
                Cat.e(ex, "Could not create JSONObject");
            }
        }
        prefEditor.apply();
    }

    /**
     * Returns null on any failure, which is logged. On success it returns a ServerOrigin
     * credential built from the server's response rather than from the argument.
     */
    public final SharedOAuthCredential uploadSharedOAuthCredential(
            short serviceId, SharedOAuthCredential sharedCredential)
    {
        SharedOAuthCredential returnSharedCredential = null;
        OAuthCredential remoteCredential = null;
        try {
            OAuthCredential credendial = sharedCredential.getOAuthCredential(serviceId);
            remoteCredential = mEvernoteServiceAPICallback.setOAuthCredential(credendial);
        } catch (Exception ex) {
            Cat.e(ex, "setOAuthCredential throws ");
            remoteCredential = null;
        }
        if (remoteCredential != null) {
            returnSharedCredential = new SharedOAuthCredential(
                    remoteCredential,
                    SharedOAuthCredential.CredentialOriginType.ServerOrigin);
        }
        return returnSharedCredential;
    }
}
