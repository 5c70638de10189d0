/*
 * Handles Google sign-in for the app. It builds GoogleApiClient instances and sign-in options,
 * turns a sign-in result Intent into a JSON token payload, and wraps that payload as an
 * OpenIdCredential. It can also verify the payload's ID token to read the user's email. The client
 * ID used for sign-in, for token requests and as the verifier's audience is chosen once, when the
 * class loads, from debug or release resources. The JSON produced by getTokenPayload is the same
 * format getEmail parses, and one GoogleIdTokenVerifier is cached in a static field and built on
 * first use.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.type.OpenIdCredential;
import com.evernote.edam.type.ServiceProvider;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.obnevio.everconnection.R;

import java.util.Collections;

import org.json.JSONObject;

public final class GoogleIdUtil {
    public static final Logger LOGGER = Logger.getLogger(GoogleIdUtil.class.getSimpleName());
    public static final String GOOGLE = "GOOGLE";
    /**
     * Shared verifier, created lazily by getVerifier or replaced by initVerifier; it is static, so
     * all callers share it.
     */
    public static GoogleIdTokenVerifier sVerifier;
    public static GoogleIdUtil INSTANCE = null;
    public static String CLIENT_ID;

    static {
        // Runs on class load, so the application context must already be available before any
        // member of this class is touched.
        Context context = Evernote.getEvernoteApplicationContext();
        if (Global.features().isDevBuild()) {
            CLIENT_ID = context.getString(R.string.google_client_id_debug);
        } else {
            CLIENT_ID = context.getString(R.string.google_client_id);
        }
    }

    /**
     * The type bound requires the activity to be both a FragmentActivity and a connection-failure
     * listener, because enableAutoManage below receives it in both roles; the optional listener
     * and callbacks are added in addition.
     */
    public static <T extends FragmentActivity & GoogleApiClient.OnConnectionFailedListener> GoogleApiClient getGoogleApiClient(@NonNull T activity, @Nullable GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener, @Nullable GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        // Returns null when Play services are not needed, so callers must handle a null client.
        if (!ChinaUtils.isNeedGoolePlayService()) {
            return null;
        }
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
                // Setup the APIs we want to use
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleIdUtil.getGoogleSignInOptions())
                // Since we are using the Auto Manage feature of GoogleApiClient, we must pass the current
                // activity into enableAutoManage(). The activity must implement
                // GoogleApiClient.OnConnectionFailedListener
                .enableAutoManage(activity, activity);

        if (onConnectionFailedListener != null) {
            builder.addOnConnectionFailedListener(onConnectionFailedListener);
        }

        if (connectionCallbacks != null) {
            builder.addConnectionCallbacks(connectionCallbacks);
        }
        return builder.build();
    }

    /**
     * Requests the email, an ID token and a server auth code, all for the same CLIENT_ID that the
     * verifier later checks as the token's audience.
     */
    public static GoogleSignInOptions getGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                // Request ID token: this is what we'll use to verify the user.
                .requestIdToken(CLIENT_ID)
                // Also need a server auth code.
                .requestServerAuthCode(CLIENT_ID)
                .build();
    }

    /**
     * Holder class: the instance is created only when getInstance first reads this field, and
     * class initialization makes that creation happen once.
     */
    public static class LazyHolder {
        public static final GoogleIdUtil INSTANCE = new GoogleIdUtil();
    }

    public static synchronized GoogleIdUtil getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Same client as getGoogleApiClient but without auto-management, so the caller must connect
     * and disconnect it; it also returns null when Play services are not needed.
     */
    public static GoogleApiClient getUnmanagedGoogleApiClient(@NonNull Context context, @Nullable GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener, @Nullable GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        if (!ChinaUtils.isNeedGoolePlayService()) {
            return null;
        }
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                // Setup the APIs we want to use
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleIdUtil.getGoogleSignInOptions());

        if (onConnectionFailedListener != null) {
            builder.addOnConnectionFailedListener(onConnectionFailedListener);
        }

        if (connectionCallbacks != null) {
            builder.addConnectionCallbacks(connectionCallbacks);
        }
        return builder.build();
    }

    /**
     * @return null on failure, not null otherwise
     */
    @WorkerThread
    public String getEmail(String verifyToken) {
        // Expects the JSON built by getTokenPayload, for example {"id_token":"..."}. A missing
        // key, a parse error, or a failed verification (verifyIdToken returns null, so getPayload
        // throws) all end in the catch and return null.
        try {
            JSONObject tokenPayload = new JSONObject(verifyToken);
            String idToken = tokenPayload.getString("id_token");
            return verifyIdToken(idToken).getPayload().getEmail();
        } catch (Exception e) {
            LOGGER.error("getEmail(): failed to get email", e);
        }
        return null;
    }

    public OpenIdCredential getOpenIdCredential(Intent data) {
        return getOpenIdCredential(getTokenPayload(data));
    }

    public String getTokenPayload(Intent data) {
        // Builds the payload consumed by getEmail: access_token holds the server auth code and
        // id_token the ID token. If there is no signed-in account, the result is an empty object,
        // "{}".
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        final JSONBuilder token = JSONBuilder.start();
        // Get account information
        final GoogleSignInAccount account = result.getSignInAccount();
        if (account != null) {
            token.put("access_token", account.getServerAuthCode());
            token.put("id_token", account.getIdToken());
        }
        return token.build().toString();
    }

    /**
     * Synchronized so concurrent first calls build the verifier only once, using the default Java
     * HTTP transport and Jackson JSON parsing.
     */
    public final synchronized GoogleIdTokenVerifier getVerifier() {
        if (sVerifier == null) {
            initVerifier(new NetHttpTransport(), new JacksonFactory());
        }
        return sVerifier;
    }

    /**
     * Replaces the shared static verifier, even if one exists; tokens are accepted only if their
     * audience is CLIENT_ID and their issuer matches the one set here.
     */
    public final GoogleIdTokenVerifier initVerifier(HttpTransport transport, JsonFactory jsonFactory) {
        sVerifier = new GoogleIdTokenVerifier.Builder(transport, jsonFactory)
                // Specify the CLIENT_ID of the app that accesses the backend:
                .setAudience(Collections.singletonList(CLIENT_ID))
                .setIssuer("https://accounts.google.com").build();
        return sVerifier;
    }

    /**
     * try to verify idToken
     *
     * @param idToken is from tokenPayload
     * @return null on failure, not null otherwise
     */
    @WorkerThread
    public GoogleIdToken verifyIdToken(String idToken) {
        // Verify valid ID token
        try {
            // Verification can fetch Google's public signing keys over the network, which is why
            // this method is marked for worker threads. A null result means the token failed the
            // checks.
            GoogleIdToken idTokenObj = getVerifier().verify(idToken);
            if (idTokenObj != null) {
                JsonWebToken.Payload payload = idTokenObj.getPayload();
                // Print user identifier
                String userId = payload.getSubject();
                LOGGER.debug("User ID: " + userId);
                // The full payload includes personal fields such as email, so it is logged only in
                // dev builds.
                if (Global.features().isDevBuild()) {
                    LOGGER.debug("verifyIdToken(): PAYLOAD: " + payload);
                }
                return idTokenObj;
            } else {
                LOGGER.error("verifyIdToken(): Invalid ID token.");
            }
        } catch (Exception e) {
            LOGGER.error("verifyIdToken(): Exception", e);
        }
        return null;
    }

    /**
     * Wraps the JSON string from getTokenPayload as a credential tagged with the Google service
     * provider.
     */
    public OpenIdCredential getOpenIdCredential(String tokenPayload) {
        return new OpenIdCredential(tokenPayload, ServiceProvider.GOOGLE);
    }
}
