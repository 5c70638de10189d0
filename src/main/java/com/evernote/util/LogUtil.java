/*
 * Collects diagnostics for support requests and offers small logging and debug-printing helpers. A
 * text summary is built from per-account status, device and install details, the metadata map
 * filled by putMetadata, and the breadcrumb list. The summary is then handed to createZipFile,
 * which writes it as summary.txt next to breadcrumb, database, log and optional ENML files in one
 * logs.zip archive. buildSupportTicketWithEnml ties these steps together into a SupportTicket.
 * Logging helpers hide values or toasts in public builds, and the prettyPrint overloads render
 * bundles, intents, buffers and arrays as readable strings.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.StringBuilderPrinter;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.android.edam.UriData;
import com.evernote.android.log.LogComponent;
import com.evernote.android.room.types.sync.SyncErrorType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.StorageMigrationJob;
import com.evernote.edam.utility.SupportTicket;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.properties.ReleaseProperties;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.provider.SDCardManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ossupport.SyncHelper;
import com.obnevio.everconnection.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtil {

  /**
   * Read once when the class loads, from the internal-build feature flag; logDebug and
   * logExceptionStackTraceDebug do nothing when it is false.
   */
  public static final boolean DEV_DEBUG = Global.features().isUserInternalBuild();

  /**
   * Platform line separator; buildSupportTicketWithEnml uses two of them to end the summary with a
   * blank line.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  public static final Logger LOGGER = Logger.getLogger(LogUtil.class);

  /**
   * Fixed archive name, so each createZipFile call replaces the archive left by the previous call
   * in the same temp share directory.
   */
  public static final String ZIP_FILE_NAME = "logs.zip";

  /**
   * GUID through ERROR are column indices into SYNC_ERROR_PROJECTION, in the same order;
   * appendSyncError reads cursor columns by these numbers, so reordering the projection means
   * renumbering them.
   */
  public static final int GUID = 0;

  public static final int LINKED_NOTEBOOK_GUID = 1;

  public static final int TYPE = 2;

  public static final int DATE = 3;

  public static final int COUNT = 4;

  public static final int ERROR = 5;

  /**
   * Column list for the sync-errors query in appendSyncErrors; position 0 is guid, and so on up to
   * position 5, error.
   */
  public static final String[] SYNC_ERROR_PROJECTION = {
      "guid",
      "linked_notebook_guid",
      "type",
      "date",
      "count",
      "error"
  };

  /**
   * Static, process-wide map written by putMetadata and read in full by appendDeviceAndInstallInfo
   * each time a summary is built; nothing in this class clears it.
   */
  public static HashMap<String, String> additionalMetadata = new HashMap<>();

  // Log only in internal builds.
  public static void logDebug(Logger logger, String msg) {
    if (DEV_DEBUG) {
      logger.debug(msg);
    }
  }

  // Print exceptions only in internal builds.
  public static void logExceptionStackTraceDebug(Exception e) {
    if (DEV_DEBUG && e != null) {
      e.printStackTrace();
    }
  }

  /**
   * In public builds only the label is logged; otherwise the value is appended after " - ", e.g.
   * label "token" and value "abc" log "token - abc".
   */
  public static void sensitiveDebug(Logger LOGGER, String label, String value) {
    LOGGER.debug(label + (Evernote.isPublicBuild() ? "" : (" - " + value)));
  }

  /**
   * Skips the log call entirely in public builds, not just the value.
   */
  public static void sensitiveDebug(Logger LOGGER, String value) {
    if (Evernote.isPublicBuild()) {
      return;
    }
    LOGGER.debug(value);
  }

  /**
   * Public builds get only the length, e.g. "secret" becomes "(strlen:6)"; other builds get the
   * string unchanged. A null argument in a public build throws on s.length().
   */
  public static String sensitive(String s) {
    if (Evernote.isPublicBuild()) {
      return "(strlen:" + s.length() + ")";
    }
    return s;
  }

  public static void logErrorAndToast(Logger LOGGER, String errMsg) {
    // Uses the same text for both the log line and the toast.
    logErrorAndToast(LOGGER, errMsg, errMsg);
  }

  public static void logErrorAndToast(Logger LOGGER, String logErr, String toastErr) {
    // The error is always logged; the toast is shown only outside public builds.
    LOGGER.error(logErr);

    if (!Evernote.isPublicBuild()) {
      ToastUtils.showToast(toastErr);
    }
  }

  /**
   * Adds a key-value pair to the device info section of the support summary.
   */
  public static void putMetadata(@NonNull String key, String value) {
    // A repeated key replaces the earlier value, and each entry then appears as "key: value" in
    // every summary built afterwards.
    additionalMetadata.put(key, value);
  }

  /**
   * Builds a support ticket with the zipped logs and device details.
   */
  public static SupportTicket buildSupportTicketWithEnml(AppAccount account, Context context, String serverGuid, boolean isLinked) {
    //add summary
    StringBuilder supportSummary = new StringBuilder();
    // Passes true, so the summary includes each account's email and username.
    supportSummary.append(getSupportSummary(context, true));

    // Rewraps the summary with two line separators at the end, so any ENML error text appended
    // later by addEnmlFileToList sits after a blank line.
    supportSummary = new StringBuilder().append(supportSummary).append(LINE_SEPARATOR).append(LINE_SEPARATOR);

    SupportTicket supportTicket = new SupportTicket();

    supportTicket.setApplicationVersion(SystemUtils.getAppVersionString(context));

    File logFile;
    // An empty or null serverGuid zips the logs of all accounts plus the app log files; otherwise
    // only this account's files plus the note's ENML file are zipped.
    if (TextUtils.isEmpty(serverGuid)) {
      logFile = getAllLogsZipped(context, supportSummary.toString());
    } else {
      logFile = getAccountLogsZippedWithEnml(account, context, supportSummary.toString(), serverGuid, isLinked);
    }
    // createZipFile returns null when its list is null and can also leave the file unset if
    // building the zip path fails, so the ticket may go out without a log file.
    if (null != logFile) {
      supportTicket.setLogFile(new UriData(account, null, Uri.fromFile(logFile)));
    }

    supportTicket.setOsInfo(Build.VERSION.RELEASE);
    supportTicket.setDeviceInfo(Build.DEVICE);

    // The carrier is set only when the telephony service exists and reports a non-empty operator
    // name.
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (null != telephonyManager) {
      String carrierName = telephonyManager.getNetworkOperatorName();
      if (!TextUtils.isEmpty(carrierName)) {
        supportTicket.setCarrierInfo(carrierName);
      }
    }

    return supportTicket;
  }

  @NonNull
  public static ArrayList<File> getAccountLogFiles(AppAccount account, Context context) {
    // Starts from a copy of the critical breadcrumb files, which are included in every build type;
    // the database file is added only outside public builds.
    ArrayList<File> filesToBeZipped = new ArrayList<>(CriticalBreadcrumbLogger.getCriticalBreadcrumbFiles());

    if (!Evernote.isPublicBuild()) {
      //add db
      try {
        AppAccountInfo accountInfo = account.info();
        File dbBackupFile = new File(EvernoteDatabaseHelper.getDBfilePath(context, accountInfo));
        if (dbBackupFile.exists()) {
          // The database is attached only if it is smaller than 8 * 1024 * 1024 = 8,388,608 bytes;
          // larger files are skipped with a debug line.
          if (dbBackupFile.length() < 8 * 1024 * 1024) {
            filesToBeZipped.add(dbBackupFile);
            LOGGER.debug("db file is added: " + dbBackupFile);
          } else {
            LOGGER.debug("db file is too big to be added into zipped list");
          }
        }
      } catch (Throwable throwable) {
        // Any Throwable while locating the database only drops the database from the list, and the
        // breadcrumb files are still returned.
        LOGGER.debug("error while db file add into zipped list");
      }
    }
    return filesToBeZipped;
  }

  @NonNull
  public static File getAccountLogsZippedWithEnml(AppAccount account, Context context, String supportSummary, String serverGuid, boolean isLinked) {
    // Works on a copy of the summary, so ENML error notes appended by addEnmlFileToList end up in
    // summary.txt inside the archive.
    StringBuilder supportSummaryBuilder = new StringBuilder(supportSummary);
    ArrayList<File> accountLogFiles = LogUtil.getAccountLogFiles(account, context);
    LogUtil.addEnmlFileToList(account, accountLogFiles, serverGuid, isLinked, supportSummaryBuilder);
    return LogUtil.createZipFile(accountLogFiles, supportSummaryBuilder.toString());
  }

  /**
   * Adds the note's ENML file to list when it exists. A null account does nothing. An empty path,
   * a missing file or a FileNotFoundException each log an error and append a note to information
   * instead of adding a file.
   */
  public static void addEnmlFileToList(AppAccount account, ArrayList<File> list, String serverGuid, boolean isLinked, StringBuilder information) {
    if (null != account) {
      try {
        String enmlPath = account.getFileHelper().getNoteContentPath(serverGuid, isLinked, false, false);
        if (!TextUtils.isEmpty(enmlPath)) {
          File file = new File(enmlPath);
          if (file.exists()) {
            list.add(file);
          } else {
            appendError("ENML file path does not exist", information);
          }
        } else {
          appendError("ENML file path is empty", information);
        }
      } catch (FileNotFoundException e) {
        appendError("Error getting ENML file for " + serverGuid, information);
      }
    }
  }

  public static File getAllLogsZipped(Context context, CharSequence supportSummary) {
    ArrayList<File> filesToBeZipped = new ArrayList<>();

    // Gathers breadcrumb and database files for every signed-in account, then adds the log files
    // from the log component.
    for (AppAccount account : Global.accountManager().getAccounts()) {
      filesToBeZipped.addAll(getAccountLogFiles(account, context));
    }

    LogComponent logComponent = Components.INSTANCE.find(context, LogComponent.class);
    // Blocks the calling thread until the log setup yields its map of log files; only the map's
    // values that exist on disk are kept.
    List<File> logFiles = logComponent.logSetup()
        .getLogFiles()
        .flattenAsObservable(map -> map.values())
        .filter(File::exists)
        .toList()
        .blockingGet();
    filesToBeZipped.addAll(logFiles);

    return LogUtil.createZipFile(filesToBeZipped, supportSummary);
  }

  /**
   * Returns a Summary of the support ticket that consists of the account information,
   * Breadcrumbs and the Application and Device information.
   * @param isInternal if <code>true</code>, the account information includes email and username
   */
  public static String getSupportSummary(Context context, boolean isInternal)  {
    return getSupportSummary(context, isInternal, false);
  }

  /**
   * isCustom makes the result pass through mutateStringForAppCenter, which turns every ";" into
   * "-".
   */
  public static String getSupportSummary(Context context, boolean isInternal, boolean isCustom)  {
    StringBuilder information = new StringBuilder();

    // Internal summaries and employee accounts get the personal account details.
    if (isInternal || SystemUtils.hasEvernoteEmployeeAccount()) {
      // Add account information.
      for (AppAccount account : Global.accountManager().getAccounts()) {
        appendAccountStatus(account, information, context, true);
      }

      information.append("\n");
      appendDeviceAndInstallInfo(information, context);
    } else {
      appendDeviceAndInstallInfo(information, context);
      information.append("\n");

      // Account information without personal details.
      for (AppAccount account : Global.accountManager().getAccounts()) {
        appendAccountStatus(account, information, context, false);
      }
    }

    information.append("\n");
    appendBreadcrumbInfo(information);

    if (isCustom) {
      return mutateStringForAppCenter(information);
    }
    return information.toString();
  }

  @WorkerThread
  public static void appendDeviceAndInstallInfo(StringBuilder information, Context context) {
    information.append("Device and Install Info\n");
    information.append("----------------------------------------\n");

    // Stays null when the telephony lookup throws, and the line then reads "Network operator:
    // null".
    String operator = null;

    try {
      TelephonyManager telephonyManager = SystemService.telephonyManager(context);
      operator = telephonyManager.getNetworkOperator() + " / " + telephonyManager.getNetworkOperatorName();
    } catch (Exception e) {
      // Ignore exception, if we can't get the status.
    }

    final ReleaseProperties info = ReleaseProperties.getInstance(context);

    appendValue(information, "Brand", Build.BRAND);
    appendValue(information, "Model", Build.MODEL);
    appendValue(information, "Product", Build.PRODUCT);
    appendValue(information, "Display", Build.DISPLAY);
    appendValue(information, "Display Width", Integer.toString(Utils.getDisplayWidth()));
    appendValue(information, "Display Height", Integer.toString(Utils.getDisplayHeight()));
    appendValue(information, "Display Density", Float.toString(Utils.getDisplayDensity()));
    appendValue(information, "Android version", Build.VERSION.RELEASE);
    appendValue(information, "Preloaded", Boolean.toString(SystemUtils.isPreloaded(context)));
    appendValue(information, "IsTablet", Boolean.toString(TabletUtil.isTablet()));
    appendValue(information, "Evernote version", SystemUtils.getAppVersionString(context));
    appendValue(information, "Evernote revision", info.getProperty(ReleaseProperties.Property.REVISION));
    appendValue(information, "Evernote type", info.getProperty(ReleaseProperties.Property.BUILD_TYPE));
    appendValue(information, "WebView version", SystemUtils.getWebViewVersionString(context));
    appendValue(information, "Editor version Uno", Editor.CE_UNO.getVersion());
    appendValue(information, "Editor version Classic", Editor.CE_CLASSIC.getVersion());
    appendValue(information, "Network operator", operator);
    // These lookups share one try, so the first one that throws ends this group and skips its
    // remaining lines; the summary carries on with the data path.
    try {
      appendValue(information, "Locale", Locale.getDefault().toString());
      appendValue(information, "isRTL", Boolean.toString(SystemUtils.isRTL()));
      appendValue(information, "Package", context.getPackageName());
      appendValue(information, "Arch", System.getProperty("os.arch"));
      appendValue(information, "Arch supported", Arrays.toString(SystemUtils.getSupportedAbis()));
      appendValue(information, "Orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape");
      appendValue(information, "Resources-Folder", context.getResources().getString(R.string.resources_folder));
    } catch (Exception e) {
      // Ignored; these values are optional.
    }
    try {
      // Unlike the group above, a failure here still writes a "Data path" line with "Error: " and
      // the exception text, and is logged.
      appendValue(information, "Data path", Global.file().getEvernoteDataPath());
    } catch (Exception e) {
      LOGGER.error("Couldn't get data path", e);
      appendValue(information, "Data path", "Error: " + e);
    }
    appendValue(information, "Internal storage", MemoryStatus.formatSize(MemoryStatus.getAvailableInternalMemorySize()) + " / " + MemoryStatus.formatSize(MemoryStatus.getTotalInternalMemorySize()));
    appendValue(information, "External storage", MemoryStatus.formatSize(MemoryStatus.getAvailableExternalMemorySize()) + " / " + MemoryStatus.formatSize(MemoryStatus.getTotalExternalMemorySize()));
    appendValue(information, "SDCardStatus", SDCardManager.getSDCardStatus(context));
    appendValue(information, "Installer", SystemUtils.getInstallerPackage());
    appendValue(information, "Rooted", String.valueOf(StorageMigrationJob.isDeviceRooted()));
    appendValue(information, "Xposed", String.valueOf(SystemUtils.isXposedFrameworkInstalled()));
    try {
      // The map can be changed by putMetadata while it is iterated; a
      // ConcurrentModificationException stops the metadata lines at that point but does not abort
      // the summary.
      for (Map.Entry<String, String> entry : additionalMetadata.entrySet()) {
        appendValue(information, entry.getKey(), entry.getValue());
      }
    } catch (ConcurrentModificationException mme) {
      LOGGER.warn("Additional metadata map modified while writing", mme);
    }
    information.append("-------------------------\n");
  }

  /**
   * Writes one account block. isInternal adds email and username, and the database result from
   * appendDBStatus decides whether the search index counts and the sync errors are queried.
   */
  public static void appendAccountStatus(AppAccount account, StringBuilder information, Context context, boolean isInternal) {
    information.append("Account Info\n");
    information.append("----------------------------------------\n");
    appendValue(information, "UserId", Long.toString(account.getUserId()));

    if (isInternal) {
      appendValue(information, "Email", account.info().getUserEmail());
      appendValue(information, "Username", account.info().getUsername());
    }

    appendValue(information, "Business Context", Boolean.toString(account.isBusinessContext()));
    appendValue(information, "Business Only Account", Boolean.toString(account.info().isUserBusinessOnlyAccount()));
    appendValue(information, "Legacy Business Account", Boolean.toString(account.info().isUserLegacyBusinessAccount()));
    appendValue(information, "Service", account.info().getServiceUrl());
    // True only when a database object was obtained; the later search-index and sync-error queries
    // rely on it.
    boolean dbExists = appendDBStatus(information, account);

    appendValue(information, "Auto Sync Enabled", Boolean.toString(SyncHelper.getInstance().isAutoSyncEnabled(context)));
    appendValue(information, "Master Sync Enabled", Boolean.toString(SyncHelper.getInstance().isMasterSyncEnabled(context)));
    appendValue(information, "Sync Interval", Preferences.getPreferences(context).getString("sync_interval", "NOT SET"));

    appendValue(information, "Accessibility", AccessibilityUtil.numberOfEnabledAccessibilityServices(context) + "");
    appendSearchIndexStatus(information, account, dbExists);

    if (dbExists) {
      appendSyncErrors(account, information);
    }

    information.append("-------------------------\n");

  }

  public static void appendValue(StringBuilder information, String label, String value) {
    // Each entry is one "label: value" line, e.g. "Brand: google"; a null value prints as "null".
    information.append(label + ": " + value + "\n");
  }

  /**
   * Appends database path, version, read-only flag, file details and row counts, and returns
   * whether a database object was obtained. A null account, or a helper that is not an
   * EvernoteDatabaseHelper, returns false and appends nothing.
   */
  public static boolean appendDBStatus(StringBuilder information, AppAccount account) {
    if (account == null) {
      return false;
    }

    SQLiteDatabase db = null;
    boolean dbExists;

    try {
      SQLiteOpenHelper databaseHelper = account.getDatabaseHelper();

      if (!(databaseHelper instanceof EvernoteDatabaseHelper)) {
        return false;
      }

      db = ((EvernoteDatabaseHelper) databaseHelper).getWritableDatabase(false);
      appendValue(information, "Path from DB instance", db.getPath());
      appendValue(information, "Version", Integer.toString(db.getVersion()));
      appendValue(information, "Read only", Boolean.toString(db.isReadOnly()));

    } catch (Exception e) {
      appendValue(information, "Failed to get writable DB", e.toString());
    }

    // True whenever getWritableDatabase returned an object, even if reading its path or version
    // threw afterwards.
    dbExists = (db != null);

    try {
      String dbPath = account.info().getLastDBFilePath();
      appendValue(information, "DB pref Path", dbPath);
      // The file checks are skipped when no database path is stored in the account info.
      if (!TextUtils.isEmpty(dbPath)) {
        File f = new File(dbPath);
        appendValue(information, "DB file on sdcard exists", Boolean.toString(f.exists()));
        if (f.exists()) {
          appendValue(information, "DB size in bytes", Long.toString(f.length()));
          appendValue(information, "lastModified", new Date(f.lastModified()).toString());
        }
      }
    } catch (Exception e2) {
      appendValue(information, "Error getting db values", e2.toString());
      LOGGER.error("error while fetching db: " + e2.getMessage(), e2);
    }

    // Each count query has its own try, so one failing count writes the exception text in place of
    // its number and the other counts still run; a null cursor counts as 0.
    if (dbExists) {
      Cursor c = null;
      try {
        c = account.getQueryHelper().query(Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes"), new String[]{"guid"}, null, null, null);
        appendValue(information, "Notes count", Integer.toString(c != null ? c.getCount() : 0));
      } catch (Exception e3) {
        appendValue(information, "Notes count", e3.toString());
        LOGGER.error("getDBStatus()::Note count=", e3);
      } finally {
        if (c != null) {
          c.close();
        }
      }

      try {
        c = account.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"guid"}, null, null, null);
        appendValue(information, "Resource count", Integer.toString(c != null ? c.getCount() : 0));
      } catch (Exception e4) {
        appendValue(information, "Resource count", e4.toString());
        LOGGER.error("getDBStatus()::Resource count", e4);
      } finally {
        if (c != null) {
          c.close();
        }
      }

      try {
        c = account.getQueryHelper().query(Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "alllinkednotes"), new String[]{"guid"}, null, null, null);
        appendValue(information, "Linked Notes count", Integer.toString(c != null ? c.getCount() : 0));
      } catch (Exception e5) {
        appendValue(information, "Linked Notes count", e5.toString());
        LOGGER.error("getDBStatus()::Linked Notes count=", e5);
      } finally {
        if (c != null) {
          c.close();
        }
      }

      try {
        c = account.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[]{"guid"}, null, null, null);
        appendValue(information, "Linked Resource count", Integer.toString(c != null ? c.getCount() : 0));
      } catch (Exception e6) {
        appendValue(information, "Linked Resource count", e6.toString());
        LOGGER.error("getDBStatus()::Linked Resource", e6);
      } finally {
        if (c != null) {
          c.close();
        }
      }
    }
    return dbExists;
  }

  /**
   * Offline search switched off writes one line and stops. Otherwise the ready line is added if
   * the account is indexed, and the two counts run only when the database exists; query errors add
   * no line.
   */
  public static void appendSearchIndexStatus(StringBuilder information, AppAccount account, boolean dbExists) {

    if (!SearchUtil.isOfflineSearchActivated()){
      information.append("Offline Search is deactivated " + "\n");
      return;
    }
    information.append("Offline Search is activated " + "\n");
    if (account.info().isSearchIndexed()) {
      information.append("Offline Search Index is ready " + "\n");
    }

    if (!dbExists) {
      return;
    }

    Cursor c = null;
    try {
      // Counts index rows whose content_id is "enml", i.e. the note-body entries.
      c = account.getQueryHelper().query(EvernoteContract.SearchIndex.CONTENT_URI, new String[] {"note_guid"}, "content_id =? ", new String[] {"enml"}, null);
      if (c != null) {
        information.append("ENML COUNT=");
        information.append(c.getCount());
        information.append("\n");
      }
    } catch (Exception e1) {
      // ignore
    } finally {
      if (c != null) {
        c.close();
      }
    }

    try {
      // Counts all other index rows except those with content_id "enml" or "meta", reported as the
      // resource count.
      c = account.getQueryHelper().query(EvernoteContract.SearchIndex.CONTENT_URI, new String[] {"note_guid"}, "content_id <> 'enml' AND content_id <> 'meta'", null, null);
      if (c != null) {
        information.append("RES COUNT=");
        information.append(c.getCount());
        information.append("\n");
      }
    } catch (Exception e2) {
      // ignore
    } finally {
      if (c != null) {
        c.close();
      }
    }

  }

  /**
   * Used for custom summaries; e.g. "a;b;c" becomes "a-b-c".
   */
  public static String mutateStringForAppCenter(StringBuilder information) {
    // Replaces ";" in the custom message
    Matcher matcher = Pattern.compile(";").matcher(information.toString());
    String mutatedString = matcher.replaceAll("-");
    return mutatedString;
  }

  public static void appendBreadcrumbInfo(StringBuilder information) {
    information.append("Breadcrumbs\n");
    information.append("----------------------------------------\n");
    information.append(BreadcrumbLogger.breadcrumbListToString());
    information.append("-------------------------\n");
  }

  /**
   * Appends every sync-error row in cursor order; an exception on any row ends the listing
   * silently, leaving the rows already written.
   */
  public static void appendSyncErrors(AppAccount account, StringBuilder information) {
    Cursor c = null;

    try {
      c = account.getQueryHelper().query(EvernoteContract.SyncErrors.CONTENT_URI, SYNC_ERROR_PROJECTION, null, null, null);
      if (c != null && c.moveToFirst()) {
        while (!c.isAfterLast()) {
          appendSyncError(information, c);
          c.moveToNext();
        }
      }
    }
    catch (Exception ignored) {
      // ignore
    }
    finally {
      if (c != null) {
        c.close();
      }
    }
  }

  public static void appendSyncError(StringBuilder information, Cursor c) {
    // Reads columns by the fixed indices defined with SYNC_ERROR_PROJECTION, so it only works with
    // cursors built from that projection.
    appendValue(information, "Exception", c.getString(ERROR));
    // The stored date is taken as milliseconds since the epoch.
    appendValue(information, "Date", new Date(c.getLong(DATE)).toString());

    // Type values that SyncErrorType does not recognise are shown as "Unknown".
    SyncErrorType type = SyncErrorType.Companion.findByValue(c.getInt(TYPE));
    appendValue(information, "Type", type == null ? "Unknown" : type.toString());
    appendValue(information, "Guid", c.getString(GUID));

    String linkedNotebookGuid = c.getString(LINKED_NOTEBOOK_GUID);
    // The linked notebook line is written only for errors that carry a linked notebook guid.
    if (linkedNotebookGuid != null) {
      appendValue(information, "Linked Notebook Guid", linkedNotebookGuid);
    }
    appendValue(information, "Count", Integer.toString(c.getInt(COUNT)));
  }

  public static void appendError(String errorMessage, StringBuilder information) {
    // A null message is ignored; otherwise it is logged at error level and added to information
    // after a newline.
    if (errorMessage != null) {
      LOGGER.error(errorMessage);

      if (null == information) {
        information = new StringBuilder();
      }

      information.append("\n");
      information.append(errorMessage);
    }
  }

  /**
   * Writes summary.txt and each listed file into logs.zip in the temp share directory and returns
   * that file. A null list returns null; I/O errors are absorbed, so the returned file may be
   * partial.
   */
  public static File createZipFile(ArrayList<File> files, CharSequence information) {
    if (files == null) {
      return null;
    }

    byte[] buf = new byte[1024];
    ZipOutputStream zipOutputStream = null;
    File zipFile = null;

    LOGGER.debug("Zipping files: " + files);

    try {
      // If getting the temp share path throws an IOException, zipFile is still null and null is
      // returned.
      zipFile = new File(Global.file().getTempSharePath(0, true) + "/" + ZIP_FILE_NAME);

      // An existing archive is deleted first, so the new zip never contains entries from an
      // earlier call.
      if (zipFile.exists()) {
        zipFile.delete();
      }
      zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));

      try {
        // The summary entry is written first and only when non-empty; a failure here skips the
        // summary but still zips the files.
        if (!TextUtils.isEmpty(information)) {
          zipOutputStream.putNextEntry(new ZipEntry("summary.txt"));
          // Encodes the summary with the platform default charset.
          zipOutputStream.write(information.toString().getBytes());
          zipOutputStream.closeEntry();
        }
      } catch (IOException e) {
        // Ignore errors if the summary could not be added.
      }

      for (final File logFile : files) {
        FileInputStream in = new FileInputStream(logFile);
        try {
          LOGGER.debug("Adding file to zip: " + logFile);

          // Entry names are flat file names, so two files with the same name make putNextEntry
          // throw a ZipException; the catch below absorbs it and that file is left out.
          zipOutputStream.putNextEntry(new ZipEntry(zipEntryName(logFile)));
          int len;
          // Copies the file through the shared 1024-byte buffer until read returns -1 at end of
          // stream.
          while ((len = in.read(buf)) > 0) {
            zipOutputStream.write(buf, 0, len);
          }
          zipOutputStream.closeEntry();
        } catch (IOException e) {
          // If adding a single file to the zip fails,
          // include the rest of the files in the zip.
        } finally {
          try {
            in.close();
          } catch (Exception e) {
            // ignore, we cannot do anything about this
          }
        }
      }
    } catch (IOException e) {
      // The zip written so far is returned.
    } finally {
      if (zipOutputStream != null) {
        try {
          // Flushing and closing writes the zip's central directory; without it the archive could
          // not be opened.
          zipOutputStream.flush();
          zipOutputStream.close();
        } catch (Exception e) {
          // ignore, we cannot do anything about this
        }
      }
    }

    return zipFile;
  }

  public static String zipEntryName(final File file) {
    String fileName = file.getName();
    // Drops one leading dot so hidden files show as normal entries, e.g. ".breadcrumbs" becomes
    // "breadcrumbs".
    if (fileName.startsWith(".")) {
      fileName = fileName.substring(1);
    }
    return fileName;
  }

  /**
   * Renders each key as key=value, with values formatted by prettyPrint(Object), so nested arrays
   * print their elements. Null gives "null" and an empty bundle gives "Empty bundle".
   */
  public static String prettyPrint(Bundle bundle) {
    if (bundle == null) {
      return "null";
    } else if (bundle.isEmpty()) {
      return "Empty bundle";
    } else {
      StringBuilder sb = new StringBuilder().append("Bundle[");
      for (String key : bundle.keySet()) {
        sb.append(key).append("=").append(prettyPrint(bundle.get(key))).append(", ");
      }

      // The loop leaves ", " after the last pair; e.g. "Bundle[a=1, b=2, " becomes "Bundle[a=1,
      // b=2" before the closing bracket is added.
      sb.setLength(sb.length() - 2); // Cut off last comma.

      return sb.append("]").toString();
    }
  }

  public static String prettyPrint(Intent intent) {
    if (intent == null) {
      return "null";
    } else {
      // Appends the extras through the Bundle overload, so null or empty extras print as "null" or
      // "Empty bundle".
      return intent.toString() + " - extras: " + prettyPrint(intent.getExtras());
    }
  }

  public static String prettyPrint(Preference preference) {
    if (preference == null) {
      return "null";
    } else {
      return "key: " + preference.getKey() + ", title: " + preference.getTitle() + ", summary: " + preference.getSummary() + ", extras: "
          + prettyPrint(preference.getExtras());
    }
  }

  /**
   * Prints absolute positions 0 up to limit, using get(i), which leaves the buffer's position
   * unchanged. Only ShortBuffer and IntBuffer contents are printed; for other buffer types only
   * the commas are written.
   */
  public static String prettyPrint(Buffer buffer) {
    if (buffer == null) {
      return "null";
    } else {
      StringBuilder sb = new StringBuilder().append("{");

      for (int i = 0; i < buffer.limit(); i++) {
        if (buffer instanceof ShortBuffer) {
          sb.append(((ShortBuffer) buffer).get(i));
        } else if (buffer instanceof IntBuffer) {
          sb.append(((IntBuffer) buffer).get(i));
        }

        sb.append(",");
      }

      // Removes the trailing comma, e.g. an IntBuffer holding 1, 2, 3 gives "{1,2,3," and then
      // "{1,2,3}".
      sb.setLength(sb.length() - 1); // Cut off last comma.

      return sb.append("}").toString();
    }
  }

  public static String prettyPrint(Paint.FontMetrics metrics) {
    if (metrics == null) {
      return "null";
    } else {
      // Prints the five FontMetrics fields in pixels on one line.
      return "top: " + metrics.top + ", bottom: " + metrics.bottom + ", ascent: " + metrics.ascent + ",descent: " + metrics.descent + ", leading: " + metrics.leading;
    }
  }

  /**
   * Unlike the other overloads this has no null branch; EditorInfo.dump writes its fields line by
   * line into sb through the StringBuilderPrinter, with an empty prefix.
   */
  public static String prettyPrint(EditorInfo editorInfo) {
    final StringBuilder sb = new StringBuilder();
    editorInfo.dump(new StringBuilderPrinter(sb), "");
    return sb.toString();
  }

  /**
   * For debugging purposes only. No need to optimize.
   */
  public static String prettyPrint(Object object) {
    // Dispatches arrays to the matching typed overload, since Object.toString on an array gives
    // only its type and hash; every other object uses its own toString.
    if (object == null) {
      return "null";
    } else if (object instanceof int[]) {
      return prettyPrint((int[]) object);
    } else if (object instanceof float[]) {
      return prettyPrint((float[]) object);
    } else if (object instanceof long[]) {
      return prettyPrint((long[]) object);
    } else if (object instanceof double[]) {
      return prettyPrint((double[]) object);
    } else if (object instanceof char[]) {
      return prettyPrint((char[]) object);
    } else if (object instanceof boolean[]) {
      return prettyPrint((boolean[]) object);
    } else if (object instanceof short[]) {
      return prettyPrint((short[]) object);
    } else if (object instanceof Object[]) {
      return prettyPrint((Object[]) object);
    }

    return object.toString();
  }

  /**
   * Renders "[a, b, c]"; elements after the first go through prettyPrint(Object), so nested arrays
   * are expanded.
   */
  public static String prettyPrint(Object[] array) {
    if (array == null) {
      return "null";
    }

    if (array.length == 0) {
      return "[]";
    } else {
      // Initial capacity assumes about seven characters per element; the builder grows past this
      // as needed.
      StringBuilder sb = new StringBuilder(7 * array.length);
      sb.append('[');
      sb.append(array[0]);

      for (int i = 1; i < array.length; i++) {
        sb.append(", ");
        sb.append(prettyPrint(array[i]));
      }

      sb.append(']');

      return sb.toString();
    }
  }

  public static String prettyPrint(int[] array) {
    // Arrays.toString gives "[1, 2, 3]" for elements and "null" for a null array, as do the other
    // primitive overloads below.
    return Arrays.toString(array);
  }

  public static String prettyPrint(float[] array) {
    return Arrays.toString(array);
  }

  public static String prettyPrint(long[] array) {
    return Arrays.toString(array);
  }

  public static String prettyPrint(double[] array) {
    return Arrays.toString(array);
  }

  public static String prettyPrint(char[] array) {
    return Arrays.toString(array);
  }

  public static String prettyPrint(boolean[] array) {
    return Arrays.toString(array);
  }

  public static String prettyPrint(short[] array) {
    return Arrays.toString(array);
  }
}
