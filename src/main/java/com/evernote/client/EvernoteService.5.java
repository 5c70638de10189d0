package com.evernote.client;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.location.Address;
import com.evernote.location.LocationUtil;
import com.evernote.location.Position;
import com.evernote.notebook.CreateNotebookAction;
import com.evernote.offlineSearch.KeywordThreadManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Login;
import com.evernote.util.Global;
import com.evernote.util.IntentUtil;
import com.evernote.util.ReferralTrackingReceiver;
import com.evernote.util.SystemUtils;
import ext.android.content.ContextKt;
import io.reactivex.functions.Consumer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Background worker that runs one account-related job per intent, chosen by the intent's action
 * string. It covers login and registration, notebook, stack, note and tag edits, cache clearing
 * and search indexing. Unknown actions are ignored.
 */
public class EvernoteService extends EvernoteJobIntentService {

  public static final Logger LOGGER = Logger.getLogger("EvernoteService");

  @Override
  public void onHandleWork(@NonNull Intent intent) {
    // An intent with no action cannot be routed, so it is logged and dropped before any account
    // lookup.
    final String action = intent.getAction();
    if (action == null) {
      LOGGER.error("Null action received");
      return;
    }
    final Bundle extras = intent.getExtras();
    // The account named in the intent is used if present; otherwise the active account is used.
    // Every branch below acts on this one account.
    final AppAccount account = Global.accountManager().getAccountOrActive(intent);
    final AppAccountInfo info = account.info();
    switch (action) {
      case "com.obnevio.everconnection.action.LOG_IN":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload(extras);
          // clear_prefs defaults to true, so a caller must pass false explicitly to keep existing
          // preferences.
          logIn(payload, extras.getBoolean("clear_prefs", true));
        } else {
          // Without extras there are no credentials, so the login is reported as failed instead of
          // being skipped silently.
          handleLoginFailure(null);
        }
        break;
      case "com.obnevio.everconnection.action.COMPLETE_TWO_FACTOR":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          String twoFactorPin = extras.getString("two_factor_code");
          String username = extras.getString("username");
          boolean reauthenticate = extras.getBoolean("reauth");
          int userId = extras.getInt("userid");
          String payload = extras.getString("token_payload");
          completeTwoFactor(twoFactorPin, username, reauthenticate, userId, payload);
        } else {
          handleLoginFailure(null);
        }
        break;
      case "com.obnevio.everconnection.action.REGISTER":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          final String registerUrl = extras.getString("register_url");
          final String name = extras.getString("name");
          final String email = extras.getString("email");
          final String username = extras.getString("username");
          final String password = extras.getString("password");
          final String captcha = extras.getString("captcha");
          String mobileNumberStr = extras.getString("mobile_number");
          String verifyCodeStr = extras.getString("verify_code");
          Boolean autoOrReg = extras.getBoolean("auto_register", false);
          String openIdPayload = extras.getString("EXTRA_OPENID_PAYLOAD");
          String openIdServiceProvider = extras.getString("EXTRA_OPENID_SERVICEPROVIDER");
          final boolean openIdTerms = extras.getBoolean("EXTRA_OPENID_TERMS", false);
          final boolean openIdRegister = extras.getBoolean("EXTRA_OPENID_REGISTER", false);
          String serviceUrl;
          try {
            serviceUrl = getServiceHttp() + Login.getInstance().getSelectedBootstrapServiceHost();
          } catch (final Exception e) {
            LOGGER.error("Bootstrap Profile is null", e);
            sendRegistrationFailure(null, null, email);
            return;
          }

          Map<String, String> referralParams = ReferralTrackingReceiver.retrieveReferralParams(
              this);
          // For an OpenID registration, a login is tried first in case the user already exists.
          // Only a successful login returns here. A false result or an exception falls through to
          // a normal register() call with the same payload.
          if (openIdRegister) {
            try {
              LOGGER.debug("ACTION_REGISTER: attempt to log in with openId");
              // there is registered user, just login
              EvernoteSession.LoginPayload loginPayload =
                  new EvernoteSession.LoginPayload().setOpenIdTokenPayload(openIdPayload);
              if (logIn(loginPayload, true, true, extras.getBoolean("reauth"))) {
                // login succeed
                return;
              }
            } catch (final Exception e) {
              LOGGER.error("ACTION_REGISTER: failed to authenticate with openId");
            }
          }
          register(serviceUrl, registerUrl, name, email, username, password, captcha, referralParams,
              autoOrReg, openIdPayload, openIdServiceProvider, openIdTerms,
              openIdRegister, mobileNumberStr, verifyCodeStr);
        }
        break;
      case "com.obnevio.everconnection.action.RESET_PASSWORD":
        if (extras != null) {
          String serviceUrl;
          // The host chosen during bootstrap takes priority. Otherwise the logged-in account's
          // service URL is used. With neither, no reset request is made.
          final String selectedHost = Login.getInstance().getSelectedBootstrapServiceHost();
          if (selectedHost != null) {
            serviceUrl = "https://" + selectedHost;
          } else if (info != null) {
            serviceUrl = info.getServiceUrl();
          } else {
            serviceUrl = null;
          }

          if (serviceUrl != null) {
            final String username = extras.getString("username");
            final String email = extras.getString("email");
            resetPassword(serviceUrl, username, email);
          } else {
            // The only report of a missing URL is this exception, named for internal builds; the
            // intent is otherwise dropped.
            SystemUtils.throwExceptionIfInternalBuild(
                new IllegalArgumentException("Need either bootstrap or logged in account to reset password"));
          }
        }
        break;
      case "com.obnevio.everconnection.action.GET_CAPTCHA":
        if (extras != null) {
          String serviceUrl;
          try {
            // A failed host lookup is reported through the captcha-failure path, so the caller
            // always gets an answer. A null bundle gets one too.
            serviceUrl = "https://" + Login.getInstance().getSelectedBootstrapServiceHost();
          } catch (final Exception e) {
            LOGGER.error("Bootstrap Profile is null", e);
            sendGetCaptchaFailed(e.toString());
            return;
          }
          final String captchaUrl = extras.getString("captcha_url");
          getCaptcha(serviceUrl, captchaUrl);
        } else {
          sendGetCaptchaFailed("bundle is null");
        }
        break;
      case "com.obnevio.everconnection.action.GET_REGISTRATION_URLS":
        Global.features().sleepForHTTPTesting(5000);
        String serviceUrl;
        try {
          // This action needs no extras; it depends only on the bootstrap host being available.
          serviceUrl = getServiceHttp() + Login.getInstance().getSelectedBootstrapServiceHost();
        } catch (final Exception e) {
          LOGGER.error("Bootstrap Profile is null", e);
          sendRegistrationUrlsFailure();
          return;
        }

        getRegistrationUrls(serviceUrl);
        break;
      case "com.obnevio.everconnection.action.CHECK_USERNAME":
        if (extras != null) {
          // An explicit "url" extra overrides the bootstrap host. With neither, the check is
          // dropped without a reply. An empty username is also skipped.
          String serviceUrlCheckUsername = extras.getString("url");
          if (serviceUrlCheckUsername == null) {
            String selectedHost = Login.getInstance().getSelectedBootstrapServiceHost();
            if (selectedHost == null) {
              return;
            } else {
              serviceUrlCheckUsername = "https://" + selectedHost;
            }
          }
          final String username = extras.getString("username");
          if (!TextUtils.isEmpty(username)) {
            checkUsername(serviceUrlCheckUsername, username);
          }
        }
        break;
      case "com.obnevio.everconnection.action.LOG_IN_PREP":
        loginPrep();
        break;
      case "com.obnevio.everconnection.action.LOG_IN_OPENID":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload(extras);
          boolean clearPrefs = extras.getBoolean("clear_prefs", true);
          logIn(payload, clearPrefs);
        } else {
          LOGGER.debug("ACTION_LOG_IN_OPENID: failed");
          handleLoginFailure(null);
        }
        break;
      case "com.obnevio.everconnection.action.SETUP_USER":
        // This branch reads extras without a null check, so the intent must carry them.
        final String name = extras.getString("name");
        final String email = extras.getString("email");
        final String passwd = extras.getString("password");
        setupUser(info, name, email, passwd);
        break;
      case "com.obnevio.everconnection.action.SAVE_NOTEBOOK":
        try {
          final String guid = extras.getString("guid");
          final String stack = extras.getString("stack");
          final String notebookName = extras.getString("name");
          final String workspace = extras.getString("workspace");
          final boolean isBusiness = extras.getBoolean("is_business");
          final boolean isLinked = extras.getBoolean("is_linked");
          // Read from the intent, which holds the same bundle as extras.
          boolean offline = intent.getBooleanExtra("offline", false);

          // A missing name is thrown as an exception and logged by the catch below, so no notebook
          // is created or updated.
          if (notebookName == null) {
            throw new IllegalArgumentException("Name can't be null");
          }

          CreateNotebookAction createNotebookAction = new CreateNotebookAction(account);

          // A null guid means a new notebook, either business or personal. A non-null guid updates
          // an existing one, and linked and business notebooks share the same update flag.
          if (guid == null) {
            if (isBusiness) {
              createNotebookAction
                  .createBusinessNotebook(notebookName, stack, offline, workspace, false)
                  .blockingGet();
            } else {
              // blockingGet() holds this worker thread until the operation finishes and rethrows
              // its error into the catch below.
              createNotebookAction.createNotebook(notebookName, stack, offline).blockingGet();
            }
          } else {
            createNotebookAction
                .updateNotebook(guid, notebookName, stack, isLinked || isBusiness, workspace)
                .blockingGet();
          }
        } catch (final Exception e) {
          LOGGER.error("Error in createNotebook()=", e);
        }
        break;
      case "com.obnevio.everconnection.action.SAVE_STACK":
        // Sync is stopped before the local edit and restarted in the finally block. The restart
        // therefore runs even if the edit throws, so an error cannot leave sync disabled.
        disableAndStopSync();
        try {
          final String oldStackName = extras.getString("old_stack");
          final String newStackName = extras.getString("new_stack");
          updateStack(info, oldStackName, newStackName);
          Intent intent2 = new Intent(
              "com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED");
          // The receiver needs the account and the new stack name to refresh its notebook list.
          Global.accountManager().putAccount(intent2, account);
          intent2.putExtra("stack_name", newStackName);
          ContextKt.sendEvernoteBroadcast(this, intent2);
        } catch (final Exception e) {
          LOGGER.error("Error in ACTION_SAVE_STACK()=", e);
        } finally {
          enableAndStartSync("Evernote service(2)," + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.MOVE_NOTE":
        disableAndStopSync();
        try {
          moveNote(account, extras.getString("guid"), extras.getString("notebook_guid"),
              extras.getString("title"), extras.getString("name"));
        } catch (final Exception e) {
          LOGGER.error("Error in moveNote()=", e);
        } finally {
          enableAndStartSync("Evernote service(4)," + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.UPDATE_NOTE_LOCATION":
        disableAndStopSync();
        try {
          LocationUtil.updateNoteLocation(account, extras.getString("guid"),
              extras.getBoolean("is_linked"),
              IntentUtil.getParcelable(extras, "position", Position.EMPTY),
              IntentUtil.getParcelable(extras, "address", Address.EMPTY));
        } catch (final Exception e) {
          LOGGER.error("Error in ACTION_UPDATE_NOTE_LOCATION:" + e);
        } finally {
          enableAndStartSync("Evernote service ACTION_UPDATE_NOTE_LOCATION ," + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.UPDATE_NOTE_TAGS":
        disableAndStopSync();
        try {
          String noteGuid = extras.getString("guid");
          String linkedNotebookGuid = extras
              .getString("linked_notebook_guid");
          List<String> oldTags = extras
              .getStringArrayList("old_tag_list");
          if (oldTags == null) {
            oldTags = Collections.emptyList();
          }
          List<String> newTags = extras
              .getStringArrayList("new_tag_list");
          if (newTags == null) {
            newTags = Collections.emptyList();
          }

          // The guid may be replaced here, and all later writes and the broadcast use the returned
          // value.
          noteGuid = getUpdatedGuid(account, noteGuid, 0);

          // The note is marked dirty and the save broadcast is sent only when the tag update
          // reports success.
          if (updateNoteTags(account, noteGuid, linkedNotebookGuid, oldTags, newTags)) {
            ContentValues STATE = new ContentValues();
            // Clean metadata is stashed before the row is marked dirty, for use by
            // NoteMergeManager. Its boolean says whether the note is in a linked notebook.
            NoteMergeManager.stashCleanMetadata(info.getAccount(), noteGuid, linkedNotebookGuid != null);
            // Linked-notebook notes live in a separate table, so the dirty flag has to go to the
            // table matching the note's origin.
            if (linkedNotebookGuid == null) {
              STATE.put("dirty", Boolean.TRUE);
              account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, STATE,
                  "guid=?", new String[]{noteGuid});
            } else {
              STATE.put("dirty", Boolean.TRUE);
              account.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, STATE,
                  "guid=?", new String[]{noteGuid});
            }
            ContextKt.sendEvernoteBroadcast(this,
                new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder().guid(noteGuid)
                    .user(info.getAccount())
                    .isTagsChanged(true).noteType(2).build());
          }
        } catch (Exception e) {
          LOGGER.error("Error in updateNoteTags()=", e);
        } finally {
          enableAndStartSync("Evernote service(3)," + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.DELETE_TAG":
        String tagGuid = extras.getString("tag_guid");
        // A missing guid returns before sync is touched, so there is no stop/start pair to
        // balance.
        if (tagGuid == null) {
          LOGGER.error("Delete tag called with no tag guid");
          return;
        }
        try {
          disableAndStopSync();
          BaseSession session = getSession(account);
          try {
            // A tag already absent on the server counts as deleted, and the local delete still
            // runs. Any other server error skips the local delete and goes to the outer catch.
            session.expungeTag(session.getSyncConnection(), tagGuid);
          } catch (EDAMNotFoundException e) {
            LOGGER.info("Tag not found on server");
          }
          account.tags().localDeleteTag(tagGuid);
          Intent deleteIntent = new Intent("com.obnevio.everconnection.action.TAG_DELETED");
          deleteIntent.putExtra("guid", tagGuid);
          // Sent as an ordered broadcast, so receivers run one after another.
          ContextKt.sendOrderedEvernoteBroadcast(this, deleteIntent);
        } catch (Exception e) {
          LOGGER.error("Error in delete tag", e);
        } finally {
          enableAndStartSync("Evernote service ACTION_DELETE_TAG, " + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.RENAME_TAG":
        String renameTagGuid = extras.getString("tag_guid");
        String newTagName = extras.getString("tag_name");
        // A missing guid or an empty name returns early, leaving sync untouched.
        if (renameTagGuid == null || TextUtils.isEmpty(newTagName)) {
          return;
        }
        try {
          disableAndStopSync();
          // The rename is applied locally only. The done broadcast goes out only when it reports
          // success.
          boolean result = account.tags().localRenameTag(renameTagGuid, newTagName);

          if (result) {
            Intent successIntent = new Intent("com.obnevio.everconnection.action.ACTION_TAG_RENAME_DONE");
            successIntent.putExtra("EXTRA_TAG_NAME", newTagName);
            successIntent.putExtra("guid", renameTagGuid);
            ContextKt.sendOrderedEvernoteBroadcast(this, successIntent);
          }
        } catch (Exception e) {
          LOGGER.error("Error in localRenameTag", e);
        } finally {
          enableAndStartSync("Evernote service ACTION_RENAME_TAG, " + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.CLEAR_CACHE":
        final boolean removeThumbnails = intent
            .getBooleanExtra("EXTRA_REMOVE_THUMBNAILS", false);
        ProviderUtils.clearCache(getApplicationContext(), info.getAccount(), removeThumbnails);
        break;
      case "com.obnevio.everconnection.action.CLEAR_HTML":
        ProviderUtils.clearAllHtml(info.getAccount());
        break;
      case "com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO":
        Global.features().sleepForHTTPTesting(5000);
        String inviteServiceUrl = null;
        String inviteToken = null;
        if (extras != null) {
          inviteServiceUrl = extras.getString("EXTRA_INVITE_SERVICE_URL", null);
          inviteToken = extras.getString("EXTRA_INVITE_TOKEN", null);
        }
        // The broadcast is the intent paired with the bootstrap info; the wrapper itself is not
        // used here.
        getBootstrapInfo(this, inviteServiceUrl, inviteToken)
            .subscribe(
                new Consumer<Pair<BootstrapSession.BootstrapInfoWrapper, Intent>>() {
                  @Override
                  public void accept(Pair<BootstrapSession.BootstrapInfoWrapper, Intent> pair)
                      throws Exception {
                    ContextKt.sendEvernoteBroadcast(EvernoteService.this, pair.getSecond());
                  }
                });
        break;
      case "com.obnevio.everconnection.action.LOG_OUT":
        // Defaults: return to the first page is true and account clearing is false unless the
        // caller sets them.
        boolean needBackToFirstPage = intent
            .getBooleanExtra("EXTRA_BACK_TO_FIRST_PAGE", true);
        boolean isAccountClear = intent
            .getBooleanExtra("EXTRA_ACCOUNT_CLEAR", false);
        logOut(account, needBackToFirstPage, isAccountClear);
        break;
      case "com.obnevio.everconnection.action.ACTION_UPDATE_BOOTSTRAP_INFO":
        updateBootstrapInfo(info);
        break;
      case "com.obnevio.everconnection.action.UPDATE_HEADERS":
        try {
          updateHeaders(account, intent.getExtras());
        } catch (Exception e) {
          LOGGER.error("Error in updateHeaders()=", e);
        } finally {
          enableAndStartSync("Evernote service(5)," + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.START_SEARCH_INDEXING":
        KeywordThreadManager.INSTANCE.startSearchIndex(
            intent.getBooleanExtra("EXTRA_DELAY", false),
            intent.getBooleanExtra("EXTRA_FORCED_RUN", false));
        break;
      case "com.obnevio.everconnection.action.PAUSE_SEARCH_INDEXING":
        KeywordThreadManager.INSTANCE.pauseSearchIndexThread();
        break;
      case "com.obnevio.everconnection.action.RESUME_SEARCH_INDEXING":
        KeywordThreadManager.INSTANCE.resumeSearchIndexThread(getApplicationContext());
        break;
      case "com.obnevio.everconnection.action.ACTION_CLEAR_SEARCH_CACHE":
        KeywordThreadManager.INSTANCE.clearSearchIndex(info.getAccount());
        break;
      case "com.obnevio.everconnection.action.STOP_SEARCH_INDEXING":
        KeywordThreadManager.INSTANCE.stopSearchIndex();
        break;
      case "com.obnevio.everconnection.action.REAUTHENTICATE":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload(extras);
          boolean clearPrefs = extras.getBoolean("clear_prefs", true);
          // A missing "userid" extra reads as 0, because that is the default of Bundle.getInt.
          reauthenticate(extras.getInt("userid"), payload, clearPrefs);
        }
        break;
      case "com.obnevio.everconnection.action.REAUTHENTICATE_FOR_EXPUNGE_USER":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload(extras);
          boolean clearPrefs = extras.getBoolean("clear_prefs", true);
          // Same as REAUTHENTICATE except for the trailing true flag.
          reauthenticate(extras.getInt("userid"), payload, clearPrefs, true);
        }
        break;
      case "com.obnevio.everconnection.action.EXPORT_RESOURCES":
        String guid = extras.getString("guid");
        boolean isLinked = extras.getBoolean("is_linked");
        String[] uris = extras.getStringArray("resource_uris");
        int[] lengths = extras.getIntArray("resource_lengths");
        // The resource_uris extra must be present; an empty array exports nothing. The lengths are
        // passed through unchecked.
        if (uris.length > 0) {
          exportResources(account, guid, isLinked, uris, lengths);
        }
        break;
      default:
        // no such action
        break;
    }
  }

  /**
   * Plain reauthentication: delegates with the fourth flag false, the same overload
   * REAUTHENTICATE_FOR_EXPUNGE_USER calls with true.
   */
  public final void reauthenticate(int userId, EvernoteSession.LoginPayload payload, boolean clearPrefs) {
    reauthenticate(userId, payload, clearPrefs, false);
  }
}
