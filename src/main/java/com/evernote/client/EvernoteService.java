/*
 * Runs account, login and note work as a job-intent service. Callers enqueue an Intent, and
 * onHandleWork matches its action string to a task: registration, login, reauthentication, logout,
 * tag or notebook edits, search indexing or resource export. Results go back as broadcasts whose
 * "status" extra reports the outcome. Login paths build an EvernoteSession through initSession and
 * cache it in the static sSessions map keyed by user id, or in sTwoFactorSession while a second
 * factor is pending. They then finish through finishLogin or finishReauth, which store account
 * data, activate the account and restart sync. Most local edits to notes, tags and stacks call
 * disableAndStopSync first and enableAndStartSync in a finally block, so sync is paused while rows
 * change and is restarted even after a failure.
 */
package com.evernote.client;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import com.evernote.AppComponent;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.data.Converter;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.android.room.types.sync.RemoteSource;
import com.evernote.android.room.types.sync.SyncMode;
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
import com.evernote.thrift.TException;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.upsell.UpSellPrefs;
import com.evernote.util.ChinaUtils;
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
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.util.ReferralTrackingReceiver;
import com.evernote.util.SystemUtils;
import com.evernote.util.ossupport.SyncHelper;
import ext.android.content.ContextKt;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.edam.userstore.UserStore;
import com.evernote.messages.EvernoteGCM;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.MessageManager;
import com.evernote.offlineSearch.KeywordThreadManager;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.CookieUtil;
import com.evernote.util.DateFormatterUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ossupport.AccountsHelper;
import com.obnevio.notebook.constant.NotebookConstant;
import com.obnevio.xgpush.common.XgPushController;
import ext.com.evernote.android.arch.dagger.component.ComponentsKt;
import android.os.Bundle;
import com.evernote.location.Address;
import com.evernote.location.LocationUtil;
import com.evernote.location.Position;
import com.evernote.notebook.CreateNotebookAction;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.IntentUtil;
import io.reactivex.functions.Consumer;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.User;
import com.evernote.model.WorkspaceModel;
import com.evernote.ui.helper.Row;
import com.evernote.util.GoogleIdUtil;
import org.json.JSONArray;
import com.evernote.android.collect.CollectImagesJobType;
import com.evernote.android.collect.CollectManager;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.TutorialManager;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView;
import com.evernote.util.FileUtils;
import com.evernote.util.PromoUtil;
import com.evernote.util.http.NetworkRestrictions;
import com.microsoft.appcenter.AppCenter;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;
import ext.android.content.ContextExtensionsKt;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Environment;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.thrift.transport.TTransportException;

/**
 * Service which runs user requests in the background and controls the synchronization service.
 */
public class EvernoteService extends EvernoteJobIntentService {

  public static final Logger LOGGER = Logger.getLogger("EvernoteService");

  /**
   * Holds the session whose login stopped at the second-factor step. The instance initSession sets
   * it when isTwoFactorInProgress is true. logIn reads its mUserId for the status 4 broadcast, and
   * completeTwoFactor uses it to submit the one-time code. getTwoFactorSession hands it out only
   * while the second factor is still pending.
   */
  public static EvernoteSession sTwoFactorSession = null;

  /**
   * onHandleWork switches on string literals rather than on these constants, so a value changed
   * here has to be changed in that switch as well, or the intent falls through to the default
   * case.
   */
  public static final String ACTION_LOG_IN = "com.obnevio.everconnection.action.LOG_IN";
  public static final String ACTION_START_CLEAR_CACHE = "com.obnevio.everconnection.action.LOG_IN";
  public static final String ACTION_CLEAR_CACHE = "com.obnevio.everconnection.action.CLEAR_CACHE";
  public static final String ACTION_CLEAR_HTML = "com.obnevio.everconnection.action.CLEAR_HTML";

  public static final String ACTION_DELETE_TAG = "com.obnevio.everconnection.action.DELETE_TAG";
  public static final String ACTION_MOVE_NOTE = "com.obnevio.everconnection.action.MOVE_NOTE";
  public static final String ACTION_RENAME_TAG = "com.obnevio.everconnection.action.RENAME_TAG";
  public static final String ACTION_SAVE_STACK = "com.obnevio.everconnection.action.SAVE_STACK";
  public static final String ACTION_SAVE_NOTEBOOK = "com.obnevio.everconnection.action.SAVE_NOTEBOOK";
  public static final String ACTION_UPDATE_NOTE_LOCATION = "com.obnevio.everconnection.action.UPDATE_NOTE_LOCATION";
  public static final String ACTION_UPDATE_NOTE_TAGS = "com.obnevio.everconnection.action.UPDATE_NOTE_TAGS";
  public static final String ACTION_UPDATE_HEADERS = "com.obnevio.everconnection.action.UPDATE_HEADERS";

  /**
   * These indexing actions map directly onto KeywordThreadManager calls in onHandleWork. START
   * reads EXTRA_DELAY and EXTRA_FORCED_RUN, RESUME passes the application context, and
   * ACTION_CLEAR_SEARCH_CACHE clears the index of the account resolved from the intent.
   */
  public static final String ACTION_RESUME_SEARCH_INDEX = "com.obnevio.everconnection.action.RESUME_SEARCH_INDEXING";
  public static final String ACTION_PAUSE_SEARCH_INDEX = "com.obnevio.everconnection.action.PAUSE_SEARCH_INDEXING";
  public static final String ACTION_START_SEARCH_INDEX = "com.obnevio.everconnection.action.START_SEARCH_INDEXING";
  public static final String ACTION_STOP_SEARCH_INDEX = "com.obnevio.everconnection.action.STOP_SEARCH_INDEXING";
  public static final String ACTION_CLEAR_SEARCH_CACHE = "com.obnevio.everconnection.action.ACTION_CLEAR_SEARCH_CACHE";

  /**
   * Handled by reauthenticate with the userid extra and a LoginPayload built from the extras. The
   * expunge variant further down uses the same extras but passes processException true, which
   * changes how the reply is sent.
   */
  public static final String ACTION_REAUTHENTICATE = "com.obnevio.everconnection.action.REAUTHENTICATE";

  public static final String ACTION_SETUP_USER = "com.obnevio.everconnection.action.SETUP_USER";
  
  /**
   * Carries two_factor_code, username, reauth, userid and token_payload into completeTwoFactor.
   * That method needs the session stored in sTwoFactorSession by the earlier login attempt.
   */
  public static final String ACTION_COMPLETE_TWO_FACTOR = "com.obnevio.everconnection.action.COMPLETE_TWO_FACTOR";
  
  /**
   * The REGISTER_RESULT reply has status 1 with an optional passwordUrl on success. On failure it
   * has status 0 with an error text, the email, and errorCodes when the server listed errors.
   */
  public static final String ACTION_REGISTER = "com.obnevio.everconnection.action.REGISTER";
  public static final String ACTION_REGISTER_RESULT = "com.obnevio.everconnection.action.REGISTER_RESULT";
  
  public static final String ACTION_GET_REGISTRATION_URLS = "com.obnevio.everconnection.action.GET_REGISTRATION_URLS";
  public static final String ACTION_GET_REGISTRATION_URLS_RESULT = "com.obnevio.everconnection.action.GET_REGISTRATION_URLS_RESULT";

  public static final String ACTION_GET_CAPTCHA = "com.obnevio.everconnection.action.GET_CAPTCHA";
  public static final String ACTION_GET_CAPTCHA_RESULT = "com.obnevio.everconnection.action.GET_CAPTCHA_RESULT";

  /**
   * The CHECK_USERNAME_RESULT reply has status 1 when the server answered HTTP 200 and status 0
   * with a mapped message for other HTTP codes. Status 2 carries the exception text. Each reply
   * also carries the username.
   */
  public static final String ACTION_CHECK_USERNAME = "com.obnevio.everconnection.action.CHECK_USERNAME";
  public static final String ACTION_CHECK_USERNAME_RESULT = "com.obnevio.everconnection.action.CHECK_USERNAME_RESULT";

  public static final String ACTION_GET_VERIFY_CODE = "com.obnevio.everconnection.action.GET_VERIFY_CODE";

  /**
   * The RESET_PASSWORD_RESULT reply has status 1 on success and status 0 with one line per server
   * error. Status 3 with a generic text is sent when the request threw.
   */
  public static final String ACTION_RESET_PASSWORD = "com.obnevio.everconnection.action.RESET_PASSWORD";
  public static final String ACTION_RESET_PASSWORD_RESULT = "com.obnevio.everconnection.action.RESET_PASSWORD_RESULT";

  // OpenId login
  public static final String ACTION_LOG_IN_OPENID = "com.obnevio.everconnection.action.LOG_IN_OPENID";
  /**
   * LOG_IN_PREP runs loginPrep, which stops indexing and waits for sync before replying with the
   * ordered LOG_IN_PREP_DONE broadcast.
   */
  public static final String ACTION_LOG_IN_PREP = "com.obnevio.everconnection.action.LOG_IN_PREP";
  public static final String ACTION_LOG_IN_PREP_DONE = "com.obnevio.everconnection.action.LOG_IN_PREP_DONE";

  /**
   * Built by the static exportResources together with the note guid, the linked flag, the resource
   * uris and the optional lengths. It is consumed by the EXPORT_RESOURCES case of onHandleWork.
   */
  public static final String ACTION_EXPORT_RESOURCES = "com.obnevio.everconnection.action.EXPORT_RESOURCES";

  /**
   * The result action of getBootstrapInfo carries status 1 only when a bootstrap wrapper was
   * obtained. Invite lookups add MSG_INVITE_INFO_EXTRA or EXTRA_GET_INVITATION_ERROR.
   */
  public static final String ACTION_GET_BOOTSTRAP_INFO = "com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO";
  public static final String ACTION_GET_BOOTSTRAP_INFO_RESULT = "com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO_RESULT";
  public static final String ACTION_UPDATE_BOOTSTRAP_INFO = "com.obnevio.everconnection.action.ACTION_UPDATE_BOOTSTRAP_INFO";
  public static final String ACTION_UPDATE_BOOTSTRAP_INFO_RESULT = "com.obnevio.everconnection.action.ACTION_UPDATE_BOOTSTRAP_INFO_RESULT";
  public static final String ACTION_DONE_CLEAR_CACHE = "com.obnevio.everconnection.action.LOG_IN";

  public static final String ACTION_REAUTHENTICATE_FOR_EXPUNGE_USER = "com.obnevio.everconnection.action.REAUTHENTICATE_FOR_EXPUNGE_USER";

  // number of people have registered with this mobile number reached limit
  public static final String ACTION_MOBILE_REG_OTP_REACHED_LIMIT = "ACTION_MOBILE_REG_OTP_REACHED_LIMIT";
  public static final String ACTION_MOBILE_REG_OTP_TOO_OFTEN = "ACTION_MOBILE_REG_OTP_TOO_OFTEN";

  public static final String SUPPORT_URL = "/contact/support/";

  /**
   * Extra key for the server's setPasswordUrl value, added to a successful REGISTER_RESULT only
   * when the answer contains it.
   */
  public static final String RESULT_PASSWORD_URL = "passwordUrl";

  /**
   * Extra key used on failed REGISTER_RESULT broadcasts, where it holds the server error codes by
   * index. It is also used on failed SETUP_USER broadcasts, where it holds each error's
   * "parameter" value.
   */
  public static final String RESULT_ERROR_CODES = "errorCodes";

    /**
     * Caches connected sessions by user id. getSession and the instance initSession fill it,
     * completeTwoFactor adds sessions that passed the second factor, and logOut removes the entry
     * of the departing user.
     */
    public static Map<Integer, EvernoteSession> sSessions = new HashMap<Integer, EvernoteSession>();

  public static final String EXTRA_REAUTH = "reauth";
  
  /**
   * EXTRA_DELAY and EXTRA_FORCED_RUN default to false and are passed to startSearchIndex.
   * EXTRA_REMOVE_THUMBNAILS also defaults to false and decides whether CLEAR_CACHE drops
   * thumbnails.
   */
  public static final String EXTRA_DELAY = "EXTRA_DELAY";
  public static final String EXTRA_REMOVE_THUMBNAILS = "EXTRA_REMOVE_THUMBNAILS";

  public static final String EXTRA_FORCED_RUN = "EXTRA_FORCED_RUN";

  /**
   * In the LOG_OUT case this becomes logOut's userDismiss argument. That argument selects
   * removeAccount(id, true) and keeps the user id out of PERSISTED_LOGGED_OUT_USERS.
   */
  public static final String EXTRA_ACCOUNT_CLEAR = "EXTRA_ACCOUNT_CLEAR";

  public static final String EXTRA_TAG_NAME = "tag_name";
  public static final String EXTRA_TAG_GUID = "tag_guid";

  /**
   * Read by UPDATE_NOTE_TAGS as ArrayLists of names. A missing list is replaced by an empty list,
   * so a missing old list means every wanted tag is treated as new.
   */
  public static final String EXTRA_NEW_TAG_LIST = "new_tag_list";
  public static final String EXTRA_OLD_TAG_LIST = "old_tag_list";

  /**
   * Old and new stack names for SAVE_STACK. The new name may be null, which updateStack writes
   * without validation.
   */
  public static final String EXTRA_NEW_STACK = "new_stack";
  public static final String EXTRA_OLD_STACK = "old_stack";

  /**
   * Parcelable Position and Address for UPDATE_NOTE_LOCATION. When absent they default to
   * Position.EMPTY and Address.EMPTY.
   */
  public static final String EXTRA_POSITION = "position";

  public static final String EXTRA_REGISTRATION_URL = "register_url";
  public static final String EXTRA_URL = "url";

  /**
   * The uri array is required by EXPORT_RESOURCES. The lengths array is optional, and when it is
   * absent the export measures each resource before it starts.
   */
  public static final String EXTRA_RESOURCE_URIS = "resource_uris";
  public static final String EXTRA_RESOURCE_LENGTHS = "resource_lengths";

  /**
   * Defaults to true in onHandleWork, so logIn and reauthenticate call clearPrefs unless the
   * sender sets it to false.
   */
  public static final String EXTRA_CLEAR_PREFS = "clear_prefs";

  /**
   * Defaults to true and is passed as logOut's isVoluntary argument. That argument controls the
   * LOGOUT_DONE.V2 broadcast and what Login records about the logout.
   */
  public static final String EXTRA_BACK_TO_FIRST_PAGE = "EXTRA_BACK_TO_FIRST_PAGE";

  /**
   * EXTRA_NOTE_ID and EXTRA_NOTEBOOK_GUID both map to "guid", so a single intent can carry only
   * one of them. The action decides whether the value names a note or a notebook.
   */
  public static final String EXTRA_NOTE_ID = "guid";

  public static final String EXTRA_NOTEBOOK_GUID = "guid";
  public static final String EXTRA_NOTEBOOK_STACK = "stack";
  public static final String EXTRA_NOTEBOOK_NAME = "name";
  /**
   * Shares the key "is_linked" with EXTRA_IS_LINKED. SAVE_NOTEBOOK reads it as the linked-notebook
   * flag, and EXPORT_RESOURCES reads it as the note's linked flag.
   */
  public static final String EXTRA_NOTEBOOK_IS_LINKED = "is_linked";
  public static final String EXTRA_NOTEBOOK_IS_BUSINESS = "is_business";
  public static final String EXTRA_NOTEBOOK_MAKE_OFFLINE = "offline";
  
  public static final String EXTRA_LINKED_NOTEBOOK_GUID = "linked_notebook_guid";

  /**
   * MOVE_NOTE reads this as the destination notebook of the note named by "guid".
   */
  public static final String EXTRA_NOTEBOOK_ID = "notebook_guid";

  /**
   * Workspace guid for SAVE_NOTEBOOK. It is passed to business notebook creation and to
   * updateNotebook.
   */
  public static final String EXTRA_WORKSPACE = "workspace";
  public static final String EXTRA_AUTO_REGISTER = "auto_register";
  public static final String EXTRA_USERNAME = "username";
  public static final String EXTRA_EMAIL = "email";
  public static final String EXTRA_PASSWORD = "password";
  public static final String EXTRA_VERIFY_CODE = "verify_code";

  public static final String EXTRA_NAME = "name";
  public static final String EXTRA_TITLE = "title";
  public static final String EXTRA_ADDRESS = "address";
  public static final String EXTRA_PORT = "port";

  public static final String EXTRA_BOB_AUTH_TOKEN = "bob_auth_token";
  public static final String EXTRA_WECHAT_AUTH_TOKEN = "wechat_auth_token";
  public static final String EXTRA_CMIC_AUTH_TOKEN = "cmic_auth_token";
  public static final String EXTRA_YX_AUTH_TOKEN = "yx_auth_token";

  // two factor auth
  public static final String EXTRA_TWO_FACTOR_HINT = "two_factor_hint";
  public static final String EXTRA_TWO_FACTOR_CODE = "two_factor_code";
  public static final String EXTRA_IS_LINKED = "is_linked";

  public static final String EXTRA_OAUTH_CALLBACK_URL = "oauth_callback_url";

  public static final String EXTRA_AUTHORIZATION_URL = "authorization_url";

  public static final String EXTRA_USERID = "userid";

  public static final String EXTRA_FREE_MEM = "free_mem";
  public static final String EXTRA_TOTAL_MEM = "total_mem";

  /**
   * Filled from the "version" field of the registration URL answer in getRegistrationUrls.
   */
  public static final String EXTRA_CLIENT_VERSION = "client_version";

  /**
   * "captcha" holds the image bytes in GET_CAPTCHA_RESULT. "captcha_url" is sent out by
   * getRegistrationUrls and read back by the GET_CAPTCHA case.
   */
  public static final String EXTRA_CAPTCHA = "captcha";
  public static final String EXTRA_CAPTCHA_URL = "captcha_url";

  // OpenID
  public static final String EXTRA_OPENID_PAYLOAD = "EXTRA_OPENID_PAYLOAD";
  public static final String EXTRA_BOOTSTRAP_PROFILE_NAME = "bootstrap_profile_name";
  /**
   * Open-id token payload. It is forwarded in the status 4 login broadcast and read back from
   * COMPLETE_TWO_FACTOR, so the association can happen after the second factor.
   */
  public static final String EXTRA_TOKEN_PAYLOAD = "token_payload";

  public static final String EXTRA_OPENID_SERVICEPROVIDER = "EXTRA_OPENID_SERVICEPROVIDER";
  public static final String EXTRA_OPENID_TERMS = "EXTRA_OPENID_TERMS";
  /**
   * When set on a REGISTER intent, the service first tries to log in with the open-id payload and
   * registers only if that attempt returns false.
   */
  public static final String EXTRA_OPENID_REGISTER = "EXTRA_OPENID_REGISTER";

  // invites
  public static final String EXTRA_INVITE_TOKEN = "EXTRA_INVITE_TOKEN";
  /**
   * Invite service url and token passed to getBootstrapInfo. Both must be non-empty for the invite
   * lookup to run.
   */
  public static final String EXTRA_INVITE_SERVICE_URL = "EXTRA_INVITE_SERVICE_URL";
  // hints for mobile user
  public static final String EXTRA_MOBILE_NUMBER = "mobile_number";
  public static final String EXTRA_NEW_USER = "newuser";

  // case-insensitive tag name order
  public static Comparator<String> mTagComparator = new Comparator<String>() {
    // Compares lowercased copies, so "Work" and "work" compare as 0 and "apple" sorts before
    // "Banana". updateNoteTags sorts and binary-searches with this comparator, which requires that
    // both steps use the same ordering. toLowerCase uses the default locale, and a null element
    // throws.
    public int compare(String s1, String s2) {
      return s1.toLowerCase().compareTo(s2.toLowerCase());
    }
  };
  /**
   * Plural formatter taken from its component in onCreate and used by notifyOnScanCompleted for
   * the export toasts.
   */
  public Plurr mPlurr;
  /**
   * True on internal builds. It gates the timestamp debug logs in logOut, register, logIn and
   * finishLogin.
   */
  public static final boolean DEBUG = Global.features().isInternalBuild();

  /**
   * Associates an OpenId with the session's account.
   */
  public static void associateOpenId(@NonNull EvernoteSession session, @NonNull String openId) throws Exception {
    // Passes true for showSuccessMessage, so a successful association also sets
    // OPENID_SHOW_ASSOCIATE_SUCCESS.
    associateOpenId(session, openId, true);
  }

  /**
   * Link a tag to a note
   * 
   * @param noteGuid
   * @param tagName
   */
  public static void createLinkedNoteTag(AppAccount account, String noteGuid, String tagName, String linkedNotebookGuid, boolean isBusiness) {
    // Look for matching tag
    Cursor c = null;
    // Stays null when no row matched or the lookup threw, because the catch below discards the
    // exception. A null guid then leads to the create-or-return step.
    String tagGuid = null;
    try {
      if (isBusiness) {
        c = account.getQueryHelper().query(EvernoteContract.BusinessTags.CONTENT_URI, new String[] { "linked_tags_table.guid",
            "linked_tags_table.name", "linked_tags_table.usn",
            "linked_tags_table.parent_guid" }, "lower(linked_tags_table.name) = lower(?)", new String[]{tagName.toLowerCase()},
            null);
      } else {
        c = account.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI, new String[] { "linked_tags_table.guid",
            "linked_tags_table.name", "linked_tags_table.usn",
            "linked_tags_table.parent_guid" },
            "lower(linked_tags_table.name) = lower(?) AND linked_notebook_guid = ?", new String[]{tagName.toLowerCase(), linkedNotebookGuid}, null);
      }
      // The first matching row supplies the guid. A null cursor or an empty result leaves tagGuid
      // null.
      if (c != null && c.moveToFirst()) {
        tagGuid = c.getString(0);
      }
    } catch (Exception e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }

    if (tagGuid == null) {
      // A new tag is created here only for business notes. For other linked notebooks an unknown
      // name is logged and the method returns without linking anything.
      if (!isBusiness) {
        LOGGER.error("We don't support adding tags to linked notebooks");
        return;
      }

      // Add a new tag
      tagGuid = Evernote.generateGuid();
      // The new tag row is dirty with usn 0 and a client-generated guid, the same markers the
      // other new-row builders in this class use for unsynced rows.
      ContentValues cv = new ContentValues();
      cv.put("dirty", true);
      cv.put("guid", tagGuid);
      cv.put("name", tagName);
      // The linked_notebook_guid column receives the account's numeric business id, and id_type is
      // set to 1.
      int businessId = account.info().getBusinessId();
      cv.put("linked_notebook_guid", businessId);
      cv.put("id_type", 1);
      cv.put("usn", 0);
      account.getWriteHelper().insert(EvernoteContract.LinkedTags.CONTENT_URI, cv);
    }

    // Need to add the note tag
    try {
      // The note is linked to the tag only when no row with the same note, tag and
      // linkedNotebookGuid exists, so repeated calls add no duplicate links. A null cursor is
      // treated as no row.
      Uri uri = EvernoteContract.LinkedNoteTags.CONTENT_URI;
      c = account.getQueryHelper().query(uri, new String[] { "note_guid" },
            "note_guid=? AND tag_guid=? AND linked_notebook_guid=?", new String[]{noteGuid, tagGuid, linkedNotebookGuid}, null);
      if (c == null || c.getCount() == 0) {
        ContentValues cv = new ContentValues();
        cv.put("note_guid", noteGuid);
        cv.put("tag_guid", tagGuid);
        cv.put("linked_notebook_guid", linkedNotebookGuid);
        account.getWriteHelper().insert(uri, cv);
      }
    } catch (Exception e) {
      LOGGER.error("Failed to add tag to note", e);
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Link a tag to a note
   * 
   * @param noteGuid
   * @param tagName
   */
  public static void createNoteTag(AppAccount account, String noteGuid, String tagName) {
    // Look for matching tag
    Cursor c = null;
    // Null after a miss or after a query error swallowed by the empty catch. In both cases a new
    // tag row is created below.
    String tagGuid = null;
    try {
      // lower() on both sides makes the match case-insensitive, so an existing "Work" is reused
      // when "work" is requested.
      c = account.getQueryHelper().query(EvernoteContract.Tags.CONTENT_URI, new String[] { "guid", "name" }, "lower(name)=lower(?)", new String[]{tagName}, null);
      if (c != null && c.moveToFirst()) {
        tagGuid = c.getString(c.getColumnIndex("guid"));
      }
    } catch (Exception e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }

    // A missing tag is created as a dirty row with usn 0 and a generated guid before it is linked
    // to the note.
    if (tagGuid == null) {
      // Add a new tag
      tagGuid = Evernote.generateGuid();
      ContentValues cv = new ContentValues();
      cv.put("dirty", true);
      cv.put("guid", tagGuid);
      cv.put("name", tagName);
      cv.put("usn", 0);
      account.getWriteHelper().insert(EvernoteContract.Tags.CONTENT_URI, cv);
    }

    // Need to add the note tag
    try {
      // The link is inserted only when this note and tag pair is absent, so calling twice with the
      // same name leaves one link.
      Uri uri = EvernoteContract.NoteTags.CONTENT_URI;
      c = account.getQueryHelper().query(uri, new String[] { "note_guid" }, "note_guid=? AND tag_guid=?",
          new String[]{noteGuid, tagGuid}, null);
      if (c == null || c.getCount() == 0) {
        ContentValues cv = new ContentValues();
        cv.put("note_guid", noteGuid);
        cv.put("tag_guid", tagGuid);
        account.getWriteHelper().insert(uri, cv);
      }
    } catch (Exception e) {
      LOGGER.error("exception while adding note tag", e);
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  /**
   * Unlink a tag from a note
   * 
   * @param noteGuid
   * @param tagName
   */
  public static void deleteLinkedNoteTag(AppAccount account, String noteGuid, String tagName) {
    // Look for matching tag
    Cursor c = null;
    String tagGuid = null;
    try {
      // Matches the name exactly (name=?) with no notebook filter, unlike the lower() matching
      // used when tags are created. The first matching row decides which tag is unlinked.
      c = account.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI, new String[] { "guid" }, "name=?", new String[]{tagName}, null);
      if (c != null && c.moveToFirst()) {
        tagGuid = c.getString(0);
      }
    } catch (Exception e) {
      LOGGER.error("deleteLinkedNoteTag", e);
    } finally {
      if (c != null) {
        c.close();
      }
    }

    // Nothing happens when no tag has that name. Otherwise only the link between this note and the
    // tag is deleted, and the tag row itself stays.
    if (tagGuid != null) {
      account.getDeleteHelper().delete(EvernoteContract.LinkedNoteTags.CONTENT_URI, "note_guid=? AND tag_guid=?",
          new String[]{noteGuid, tagGuid});
    }
  }

  /**
   * Unlink a tag from a note
   * 
   * @param noteGuid
   * @param tagName
   */
  public static void deleteNoteTag(AppAccount account, String noteGuid, String tagName) {
    // Look for matching tag
    Cursor c = null;
    String tagGuid = null;
    try {
      // Exact-name lookup with no catch block, so a query exception reaches the caller after the
      // finally closes the cursor.
      c = account.getQueryHelper().query(EvernoteContract.Tags.CONTENT_URI, new String[] { "guid" }, "name=?", new String[]{tagName}, null);
      if (c != null && c.moveToFirst()) {
        tagGuid = c.getString(0);
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }

    // Removes only the note-tag link; the tag row remains in the Tags table.
    if (tagGuid != null) {
      account.getDeleteHelper().delete(EvernoteContract.NoteTags.CONTENT_URI, "note_guid=? AND tag_guid=?",
          new String[]{noteGuid, tagGuid});
    }
  }

  /**
   * Disable sync and wait for SyncService to stop
   */
  public static synchronized void disableAndStopSync() {
    // Disable sync
    SyncService.disableSyncTemporarily(true);
    // Counts polls so the progress log fires on the first pass and then once every 50 polls, about
    // every 2.5 seconds at 50 ms per wait.
    int i = 0;
    LOGGER.debug("disableAndStopSync(): start wait");
    // Wait for syncing to finish
    while (SyncService.isSyncing() && SyncService.isSyncDisabledTemporarily()) {
      try {
        // Waits on the class monitor, which this static synchronized method holds. wait releases
        // the monitor for up to 50 ms, so other static synchronized methods of the class can run
        // meanwhile. Interruptions are swallowed and polling continues.
        EvernoteService.class.wait(50);
        if ((i++ % 50) == 0) {
          LOGGER.debug("disableAndStopSync(): waiting");
        }
      } catch (InterruptedException e) {
      }
    }
    LOGGER.debug("disableAndStopSync(): done");
  }

  /**
   * Enable sync and start SyncService again
   */
  public static synchronized void enableAndStartSync(String reason) {
    // Enable sync
    Pref.DISABLE_SYNC_TEMPORARILY.clear();
    // Start sync service
    SyncService.startSync(Evernote.getEvernoteApplicationContext(), new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), reason);
  }

  /**
   * Puts the intent on this service's work queue through the base class enqueue. The work later
   * arrives in onHandleWork.
   */
  public static void enqueue(Intent intent) {
    enqueue(EvernoteService.class, intent);
  }

  /**
   * Exports a single resource of a note.
   * 
   * @param account
   *          account the resource belongs to
   * @param resUri
   *          uri of the resource
   * @param noteGuid
   *          guid of the note
   * @param inTeams
   *          true if the note is in a linked notebook
   * @return the export intent if storage permission still has to be granted, otherwise null after the export was started
   */
  @CheckResult
  public static Intent exportResource(AppAccount account, String resUri, String noteGuid, boolean inTeams) {
    // Wraps the single uri in a one-element array and passes null lengths, so the export measures
    // the resource size itself.
    return exportResources(account, new String[] { resUri }, noteGuid, inTeams, null);
  }

  /**
   * Exports resources of a note.
   * 
   * @param account
   *          account the resources belong to
   * @param resUri
   *          uris of the resources
   * @param noteGuid
   *          guid of the note
   * @param inTeams
   *          true if the note is in a linked notebook
   * @param resourceSizes
   *          optional lengths of the resources
   * @return the export intent if storage permission still has to be granted, otherwise null
   */
  @CheckResult
  public static Intent exportResources(AppAccount account, String[] resUri, String noteGuid, boolean inTeams, int[] resourceSizes) {
    // A null or empty uri array returns null, which is the same value returned after a successful
    // start.
    if (resUri == null || resUri.length == 0) {
      LOGGER.error("exportResources - array of URIs is null or empty; aborting export");
      return null;
    }
    Intent server = new Intent();
    server.setAction(EvernoteService.ACTION_EXPORT_RESOURCES);
    server.putExtra(EvernoteService.EXTRA_NOTE_ID, noteGuid);
    server.putExtra(EvernoteService.EXTRA_NOTEBOOK_IS_LINKED, inTeams);
    server.putExtra(EvernoteService.EXTRA_RESOURCE_URIS, resUri);
    // The account is written into the intent so onHandleWork resolves the same account through
    // getAccountOrActive.
    Global.accountManager().putAccount(server, account);
    // Lengths are added only when the array is non-empty. Without them the export measures each
    // resource before starting.
    if (resourceSizes != null && resourceSizes.length > 0) {
      server.putExtra(EvernoteService.EXTRA_RESOURCE_LENGTHS, resourceSizes);
    }
    // Without storage permission, the permission is requested asynchronously and the prepared
    // intent is returned unsent, so it can be queued later through exportResources(Intent). With
    // permission, the intent is queued at once and null is returned.
    if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
      PermissionManager.instance().askForPermissionAsync(Permission.STORAGE);
      return server;
    } else {
      exportResources(server);
      return null;
    }
  }

  public static Maybe<Pair<BootstrapInfoWrapper, Intent>> getBootstrapInfo(@NonNull Context context,
      @Nullable String inviteeServiceUrl, @Nullable String inviteeToken) {

    // When data usage must be blocked, the Maybe completes empty and a subscriber such as
    // onHandleWork sends no result broadcast.
    if (ChinaUtils.needToBlockDataUsage(context)) {
      return Maybe.empty();
    }

    // fromCallable defers the network work until subscription. Because no scheduler is set here,
    // the work runs on the subscribing thread, which in onHandleWork is the service worker.
    return Maybe.fromCallable(new Callable<Pair<BootstrapInfoWrapper, Intent>>() {

      @Override
      public Pair<BootstrapInfoWrapper, Intent> call() throws Exception {
        // Collects status, error and invite extras. It is returned in the Pair even when the
        // bootstrap failed, so the caller can broadcast the failure.
        Intent result = new Intent("com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO_RESULT");
        BootstrapInfoWrapper bootstrapInfoWrapper = null;

        final Login loginHelper = Login.getInstance();
        try {
          // After a successful bootstrap call, split testing and billing are told about it and
          // VERSION_UNSUPPORTED is cleared, in that order. An exception skips the remaining steps
          // of this block.
          bootstrapInfoWrapper = new BootstrapSession().getBootstrapInfo();
          LOGGER.debug("getBootstrapInfo(): getting SplitTesting instance");
          SplitTesting.getInstance().onBootstrap();

          LOGGER.debug("getBootstrapInfo(): got SplitTesting instance");
          BillingUtil.onBootstrap();

          Pref.VERSION_UNSUPPORTED.clear();

        } catch (ClientUnsupportedException e) {
          // An unsupported client records that state and notifies the user but adds no error
          // extra. The broadcast then shows status 0 without an error string.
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
            // The invite is resolved against the service host of the first bootstrap profile. An
            // empty profile list makes get(0) throw, and the generic catch below handles it.
            result.putExtra("MSG_INVITE_INFO_EXTRA",
                RegistrationUtil.getMessageInviteInfo(inviteServiceHost, inviteeToken));
          } catch (EDAMNotFoundException e) {
            LOGGER.error("error while getting invite", e);
            result.putExtra("error", e.toString());
            result.putExtra("status", 0);
            // EXTRA_GET_INVITATION_ERROR is 1 when the invite was not found, 0 when the network is
            // unreachable and 2 for any other failure. These early returns skip
            // setLastBootstrapInfoWrapper.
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

        // Only a non-null wrapper yields status 1 and becomes Login's last bootstrap info, which
        // finishLogin later reads for the bootstrap server url.
        if (bootstrapInfoWrapper != null) {
          result.putExtra("status", 1);
          loginHelper.setLastBootstrapInfoWrapper(bootstrapInfoWrapper);
        } else {
          result.putExtra("status", 0);
        }

        return new Pair<>(bootstrapInfoWrapper, result);
      }

    });
  }

  /**
   * Builds the row for a new business linked notebook owned by the account's business vault user.
   * The business ids and URLs are copied from the account info.
   */
  public static ContentValues getNewBusinessNotebookContentValues(String name, String stack, AppAccount account,
      boolean isAll) {

    final ContentValues values = new ContentValues();
    // Two fresh guids: one for the linked-notebook row itself and one for the notebook it refers
    // to.
    values.put("guid", Evernote.generateGuid());
    values.put("notebook_guid", Evernote.generateGuid());
    values.put("share_name", name);
    values.put("user_name", account.info().getBusinessName());
    values.put("linked_update_count", 0);
    values.put("dirty", true);
    // sync_mode is written twice. ContentValues.put replaces the value, so the later put chosen by
    // isAll is the one that is stored.
    values.put("sync_mode", SyncMode.META.getValue());

    values.put("business_id", account.info().getBusinessId());
    values.put("stack", stack);
    values.put("user_id", account.info().getBusinessVaultUserId());

    values.put("shard_id", account.info().getBusinessShardId());
    values.put("notestore_url", account.info().getBusinessNoteStoreUrl());
    values.put("web_prefix_url", account.info().getBusinessWebApiUrlPrefix());
    values.put("uploaded", 0);
    // New notebooks get the owner's default restriction value, stored in the permissions column.
    values.put("permissions",
        LinkedNotebookRestrictionsUtil.getOwnerDefaultNotebookRestrictionsDBValue());
    values.put("usn", 0);

    // isAll true gives SyncMode.ALL with downloaded true, and false gives SyncMode.META with
    // downloaded false.
    values.put("sync_mode", isAll ? SyncMode.ALL.getValue() : SyncMode.META.getValue());
    values.put("downloaded", isAll);

    values.put("remote_source", RemoteSource.BUSINESS.getValue());

    // starting from usn 0
    values.put("notebook_usn", 0);

    return values;
  }

  public static ContentValues getNewNotebookContentValues(String name, String stack, boolean canEdit) {
    final ContentValues values = new ContentValues();
    // A generated guid, usn 0 and dirty true describe a new local row. canEdit sets both offline
    // and downloaded, and published starts false.
    values.put("guid", Evernote.generateGuid());
    values.put("name", name);
    values.put("usn", 0);
    values.put("dirty", true);
    values.put("deleted", false);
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
    // Uses the application context and the account's info. See getSession(Context, AppAccountInfo)
    // for the caching and refresh rules.
    return getSession(Evernote.getEvernoteApplicationContext(), account.info());
  }

  public static synchronized EvernoteSession getTwoFactorSession() throws IllegalAccessException {
    // Throws unless a two-factor login is pending, so a session left over from a completed attempt
    // is not handed out.
    if (sTwoFactorSession == null || !sTwoFactorSession.isTwoFactorInProgress()) {
      throw new IllegalAccessException("Two Factor not in progress");
    }
    return sTwoFactorSession;
  }

  @Nullable
  public static String getUpdatedGuid(@Nullable AppAccount account, @Nullable String guid, int minUsn) {
    // A null guid returns null without running a query.
    if (guid == null) {
      return null;
    }

    String newGuid;

    try {
      // Looks up the GuidUpdates row for this old guid with usn at least minUsn and returns its
      // new_guid, or the input when nothing matches. For example, old "A" mapped to "B" yields
      // "B", while an unmapped "C" yields "C". Callers in this class pass 0 for minUsn.
      newGuid = ENQueryBuilder.qh(EvernoteContract.GuidUpdates.CONTENT_URI)
          .projection("new_guid")
          .selection("old_guid=? AND usn>=?")
          .selectionArgs(guid, String.valueOf(minUsn))
          .fetch(account)
          .toValue(Converter.STRING)
          .orElse(guid);
    } catch (Exception e) {
      // A query failure falls back to the given guid, so callers continue with the guid they
      // passed in.
      LOGGER.error("Exception while querying for updated guid", e);
      newGuid = guid;
    }

    return newGuid;
  }

  public static String getUserExceptionMessage(Context context, EDAMUserException e, boolean isNsso) {
    // The parameter names the field or condition the server flagged. Together with the error code
    // it selects one string resource.
    String parameter = e.getParameter();
    int message;
    switch (e.getErrorCode()) {
      // AUTH_EXPIRED with the "password" parameter yields the expired-password text. Any other
      // parameter yields the generic sign-in issue.
      case AUTH_EXPIRED:
        // For AUTH_EXPIRED, INVALID_AUTH, BAD_DATA_FORMAT and PERMISSION_DENIED, a null
        // e.getParameter() falls back to the default message.
        if ("password".equals(parameter)) {
          message = R.string.invalid_auth_password_expired_non_en;
          break;
        }
        message = R.string.sign_in_issue;
        break;
      case INVALID_AUTH:
      case BAD_DATA_FORMAT:
        // INVALID_AUTH and BAD_DATA_FORMAT share this table. For example, INVALID_AUTH with
        // "password" yields invalid_password, and ServiceLevel.Business yields the
        // something-went-wrong text.
        switch (parameter == null ? "" : parameter) {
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
        // PERMISSION_DENIED separates three cases: too many failures, a deactivated user and a
        // disabled business user. Other parameters yield the generic sign-in text.
        switch (parameter == null ? "" : parameter) {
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
        // The three open-id association codes get their specific texts only when isNsso is true.
        // Ordinary logins see the generic sign-in issue instead.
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
    // Stores a fixed marker in VERSION_UNSUPPORTED. Successful session creation and bootstrap
    // updates in this class clear it again.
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
    // The service URLs come from the stored account info. The notestore URL and the web prefix
    // must be present for the token path below.
    String serviceUrl = accountInfo.getServiceUrl();
    String notebookUrl = accountInfo.getNotestoreUrl();
    String webPrefix = accountInfo.getWebPrefixUrl();
    String messageStoreUrl = accountInfo.getMessageStoreUrl();
    String userStoreWebSocketUrl = accountInfo.getUserWebSocketUrl();

    EvernoteSession session;
    // MOVE_TO_XAUTH selects a one-time exchange of the saved username and password for a token,
    // instead of connecting with the stored token.
    boolean moveToXauth = Pref.MOVE_TO_XAUTH.getValue();

    LOGGER.debug("EvernoteSession()::Creating new session::moveToXAuth=" + moveToXauth);

    if (moveToXauth) {
      // Use the saved credentials to get a new session
      String username = accountInfo.getUsername();
      String password = accountInfo.getPassword();
      // Missing credentials raise an auth-error notification and INVALID_AUTH without attempting a
      // connection.
      if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
        NotificationUtil.notifyAuthError(context, accountInfo.getAccount());
        throw new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
      }

      // Connect using xauth to get an authentication token
      try {
        // Builds the session from the username and password, with host and serviceRoot passed
        // through as given.
        LoginPayload lp = new LoginPayload().setUsername(username).setPassword(password);
        session = new EvernoteSession(lp, serviceUrl, host, serviceRoot);

        Pref.VERSION_UNSUPPORTED.clear();

        // Store the new authentication token
        Pref.MOVE_TO_XAUTH.clear();
        // After the exchange, the flag is cleared, the new token is stored and the saved password
        // is dropped, so later calls take the token path.
        accountInfo.setAuthToken(session.getAuthenticationToken());
        accountInfo.clearSavedPassword();
      } catch (ClientUnsupportedException e) {
        handleVersionUnsupported(context);
        // The version state is recorded first, then the exception is rethrown so the caller still
        // sees the failure.
        throw e;
      }
    } else {
      // Without a token, notestore URL or web prefix the account cannot connect. The user is
      // notified, a RevokedAuthTokenJob alarm is set for the account and INVALID_AUTH is thrown.
      if (TextUtils.isEmpty(accountInfo.getAuthToken()) ||
          TextUtils.isEmpty(notebookUrl) ||
          TextUtils.isEmpty(webPrefix)) {
        NotificationUtil.notifyAuthError(context, accountInfo.getAccount());
        RevokedAuthTokenJob.setAlarm(accountInfo.getAccount());
        throw new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
      } else {
        try {
          // Token path: connects with the stored token and URLs. A user exception is handed to
          // SyncService.handleAuthError before being rethrown, and an unsupported client is
          // handled as in the xauth path.
          session = new EvernoteSession(serviceUrl, accountInfo.getAccount(), notebookUrl,
              webPrefix, userStoreWebSocketUrl, messageStoreUrl);
          Pref.VERSION_UNSUPPORTED.clear();
        } catch (EDAMUserException authEx) {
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

  /**
   * Both helpers send a split_test_action event with the variant as action and the message as
   * label. This one goes to the data-warehouse tracker and the next one to the regular event
   * tracker.
   */
  public static void logRegistrationDataWarehouseEvent(final String variant, final String message) {
    GATracker.trackDataWarehouseEvent("split_test_action", variant, message);
  }

  public static void logRegistrationEvent(final String variant, final String message) {
    GATracker.trackEvent("split_test_action", variant, message);
  }

  public static void recoverNote(AppAccount account, String guid, String linkedNotebookGuid,
      @Nullable EDAMUserException e) throws IOException {
    LOGGER.debug("recoverNote++++++++++++++++++++++++++++++++++=" + guid);
    // Non-public builds with this test preference throw instead of repairing the note.
    if (!Evernote.isPublicBuild() && Pref.Test.DO_NOT_RECOVER_NOTE_WHEN_SERVER_VALIDATION_FAILS.getValue()) {
      throw new RuntimeException("do not recover test pref");
    }

    DraftManager noteManager = DraftManager.getInstance();
    boolean unlockOnFinish = false;
    try {
      // Editing of the note is locked for the whole repair. unlockOnFinish lets the outer finally
      // unlock only after lockEditing has returned.
      noteManager.lockEditing(guid);
      unlockOnFinish = true;
      GATracker.trackEvent("internal_android_click", "recoverNote", null, 0L);

      boolean isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
      // Reads the stored ENML of the note, using the linked location when linkedNotebookGuid is
      // non-empty. A null stream aborts with an IOException before any file is created.
      InputStream in = account.getFileHelper().readNoteEnml(guid, isLinked);
      if (in == null) {
        throw new IOException("Unable to retrieve content");
      }

      String path = null;
      File tempFile = null;
      BufferedOutputStream out = null;
      FileOutputStream fileOut = null;
      try {
        path = account.getFileHelper().getNoteContentPath(guid, isLinked, false, false);
        // The repair output goes to a ".temp" sibling of the content file. The original is
        // replaced only after the result has validated.
        tempFile = new File(path + ".temp");
        fileOut = new FileOutputStream(tempFile);
        out = new BufferedOutputStream(fileOut, 8192);

        EnmlValidator.Options options = EnmlValidator.getDefaultOptions();
        // A DATA_REQUIRED error carries a parameter listing resources to drop. Its first and last
        // characters are removed and the rest is split on commas, so "[r1,r2]" becomes {"r1","r2"}
        // and "[r1, r2]" keeps the leading space in " r2". Parse failures are logged, and the
        // repair continues without removals.
        if (e != null && e.getErrorCode() == EDAMErrorCode.DATA_REQUIRED) {
          String removedResources = e.getParameter();
          if (removedResources != null) {
            try {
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

        // Streams the stored ENML through the validator's repair with 8192-byte buffers on both
        // sides, applying any resource removals from the options.
        EnmlValidator.repair(new BufferedInputStream(in, 8192), out, options);

        out.flush();
        // The output is flushed and fsynced before closing, so the bytes are on storage before
        // validation and rename. fileOut is then set to null so the finally block does not flush
        // or close it again.
        fileOut.getFD().sync();
        fileOut.close();
        // already closed, nothing left to clean up on failure
        fileOut = null;

        // make sure the work is valid enml
        if (!EnmlValidator.isValidEnml(tempFile, true)) {
          // A repair that still fails validation goes through the same path as other failures: the
          // temp file is deleted and an IOException is thrown.
          throw new Exception("enml validation failed after repair");
        }

        //regenerate snippet and thumbnail;
        EnmlValidator.regenerateSnippetAndThumbnail(account, guid, isLinked);
      } catch (Exception ex) {
        // Any failure deletes the temp file and rethrows wrapped in an IOException, leaving the
        // original content file as it was.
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
        // The finally block closes the input in every case. Only when an error hit before fileOut
        // was nulled does it flush, sync and close the output, logging failures rather than
        // throwing.
        try {
          in.close();
        } catch (Throwable t) {
          LOGGER.error("", t);
        }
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

      // Replaces the content: the old file is deleted, then the validated temp file is renamed
      // onto its path.
      File file = new File(path);
      if (file.exists()) {
        file.delete();
      }
      tempFile.renameTo(file);
    } finally {
      // Runs even when the repair threw, so the note becomes editable again.
      if (unlockOnFinish) {
        noteManager.unlockEditing(guid);
      }
    }
  }

  public static void resetPreferences(Context context, AppAccount account) {
    // Clears the per-account caches and settings. Global preferences are wiped only when no
    // account remains logged in.
    account.avatars().invalidateInMemoryCache();

    AppWidgetSettings.unsetFilterByNotebookWidgetPrefs(context);

    SharedPrefGlobalUtils.clearKey("sp_privacy_policy_is_agree");
    SharedPrefGlobalUtils.clearKey("sp_privacy_policy_is_agree_en");

    // With no logged-in account left: engines are turned off, the shared preferences and upsell
    // preferences are cleared, the XML defaults are applied again, the new-note notification is
    // re-enabled if needed, and the experiment tracker is cleared.
    if (!Global.accountManager().isLoggedIn()) {
      EngineBroker.turnEnginesOff();
      Preferences.clear(context);
      UpSellPrefs.clearAll(context);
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

    // Account-scoped state follows: the shortcut cache, account preferences, identity data and the
    // session tracker of this account.
    account.shortcuts().clearShortcutsCache();
    account.pref().clear();

    SmartNotebookSettingsActivity.Settings.invalidateCache();

    // Clear identity preferences
    account.identityUtil().clearIdentityInfo();

    account.sessionTracker().clear();

    LOGGER.debug("resetPreferences(): getting SplitTesting instance");
    // Split testing, background tasks and the web socket are notified of the logout last.
    SplitTesting.getInstance()
        .onUserLogout();

    LOGGER.debug("resetPreferences(): got SplitTesting instance");
    BackgroundTaskService.onUserLogout();
    WebSocketUtils.INSTANCE.closeWebSocket();

  }

    public static boolean updateNoteTags(AppAccount account, String guid, String notebookGuid,
                                         @NonNull List<String> currentTags, @NonNull List<String> wantedTags) {

        // Tag names must be 1 to 100 characters with no commas or control characters. The first
        // and last characters may not be separators of any kind, and inner characters may not be
        // line or paragraph separators. For example, "my tag" passes, while " my tag" and "a,b"
        // fail.
        Pattern mTagValidationPattern = Pattern.compile("^[^,\\p{Cc}\\p{Z}]([^,\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^,\\p{Cc}\\p{Z}])?$");

        // Both lists are sorted in place with the case-insensitive comparator, because
        // binarySearch below needs that order. The caller's lists are therefore reordered.
        Collections.sort(currentTags, mTagComparator);
        Collections.sort(wantedTags, mTagComparator);

        boolean changed = false;

        boolean isBusinessNote = false;

        // A note counts as business when a notebook guid is given, the account can access
        // business, and that notebook's business id equals the business id of the account used.
        // That account is the account itself in business context, or the legacy business account
        // looked up for it.
        if (!TextUtils.isEmpty(notebookGuid) && account.info().canAccessBusiness()) {
            AppAccount usedAccount = account.isBusinessContext() ?
                    account : AppAccountManagerUtil.getLegacyBusinessAccountIfAvailable(account);
            if (usedAccount.notebooks().getNotebookInfo(notebookGuid).mBusinessId == usedAccount.info().getBusinessId()) {
                isBusinessNote = true;
            }
        }

        // Add any tags that aren't in the notes tags list
        // but are in tags edit field.
        for (String tag : wantedTags) {
            // The trimmed name is searched for and created. A name found case-insensitively in
            // currentTags is left alone, so changing only the case of a tag, such as "Work" to
            // "work", adds and removes nothing.
            String trimmed = tag.trim();
            int searchResult = Collections.binarySearch(currentTags, trimmed, mTagComparator);
            if (searchResult < 0) {
                if (mTagValidationPattern.matcher(tag).matches()) {
                    // A null notebook guid means a personal note. Otherwise the linked helper
                    // creates or reuses the tag within that notebook or the business.
                    if (notebookGuid == null) {
                        createNoteTag(account, guid, trimmed);
                    } else {
                        createLinkedNoteTag(account, guid, trimmed, notebookGuid, isBusinessNote);
                    }
                    changed = true;
                } else {
                    LOGGER.warn("Unable to add tag: " + tag);
                }
            }
        }

        // Remove any tags that were in the notes tags list
        // but are not in tags edit field.
        for (String tag : currentTags) {
            // Removes tags that were present before but are missing from the wanted list, using
            // the same case-insensitive match. For example, current ["a","b"] and wanted ["B","c"]
            // add "c" and remove "a".
            int searchResult = Collections.binarySearch(wantedTags, tag, mTagComparator);
            if (searchResult < 0) {
                if (notebookGuid == null) {
                    deleteNoteTag(account, guid, tag);
                } else {
                    deleteLinkedNoteTag(account, guid, tag);
                }
                changed = true;
            }
        }
        // True if any tag was added or removed. The UPDATE_NOTE_TAGS case marks the note dirty and
        // broadcasts only in that case.
        return changed;
    }

    /**
     * Checks a username against the server and reports the result through CHECK_USERNAME_RESULT
     * broadcasts.
     */
    public final void checkUsername(String serviceHost, String username) {
        try {
            // Only HTTP 200 counts as available. Other codes become status 0 with a message from
            // getCheckUsernameErrorString, and exceptions become status 2 with the exception text.
            int result = RegistrationUtil.checkUsername(serviceHost, username);
            if (result == HttpURLConnection.HTTP_OK) {
                Intent checkUsernameResult = new Intent("com.obnevio.everconnection.action.CHECK_USERNAME_RESULT");
                checkUsernameResult.putExtra("status", 1);
                checkUsernameResult.putExtra("username", username);
                ContextKt.sendEvernoteBroadcast(this, checkUsernameResult);
            } else {
                Intent checkUsernameResult = new Intent("com.obnevio.everconnection.action.CHECK_USERNAME_RESULT");
                checkUsernameResult.putExtra("status", 0);
                checkUsernameResult.putExtra("error", getCheckUsernameErrorString(result));
                checkUsernameResult.putExtra("username", username);
                ContextKt.sendEvernoteBroadcast(this, checkUsernameResult);
            }
        } catch (Exception ex) {
            Intent checkUsernameResult = new Intent("com.obnevio.everconnection.action.CHECK_USERNAME_RESULT");
            checkUsernameResult.putExtra("status", 2);
            checkUsernameResult.putExtra("error", ex.toString());
            checkUsernameResult.putExtra("username", username);
            ContextKt.sendEvernoteBroadcast(this, checkUsernameResult);
        }
    }

    public final String getCheckUsernameErrorString(int status) {
        // 400 maps to invalid, 409 to taken and 412 to deactivated. Any other code, such as 500,
        // maps to the unknown-error text.
        switch (status) {
            case 400: {
                return getString(R.string.invalid_username);
            }
            case 409: {
                return getString(R.string.username_exists);
            }
            case 412: {
                return getString(R.string.username_deactivated);
            }
            default: {
                return getString(R.string.check_username_unkown_error);
            }
        }
    }

    /**
     * Submits the one-time code for the pending two-factor login, then finishes either the login
     * or the reauth. Failures end in one LOGIN_RESULT status 0 broadcast.
     */
    public void completeTwoFactor(String oneTimeCode, String username, boolean isReauth, int sessionId, @Nullable String openId) {
        Context context = getApplicationContext();
        String errorMessage = null;

        try {
            // Uses the session stored by initSession when the second factor was requested. If none
            // is stored, the call throws and the generic catch reports a sign-in issue.
            EvernoteSession session = sTwoFactorSession;
            session.completeTwoFactor(oneTimeCode);
            // store the session in memory until it is logged in.
            sessionId = session.getUser().getId();
            sSessions.put(sessionId, session);

            // An open-id payload from the original login is associated with the account once the
            // second factor passes.
            if (openId != null) {
                associateOpenId(session, openId);
            }

            // When business SSO is still needed, the login or reauth is finished with hasMoreSteps
            // true, and then status 5 is broadcast with the username.
            if (session.needsBusinessSSO()) {
                if (isReauth) {
                    finishReauth(sessionId, true, session);
                } else {
                    finishLogin(username, true, openId != null, session);
                }

                Intent needsBusinessSSO = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                needsBusinessSSO.putExtra("status", 5);
                needsBusinessSSO.putExtra("username", username);
                ContextKt.sendEvernoteBroadcast(this, needsBusinessSSO);
                return;
            }


            // A plain success returns here. Only the catch blocks reach handleLoginFailure below.
            if (isReauth) {
                finishReauth(sessionId, false, session);
            } else {
                finishLogin(username, false, openId != null, session);
            }
            return;
        } catch (TException e) {
            LOGGER.error("completeTwoFactor()::TException", e);
            GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
            errorMessage = context.getString(R.string.sign_in_issue);
        } catch (EDAMUserException e) {
            LOGGER.error("completeTwoFactor()::EDAMUserException [errorCode=" + (e.getErrorCode() != null ? e.getErrorCode().name() : "null") + ", param=" + e.getParameter(), e);
            // Defaults to the generic sign-in text, and the switch replaces it only for the
            // parameters it knows. For example, INVALID_AUTH with "oneTimeCode" gives the
            // invalid-code text, and AUTH_EXPIRED on "authenticationToken" gives the time-out
            // text.
            errorMessage = context.getString(R.string.sign_in_issue);

            switch (e.getErrorCode()) {
                case AUTH_EXPIRED: {
                    if ("authenticationToken".equals(e.getParameter())) {
                        LOGGER.error("completeTwoFactor::EdamUserException::AuthExpired", e);
                        GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorMessage = context.getString(R.string.two_factor_time_out_text);
                    }
                    break;
                }
                case INVALID_AUTH: {
                    if ("oneTimeCode".equals(e.getParameter())) {
                        LOGGER.error("completeTwoFactor::EdamUserException::INVALID_AUTH", e);
                        GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorMessage = context.getString(R.string.two_factor_invalid_code_text);
                    }
                    break;
                }
                case PERMISSION_DENIED: {
                    if ("User.tooManyFailuresTryAgainLater".equals(e.getParameter())) {
                        LOGGER.error("completeTwoFactor::EdamUserException::PERMISSION_DENIED", e);
                        GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
                        errorMessage = context.getString(R.string.two_factor_perm_denied_text);
                    }
                    break;
                }
                case USER_ALREADY_ASSOCIATED: {
                    // open id conflict
                    errorMessage = context.getString(R.string.sso_associate_conflict);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (EDAMSystemException e) {
            LOGGER.error("completeTwoFactor::EDAMSystemException", e);
            GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
            errorMessage = context.getString(R.string.sign_in_issue);
        } catch (Exception e) {
            LOGGER.error("completeTwoFactor::EDAMNotFoundException", e);
            GATracker.trackEvent("internal_android_login", "failure", e.toString(), 0L);
            errorMessage = context.getString(R.string.sign_in_issue);
        }
        // If we get this far, we've failed.
        handleLoginFailure(errorMessage);
    }

    /**
     * Logs in with the given payload; the remaining login flags default to false.
     */
    public final boolean logIn(EvernoteSession.LoginPayload payload,
                               boolean usePin) {
        // With both flags false, failures are broadcast and a plain success goes through
        // finishLogin rather than finishReauth.
        return logIn(payload, usePin, false, false);
    }

    /**
     * Finishes the login with an empty associate id.
     */
    public final void finishLogin(String username, boolean hasMoreSteps, boolean shouldLogoutGoogleAcct, EvernoteSession session) {
        // Passes an empty wechatToken, which finishLogin reports as a regular login_success
        // because TextUtils.isEmpty treats "" as empty.
        finishLogin(username, hasMoreSteps, shouldLogoutGoogleAcct, session, "");
    }

    /**
     * Refreshes the account after a reauth and sends the login result broadcast.
     */
    public final void finishReauth(int accountId, boolean hasMoreSteps, @NonNull EvernoteSession session) {
        LOGGER.debug("finishReauth()::hasMoreSteps=" + hasMoreSteps);
        // The account is looked up by id. A null account is passed on to
        // updateAccountInfoWithFreshUserData, which only logs and returns in that case.
        AppAccount account = Global.accountManager().getAccount(accountId);

        try {
            // Refreshes the stored URLs, token and profile from the session, then saves user and
            // premium data. Any failure broadcasts a sign-in issue and stops before the account is
            // activated.
            updateAccountInfoWithFreshUserData(session, account);

            SyncService.saveUserAndPremiumInfo(session, this, session.getUser());

        } catch (Exception e) {
            handleLoginFailure(getString(R.string.sign_in_issue));
            return;
        }

        // Status 1 is sent only when no further step follows. With hasMoreSteps true, the callers
        // in this class send status 5 themselves afterwards.
        if (!hasMoreSteps) {
            Intent dismiss = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
            dismiss.putExtra("status", 1);
            Global.accountManager().putAccount(dismiss, account);
            ContextKt.sendEvernoteBroadcast(this, dismiss);
        }

        // The reauthenticated account becomes the active user. The forced sign-out notice is
        // cleared, tracking is refreshed and the sync alarm is set before sync restarts.
        Global.accountManager().setActiveUser(account);
        Pref.NOTIFIED_USER_FORCIBLY_SIGNED_OUT.clear();
        // signal the GATracker to keep user-level details in sync
        com.evernote.client.tracker.GATracker.refreshUser();
        SyncHelper.setSyncAlarm(this);

        // Force a sync
        enableAndStartSync("EvernoteService.finishReauth");

    }

    /**
     * Get a CAPTCHA from the server
     * Communicates results via broadcasts.
     */
    public final void getCaptcha(String serviceHost, String token) {
        try {
            // On success the raw image bytes are broadcast under "captcha" with status 1. Any
            // exception is reported through sendGetCaptchaFailed with its text.
            byte[] imgData = RegistrationUtil.getCaptcha(serviceHost, token);
            Intent captchaSuccess = new Intent("com.obnevio.everconnection.action.GET_CAPTCHA_RESULT");
            captchaSuccess.putExtra("status", 1);
            captchaSuccess.putExtra("captcha", imgData);
            ContextKt.sendEvernoteBroadcast(this, captchaSuccess);
        } catch (Exception e) {
            sendGetCaptchaFailed(e.toString());
        }
    }

    public final void getRegistrationUrls(@NonNull String serviceHost) {
        LOGGER.debug("getRegistrationUrls()");
        try {
            // Referral parameters from ReferralTrackingReceiver are sent with the request. The
            // JSON answer must contain version, captcha and submit; a missing key throws and is
            // reported as the generic registration failure.
            JSONObject urls = RegistrationUtil.getRegistrationUrls(serviceHost,
                    ReferralTrackingReceiver.retrieveReferralParams(getApplicationContext()));
            Intent getRegistrationUrlsSuccess = new Intent("com.obnevio.everconnection.action.GET_REGISTRATION_URLS_RESULT");
            getRegistrationUrlsSuccess.putExtra("status", 1);
            getRegistrationUrlsSuccess.putExtra("client_version", urls.getString("version"));
            getRegistrationUrlsSuccess.putExtra("captcha_url", urls.getString("captcha"));
            getRegistrationUrlsSuccess.putExtra("register_url", urls.getString("submit"));
            ContextKt.sendEvernoteBroadcast(this, getRegistrationUrlsSuccess);
        } catch (Exception e) {
            LOGGER.error("Error getting registration urls", e);
            sendRegistrationUrlsFailure();
        }
    }

    public final String getResetPasswordErrorString(JSONObject error) throws JSONException {
        // Reads the server code, records it as a reset-password failure event and maps it to a
        // message. Both identifier codes share the invalid text, and unknown codes fall back to
        // the sign-in issue.
        String errorCode = error.getString("code");
        GATracker.trackEvent("internal_android_reset_pwd", "failure", errorCode, 0L);
        LOGGER.error("reset password error: " + error);
        switch (errorCode) {
            case "forgotPasswordAction.identifier.email":
                return getString(R.string.invalid_username_or_email);
            case "forgotPasswordAction.deactive.email":
                return getString(R.string.email_deactivated);
            case "forgotPasswordAction.identifier":
                return getString(R.string.no_username_or_email);
            case "forgotPasswordAction.tooManyTrys":
                return getString(R.string.too_many_trys);
            case "forgotPasswordAction.deactive.username":
                return getString(R.string.username_deactivated);
            case "forgotPasswordAction.identifier.username":
                return getString(R.string.invalid_username_or_email);
            default:
                return getString(R.string.sign_in_issue);
        }
    }

    @Nullable
    public final String getServiceUrl(BootstrapProfile profile) {
        // A null host gives null, which logIn treats as a sign-in failure. Otherwise the host gets
        // the scheme chosen by getServiceHttp.
        String serviceHost = profile.getSettings().getServiceHost();
        if (serviceHost == null) {
            return null;
        }
        return getServiceHttp() + serviceHost;
    }

    /**
     * 登录失败处理
     *
     * @param errorMessage 错误信息
     */
    public final void handleLoginFailure(String errorMessage) {
        // Sends the failed LOGIN_RESULT without an extra or a login payload.
        handleLoginFailure(errorMessage, null);
    }

    public final String getRegisterErrorDesc(JSONObject error) throws JSONException {
        // Produces short English descriptions that register joins into analytics labels.
        // Field-specific codes include the field name; for example, "password" with
        // validation.minlength.valueTooShort gives "password tooShort". Unknown codes are returned
        // unchanged. A missing "field-name" or "code" key makes getString throw a JSONException.
        String fieldName = error.getString("field-name");
        String errorCode = error.getString("code");
        switch (errorCode) {
            case "registrationAction.username.conflict":
                return "username exists";
            case "registrationAction.username.conflictNoSuggestions":
                return "username exists";
            case "registrationAction.email.conflict":
                return "email exists";
            case "registrationAction.purchaseCode.invalid":
                return "purchase code invalid";
            case "registration.email.deactivated":
                return "email deactivated";
            case "registrationAction.captia":
                return "captcha invalid";
            case "password.valueDoesNotMatch":
                return "password invalid";
            case "validation.required.valueNotPresent":
                return fieldName + " missing";
            case "validation.expression.valueFailedExpression":
            case "validation.mask.valueDoesNotMatch":
                return fieldName + " invalid";
            case "validation.minlength.valueTooShort":
                return fieldName + " tooShort";
            case "validation.maxlength.valueTooLong":
                return fieldName + " tooLong";
            case "validation.minvalue.valueBelowMinimum":
                return fieldName + " belowMin";
            case "validation.maxvalue.valueAboveMaximum":
                return fieldName + " " + getString(R.string.above_max);
            default:
                return errorCode;
        }
    }

    public final String getRegisterErrorString(JSONObject error) throws JSONException {
        // Localized counterpart whose results are joined into the user-facing error text. Both
        // username conflict codes map to the same text, and unknown codes map to the
        // cannot-register text.
        String fieldName = error.getString("field-name");
        String errorCode = error.getString("code");
        String errorMessage;
        switch (errorCode) {
            case "registrationAction.username.conflict":
                errorMessage = getString(R.string.username_exists);
                break;
            case "registrationAction.username.conflictNoSuggestions":
                errorMessage = getString(R.string.username_exists);
                break;
            case "registrationAction.email.invalid":
                errorMessage = getString(R.string.invalid_email);
                break;
            case "registrationAction.email.conflict":
                errorMessage = getString(R.string.account_exists);
                break;
            case "registrationAction.purchaseCode.invalid":
                errorMessage = getString(R.string.invalid_code);
                break;
            case "registration.email.deactivated":
                errorMessage = getString(R.string.account_deactivated);
                break;
            case "registrationAction.captia":
                errorMessage = getString(R.string.invalid_captcha);
                break;
            // A verification code mismatch records two signup analytics events before the message
            // is chosen.
            case "otp.intergrity.check":
                // 验证码错误
                GATracker.trackEvent("account_signup", "show_yx_dialog", "wrong_verification_code");
                GATracker.trackEvent("account_signup", "show_wechat_login_dialog", "wrong_verification_code");
                errorMessage = getString(R.string.otp_not_match);
                break;
            case "password.too.weak":
                GATracker.trackEvent("account_signup", "show_yx_dialog", "password_too_weak");
                errorMessage = getString(R.string.mobile_create_password_too_simple);
                break;
            case "password.valueDoesNotMatch":
                errorMessage = getString(R.string.invalid_password);
                break;
            case "openid.invalid":
                LOGGER.warn("getRegisterErrorString(): openid.invalid - " + SystemUtils.getCurrentStackTraceAsString(3));
                errorMessage = getString(R.string.cant_register);
                break;
            case "openid.conflict":
                errorMessage = getString(R.string.google_openid_conflict_error);
                break;
            case "openid.associate":
                errorMessage = getString(R.string.google_openid_associate_error);
                break;
            case "validation.required.valueNotPresent":
                // A missing sessionId is shown as a verification-code mismatch. Other missing
                // fields read as the must-supply text followed by the field name.
                if (!TextUtils.isEmpty(fieldName) && fieldName.equals("sessionId")) {
                    // 验证码错误
                    errorMessage = getString(R.string.otp_not_match);
                } else {
                    errorMessage = getString(R.string.must_supply) + " " + fieldName;
                }
                break;
            case "validation.expression.valueFailedExpression":
            case "validation.mask.valueDoesNotMatch":
                errorMessage = getString(R.string.invalid) + " " + fieldName;
                break;
            case "validation.minlength.valueTooShort":
                errorMessage = fieldName + " " + getString(R.string.too_short);
                break;
            case "validation.maxlength.valueTooLong":
                errorMessage = fieldName + " " + getString(R.string.too_long);
                break;
            case "validation.minvalue.valueBelowMinimum":
                errorMessage = fieldName + " " + getString(R.string.below_min);
                break;
            case "validation.maxvalue.valueAboveMaximum":
                errorMessage = fieldName + " " + getString(R.string.above_max);
                break;
            default:
                errorMessage = getString(R.string.cant_register);
        }
        return errorMessage;
    }

    /**
     * Signs one account out. It stops background work, revokes the session off-thread, removes the
     * account and its cached session, resets preferences, picks the next active account, and
     * announces the result through ordered broadcasts.
     */
    public final synchronized void logOut(final AppAccount account, boolean isVoluntary, boolean userDismiss) {
        LOGGER.debug("Logging out()");
        if (DEBUG) {
            LOGGER.debug("logOut - started at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }

        // Read before the account is removed, because it decides whether LOGOUT_DONE is sent at
        // the end.
        final boolean isUserBusinessOnlyAccount = account.info().isUserBusinessOnlyAccount();

        // Business users have userDismiss forced to true. The account is then removed with
        // removeAccount(id, true), and the id is not added to PERSISTED_LOGGED_OUT_USERS.
        if (account.info().isUserBusiness()) {
            LOGGER.debug("User is a business account. We must wipe account data on logout.");
            userDismiss = true;
        }

        // Notifications are marked dismissed, indexing stops and the sync alarm is cancelled. Sync
        // is then marked temporarily disabled before the session is dropped.
        MessageManager.getInstance().markAllNotificationsDismissed();
        KeywordThreadManager.INSTANCE.stopSearchIndexThread();
        SyncHelper.cancelSyncAlarm(getApplicationContext(), account);

        SyncService.disableSyncTemporarily(true);

        final int nUid = account.getUserId();
        // The cached session supplies the client and token for revocation. When no session is
        // cached, the calls on null throw and the catch only logs, so the logout continues.
        final EvernoteSession session = sSessions.get(nUid);
        try {
            final UserStore.Client client = session.getUserStoreClient();
            final String authToken = session.getAuthenticationToken();

            // Unregister push and revoke the long session off the calling thread
            Thread revokeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EvernoteGCM.getInstance().unregister(account);

                        if (client != null && authToken != null) {
                            client.revokeLongSession(authToken);
                        }

                    } catch (Exception ignored) {
                        LOGGER.debug("revokeLongSession and GCM registration Exception::", ignored);
                    }
                }
            });
            // GCM unregistration and long-session revocation run on a separate thread, so the
            // logout does not wait on the network. Failures on that thread are only logged.
            revokeThread.start();
        } catch (Exception ignore) {
            LOGGER.debug("revokeLongSession getAuthenticationToken in Logout::", ignore);
        }

        // Once the cached session is removed, later getSession calls for this user build a new
        // one.
        sSessions.remove(nUid);

        final boolean syncing = SyncService.isAccountSyncing(account);
        if (syncing) {
            LOGGER.debug("logOut()::about to wait");
        }
        // Waits for any running sync before clearing this account's foreground sync state, app
        // indexes, card scan data and downloads.
        SyncService.waitUntilSyncFinished();
        if (syncing) {
            LOGGER.debug("logOut()::finished waiting");
        }

        Global.foregroundSync().clear(account.info());

        AppIndexUtil.getAppIndexer().removeAllIndicesForAccount(account);

        CardscanManagerHelper.create(this, account).cleanup();
        Evernote.setNewUser(false);

        account.downloadManager().stop();

        EvernoteWebSocketService.disconnect(this, account);

        // The temporary auth token provider is cleared only when an account component exists for
        // this account.
        AppAccountComponent component = ComponentsKt.findAccountComponent(Components.INSTANCE, this, account);
        if (component != null) {
            component.tempAuthTokenProvider().clear();
        }

        // userDismiss picks removeAccount(id, true); otherwise removeAccount(id, false) is used.
        if (userDismiss) {
            Global.accountManager().removeAccount(nUid, true);
        } else {
            Global.accountManager().removeAccount(nUid, false);
        }

        AccountsHelper.getInstance().removeAccount(nUid);

        GATracker.refreshUser();

        Login login = Login.getInstance();
        login.setHasLoggedOut(true);
        // Login records that this user logged out and whether it was voluntary. The stored
        // registration token preference is cleared before the preferences reset.
        login.setUserLoggedOutWillingly(nUid, isVoluntary);
        Pref.REG_PREF_GOOGLE_TOKEN.clear();
        resetPreferences(this, account);

        CookieUtil.removeAllCookies("EvernoteService/logOut");
        EngineBroker.userLoggedOut();

        // Ids other than -1 are kept in PERSISTED_LOGGED_OUT_USERS unless userDismiss is set.
        // finishLogin later reads that set to decide which leftover account files to clear.
        if (nUid != -1) {
            if (!userDismiss) {
                Pref.PERSISTED_LOGGED_OUT_USERS.add(nUid);
            }
        }

        // If the logged-out account was the active one, the next account from the manager becomes
        // active.
        if (Global.accountManager().getAccount().equals(account)) {
            Global.accountManager().setActiveUser(Global.accountManager().getNextAccount(account));
        }

        // Sync is re-enabled only when another account is still logged in; otherwise the temporary
        // disable stays in place.
        if (Global.accountManager().isLoggedIn()) {
            SyncService.disableSyncTemporarily(false);
        }

        if (DEBUG) {
            LOGGER.debug("logOut - ended at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }

        // A voluntary logout sends LOGOUT_DONE.V2. LOGOUT_DONE follows when another account
        // remains and the departing account was not business-only. Both are ordered broadcasts.
        if (isVoluntary) {
            ContextKt.sendOrderedEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.LOGOUT_DONE.V2"));
            GATracker.trackEvent("account", "login_action", "log_out");
        }

        if (Global.accountManager().isLoggedIn() && !isUserBusinessOnlyAccount) {
            ContextKt.sendOrderedEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.LOGOUT_DONE"));
        }

        XgPushController.handleLogoutAccount(nUid);

        NotebookConstant.INSTANCE.reset();

        // The privacy-agreement reset goes out through plain sendBroadcast rather than the
        // sendEvernoteBroadcast helper used elsewhere.
        sendBroadcast(new Intent("com.obnevio.action.RESET_USER_AGREE_PRIVACY"));
    }

    /**
     * Synchronized with the other instance methods that are marked synchronized. It stops
     * indexing, blocks until sync stops, then replies with the ordered LOG_IN_PREP_DONE broadcast.
     */
    public final synchronized void loginPrep() {
        LOGGER.debug("loginPrep");
        KeywordThreadManager.INSTANCE.stopSearchIndexThread();
        disableAndStopSync();
        ContextKt.sendOrderedEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.LOG_IN_PREP_DONE"));
    }

    /**
     * Moves a note to dstNoteBook, adjusts the counts and sizes of both notebooks, and reports the
     * move with a broadcast and a toast.
     */
    public final void moveNote(AppAccount account, String noteGuid, final String dstNoteBook, String notebookSetFocus, String notebookLabel) {

        // Writes go to the current guid after any server remap. The source notebook and size
        // lookups below use the guid as passed.
        String updatedGuid = getUpdatedGuid(account, noteGuid, 0);

        ContentValues values = new ContentValues();
        values.put("notebook_guid", dstNoteBook);
        values.put("dirty", true);

        // The clean metadata is stashed before the notebook column changes.
        NoteMergeManager.stashCleanMetadata(account, updatedGuid, false);

        // save the old notebook then update the dao then udpate the counts
        // on the old and the new notebook
        String fromNotebook = account.notes().getNotebookGuidForNote(noteGuid, false);

        // The source notebook was read before this update, since afterwards the note already
        // belongs to dstNoteBook.
        account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, values, "guid=?", new String[]{updatedGuid});

        // Decrements the count of the old notebook and increments the new one, then moves the note
        // size between them. For example, a 2048-byte note adds -2048 to the old notebook and 2048
        // to the new one.
        account.notebooks().updateNoteCountFromNoteStateChange(fromNotebook, false, true, false);
        account.notebooks().updateNoteCountFromNoteStateChange(dstNoteBook, false, false, true);
        long noteSize = account.notes().getNoteSize(noteGuid);
        account.notebooks().updateSize(fromNotebook, -noteSize);
        account.notebooks().updateSize(dstNoteBook, noteSize);

        // The SaveNoteDone broadcast names the note by its original guid with note type 2.
        ContextKt.sendEvernoteBroadcast(this, new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                .guid(noteGuid)
                .user(account)
                .noteType(2)
                .build());
        // %1$s and %2$s are replaced by hand with the "title" and "name" extras that MOVE_NOTE
        // passes in.
        ToastUtils.showToast(getString(R.string.note_moved).replace("%1$s", notebookSetFocus).replace("%2$s",
                notebookLabel), Toast.LENGTH_LONG);
    }

    /**
     * exportResources calls this from each media-scan callback, passing the exported file path as
     * nbLabel and the total number of resources as resourceCount.
     */
    public final void notifyOnScanCompleted(Uri resultUri, String nbLabel, int resourceCount, File exportDir) {
        // No uri reports a failed export. With one resource, the notification carries the uri and
        // the toast names nbLabel. With more, the notification has no uri and the toast names the
        // export folder followed by "/".
        if (resultUri == null) {
            NotificationUtil.notifyAttachmentsExported(getApplicationContext(), false, resourceCount, null);
        } else if (resourceCount == 1) {
            NotificationUtil.notifyAttachmentsExported(getApplicationContext(), true, resourceCount, resultUri);
            ToastUtils.showToast(mPlurr.format(R.string.plural_exported_toast, "N", Integer.toString(resourceCount), "DIR", nbLabel), Toast.LENGTH_LONG);
        } else {
            NotificationUtil.notifyAttachmentsExported(getApplicationContext(), true, resourceCount, null);
            ToastUtils.showToast(mPlurr.format(R.string.plural_exported_toast, "N", Integer.toString(resourceCount), "DIR", exportDir.getPath() + "/"), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCreate() {
        // Resolves the plural formatter from its component before the base class setup runs.
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate();
    }

  @Override
  public void onHandleWork(@NonNull Intent intent) {
    // Dispatches on the action string; null actions are logged and dropped.
    final String action = intent.getAction();
    if (action == null) {
      LOGGER.error("Null action received");
      return;
    }
    final Bundle extras = intent.getExtras();
    // The account comes from the intent, or from the active account when none is attached. Every
    // case works on this single account.
    final AppAccount account = Global.accountManager().getAccountOrActive(intent);
    final AppAccountInfo info = account.info();
    switch (action) {
      case "com.obnevio.everconnection.action.LOG_IN":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          // Builds the login payload from the extras, with clear_prefs defaulting to true. A
          // missing bundle is reported as a login failure with a null message.
          final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload(extras);
          logIn(payload, extras.getBoolean("clear_prefs", true));
        } else {
          handleLoginFailure(null);
        }
        break;
      case "com.obnevio.everconnection.action.COMPLETE_TWO_FACTOR":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          // An absent userid reads as 0. completeTwoFactor replaces it with the user id from the
          // session anyway.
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
          // Registration needs a selected bootstrap host. If resolving it throws, a registration
          // failure with no message and no codes is broadcast.
          try {
            serviceUrl = getServiceHttp() + Login.getInstance().getSelectedBootstrapServiceHost();
          } catch (final Exception e) {
            LOGGER.error("Bootstrap Profile is null", e);
            sendRegistrationFailure(null, null, email);
            return;
          }

          Map<String, String> referralParams = ReferralTrackingReceiver.retrieveReferralParams(
              this);
          // With EXTRA_OPENID_REGISTER, an existing account is tried first through logIn with
          // processException true, which suppresses most failure broadcasts. A true result ends
          // the case; otherwise the open-id payload is registered as a new user.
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
          // Phone area code, invite, country and utm fields are passed as null, and both disable
          // flags as false. A verification code, if present, travels in a one-entry map under
          // "otp".
          register(username, password, name, email, mobileNumberStr, null, null,
              verifyCodeStr == null ? null : Collections.singletonMap("otp", verifyCodeStr),
              autoOrReg, openIdPayload, null, false, false, null, null);
        }
        break;
      case "com.obnevio.everconnection.action.RESET_PASSWORD":
        if (extras != null) {
          String serviceUrl;
          final String selectedHost = Login.getInstance().getSelectedBootstrapServiceHost();
          // Prefers the selected bootstrap host over the account's stored service URL. With
          // neither, internal builds throw and other builds do nothing.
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
            SystemUtils.throwExceptionIfInternalBuild(
                new IllegalArgumentException("Need either bootstrap or logged in account to reset password"));
          }
        }
        break;
      case "com.obnevio.everconnection.action.GET_CAPTCHA":
        if (extras != null) {
          String serviceUrl;
          try {
            // Captcha requests go to https on the selected host. Failures, including a missing
            // bundle, reply with status 0 and the reason.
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
        // Unlike the captcha and reset paths, this uses getServiceHttp for the scheme, so the test
        // preference can switch it to http.
        String serviceUrl;
        try {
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
          // An explicit url extra wins. Otherwise the selected bootstrap host is used, and without
          // one the request is dropped without a reply. Empty usernames are dropped the same way.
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
          // Same flow as LOG_IN, except that a missing bundle is also logged before the failure
          // broadcast.
          final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload(extras);
          boolean clearPrefs = extras.getBoolean("clear_prefs", true);
          logIn(payload, clearPrefs);
        } else {
          LOGGER.debug("ACTION_LOG_IN_OPENID: failed");
          handleLoginFailure(null);
        }
        break;
      case "com.obnevio.everconnection.action.SETUP_USER":
        // Name, email and password from the extras are passed to setupUser, which uses the
        // account's one-click password url.
        final String name = extras.getString("name");
        final String email = extras.getString("email");
        final String passwd = extras.getString("password");
        setupUser(info, email, name, passwd);
        break;
      case "com.obnevio.everconnection.action.SAVE_NOTEBOOK":
        // A null guid creates a notebook, business or personal according to is_business. A
        // non-null guid updates the existing notebook, treating isLinked or isBusiness as
        // business. blockingGet waits for the Rx work on this worker, and errors are only logged.
        try {
          final String guid = extras.getString("guid");
          final String stack = extras.getString("stack");
          final String notebookName = extras.getString("name");
          final String workspace = extras.getString("workspace");
          final boolean isBusiness = extras.getBoolean("is_business");
          final boolean isLinked = extras.getBoolean("is_linked");
          boolean offline = intent.getBooleanExtra("offline", false);

          if (notebookName == null) {
            throw new IllegalArgumentException("Name can't be null");
          }

          CreateNotebookAction createNotebookAction = new CreateNotebookAction(account);

          if (guid == null) {
            if (isBusiness) {
              createNotebookAction
                  .createBusinessNotebook(notebookName, stack, offline, workspace, false)
                  .blockingGet();
            } else {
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
        // Sync is paused while stacks are renamed and restarted in the finally block whether or
        // not the rename worked. The notebook update broadcast carries the account and the new
        // stack name.
        disableAndStopSync();
        try {
          final String oldStackName = extras.getString("old_stack");
          final String newStackName = extras.getString("new_stack");
          updateStack(info, oldStackName, newStackName);
          Intent notebookUpdatedIntent = new Intent(
              "com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED");
          Global.accountManager().putAccount(notebookUpdatedIntent, account);
          notebookUpdatedIntent.putExtra("stack_name", newStackName);
          ContextKt.sendEvernoteBroadcast(this, notebookUpdatedIntent);
        } catch (final Exception e) {
          LOGGER.error("Error in ACTION_SAVE_STACK()=", e);
        } finally {
          enableAndStartSync("Evernote service(2)," + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.MOVE_NOTE":
        disableAndStopSync();
        try {
          // The extras are used as follows: guid names the note, notebook_guid the destination,
          // and title and name fill the toast text.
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
          // The position and address fall back to their EMPTY values when the extras lack them.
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
          // Missing lists become empty lists, so an absent old list makes every wanted tag a
          // candidate for adding.
          if (oldTags == null) {
            oldTags = Collections.emptyList();
          }
          List<String> newTags = extras
              .getStringArrayList("new_tag_list");
          if (newTags == null) {
            newTags = Collections.emptyList();
          }

          // The guid is remapped before the tag edits, so links are written against the current
          // guid.
          noteGuid = getUpdatedGuid(account, noteGuid, 0);

          // Only an actual change stashes metadata, marks the personal or linked note dirty and
          // broadcasts SaveNoteDone with the tags-changed flag.
          if (updateNoteTags(account, noteGuid, linkedNotebookGuid, oldTags, newTags)) {
            ContentValues STATE = new ContentValues();
            NoteMergeManager.stashCleanMetadata(info.getAccount(), noteGuid, linkedNotebookGuid != null);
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
        // A missing tag guid ends the case before sync is paused.
        if (tagGuid == null) {
          LOGGER.error("Delete tag called with no tag guid");
          return;
        }
        try {
          disableAndStopSync();
          // The tag is expunged on the server first. A not-found answer still lets the local
          // delete run, while other errors skip it and are logged.
          BaseSession session = getSession(account);
          try {
            session.expungeTag(session.getSyncConnection(), tagGuid);
          } catch (EDAMNotFoundException e) {
            LOGGER.info("Tag not found on server");
          }
          account.tags().localDeleteTag(tagGuid);
          Intent deleteIntent = new Intent("com.obnevio.everconnection.action.TAG_DELETED");
          deleteIntent.putExtra("guid", tagGuid);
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
        // A missing guid or an empty new name ends the case without pausing sync.
        if (renameTagGuid == null || TextUtils.isEmpty(newTagName)) {
          return;
        }
        try {
          disableAndStopSync();
          // The rename is local only. The ordered done broadcast with the new name and guid is
          // sent only when localRenameTag returns true.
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
        // Thumbnails are removed only when EXTRA_REMOVE_THUMBNAILS is true.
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
        // Subscribing runs the bootstrap call synchronously on this worker. A result is broadcast
        // as is, and an empty Maybe sends nothing.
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
        // EXTRA_BACK_TO_FIRST_PAGE (default true) becomes isVoluntary, and EXTRA_ACCOUNT_CLEAR
        // (default false) becomes userDismiss.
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
          // Sync is started again after the title update whether it succeeded or threw.
          updateHeaders(account, intent.getExtras());
        } catch (Exception e) {
          LOGGER.error("Error in updateHeaders()=", e);
        } finally {
          enableAndStartSync("Evernote service(5)," + getClass().getName());
        }
        break;
      case "com.obnevio.everconnection.action.START_SEARCH_INDEXING":
        // Both flags default to false when the intent lacks them.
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
          // Reauthentication reports through LOGIN_RESULT broadcasts; an intent without extras is
          // ignored.
          reauthenticate(extras.getInt("userid"), payload, clearPrefs);
        }
        break;
      case "com.obnevio.everconnection.action.REAUTHENTICATE_FOR_EXPUNGE_USER":
        Global.features().sleepForHTTPTesting(5000);
        if (extras != null) {
          final EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload(extras);
          boolean clearPrefs = extras.getBoolean("clear_prefs", true);
          // The expunge variant passes processException true, so initSession runs in
          // businessSignIn mode and only errors are broadcast, as EXPUNGE_USER_AUTH.
          reauthenticate(extras.getInt("userid"), payload, clearPrefs, true);
        }
        break;
      case "com.obnevio.everconnection.action.EXPORT_RESOURCES":
        // Reads the values put in by the static exportResources. A non-empty uri array starts the
        // export, with the note guid in the linkedNotebookGuid position and the linked flag in the
        // recognition position.
        String guid = extras.getString("guid");
        boolean isLinked = extras.getBoolean("is_linked");
        String[] uris = extras.getStringArray("resource_uris");
        int[] lengths = extras.getIntArray("resource_lengths");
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
   * processException is false, so results go out as LOGIN_RESULT broadcasts rather than
   * EXPUNGE_USER_AUTH.
   */
  public final void reauthenticate(int userId, EvernoteSession.LoginPayload payload, boolean clearPrefs) {
    reauthenticate(userId, payload, clearPrefs, false);
  }



    /**
     * Creates an account on the server and broadcasts REGISTER_RESULT. On failure it turns the
     * server's error list into a message, error codes and analytics labels.
     */
    public final void register(String username, String password, String fullName, String email, String phoneNumber, String phoneAreaCode,
                          String inviteUid, Map<String, String> otp, boolean isOneClickRegister, String openIdToken, String country, boolean disableEmailingUpdates, boolean disableScarletchat, String utmSource, String utmCampaign) {
        if (DEBUG) {
            LOGGER.debug("register - started at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }
        LOGGER.info("register()");
        try {
            // Sends all fields in one createUser request. The JSON answer is read for success, an
            // optional setPasswordUrl and, on failure, the errors array.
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
            // Clears the in-progress flag and records the outcome in Login before any broadcast is
            // sent.
            Login.getInstance().setRegistrationInProgress(false);
            Login.getInstance().setRegistrationPhaseSucceeded(success);
            if (success) {
                trackRegistrationSuccess(registrationResults);

                GATracker.trackPageView("/registration_success");
                GATracker.trackEvent("internal_android_register", "success", "createUser", 0L);

                // Account creation is tracked as open-id, one-click or regular, checked in that
                // order.
                if (openIdToken != null) {
                    GATracker.trackDataWarehouseEvent("account", "create_account", "google_openid");
                } else if (isOneClickRegister) {
                    GATracker.trackEvent("account", "create_account", "create_account_one_click");
                } else {
                    GATracker.trackEvent("account", "create_account", "regular");
                }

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
                // Each error adds a localized line to the message and a short description to a
                // comma-separated analytics label. For example, two conflicts give "username
                // exists,email exists".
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

                    // Each server code is stored in errorCodes at its error's index. An
                    // openid.associate error with a field-value replaces the email reported back.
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

                // Sends status 0 with the joined message, the codes and the possibly replaced
                // email.
                sendRegistrationFailure(sb.toString(), errorCodes, registeredEmail);
            }

        } catch (Exception e) {
            // register error data update
            GATracker.trackEvent("internal_android_register", "failure", "createUserEx", 0L);

            LOGGER.error("error trying to register new user", e);
            // Any exception, including a malformed answer, is reported as status 0 with the
            // generic cannot-register text and no codes.
            Intent intent = new Intent("com.obnevio.everconnection.action.REGISTER_RESULT");
            intent.putExtra("status", 0);
            intent.putExtra("error", getString(R.string.cant_register));
            ContextKt.sendEvernoteBroadcast(this, intent);
        }
    }

    /**
     * Requests a password reset for a username or email and reports the outcome through
     * RESET_PASSWORD_RESULT.
     */
    public final void resetPassword(String serviceUrl, String username, String email) {
        try {
            // Once an answer arrives, the in-progress flag is cleared and the succeeded flag is
            // set from "success". Failure lines are joined with newlines, one per server error.
            JSONObject resetPswResult = RegistrationUtil.resetPassword(serviceUrl, username, email);

            boolean success;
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
            intent.putExtra("status", 3);
            intent.putExtra("error", getString(R.string.reset_password_issue));
            ContextKt.sendEvernoteBroadcast(this, intent);
        }
    }


    /**
     * Sets the business default notebook guid and the business user notebook guid.
     */
    public final void saveDefaultAndUserNotebook(EvernoteSession session, AppAccount account) {
        // Fetches the business default and user notebooks and stores their local guids in the
        // account info.
        try {
            // Without a business session nothing is stored, and errors are only logged.
            BusinessSession businessSession = session.getBusinessSession(getApplicationContext());
            if (businessSession != null) {
                Notebook businessNotebook = businessSession.getDefaultNotebook();
                RemoteNotebook remoteDefaultNotebook = SyncService.addBusinessNotebook(account, businessNotebook, session, false);
                account.info().setDefaultBusinessNotebook(remoteDefaultNotebook.getGuid());

                Notebook businessUserNotebook = businessSession.getUserNotebook();
                // The user notebook is added separately only when its guid differs from the
                // default notebook's. Otherwise the default guid is stored as the user notebook
                // too.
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

    /**
     * Sends a status 0 captcha reply carrying the given reason.
     */
    public final void sendGetCaptchaFailed(String reason) {
        Intent i = new Intent("com.obnevio.everconnection.action.GET_CAPTCHA_RESULT");
        i.putExtra("status", 0);
        i.putExtra("error", reason);
        ContextKt.sendEvernoteBroadcast(this, i);
    }

    /**
     * Sends a status 0 REGISTER_RESULT carrying the reason, the email and the error codes. Any of
     * these may be null.
     */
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

    /**
     * Completes a one-click account by posting email, real name and password. It replies on the
     * SETUP_USER action itself with status 1 or 0.
     */
    public final void setupUser(AppAccountInfo info, String emailId, String realName, String password) {
        String[] errorCodes = null;

        try {
            // The in-progress flag on the account info is set before the request and cleared on
            // both outcomes.
            info.setSetupUserInProgress(true);
            JSONObject result = RegistrationUtil.setupUser(info.getOneClickPasswordUrl(), emailId, realName, password);
            // Success needs a "success" key whose value is true. Anything else, including a null
            // result, falls through to the failure broadcast below.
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
                            // errorCodes keeps the index of each server error, and entries without
                            // a "parameter" stay null.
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
        // Reached after an unsuccessful answer or an exception. errorCodes is attached only if the
        // answer listed errors.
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
     * Totals the resource lengths that exportResources uses as the maximum of its progress bar.
     */
    public final int sumArray(int[] values) {
        int sum = 0;
        // Plain int addition, so totals past Integer.MAX_VALUE wrap negative. For example, {100,
        // 300} gives 400.
        for (int value : values) {
            sum += value;
        }
        return sum;
    }

    public final void trackRegistrationSuccess(JSONObject response) {
        // A phoneNumber key selects the signup_success event, with the user id dimension when "id"
        // is present. Otherwise a different signup success event is logged.
        if (response.has("phoneNumber")) {
            Map<GoogleAnalyticsDimension, String> customDimensions = new HashMap<>();
            if (response.has("id")) {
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
        // Copies the session's URLs and the user's profile into the account info, then announces a
        // photo change.
        if (account == null) {
            LOGGER.error("updateAccountInfoWithFreshUserData()::account is null");
            return;
        }

        User user = session.getUser();
        AppAccountInfo info = account.info();
        // Compared before the setters run, because afterwards the stored time already equals the
        // new one and the change would not be detected.
        boolean photoUpdated = info.getPhotoLastUpdatedTime() != user.getPhotoLastUpdated();
        // Each setter is called with false, and a single persist call follows once all fields are
        // set.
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

        CardscanManagerHelper.create(EvernoteService.this, account).syncCardscanRelatedStatus();

        // If photo changed, trigger broadcast so that UI can update photo
        if (photoUpdated) {
            // USER_SYNC is broadcast only when the photo's last-updated time changed.
            ContextKt.sendEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.USER_SYNC"));
        }
    }

    /**
     * Broadcasts ACTION_UPDATE_BOOTSTRAP_INFO_RESULT with status 1 or 0 and returns the same
     * outcome. The error extra is present only when an exception escaped, not for an unsupported
     * client.
     */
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

        ContextKt.sendEvernoteBroadcast(this, broadcast);

        return success;
    }

    public final boolean updateBootstrapInfoInternal(@NonNull AppAccountInfo info) throws Exception {
        // if we are unsupported, this call will throw an exception
        boolean success;

        try {
            // An unsupported client becomes false after handleVersionUnsupported. Other exceptions
            // propagate to updateBootstrapInfo.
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
        // Without extras nothing is written and no broadcast is sent.
        if (extras != null) {
            // The remapped guid is used for the write, while the broadcast below carries the guid
            // as received.
            String noteGuid = extras.getString("guid");
            String authoritativeNoteGuid = getUpdatedGuid(account, noteGuid, 0);
            ContentValues values = new ContentValues();
            final String businessNotebookGuid = extras.getString("linked_notebook_guid");
            // A non-empty linked_notebook_guid sends the write to LinkedNotes, filtered by both
            // guid and notebook.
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

            NoteMergeManager.stashCleanMetadata(account, authoritativeNoteGuid, businessNotebookGuid != null);
            // The note is marked dirty even when no title extra is present. The updated timestamp,
            // in milliseconds, is set only for a title change.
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

            // The broadcast names the linked notebook only for business notes; personal notes get
            // null.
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

    /**
     * Renames a notebook or changes its stack and workspace. It returns whether a row was updated,
     * and false for invalid names, a workspace's backing notebook, or errors.
     */
    public final boolean updateNotebook(@NonNull AppAccount account, String guid, String notebookName, String stack, boolean isBusiness, String workspaceGuid) {
        // The name, and the stack when given, must pass a 1-to-100 character pattern like the tag
        // rule but with commas allowed. A failure returns false before anything is written.
        if (!Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", notebookName)
                || (stack != null && !Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", stack))) {
            return false;
        }
        ContentValues values = new ContentValues();
        try {
            values.put("stack", stack);
            values.put("dirty", true);
            if (isBusiness) {
                // For business notebooks the current share name and stack are read first, so only
                // changed fields get their _dirty flag. For example, a rename that keeps the same
                // stack sets share_name_dirty but not stack_dirty.
                Row row = ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.getContentUri(guid))
                        .projection("share_name", "stack")
                        .fetch(account)
                        .toValue(Row.CONVERTER)
                        .orNull();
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

                // DuplicateRemoteNotebookManager is told about the local change before the row is
                // written.
                DuplicateRemoteNotebookManager.manageLocalChange(account, guid, notebookName, stack);
                int updatedRows = account.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, values,
                        "guid=?", new String[]{guid});

                // For work workspace functionality
                String originalNotebookGuid = account.notebooks().getOriginalNotebookGuid(guid);
                // Finds the workspace the original notebook belongs to, waiting for the Rx result.
                String originalWorkspaceGuid = account.notebooks().getAssignedWorkspaceGuid(originalNotebookGuid).blockingGet();
                if (originalWorkspaceGuid != null) {
                    WorkspaceModel workspaceModel = account.workspaceDao().getWorkspaceModel(originalWorkspaceGuid).blockingGet();
                    if (workspaceModel != null && TextUtils.equals(workspaceModel.getBackingNotebookGuid(), originalNotebookGuid)) {
                        // User is changing the backing notebook - need to disallow this
                        LOGGER.error("Cannot edit backing notebook! exiting");
                        return false;
                    }
                }

                // TextUtils.equals treats two nulls as equal, so no workspace on either side
                // leaves the association alone, while null against a guid changes it.
                if (!TextUtils.equals(originalWorkspaceGuid, workspaceGuid)) {
                    // Workspace changed: update the notebook's workspace association
                    account.notebooks().updateWorkspaceAssociation(originalNotebookGuid, workspaceGuid, true).blockingAwait();
                }

                // The business result reports whether the LinkedNotebooks update touched at least
                // one row.
                return updatedRows > 0;
            } else {
                // Personal notebooks store the name in "name", whereas business notebooks use
                // "share_name".
                values.put("name", notebookName);
                return account.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI, values,
                        "guid=?", new String[]{guid}) > 0;
            }
        } catch (Exception e) {
            LOGGER.error("Cannot update notebook with guid: " + guid, e);
            return false;
        }
    }

    /**
     * Renames a stack across notebooks and linked notebooks and moves the stack shortcuts to the
     * new name.
     */
    public final boolean updateStack(@NonNull AppAccountInfo info, String oldStack, String newStack) {
        // A null newStack skips validation and is written as the stack value.
        if (newStack != null) {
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
        // Linked rows also get stack_dirty, which personal notebook rows do not have.
        linkedValues.put("stack_dirty", true);

        try {
            AppAccount account = info.getAccount();
            String whereArgs = "stack=?";
            // Returns true when rows with the old stack were updated in either table; otherwise it
            // falls through to false.
            if (account.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI, values,
                    whereArgs, new String[]{oldStack}) > 0
                    || account.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, linkedValues,
                    "stack=?", new String[]{oldStack}) > 0) {

                // update shortcut for stack change
                values.clear();
                // values is cleared and reused to rename STACK shortcuts whose identifier is the
                // old stack name.
                values.put("identifier", newStack);
                String stackShortcutWhereClause = "shortcut_type=? AND identifier=?";
                String[] stackShortcutArgs = new String[]{ShortcutType.STACK.getValue(), oldStack};

                int updated = account.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI, values, stackShortcutWhereClause, stackShortcutArgs);
                // When shortcuts changed, the preferences time is bumped, the shortcut cache is
                // reloaded, counts are updated and SHORTCUTS_UPDATED is sent.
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
            // Only NullPointerException is caught here. Other exceptions reach the SAVE_STACK
            // case, which logs them.
            LOGGER.error("Cannot rename stack with name: " + oldStack + ", to " + newStack, e);
            return false;
        }
        return false;
    }

    /**
     * Links an open-id credential to the signed-in user of the session and records the success.
     * Exceptions from the server calls go to the caller.
     */
    public static void associateOpenId(@NonNull EvernoteSession session, @NonNull String openId, boolean showSuccessMessage) throws Exception {
        LOGGER.info("associateOpenId()");

        // When the session has no utility URL yet, the user URLs are fetched with its token and
        // stored before the association.
        if (session.mUtilityUrl == null) {
            session.storeUrls(session.getUserStoreClient().getUserUrls(session.getAuthenticationToken()));
        }

        // Converts the open-id payload into a credential and attaches it to the user.
        session.associateOpenIdWithUser(GoogleIdUtil.getInstance().getOpenIdCredential(openId));
        LOGGER.info("associateOpenId(): success");

        GATracker.trackEvent("account", "bind_accounts", "google_openid_success");
        if (showSuccessMessage) {
            Pref.OPENID_SHOW_ASSOCIATE_SUCCESS.setValue(true);
        }
    }

    @NonNull
    public static synchronized EvernoteSession getSession(Context context, AppAccountInfo info) throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException, UnsupportedClientChecker.ClientUnsupportedException {
        // Null info or an invalid account throws EDAMUserException with UNKNOWN.
        if (info == null || !info.getAccount().isValid()) {
            LOGGER.error("getSession(): Passed a null account info!!! Throwing exception!");
            throw new EDAMUserException(EDAMErrorCode.UNKNOWN);
        }
        // A cached session is returned as is, or refreshed in place when it needs
        // reauthentication. A failed refresh is logged, and a newly built session replaces the
        // cached one.
        EvernoteSession cachedSession = sSessions.get(info.getUserId());
        if (cachedSession != null) {
            if (!cachedSession.needReauthentication()) {
                return cachedSession;
            }
            LOGGER.info("getSession()::Needs needReauthentication");
            try {
                cachedSession.refreshAuthentication();
                return cachedSession;
            } catch (Exception e) {
                // fall through and create a fresh session
                LOGGER.error("getSession():: Failed to refresh auth", e);
            }
        }
        // initSession receives the consumer key and secret in its host and serviceRoot positions.
        EvernoteSession newSession = initSession(context, info, EvernoteSession.getConsumerKey(),
                EvernoteSession.getConsumerSecret());
        sSessions.put(info.getUserId(), newSession);
        return newSession;
    }

    /**
     * Turns a connected session into an active account: it creates and configures the account,
     * checks the account limit, stores it, starts the post-login services and sync, and broadcasts
     * status 1 unless showed2FA is true.
     */
    public final void finishLogin(String username, boolean showed2FA, boolean isOpenId, EvernoteSession session, String wechatToken) {
        EvernoteSession evernoteSession = session;
        if (DEBUG) {
            LOGGER.debug("finishLogin - finished at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }
        // The open-id flag only changes the login-type label and whether the event goes to the
        // data-warehouse tracker.
        NetworkRestrictions.instance().onAppLaunched();
        GATracker.trackPageView("/login_success");
        GATracker.trackEvent("internal_android_login", "login", "success", 0L);
        GATracker.trackEvent("account", "login_action", "log_in", 0L);
        GATracker.trackEvent("account_login", "success_yx_login", "en_signup_redirect", 1L);
        String loginType = "regular_log_in";
        if (isOpenId) {
            loginType = "google_openid_log_in";
        }
        if (isOpenId) {
            GATracker.trackDataWarehouseEvent("account", "login_action", loginType);
            Evernote.isNewUser();
        } else {
            GATracker.trackEvent("account", "login_action", loginType);
            Evernote.isNewUser();
        }
        GATracker.dispatchLocalHits();
        AppAccount acc = null;
        AppAccountInfo acctInfo = null;
        User user = null;
        // The profile chosen during bootstrap and the server url of Login's last bootstrap wrapper
        // are written into the new account's info.
        BootstrapProfile userProfile = Login.getInstance().getSelectedBootstrapProfile();
        try {
            user = evernoteSession.getUser();
            if (AppCenter.isConfigured()) {
                AppCenter.setUserId(String.valueOf(user.getId()));
            }
            GATracker.trackDataWarehouseEvent("split_test_association", "GeneralAssociation", String.valueOf(user.getId()));
            // A user id that is not in PERSISTED_LOGGED_OUT_USERS has any invalid leftover files
            // cleared before the account object is created.
            if (!Pref.PERSISTED_LOGGED_OUT_USERS.getValue().contains(user.getId())) {
                LOGGER.debug("finishLogin(): logging in with a fresh Account object. Trying to wipe invalid state for " + user.getId());
                Global.accountManager().clearInvalidAccountFilesIfAny(user.getId());
            }
            acc = Global.accountManager().createAccount(user.getId());
            acctInfo = acc.info();
            Login login = Login.getInstance();
            BootstrapSession.BootstrapInfoWrapper bsInfoWrapper = login.getLastBootstrapInfoWrapper();
            BootstrapUtils.setAccountBootstrapProfile(this, acctInfo, userProfile, bsInfoWrapper != null ? bsInfoWrapper.getBootstrapServerUrl() : null);
            // Pending business SSO marks the account as needing SSO and unable to access business
            // yet. A legacy business user in business context also has the account manager switch
            // context.
            acctInfo.setIsBusinessSSONeeded(evernoteSession.needsBusinessSSO());
            acctInfo.setCanAccessBusiness(!evernoteSession.needsBusinessSSO());
            boolean isSwitchCxt = evernoteSession.needsBusinessSSO() && acctInfo.isUserLegacyBusinessAccount() && acc.isBusinessContext();
            if (isSwitchCxt) {
                Global.accountManager().switchUserContext();
            }
            // The business id is set before the fresh user data and the premium info are saved.
            acctInfo.setBusinessId(user.getAccounting().getBusinessId());
            updateAccountInfoWithFreshUserData(evernoteSession, acc);
            SyncService.saveUserAndPremiumInfo(evernoteSession, Evernote.getEvernoteApplicationContext(), evernoteSession.getUser(), acc);
            acctInfo.setUserMobile(user.getLoginChannels());
            // When the manager refuses the account or an account was revoked, logged-out accounts
            // are removed and the check is repeated. A second refusal reports a personal- or
            // business-account issue, depending on the current account's context, and stops.
            if (!Global.accountManager().canAddAccount(acc) || Global.accountManager().hasAccountRevoked()) {
                LOGGER.warn("finishLogin(): can not add account, attempting to remove non-logged in accounts");
                for (AppAccount account : Global.accountManager().getAccounts()) {
                    if (!account.isLoggedIn()) {
                        Global.accountManager().removeAccount(account.getUserId(), true);
                        LOGGER.debug("finishLogin(): removed inactive account from account manager with userid:" + account.getUserId());
                    }
                }
                if (!Global.accountManager().canAddAccount(acc)) {
                    LOGGER.error("finishLogin(): can not add account, let's show an error");
                    AppAccount currentAccount = Global.accountManager().getAccount();
                    handleLoginFailure(getApplicationContext().getString((!currentAccount.isPersonalContext() && !currentAccount.info().isUserLegacyBusinessAccount()) ? R.string.add_personal_account_issue : R.string.add_business_account_issue));
                    return;
                }
                LOGGER.debug("finishLogin(): account pruning succeeded! we are now able to add the current account.");
            }
        } catch (Exception e) {
            LOGGER.error("finishLogin", e);
            // Any exception in this setup reports a sign-in issue and returns, so user and acc are
            // set past this block.
            handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            return;
        }
        HashMap<GoogleAnalyticsDimension, String> map = new HashMap();
        map.put(GoogleAnalyticsDimension.USER_ID, String.valueOf(user.getId()));
        // An empty or null wechatToken logs login_success; otherwise wechat_login_success is
        // logged.
        if (TextUtils.isEmpty(wechatToken)) {
            GATracker.trackEventWithCustomDimensions("login_page", "login_success", " ", map);
        } else {
            GATracker.trackEventWithCustomDimensions("login_page", "wechat_login_success", " ", map);
        }
        // Skipped when more steps follow. If this user was the only remembered id, its search
        // index is cleared and rebuilt; otherwise the files of the other remembered ids are
        // cleared, except id 0. For example, {7} with user 7 reindexes, and {7, 9} with user 7
        // clears the files of 9. The preference is then reset to its default.
        if (!showed2FA) {
            Set<Integer> persistedLoggedOutUsers = Pref.PERSISTED_LOGGED_OUT_USERS.getValue();
            if (!(persistedLoggedOutUsers.isEmpty() || acctInfo.getUserId() == -1)) {
                persistedLoggedOutUsers.remove(acctInfo.getUserId());
                if (persistedLoggedOutUsers.isEmpty()) {
                    LOGGER.debug("finishLogin - same user logged in again");
                    OfflineSearchUtil.clearSearchIndex(acc);
                    OfflineSearchUtil.forceSearchIndexing(acc);
                } else {
                    LOGGER.debug("finishLogin - had persisted logged out users other than userIdOnLogIn");
                    for (Integer i : persistedLoggedOutUsers) {
                        int prevUserId = i.intValue();
                        if (prevUserId != 0) {
                            Global.accountManager().clearInvalidAccountFilesIfAny(prevUserId);
                        }
                    }
                }
            }
            Pref.PERSISTED_LOGGED_OUT_USERS.resetToDefaultValue();
        }
        // The account is added to the manager only after its info has been filled, together with a
        // newly created account component.
        Global.accountManager().addAccount(acc, Global.accountManager().createAccountComponent(acc));
        evernoteSession.refreshAccount();
        // Business service level accounts also get their default and user notebooks stored.
        if (user.getServiceLevel() == ServiceLevel.BUSINESS) {
            saveDefaultAndUserNotebook(evernoteSession, acc);
        }
        EngineBroker.fireUpEngines(getApplicationContext());
        LOGGER.debug("finishLogin(): getting SplitTesting instance");
        SplitTesting.getInstance().onUserLogin();
        LOGGER.debug("finishLogin(): got SplitTesting instance");
        new PromoUtil().checkApplicablePromos(this, acctInfo, true);
        MessageManager.getInstance().handleFinishLogin(acc);
        EvernoteWebSocketService.refreshRegistration(this, acc);
        // Captured for the delayed thread and the login result broadcast.
        final int userIdOnLogIn = acctInfo.getUserId();
        // Register the platform account and set up auto sync after a short delay, off the calling thread
        new Thread() {
            @Override
            public void run() {
                try {
                    // After a 4000 ms pause the platform account is added. Auto-sync and its alarm
                    // are enabled only when a single account is logged in, and GCM registration is
                    // refreshed. An interruption cuts the pause short without skipping these
                    // steps.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
                AccountsHelper platformAccounts = AccountsHelper.getInstance();
                platformAccounts.addAccount(userIdOnLogIn, username);
                if (!Global.accountManager().hasMultipleLoggedInAccounts()) {
                    SyncHelper.getInstance().enableUserAutoSync(EvernoteService.this.getApplicationContext());
                    SyncHelper.setSyncAlarm(EvernoteService.this.getApplicationContext());
                }
                EvernoteGCM.getInstance().refreshRegistration();
            }
        }.start();
        Pref.ATTEMPTED_USERNAME.clear();
        GATracker.refreshUser();
        TutorialManager.INSTANCE.reloadTutorials();
        NotificationUtil.enableNewNoteNotificationIfRequired(getApplicationContext());
        // A completed login resets Login state, records the login as not a willing logout and
        // broadcasts status 1 with the account. When showed2FA is true, the caller sends its own
        // status.
        if (!showed2FA) {
            Login.getInstance().setLastBootstrapInfoWrapper(null);
            Login.getInstance().reset();
            Login.getInstance().setUserLoggedOutWillingly(userIdOnLogIn, false);
            Intent loginResultIntent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
            loginResultIntent.putExtra("status", 1);
            Global.accountManager().putAccount(loginResultIntent, acc);
            ContextKt.sendEvernoteBroadcast(this, loginResultIntent);
        }
        Pref.NOTIFIED_USER_FORCIBLY_SIGNED_OUT.clear();
        SuperNotePaywallInfoManager.Companion.getInstance().triggerPaywallInfoUpdate();
        EngineBroker.userLoggedIn();
        // Sync restarts through enableAndStartSync, which clears DISABLE_SYNC_TEMPORARILY and
        // starts a sync.
        enableAndStartSync("finishLogin," + getClass().getName());
        ReminderService.startServiceIfNeeded();
        BackgroundTaskService.onUserLogin();
        // The workspace dashboard prefetch is subscribed on the Android main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                Components.INSTANCE.find(EvernoteService.this, AppComponent.class).workspaceDashboardLoader().prefetch(WorkspaceDashboardWebView.Companion.obtain(EvernoteService.this), ContextExtensionsKt.isNightModeEnabled(EvernoteService.this));
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();

        ConfigurationManager.getInstance().forceToFetchAppConfig();
        CollectManager collectManager = CollectManager.create(this);
        // The image collect job is scheduled immediately only when it has never run.
        if (collectManager.getStorage().getCollectJobRunCount() == 0) {
            collectManager.scheduleCollectJob(CollectImagesJobType.IMMEDIATELY, Collections.emptyList());
        }

        // Personal info is requested only when the new profile page is enabled and the remote
        // config flag is true, which defaults to false.
        if (CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
            CommonUserInfoManager.getInstance().requestPersonalInfo();
        }
    }

    /**
     * Sends the failed LOGIN_RESULT with an extra but no payload.
     */
    public final void handleLoginFailure(String errMsg, @Nullable String username) {
        handleLoginFailure(errMsg, username, null);
    }

    /**
     * Signs in with the payload against the selected bootstrap profile and returns true when the
     * attempt was handled. That covers a started second factor, a started SSO, a finished login or
     * reauth, an already-logged-in account, and several open-id error cases. processException
     * suppresses most failure broadcasts.
     */
    public final boolean logIn(EvernoteSession.LoginPayload loginPayload, boolean doClearPrefs, boolean processException, boolean shouldReauthenticate) {
        if (DEBUG) {
            LOGGER.debug("logIn - started at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }
        if (Global.features().isUserInternalBuild()) {
            FileUtils.logDirDeepSnapshot(getApplicationContext().getFilesDir(),
                    "@==================== Snapshot of Internal Storage at login ");
            FileUtils.logDirDeepSnapshot(getApplicationContext().getExternalFilesDir(null),
                    "==================== Snapshot of External Storage at login ");
        }
        LOGGER.debug("logIn() " + loginPayload.username);
        // Without a selected bootstrap profile or service host the login cannot start. The failure
        // is broadcast unless processException is set.
        BootstrapProfile userProfile = Login.getInstance().getSelectedBootstrapProfile();
        if (userProfile == null) {
            if (!processException) {
                handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            }
            return false;
        }
        String url = getServiceUrl(userProfile);
        if (url == null) {
            if (!processException) {
                handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            }
            return false;
        }
        // isTwoFactor is false here. The session, user, error text and error parameter come back
        // in the result.
        InitSessionResult result = initSession(getApplicationContext(), loginPayload, url, false);
        String errMsg = result.getErrMessage();
        String extra = result.getExtra();
        AppAccount acc;
        // The user id from the result is used to find an existing account. One that is already
        // logged in turns the attempt into an already-logged-in failure.
        if (result.getUser() != null) {
            acc = Global.accountManager().getAccount(result.getUser().getId());
        } else {
            acc = null;
        }
        boolean alreadyLoggedIn;
        if (acc != null && acc.isLoggedIn()) {
            LOGGER.warn("already logged in");
            errMsg = getResources().getString(R.string.already_logged_in);
            alreadyLoggedIn = true;
        } else {
            alreadyLoggedIn = false;
        }
        if (errMsg == null && result.getSession() != null) {
            EvernoteSession session = result.getSession();
            // clearPrefs is called only when the caller asked for it, and before any further step.
            if (doClearPrefs) {
                clearPrefs();
            }
            try {
                if (loginPayload.username == null) {
                    loginPayload.username = session.getUser().getUsername();
                }
            } catch (Exception e) {
                LOGGER.error("logIn(): failed to get username", e);
            }
            // Status 4 asks for the second factor. The user id comes from sTwoFactorSession, which
            // initSession stored for this attempt, and the open-id payload is forwarded so
            // completeTwoFactor can associate it.
            if (session.isTwoFactorInProgress()) {
                Intent intent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                intent.putExtra("status", 4);
                intent.putExtra("two_factor_hint", session.getTwoFactorHint());
                intent.putExtra("username", loginPayload.username);
                intent.putExtra("userid", sTwoFactorSession.mUserId);
                String openIdTokenPayload = loginPayload.openIdTokenPayload;
                if (openIdTokenPayload != null) {
                    intent.putExtra("token_payload", openIdTokenPayload);
                }
                ContextKt.sendEvernoteBroadcast(this, intent);
                return true;
            }
            // Business SSO: the login is finished with more steps pending, and status 5 follows.
            // With an open-id payload plus username and password, association is attempted first;
            // a user exception logs the new account out again and reports the mapped message.
            if (session.needsBusinessSSO()) {
                finishLogin(loginPayload.username, true, loginPayload.openIdTokenPayload != null, session,
                        loginPayload.wechatAuthToken);
                Intent intent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                intent.putExtra("status", 5);
                intent.putExtra("username", loginPayload.username);
                String openIdTokenPayload = loginPayload.openIdTokenPayload;
                if (openIdTokenPayload != null) {
                    intent.putExtra("token_payload", openIdTokenPayload);
                    if (loginPayload.username != null && loginPayload.password != null) {
                        try {
                            associateOpenId(session, loginPayload.openIdTokenPayload);
                        } catch (EDAMUserException e) {
                            LOGGER.error("logIn(): associateOpenId failed while requiring business SSO", e);
                            String userExceptionMessage = getUserExceptionMessage(getApplicationContext(), e, true);
                            if (!processException) {
                                handleLoginFailure(userExceptionMessage);
                            }
                            try {
                                User user = session.getUser();
                                logOut(Global.accountManager().getAccount(user.getId()), false, false);
                            } catch (Exception e1) {
                                LOGGER.error("logIn(): failed to log out after open id association failure", e1);
                            }
                            return false;
                        } catch (Exception e) {
                            LOGGER.error("logIn(): failed business SSO", e);
                            if (!processException) {
                                handleLoginFailure(errMsg);
                            }
                            return false;
                        }
                    }
                }
                ContextKt.sendEvernoteBroadcast(this, intent);
                return true;
            }
            // Ordinary success: the open-id payload is associated when it came with credentials,
            // then finishReauth runs when reauthenticating and finishLogin otherwise. Failures are
            // broadcast unless processException is set, and return false.
            try {
                if (loginPayload.username != null && loginPayload.password != null) {
                    String openIdTokenPayload = loginPayload.openIdTokenPayload;
                    if (openIdTokenPayload != null) {
                        associateOpenId(session, openIdTokenPayload);
                    }
                }
                if (shouldReauthenticate) {
                    finishReauth(session.getUser().getId(), false, session);
                    return true;
                }
                finishLogin(loginPayload.username, false, loginPayload.openIdTokenPayload != null, session,
                        loginPayload.wechatAuthToken);
                return true;
            } catch (EDAMUserException e) {
                LOGGER.error("logIn(): failed", e);
                if (loginPayload.openIdTokenPayload != null) {
                    errMsg = getUserExceptionMessage(getApplicationContext(), e, true);
                }
                if (!processException) {
                    handleLoginFailure(errMsg);
                }
            } catch (Exception e) {
                LOGGER.error("logIn(): failed", e);
                if (!processException) {
                    handleLoginFailure(errMsg);
                }
            }
            return false;
        }
        // Failed open-id login: the username falls back to the error parameter, then to the email
        // read from the payload. Four known messages are broadcast even with processException set
        // and return true. The deactivated case drops the username, and the two SSO cases also
        // pass the payload.
        if (loginPayload.openIdTokenPayload != null && !alreadyLoggedIn) {
            LOGGER.error("logIn(): payload not null");
            if (loginPayload.username == null) {
                LOGGER.error("logIn(): username is null, attempt to retrieve new username");
                loginPayload.username = extra;
                if (extra == null) {
                    loginPayload.username = GoogleIdUtil.getInstance().getEmail(loginPayload.openIdTokenPayload);
                }
            }
            LOGGER.error("logIn(): payload not null, username:" + loginPayload.username);
            if (getString(R.string.username_deactivated).equals(errMsg)) {
                handleLoginFailure(errMsg, null);
                return true;
            }
            if (getString(R.string.sso_authentication_required).equals(errMsg)) {
                handleLoginFailure(errMsg, loginPayload.username, loginPayload);
                return true;
            }
            if (getString(R.string.sso_associate_desc).equals(errMsg)) {
                handleLoginFailure(errMsg, loginPayload.username, loginPayload);
                return true;
            }
            if (getString(R.string.something_went_wrong).equals(errMsg)) {
                handleLoginFailure(errMsg, loginPayload.username);
                return true;
            }
            if (!processException) {
                handleLoginFailure(errMsg, loginPayload.username);
            }
        } else {
            // Other failures are broadcast unless processException is set. The already-logged-in
            // case is broadcast either way and returns true.
            if (!processException || alreadyLoggedIn) {
                handleLoginFailure(errMsg);
            }
            if (alreadyLoggedIn) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the session of an existing account from its stored service URL. In processException
     * mode it reports only errors, as EXPUNGE_USER_AUTH; otherwise it mirrors logIn's status 4,
     * status 5 and finishReauth flow.
     */
    public final void reauthenticate(int userId, EvernoteSession.LoginPayload loginPayload, boolean doClearPrefs, boolean processException) {
        LOGGER.debug("reauthenticate()");
        // A missing account or stored service URL fails at once with the sign-in text.
        AppAccount acc = Global.accountManager().getAccount(userId);
        Intent intent;
        if (acc == null) {
            handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            return;
        }
        String url = acc.info().getServiceUrl();
        if (url == null) {
            handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            return;
        }
        // Passing true for isTwoFactor keeps these failures out of the invalid-credentials event.
        // processException is passed as businessSignIn, so the session is not cached.
        InitSessionResult result = initSession(getApplicationContext(), loginPayload, url, true, processException);
        final String errMsg = result.getErrMessage();
        String extra = result.getExtra();
        // Expunge mode replies only on error, with status 0, the message, the server parameter and
        // the payload. On success it returns without a broadcast.
        if (processException) {
            if (!TextUtils.isEmpty(errMsg)) {
                intent = new Intent("com.obnevio.everconnection.action.EXPUNGE_USER_AUTH");
                intent.putExtra("status", 0);
                intent.putExtra("error", errMsg);
                if (extra != null) {
                    intent.putExtra("extra", extra);
                }
                if (loginPayload != null) {
                    loginPayload.putIntoIntent(intent);
                }
                ContextKt.sendEvernoteBroadcast(this, intent);
                return;
            }
            return;
        } else if (errMsg == null && result.getSession() != null) {
            EvernoteSession session = result.getSession();
            GATracker.trackEvent("internal_android_login", "reauthenticate", "success", 0L);
            if (doClearPrefs) {
                clearPrefs();
            }
            // Status 4 carries the userId argument rather than an id read from the session.
            if (session.isTwoFactorInProgress()) {
                intent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                intent.putExtra("status", 4);
                intent.putExtra("two_factor_hint", session.getTwoFactorHint());
                intent.putExtra("username", loginPayload.username);
                intent.putExtra("userid", userId);
                ContextKt.sendEvernoteBroadcast(this, intent);
                return;
            } else if (session.needsBusinessSSO()) {
                finishReauth(userId, true, session);
                intent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                intent.putExtra("status", 5);
                intent.putExtra("username", loginPayload.username);
                intent.putExtra("userid", userId);
                ContextKt.sendEvernoteBroadcast(this, intent);
                return;
            } else {
                // The open-id payload is associated when it came with credentials, then reauth is
                // finished. An EDAMUserException on an open-id attempt is reported with the mapped
                // message, and other failures with errMsg.
                try {
                    if (loginPayload.username != null && loginPayload.password != null) {
                        String openIdTokenPayload = loginPayload.openIdTokenPayload;
                        if (openIdTokenPayload != null) {
                            associateOpenId(session, openIdTokenPayload);
                        }
                    }
                    finishReauth(userId, false, session);
                } catch (EDAMUserException e) {
                    LOGGER.error("reauthenticate(): failed", e);
                    handleLoginFailure(loginPayload.openIdTokenPayload != null
                            ? getUserExceptionMessage(getApplicationContext(), e, true) : errMsg);
                } catch (Exception e1) {
                    LOGGER.error("reauthenticate(): failed", e1);
                    handleLoginFailure(errMsg);
                }
                return;
            }
        } else {
            // Session creation failed: the error is broadcast with the server parameter as extra.
            handleLoginFailure(errMsg, extra);
            return;
        }
    }


    public final void clearPrefs() {
    }

    /**
     * Fluent holder of two flags: each enable method sets its flag and returns the same builder
     * for chaining.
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

    /**
     * Common end point of every failed login in this class; it sends LOGIN_RESULT with status 0.
     */
    public final void handleLoginFailure(String errMessage, @Nullable String extra, @Nullable EvernoteSession.LoginPayload loginPayload) {
        LOGGER.error("handleLoginFailure()::errMessage=" + errMessage);
        GATracker.trackEvent("internal_android_login", "login", "failure", 0L);

        // Login's progress flag is cleared before the status 0 broadcast.
        Login.getInstance().setLoginProgressStatus(false);
        Intent errResult = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
        errResult.putExtra("status", 0);
        errResult.putExtra("error", errMessage);
        if (extra != null) {
            errResult.putExtra("extra", extra);
        }

        // The payload's fields are copied into the broadcast through putIntoIntent.
        if (loginPayload != null) {
            loginPayload.putIntoIntent(errResult);
        }
        ContextKt.sendEvernoteBroadcast(this, errResult);
    }

    /**
     * Queues an intent prepared by exportResources(AppAccount, String[], ...), which the
     * EXPORT_RESOURCES case then handles.
     */
    public static void exportResources(@NonNull final Intent intent) {
        enqueue(intent);
    }

    /**
     * Copies each resource into the external download folder. It shows save and download progress
     * notifications, shares each file and starts a media scan, and stops at the first resource
     * that cannot be opened or exported.
     */
    public final void exportResources(AppAccount account, String linkedNotebookGuid,
            boolean recognition, String[] resUris, int[] resLens) {
        // noteUri is the remapped guid of the note passed as linkedNotebookGuid. recognition
        // carries the linked flag from the intent.
        String noteUri = getUpdatedGuid(account, linkedNotebookGuid, 0);
        // Exports go to the "download" folder of external storage, created when missing. A
        // non-directory at that path reports failure for all resources.
        File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/download");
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
        // Lengths missing from the intent are measured one resource at a time before the export
        // starts.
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
        int maxOperationProgress = sumArray(lens); // max progress is each resource export total count
        int currentOperation = 0;

        // The receiver turns NOTIFY_PROGRESS broadcasts for the current resource into notification
        // updates. The finally below unregisters it on every exit, including the early returns.
        ExportResourceReceiver operationReceiver = new ExportResourceReceiver(maxOperations, maxOperationProgress);
        try {
            NotificationUtil.notifyMultiProgress(EvernoteService.this.getApplicationContext(),
                    5, getText(R.string.save), R.drawable.vd_ic_notif_normal,
                    currentOperation, maxOperations, currentProgress, maxOperationProgress);
            registerReceiver(operationReceiver,
                    new IntentFilter("com.obnevio.everconnection.action.NOTIFY_PROGRESS"));

            for (; currentOperation < maxOperations; ++currentOperation) {
                // Tells the receiver which resource runs now (1-based), the progress before it and
                // its own length. For example, lengths {100, 300} give update(2, 100, 300, uri2)
                // for the second resource.
                operationReceiver.update(currentOperation + 1, currentProgress, lens[currentOperation], resUris[currentOperation]);
                //check resource is not deleted!
                try {
                    // A resource that cannot be opened stops the whole export with a failure
                    // notification. A stream that opens is closed again unread.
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

                // A null path from the export also aborts with a failure notification. The
                // progress for this resource has already been added at that point.
                final String exportPath = FileUtils.exportResource(account, getApplicationContext(), noteUri,
                        resUris[currentOperation],
                        recognition, downloadDir.getPath(), true);
                currentProgress += lens[currentOperation];

                if (exportPath == null) {
                    NotificationUtil.notifyAttachmentsExported(getApplicationContext(), false, maxOperations, null);
                    return;
                }
                final Uri shareUri = Components.INSTANCE.find(this, AppComponent.class).fileSharing()
                        .share(new File(exportPath), FileSharing.Mode.WRITE);

                // scanFile returns at once. Its callback calls notifyOnScanCompleted with the
                // share uri, the exported path and the total count, but only when the scan reports
                // both a path and a uri.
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
            // Unregisters the progress receiver whether the loop finished, returned early or
            // threw.
            unregisterReceiver(operationReceiver);
        }
    }

    /**
     * Inner receiver bound to this service instance. exportResources registers it for
     * NOTIFY_PROGRESS and updates its state before each resource.
     */
    public class ExportResourceReceiver extends BroadcastReceiver {
        /**
         * Fields: the current resource (1-based), the resource count, the progress before the
         * current resource, the total progress, the current resource's length and its uri. They
         * are set by the constructor and by update, and read by onReceive.
         */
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

        /**
         * Called before each resource so onReceive can ignore reports for other uris and offset
         * progress correctly.
         */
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
            // Ignores broadcasts for other resources. act 1 shows the download of this resource
            // alone on notification 6, against its own length. act 2 shows overall save progress
            // on notification 5 as the progress before it plus the reported value; for example,
            // 100 before plus 150 reported against 400 shows 250 of 400.
            if (action.equals("com.obnevio.everconnection.action.NOTIFY_PROGRESS")) {
                Bundle params = intent.getExtras();
                if (!params.getString("resource_uri").equals(mResUri)) {
                    return;
                }

                int act = params.getInt("act");
                int maxProgress = params.getInt("progress");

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
     * Delegates with businessSignIn false, so the session is cached or held for the second factor.
     */
    public final synchronized InitSessionResult initSession(Context context, EvernoteSession.LoginPayload loginPayload, String evernoteTwoFactorAuth, boolean isTwoFactor) {
        return initSession(context, loginPayload, evernoteTwoFactorAuth, isTwoFactor, false);
    }

    /**
     * Creates a session from a login payload and converts every failure into a message. It returns
     * the session, user, message and server parameter in an InitSessionResult instead of throwing.
     */
    public final synchronized InitSessionResult initSession(Context context, EvernoteSession.LoginPayload loginPayload, String evernoteTwoFactorAuth, boolean isTwoFactor, boolean businessSignIn) {
        LOGGER.debug("initSession");

        EvernoteSession session = null;
        // Generic failures use the expunge-auth text in businessSignIn mode and the sign-in text
        // otherwise.
        int errId = businessSignIn ? R.string.expunge_user_auth_issue : R.string.sign_in_issue;
        String msg = null;
        User user = null;
        String extra = null;
        try {
            // The parameter named evernoteTwoFactorAuth receives the service URL from logIn and
            // reauthenticate. The consumer key and secret are added here.
            session = new EvernoteSession(loginPayload, evernoteTwoFactorAuth, EvernoteSession.getConsumerKey(), EvernoteSession.getConsumerSecret(), businessSignIn);
            // Normal sign-in stores a pending two-factor session in sTwoFactorSession, or caches a
            // complete session in sSessions by user id. A failed user lookup only skips the
            // caching.
            if (!businessSignIn) {
                if (session.isTwoFactorInProgress()) {
                    // Hold on to the session object until the user enters the 2nd factor
                    sTwoFactorSession = session;
                } else {
                    // Maintain a session object if two factor authentication isn't coming into play
                    try {
                        user = session.getUser();
                        sSessions.put(user.getId(), session);
                    } catch (Exception e) {
                        LOGGER.error("Failed to cache session", e);
                    }
                }
                // A successful connection clears VERSION_UNSUPPORTED and MOVE_TO_XAUTH when either
                // exists.
                if (Pref.VERSION_UNSUPPORTED.exists() || Pref.MOVE_TO_XAUTH.exists()) {
                    Pref.VERSION_UNSUPPORTED.clear();
                    Pref.MOVE_TO_XAUTH.clear();
                }
            } else {
                // businessSignIn mode only reads the user and keeps the session out of both static
                // fields.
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
            // Invalid credentials are counted only for plain username-and-password logins outside
            // reauthentication.
            if (errorCode == EDAMErrorCode.INVALID_AUTH && loginPayload.username != null && loginPayload.password != null && loginPayload.openIdTokenPayload == null && !isTwoFactor) {
                GATracker.trackEvent("account", "login_error", "invalid_credentials");
            }
            if (errorCode == EDAMErrorCode.AUTH_EXPIRED && "password".equals(param)) {
                GATracker.trackEvent("internal_android_login", "AUTH_EXPIRED-password", edue.toString(), 0L);
            }else{
                GATracker.trackEvent("internal_android_login", "failure", edue.toString(), 0L);
            }
            // The message is mapped with the open-id flag, and the server parameter is returned as
            // the extra that logIn and reauthenticate use.
            msg = EvernoteService.getUserExceptionMessage(context, edue, loginPayload.openIdTokenPayload != null);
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

        // Session and user are null when creation failed, and the third field is passed as null.
        return new InitSessionResult(session, user, null, msg, extra);
    }

}
