/*
 * Links an app account to Google Drive and runs Drive work for it: choosing and signing in a
 * Google account, getting and clearing OAuth tokens, picking Drive files, fetching file metadata,
 * and opening Drive links in a signature-checked Drive app. Each public entry point looks up the
 * account's GoogleConnection and queues a DriveAction on that connection's single worker thread.
 * RunDriveAction first makes sure an account name and a working token exist, then calls
 * takeAction, and if it returns a positive request code it blocks until that code's activity
 * result arrives. The host must forward results through the static onActivityResult, which stores
 * them in a map that the waiting threads watch with wait/notifyAll.
 */
package com.evernote.note.composer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.richtext.EditorResourceCache;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.ChinaUtils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.internal.Util;

/**
 * Static state here is shared by every account. The request-code counter, the connection map and
 * the digest are process-wide, so a request code from one connection never collides with
 * another's.
 */
@SuppressWarnings({"SameParameterValue", "deprecation"})
public class GoogleDrive {

    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 2200;
    public static final Logger LOGGER = Logger.getLogger("GoogleDrive");
    // sRequestCode starts at REQUEST_LAST + 1 = 2206, and getNewRequestCode uses incrementAndGet,
    // so the first code handed out is 2207, above the fixed 2200..2205 range.
    public static final int REQUEST_LAST = 2205;
    // Matches whole https links on docs or drive hosts. Group 2 is the document id: 20 to 120
    // characters without whitespace or any of / < # = % & @ . and preceded by a slash or equals
    // sign. Group 3 is the trailing rest. For ".../document/d/<25-char id>/edit", the greedy
    // prefix backtracks past "edit" because it is shorter than 20, so group 2 is the id and group
    // 3 is "/edit".
    public static final Pattern GOOGLE_DRIVE_LINK =
            Pattern.compile("https:\\/\\/(docs|drive).google.com\\/[^\\s\"]+[\\/\\=]([^\\s\\/<#=%&@.]{20,120})([^\\\"\\<\\s&]*)");
    public static final String JAVASCRIPT_MODULE = "google-drive";
    // Used with PICK_DRIVE_FILE_ACTIVITY to target the Drive app's picker explicitly, and by
    // getVerifiedDriveApp to accept only this package.
    public static final String DRIVE_PACKAGE = "com.google.android.apps.docs";
    public static final String PICK_DRIVE_FILE_ACTIVITY = "com.google.android.apps.docs.app.PickActivity";
    // getVerifiedDriveApp compares this with versionCompare, and only for ACTION_PICK intents, so
    // older Drive installs are still used for viewing links.
    public static final String minPickerDriveVersion = "2.3.474.23.35";
    // Intent extra key that carries the linked Google account name to the Drive app, both for the
    // picker and for opening documents.
    public static final String DRIVE_ACCOUNT_EXTRA = "accountName";

    // Lowercased so they match the output of bytesToHex(..., true), which Integer.toHexString
    // writes in lowercase. Entries are colon-separated SHA-1 certificate fingerprints, checked by
    // getAndCompareCertificateHash.
    public static final Set<String> driveHashes = Collections.unmodifiableSet(new HashSet<String>() {{
        add("38:91:8A:45:3D:07:19:93:54:F8:B1:9A:F0:5E:C6:56:2C:ED:57:88".toLowerCase());
        add("58:E1:C4:13:3F:74:41:EC:3D:2C:27:02:70:A1:48:02:DA:47:BA:0E".toLowerCase());
    }});

    // Guards messageDigest, because one MessageDigest instance is shared and its state changes on
    // every digest call.
    public static final Object messageDigestLock = new Object();

    // Created lazily under messageDigestLock on first use and reset after each certificate, so no
    // partial input carries over to the next hash.
    public static MessageDigest messageDigest;

    // Chosen once at class load by build type. It is used as the server client id when requesting
    // a server auth code in connectAndAuthAccount.
    public static String CLIENT_ID;

    static {
        if (Global.features().isDevBuild()) {
            CLIENT_ID = "<DEV_GOOGLE_CLIENT_ID>";
        } else {
            CLIENT_ID = "<GOOGLE_CLIENT_ID>";
        }
    }

    // Shared by every GoogleConnection. The static onActivityResult hands each result to every
    // connection, so codes must be unique across accounts for the right waiter to wake.
    public static AtomicInteger sRequestCode = new AtomicInteger(REQUEST_LAST + 1);

    // Keyed by account user id. Read and filled only through the synchronized getConnection, so
    // each account has exactly one connection object.
    public static SparseArray<GoogleConnection> sConnectionMap = new SparseArray<>();

    // Order matters: connectAndAuthAccount passes the first entry as the required scope and the
    // rest as varargs, and getScopesString joins them in this order.
    public static final List<String> SCOPES = Collections.unmodifiableList(Arrays.asList(
            Drive.SCOPE_FILE.toString(),
            Drive.SCOPE_APPFOLDER.toString(),
            "https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/drive.apps"));

    // convert bytes to a hex string, optionally separated by colons
    public static String bytesToHex(@Nullable byte[] bytes, boolean addColons) {
        StringBuilder sb = new StringBuilder();

        // A null array gives an empty string rather than throwing.
        if (bytes == null) {
            return sb.toString();
        }

        for (byte aByte : bytes) {
            // Java bytes are signed, so the mask maps them into 0..255. For example, byte -1
            // becomes 255 and prints as "ff".
            int v = aByte & 0xFF;
            // Pads single-digit values so every byte takes two characters. For example, {0x0A,
            // 0xFF} with colons gives "0a:ff".
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
            if (addColons) {
                sb.append(':');
            }
        }

        // drop the trailing colon
        if (addColons && sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    // Forwards one activity result to every account's connection. The first int is treated as the
    // request code and the second as the result code. Each connection stores it keyed by request
    // code and wakes its waiters, but only the thread waiting on that code picks it up.
    // Connections are created here for accounts that had none.
    public synchronized static void onActivityResult(Activity activity, int resultCode, int responseCode, Intent data) {
        LOGGER.debug("onActivityResult - requestCode = " + resultCode + "; resultCode = " + responseCode);
        for (AppAccount account : Global.accountManager().getAccounts()) {
            GoogleConnection connection = getConnection(account);
            connection.onActivityResult(resultCode, responseCode, data);
        }
    }

    // Queued like any other action, so it runs after earlier queued work for this account.
    // RunDriveAction still requires a connected state before takeAction runs. Because
    // shouldRequestAuth is false, no account picker or sign-in screen can appear on the way.
    public static void clearAccountConnection(final Context context, @NonNull final AppAccount account) {
        final GoogleConnection connection = getConnection(account);
        connection.addAction(new BaseDriveAction(context, null) {
            @Override
            public int takeAction(GoogleApiClient apiClient) {
                try {
                    // The finally clears both the stored and in-memory account names and drops
                    // mIsConnected, even if token clearing fails. The next action must therefore
                    // re-resolve the account.
                    clearAccountTokens(context, connection);
                } finally {
                    connection.setDisconnected();
                }
                // Returning 0 tells RunDriveAction there is no activity result to wait for.
                return 0;
            }

            @Override
            public boolean shouldRequestAuth() {
                return false;
            }
        });
    }

    // Joins the scopes with a space after each one, keeping the trailing space. Four scopes give
    // "s1 s2 s3 s4 ", which callers prefix with "oauth2:" for GoogleAuthUtil.
    public static String getScopesString() {
        String scopes = "";
        for (String scope : SCOPES) {
            scopes += scope + " ";
        }

        return scopes;
    }

    public static void getAuthToken(final Context context, @NonNull final AppAccount account, final boolean forceRefresh, final boolean requestAuth, final DriveResultCallback callback) {
        LOGGER.debug("getAuthToken - forceRefresh = " + forceRefresh + "; requestAuth = " + requestAuth);
        final GoogleConnection connection = getConnection(account);
        // first clear any tokens already on the device, if requested
        if (forceRefresh) {
            clearAccountConnection(context, account);
        }

        connection.addAction(new BaseDriveAction(context, callback) {
            @Override
            public String getAuthLabel() {
                LOGGER.debug("getAuthToken/getAuthLabel - called");
                // A label from the callback overrides the default "pasted_link_connect". It is
                // passed as the origin to connectAccount and used for tracking.
                if (callback != null && callback.getAuthLabel() != null) {
                    return callback.getAuthLabel();
                }
                return super.getAuthLabel();
            }

            @Override
            public boolean shouldRequestAuth() {
                LOGGER.debug("getAuthToken/shouldRequestAuth - returning " + requestAuth);
                return requestAuth;
            }

            @Override
            public int takeAction(GoogleApiClient googleApiClient) {
                LOGGER.debug("getAuthToken/takeAction - called");
                try {
                    String token;
                    final String scopes = "oauth2:" + getScopesString();
                    LOGGER.debug("getAuthToken - getting new auth token");
                    // GoogleAuthUtil.getToken blocks on the network, which is why it runs inside
                    // takeAction on the connection's worker thread. Any exception becomes
                    // ERROR_FAILED_AUTH for the callback.
                    token = GoogleAuthUtil.getToken(context.getApplicationContext(), connection.getAccountName(), scopes);
                    if (callback != null) {
                        DriveResult driveResult = new DriveResult(DriveResult.StatusCode.SUCCESS);
                        driveResult.authToken = token;
                        callback.onResult(driveResult);
                    } else {
                        LOGGER.warn("getAuthToken/takeAction - callback was null; not calling onResult");
                    }
                } catch (Exception e) {
                    LOGGER.error("getAuthToken - exception thrown: ", e);
                    if (callback != null) {
                        callback.onResult(new DriveResult(DriveResult.StatusCode.ERROR_FAILED_AUTH));
                    } else {
                        LOGGER.warn("getAuthToken/takeAction - callback was null; not calling onResult in exception catch block");
                    }
                }
                return 0;
            }
        });
    }

    // Returns the in-memory name set by connectAccount or setGoogleAccountName, not the value
    // stored in account info. It is null until a connect has run in this process.
    public static String getGoogleDriveAccountName(@NonNull AppAccount account) {
        GoogleConnection connection = getConnection(account);
        return connection.getAccountName();
    }

    public static void getDriveFileFromPicker(final Activity activity, @NonNull final AppAccount account, final DriveResultCallback callback) {
        final GoogleConnection connection = getConnection(account);
        connection.addAction(new BaseDriveAction(activity, callback) {

            // requestCode and driveAppIntentFound record which picker was launched, so
            // onActivityResult knows whether to expect a content Uri or a DriveId.
            public int requestCode;
            public boolean driveAppIntentFound = false;

            @Override
            public String getAuthLabel() {
                return "google_drive_icon";
            }

            @Override
            public int takeAction(GoogleApiClient googleApiClient) {
                if (!googleApiClient.isConnected()) {
                    connection.connectGoogleApiClient(activity, true);
                }

                try {
                    // Prefer the verified Drive app's picker; otherwise fall back to the Drive API file picker
                    try {
                        final Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setClassName(DRIVE_PACKAGE, PICK_DRIVE_FILE_ACTIVITY);
                        // Requires exactly one verified Drive app. For this pick intent that also
                        // means a version at or above minPickerDriveVersion.
                        final boolean driveExists = getVerifiedDriveApp(activity, intent).size() == 1;

                        if (driveExists) {
                            // linkOnly and the account name are extras read by the Drive app's
                            // picker.
                            intent.putExtra("linkOnly", true);
                            intent.putExtra(DRIVE_ACCOUNT_EXTRA, connection.getAccountName());
                            // Returning this positive code makes RunDriveAction block until the
                            // picker's result arrives, then call onActivityResult below.
                            requestCode = connection.getNewRequestCode();
                            DriveResult.StatusCode code = connection.startActivityForResult(activity, intent, requestCode);
                            if (DriveResult.StatusCode.SUCCESS == code) {
                                driveAppIntentFound = true;
                                return requestCode;
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Couldn't find drive app to handle picker", e);
                    }
                    try {
                        // Fallback: the Drive API open-file picker. If the activity is gone,
                        // startIntentSenderForResult returns -1, which is not positive, so nothing
                        // waits.
                        IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder().build(googleApiClient);
                        requestCode = connection.getNewRequestCode();
                        return connection.startIntentSenderForResult(activity, intentSender, null, 0, 0, 0, null, requestCode);
                    } catch (IllegalStateException ise) {
                        String accountName = connection.connectAccount(activity, true, true, "google_drive_icon");
                        if (accountName != null) {
                            connection.connectGoogleApiClient(activity, true);
                            IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder().build(connection.mGoogleApiClient);
                            return connection.startIntentSenderForResult(activity, intentSender, null, 0, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    // Any other failure while launching either picker reports ERROR_ACTION, and
                    // takeAction returns 0 so no wait happens.
                    LOGGER.error("Unable to send intent", e);
                    DriveResultCallback callback = getCallback();
                    if (callback != null) {
                        callback.onResult(new DriveResult(DriveResult.StatusCode.ERROR_ACTION));
                    }
                }
                return 0;
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                LOGGER.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);
                final DriveResultCallback callback = getCallback();
                if (callback == null) {
                    return;
                }
                // pop back the result
                if (resultCode != Activity.RESULT_OK) {
                    LOGGER.error("Didn't get file from picker");
                    callback.onResult(new DriveResult(DriveResult.StatusCode.ERROR_ACTION));
                    return;
                }

                if (data == null) {
                    LOGGER.error("Got OK response from picker, but null data intent");
                    callback.onResult(new DriveResult(DriveResult.StatusCode.ERROR_ACTION));
                    return;
                }
                // Drive app path: the result carries a content Uri. The provider's "documentInfo"
                // call returns a bundle whose "htmlUri" becomes the link. This runs on its own
                // thread, so the worker returns and releases mActivityResults meanwhile, and the
                // callback fires from that new thread. An empty link, a null bundle or any
                // exception gives ERROR_ACTION.
                if (driveAppIntentFound) {
                    final Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
                    new Thread() {
                        public void run() {
                            try {
                                Bundle inBundle = new Bundle();
                                inBundle.putParcelable(Intent.EXTRA_STREAM, uri);
                                Bundle outBundle = activity.getContentResolver().call(uri, "documentInfo", null, inBundle);
                                String uri = outBundle.getString("htmlUri");
                                if (TextUtils.isEmpty(uri)) {
                                    callback.onResult(new DriveResult(DriveResult.StatusCode.ERROR_ACTION));
                                } else {
                                    GATracker.trackDataWarehouseEvent("google_integration", "add_doc", "picker");
                                    callback.onLink(outBundle.getString("htmlUri"));
                                }
                            } catch (Exception e) {
                                callback.onResult(new DriveResult(DriveResult.StatusCode.ERROR_ACTION));
                            }
                        }
                    }.start();

                } else {
                    // Drive API picker path: the chosen file comes back as a DriveId under
                    // "response_drive_id". When it is missing, every extra is logged to show what
                    // did arrive.
                    DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");

                    if (driveId == null) {
                        LOGGER.error("Got OK response from picker, but driveId extra: ");
                        Bundle bundle = data.getExtras();
                        for (String key : bundle.keySet()) {
                            LOGGER.error("key=" + key + " value=" + bundle.get(key));
                        }
                        callback.onResult(new DriveResult(DriveResult.StatusCode.ERROR_ACTION));
                        return;
                    }

                    LOGGER.debug("got Drive Id back, now fetch file info: " + driveId.getResourceId());
                    GATracker.trackDataWarehouseEvent("google_integration", "add_doc", "picker");
                    // Queues the metadata fetch as a new action on the same connection. It runs
                    // after this action finishes, because the executor has a single worker.
                    getDriveFileMetadataFromId(getActivity(), account, driveId, callback);
                }
            }
        });
    }

    public static void getDriveFileMetadataFromId(final Context context, @NonNull AppAccount account, final DriveId driveId, final DriveResultCallback callback) {
        final GoogleConnection connection = getConnection(account);
        connection.addAction(new BaseDriveAction(context, callback) {
            @Override
            public int takeAction(GoogleApiClient googleApiClient) {
                // getMetadata is asynchronous, so takeAction returns 0 at once and the worker
                // moves on. The outcome reaches the callback later, through metaDataReady on
                // success or ERROR_ACTION on failure.
                driveId.asDriveFile().getMetadata(googleApiClient)
                        .setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {

                            @Override
                            public void onResult(@NonNull DriveResource.MetadataResult metadataResult) {
                                if (!metadataResult.getStatus().isSuccess()) {
                                    LOGGER.error("Problem while trying to fetch metadata");
                                    // Handle error
                                    DriveResultCallback callback = getCallback();
                                    if (callback != null) {
                                        callback.onResult(new DriveResult(DriveResult.StatusCode.ERROR_ACTION));
                                    }
                                    return;
                                }

                                Metadata metadata = metadataResult.getMetadata();
                                LOGGER.debug("Metadata successfully fetched for driveId: " + metadata.getDriveId());

                                DriveResultCallback callback = getCallback();
                                if (callback != null) {
                                    callback.metaDataReady(metadata);
                                }
                            }
                        });

                return 0;
            }
        });
    }

    public static boolean isDriveLink(String access) {
        // Null-safe, and matches() needs the whole string to be a Drive link, not just a link
        // embedded in text.
        return access != null && GOOGLE_DRIVE_LINK.matcher(access).matches();
    }

    public static void openGoogleDriveDoc(Activity activity, @NonNull AppAccount account, String access) throws Exception {
        GATracker.trackDataWarehouseEvent("google_integration", "open_doc", "click_doc");
        LOGGER.info("Open google drive doc");
        // access must be non-null here, since Pattern.matcher throws on null.
        Matcher m = GOOGLE_DRIVE_LINK.matcher(access);
        if (m.matches()) {
            // Rebuilds a canonical open?id= link from the captured id, so any matching link form
            // reaches the Drive app the same way.
            Uri uri = Uri.parse("https://drive.google.com/open?id=" + m.group(2));

            Intent updIntent = new Intent(Intent.ACTION_VIEW, uri);
            List<ResolveInfo> resInfoList = getVerifiedDriveApp(activity, updIntent);

            // If exactly one verified Drive app handles the link, open it there; otherwise launch a generic intent
            if (resInfoList.size() == 1) {
                ResolveInfo resInfo = resInfoList.get(0);

                // The account name is attached only when the editor cache holds an entry for this
                // link.
                if (EditorResourceCache.INSTANCE.get(access) != null) {
                    updIntent.putExtra(DRIVE_ACCOUNT_EXTRA, getConnection(account).getAccountName());
                }
                updIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // An explicit component makes the verified Drive app handle the intent instead of
                // any other app that claims the URL.
                updIntent.setComponent(new ComponentName(resInfo.activityInfo.applicationInfo.packageName,
                        resInfo.activityInfo.name));
                activity.startActivity(updIntent);
                return;
            }
        }
        LOGGER.info("Open google drive doc - not specific");
        // With no match, or no single verified Drive app, the original link goes to whatever app
        // handles ACTION_VIEW. startActivity throws if none does.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(access)));
    }

    public static void sendAuthWithThrift(Activity activity, @NonNull AppAccount account, String authCode) throws Exception {
        LOGGER.info("attempting to get auth code for server");
        // Don't bother sending auth if we already have a token
        if (ThirdPartyAuthHandler.INSTANCE.getAuthFromThrift(Service.GOOGLE_DRIVE, account).getAuthToken() != null) {
            LOGGER.info("No need to send, already has valid token");
            return;
        }
        // Uri.encode escapes the auth code for use as a query value. The request authenticates
        // with the account's session token sent as the "auth" cookie.
        String server = account.info().getServiceUrl() + "/GoogleData.action?storeRefreshToken&driveOnly=true&code=" +
                Uri.encode(authCode);
        String cookie = EvernoteService.getSession(account).getAuthenticationToken();

        LOGGER.info("sending auth code to server");

        okhttp3.Response response = null;
        okhttp3.ResponseBody body = null;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(server).addHeader("Cookie", "auth=" + cookie);
            response = Global.httpClient().newCall(builder.build()).execute();
            body = response.body();
            // A non-2xx status or a missing body counts as failure. Every failure in the try,
            // including these TTransportExceptions, reaches the catch and is rethrown wrapped in a
            // new TTransportException after the body is closed.
            if (!response.isSuccessful()) {
                throw new TTransportException("HTTP Response code: " + response.code());
            }

            if (body == null) {
                throw new TTransportException("Response body was null");
            } else {
                LOGGER.info("successfully sent auth code to server");
                return;
            }
        } catch (Exception e) {
            Util.closeQuietly(body);
            LOGGER.info("Failure trying to send auth code to server : " + e.getMessage(), e);
            throw new TTransportException(e);
        }
    }

    // Parses each signature as an X.509 certificate and takes a SHA-1 digest of its encoded form.
    // The digest is formatted as lowercase colon-separated hex and looked up in certSet. Returns
    // true on the first match. An empty array, or any parsing or digest exception, yields false.
    public static boolean getAndCompareCertificateHash(Signature[] certificates, Set<String> certSet) {
        synchronized (messageDigestLock) {
            try {
                if (GoogleDrive.messageDigest == null) {
                    GoogleDrive.messageDigest = MessageDigest.getInstance("SHA1");
                }

                for (Signature signature : certificates) {
                    Certificate cert = CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                    String hashHex = bytesToHex(GoogleDrive.messageDigest.digest(cert.getEncoded()), true).toLowerCase();

                    if (certSet.contains(hashHex)) {
                        return true;
                    }

                    GoogleDrive.messageDigest.reset();
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to compare cert hashes: " + e);
            } finally {
                if (messageDigest != null) {
                    messageDigest.reset();
                }
            }
        }

        return false;
    }

    /**
     * Searches for a Drive app that handles the intent, validates its signature, and returns it
     */
    public static List<ResolveInfo> getVerifiedDriveApp(Context context, Intent intent) {
        ArrayList<ResolveInfo> resInfoList = new ArrayList<>();

        // When ChinaUtils reports that Play services are not needed, no Drive app is accepted.
        // Callers then take their fallback paths: the API picker or a generic view intent.
        if (!ChinaUtils.isNeedGoolePlayService()) {
            return resInfoList;
        }

        try {
            // The minimum version check applies only to pick intents. View intents accept any
            // verified Drive version.
            final boolean pickAction = Intent.ACTION_PICK.equals(intent.getAction());
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> results = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo ri : results) {
                PackageInfo pi = packageManager.getPackageInfo(ri.activityInfo.packageName, PackageManager.GET_SIGNATURES);
                // Both the package name and a known signing certificate must match, so a different
                // app that registers for the same intent is left out.
                if (DRIVE_PACKAGE.equals(pi.packageName) &&
                        getAndCompareCertificateHash(pi.signatures, GoogleDrive.driveHashes)) {

                    if (!pickAction ||
                            versionGreaterThanOrEqual(pi.versionName, minPickerDriveVersion)) {
                        resInfoList.add(ri);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to find verified Drive App: " + e);
        }

        if (resInfoList.isEmpty()) {
            LOGGER.info("Failed to find verified Drive App");
        }

        return resInfoList;
    }

    public static boolean versionGreaterThanOrEqual(String versionA, String versionB) {
        boolean result = versionCompare(versionA, versionB) >= 0;
        if (!result) {
            LOGGER.warn("drive: version is too low: " + versionA);
        }
        return result;
    }

    // Skips equal leading segments, then compares the first differing pair as integers. For
    // example, "2.3.474.23.35" against "2.3.500" differs at index 2, and 474 < 500 gives -1. When
    // one is a prefix of the other, the longer wins, so "2.3" against "2.3.0" gives -1. A
    // non-numeric differing segment throws NumberFormatException.
    public static int versionCompare(String version1, String version2) {
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;

        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    @NonNull
    public static synchronized GoogleConnection getConnection(AppAccount account) {
        if (sConnectionMap.get(account.getUserId()) == null) {
            sConnectionMap.put(account.getUserId(), new GoogleConnection(account));
        }

        return sConnectionMap.get(account.getUserId());

    }

    public static void showConnectionErrorToast(@Nullable DriveResult result) {
        if (result == null) {
            LOGGER.warn("showConnectionErrorToast - result is null; aborting");
            return;
        }
        int strId;
        // A network failure shows its own message, and every other status shows the generic
        // connection error.
        boolean isNetworkError = result.statusCode == DriveResult.StatusCode.ERROR_NETWORK;
        strId = isNetworkError ? com.obnevio.everconnection.R.string.connecting_account_network_error
                : com.obnevio.everconnection.R.string.connecting_account_error;
        ToastUtils.showToast(strId, Toast.LENGTH_LONG);
    }

    // Results may arrive on the connection's worker thread, on a Play services callback, or on the
    // picker's helper thread. Implementations should not assume the thread they were registered
    // on. getAuthLabel returning null keeps the action's default label.
    public interface DriveResultCallback {
        void metaDataReady(Metadata metadata);

        void onResult(DriveResult result);

        void onLink(String url);

        String getAuthLabel();
    }

    // Fetches the current token and then clears it from the Google auth cache, so the next
    // getToken must obtain a fresh one. Blocks on the network, and logs and swallows every
    // exception.
    public static void clearAccountTokens(Context context, GoogleConnection connection) {
        LOGGER.info("clearAccountTokens");
        try {
            // Retrieve the old auth token before clearing it
            String token;
            final String scopes = "oauth2:" + getScopesString();
            LOGGER.debug("getAuthToken getting old authtoken");
            token = GoogleAuthUtil.getToken(context.getApplicationContext(), connection.getAccountName(), scopes);

            LOGGER.debug("getAuthToken clearing old authtoken");
            // Clear the old auth token
            GoogleAuthUtil.clearToken(context.getApplicationContext(), token);
        } catch (Exception e) {
            LOGGER.warn("Error", e);
        }
    }

    // Pairs each supported Google document MIME type with the drawable used as its icon.
    public enum GoogleDocType {

        DOCS("application/vnd.google-apps.document", com.obnevio.everconnection.R.drawable.google_drive_docs_icon),
        SHEETS("application/vnd.google-apps.spreadsheet", com.obnevio.everconnection.R.drawable.google_drive_sheets_icon);

        private String mime;
        private int iconResourceId;

        GoogleDocType(String mime, int iconResourceId) {
            this.mime = mime;
            this.iconResourceId = iconResourceId;
        }

        public int getIcon() {
            return iconResourceId;
        }

        public String getMime() {
            return mime;
        }
    }

    // takeAction runs on the connection's worker thread only after the connection is established.
    // A positive return is a request code whose activity result is later passed to
    // onActivityResult. Zero or negative means the action is finished. shouldRequestAuth decides
    // whether account pickers and sign-in screens may be shown, and getAuthLabel is the origin
    // passed to connectAccount.
    public static interface DriveAction {

        public Activity getActivity();

        public String getAuthLabel();

        public void onActivityResult(int resultCode, int responseCode, Intent data);

        public int takeAction(GoogleApiClient googleApiClient);

        public boolean shouldRequestAuth();

        public DriveResultCallback getCallback();
    }

    // A no-op adapter so callers override only the callbacks they need.
    public static class BaseDriveResultCallback implements DriveResultCallback {

        @Override
        public void metaDataReady(Metadata metadata) {

        }

        @Override
        public void onResult(DriveResult result) {

        }

        @Override
        public void onLink(String url) {

        }

        @Override
        public String getAuthLabel() {
            return null;
        }
    }

    public static class BaseDriveAction implements DriveAction {
        /**
         * Held weakly so a queued action does not keep an activity alive. If it is collected, or
         * is not an Activity, getActivity returns null, and every start*ForResult call then fails
         * with ERROR_ACTION or -1.
         */
        public WeakReference<Context> mContextRef;
        public DriveResultCallback mCallback;

        public BaseDriveAction(Context context, DriveResultCallback callback) {
            mCallback = callback;
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public int takeAction(GoogleApiClient googleApiClient) {
            return 0;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public Activity getActivity() {
            Context context = mContextRef.get();
            if (context instanceof Activity) {
                return (Activity) context;
            }
            return null;
        }

        @Override
        public String getAuthLabel() {
            return "pasted_link_connect";
        }

        @Override
        public boolean shouldRequestAuth() {
            return true;
        }

        @Override
        public DriveResultCallback getCallback() {
            return mCallback;
        }

    }

    public static class DriveResult {
        public enum StatusCode {
            SUCCESS,
            NO_AUTH,
            ERROR_FAILED_AUTH,
            ERROR_NETWORK,
            ERROR_ACTION,
            ERROR_NO_ACCESS,
            ERROR_SHUTDOWN }

        /**
         * authToken is filled only by a successful getAuthToken. Other results carry just the
         * status.
         */
        public DriveResult(StatusCode statusCode) {
            this.statusCode = statusCode;
        }

        public StatusCode statusCode;
        public String errorMessage;
        public String authToken;
    }

    // Per-account Drive state: the account name, the connection flag, the Play services client,
    // and the activity-result mailbox. All of its blocking work runs on mExecutor, except the
    // static onActivityResult, which deposits results.
    public static class GoogleConnection implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        /**
         * Holds one delivered activity result until the thread waiting on its request code
         * collects it.
         */
        public class ActivityResult {
            public int requestCode;
            public int resultCode;
            public Intent data;

            public ActivityResult(int requestCode, int resultCode, Intent data) {
                this.requestCode = requestCode;
                this.resultCode = resultCode;
                this.data = data;
            }
        }

        /**
         * Set true only after testJavaApi obtains a token, and false only through setDisconnected.
         * RunDriveAction skips the whole connect sequence while it is true.
         */
        public boolean mIsConnected;
        public final AppAccount mAccount;
        /**
         * The in-memory account name. It can differ from the value stored in account info, which
         * getGoogleAccountName reads.
         */
        public String mAccountName;
        /**
         * Acts both as the mailbox and as the monitor for wait/notifyAll between the
         * result-delivering thread and worker threads.
         */
        public final Map<Integer, ActivityResult> mActivityResults = new HashMap<>();
        /**
         * Built only once, in connectAccount, the first time an account name is known. Later calls
         * reuse it.
         */
        public GoogleApiClient mGoogleApiClient;
        public GoogleAccountCredential mCredential;

        /**
         * With a core size of 0, at most 1 thread and an unbounded queue, actions run one at a
         * time in submission order. The idle worker exits after 5 seconds and a new one starts on
         * the next action.
         */
        public ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        public final Scope[] mScopeObjArray;
        public final String mClientString;


        public GoogleConnection(AppAccount account) {
            mAccount = account;
            // Copies SCOPES into Scope objects in the same order for the sign-in options.
            mScopeObjArray = new Scope[SCOPES.size()];
            int i = 0;
            for (String scope : SCOPES) {
                mScopeObjArray[i] = new Scope(scope);
                i++;
            }
            mClientString = "oauth2:server:client_id:" + CLIENT_ID + ":api_scope:" + getScopesString();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            LOGGER.debug("onConnectionSuspended");
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            LOGGER.debug("onConnected");
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Called whenever the API client fails to connect.
            LOGGER.error("onConnectionFailed: " + result);
        }

        /**
         * Delegates to the static counter, so codes stay unique across all connections.
         */
        public final int getNewRequestCode() {
            return sRequestCode.incrementAndGet();
        }

        public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            LOGGER.debug("onActivityResult -  requestCode = " + requestCode + "; resultCode = " + resultCode);
            synchronized (mActivityResults) {
                // Every connection receives every result, so entries for codes that this
                // connection never issued simply stay in its map.
                mActivityResults.put(requestCode, new ActivityResult(requestCode, resultCode, data));
                mActivityResults.notifyAll();
            }
        }

        public void setDisconnected() {
            // Also clears the stored Drive account in account info, unless the account is invalid.
            // In that case setGoogleAccountName returns early and mAccountName keeps its value.
            setGoogleAccountName(null);
            mIsConnected = false;
        }

        public final void testJavaApi() throws Exception {
            LOGGER.debug("test JavaApi");
            final String scopes = "oauth2:" + getScopesString();
            // Uses a token fetch as a probe. GoogleAuthUtil throws UserRecoverableAuthException
            // when user consent is needed and IOException on network failure, and connectJavaApi
            // maps these exceptions to statuses.
            GoogleAuthUtil.getToken(Evernote.getEvernoteApplicationContext(), getAccountName(), scopes);

            mIsConnected = true;
            LOGGER.debug("Successfully connected to Java API");
        }

        /**
         * Uses a fresh request code that the caller never learns, so no waitForResult can pick up
         * its result.
         */
        public DriveResult.StatusCode startActivityForResult(Activity activity, Intent intent) {
            if (activity == null) {
                LOGGER.error("startActivityForResult - No activity");
                return DriveResult.StatusCode.ERROR_ACTION;
            }
            activity.startActivityForResult(intent, getNewRequestCode());
            return DriveResult.StatusCode.SUCCESS;
        }

        public final DriveResult.StatusCode startActivityForResult(Activity activity, Intent intent, int requestCode) {
            if (activity == null) {
                LOGGER.error("startActivityForResult - No activity");
                return DriveResult.StatusCode.ERROR_ACTION;
            }
            // Returns SUCCESS once the intent is started. The outcome arrives later through
            // onActivityResult under the given request code.
            LOGGER.error("startActivityForResult - " + intent.getAction());
            activity.startActivityForResult(intent, requestCode);
            return DriveResult.StatusCode.SUCCESS;
        }

        public int startIntentSenderForResult(Activity activity, IntentSender intentSender, @Nullable Intent intent,
                                              int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
            return startIntentSenderForResult(activity, intentSender, intent, flagsMask, flagsValues, extraFlags, null, getNewRequestCode());
        }

        public int startIntentSenderForResult(Activity activity, IntentSender intentSender, @Nullable Intent intent,
                                              int flagsMask, int flagsValues, int extraFlags, Bundle bundle, int requestCode) throws IntentSender.SendIntentException {
            // Returns -1 instead of a request code when there is no activity, which RunDriveAction
            // treats as nothing to wait for.
            if (activity == null) {
                LOGGER.error("startActivityForResult - No activity");
                return -1;
            }
            activity.startIntentSenderForResult(intentSender, requestCode, intent, flagsMask, flagsValues, extraFlags, bundle);
            return requestCode;
        }

        public String getGoogleAccountName() {
            return mAccount.info().getGoogleDriveAcct();
        }

        public void setGoogleAccountName(String accountName) {
            // An invalid account leaves both the stored and the in-memory names unchanged.
            if (!mAccount.isValid()) {
                LOGGER.warn("setGoogleAccountName - accountInfo is null; aborting");
                return;
            }
            LOGGER.debug("setGoogleAccountName - setting account name on accountInfo");
            mAccount.info().setGoogleDriveAcct(accountName);
            mAccountName = accountName;
        }

        public String getAccountName() {
            return mAccountName;
        }

        /**
         * Runs one action on the worker thread. If not connected, it resolves an account name,
         * probes the token, and reports failures to the callback. Then it runs takeAction and, for
         * a positive code, waits for and delivers the activity result.
         */
        public class RunDriveAction implements Runnable {

            public DriveAction mDriveAction;

            public RunDriveAction(DriveAction driveAction) {
                mDriveAction = driveAction;
            }

            @Override
            public void run() {
                LOGGER.debug("RunDriveAction/run - processActions thread");
                if (!mIsConnected) {
                    LOGGER.debug("RunDriveAction/run - not connected");
                    // An account is resolved only when no in-memory name exists. forceReLink is
                    // false here, so the user is prompted only if shouldRequestAuth allows it and
                    // no name is stored.
                    if (mAccountName == null) {
                        try {
                            mAccountName = connectAccount(mDriveAction.getActivity(),
                                    mDriveAction.shouldRequestAuth(), false, mDriveAction.getAuthLabel());
                        } catch (Exception e) {
                            LOGGER.warn("RunDriveAction/run - error connecting account: ", e);
                            DriveResultCallback callback = mDriveAction.getCallback();
                            if (callback != null) {
                                callback.onResult(new DriveResult(DriveResult.StatusCode.NO_AUTH));
                            }
                            return;
                        }
                        if (mAccountName == null) {
                            LOGGER.warn("RunDriveAction/run - no account connected, returning");
                            DriveResultCallback callback = mDriveAction.getCallback();
                            if (callback != null) {
                                callback.onResult(new DriveResult(DriveResult.StatusCode.NO_AUTH));
                            }
                            return;
                        }
                    }
                    // Stays NO_AUTH if connectJavaApi throws, so the callback still receives a
                    // status.
                    DriveResult.StatusCode status = DriveResult.StatusCode.NO_AUTH;
                    try {
                        status = connectJavaApi(mDriveAction.getActivity(),
                                mDriveAction.shouldRequestAuth(), mDriveAction.getAuthLabel());
                        LOGGER.debug("RunDriveAction/run - after connectJavaApi status = " + status.name());
                    } catch (Exception e) {
                        LOGGER.error("RunDriveAction/run - error connecting: ", e);
                    }

                    // Any non-connected outcome reports the status and skips takeAction entirely.
                    if (!mIsConnected) {
                        DriveResultCallback callback = mDriveAction.getCallback();
                        if (callback != null) {
                            callback.onResult(new DriveResult(status));
                        } else {
                            LOGGER.warn("RunDriveAction/run - callback is null; no one to call back to; returning");
                        }
                        return;
                    }
                    LOGGER.debug("RunDriveAction/run - after connect call, mIsConnected is true");
                }
                int requestCode = mDriveAction.takeAction(mGoogleApiClient);
                // waitForResult's wait releases the reentrantly held monitor. onActivityResult
                // then runs while holding it, so results arriving meanwhile block until delivery
                // finishes.
                if (requestCode > 0) {
                    synchronized (mActivityResults) {
                        ActivityResult result = waitForResult(requestCode);
                        mDriveAction.onActivityResult(result.requestCode, result.resultCode, result.data);
                    }
                }
            }
        }

        public void addAction(DriveAction driveAction) {
            // Actions run in the order they were added, each after the previous one has returned,
            // including any wait for an activity result.
            mExecutor.execute(new RunDriveAction(driveAction));
        }

        /**
         * Probes the token. If user consent is needed and prompting is allowed, it forces a relink
         * and sign-in and probes once more. This yields SUCCESS, NO_AUTH (consent needed but no
         * prompt), ERROR_FAILED_AUTH or ERROR_NETWORK. The recoverable catch must stay above the
         * IOException catch, because UserRecoverableAuthIOException is itself an IOException.
         */
        public DriveResult.StatusCode connectJavaApi(Activity activity, boolean requestIfNecessary, String origin) {
            LOGGER.debug("connectJavaApi - requestAuthIfNecessary = " + requestIfNecessary);
            try {
                testJavaApi();
                LOGGER.debug("connectJavaApi - initial call to testJavaApi succeeded; returning SUCCESS");
                return DriveResult.StatusCode.SUCCESS;
            } catch (UserRecoverableAuthIOException | UserRecoverableAuthException e) {
                if (requestIfNecessary) {
                    mAccountName = connectAccount(activity, true, true, origin);
                    if (mAccountName == null) {
                        LOGGER.warn("connectJavaApi - after connectAccount call mAccountName is null; returning ERROR_FAILED_AUTH");
                        return DriveResult.StatusCode.ERROR_FAILED_AUTH;
                    }
                    try {
                        testJavaApi();
                        LOGGER.debug("connectJavaApi - testJavaApi called without exception thrown; returning SUCCESS");
                        return DriveResult.StatusCode.SUCCESS;

                    } catch (Exception ex) {
                        LOGGER.error("connectJavaApi - failed to call api: ", ex);
                        return DriveResult.StatusCode.ERROR_FAILED_AUTH;
                    }
                } else {
                    return DriveResult.StatusCode.NO_AUTH;
                }
            } catch (IOException e) {
                LOGGER.error("connectJavaApi - failed to call api due to network: ", e);
                return DriveResult.StatusCode.ERROR_NETWORK;
            } catch (Exception e) {
                LOGGER.error("connectJavaApi - failed to call api: ", e);
                return DriveResult.StatusCode.ERROR_FAILED_AUTH;
            }
        }

        /**
         * blockingConnect ties up the calling thread until connection finishes. A sign-in error
         * without permission to prompt gives NO_AUTH. With permission, a successful relink clears
         * cached tokens and retries once with prompting off, so recursion is at most one level.
         * Every other failure, including a thrown exception such as a missing client, gives
         * ERROR_ACTION.
         */
        public DriveResult.StatusCode connectGoogleApiClient(Activity activity, boolean requestIfNecessary) {
            try {
                LOGGER.debug("connect() - calling Connect");
                ConnectionResult result = mGoogleApiClient.blockingConnect();
                LOGGER.debug("connect() - called Connect - result: " + result);
                if (result.isSuccess()) {
                    return DriveResult.StatusCode.SUCCESS;
                } else {
                    LOGGER.debug("connect() - failed, code: " + result.getErrorCode() + " reason: " + result.getErrorMessage());
                    if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED && !requestIfNecessary) {
                        LOGGER.debug("connect() - no auth, and !authIfNecessary");
                        return DriveResult.StatusCode.NO_AUTH;
                    }

                    if (requestIfNecessary && connectAccount(activity, true, true, "picker") != null) {
                        GoogleDrive.clearAccountTokens(activity, this);
                        return connectGoogleApiClient(activity, false);
                    }
                }
            } catch (Throwable t) {
                LOGGER.error("error trying to connect", t);
            }

            return DriveResult.StatusCode.ERROR_ACTION;
        }

        /**
         * Blocks until onActivityResult stores this request code. Interrupts are swallowed and
         * waiting resumes, so the thread that forwards activity results must not be the one
         * waiting here.
         */
        public ActivityResult waitForResult(int requestCode) {
            ActivityResult result;
            synchronized (mActivityResults) {
                while ((result = mActivityResults.get(requestCode)) == null) {
                    LOGGER.debug("waitForResult - no result yet for requestCode = " + requestCode);
                    try {
                        mActivityResults.wait();
                    } catch (InterruptedException e) { }

                }
            }
            return result;
        }

        public boolean isConnected() {
            return mIsConnected;
        }

        public String connectAccount(Activity activity, boolean promptIfNecessary, boolean forceReLink, String origin) {
            LOGGER.debug("connectAccount - promptIfNecessary = " + promptIfNecessary + "; force = " + forceReLink + "; eventLabel = " + origin);
            // Returns "" rather than null, so callers treat the account as linked without creating
            // any Google client.
            if (!ChinaUtils.isNeedGoolePlayService()) {
                return "";
            }
            String accountName = getGoogleAccountName();
            // Prompts only when allowed and either forced or no name is stored. A device with
            // exactly one Google account uses it without a picker. Either way the chosen name then
            // goes through the sign-in flow, which can return null.
            if (promptIfNecessary && (forceReLink || accountName == null)) {
                Context context = Evernote.getEvernoteApplicationContext();
                AccountManager accountManager = AccountManager.get(context);
                Account[] accounts = accountManager.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
                if (accounts != null && accounts.length == 1) {
                    accountName = accounts[0].name;
                    setGoogleAccountName(accountName);
                } else {
                    // Prompt for user account
                    accountName = askUserForAccountToLink(activity);
                }
                accountName = connectAndAuthAccount(activity, accountName, origin);
            }

            // The first non-null name fixes the credential and the API client. Later calls with
            // another name keep the existing client.
            if (mGoogleApiClient == null && accountName != null) {
                mCredential =
                        GoogleAccountCredential.usingOAuth2(Evernote.getEvernoteApplicationContext(), SCOPES)
                                .setBackOff(new ExponentialBackOff())
                                .setSelectedAccountName(accountName);
                // Initialize the Google API Client
                mGoogleApiClient = new GoogleApiClient.Builder(Evernote.getEvernoteApplicationContext())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .setAccountName(accountName)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addApi(Drive.API)
                        .build();
            }

            LOGGER.debug("connectAccount - at end of call (accountName == null) = " + (accountName == null));

            return accountName;
        }

        public final String connectAndAuthAccount(Activity activity, String accountName, String eventLabel) {

            // Clears the stored name before signing in, so it is set again only after a successful
            // sign-in below.
            if (accountName == null || !ChinaUtils.isNeedGoolePlayService()) {
                LOGGER.warn("connectAndAuthAccount - accountName is null; aborting");
                return null;
            }
            LOGGER.debug("connectAndAuthAccount - called");
            setGoogleAccountName(null);

            // requestScopes needs at least one scope, so the first is passed alone and the rest
            // via copyOfRange. With four scopes the rest are indices 1 to 3. The server auth code
            // is requested with force refresh on, and the account name presets the chooser.
            GoogleSignInOptions gso =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(mScopeObjArray[0],
                                    Arrays.copyOfRange(mScopeObjArray, 1, mScopeObjArray.length))
                            .requestServerAuthCode(CLIENT_ID, true)
                            .setAccountName(accountName)
                            .requestEmail()
                            .build();

            // A separate client used only to build the sign-in intent. It is independent of
            // mGoogleApiClient.
            GoogleApiClient mGoogleSignInClient = new GoogleApiClient.Builder(Evernote.getEvernoteApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            GoogleSignInApi signInApi = Auth.GoogleSignInApi;
            Intent signInIntent = signInApi.getSignInIntent(mGoogleSignInClient);

            int outstandingRequest = getNewRequestCode();
            DriveResult.StatusCode code = startActivityForResult(activity, signInIntent, outstandingRequest);
            LOGGER.debug("connectAndAuthAccount - outstandingRequest = " + outstandingRequest + "; code = " + code.name());
            if (code != DriveResult.StatusCode.SUCCESS) {
                LOGGER.warn("connectAndAuthAccount - status code is not SUCCESS; returning null");
                return null;
            }
            LOGGER.debug("connectAndAuthAccount - calling waitForResult");
            // Blocks the worker thread until the sign-in activity's result is forwarded under
            // outstandingRequest.
            ActivityResult result = waitForResult(outstandingRequest);
            LOGGER.debug("connectAndAuthAccount - done with waitForResult");
            if (result == null) {
                LOGGER.warn("connectAndAuthAccount - activity result came back null; returning null");
                return null;
            }
            GoogleSignInResult signInResult = signInApi.getSignInResultFromIntent(result.data);
            LOGGER.debug("connectAndAuthAccount - onActivityResult:GET_AUTH_CODE:success: " + signInResult.getStatus().isSuccess());

            if (signInResult.isSuccess() && signInResult.getSignInAccount() != null) {
                GoogleSignInAccount account = signInResult.getSignInAccount();
                try {
                    // A failure to send the server auth code is logged only. The account is still
                    // stored as linked.
                    sendAuthWithThrift(activity, mAccount, account.getServerAuthCode());
                } catch (Exception e) {
                    LOGGER.error("connectAndAuthAccount - failed to send auth code to server", e);
                }
                setGoogleAccountName(accountName);
                GATracker.trackDataWarehouseEvent("google_integration", "authenticate", eventLabel);
            }

            LOGGER.debug("connectAndAuthAccount - drive auth - " +
                    (signInResult.isSuccess() ? "successfully linked" : "failed to link") + " an account");
            return accountName;
        }

        public final String askUserForAccountToLink(Activity activity) {
            LOGGER.debug("askUserForAccountToLink - called");
            String[] account_types = new String[]{"com.google"};
            // Limits the picker to Google accounts. Passing false for alwaysPromptForAccount lets
            // the picker be skipped when the choice is unambiguous.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, account_types,
                    false, null, null, null, null);
            int outstandingRequest = getNewRequestCode();
            DriveResult.StatusCode code = startActivityForResult(activity, intent, outstandingRequest);

            String accountName = null;
            if (code != DriveResult.StatusCode.SUCCESS) {
                LOGGER.debug("askUserForAccountToLink - code is not SUCCESS; returning null");
                return accountName;
            }
            LOGGER.debug("askUserForAccountToLink - waiting for result with outstandingRequest = " + outstandingRequest);
            ActivityResult result = waitForResult(outstandingRequest);
            LOGGER.debug("askUserForAccountToLink - done waiting for result");

            // A cancelled picker gives no data or no name, and null is returned without touching
            // the stored name.
            if (result.data != null) {
                LOGGER.debug("askUserForAccountToLink - result.data is not null");
                accountName = result.data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    LOGGER.debug("askUserForAccountToLink - found non-null accountName so setting it");
                    setGoogleAccountName(accountName);
                }
            }

            if (accountName == null) {
                LOGGER.debug("askUserForAccountToLink - didn't get account name");
            } else {
                LOGGER.debug("askUserForAccountToLink - got an account name");
            }
            LOGGER.debug("askUserForAccountToLink - end");
            return accountName;
        }
    }

}
