package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.AppComponent;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.User;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.Login;
import com.evernote.util.FileUtils;
import com.evernote.util.NotificationUtil;
import com.obnevio.everconnection.R;
import ext.android.content.ContextKt;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Service that handles long running requests such as login and exporting resources
 */
public class EvernoteService extends EvernoteJobIntentService {

    public final void clearPrefs() {
    }

    /**
     * Flags are set by the chained calls; each call returns the same builder.
     */
    public static class EventLogBuilder {
        public boolean logAllocationEvent;
        public boolean exportEvent;

        public EventLogBuilder enableRegistrationAllocationEvents() {
            logAllocationEvent = true;
            return this;
        }

        public EventLogBuilder exportEvents() {
            exportEvent = true;
            return this;
        }
    }

    public static final Logger LOGGER = Logger.getLogger("EvernoteService");

    /**
     * Clears the login progress state, then broadcasts a LOGIN_RESULT with status 0. The payload,
     * when present, travels with the intent so receivers can retry with it.
     */
    public final void handleLoginFailure(String errMessage, @Nullable String extra, @Nullable EvernoteSession.LoginPayload loginPayload) {
        LOGGER.error("handleLoginFailure()::errMessage=" + errMessage);
        GATracker.trackEvent("internal_android_login", "login", "failure", 0L);

        Login.getInstance().setLoginProgressStatus(false);
        Intent errResult = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
        errResult.putExtra("status", 0);
        errResult.putExtra("error", errMessage);
        if (extra != null) {
            errResult.putExtra("extra", extra);
        }

        if (loginPayload != null) {
            loginPayload.putIntoIntent(errResult);
        }
        ContextKt.sendEvernoteBroadcast(this, errResult);
    }

    /**
     * Keyed by user id; a later login for the same user replaces the earlier session.
     */
    public static Map<Integer, EvernoteSession> sSessions = new HashMap<Integer, EvernoteSession>();
    /**
     * Holds the session between the first step and the user entering the second factor.
     */
    public static EvernoteSession sTwoFactorSession;

    /**
     * Hands the intent to the job queue; the actual export runs on the service's worker.
     */
    public static void exportResources(@NonNull final Intent intent) {
        enqueue(intent);
    }

    public final void exportResources(AppAccount account, String linkedNotebookGuid,
            boolean recognition, String[] resUris, int[] resLens) {
        String noteUri = getUpdatedGuid(account, linkedNotebookGuid, 0);
        File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/download");
        // An existing path that is not a directory cannot hold exports, so the whole batch is
        // reported as failed.
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        else if (!downloadDir.isDirectory()) {
            LOGGER.error("Cannot get path to download folder");
            NotificationUtil.notifyAttachmentsExported(EvernoteService.this, false, resUris.length, null);
            return;
        }

        // The progress bar will be shown as "Saving {current}/{max}" and the percentage.
        // However, the time consumption is mostly depending on the data downloading,
        // there need a magic progress bar to show the downloading progress.
        // Each resource file is taken into account of the time consumption.
        int[] lens;
        // Without caller-supplied lengths each resource is measured first, which costs one lookup
        // per resource. Supplied lengths must have one entry per resUris entry, since both arrays
        // are indexed together.
        if (resLens == null) {
            lens = new int[resUris.length];
            for (int i = 0; i < resUris.length; i++) {
                lens[i] = FileUtils.getResourceLength(account, noteUri, resUris[i], recognition);
                LOGGER.debug("resource length=" + lens[i]);
            }
        } else {
            lens = resLens;
        }

        int currentProgress = 0;
        int maxOperations = resUris.length; // max operations is to export resUris.length count resources
        // Progress is weighted by resource size, not count: lengths {100, 300} give a maximum of
        // 400, reaching 100 after the first resource.
        int maxOperationProgress = sumArray(lens); // max progress is each resource export total count
        int currentOperation = 0;

        ExportResourceReceiver operationReceiver = new ExportResourceReceiver(maxOperations, maxOperationProgress);
        try {
            NotificationUtil.notifyMultiProgress(EvernoteService.this.getApplicationContext(),
                    5, getText(R.string.save), R.drawable.vd_ic_notif_normal,
                    currentOperation, maxOperations, currentProgress, maxOperationProgress);
            // Registered before the loop and unregistered in finally, so every early return inside
            // the loop still unregisters. The directory check above returns before registration
            // and needs no unregister.
            registerReceiver(operationReceiver,
                    new IntentFilter("com.obnevio.everconnection.action.NOTIFY_PROGRESS"));

            for (; currentOperation < maxOperations; ++currentOperation) {
                // Must run before exportResource so broadcasts sent during that export match
                // mResUri. The operation number is shown 1-based.
                operationReceiver.update(currentOperation + 1, currentProgress, lens[currentOperation], resUris[currentOperation]);
                //check resource is not deleted!
                try {
                    // The stream is opened only to confirm the content still exists. Any failure
                    // aborts the remaining exports with a failure notification; files already
                    // exported stay on disk.
                    InputStream in = getContentResolver().openInputStream(Uri.parse(resUris[currentOperation]));
                    if (in != null)
                    {
                        try {
                            in.close();
                        } catch (Throwable e) {
                            // a failed close does not stop the export
                        }
                    }
                } catch (Throwable e) {
                    NotificationUtil.notifyAttachmentsExported(getApplicationContext(), false, maxOperations, null);
                    return;
                }

                final String exportPath = FileUtils.exportResource(account, getApplicationContext(), noteUri,
                        resUris[currentOperation],
                        recognition, downloadDir.getPath(), true);
                // Advanced even when the export fails, though the return just below makes that
                // value unused.
                currentProgress += lens[currentOperation];

                if (exportPath == null) {
                    NotificationUtil.notifyAttachmentsExported(getApplicationContext(), false, maxOperations, null);
                    return;
                }
                final Uri shareUri = Components.INSTANCE.find(this, AppComponent.class).fileSharing()
                        .share(new File(exportPath), FileSharing.Mode.WRITE);

                // The scan completes asynchronously, possibly after this method returns.
                // notifyOnScanCompleted runs only when both the scanned path and its uri are
                // non-empty.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{ exportPath }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (!TextUtils.isEmpty(path) && uri != null
                                        && !TextUtils.isEmpty(uri.toString())) {
                                    notifyOnScanCompleted(shareUri, exportPath, maxOperations, downloadDir);
                                }
                            }
                        });
            }
        } finally {
            unregisterReceiver(operationReceiver);
        }
    }

    public class ExportResourceReceiver extends BroadcastReceiver {
        public int mCurrentOperation;
        public int mMaxOperations;
        public int mCurrentProgress;
        public int mMaxProgress;
        public int mMaxTaskProgress;
        public String mResUri;

        public ExportResourceReceiver(int maxOperations, int maxProgress) {
            mMaxOperations = maxOperations;
            mMaxProgress = maxProgress;
        }

        public void update(int currentOperation, int currentProgress,
                int maxTaskProgress, String resUri) {
            mCurrentOperation = currentOperation;
            mCurrentProgress = currentProgress;
            mMaxTaskProgress = maxTaskProgress;
            mResUri = resUri;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obnevio.everconnection.action.NOTIFY_PROGRESS")) {
                Bundle params = intent.getExtras();
                // Each resource export broadcasts progress; only the resource currently being
                // exported may move the notifications.
                if (!params.getString("resource_uri").equals(mResUri)) {
                    return;
                }

                int act = params.getInt("act");
                int maxProgress = params.getInt("progress");

                // Act 1 drives the separate download notification (id 6) for this one resource.
                // Act 2 advances the overall save notification (id 5): with mCurrentProgress 100,
                // progress 50 and mMaxProgress 400 it shows 150/400.
                if (act == 1) {
                    NotificationUtil.notifyMultiProgress(context, 6,
                            context.getText(R.string.download), R.drawable.ic_notification_normal,
                            1, 1, maxProgress, mMaxTaskProgress);
                } else if (act == 2) {
                    NotificationUtil.notifyMultiProgress(context, 5,
                            context.getText(R.string.save), R.drawable.ic_notification_normal,
                            mCurrentOperation, mMaxOperations, mCurrentProgress + maxProgress,
                            mMaxProgress);
                }
            }
        }
    }

    /**
     * Same as the full overload with businessSignIn false.
     */
    public final synchronized InitSessionResult initSession(Context context, EvernoteSession.LoginPayload loginPayload, String evernoteTwoFactorAuth, boolean isTwoFactor) {
        return initSession(context, loginPayload, evernoteTwoFactorAuth, isTwoFactor, false);
    }

    /**
     * Synchronized so concurrent sign-ins cannot interleave writes to sTwoFactorSession and
     * sSessions. Always returns a result: on failure the session and user may be null and msg
     * holds the text to show.
     */
    public final synchronized InitSessionResult initSession(Context context, EvernoteSession.LoginPayload loginPayload, String evernoteTwoFactorAuth, boolean isTwoFactor, boolean businessSignIn) {
        LOGGER.debug("initSession");

        EvernoteSession session = null;
        int errId = businessSignIn ? R.string.expunge_user_auth_issue : R.string.sign_in_issue;
        String msg = null;
        User user = null;
        String extra = null;
        try {
            session = new EvernoteSession(loginPayload, evernoteTwoFactorAuth, EvernoteSession.getConsumerKey(), EvernoteSession.getConsumerSecret(), businessSignIn);
            if (!businessSignIn) {
                if (session.isTwoFactorInProgress()) {
                    // Hold on to the session object until the user enters the 2nd factor
                    sTwoFactorSession = session;
                } else {
                    // Maintain a session object if two factor authentication isn't coming into play
                    try {
                        // If the user cannot be fetched the session is not cached, but it is still
                        // returned.
                        user = session.getUser();
                        sSessions.put(user.getId(), session);
                    } catch (Exception e) {
                        LOGGER.error("Failed to cache session", e);
                    }
                }
                // A session was created without a client-version error, so these prefs are
                // cleared.
                if (Pref.VERSION_UNSUPPORTED.exists() || Pref.MOVE_TO_XAUTH.exists()) {
                    Pref.VERSION_UNSUPPORTED.clear();
                    Pref.MOVE_TO_XAUTH.clear();
                }
            } else {
                // Business sign-in neither caches the session nor clears the prefs above.
                try {
                    user = session.getUser();
                } catch (Exception e) {
                    LOGGER.error("Failed to cache session", e);
                }
            }
        } catch (UnsupportedClientChecker.ClientUnsupportedException cuce ) {
            handleVersionUnsupported(context);
            msg = getString(R.string.version_unsupported_dlg);
        } catch (EDAMUserException edue) {
            EDAMErrorCode errorCode = edue.getErrorCode();
            String param = edue.getParameter();
            LOGGER.error("initSession()::EDAMUserException errorCode:" + errorCode + " param:" + param, edue);
            // Counted as invalid credentials only for a plain username/password login that is not
            // OpenID and not a second-factor step.
            if (errorCode == EDAMErrorCode.INVALID_AUTH && loginPayload.username != null && loginPayload.password != null && loginPayload.openIdTokenPayload == null && !isTwoFactor) {
                GATracker.trackEvent("account", "login_error", "invalid_credentials");
            }
            if (errorCode == EDAMErrorCode.AUTH_EXPIRED && "password".equals(param)) {
                GATracker.trackEvent("internal_android_login", "AUTH_EXPIRED-password", edue.toString(), 0L);
            }else{
                GATracker.trackEvent("internal_android_login", "failure", edue.toString(), 0L);
            }
            msg = EvernoteService.getUserExceptionMessage(context, edue, loginPayload.openIdTokenPayload != null);
            // The error parameter is passed back so callers can tell which field the server
            // rejected.
            extra = edue.getParameter();
        } catch (EDAMSystemException edse) {
            LOGGER.error("initSession()::EDAMSystemException", edse);
            GATracker.trackEvent("internal_android_login", "failure", edse.toString(), 0L);
            msg = context.getString(errId);
        } catch (TTransportException tte) {
            LOGGER.error("initSession()::TTransportException",tte);
            GATracker.trackEvent("internal_android_login", "failure", tte.toString(), 0L);
            msg = context.getString(errId);
        } catch (TException te) {
            LOGGER.error("initSession()::TException", te);
            GATracker.trackEvent("internal_android_login", "failure", te.toString(), 0L);
            msg = context.getString(errId);
        } catch (Exception e) {
            GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
            LOGGER.error("initSession()::TException=", e);
            msg = context.getString(errId);
        } catch (Throwable t) {
            GATracker.trackEvent("internal_android_login", "failure", t.toString(), 0L);
            LOGGER.error("initSession()Throwable", t);
            msg = context.getString(errId);
        }

        return new InitSessionResult(session, user, null, msg, extra);
    }
}
