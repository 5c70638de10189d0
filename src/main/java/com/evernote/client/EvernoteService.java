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

/**
 * Service which runs user requests in the background and controls the synchronization service.
 */
public class EvernoteService extends EvernoteJobIntentService {

  public static final Logger LOGGER = Logger.getLogger("EvernoteService");

  public static EvernoteSession sTwoFactorSession;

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

  public static final String ACTION_RESUME_SEARCH_INDEX = "com.obnevio.everconnection.action.RESUME_SEARCH_INDEXING";
  public static final String ACTION_PAUSE_SEARCH_INDEX = "com.obnevio.everconnection.action.PAUSE_SEARCH_INDEXING";
  public static final String ACTION_START_SEARCH_INDEX = "com.obnevio.everconnection.action.START_SEARCH_INDEXING";
  public static final String ACTION_STOP_SEARCH_INDEX = "com.obnevio.everconnection.action.STOP_SEARCH_INDEXING";
  public static final String ACTION_CLEAR_SEARCH_CACHE = "com.obnevio.everconnection.action.ACTION_CLEAR_SEARCH_CACHE";

  public static final String ACTION_REAUTHENTICATE = "com.obnevio.everconnection.action.REAUTHENTICATE";

  public static final String ACTION_SETUP_USER = "com.obnevio.everconnection.action.SETUP_USER";
  
  public static final String ACTION_COMPLETE_TWO_FACTOR = "com.obnevio.everconnection.action.COMPLETE_TWO_FACTOR";
  
  public static final String ACTION_REGISTER = "com.obnevio.everconnection.action.REGISTER";
  public static final String ACTION_REGISTER_RESULT = "com.obnevio.everconnection.action.REGISTER_RESULT";
  
  public static final String ACTION_GET_REGISTRATION_URLS = "com.obnevio.everconnection.action.GET_REGISTRATION_URLS";
  public static final String ACTION_GET_REGISTRATION_URLS_RESULT = "com.obnevio.everconnection.action.GET_REGISTRATION_URLS_RESULT";

  public static final String ACTION_GET_CAPTCHA = "com.obnevio.everconnection.action.GET_CAPTCHA";
  public static final String ACTION_GET_CAPTCHA_RESULT = "com.obnevio.everconnection.action.GET_CAPTCHA_RESULT";

  public static final String ACTION_CHECK_USERNAME = "com.obnevio.everconnection.action.CHECK_USERNAME";
  public static final String ACTION_CHECK_USERNAME_RESULT = "com.obnevio.everconnection.action.CHECK_USERNAME_RESULT";

  public static final String ACTION_GET_VERIFY_CODE = "com.obnevio.everconnection.action.GET_VERIFY_CODE";

  public static final String ACTION_RESET_PASSWORD = "com.obnevio.everconnection.action.RESET_PASSWORD";
  public static final String ACTION_RESET_PASSWORD_RESULT = "com.obnevio.everconnection.action.RESET_PASSWORD_RESULT";

  // OpenId login
  public static final String ACTION_LOG_IN_OPENID = "com.obnevio.everconnection.action.LOG_IN_OPENID";
  public static final String ACTION_LOG_IN_PREP = "com.obnevio.everconnection.action.LOG_IN_PREP";
  public static final String ACTION_LOG_IN_PREP_DONE = "com.obnevio.everconnection.action.LOG_IN_PREP_DONE";

  public static final String ACTION_EXPORT_RESOURCES = "com.obnevio.everconnection.action.EXPORT_RESOURCES";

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

  public static final String RESULT_PASSWORD_URL = "passwordUrl";

  public static final String RESULT_ERROR_CODES = "errorCodes";

  public static Map<Integer, EvernoteSession> sSessions = new HashMap<Integer, EvernoteSession>();

  public static final String EXTRA_REAUTH = "reauth";
  
  public static final String EXTRA_DELAY = "EXTRA_DELAY";
  public static final String EXTRA_REMOVE_THUMBNAILS = "EXTRA_REMOVE_THUMBNAILS";

  public static final String EXTRA_FORCED_RUN = "EXTRA_FORCED_RUN";

  public static final String EXTRA_ACCOUNT_CLEAR = "EXTRA_ACCOUNT_CLEAR";

  public static final String EXTRA_TAG_NAME = "tag_name";
  public static final String EXTRA_TAG_GUID = "tag_guid";

  public static final String EXTRA_NEW_TAG_LIST = "new_tag_list";
  public static final String EXTRA_OLD_TAG_LIST = "old_tag_list";

  public static final String EXTRA_NEW_STACK = "new_stack";
  public static final String EXTRA_OLD_STACK = "old_stack";

  public static final String EXTRA_POSITION = "position";

  public static final String EXTRA_REGISTRATION_URL = "register_url";
  public static final String EXTRA_URL = "url";

  public static final String EXTRA_RESOURCE_URIS = "resource_uris";
  public static final String EXTRA_RESOURCE_LENGTHS = "resource_lengths";

  public static final String EXTRA_CLEAR_PREFS = "clear_prefs";

  public static final String EXTRA_BACK_TO_FIRST_PAGE = "EXTRA_BACK_TO_FIRST_PAGE";

  public static final String EXTRA_NOTE_ID = "guid";

  /**
   * EXTRA_NOTE_ID and EXTRA_NOTEBOOK_GUID share the key "guid", so one intent can carry only one
   * of them. EXTRA_NAME/EXTRA_NOTEBOOK_NAME ("name") and EXTRA_IS_LINKED/EXTRA_NOTEBOOK_IS_LINKED
   * ("is_linked") also share keys.
   */
  public static final String EXTRA_NOTEBOOK_GUID = "guid";
  public static final String EXTRA_NOTEBOOK_STACK = "stack";
  public static final String EXTRA_NOTEBOOK_NAME = "name";
  public static final String EXTRA_NOTEBOOK_IS_LINKED = "is_linked";
  public static final String EXTRA_NOTEBOOK_IS_BUSINESS = "is_business";
  public static final String EXTRA_NOTEBOOK_MAKE_OFFLINE = "offline";
  
  public static final String EXTRA_LINKED_NOTEBOOK_GUID = "linked_notebook_guid";

  public static final String EXTRA_NOTEBOOK_ID = "notebook_guid";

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

  public static final String EXTRA_CLIENT_VERSION = "client_version";

  public static final String EXTRA_CAPTCHA = "captcha";
  public static final String EXTRA_CAPTCHA_URL = "captcha_url";

  // OpenID
  public static final String EXTRA_OPENID_PAYLOAD = "EXTRA_OPENID_PAYLOAD";
  public static final String EXTRA_BOOTSTRAP_PROFILE_NAME = "bootstrap_profile_name";
  public static final String EXTRA_TOKEN_PAYLOAD = "token_payload";

  public static final String EXTRA_OPENID_SERVICEPROVIDER = "EXTRA_OPENID_SERVICEPROVIDER";
  public static final String EXTRA_OPENID_TERMS = "EXTRA_OPENID_TERMS";
  public static final String EXTRA_OPENID_REGISTER = "EXTRA_OPENID_REGISTER";

  // invites
  public static final String EXTRA_INVITE_TOKEN = "EXTRA_INVITE_TOKEN";
  public static final String EXTRA_INVITE_SERVICE_URL = "EXTRA_INVITE_SERVICE_URL";
  // hints for mobile user
  public static final String EXTRA_MOBILE_NUMBER = "mobile_number";
  public static final String EXTRA_NEW_USER = "newuser";

  // case-insensitive tag name order
  public static Comparator<String> mTagComparator = new Comparator<String>() {
    public int compare(String s1, String s2) {
      // Names that differ only in case compare as equal. A null name throws NullPointerException.
      return s1.toLowerCase().compareTo(s2.toLowerCase());
    }
  };
  public Plurr mPlurr;
  /**
   * Read once when the class loads. Later changes to the feature flag are not seen.
   */
  public static final boolean DEBUG = Global.features().isInternalBuild();

  /**
   * Associates an OpenId with the session's account.
   */
  public static void associateOpenId(@NonNull EvernoteSession session, @NonNull String openId) throws Exception {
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
    String tagGuid = null;
    try {
      if (isBusiness) {
        // Both sides are lower-cased, so the match ignores case. Unlike the non-business query,
        // the business query is not limited to one linked notebook.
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
      // If several tags match, only the first row's guid is used.
      if (c != null && c.moveToFirst()) {
        tagGuid = c.getString(0);
      }
    } catch (Exception e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }

    // When nothing matches, only business tags get a new tag. For other linked notebooks the
    // method returns without linking anything to the note.
    if (tagGuid == null) {
      if (!isBusiness) {
        LOGGER.error("We don't support adding tags to linked notebooks");
        return;
      }

      // Add a new tag
      tagGuid = Evernote.generateGuid();
      // The tag guid is generated locally because the tag is created before it exists on any
      // server.
      ContentValues cv = new ContentValues();
      cv.put("dirty", true);
      cv.put("guid", tagGuid);
      cv.put("name", tagName);
      int businessId = account.info().getBusinessId();
      // For business tags this column holds the integer business id, not a notebook guid. Rows
      // written here also carry id_type 1.
      cv.put("linked_notebook_guid", businessId);
      cv.put("id_type", 1);
      cv.put("usn", 0);
      account.getWriteHelper().insert(EvernoteContract.LinkedTags.CONTENT_URI, cv);
    }

    // Need to add the note tag
    try {
      Uri uri = EvernoteContract.LinkedNoteTags.CONTENT_URI;
      c = account.getQueryHelper().query(uri, new String[] { "note_guid" },
            "note_guid=? AND tag_guid=? AND linked_notebook_guid=?", new String[]{noteGuid, tagGuid, linkedNotebookGuid}, null);
      // The link is inserted only if no row for this note/tag/notebook exists yet. A null cursor
      // is treated as no row, so duplicate links are avoided.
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
    String tagGuid = null;
    try {
      // The lookup ignores case through SQL lower(). A tag named "Work" is reused for the input
      // "work" and no second tag is created.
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

    if (tagGuid == null) {
      // Add a new tag
      tagGuid = Evernote.generateGuid();
      ContentValues cv = new ContentValues();
      // New local tags start dirty with usn 0. Every insert path in this class sets both values.
      cv.put("dirty", true);
      cv.put("guid", tagGuid);
      cv.put("name", tagName);
      cv.put("usn", 0);
      account.getWriteHelper().insert(EvernoteContract.Tags.CONTENT_URI, cv);
    }

    // Need to add the note tag
    try {
      Uri uri = EvernoteContract.NoteTags.CONTENT_URI;
      c = account.getQueryHelper().query(uri, new String[] { "note_guid" }, "note_guid=? AND tag_guid=?",
          new String[]{noteGuid, tagGuid}, null);
      // Inserts the note/tag link only when it does not already exist, so calling this twice gives
      // one link.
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
      // Exact, case-sensitive name match. It is not limited to a linked notebook, so the first tag
      // with this name in any linked notebook is used.
      c = account.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI, new String[] { "guid" }, "name=?", new String[]{tagName}, null);
      if (c != null && c.moveToFirst()) {
        tagGuid = c.getString(0);
      }
    } catch (Exception e) {
      // On failure tagGuid stays null and nothing is deleted.
      LOGGER.error("deleteLinkedNoteTag", e);
    } finally {
      if (c != null) {
        c.close();
      }
    }

    if (tagGuid != null) {
      // Removes only the link between the note and the tag. The tag row itself stays.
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
      // This match is exact and case-sensitive. A tag created as "Work" through createNoteTag's
      // case-insensitive lookup is not found here with the input "work".
      c = account.getQueryHelper().query(EvernoteContract.Tags.CONTENT_URI, new String[] { "guid" }, "name=?", new String[]{tagName}, null);
      if (c != null && c.moveToFirst()) {
        tagGuid = c.getString(0);
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }

    // An unknown tag name is a no-op.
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
    int i = 0;
    LOGGER.debug("disableAndStopSync(): start wait");
    // Wait for syncing to finish
    while (SyncService.isSyncing() && SyncService.isSyncDisabledTemporarily()) {
      try {
        // wait() needs the monitor of EvernoteService.class. This static synchronized method holds
        // it, and waiting releases it for 50 ms at a time. Interrupts are swallowed and the loop
        // just polls again.
        EvernoteService.class.wait(50);
        // Logs on the first pass and then every 50th pass. At 50 ms per pass that is one line
        // about every 2.5 s.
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

  public static void enqueue(Intent intent) {
    // Routes the intent to this service's job queue.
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
    // Wraps the single URI in a one-element array and passes no sizes.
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
    // Returning null here also means "nothing to retry", so callers cannot tell an empty request
    // from an export that started.
    if (resUri == null || resUri.length == 0) {
      LOGGER.error("exportResources - array of URIs is null or empty; aborting export");
      return null;
    }
    Intent server = new Intent();
    server.setAction(EvernoteService.ACTION_EXPORT_RESOURCES);
    server.putExtra(EvernoteService.EXTRA_NOTE_ID, noteGuid);
    server.putExtra(EvernoteService.EXTRA_NOTEBOOK_IS_LINKED, inTeams);
    server.putExtra(EvernoteService.EXTRA_RESOURCE_URIS, resUri);
    Global.accountManager().putAccount(server, account);
    // The lengths extra is set only for a non-empty array. Consumers must handle its absence.
    if (resourceSizes != null && resourceSizes.length > 0) {
      server.putExtra(EvernoteService.EXTRA_RESOURCE_LENGTHS, resourceSizes);
    }
    // Without storage permission nothing is exported now. The permission request is fired
    // asynchronously, and the fully built intent is returned so the caller can run it once
    // permission is granted.
    if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
      PermissionManager.instance().askForPermissionAsync(Permission.STORAGE);
      return server;
    } else {
      // Permission is present, so the export is handed on at once and the caller gets null.
      exportResources(server);
      return null;
    }
  }

}
