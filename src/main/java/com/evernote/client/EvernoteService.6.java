package com.evernote.client;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.User;
import com.evernote.model.WorkspaceModel;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Row;
import com.evernote.util.DateFormatterUtil;
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import ext.android.content.ContextKt;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvernoteService extends EvernoteJobIntentService {


    public static final Logger LOGGER = Logger.getLogger("EvernoteService");

    public static final boolean DEBUG = Global.features().isInternalBuild();



    public final void register(String username, String password, String fullName, String email, String phoneNumber, String phoneAreaCode,
                          String inviteUid, Map<String, String> otp, boolean isOneClickRegister, String openIdToken, String country, boolean disableEmailingUpdates, boolean disableScarletchat, String utmSource, String utmCampaign) {
        if (DEBUG) {
            LOGGER.debug("register - started at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }
        LOGGER.info("register()");
        try {
            JSONObject registrationResults = RegistrationUtil.createUser(username, password, fullName, email, phoneNumber, phoneAreaCode,
                    inviteUid, otp, isOneClickRegister, openIdToken, country, disableEmailingUpdates, disableScarletchat, utmSource, utmCampaign);
            boolean success;
            String passwordUrl = null;

            if (Global.features().isDevBuild())
                LOGGER.info("register(): Got " + registrationResults);
            success = registrationResults.getBoolean("success");
            if (registrationResults.has("setPasswordUrl")) {
                passwordUrl = registrationResults.getString("setPasswordUrl");
            }
            // Registration is marked finished before the success check, so the UI leaves its
            // in-progress state on both the success and the server-error path.
            Login.getInstance().setRegistrationInProgress(false);
            Login.getInstance().setRegistrationPhaseSucceeded(success);
            if (success) {
                trackRegistrationSuccess(registrationResults);

                GATracker.trackPageView("/registration_success");
                GATracker.trackEvent("internal_android_register", "success", "createUser", 0L);

                // An OpenID token takes precedence over the one-click flag when choosing the
                // account-creation event.
                if (openIdToken != null) {
                    GATracker.trackDataWarehouseEvent("account", "create_account", "google_openid");
                } else if (isOneClickRegister) {
                    GATracker.trackEvent("account", "create_account", "create_account_one_click");
                } else {
                    GATracker.trackEvent("account", "create_account", "regular");
                }

                // Status 1 means the account was created. passwordUrl is attached only when the
                // server returned setPasswordUrl.
                Intent intent = new Intent("com.obnevio.everconnection.action.REGISTER_RESULT");
                intent.putExtra("status", 1);
                if (passwordUrl != null)
                    intent.putExtra("passwordUrl", passwordUrl);
                ContextKt.sendEvernoteBroadcast(this, intent);
                if (DEBUG) {
                    LOGGER.debug("register - finished at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
                }
                return;
            } else {
                JSONArray errors = registrationResults.getJSONArray("errors");
                LOGGER.debug("register()::server side error=" +
                        errors.toString());
                StringBuilder sb = new StringBuilder();
                StringBuilder sbID = new StringBuilder();
                JSONObject error;
                int size = errors.length();
                String[] errorCodes = new String[size];
                String registeredEmail = email;

                for (int i = 0; i < size; i++) {
                    error = (JSONObject) errors.get(i);
                    if (i > 0) {
                        sb.append("\n");
                        sbID.append(",");
                    }

                    sb.append(getRegisterErrorString(error));

                    String errorDesc = getRegisterErrorDesc(error);

                    errorCodes[i] = error.getString("code");
                    if (errorCodes[i] != null) {
                        switch (errorCodes[i]) {
                            case "registrationAction.email.invalid":
                                GATracker.trackEvent("account", "registration_error", "invalid_email");
                                break;
                            case "registrationAction.email.conflict":
                                GATracker.trackEvent("account", "registration_error", "existing_account");
                                break;
                            case "registrationAction.password.invalid":
                                GATracker.trackEvent("account", "registration_error", "invalid_password");
                                break;
                            case "openid.associate":
                                // For an OpenID conflict, the email reported back is the one
                                // already registered on the server, not the one typed in.
                                if (error.has("field-value")) {
                                    registeredEmail = error.getString("field-value");
                                }
                                break;
                            case "otp.intergrity.check":
                                break;
                        }
                    }

                    sbID.append(errorDesc);

                    // register error data update
                    GATracker.trackEvent("internal_android_register", "failure", errorDesc, 0L);
                }

                // register error data update
                GATracker.trackEvent("internal_android_register", "failureAll", sbID.toString(), 0L);

                sendRegistrationFailure(sb.toString(), errorCodes, registeredEmail);
            }

        } catch (Exception e) {
            // register error data update
            GATracker.trackEvent("internal_android_register", "failure", "createUserEx", 0L);

            LOGGER.error("error trying to register new user", e);
            // Any exception, including a malformed response, is reported as status 0 with the
            // generic cannot-register message instead of the server's errors.
            Intent intent = new Intent("com.obnevio.everconnection.action.REGISTER_RESULT");
            intent.putExtra("status", 0);
            intent.putExtra("error", getString(R.string.cant_register));
            ContextKt.sendEvernoteBroadcast(this, intent);
        }
    }

    public final void resetPassword(String email, String password, String verificationCode) {
        try {
            JSONObject resetPswResult = RegistrationUtil.resetPassword(email, password, verificationCode);

            boolean success;
            // The in-progress flag is cleared before the response is parsed, so a parse failure
            // still leaves it cleared.
            Login.getInstance().setResetPasswordInProgress(false);
            success = resetPswResult.getBoolean("success");
            if (success) {
                Login.getInstance().setResetPasswordSucceeded(true);
                Intent intent = new Intent("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT");
                intent.putExtra("status", 1);
                ContextKt.sendEvernoteBroadcast(this, intent);
                return;
            } else {
                Login.getInstance().setResetPasswordSucceeded(false);
                JSONArray errors = resetPswResult.getJSONArray("errors");
                StringBuilder sb = new StringBuilder();
                JSONObject error;
                int size = errors.length();
                for (int i = 0; i < size; i++) {
                    error = (JSONObject) errors.get(i);
                    if (i > 0) {
                        sb.append("\n");
                    }
                    sb.append(getResetPasswordErrorString(error));
                }
                Intent intent = new Intent("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT");
                intent.putExtra("status", 0);
                intent.putExtra("error", sb.toString());
                ContextKt.sendEvernoteBroadcast(this, intent);
            }

        } catch (Exception e) {
            LOGGER.error("error resetting password", e);
            Intent intent = new Intent("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT");
            // Status 3, unlike 0, marks a local failure rather than errors returned by the server.
            intent.putExtra("status", 3);
            intent.putExtra("error", getString(R.string.reset_password_issue));
            ContextKt.sendEvernoteBroadcast(this, intent);
        }
    }


    /**
     * Sets the business default notebook guid and the business user notebook guid.
     */
    public final void saveDefaultAndUserNotebook(EvernoteSession session, AppAccount account) {
        try {
            BusinessSession businessSession = session.getBusinessSession(getApplicationContext());
            // Without a business session nothing is written and the account keeps its previous
            // business notebook guids.
            if (businessSession != null) {
                Notebook businessNotebook = businessSession.getDefaultNotebook();
                RemoteNotebook remoteDefaultNotebook = SyncService.addBusinessNotebook(account, businessNotebook, session, false);
                account.info().setDefaultBusinessNotebook(remoteDefaultNotebook.getGuid());

                Notebook businessUserNotebook = businessSession.getUserNotebook();
                // When the user notebook is the default notebook, the default's guid is reused
                // instead of adding the same notebook a second time.
                if (!businessNotebook.getGuid().equals(businessUserNotebook.getGuid())) {
                    RemoteNotebook remoteUserNotebook = SyncService.addBusinessNotebook(account, businessUserNotebook, session, false);
                    account.info().setUserNotebook(remoteUserNotebook.getGuid());
                } else {
                    account.info().setUserNotebook(remoteDefaultNotebook.getGuid());
                }
            }
        } catch (Exception ex) {
            LOGGER.error("Failed to set default business notebook", ex);
        }
    }

    public final void sendGetCaptchaFailed(String reason) {
        Intent i = new Intent("com.obnevio.everconnection.action.GET_CAPTCHA_RESULT");
        i.putExtra("status", 0);
        i.putExtra("error", reason);
        ContextKt.sendEvernoteBroadcast(this, i);
    }

    public final void sendRegistrationFailure(String reason, String[] errorCodes, String registeredEmail) {
        Intent i = new Intent("com.obnevio.everconnection.action.REGISTER_RESULT");
        i.putExtra("status", 0);
        i.putExtra("error", reason);
        i.putExtra("email", registeredEmail);
        i.putExtra("errorCodes", errorCodes);
        ContextKt.sendEvernoteBroadcast(this, i);
    }

    public final void sendRegistrationUrlsFailure() {
        Intent intent = new Intent("com.obnevio.everconnection.action.GET_REGISTRATION_URLS_RESULT");
        intent.putExtra("status", 0);
        intent.putExtra("error", getString(R.string.cant_register));
        ContextKt.sendEvernoteBroadcast(this, intent);
    }

    public final void setupUser(AppAccountInfo info, String emailId, String realName, String password) {
        String[] errorCodes = null;

        try {
            info.setSetupUserInProgress(true);
            JSONObject result = RegistrationUtil.setupUser(info.getOneClickPasswordUrl(), emailId, realName, password);
            // Success requires a non-null result that carries "success" set to true. Every other
            // outcome falls through to the shared failure broadcast below.
            if (result != null && result.has("success") && result.getBoolean("success")) {
                info.setSetupUserResult(true);
                info.setSetupUserInProgress(false);
                Intent intent = new Intent("com.obnevio.everconnection.action.SETUP_USER");
                intent.putExtra("status", 1);
                ContextKt.sendEvernoteBroadcast(this, intent);
                return;
            } else {
                if ((result != null) && result.has("errors")) {
                    JSONArray errors = result.getJSONArray("errors");
                    if (errors != null) {
                        int size = errors.length();
                        errorCodes = new String[size];
                        JSONObject error;
                        for (int i = 0; i < size; i++) {
                            error = (JSONObject) errors.get(i);
                            // Entries for errors without "parameter" stay null, so errorCodes can
                            // contain null slots.
                            if ((error != null) && error.has("parameter")) {
                                errorCodes[i] = error.getString("parameter");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("setupUser()", e);
        }
        // This is reached on server failure and on any exception. The errorCodes extra is added
        // only when the response carried an errors array.
        info.setSetupUserResult(false);
        info.setSetupUserInProgress(false);
        Intent intent = new Intent("com.obnevio.everconnection.action.SETUP_USER");
        intent.putExtra("status", 0);
        if (errorCodes != null) {
            intent.putExtra("errorCodes", errorCodes);
        }
        ContextKt.sendEvernoteBroadcast(this, intent);
    }

    /**
     * Returns 0 for an empty array. The int sum wraps silently on overflow.
     */
    public final int sumArray(int[] values) {
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum;
    }

    public final void trackRegistrationSuccess(JSONObject response) {
        // Whether the response carries a phone number decides which signup event is tracked.
        if (response.has("phoneNumber")) {
            Map<GoogleAnalyticsDimension, String> customDimensions = new HashMap<>();
            if (response.has("id")) {
                // optInt yields 0 when the id is present but not numeric.
                customDimensions.put(GoogleAnalyticsDimension.USER_ID, String.valueOf(response.optInt("id")));
            }
            GATracker.trackEventWithCustomDimensions("login_page", "signup_success", " ", customDimensions);
        } else {
            GATracker.trackEvent("account_signup", "success_yx_signup", "yx_email");
        }
    }

    /**
     * Update the LocalAccount with the latest authentication data.
     *
     * @param session - an evernote session, typically the active account
     * @throws EDAMUserException
     * @throws TException
     * @throws EDAMSystemException
     * @throws EDAMNotFoundException
     */
    public final void updateAccountInfoWithFreshUserData(EvernoteSession session, @Nullable AppAccount account) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        // A null account is only logged, and the caller gets no exception.
        if (account == null) {
            LOGGER.error("updateAccountInfoWithFreshUserData()::account is null");
            return;
        }

        User user = session.getUser();
        AppAccountInfo info = account.info();
        // This must be read before setPhotoLastUpdatedTime overwrites the stored value, or the
        // USER_SYNC broadcast below would never fire.
        boolean photoUpdated = info.getPhotoLastUpdatedTime() != user.getPhotoLastUpdated();
        info.setNotestoreUrl(session.mNoteStoreUrl, false);
        info.setWebPrefixUrl(session.mWebPrefixUrl, false);
        info.setUserStoreUrl(session.mUserStoreUrl, false);
        info.setUtilityUrl(session.mUtilityUrl, false);
        info.setUsername(user.getUsername(), false);
        info.setPhotoUrl(user.getPhotoUrl(), false);
        info.setPhotoLastUpdatedTime(user.getPhotoLastUpdated(), false);
        info.setUserId(user.getId(), false);
        info.setShardId(user.getShardId(), false);
        info.setDisplayUsername(user.getName(), false);
        info.setAuthToken(session.getAuthenticationToken(), false);
        info.setUserPrivilege(user.getPrivilege().getValue(), false);
        info.setWorkspaceDashboardUrl(session.mWorkspaceDashboardUrl, false);
        info.persist();

        // This runs after persist(), so the card-scan status sync happens once the refreshed
        // account info is stored.
        CardscanManagerHelper.create(EvernoteService.this, account).syncCardscanRelatedStatus();

        // If photo changed, trigger broadcast so that UI can update photo
        if (photoUpdated) {
            ContextKt.sendEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.USER_SYNC"));
        }
    }

    public final boolean updateBootstrapInfo(@NonNull AppAccountInfo info) {
        Intent broadcast = new Intent("com.obnevio.everconnection.action.ACTION_UPDATE_BOOTSTRAP_INFO_RESULT");
        boolean success;
        try {
            success = updateBootstrapInfoInternal(info);
        } catch (Exception e) {
            success = false;
            broadcast.putExtra("error", e.toString());
        }

        if (success) {
            broadcast.putExtra("status", 1);
        } else {
            broadcast.putExtra("status", 0);
        }

        // The result is broadcast on every path, success or failure.
        ContextKt.sendEvernoteBroadcast(this, broadcast);

        return success;
    }

    public final boolean updateBootstrapInfoInternal(@NonNull AppAccountInfo info) throws Exception {
        // if we are unsupported, this call will throw an exception
        boolean success;

        try {
            BootstrapUtils.updateBootstrapInfoForAccount(EvernoteService.this, info);

            // not unsupported any more
            Pref.VERSION_UNSUPPORTED.clear();
            success = true;
        } catch (UnsupportedClientChecker.ClientUnsupportedException e) {
            handleVersionUnsupported(this);

            success = false;
        }
        return success;
    }

    // Updates the title of a personal or business note from the given extras
    public final void updateHeaders(AppAccount account, Bundle extras) {
        // A null bundle makes this a no-op, with no broadcast and no toast.
        if (extras != null) {
            String noteGuid = extras.getString("guid");
            // The database row is addressed by the authoritative guid, while the save-done
            // broadcast below still carries the guid from the extras.
            String authoritativeNoteGuid = getUpdatedGuid(account, noteGuid, 0);
            ContentValues values = new ContentValues();
            final String businessNotebookGuid = extras.getString("linked_notebook_guid");
            final boolean isBusiness = !TextUtils.isEmpty(businessNotebookGuid);
            boolean isTitleUpdate = false;

            if (extras.containsKey("title")) {
                if (isBusiness) {
                    values.put("title", extras.getString("title"));
                } else {
                    values.put("title", extras.getString("title"));
                }
                isTitleUpdate = true;
            }

            // Clean metadata is stashed before the row is marked dirty.
            NoteMergeManager.stashCleanMetadata(account, authoritativeNoteGuid, businessNotebookGuid != null);
            // The row is always marked dirty, but "updated" is bumped only when a title was
            // supplied.
            values.put("dirty", true);
            if (isTitleUpdate) {
                values.put("updated", System.currentTimeMillis());
            }
            if (isBusiness) {
                account.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI,
                        values, "guid=? AND linked_notebook_guid=?",
                        new String[]{authoritativeNoteGuid, businessNotebookGuid});
            } else {
                account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                        values, "guid=?",
                        new String[]{authoritativeNoteGuid});
            }

            ContextKt.sendEvernoteBroadcast(this,
                    new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                            .guid(noteGuid)
                            .user(account)
                            .noteType(2)
                            .linkedNotebookGuid(isBusiness ? businessNotebookGuid : null)
                            .build());
            ToastUtils.showToast(getString(R.string.note_title_updated), Toast.LENGTH_LONG);
        }
    }

    public final boolean updateNotebook(@NonNull AppAccount account, String guid, String notebookName, String stack, boolean isBusiness, String workspaceGuid) {
        // Both names must match this pattern: 1 to 100 characters, with no control characters
        // anywhere, no line or paragraph separators, and no space or other separator as the first
        // or last character. For example, "Q3 plans" passes, while " Q3" and a 101-character name
        // fail. A null stack skips the stack check, and the name is then stored with a null stack.
        if (!Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", notebookName)
                || (stack != null && !Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", stack))) {
            return false;
        }
        ContentValues values = new ContentValues();
        try {
            values.put("stack", stack);
            values.put("dirty", true);
            if (isBusiness) {
                Row row = ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.getContentUri(guid))
                        .projection("share_name", "stack")
                        .fetch(account)
                        .toValue(Row.CONVERTER)
                        .orNull();
                // The dirty flags for share name and stack are set only when the stored row exists
                // and the value actually changes.
                if (row != null) {
                    String currentShareName = row.getString(0);
                    String currentStack = row.getString(1);
                    if (!TextUtils.equals(currentShareName, notebookName)) {
                        values.put("share_name_dirty", true);
                    }
                    if (!TextUtils.equals(currentStack, stack)) {
                        values.put("stack_dirty", true);
                    }
                }

                values.put("share_name", notebookName);

                // This runs before the row update so the duplicate-notebook manager sees the new
                // name and stack.
                DuplicateRemoteNotebookManager.manageLocalChange(account, guid, notebookName, stack);
                int updatedRows = account.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, values,
                        "guid=?", new String[]{guid});

                // For work workspace functionality
                String originalNotebookGuid = account.notebooks().getOriginalNotebookGuid(guid);
                String originalWorkspaceGuid = account.notebooks().getAssignedWorkspaceGuid(originalNotebookGuid).blockingGet();
                if (originalWorkspaceGuid != null) {
                    WorkspaceModel workspaceModel = account.workspaceDao().getWorkspaceModel(originalWorkspaceGuid).blockingGet();
                    // Editing a notebook that backs its own workspace is refused.
                    if (workspaceModel != null && TextUtils.equals(workspaceModel.getBackingNotebookGuid(), originalNotebookGuid)) {
                        // User is changing the backing notebook - need to disallow this
                        LOGGER.error("Cannot edit backing notebook! exiting");
                        return false;
                    }
                }

                // The workspace association is rewritten only when the requested workspace differs
                // from the current one, and it is applied to the original notebook guid.
                if (!TextUtils.equals(originalWorkspaceGuid, workspaceGuid)) {
                    // Workspace changed: update the notebook's workspace association
                    account.notebooks().updateWorkspaceAssociation(originalNotebookGuid, workspaceGuid, true).blockingAwait();
                }

                // For business notebooks, success means at least one linked notebook row matched
                // the guid.
                return updatedRows > 0;
            } else {
                values.put("name", notebookName);
                return account.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI, values,
                        "guid=?", new String[]{guid}) > 0;
            }
        } catch (Exception e) {
            LOGGER.error("Cannot update notebook with guid: " + guid, e);
            return false;
        }
    }

    public final boolean updateStack(@NonNull AppAccountInfo info, String oldStack, String newStack) {
        if (newStack != null) {
            // This uses the same 1 to 100 character rule as updateNotebook. A null newStack skips
            // the check and clears the stack on every matching notebook.
            if (!Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", newStack)) {
                return false;
            }
        }
        ContentValues values = new ContentValues();
        values.put("stack", newStack);
        values.put("dirty", true);

        ContentValues linkedValues = new ContentValues();
        linkedValues.put("stack", newStack);
        linkedValues.put("dirty", true);
        linkedValues.put("stack_dirty", true);

        try {
            AppAccount account = info.getAccount();
            String whereArgs = "stack=?";
            if (account.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI, values,
                    whereArgs, new String[]{oldStack}) > 0
                    || account.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, linkedValues,
                    "stack=?", new String[]{oldStack}) > 0) {

                // update shortcut for stack change
                values.clear();
                // Stack shortcuts store the stack name as their identifier, so they must be
                // renamed to keep pointing at the stack.
                values.put("identifier", newStack);
                String stackShortcutWhereClause = "shortcut_type=? AND identifier=?";
                String[] stackShortcutArgs = new String[]{ShortcutType.STACK.getValue(), oldStack};

                int updated = account.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI, values, stackShortcutWhereClause, stackShortcutArgs);
                // The preference time, shortcut cache, counts and broadcast are refreshed only
                // when a shortcut was actually renamed. The method returns true either way once
                // notebooks changed.
                if (updated > 0) {
                    LOGGER.debug("updated stack shortcuts from " + oldStack + " to " + newStack);
                    info.setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                    account.shortcuts().initShortcutsCache(true);
                    Evernote.updateCounts(account, false, false,
                            false, false, false, true);
                    ContextKt.sendEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED"));
                }

                return true;
            }
        } catch (NullPointerException e) {
            LOGGER.error("Cannot rename stack with name: " + oldStack + ", to " + newStack, e);
            return false;
        }
        return false;
    }

    public static void associateOpenId(@NonNull EvernoteSession session, @NonNull String openId, boolean showSuccessMessage) throws Exception {
        LOGGER.info("associateOpenId()");

        // The utility URL is needed for the association call, so the user URLs are fetched and
        // stored first when it is missing.
        if (session.mUtilityUrl == null) {
            session.storeUrls(session.getUserStoreClient().getUserUrls(session.getAuthenticationToken()));
        }

        session.associateOpenIdWithUser(GoogleIdUtil.getInstance().getOpenIdCredential(openId));
        LOGGER.info("associateOpenId(): success");

        GATracker.trackEvent("account", "bind_accounts", "google_openid_success");
        // This flag is set only after the association succeeded, because any failure throws before
        // this point.
        if (showSuccessMessage) {
            Pref.OPENID_SHOW_ASSOCIATE_SUCCESS.setValue(true);
        }
    }

}
