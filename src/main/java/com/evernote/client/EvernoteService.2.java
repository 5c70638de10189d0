package com.evernote.client;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.android.room.types.sync.RemoteSource;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.billing.BillingUtil;
import com.evernote.client.BootstrapSession.BootstrapInfoWrapper;
import com.evernote.client.EvernoteSession.LoginPayload;
import com.evernote.client.UnsupportedClientChecker.ClientUnsupportedException;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.engine.EngineBroker;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.upsell.UpSellPrefs;
import com.evernote.util.ChinaUtils;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.RegistrationUtil;
import com.evernote.widget.AppWidgetSettings;
import com.obnevio.everconnection.R;
import com.obnevio.utils.SharedPrefGlobalUtils;
import com.obnevio.utils.SharedPrefUtils;
import com.obnevio.websocket.util.WebSocketUtils;
import io.reactivex.Maybe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Pair;

/**
 * This service also acts as a util class for other components in this app to
 * interact with the backend.
 */
public class EvernoteService extends EvernoteJobIntentService {

  public static final Logger LOGGER = Logger.getLogger("EvernoteService");

  public static EvernoteSession sTwoFactorSession = null;

  public static Maybe<Pair<BootstrapInfoWrapper, Intent>> getBootstrapInfo(@NonNull Context context,
      @Nullable String inviteeServiceUrl, @Nullable String inviteeToken) {

    // When data usage is blocked, no request is made and subscribers complete without a value.
    if (ChinaUtils.needToBlockDataUsage(context)) {
      return Maybe.empty();
    }

    return Maybe.fromCallable(new Callable<Pair<BootstrapInfoWrapper, Intent>>() {

      @Override
      public Pair<BootstrapInfoWrapper, Intent> call() throws Exception {
        Intent result = new Intent("com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO_RESULT");
        BootstrapInfoWrapper bootstrapInfoWrapper = null;

        final Login loginHelper = Login.getInstance();
        try {
          bootstrapInfoWrapper = new BootstrapSession().getBootstrapInfo();
          LOGGER.debug("getBootstrapInfo(): getting SplitTesting instance");
          SplitTesting.getInstance().onBootstrap();

          LOGGER.debug("getBootstrapInfo(): got SplitTesting instance");
          BillingUtil.onBootstrap();

          Pref.VERSION_UNSUPPORTED.clear();

        } catch (ClientUnsupportedException e) {
          // This path records the unsupported version without adding an "error" extra. A failed
          // bootstrap still ends with status 0.
          handleVersionUnsupported(context);
        } catch (Exception e) {
          result.putExtra("error", e.toString());
        }

        // If trying to get the invitation data as well
        if ((bootstrapInfoWrapper != null)
            && !TextUtils.isEmpty(inviteeServiceUrl) && !TextUtils.isEmpty(inviteeToken)) {
          // Get the invite information too
          try {
            // The invitation is associated to the first profile
            String inviteServiceHost = bootstrapInfoWrapper.getBootstrapInfo().getProfiles().get(0).getSettings()
                .getServiceHost();
            // get(0) on an empty profile list throws and falls into the generic catch below.
            result.putExtra("MSG_INVITE_INFO_EXTRA",
                RegistrationUtil.getMessageInviteInfo(inviteServiceHost, inviteeToken));
          } catch (EDAMNotFoundException e) {
            LOGGER.error("error while getting invite", e);
            result.putExtra("error", e.toString());
            result.putExtra("status", 0);
            // Invitation error codes: 1 means the invite was not found, 0 means the network is
            // unreachable, 2 means any other failure. Every invite failure returns early with
            // status 0 and skips setLastBootstrapInfoWrapper, even though the bootstrap itself
            // succeeded.
            result.putExtra("EXTRA_GET_INVITATION_ERROR", 1);

            return new Pair<>(bootstrapInfoWrapper, result);
          } catch (Exception e) {
            LOGGER.error("error while getting invite", e);
            result.putExtra("error", e.toString());
            result.putExtra("status", 0);
            if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
              result.putExtra("EXTRA_GET_INVITATION_ERROR", 0);
            } else {
              result.putExtra("EXTRA_GET_INVITATION_ERROR", 2);
            }
            return new Pair<>(bootstrapInfoWrapper, result);
          }
        }

        if (bootstrapInfoWrapper != null) {
          result.putExtra("status", 1);
          // Only a bootstrap whose requested invite lookup also succeeded is cached in Login.
          loginHelper.setLastBootstrapInfoWrapper(bootstrapInfoWrapper);
        } else {
          result.putExtra("status", 0);
        }

        return new Pair<>(bootstrapInfoWrapper, result);
      }

    });
  }

  public static ContentValues getNewBusinessNotebookContentValues(String name, String stack, AppAccount account,
      boolean isAll) {

    final ContentValues values = new ContentValues();
    // The row guid and notebook_guid are generated separately, so they differ.
    values.put("guid", Evernote.generateGuid());
    values.put("notebook_guid", Evernote.generateGuid());
    values.put("share_name", name);
    values.put("user_name", account.info().getBusinessName());
    values.put("linked_update_count", 0);
    values.put("dirty", true);
    values.put("sync_mode", SyncMode.META.getValue());

    values.put("business_id", account.info().getBusinessId());
    values.put("stack", stack);
    values.put("user_id", account.info().getBusinessVaultUserId());

    values.put("shard_id", account.info().getBusinessShardId());
    values.put("notestore_url", account.info().getBusinessNoteStoreUrl());
    values.put("web_prefix_url", account.info().getBusinessWebApiUrlPrefix());
    values.put("uploaded", 0);
    values.put("permissions",
        LinkedNotebookRestrictionsUtil.getOwnerDefaultNotebookRestrictionsDBValue());
    // usn 0 together with dirty true marks the notebook as created locally and not yet uploaded.
    values.put("usn", 0);

    // This put replaces the earlier sync_mode value. Only META or ALL is stored, and downloaded
    // follows isAll.
    values.put("sync_mode", isAll ? SyncMode.ALL.getValue() : SyncMode.META.getValue());
    values.put("downloaded", isAll);

    values.put("remote_source", RemoteSource.BUSINESS.getValue());

    // starting from usn 0
    values.put("notebook_usn", 0);

    return values;
  }

  public static ContentValues getNewNotebookContentValues(String name, String stack, boolean canEdit) {
    final ContentValues values = new ContentValues();
    values.put("guid", Evernote.generateGuid());
    values.put("name", name);
    values.put("usn", 0);
    values.put("dirty", true);
    values.put("deleted", false);
    // canEdit drives both offline and downloaded.
    values.put("offline", canEdit);
    values.put("downloaded", canEdit);
    values.put("published", false);
    values.put("stack", stack);
    return values;
  }

  @NonNull
  public static String getServiceHttp() {
    return Pref.Test.SERVICE_USE_HTTPS.getValue() ? "https://" : "http://";
  }

  @NonNull
  public static synchronized EvernoteSession getSession(AppAccount account)
      throws ClientUnsupportedException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
    return getSession(Evernote.getEvernoteApplicationContext(), account.info());
  }

  public static synchronized EvernoteSession getTwoFactorSession() throws IllegalAccessException {
    // Throws unless a two-factor session exists and is still in progress.
    if (sTwoFactorSession == null || !sTwoFactorSession.isTwoFactorInProgress()) {
      throw new IllegalAccessException("Two Factor not in progress");
    }
    return sTwoFactorSession;
  }

  @Nullable
  public static String getUpdatedGuid(@Nullable AppAccount account, @Nullable String guid, int minUsn) {
    // A null guid returns null without querying.
    if (guid == null) {
      return null;
    }

    String newGuid;

    try {
      // Maps an old guid to its replacement recorded at usn minUsn or higher. With no match, or on
      // any query error, the input guid is returned unchanged.
      newGuid = ENQueryBuilder.qh(EvernoteContract.GuidUpdates.CONTENT_URI)
          .projection("new_guid")
          .selection("old_guid=? AND usn>=?")
          .selectionArgs(guid, String.valueOf(minUsn))
          .fetch(account)
          .toValue(Converter.STRING)
          .orElse(guid);
    } catch (Exception e) {
      LOGGER.error("Exception while querying for updated guid", e);
      newGuid = guid;
    }

    return newGuid;
  }

  public static String getUserExceptionMessage(Context context, EDAMUserException e, boolean isNsso) {
    String parameter = e.getParameter();
    int message;
    switch (e.getErrorCode()) {
      case AUTH_EXPIRED:
        // For AUTH_EXPIRED, INVALID_AUTH, BAD_DATA_FORMAT and PERMISSION_DENIED, e.getParameter()
        // must be non-null. equals on null and a String switch on null both throw
        // NullPointerException.
        if (parameter.equals("password")) {
          message = R.string.invalid_auth_password_expired_non_en;
          break;
        }
        message = R.string.sign_in_issue;
        break;
      case INVALID_AUTH:
      case BAD_DATA_FORMAT:
        switch (e.getParameter()) {
          case "username":
            message = R.string.invalid_username;
            break;
          case "email":
            message = R.string.invalid_email;
            break;
          case "clientOutdated":
            message = R.string.update_evernote_error_message;
            break;
          case "password":
            message = R.string.invalid_password;
            break;
          case "ServiceLevel.Business":
            message = R.string.something_went_wrong;
            break;
          default:
            message = R.string.sign_in_issue;
            break;
        }
        break;
      case PERMISSION_DENIED:
        switch (parameter) {
          case "User.tooManyFailuresTryAgainLater":
            message = R.string.too_many_logins;
            break;
          case "User.active":
            message = R.string.username_deactivated;
            break;
          case "businessUserStatus":
            message = R.string.business_user_disabled;
            break;
          default:
            message = R.string.sign_in_issue;
            break;
        }
        break;
      case QUOTA_REACHED:
        message = R.string.quota_reached;
        break;
      case SSO_AUTHENTICATION_REQUIRED:
        message = R.string.sso_authentication_required;
        break;
      case USER_ALREADY_ASSOCIATED:
        // isNsso only changes the message for these three SSO codes. Otherwise they fall back to
        // sign_in_issue.
        message = isNsso ? R.string.sso_associate_conflict : R.string.sign_in_issue;
        break;
      case USER_NOT_REGISTERED:
        message = isNsso ? R.string.sso_cannot_find_account : R.string.sign_in_issue;
        break;
      case USER_NOT_ASSOCIATED:
        message = isNsso ? R.string.sso_associate_desc : R.string.sign_in_issue;
        break;
      case ACCOUNT_CLEAR:
        message = R.string.business_user_disabled;
        break;
      default:
        message = R.string.sign_in_issue;
        break;
    }
    return context.getString(message);
  }

  public static void handleVersionUnsupported(Context context) {
    GATracker.trackEvent("internal_android_login", "failure", "ClientUnsupported", 0);
    Pref.VERSION_UNSUPPORTED.setValue("1.28");
    NotificationUtil.notifyVersionUnsupported(context);
  }

  /**
   * create a new EvernoteSession given credentials
   * throws an exception if the credentials are invalid and cannot get a valid session
   */
  @NonNull
  public static synchronized EvernoteSession initSession(Context context, AppAccountInfo accountInfo, String host,
      String serviceRoot)
      throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException, ClientUnsupportedException {
    String serviceUrl = accountInfo.getServiceUrl();
    String notebookUrl = accountInfo.getNotestoreUrl();
    String webPrefix = accountInfo.getWebPrefixUrl();
    String messageStoreUrl = accountInfo.getMessageStoreUrl();
    String userStoreWebSocketUrl = accountInfo.getUserWebSocketUrl();

    EvernoteSession session;
    // MOVE_TO_XAUTH means signing in again with the stored username and password. After success
    // the flag is cleared and the password is dropped, so later calls take the token path.
    boolean moveToXauth = Pref.MOVE_TO_XAUTH.getValue();

    LOGGER.debug("EvernoteSession()::Creating new session::moveToXAuth=" + moveToXauth);

    if (moveToXauth) {
      // Use the saved credentials to get a new session
      String username = accountInfo.getUsername();
      String password = accountInfo.getPassword();
      // Missing credentials notify the user and fail with INVALID_AUTH without contacting the
      // server.
      if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
        NotificationUtil.notifyAuthError(context, accountInfo.getAccount());
        throw new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
      }

      // Connect using xauth to get an authentication token
      try {
        LoginPayload lp = new LoginPayload().setUsername(username).setPassword(password);
        session = new EvernoteSession(lp, serviceUrl, host, serviceRoot);

        // A successful session clears any earlier unsupported-version mark set by
        // handleVersionUnsupported.
        Pref.VERSION_UNSUPPORTED.clear();

        // Store the new authentication token
        Pref.MOVE_TO_XAUTH.clear();
        // The saved password is cleared only after the new token has been stored.
        accountInfo.setAuthToken(session.getAuthenticationToken());
        accountInfo.clearSavedPassword();
      } catch (ClientUnsupportedException e) {
        handleVersionUnsupported(context);
        throw e;
      }
    } else {
      // The token path needs a token, a notestore URL and a web prefix. If any is missing, a
      // revoked-token alarm is also scheduled; the xauth path does not do this.
      if (TextUtils.isEmpty(accountInfo.getAuthToken()) ||
          TextUtils.isEmpty(notebookUrl) ||
          TextUtils.isEmpty(webPrefix)) {
        NotificationUtil.notifyAuthError(context, accountInfo.getAccount());
        RevokedAuthTokenJob.setAlarm(accountInfo.getAccount());
        throw new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
      } else {
        try {
          session = new EvernoteSession(serviceUrl, accountInfo.getAccount(), notebookUrl,
              webPrefix, userStoreWebSocketUrl, messageStoreUrl);
          Pref.VERSION_UNSUPPORTED.clear();
        } catch (EDAMUserException authEx) {
          // Server auth errors go to SyncService and are then rethrown, so callers still see them.
          SyncService.handleAuthError(context, accountInfo.getAccount(), authEx);
          throw authEx;
        } catch (ClientUnsupportedException e) {
          handleVersionUnsupported(context);
          throw e;
        }
      }
    }

    return session;
  }

  public static void logRegistrationDataWarehouseEvent(final String variant, final String message) {
    GATracker.trackDataWarehouseEvent("split_test_action", variant, message);
  }

  public static void logRegistrationEvent(final String variant, final String message) {
    GATracker.trackEvent("split_test_action", variant, message);
  }

  public static void recoverNote(AppAccount account, String guid, String linkedNotebookGuid,
      @Nullable EDAMUserException e) throws IOException {
    LOGGER.debug("recoverNote++++++++++++++++++++++++++++++++++=" + guid);
    // Non-public builds can turn recovery off with a test preference. This check runs before the
    // note is locked.
    if (!Evernote.isPublicBuild() && Pref.Test.DO_NOT_RECOVER_NOTE_WHEN_SERVER_VALIDATION_FAILS.getValue()) {
      throw new RuntimeException("do not recover test pref");
    }

    DraftManager noteManager = DraftManager.getInstance();
    boolean unlockOnFinish = false;
    try {
      noteManager.lockEditing(guid);
      // Set only after lockEditing returns, so unlockEditing runs only when the lock was actually
      // taken.
      unlockOnFinish = true;
      GATracker.trackEvent("internal_android_click", "recoverNote", null, 0L);

      boolean isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
      InputStream in = account.getFileHelper().readNoteEnml(guid, isLinked);
      if (in == null) {
        // The editing lock is still released by the outer finally.
        throw new IOException("Unable to retrieve content");
      }

      String path = null;
      File tempFile = null;
      BufferedOutputStream out = null;
      FileOutputStream fileOut = null;
      try {
        path = account.getFileHelper().getNoteContentPath(guid, isLinked, false, false);
        // The repair is written next to the content file under a ".temp" suffix, so a partial
        // write never overwrites the note.
        tempFile = new File(path + ".temp");
        fileOut = new FileOutputStream(tempFile);
        out = new BufferedOutputStream(fileOut, 8192);

        EnmlValidator.Options options = EnmlValidator.getDefaultOptions();
        // Only a DATA_REQUIRED error carries a resource list to remove. Any other error, or none,
        // uses the default repair options.
        if (e != null && e.getErrorCode() == EDAMErrorCode.DATA_REQUIRED) {
          String removedResources = e.getParameter();
          if (removedResources != null) {
            try {
              // Strips the first and last character, then splits on commas. For example, a
              // parameter of "[a,b]" (length 5) becomes substring(1, 4) = "a,b", which gives the
              // set {a, b}. A parameter shorter than two characters throws here; the catch below
              // then keeps the default options.
              String ids = removedResources.substring(1, removedResources.length() - 1);
              String[] list = ids.split(",");
              Set<String> resourcesToBeRemoved = new HashSet<>();
              Collections.addAll(resourcesToBeRemoved, list);
              options.removeResources = resourcesToBeRemoved;
            } catch (Exception ex) {
              LOGGER.error("recoverNote(): failed to parse remove param: " + removedResources, ex);
            }
          }
        }

        EnmlValidator.repair(new BufferedInputStream(in, 8192), out, options);

        out.flush();
        // The repaired bytes are synced to disk before validation and the rename, so the file that
        // replaces the note content is complete.
        fileOut.getFD().sync();
        fileOut.close();
        // already closed, nothing left to clean up on failure
        fileOut = null;

        // make sure the work is valid enml
        if (!EnmlValidator.isValidEnml(tempFile, true)) {
          // Throwing here lands in the catch below, which deletes the temp file. The original
          // content file is never touched unless repair and validation both succeed.
          throw new Exception("enml validation failed after repair");
        }

        //regenerate snippet and thumbnail;
        EnmlValidator.regenerateSnippetAndThumbnail(account, guid, isLinked);
      } catch (Exception ex) {
        // Any failure while writing, validating or regenerating deletes the temp file and is
        // rethrown as IOException. The rename further down is skipped, so the note keeps its old
        // content.
        LOGGER.error("repair", ex);
        if (tempFile != null) {
          try {
            if (tempFile.exists()) {
              tempFile.delete();
            }
          } catch (Throwable th) {
            LOGGER.error(th);
          }
        }
        throw new IOException(ex);
      } finally {
        try {
          in.close();
        } catch (Throwable t) {
          LOGGER.error("", t);
        }
        // fileOut is still non-null only when the write failed before the close above. Flush, sync
        // and close here are best effort, and their errors are only logged.
        if (fileOut != null) {
          if (out != null) {
            try {
              out.flush();
            } catch (Throwable th) {
              LOGGER.error(th);
            }
          }
          try {
            fileOut.getFD().sync();
          } catch (Throwable th) {
            LOGGER.error(th);
          }
          try {
            fileOut.close();
          } catch (Throwable th) {
            LOGGER.error(th);
          }
        }
      }

      // Reaching this point means the inner try finished, so path and tempFile are set. The old
      // file is deleted first, then the temp file takes its name.
      File file = new File(path);
      if (file.exists()) {
        file.delete();
      }
      tempFile.renameTo(file);
    } finally {
      if (unlockOnFinish) {
        noteManager.unlockEditing(guid);
      }
    }
  }

  public static void resetPreferences(Context context, AppAccount account) {
    account.avatars().invalidateInMemoryCache();

    AppWidgetSettings.unsetFilterByNotebookWidgetPrefs(context);

    // The privacy agreement flags are cleared on every reset, even while other accounts stay
    // logged in.
    SharedPrefGlobalUtils.clearKey("sp_privacy_policy_is_agree");
    SharedPrefGlobalUtils.clearKey("sp_privacy_policy_is_agree_en");

    // Global preferences, engines and upsell state are reset only when no account is logged in.
    // The account-level clears below always run.
    if (!Global.accountManager().isLoggedIn()) {
      EngineBroker.turnEnginesOff();
      Preferences.clear(context);
      UpSellPrefs.clearAll(context);
      // Reloads the preference XML defaults after the global clear above.
      PreferenceManager.setDefaultValues(context, R.xml.accountinfo_preferences, false);
      PreferenceManager.setDefaultValues(context, R.xml.camera_preferences, false);
      PreferenceManager.setDefaultValues(context, R.xml.notes_preferences, false);
      PreferenceManager.setDefaultValues(context, R.xml.sync_preferences, false);
      PreferenceManager.setDefaultValues(context, R.xml.searchandstorage_preferences, false);
      NotificationUtil.enableNewNoteNotificationIfRequired(Evernote.getEvernoteApplicationContext());

      Components
          .INSTANCE
          .find(context, AppComponent.class)
          .experimentAnalyticsTracker()
          .clear();
    }

    SharedPrefUtils.clear();

    account.shortcuts().clearShortcutsCache();
    account.pref().clear();

    SmartNotebookSettingsActivity.Settings.invalidateCache();

    // Clear identity preferences
    account.identityUtil().clearIdentityInfo();

    account.sessionTracker().clear();

    LOGGER.debug("resetPreferences(): getting SplitTesting instance");
    SplitTesting.getInstance()
        .onUserLogout();

    LOGGER.debug("resetPreferences(): got SplitTesting instance");
    BackgroundTaskService.onUserLogout();
    WebSocketUtils.INSTANCE.closeWebSocket();

  }
}
