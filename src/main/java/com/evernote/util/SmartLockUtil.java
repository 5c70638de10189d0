/*
 * Saves a sign-in credential through the Google Play Services Credentials API when the Smart Lock
 * save feature is enabled for the account. The onDone runnable acts as the continuation: it runs
 * when the feature is off, on success, when no resolution exists, or when starting the resolution
 * fails. When a resolution screen does start, onDone is not run here, and the result comes back to
 * the activity under requestCode.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class SmartLockUtil {
    public static final Logger LOGGER = Logger.getLogger(SmartLockUtil.class);

    public static void saveInSmartLock(AppAccount account, @NonNull final GoogleApiClient client,
            @NonNull final Activity context, final int requestCode,
            @NonNull final Credential credential, @NonNull final Runnable onDone) {

        if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.SMART_LOCK_SAVE, account)) {
            LOGGER.debug("saveInSmartLock(): SAVE: Save feature not available, just run runnable");
            onDone.run();
            return;
        }

        // The result arrives asynchronously through this callback, so the method returns before
        // onDone runs on every path except the one where the feature is off.
        Auth.CredentialsApi.save(client, credential)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            // Save operation is successful.
                            LOGGER.debug("saveInSmartLock(): SAVE: OK");
                            onDone.run();
                            return;
                        }

                        if (status.hasResolution()) {
                            // Save operation wasn't successful, but we are able to resolve this.
                            LOGGER.debug(
                                    "saveInSmartLock(): SAVE: Attempt resolution " + status.getStatusMessage());
                            try {
                                // If this succeeds, control passes to the resolution UI and onDone
                                // is skipped; whatever follows must be driven from the activity
                                // result for requestCode.
                                status.startResolutionForResult(context, requestCode);
                            } catch (IntentSender.SendIntentException e) {
                                LOGGER.error("saveInSmartLock(): SAVE: Failed to send resolution.", e);
                                onDone.run();
                            }
                        } else {
                            // Save operation wasn't successful, and we can't resolve it.
                            LOGGER.debug(
                                    "saveInSmartLock(): SAVE: No resolution for " + status.getStatusMessage());
                            onDone.run();
                        }
                    }
                });
    }
}
