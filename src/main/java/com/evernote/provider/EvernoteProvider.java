/*
 * Serves note data to other apps and to this app's own process as an Android content provider,
 * sending each query, insert, update, delete and file open to the account chosen from the user id
 * in the URI. Every data entry point first calls checkPermission, which admits the own process,
 * remembered uids, listed packages, callers signed with the same first certificate, or, for read
 * access only, URIs whitelisted within the last four hours. The URI whitelist is kept both in a
 * static map and in a private SharedPreferences file, so onCreate reloads it and addToWhitelistUri
 * writes to both. After the permission check and account lookup, the user id is stripped from the
 * URI before it reaches the account's query, write, delete or file helper. bulkInsert always
 * notifies observers of the stripped URI, while delete and update notify only when rows changed.
 */
package com.evernote.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EvernoteProvider extends ContentProvider {
  /**
   * Column indexes into RESOURCE_MIME_PROJECTION below; getType reads the mime and filename
   * columns by these positions, so the array and the three constants must stay in the same order.
   */
  public static final int RESOURCE_GUID = 0;
  public static final int RESOURCE_MIME = 1;
  public static final int RESOURCE_FILE_NAME = 2;
  public static final String[] RESOURCE_MIME_PROJECTION = {"guid", "mime", "filename"};

  public static final Uri CONTENT_URI = Uri.parse("content://com.evernote.provider");
  /**
   * Name of the private SharedPreferences file that maps each whitelisted URI string to the
   * millisecond time it was added.
   */
  public static final String WHITE_LISTED_URI_PREF_FILE = "whitelist_uri";

  public static final int DEFAULT_REMINDER_ORDER_OFFSET_DELTA = 5000;
  /**
   * Window after a whitelisted-URI read during which the same uid may also pass checkPermission
   * for the Resources and LinkedResources content URIs.
   */
  public static final long sOneMinuteMillis = 1000 * 60;
  /**
   * Age at which cleanupOldUri drops a whitelisted URI: 4 × 60 × 60 × 1000 = 14,400,000 ms.
   */
  public static final long sFourhoursMillis = 1000 * 60 * 60 * 4;
  public static final boolean DEBUG = false;

  /**
   * Calling uid mapped to the time of its last read admitted through a whitelisted URI; every
   * access synchronizes on the map itself.
   */
  @SuppressLint("UseSparseArrays") public static final HashMap<Integer, Long> sTempWhiteListUids = new HashMap<>();
  /**
   * In-memory copy of the preference file named by WHITE_LISTED_URI_PREF_FILE; every access
   * synchronizes on this map.
   */
  public static final HashMap<String, Long> sWhiteListUris = new HashMap<>();
  /**
   * Calls whose Binder uid equals this value come from this process and pass checkPermission at
   * once.
   */
  public static final int sProcessUid = android.os.Process.myUid();
  /**
   * Uids already admitted; entries are only added, never removed, so an admission lasts for the
   * life of the process.
   */
  public static final HashSet<Integer> sWhiteListUids = new HashSet<>();

  /**
   * Packages admitted whatever their signature; filled only in the static block below, and
   * checkPermission reads it without locking.
   */
  public static final HashSet<String> sWhiteListPackages = new HashSet<>();
  public static final Logger LOGGER = Logger.getLogger("EvernoteProvider");
  /**
   * SQL selection fragment matching remote_notebooks rows whose sync_mode is ALL or META.
   */
  public static final String SYNCED_LINKED_NOTEBOOKS;

  static {
    sWhiteListPackages.add("com.evernote.widget");
    sWhiteListPackages.add("com.evernote.food");
    sWhiteListPackages.add("com.evernote.skitch");
    sWhiteListPackages.add("com.evernote.skitch.dev");
    sWhiteListPackages.add("com.evernote.skitch.beta");
    sWhiteListPackages.add("com.evernote.hello");
    sWhiteListPackages.add("com.mobisystems.editor.office_with_reg");
    sWhiteListPackages.add("com.mobisystems.office");
    sWhiteListPackages.add("com.samsung.android.snote");
    sWhiteListPackages.add("com.sec.android.Kies");
    sWhiteListPackages.add("com.sec.android.app.popupuireceiver");
    sWhiteListPackages.add("com.sec.android.inputmethod");
    sWhiteListPackages.add("com.samsung.android.app.galaxyfinder");
    sWhiteListPackages.add("com.google.android.googlequicksearchbox");
    sWhiteListPackages.add("com.android.quicksearchbox");
    sWhiteListPackages.add("com.evernote.example.intents");
    sWhiteListPackages.add("com.lge.qmemoplus");
    sWhiteListPackages.add("com.lge.systemservice");
    sWhiteListPackages.add("com.lge.qmemoplus.compatible.evernote");
  }

  static {
    SYNCED_LINKED_NOTEBOOKS = "remote_notebooks.sync_mode IN("
                              + SyncMode.ALL.getValue() + "," + SyncMode.META.getValue() + ")";
  }

  /**
   * Permanently admits a uid, so later checkPermission calls from it return before any package or
   * signature lookup.
   */
  public static void addToWhitelistUid(int uid) {
    synchronized (sWhiteListUids) {
      sWhiteListUids.add(uid);
    }
  }

  /**
   * Holding the map lock while editing keeps the in-memory map and the preference file changing
   * together.
   */
  public static void addToWhitelistUri(Uri uri) {
    SharedPreferences sp;
    synchronized (sWhiteListUris) {
      sp = Evernote.getEvernoteApplicationContext().getSharedPreferences(WHITE_LISTED_URI_PREF_FILE, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      // Expired entries are removed through this same editor; because an editor is passed in,
      // cleanupOldUri does not apply it, and the single apply below writes the removals and the
      // new entry together.
      cleanupOldUri(editor);
      String uriStr = uri.toString();
      long now = System.currentTimeMillis();
      sWhiteListUris.put(uriStr, now);
      editor.putLong(uriStr, now);
      editor.apply();
    }
  }

  /**
   * Checks run from cheapest to costliest and each passing check returns; only mode "r" can use
   * the URI whitelist, and insert, update, delete and bulkInsert pass "" so their callers cannot
   * be admitted that way. Anything not admitted ends in a SecurityException.
   */
  public static void checkPermission(Context context, Uri uri, String mode) {
    int uid = Binder.getCallingUid();
    if (uid == sProcessUid) {
      return;
    }

    synchronized (sWhiteListUids) {
      if (sWhiteListUids.contains(uid)) {
        return;
      }
    }

    // Expired URIs are purged first so an entry older than four hours cannot admit this read.
    if ("r".equals(mode)) {
      cleanupOldUri(null);
      if (isWhitelistedUri(uri)) {
        // remember the caller so it may add resources for a short time
        synchronized (sTempWhiteListUids) {
          sTempWhiteListUids.put(uid, System.currentTimeMillis());
        }
        return;
      }
    }

    // A uid with no packages cannot be matched against either the package list or the signature,
    // so it is denied here.
    PackageManager packageManager = Evernote.getEvernoteApplicationContext().getPackageManager();
    String[] packages = packageManager.getPackagesForUid(uid);
    if (packages == null || packages.length == 0) {
      throw new SecurityException("permission denial for uid:" + uid);
    }

    for (String p : packages) {
      // A listed package admits the whole uid permanently, covering every package that shares it.
      if (!TextUtils.isEmpty(p) && sWhiteListPackages.contains(p)) {
        LOGGER.info("Package: " + p + " opening file");
        synchronized (sWhiteListUids) {
          sWhiteListUids.add(uid);
        }
        return;
      }
    }

    // Allow callers signed with the same certificate as this app.
    Signature signature;
    try {
      // Only the first signature of this app is compared; if it cannot be read, the caller is
      // denied rather than checked further.
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      signature = packageInfo.signatures[0];
    } catch (Throwable t) {
      LOGGER.error("", t);
      throw new SecurityException("permission denial for uid:" + uid);
    }

    // Holds the last non-empty package examined, used in the tracking event and the denial
    // message; for a uid shared by packages a and b that both fail, it ends as b.
    String lastCallerPkg = "";
    Signature[] sigArray;
    for (String p : packages) {
      if (!TextUtils.isEmpty(p)) {
        try {
          PackageInfo pInfo = packageManager.getPackageInfo(p, PackageManager.GET_SIGNATURES);
          sigArray = pInfo.signatures;
          // A package with no signatures is skipped; only the first signature of each package is
          // compared.
          if (sigArray != null && sigArray.length != 0 && signature.equals(sigArray[0])) {
            synchronized (sWhiteListUids) {
              sWhiteListUids.add(uid);
            }
            return;
          }
        } catch (Exception exc) {
          // A lookup failure for one package is logged and the loop moves on to the next package.
          LOGGER.error("", exc);
        }
        lastCallerPkg = p;
      }
    }

    // the caller may have been authorized above for a limited time
    long now = System.currentTimeMillis();
    synchronized (sTempWhiteListUids) {
      Long timestamp = sTempWhiteListUids.get(uid);
      if (timestamp != null) {
        long dt = now - timestamp;
        // An entry older than 60,000 ms, or dated in the future after a clock change, is removed;
        // otherwise only exact matches of the two resource content URIs pass. For example, a read
        // at time t lets an insert to the Resources URI pass at t+30,000, but at t+61,000 the
        // entry is removed and the call is denied.
        if (dt > sOneMinuteMillis || dt < 0) {
          sTempWhiteListUids.remove(uid);
        } else {
          if (EvernoteContract.Resources.CONTENT_URI.equals(uri) ||
              EvernoteContract.LinkedResources.CONTENT_URI.equals(uri)) {
            return;
          }
        }
      }
    }

    // The failed access is recorded as a tracking event before the exception is thrown.
    GATracker.trackEvent("internal_android", "invalid_access", lastCallerPkg, 0L);

    throw new SecurityException("permission denial for caller uid:" + uid + " caller package:"
                                + lastCallerPkg + " uri: " + uri);
  }

  /**
   * @return true if sWhiteListUris has changed
   */
  public static boolean cleanupOldUri(@Nullable SharedPreferences.Editor editor) {
    // Expires entries at least four hours old or with future timestamps. The editor is obtained
    // lazily, so when no editor is passed and nothing has expired the preference file is not
    // touched. For example, an entry added at now − 14,400,000 gives dt = 14,400,000, which is not
    // below the limit, so it is removed.
    boolean sWhiteListChanged = false;
    SharedPreferences sp = null;
    try {
      long now = System.currentTimeMillis();
      synchronized (sWhiteListUris) {
        Iterator<Map.Entry<String, Long>> iterator = sWhiteListUris.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, Long> entry = iterator.next();
          long dt = now - entry.getValue();
          if (dt >= sFourhoursMillis || dt < 0) {
            if (editor == null) {
              sp = Evernote.getEvernoteApplicationContext().getSharedPreferences(WHITE_LISTED_URI_PREF_FILE, Context.MODE_PRIVATE);
              editor = sp.edit();
            }
            editor.remove(entry.getKey());
            iterator.remove();
            sWhiteListChanged = true;
          }
        }
      }
      // only an editor created here is applied; a passed-in editor is applied by the caller
      if (sp != null) {
        editor.apply();
      }
    } catch (Throwable t) {
      LOGGER.error("", t);
    }
    return sWhiteListChanged;
  }

  /**
   * Keys absent from PUBLIC_PREFS return null. For is_loggedin and username, a default account
   * that is missing, logged out or not personal also returns null. Any other public key gets a
   * cursor built with numValue 0 and a null string.
   */
  @Nullable
  public static Cursor getPreferenceForLegacyAPI(String key) {
    // ------------------------------------------------------------
    // Legacy preference cursor

    if (!Preferences.PUBLIC_PREFS.containsKey(key)) {
      return null;
    }

    // The registered type of the key is passed through to ProviderUtils.getValueCursor together
    // with the value chosen below.
    int type = Preferences.PUBLIC_PREFS.get(key);
    int numValue = 0;
    String stringValue = null;
    if ("is_loggedin".equals(key) || "username".equals(key)) {
      AppAccount account = Global.accountManager().getDefaultAccount();
      if (account == null || !account.isLoggedIn() || !account.isPersonalContext()) {
        return null;
      }
      if ("is_loggedin".equals(key)) {
        // A logged-in account is reported as 1; the logged-out case never reaches here because it
        // returned null above.
        numValue = 1;
      } else if ("username".equals(key)) {
        stringValue = account.info().getUsername();
      } else {
        return null;
      }
    }

    return ProviderUtils.getValueCursor(type, numValue, 0, stringValue);
  }

  /**
   * Matches on the whole URI string, so a URI that differs in any character, query included, is
   * not whitelisted.
   */
  public static boolean isWhitelistedUri(Uri uri) {
    String uriStr = uri.toString();

    synchronized (sWhiteListUris) {
      return sWhiteListUris.containsKey(uriStr);
    }
  }

  public static void notifyChange(Uri uri, Context context) {
    // A null observer argument means no observer is excluded from the notification.
    context.getContentResolver().notifyChange(uri, null);
  }

  @Nullable
  public static Cursor queryForLegacyAPI(Uri uri) {
    // Only PREFERENCE URIs are answered here, using path segment 1 as the key; every other match
    // returns null.
    int match = Uris.URI_MATCHER.match(uri);
    List<String> segments = uri.getPathSegments();

    switch (match) {
      // legacy preferences
      case Uris.PREFERENCE:
        return getPreferenceForLegacyAPI(segments.get(1));
    }
    return null;
  }

  /**
   * Copies every entry of the preference file into the map without pruning, since checkPermission
   * purges stale entries on the next read. Values are expected to be the longs written by
   * addToWhitelistUri; any failure stops the load silently and keeps the entries already copied.
   */
  public static void readUriWhiteList() {
    try {
      SharedPreferences sp = Evernote.getEvernoteApplicationContext().getSharedPreferences(WHITE_LISTED_URI_PREF_FILE, Context.MODE_PRIVATE);
      synchronized (sWhiteListUris) {
        Map<String, ?> m = sp.getAll();
        for (Map.Entry<String, ?> entry : m.entrySet()) {
          sWhiteListUris.put(entry.getKey(), (Long) entry.getValue());
        }
      }
    } catch (Throwable t) {
      // an unreadable whitelist is ignored
    }
  }

  @Override
  public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
    // Passing "" means the URI whitelist is never consulted for writes; only the one-minute
    // temporary admission can apply.
    checkPermission(getContext(), uri, "");

    AppAccount targetAccount = getTargetAccountOrDefault(uri);

    Uri strippedUri = EvernoteContract.stripUserIdFromUri(uri);
    int result = targetAccount.getWriteHelper().bulkInsert(strippedUri, values);
    // Observers are notified even when no rows were inserted.
    notifyChange(strippedUri, getContext());
    return result;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    checkPermission(getContext(), uri, "");

    AppAccount targetAccount = getTargetAccountOrDefault(uri);
    Uri strippedUri = EvernoteContract.stripUserIdFromUri(uri);
    int deletedItems = targetAccount.getDeleteHelper().delete(strippedUri, selection, selectionArgs);

    if (deletedItems > 0) {
      notifyChange(strippedUri, getContext());
    }

    return deletedItems;
  }

  /**
   * A user id of -1 from the matcher means none is present. A missing or unknown id falls back to
   * the default account; when the call comes from this process, internal builds throw instead, so
   * internal code is expected always to include the id.
   */
  public final AppAccount getTargetAccountOrDefault(@Nullable Uri uri) {
    if (uri == null) {
      return Global.defaultAccount();
    } else {
      int userId = Uris.URI_MATCHER.parseUserId(uri);
      AppAccount targetAccount = null;
      if (userId != -1) {
        targetAccount = Global.accountManager().getAccount(userId);
      }

      if (targetAccount == null) {
        if (requestIsFromEvernote()) {
          SystemUtils.throwExceptionIfInternalBuild(new IllegalArgumentException("user id was omitted: " + uri.toString()));
        }
        return Global.defaultAccount();
      } else {
        return targetAccount;
      }
    }
  }

  /**
   * No permission check is made here. The match is done on the stripped URI; most cases map to a
   * fixed type, while the resource data cases look up the stored mime type through the target
   * account.
   */
  @Override
  public String getType(Uri _uri) {
    AppAccount targetAccount = getTargetAccountOrDefault(_uri);

    Uri uri = EvernoteContract.stripUserIdFromUri(_uri);

    // match codes come from Uris.URI_MATCHER
    int match = Uris.URI_MATCHER.match(uri);
    switch (match) {
      case Uris.NOTES:
      case Uris.PERSONAL_NOTES:
        return "vnd.android.cursor.dir/note";
      case Uris.NOTES_ID:
        return "vnd.android.cursor.item/note";
      case Uris.NOTES_ID_TAGS:
        return "vnd.android.cursor.dir/tag";
      case Uris.NOTES_ID_CONTENT_ENML:
      case Uris.LINKED_NOTES_ID_CONTENT_ENML:
        return "text/enml";
      case Uris.NOTES_ID_CONTENT_HTML:
      case Uris.NOTES_ID_CONTENT_HTML_HIGHLIGHT:
      case Uris.NOTES_ID_CONTENT_HTML_CONTENT_CLASS:
      case Uris.LINKED_NOTES_ID_CONTENT_HTML:
      case Uris.LINKED_NOTES_ID_CONTENT_HTML_HIGHLIGHT:
      case Uris.LINKED_NOTES_ID_CONTENT_HTML_CONTENT_CLASS:
        return "text/html";
      case Uris.NOTES_ID_THUMBNAIL:
        return "vnd.android.cursor.item/notethumbnail";
      case Uris.NOTES_ID_THUMBNAIL_DATA:
        return "image/jpeg";
      case Uris.NOTES_ID_RESOURCES:
        return "vnd.android.cursor.dir/resource";
      case Uris.NOTES_ID_RESOURCES_HASH: {
        // mime type of a resource, looked up by note guid and hash
        String guid = uri.getPathSegments().get(1);
        String hash = uri.getPathSegments().get(3);
        Cursor cursor = null;
        try {
          cursor =
              targetAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, RESOURCE_MIME_PROJECTION,
                  "note_guid=? AND lower(hex(hash)) =?", new String[] {guid, hash}, null);
          if (cursor != null && cursor.moveToFirst()) {
            String mime = cursor.getString(RESOURCE_MIME);
            // An empty or generic octet-stream mime type is replaced by one guessed from the
            // stored filename by MimeUtil.
            if (TextUtils.isEmpty(mime) || "application/octet-stream".equalsIgnoreCase(mime)) {
              mime = MimeUtil.mimeTypeForFile(cursor.getString(RESOURCE_FILE_NAME));
            }
            return mime;
          }
          // No matching resource yields a null type rather than an exception.
          return null;
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
      case Uris.ALL_NOTES:
      case Uris.ALL_NOTES_ID:
      case Uris.RELATED_NOTES_GUID:
      case Uris.RELATED_NOTES_KEYWORD:
        return "vnd.android.cursor.dir/note";
      case Uris.NOTEBOOKS:
        return "vnd.android.cursor.dir/notebook";
      case Uris.NOTEBOOKS_ID:
        return "vnd.android.cursor.item/notebook";
      case Uris.NOTEBOOKS_ID_NOTES:
        return "vnd.android.cursor.dir/note";
      case Uris.TAGS:
        return "vnd.android.cursor.dir/tag";
      case Uris.TAGS_ID:
        return "vnd.android.cursor.item/tag";
      case Uris.TAGS_ID_NOTES:
        return "vnd.android.cursor.dir/note";
      case Uris.REMINDER_NOTES:
        return "vnd.android.cursor.dir/remindernotes";
      case Uris.SAVED_SEARCHES:
        return "vnd.android.cursor.dir/savedsearch";
      case Uris.SAVED_SEARCHES_ID:
        return "vnd.android.cursor.item/savedsearch";
      case Uris.RESOURCES:
        return "vnd.android.cursor.dir/resource";
      case Uris.RESOURCES_ID:
        return "vnd.android.cursor.item/resource";
      case Uris.RESOURCES_ID_DATA: {
        // mime type of a resource, looked up by resource guid
        String guid = uri.getPathSegments().get(1);
        // Looks up the resource by its id URI, so no selection is needed.
        Uri ressourceUri = Uri.parse(EvernoteContract.Resources.CONTENT_URI + "/" + guid);
        Cursor cursor = null;
        try {
          cursor = targetAccount.getQueryHelper().query(ressourceUri, RESOURCE_MIME_PROJECTION, null, null, null);
          if (cursor != null && cursor.moveToFirst()) {
            String mime = cursor.getString(RESOURCE_MIME);
            if (TextUtils.isEmpty(mime) || "application/octet-stream".equalsIgnoreCase(mime)) {
              mime = MimeUtil.mimeTypeForFile(cursor.getString(RESOURCE_FILE_NAME));
            }
            return mime;
          }
          return null;
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
      case Uris.RESOURCES_ID_INK:
        return "image/png";
      case Uris.RESOURCES_ID_THUMBNAIL_DATA:
        return "image/jpeg";
      case Uris.RESOURCES_ID_THUMBNAIL:
        return "vnd.android.cursor.item/notethumbnail";
      case Uris.ERROR_LOGS:
        return "vnd.android.cursor.dir/errorlog";
      case Uris.TEXT_SEARCH:
      case Uris.TEXT_SEARCH_ALL:
        return "vnd.android.cursor.dir/note";
      case Uris.SNIPPETS:
        return "vnd.android.cursor.dir/snippets";
      case Uris.NOTE_TAGS:
        return "vnd.android.cursor.dir/notetag";
      case Uris.SEARCH_SUGGESTIONS:
        return "vnd.android.cursor.dir/searchfilter";
      case Uris.SEARCH_HISTORY:
        return "vnd.android.cursor.dir/searchhistory";
      case Uris.SEARCH_DEFINITION:
        return "vnd.android.cursor.dir/searchdefinition";
      case Uris.SEARCH_RESULT:
        return "vnd.android.cursor.dir/searchresult";
      case Uris.SEARCH_SUGGESTIONS_LINKED:
      case Uris.SEARCH_SUGGESTIONS_EXTERNAL:
        return "vnd.android.cursor.dir/searchfilter";
      case Uris.FETCH_RECENT_SEARCH_RESULTS:
      case Uris.FETCH_BUSINESS_RECENT_SEARCH_RESULTS:
        return "vnd.android.cursor.dir/recentsearch";
      case Uris.FETCH_SAVED_SEARCH_RESULTS:
      case Uris.FETCH_PERSONAL_SAVED_SEARCH_RESULTS:
        return "vnd.android.cursor.dir/savedsearch";
      case Uris.SEARCH_CONTEXT_NOTEBOOK:
        return "vnd.android.cursor.dir/notebookcontext";
      case Uris.SEARCH_CONTEXT_TAG:
        return "vnd.android.cursor.dir/tagcontext";
      case Uris.SEARCH_SUGGESTIONS_BUSINESS:
        return "vnd.android.cursor.dir/businessfilter";
      case Uris.BUSINESS_SEARCH_CONTEXT_NOTEBOOK:
        return "vnd.android.cursor.dir/businessnotebookcontext";
      case Uris.BUSINESS_SEARCH_CONTEXT_TAG:
        return "vnd.android.cursor.dir/businesstagcontext";
      case Uris.SEARCH_SUGGESTIONS_ALL:
        return "vnd.android.cursor.dir/searchfilterall";
      case Uris.GUID_UPDATES:
        return "vnd.android.cursor.dir/guidupdate";
      case Uris.NOTES_STACK:
        return "vnd.android.cursor.dir/note";
      case Uris.LINKED_NOTEBOOKS:
        return "vnd.android.cursor.dir/linkednotebook";
      case Uris.LINKED_NOTEBOOKS_ID:
        return "vnd.android.cursor.item/linkednotebook";
      case Uris.LINKED_NOTES:
        return "vnd.android.cursor.dir/linkednote";
      case Uris.LINKED_NOTES_ID:
        return "vnd.android.cursor.item/linkednote";
      case Uris.ALL_LINKED_NOTES:
      case Uris.ALL_LINKED_NOTES_ID:
        return "vnd.android.cursor.dir/linkednote";
      case Uris.LINKED_NOTES_ID_THUMBNAIL:
      case Uris.LINKED_RESOURCES_ID_THUMBNAIL:
        return "vnd.android.cursor.item/notethumbnail";
      case Uris.LINKED_NOTES_ID_THUMBNAIL_DATA:
      case Uris.LINKED_RESOURCES_ID_THUMBNAIL_DATA:
        return "image/jpeg";
      case Uris.LINKED_NOTES_ID_RESOURCES:
        return "vnd.android.cursor.dir/linkedresource";
      case Uris.LINKED_NOTES_ID_RESOURCES_HASH: {
        // mime type of a linked resource, looked up by note guid and hash
        String guid = uri.getPathSegments().get(1);
        String hash = uri.getPathSegments().get(3);
        Cursor cursor = null;
        try {
          cursor =
              targetAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, RESOURCE_MIME_PROJECTION,
                  "note_guid=? AND lower(hex(hash)) =?", new String[] {guid, hash}, null);
          if (cursor != null && cursor.moveToFirst()) {
            String mime = cursor.getString(RESOURCE_MIME);
            if (TextUtils.isEmpty(mime) || "application/octet-stream".equalsIgnoreCase(mime)) {
              mime = MimeUtil.mimeTypeForFile(cursor.getString(RESOURCE_FILE_NAME));
            }
            return mime;
          }
          return null;
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
      case Uris.LINKED_TAGS:
        return "vnd.android.cursor.dir/linkedtag";
      case Uris.LINKED_TAGS_ID:
        return "vnd.android.cursor.item/linkedtag";
      case Uris.LINKED_NOTEBOOKS_BUSINESS:
        return "vnd.android.cursor.dir/linkednotebook";
      case Uris.LINKED_NOTES_STACK:
        return "vnd.android.cursor.dir/linkednote";
      case Uris.LINKED_RESOURCES:
        return "vnd.android.cursor.dir/linkedresource";
      case Uris.LINKED_RESOURCES_ID:
        return "vnd.android.cursor.item/linkedresource";
      case Uris.LINKED_RESOURCES_ID_DATA: {
        // mime type of a linked resource, looked up by resource guid
        String guid = uri.getPathSegments().get(1);
        Uri ressourceUri = Uri.parse(EvernoteContract.LinkedResources.CONTENT_URI + "/" + guid);
        Cursor cursor = null;
        try {
          cursor = targetAccount.getQueryHelper().query(ressourceUri, RESOURCE_MIME_PROJECTION, null, null, null);
          if (cursor != null && cursor.moveToFirst()) {
            String mime = cursor.getString(RESOURCE_MIME);
            if (TextUtils.isEmpty(mime) || "application/octet-stream".equalsIgnoreCase(mime)) {
              mime = MimeUtil.mimeTypeForFile(cursor.getString(RESOURCE_FILE_NAME));
            }
            return mime;
          }
          return null;
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
      case Uris.LINKED_RESOURCES_ID_INK:
        return "image/png";
      case Uris.LINKED_NOTE_TAGS:
        return "vnd.android.cursor.dir/linkednotetag";
      case Uris.LINKED_NOTES_ID_TAGS:
        return "vnd.android.cursor.dir/linkedtag";
      case Uris.LINKED_TAGS_ID_NOTES:
        return "vnd.android.cursor.dir/linkednote";
      case Uris.LINKED_SEARCH_HISTORY:
        return "vnd.android.cursor.dir/searchhistory";
      case Uris.SYNC_STATE:
        return "vnd.android.cursor.dir/syncstate";
      case Uris.SYNC_ERRORS:
        return "vnd.android.cursor.dir/syncerror";
      case Uris.SEARCH_INDEX:
        return "vnd.android.cursor.dir/searchindex";
      case Uris.NOTE_JS:
      case Uris.EDIT_NOTE_JS:
        return "text/javascript";
      case Uris.OVERFLOW_ICON:
        return "image/png";

      default:
        // Any URI the matcher does not recognise makes getType throw rather than return null.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    checkPermission(getContext(), uri, "");

    AppAccount targetAccount = getTargetAccountOrDefault(uri);
    Uri strippedUri = EvernoteContract.stripUserIdFromUri(uri);
    // Unlike the other writes, insert sends no change notification.
    return targetAccount.getWriteHelper().insert(strippedUri, values);
  }

  /**
   * Only the is_loggedin and username keys take the legacy path; other PREFERENCE keys, or a
   * PREFERENCE URI with fewer than two segments, go to the account's query helper.
   */
  public final boolean isQueryForLegacyAPI(Uri uri) {
    int match = Uris.URI_MATCHER.match(uri);

    // legacy preferences
    if (match != Uris.PREFERENCE) {
      return false;
    }
    List<String> segments = uri.getPathSegments();
    if (segments.size() < 2) {
      return false;
    }

    String key = segments.get(1);
    return TextUtils.equals(key, "is_loggedin") || TextUtils.equals(key, "username");
  }

  @Override
  public boolean onCreate() {
    // Sets the shared application context if it is still unset, preferring the application context
    // over the provider's own.
    if (Evernote.getEvernoteApplicationContext() == null) {
      if (getContext().getApplicationContext() != null) {
        Evernote.setEvernoteApplicationContext(getContext().getApplicationContext());
      } else {
        Evernote.setEvernoteApplicationContext(getContext());
      }
    }

    // Reloading the whitelist lets URIs granted before a process restart keep working until they
    // expire.
    readUriWhiteList();
    LOGGER.debug("Provider+++++onCreate()");
    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // The caller's own mode is passed, so an "r" open can be admitted through the URI whitelist
    // and remembered for one minute.
    checkPermission(getContext(), uri, mode);

    AppAccount targetAccount = getTargetAccountOrDefault(uri);
    uri = EvernoteContract.stripUserIdFromUri(uri);
    int match = Uris.URI_MATCHER.match(uri);
    LOGGER.debug("openFile() uri=" + uri + "::mode=" + mode);

    String path = null;

    switch (match) {
      // note thumbnails are written to a temp file that is removed once opened
      case Uris.NOTES_ID_THUMBNAIL_DATA:
      case Uris.RESOURCES_ID_THUMBNAIL_DATA:
      case Uris.LINKED_NOTES_ID_THUMBNAIL_DATA:
      case Uris.LINKED_RESOURCES_ID_THUMBNAIL_DATA: {
        String guid = uri.getPathSegments().get(1);
        // When the account has no thumbnail for the guid, the generic attachment icon is encoded
        // instead.
        Bitmap bitmap = ProviderUtils.getThumbnail(guid, targetAccount);
        if (bitmap == null) {
          bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_attachment_file);
        }
        File tempFile = null;
        try {
          tempFile = File.createTempFile(guid, ".thumb", getContext().getCacheDir());
          BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
          // Encodes the bitmap as JPEG at quality 100 into the cache-directory temp file.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
          out.close();
          // Only mode "r" returns a descriptor; any other mode leaves path null, so the method
          // throws FileNotFoundException below.
          if (mode.equals("r")) {
            return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
          }
        } catch (IOException e) {
          LOGGER.error("Couldn't generate temp file for thumb view, guid:" + guid, e);
        } finally {
          // The temp file is deleted even after a descriptor is returned; on Android's Linux
          // kernel an open descriptor stays readable after its file is unlinked.
          tempFile.delete();
        }
        break;
      }

      case Uris.NOTE_JS:
        LOGGER.debug("opening note_script file");
        try {
          LOGGER.info("jsNote::Start=" + System.currentTimeMillis());
          String fname = Global.file().getTempPath() + "/.note_script.js";
          File note_script = new File(fname);
          // The script is copied from the raw resource only once and then reused from the temp
          // path; an existing copy is never refreshed.
          if (!note_script.exists()) {
            FileUtils.copyFile(getContext().getResources().openRawResource(R.raw.js_note_script), note_script);
          }
          LOGGER.info("jsNote::End=" + System.currentTimeMillis());
          // The script is opened read-only whatever mode was requested; a copy failure breaks out
          // with path null and ends in FileNotFoundException.
          return ParcelFileDescriptor.open(note_script, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException ioe) {
          LOGGER.error("JS_NOTE", ioe);
        }
        break;
      case Uris.EDIT_NOTE_JS:
        LOGGER.debug("opening note_script file");
        try {
          LOGGER.info("jsNote::Start=" + System.currentTimeMillis());
          String fname = Global.file().getTempPath() + "/.edit_note_script.js";
          File note_script = new File(fname);
          if (!note_script.exists()) {
            FileUtils.copyFile(getContext().getResources().openRawResource(R.raw.js_edit_note_script), note_script);
          }
          LOGGER.info("jsNote::End=" + System.currentTimeMillis());
          return ParcelFileDescriptor.open(note_script, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException ioe) {
          LOGGER.error("JS_EDIT_NOTE", ioe);
        }
        break;
      default:
        // All other URIs are resolved to a path by the account's file helper, which also receives
        // the mode; a null result throws below.
        path = targetAccount.getFileHelper().getPath(uri, mode);
        break;
    }

    if (path == null) {
      throw new FileNotFoundException("path is null");
    }

    File file = new File(path);
    // Only "r" and "w" are accepted; other modes such as "rw" or "wt" throw
    // IllegalArgumentException.
    switch (mode) {
      case "r":
        LOGGER.info("Reading file: " + file + " with Uri:" + uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
      case "w":
        if (!file.exists()) {
          try {
            // A failure to create the file is only logged; the open below still tries, with
            // MODE_CREATE set.
            file.createNewFile();
          } catch (IOException e) {
            LOGGER.error("Failed to create file:" + file + " from Uri: " + uri, e);
          }
        }
        LOGGER.info("Writing file: " + file + " with Uri:" + uri);
        // MODE_TRUNCATE discards any existing content, so a write replaces the whole file.
        return ParcelFileDescriptor.open(file,
            ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
      default:
        throw new IllegalArgumentException("Unsupported mode " + mode);
    }
  }

  @Override
  @Nullable
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Queries are always checked as reads, so they can be admitted through the URI whitelist,
    // which also grants the caller the one-minute temporary admission.
    checkPermission(getContext(), uri, "r");

    AppAccount targetAccount = getTargetAccountOrDefault(uri);

    uri = EvernoteContract.stripUserIdFromUri(uri);

    // The legacy check runs on the stripped URI so its segment positions match a URI without a
    // user id.
    if (isQueryForLegacyAPI(uri)) {
      return queryForLegacyAPI(uri);
    }

    return targetAccount.getQueryHelper().query(uri, projection, selection, selectionArgs, sortOrder);
  }

  public final boolean requestIsFromEvernote() {
    // Outside an incoming Binder call, getCallingUid returns this process's uid, so local calls
    // also count as coming from this app.
    int uid = Binder.getCallingUid();
    return uid == sProcessUid;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    checkPermission(getContext(), uri, "");

    AppAccount targetAccount = getTargetAccountOrDefault(uri);
    Uri strippedUri = EvernoteContract.stripUserIdFromUri(uri);
    int updatedItems = targetAccount.getWriteHelper().update(strippedUri, values, selection, selectionArgs);
    // Observers are notified only when at least one row changed.
    if (updatedItems > 0) {
      notifyChange(strippedUri, getContext());
    }
    return updatedItems;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    // The permission check and the match both use the URI as given, since nothing is stripped in
    // this method.
    checkPermission(getContext(), uri, mode);

    int match = Uris.URI_MATCHER.match(uri);
    Resources res = getContext().getResources();
    try {
      switch (match) {
        case Uris.NOTE_JS:
        case Uris.EDIT_NOTE_JS:
          LOGGER.debug("preppending user id");
          // Prepending the default account's id means getTargetAccountOrDefault in openFile finds
          // an id, avoiding the missing-id exception on internal builds for calls from this
          // process.
          uri = EvernoteContract.prependUserId(uri, Global.defaultAccount().getUserId());
          break;

        case Uris.AUDIO_ICON:
          LOGGER.debug("opening audio icon resource");
          // Icon cases return a descriptor on the drawable resource directly and never reach
          // openFile.
          return res.openRawResourceFd(R.drawable.ic_attachment_audio);

        case Uris.ATTACHMENT_ICON:
          LOGGER.debug("opening attachment icon resource");
          return res.openRawResourceFd(R.drawable.ic_attachment_file);

        case Uris.VIDEO_ICON:
          LOGGER.debug("opening video icon resource");
          return res.openRawResourceFd(R.drawable.ic_attachment_video);

        case Uris.VIDEO_ICON_LARGE:
          LOGGER.debug("opening video overlay icon resource");
          return res.openRawResourceFd(R.drawable.videooverlay);

        case Uris.OVERFLOW_ICON:
          LOGGER.debug("opening overflow icon resource");
          return res.openRawResourceFd(R.drawable.vd_attachment_more_ic);

        case Uris.ARCHIVE_ICON:
          LOGGER.debug("opening archive icon resource");
          return res.openRawResourceFd(R.drawable.ic_attachment_zip);

        case Uris.EDIT_ICON:
          LOGGER.debug("opening edit icon resource");
          return res.openRawResourceFd(R.drawable.ic_attachment_edit);

        case Uris.OPEN_ICON:
          LOGGER.debug("opening open icon resource");
          return res.openRawResourceFd(R.drawable.ic_attachment_open);

        case Uris.PLAY_ICON:
          LOGGER.debug("opening play icon resource");
          return res.openRawResourceFd(R.drawable.ic_attachment_play);

        case Uris.CHECK_BOX_UNCHECKED:
          return res.openRawResourceFd(R.drawable.editor_check_off);

        case Uris.CHECK_BOX_CHECKED:
          return res.openRawResourceFd(R.drawable.editor_check_on);

        case Uris.POST_IT_LOGO:
          LOGGER.debug("opening post it logo resource");
          return res.openRawResourceFd(R.raw.post_it_logo_xhdpi);
        default:
          break;
      }
    } catch (Exception e) {
      LOGGER.error("Error opening file", e);
      // Any failure opening a resource is reported to the caller as FileNotFoundException.
      throw new FileNotFoundException();
    }

    ParcelFileDescriptor fd = openFile(uri, mode);
    // Offset 0 with length -1, the unknown-length value, exposes the whole file from its start.
    return new AssetFileDescriptor(fd, 0, -1);
  }
}
