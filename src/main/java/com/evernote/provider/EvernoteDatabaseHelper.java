/*
 * Locates, opens, creates and migrates one account's SQLite database, and recovers when its file
 * is missing, unreadable or corrupt. newInstance checks removable storage, may adopt an existing
 * internal database, and resolves the path through getDBfilePath, repairing through
 * handleDBCorruption and generating a new path when the stored one is lost. The account's info
 * object is the shared state: its stored DB path and created flag choose the path and are
 * rewritten by onCreate and the repair helpers. SQLiteOpenHelper then calls onCreate, which builds
 * every table, or onUpgrade, which runs version-gated steps in ascending order before passing
 * later versions to a separate upgrade helper.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.encryption.Base64;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.android.room.types.note.RecognitionType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.android.room.types.tags.SmartTagType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.provider.dbupgrade.DataLossReportsTableUpgrade;
import com.evernote.provider.dbupgrade.DuplicateRemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.EvernoteDatabaseUpgradeHelper;
import com.evernote.provider.dbupgrade.IdentitiesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedTagsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadParticipantsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.MessagesTableUpgrade;
import com.evernote.provider.dbupgrade.NotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.NotesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessagesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundReshareRecipientsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundThreadContactsTableUpgrade;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.SavedSearchesTableUpgrade;
import com.evernote.provider.dbupgrade.SearchDefinitionsTableUpgrade;
import com.evernote.provider.dbupgrade.SearchHistoryTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.StringGroupingLookupTableUpgrade;
import com.evernote.provider.dbupgrade.SyncStateTableUpgrade;
import com.evernote.provider.dbupgrade.UploadStateTableUpgrade;
import com.evernote.provider.dbupgrade.UserInfoTableUpgrade;
import com.evernote.provider.dbupgrade.UserProfileTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceMembershipTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceToNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspacesTableUpgrade;
import com.evernote.storage.StorageUtils;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.util.ArraysUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.PromoUtil;
import com.evernote.util.SearchUtil;
import com.evernote.util.Sneak;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ossupport.SyncHelper;
import com.evernote.validation.ENDatabaseCorruptionException;
import com.obnevio.cospace.database.dbupgrade.CoSpaceMemberTableUpgrade;
import com.obnevio.cospace.database.dbupgrade.CoSpaceNoteTableUpgrade;
import com.obnevio.cospace.database.dbupgrade.CoSpaceNotebookTableUpgrade;
import com.obnevio.cospace.database.dbupgrade.CoSpaceTableUpgrade;
import com.obnevio.everconnection.R;
import com.obnevio.websocket.db.WebSocketTableUpgrade;

import ext.android.content.ContextKt;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Subclasses SQLiteOpenHelper so the platform compares the stored schema version with
 * DATABASE_VERSION and calls onCreate or onUpgrade; the static methods can be used before any
 * instance exists, and newInstance is the path that validates storage before one is built.
 */
public class EvernoteDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version numbers of older releases; onUpgrade runs each upgrade step only when the
     * stored oldVersion is below the matching constant, so the values must stay increasing along
     * the order in which the steps are checked.
     */
    public static final int VERSION_4 = 50;
    public static final int VERSION_4_2 = 51;
    public static final int VERSION_4_3 = 53;
    public static final int VERSION_4_4_BETA = 54;
    public static final int VERSION_4_4_BETA2 = 55;
    public static final int VERSION_4_4_BETA3 = 56;
    public static final int VERSION_4_5 = 57;
    public static final int VERSION_5_0_Beta0 = 58;
    public static final int VERSION_5_0_Beta2 = 59;
    public static final int VERSION_5_0_Beta3 = 60;
    public static final int VERSION_5_0_Beta4 = 61;
    public static final int VERSION_5_0_Beta5 = 62;
    public static final int VERSION_5_0_1 = 63;
    public static final int VERSION_5_0_2 = 64;
    public static final int VERSION_5_1_Beta0 = 65;
    public static final int VERSION_5_1_Beta2 = 67;
    public static final int VERSION_5_1_2 = 68;
    public static final int VERSION_5_2_accidental_release = 69;
    public static final int VERSION_5_2 = 70;
    public static final int VERSION_5_3_Beta1 = 71;
    public static final int VERSION_5_3_Beta2 = 72;
    public static final int VERSION_5_4_2 = 73;
    public static final int VERSION_5_5_Beta1 = 74;
    public static final int VERSION_5_5_1 = 75;
    public static final int VERSION_5_6 = 76;
    public static final int VERSION_5_6_1 = 77;
    public static final int VERSION_5_6_1_1 = 78;
    public static final int VERSION_5_6_2 = 79;
    public static final int VERSION_5_7_1 = 80;
    public static final int VERSION_5_7_1_1 = 81;
    public static final int VERSION_5_8 = 82;
    public static final int VERSION_5_8_Beta6 = 83;
    public static final int VERSION_5_8_1 = 84;
    /**
     * Current schema version passed to SQLiteOpenHelper; a stored version below it triggers
     * onUpgrade, and every version from 85 up is handed to the separate upgrade helper, so raising
     * this value needs a matching step there rather than here.
     */
    public static final int DATABASE_VERSION = 136;

    @NonNull
    public final Context mContext;
    @NonNull
    public final AppAccount mAccount;

    /**
     * File name used both for the internal database under the app's databases directory and as the
     * suffix of generated per-user paths.
     */
    public static final String DATABASE_NAME = "Evernote.db";

    /**
     * Label passed as the second argument of every analytics event sent from the corruption
     * handler.
     */
    public static final String GA_NAME = "ENDBHelper";

    public static final Logger LOGGER = Logger.getLogger(EvernoteDatabaseHelper.class);

    @NonNull
    public static synchronized EvernoteDatabaseHelper newInstance(Context ctx, AppAccount account) throws IOException {
        LOGGER.debug("getInstance()::");

        // fall back to the US locale when none is set
        Locale locale = Locale.getDefault();
        if (locale == null) {
            LOGGER.debug("locale is null+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            Locale.setDefault(Locale.US);
        } else {
            LOGGER.debug("locale is set=" + locale.toString());
        }

        // internal test scenario that simulates a changed SD card for an existing database
        final boolean forceUserToUseNewSdCard = !Global.features().isBetaBuild() && !Global.features().isPublicBuild()
                && StorageMigrationJob.getCurrentTestScenario() == 12
                && !TextUtils.isEmpty(account.info().getLastDBFilePath());
        // The storage checks only run when the stored file exists on removable storage, or when
        // the internal test scenario condition holds; a database on internal storage goes straight
        // to path adoption and resolution below.
        if (forceUserToUseNewSdCard || isDBOnRemovableStorage(ctx, account.info())) {
            // getSDCardStatus returns a non-empty message while the card is unusable; that message
            // becomes the IOException text, so the caller receives a displayable reason.
            String sdCardStatus = SDCardManager.getSDCardStatus(ctx);
            if (!TextUtils.isEmpty(sdCardStatus)) {
                LOGGER.error("Won't create DB Helper because SD Card isn't available");
                BreadcrumbLogger.logCriticalBreadcrumb("newInstance Won't create DB Helper because SD Card isn't available "
                        + SystemUtils.getCurrentStackTraceAsString(6, true));
                throw new IOException(sdCardStatus);
            }

            // check whether the SD card holding the DB has changed
            if (forceUserToUseNewSdCard || isDBFileChanged(ctx, account.info())) {
                LOGGER.debug("getInstance()::DBFileChanged");
                // The SDCARD_CHANGED broadcast carries the account, so receivers know which
                // account lost its card; creation still fails with the mismatch message right
                // after it.
                Intent pernoteBroadcast = new Intent("com.obnevio.everconnection.action.SDCARD_CHANGED");
                Global.accountManager().putAccount(pernoteBroadcast, account);
                ContextKt.sendEvernoteBroadcast(ctx, pernoteBroadcast);

                LOGGER.error("Won't create DB Helper because SD Card changed");
                BreadcrumbLogger.logCriticalBreadcrumb("newInstance Won't create DB Helper because SD Card changed "
                        + SystemUtils.getCurrentStackTraceAsString(6, true));
                throw new IOException(ctx.getString(R.string.sdcard_mismatch));
            } else {
                LOGGER.debug("getInstance()::DBFile NOT Changed");
            }
        }

        // reuse an existing internal database when the account has no stored path
        if (account.info().getLastDBFilePath() == null) {
            // Path where the platform keeps a database named DATABASE_NAME; if
            // checkInternalDataBase finds a readable file there, the account adopts it and marks
            // it created, so getDBfilePath returns it instead of generating a new path.
            String internalDBPath = ctx.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
            boolean existingDBFile = checkInternalDataBase(internalDBPath);
            if (existingDBFile) {
                account.info().setIsDBCreated(true);
                account.info().setLastDBFilePath(internalDBPath);
            }
        }

        String dbFilePath;
        // getDBfilePath throws IOException for an unreachable card, which propagates to the
        // caller, and ENDatabaseCorruptionException for a missing or unreadable file, which is
        // repaired in the catch below.
        try {
            dbFilePath = getDBfilePath(ctx, account.info());
        } catch (final ENDatabaseCorruptionException e) {
            LOGGER.error("newInstance():: the database file path is no longer accessible. Repairing the database!!", e);
            BreadcrumbLogger.logCriticalBreadcrumb("newInstance():: the database file path is no longer accessible. Repairing the database!!");
            // Passing true deletes the old file and its journal and clears the stored path before
            // a new path is generated; the boolean result is not used because a new path is
            // generated next in every case.
            handleDBCorruption(ctx, true, account);
            LOGGER.error("newInstance():: repair procedure complete. Now creating a new database file path...");
            // The created flag is reset so the new empty file is handled by onCreate as a first
            // creation, not as a lost database that needs another repair.
            dbFilePath = generateNewDBPath(account.info());
            account.info().setIsDBCreated(false);
        }

        // SQLiteOpenHelper opens an in-memory database when its name is null, so creation is
        // refused here instead of silently losing all data on close.
        if (dbFilePath == null) {
            final String message = "newInstance():: account DB file path IS NULL!!! " +
                    "Will create in-memory database if left to continue. Aborting database creation! ";
            BreadcrumbLogger.logCriticalBreadcrumb(message);
            throw new IOException(message);
        }

        // Reached only with a path that passed validation or was freshly generated; the
        // constructor itself does not open the file, the first getWritableDatabase call does.
        return new EvernoteDatabaseHelper(ctx, account, dbFilePath);
    }

    /**
     * Reports whether a usable database file exists at internalDBPath. Opening without
     * CREATE_IF_NECESSARY fails with SQLiteException when the file is absent, which returns false;
     * otherwise the database is vacuumed and closed, and the answer depends only on the file
     * existing and being readable, even when the vacuum failed.
     */
    public static boolean checkInternalDataBase(String internalDBPath) {
        LOGGER.debug("checkInternalDataBase()" + internalDBPath);
        SQLiteDatabase legacyDB = null;
        try {
            legacyDB = SQLiteDatabase.openDatabase(internalDBPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException sle) {
            // no old internal DB found
            LOGGER.error("checkInternalDataBase::" + "opening error" + sle.toString());
            return false;
        }

        if (legacyDB == null) {
            // no old internal DB found
            return false;
        }

        try {
            LOGGER.debug("inTransaction=" + legacyDB.inTransaction());
            // SQLite refuses VACUUM inside a transaction, so any open transaction is ended first;
            // a failure of either step is only logged.
            if (legacyDB.inTransaction()) {
                legacyDB.endTransaction();
            }
            if (legacyDB.isDbLockedByCurrentThread()) {
                LOGGER.debug("Internal db is locked");
            }
            legacyDB.execSQL("VACUUM");
            legacyDB.close();

        } catch (Exception e) {
            LOGGER.error("checkInternalDataBase::" + "operation error" + e.toString());
        }

        File f = new File(internalDBPath);
        return f.exists() && f.canRead();
    }

    /**
     * True only when the account has a stored path, the file at that path exists, and StorageUtils
     * places it on removable storage; a null path or a vanished file yields false even if the path
     * points at a card.
     */
    public static boolean isDBOnRemovableStorage(Context context, @NonNull AppAccountInfo accountInfo) {
        File dbFile = null;
        String lastFilePath = accountInfo.getLastDBFilePath();
        if (lastFilePath != null) {
            dbFile = new File(lastFilePath);
        }
        return ((dbFile != null) && dbFile.exists() && StorageUtils.isFileOnRemovableStorage(context, lastFilePath));
    }

    /**
     * Forgets the stored path and marks the database as not created, so the next getDBfilePath
     * generates a fresh path and onCreate treats it as a first creation.
     */
    public static void clearDBFilePath(AppAccountInfo accountInfo) {
        LOGGER.debug("clearDBFilePath()");
        accountInfo.setLastDBFilePath(null);
        accountInfo.setIsDBCreated(false);
    }

    /**
     * Resets the account's database state after corruption and starts a full resync.
     * Returns true if the database was on removable storage and will be recreated in internal memory.
     */
    public static boolean handleDBCorruption(Context context, boolean sendIntentForUI, AppAccount account) {
        // Becomes true only in the removable-storage branch below. The steps are: optionally
        // delete files, reset the created flag and temporary sync-disable preference, clear the
        // account's card directory and user preference data, and request a full sync; the finally
        // block reports the corruption even if a step throws.
        boolean reopenInInternalMemory = false;
        try {
            GATracker.trackEvent("internal_android_exception", GA_NAME, "handleDBCorruption", 0L);
            LOGGER.error("handleDBCorruption()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            // newInstance and getWritableDatabase pass true, which deletes the database file and
            // its rollback journal at the stored path; onCreate passes false, so the file it has
            // just been handed is kept.
            if (sendIntentForUI) {
                LOGGER.debug("Trying to delete corrupt DB");
                GATracker.trackEvent("internal_android_exception", GA_NAME, "corruptDBDeletion", 0L);
                try {
                    String lastFilePath = account.info().getLastDBFilePath();
                    if (lastFilePath != null) {
                        File db = new File(lastFilePath);
                        if (db.exists()) {
                            db.delete();
                            LOGGER.debug("Deleted corrupt DB");
                        }

                        // The journal name is the database path plus .journal, the name SQLite
                        // gives its rollback journal.
                        File journal = new File(lastFilePath + "." + "journal");
                        if (journal.exists()) {
                            journal.delete();
                            LOGGER.debug("Deleted corrupt DB journal");
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Error while trying to delete corrupt DB");
                } finally {
                    try {
                        clearDBFilePath(account.info());
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            // Evaluated after the optional clear above: when sendIntentForUI was true the stored
            // path is already null, so this returns false; only the sendIntentForUI false case can
            // reach the move-to-internal branch.
            boolean DBOnSDCard = isDBOnRemovableStorage(context, account.info());
            SharedPreferences p = Preferences.getPreferences(context);
            SharedPreferences.Editor e = p.edit();

            account.info().setIsDBCreated(false);

            Pref.DISABLE_SYNC_TEMPORARILY.clear();

            // if the db was on the SD Card, move it to the internal storage so that next time a new database is created
            if (DBOnSDCard) {
                LOGGER.warn("Attempting to move corrupt database to internal memory");
                GATracker.trackEvent("internal_android_exception", GA_NAME, "moveCorruptDBFromSD", 0L);
                // Turning off the SD-card preference and nulling the path makes the next
                // getDBfilePath generate a new path; returning true tells onCreate to reset the
                // account's database instead of building tables in the card file.
                Pref.DB_ON_SD_CARD.setValue(Boolean.FALSE);
                account.info().setLastDBFilePath(null);
                reopenInInternalMemory = true;
            }

            e.apply();

            // Removes the account's files in its card directory and its stored user preference
            // data, which belong to the discarded database, then requests an app-initiated full
            // sync for the account.
            ProviderUtils.clearEvernoteSDcardDir(account);
            account.info().clearUserPreferencesData();
            // the account data has been wiped, resync the whole account
            SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                    new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                    "db corruption move to internal");
        } finally {
            try {
                // The DB_CORRUPTED broadcast is sent only on internal builds, while the exception
                // report is sent on every build; a failure in either is logged and does not
                // replace the method's return value.
                if (Global.features().isInternalBuild()) {
                    ContextKt.sendEvernoteBroadcast(context, Global.accountManager()
                            .putAccount(new Intent("com.obnevio.everconnection.action.DB_CORRUPTED"), account));
                }

                SystemUtils.reportException(new ENDatabaseCorruptionException("Critical database corruption! " +
                        "Repair procedure run."));
            } catch (Throwable me) {
                LOGGER.error("Failed to report exception ", me);
            }
        }
        return reopenInInternalMemory;
    }

    /**
     * Returns true if db file has changed
     * <p>
     * Throws IOException in the case that the SD Card is not mounted
     */
    public static boolean isDBFileChanged(Context context, AppAccountInfo accountInfo) throws IOException {

        // An empty stored path returns false, as does a stored path to a readable file. Example: a
        // stored path on a mounted card whose file has vanished returns true; the same path with
        // the card unmounted throws IOException instead.
        String fileName = accountInfo.getLastDBFilePath();

        LOGGER.debug("isDBFileChanged()::lastFilePath in pref=" + fileName);

        if (!TextUtils.isEmpty(fileName)) {
            boolean isOnSdCard = StorageUtils.isFileOnRemovableStorage(context, fileName);
            File dbFile = new File(fileName);

            // The mount check comes before the existence check because an unmounted card also
            // makes the file look missing, which would otherwise be reported as a changed file.
            if (isOnSdCard && !SDCardManager.isMounted(context)) {
                throw new IOException(context.getString(R.string.sd_not_reachable));
            }

            if (dbFile.exists() && dbFile.canRead()) {
                LOGGER.debug("isDBFileChanged()::+++++++++lastFilePath exists: " + fileName);
                return false;
            } else {
                LOGGER.debug("isDBFileChanged()::+++++++++lastFilePath not found: " + fileName);

                // Check again if the db file stores on sdcard
                if (isOnSdCard && !SDCardManager.isMounted(context)) {
                    throw new IOException(context.getString(R.string.sd_not_reachable));
                }
                // Reached only when the file is gone or unreadable and, for a card path, the card
                // was still reported mounted when read a second time just above.
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static String generateNewDBPath(AppAccountInfo accountInfo) throws IOException {
        // Builds the user directory, a hidden name starting with .external-, the current time in
        // milliseconds and DATABASE_NAME, so each call produces a new name unless two calls share
        // a millisecond. An empty user directory throws IOException, which newInstance passes to
        // its caller even from its repair branch.
        String newDBPath;
        String dataDir = Global.file().getUserPath(accountInfo.getUserId(), true);
        if (TextUtils.isEmpty(dataDir)) {
            throw new IOException();
        }
        newDBPath = String.format("%s/.external-%s-%s", dataDir,
                String.valueOf(System.currentTimeMillis()), DATABASE_NAME);
        return newDBPath;
    }

    @NonNull
    public static String getDBfilePath(Context ctx, AppAccountInfo accountInfo) throws IOException,
            ENDatabaseCorruptionException {
        // A stored path is validated and returned; without one a new path is generated. The checks
        // separate a temporarily unreachable card, reported as IOException, from a lost or
        // unreadable file, reported as ENDatabaseCorruptionException, which newInstance repairs.
        LOGGER.debug("getDBFilePath()::" + "++++ internal = " + ctx.getFilesDir().getPath() + ", external = " +
                Global.file().getEvernoteExternalPath());

        String lastFilePath = accountInfo.getLastDBFilePath();

        LOGGER.debug("getDBfilePath()::++++++++++++++++lastFilePath from preferences" + lastFilePath);
        if (!TextUtils.isEmpty(lastFilePath)) {
            File db = new File(lastFilePath);
            // A file on a card that is out cannot be seen either, so an external path on an
            // unmounted card is reported as IOException, not taken for a lost database.
            if (!db.exists()) {
                if (StorageUtils.isFilePathOnExternalStorage(ctx, lastFilePath) && !SDCardManager.isMounted(ctx)) {
                    throw new IOException();
                }
                LOGGER.error("getDBfilePath()::++++++++++++++++lastFilePath not found: " + lastFilePath);
                BreadcrumbLogger.logCriticalBreadcrumb("getDBfilePath()::++++++++++++++++lastFilePath not found: " +
                        lastFilePath);
                throw new ENDatabaseCorruptionException();

            }

            // Even when the file is visible, a removable location with the card reported unmounted
            // is treated as unreachable rather than opened.
            if (StorageUtils.isFileOnRemovableStorage(ctx, lastFilePath) &&
                    !SDCardManager.isMounted(ctx)) {
                throw new IOException();
            }

            if (!db.canRead()) {
                LOGGER.error("getDBfilePath()::++++++++++++++++lastFilePath not readable: " + lastFilePath);
                BreadcrumbLogger.logCriticalBreadcrumb("getDBfilePath()::++++++++++++++++lastFilePath not readable: " +
                        lastFilePath);
                throw new ENDatabaseCorruptionException();
            }


            // Size is logged in kilobytes by integer division by 1000, so 2,499,999 bytes logs as
            // 2499 kB.
            long sizeKb = db.length() / 1000;
            LOGGER.debug("getDBfilePath()::++++++++++++++++lastFilePath exists: "
                    + lastFilePath + ", size = " + sizeKb + "kB");

            return lastFilePath;
        }

        String newDBPath = generateNewDBPath(accountInfo);
        // A new path has no file yet, so the created flag is reset; otherwise onCreate would
        // mistake the first creation for a lost database and run corruption handling.
        accountInfo.setIsDBCreated(false);

        LOGGER.info("getDBfilePath()::newDBPath=" + newDBPath);
        return newDBPath;
    }

    public static String getJournalMode(SQLiteDatabase db) {
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement("PRAGMA journal_mode");
            return statement.simpleQueryForString();
        } catch (SQLiteDatabaseLockedException e) {
            return "";
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    public static long getSynchronous(SQLiteDatabase db) {
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement("PRAGMA synchronous");
            return statement.simpleQueryForLong();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public EvernoteDatabaseHelper(@NonNull final Context ctx, @NonNull final AppAccount account, final String dbFilePath) {
        // dbFilePath is used as the helper's database name, so the file is opened at that path;
        // the version passed here is what the platform compares with the stored one to choose
        // onCreate or onUpgrade.
        super(ctx.getApplicationContext(), dbFilePath, null, DATABASE_VERSION);
        mContext = ctx.getApplicationContext();
        mAccount = account;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(true);
    }

    /**
     * Returns the open database, or null when retry is false, the card is unmounted or still being
     * checked, or the open threw. An invalid account raises an undeclared IOException. On other
     * failures the recovery below runs and the method still returns db, which stays null when
     * super.getWritableDatabase threw.
     */
    public synchronized SQLiteDatabase getWritableDatabase(boolean retry) {

        if (!mAccount.isValid()) {
            LOGGER.error("onUpgrade() account mismatch");
            Sneak.sneakyThrow(new IOException());
            return null;
        }

        SQLiteDatabase db = null;
        try {
            db = super.getWritableDatabase();

            // Test preference that throws after a successful open, so the catch path below can be
            // exercised with a working database.
            if (Pref.Test.FORCE_DB_OPEN_ERROR.getValue()) {
                throw new RuntimeException("FORCING DB OPEN ERROR");
            }

            // A read-only database is returned as is, after a DB_READ_ONLY broadcast carrying this
            // account.
            if (db.isReadOnly()) {
                Intent pernoteBroadcast = new Intent("com.obnevio.everconnection.action.DB_READ_ONLY");
                Global.accountManager().putAccount(pernoteBroadcast, mAccount);
                ContextKt.sendEvernoteBroadcast(mContext, pernoteBroadcast);
                return db;
            }

        } catch (Throwable t) {

            // With retry false the failure is only logged and null returned; no report, deletion
            // or broadcast happens.
            if (!retry) {
                LOGGER.error("getWritableDatabase(): not attempting exception recovery");
                return null;
            }

            LOGGER.error("getWritableDatabase()", t);
            // check if it is opening error, and db is not on SD card
            boolean DBOnSDCard = isDBOnRemovableStorage(Evernote.getEvernoteApplicationContext(), mAccount.info());
            // A missing card is not treated as corruption: with the database on removable storage
            // and the card unmounted, null is returned before any reporting, leaving the file on
            // the card untouched.
            if (DBOnSDCard && !SDCardManager.isMounted(mContext)) {
                return null;
            }

            // don't attempt to open the database while the SD card is still being checked
            if (DBOnSDCard && mContext.getString(R.string.checking_sdcard)
                    .equals(SDCardManager.getSDCardStatus(mContext))) {
                return null;
            }

            // A stack overflow while opening is reclassified as corruption, so when the database
            // was already created it takes the delete-and-resync path instead of the open-failed
            // broadcast.
            if (t instanceof StackOverflowError) {
                t = new SQLiteDatabaseCorruptException("stack overflow error");
            }

            try {
                // Reporting happens only for a logged-in user, and its own failure is ignored so
                // it cannot replace the original error.
                if (Global.accountManager().isLoggedIn()) {
                    SystemUtils.reportException(t);
                }
            } catch (Exception e1) {
                // ignore
            }

            // The created flag decides the outcome: created plus SQLiteDatabaseCorruptException
            // deletes the files and resyncs; every other case sends DB_OPEN_CREATION_FAILED,
            // titled opening failed if the database existed or creation failed if it did not.
            boolean dbDataFileExist = mAccount.info().isDBCreated();
            LOGGER.error("openOrCreateDatabase()::" + "isOpen=" + dbDataFileExist
                    + "::Exception" + t.toString(), t);

            Intent dBCorruptIntent = null;
            if (dbDataFileExist && t instanceof SQLiteDatabaseCorruptException) {
                handleDBCorruption(mContext, true, mAccount);
            } else {
                dBCorruptIntent = new Intent("com.obnevio.everconnection.action.DB_OPEN_CREATION_FAILED");
                // Add the account to the intent
                Global.accountManager().putAccount(dBCorruptIntent, mAccount);
                String ErrorTitle;
                if (dbDataFileExist) {
                    ErrorTitle = mContext.getString(R.string.db_opening_failed);
                } else {
                    ErrorTitle = mContext.getString(R.string.db_creation_failed);
                }
                // EXTRA_TEXT carries the localized title and the exception text on two lines.
                dBCorruptIntent.putExtra(Intent.EXTRA_TEXT, ErrorTitle + "\n" + t.toString());
                ContextKt.sendEvernoteBroadcast(mContext, dBCorruptIntent);
            }
        }

        return db;
    }

    /**
     * Creates the full current schema on an empty database, inside the transaction the platform
     * opens around onCreate. tags_table is created before createSmartTagsTable because that step
     * counts rows in tags_table. search_results uses a plain CREATE TABLE, so running this on a
     * database that already has it throws, while the search index step swallows its own failure.
     */
    public static void createTables(final SQLiteDatabase db) {
        WorkspaceToNotebookTableUpgrade.createTable(db);
        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);
        StringGroupingLookupTableUpgrade.createTable(db);
        SearchDefinitionsTableUpgrade.createTable(db);
        createSearchResultsTable(db);
        NotebooksTableUpgrade.createTable(db);
        SavedSearchesTableUpgrade.createTable(db);
        SearchHistoryTableUpgrade.createTable(db);
        createTagsTable(db);
        createErrorLogTable(db);
        NotesTableUpgrade.createTable(db);
        createNoteTagTable(db);
        createResourcesTable(db);
        createGuidUpdatesTable(db);
        RemoteNotebooksTableUpgrade.createTable(db);
        LinkedNotesTableUpgrade.createTable(db);
        LinkedTagsTableUpgrade.createTable(db);
        createLinkedNoteTagTable(db);
        createLinkedResourcesTable(db);
        createLinkedSearchHistoryTable(db);
        SyncStateTableUpgrade.createTable(db);
        createSyncErrorTable(db);
        DataLossReportsTableUpgrade.createTable(db);
        createSearchIndexTable(db);
        createNoteAttributesMapTable(db);
        createLinkedNoteAttributesMapTable(db);
        createResourceAppDataTable(db);
        createLinkedResourceAppDataTable(db);
        createShortcutsTable(db);
        createShortcutsLogTable(db);
        createSnippetsTable(db);
        createSmartTagsTable(db);
        UserInfoTableUpgrade.createTable(db);
        SharedNotebookTableUpgrade.createTable(db);
        IdentitiesTableUpgrade.createTable(db);
        MessageAttachmentsTableUpgrade.createTable(db);
        MessagesTableUpgrade.createTable(db);
        MessageThreadParticipantsTableUpgrade.createTable(db);
        MessageThreadsTableUpgrade.createTable(db);
        MessageThreadChangesTableUpgrade.createTable(db);
        OutboundMessageThreadsTableUpgrade.createTable(db);
        OutboundMessagesTableUpgrade.createTable(db);
        OutboundMessageAttachmentsTableUpgrade.createTable(db);
        OutboundThreadContactsTableUpgrade.createTable(db);
        UserProfileTableUpgrade.createTable(db);
        SharedNotesTableUpgrade.createTable(db);
        OutboundMessageThreadChangesTableUpgrade.createTable(db);
        OutboundReshareRecipientsTableUpgrade.createTable(db);
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);
        CoSpaceTableUpgrade.createTable(db);
        CoSpaceNotebookTableUpgrade.createTable(db);
        CoSpaceNoteTableUpgrade.createTable(db);
        CoSpaceMemberTableUpgrade.createTable(db);
        WebSocketTableUpgrade.INSTANCE.createTable(db);
    }

    /**
     * name is UNIQUE, so a second tag with an identical name fails to insert; the check uses
     * SQLite's default BINARY collation, so names that differ only in letter case can coexist.
     */
    public static void createTagsTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS tags_table (guid VARCHAR(36) PRIMARY KEY,parent_guid VARCHAR(36),"
                        + "name VARCHAR(100) NOT NULL UNIQUE,usn INTEGER NOT NULL,dirty INTEGER NOT NULL);";
        db.execSQL(script);
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so it must run only after search_definitions has
     * been dropped, as upgradeToVersion5_3_Beta1 does.
     */
    public static void createSearchDefinitionsTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE search_definitions (_id INTEGER PRIMARY KEY AUTOINCREMENT,grammar TEXT NOT NULL,"
                        + "words TEXT,type INTEGER NOT NULL DEFAULT 0,linked_notebook_guid VARCHAR(36),"
                        + "usn INTEGER NOT NULL);";
        db.execSQL(script);
    }

    /**
     * Also a plain CREATE TABLE: called from createTables on an empty database and from
     * upgradeToVersion5_3_Beta1 after search_results is dropped; any other call throws while the
     * table exists.
     */
    public static void createSearchResultsTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE search_results (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "search_def_id INTEGER NOT NULL,guid TEXT NOT NULL);";
        db.execSQL(script);
    }

    /**
     * Error rows get an autoincrement id; message is declared up to 4096 characters, a length
     * SQLite stores but does not enforce.
     */
    public static void createErrorLogTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS error_log_table (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "operation VARCHAR(64) NOT NULL,err_time INTEGER NOT NULL,message VARCHAR(4096));";
        db.execSQL(script);
    }

    /**
     * note_tag links notes and tags many-to-many; the composite primary key rejects a duplicate
     * pair, and the two indexes serve lookups that start from the note or from the tag.
     */
    public static void createNoteTagTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS note_tag (note_guid VARCHAR(36) NOT NULL,tag_guid VARCHAR(36) NOT NULL,"
                        + "PRIMARY KEY (note_guid,tag_guid));";
        db.execSQL(script);
        final String index1 = "CREATE INDEX IF NOT EXISTS tag_note_idx ON note_tag(note_guid, tag_guid);";
        db.execSQL(index1);
        final String index2 = "CREATE INDEX IF NOT EXISTS note_tag_idx ON note_tag(tag_guid, note_guid);";
        db.execSQL(index2);
    }

    /**
     * Per-note key/value rows; map_type tells which attribute map a row belongs to, and the
     * (guid,key) primary key lets a key appear once per note whatever its map_type.
     */
    public static void createNoteAttributesMapTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,"
                        + "value TEXT ,map_type TEXT NOT NULL, PRIMARY KEY (guid,key));";
        db.execSQL(script);
    }

    /**
     * Linked variant whose primary key adds linked_notebook_guid, so the same note guid and key
     * may appear once per linked notebook.
     */
    public static void createLinkedNoteAttributesMapTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (guid VARCHAR(36) NOT NULL,"
                        + "key TEXT NOT NULL,value TEXT,map_type TEXT NOT NULL,"
                        + "linked_notebook_guid VARCHAR(36) NOT NULL, "
                        + "PRIMARY KEY ( guid , key , linked_notebook_guid));";

        db.execSQL(script);
    }

    /**
     * Delegates to the 5.6.2 layout so a new database gets the same columns that
     * upgradeToFullResourceAppDataTable produces for older ones.
     */
    public static void createResourceAppDataTable(final SQLiteDatabase db) throws SQLException {
        createInternalResourceAppDataTable562(db, "resource_app_data");
    }

    /**
     * Linked counterpart, also built with the 5.6.2 layout that the upgrade step produces.
     */
    public static void createLinkedResourceAppDataTable(final SQLiteDatabase db) throws SQLException {
        createInternalLinkedResourceAppDataTable562(db, "linked_resource_app_data");
    }

    /**
     * Records a guid change with the usn at which it happened; rows are keyed only by an
     * autoincrement id, so nothing stops the same change from being stored twice.
     */
    public static void createGuidUpdatesTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS guid_updates (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "usn INTEGER NOT NULL, new_guid VARCHAR(36) NOT NULL, old_guid VARCHAR(36) NOT NULL);";
        db.execSQL(script);
    }

    /**
     * The unique index on (shortcut_type, identifier) rejects a second shortcut for the same
     * target; rows with a NULL identifier are not blocked by it, because SQLite treats NULLs as
     * distinct in unique indexes.
     */
    public static void createShortcutsTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS shortcuts (shortcut_order INTEGER NOT NULL,"
                        + "shortcut_type VARCHAR NOT NULL,identifier VARCHAR(100),linked_notebook_guid VARCHAR(36));";
        db.execSQL(script);

        final String indexScript =
                "CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON shortcuts(shortcut_type,identifier);";
        db.execSQL(indexScript);
    }

    /**
     * Log of shortcut changes; caused_local_modification is 0 whenever an insert omits it.
     */
    public static void createShortcutsLogTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS shortcuts_log(shortcut_type VARCHAR NOT NULL,identifier VARCHAR(36),"
                        + "linked_notebook_guid VARCHAR(36),caused_local_modification integer default 0);";
        db.execSQL(script);
    }

    /**
     * This method will create snippets table
     *
     * @param db database
     * @throws SQLException
     */
    public static void createSnippetsTable(SQLiteDatabase db) throws SQLException {
        // Delegates to the 5.6.1 snippets layout, the same one upgradeToVersion5_6_1 migrates
        // older tables into.
        createInternalSnippetsTable_5_6_1(db, "snippets_table");
    }

    /**
     * Delegates to the 5.6.2 builder, which also seeds one row per smart sticker id and reads
     * tags_table, so tags_table must already exist.
     */
    public static void createSmartTagsTable(SQLiteDatabase db) throws SQLException {
        createInternalSmartTagsTable_5_6_2(db, "smart_tags_table");
    }

    // FTS functions
    public static void createSearchIndexTable(final SQLiteDatabase db) {
        // search_index is an FTS3 virtual table created without IF NOT EXISTS; every failure,
        // including the table already existing, is swallowed so the rest of createTables still
        // runs.
        try {
            final String index = "CREATE VIRTUAL TABLE search_index USING fts3 (note_guid VARCHAR(36) NOT NULL,"
                    + "content_id VARCHAR(36),dirty INTEGER NOT NULL,keywords);";
            db.execSQL(index);
        } catch (Exception e) {
            // FTS3 may be unavailable; the search index table is then skipped
        }
    }

    // sync tables
    public static void createSyncErrorTable(final SQLiteDatabase db) {
        // Uses the 5.6.2 sync error layout that upgradeToVersion5_7_1 also targets; because
        // linked_notebook_guid is nullable and in the primary key, SQLite lets several rows share
        // a guid while that column is NULL.
        createInternalSyncErrorTable_5_6_2(db, "sync_errors");
    }

    /**
     * Linked note/tag join whose primary key leads with linked_notebook_guid, so the same note and
     * tag pair may exist once per linked notebook.
     */
    public static void createLinkedNoteTagTable(final SQLiteDatabase db) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS linked_note_tag (note_guid VARCHAR(36) NOT NULL,"
                        + "tag_guid VARCHAR(36) NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL,"
                        + "PRIMARY KEY (linked_notebook_guid,note_guid,tag_guid));";
        db.execSQL(script);
        final String index1 = "CREATE INDEX IF NOT EXISTS tag_note_idx ON linked_note_tag(note_guid, tag_guid);";
        db.execSQL(index1);
        final String index2 = "CREATE INDEX IF NOT EXISTS note_tag_idx ON linked_note_tag(tag_guid, note_guid);";
        db.execSQL(index2);
    }

    /**
     * query is UNIQUE across the whole table, not per linked notebook, so a given query text can
     * be stored only once.
     */
    public static void createLinkedSearchHistoryTable(final SQLiteDatabase db) throws SQLException {
        final String script = "CREATE TABLE IF NOT EXISTS linked_search_history ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "query TEXT NOT NULL UNIQUE,"
                + "updated INTEGER,"
                + "linked_notebook_guid VARCHAR(36)"
                + ");";
        db.execSQL(script);
    }

    /**
     * Creates resources with the 5.6 layout, then an index on note_guid for fetching a note's
     * resources.
     */
    public static void createResourcesTable(final SQLiteDatabase db) {
        createInternalResourcesTable56(db, "resources");
        final String index =
                "CREATE INDEX IF NOT EXISTS resources_note_guid ON resources (note_guid);";
        db.execSQL(index);
    }

    /**
     * Linked counterpart, with its own index name on note_guid.
     */
    public static void createLinkedResourcesTable(final SQLiteDatabase db) {
        createInternalLinkedResourcesTable56(db, "linked_resources");
        final String index =
                "CREATE INDEX IF NOT EXISTS linked_resources_note_guid ON linked_resources (note_guid);";
        db.execSQL(index);
    }

    /**
     * Indexes belong to a table and vanish when it is dropped, so every rebuild of linked_notes
     * calls this again after the rename.
     */
    public static void createLinkedNotesTableIndices(final SQLiteDatabase db) throws SQLException {
        final String index =
                "CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);";
        db.execSQL(index);

        final String index2 = "CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);";
        db.execSQL(index2);
    }

    /**
     * Builds the thumbnail layout under any name so an upgrade can fill a copy before renaming it;
     * download_failure_count is NOT NULL with no default, so every insert must supply it.
     */
    public static void createInternalNoteThumbnailTable(final SQLiteDatabase db, final String tableName) {
        final String script = "CREATE TABLE IF NOT EXISTS " + tableName
                + " (note_guid VARCHAR(36) PRIMARY KEY,"
                + "mime_type VARCHAR(256),"
                + "usn INTEGER NOT NULL,"
                + "download_failure_count INTEGER NOT NULL);";
        db.execSQL(script);
    }

    /**
     * Column order note_guid, mime_type, usn, linked_notebook_guid, download_failure_count matches
     * the positional SELECT in upgradeToVersion5_0_Beta5.
     */
    public static void createInternalLinkedNoteThumbnailTable(final SQLiteDatabase db, final String tableName) {
        final String script = "CREATE TABLE IF NOT EXISTS " + tableName
                + " (note_guid VARCHAR(36) NOT NULL,"
                + "mime_type VARCHAR(256),"
                + "usn INTEGER NOT NULL,"
                + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "download_failure_count INTEGER NOT NULL,"
                + "PRIMARY KEY (linked_notebook_guid,note_guid));";
        db.execSQL(script);
    }

    /**
     * this method will create new table
     *
     * @param db
     * @param tableName
     * @throws SQLException
     */
    public static void createInternalResourceAppDataTable562(final SQLiteDatabase db, final String tableName) throws SQLException {
        // Column order is guid, key, value; upgradeToFullResourceAppDataTable relies on that order
        // for its INSERT without a column list.
        final String script =
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                        "guid VARCHAR(36) NOT NULL," +
                        "key TEXT NOT NULL," +
                        "value TEXT, PRIMARY KEY ( " +
                        "guid,key));";
        db.execSQL(script);
    }

    /**
     * this method will create new table
     *
     * @param db
     * @param tableName
     * @throws SQLException
     */
    public static void createInternalLinkedResourceAppDataTable562(final SQLiteDatabase db, final String tableName) throws SQLException {
        // linked_notebook_guid sits second, before key, so copies into this table name their
        // columns instead of relying on position.
        final String script =
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                        "guid VARCHAR(36) NOT NULL," +
                        "linked_notebook_guid VARCHAR(36) NOT NULL," +
                        "key TEXT NOT NULL," +
                        "value TEXT, PRIMARY KEY ( " +
                        "guid , key , linked_notebook_guid));";
        db.execSQL(script);
    }

    /**
     * Column order must match the positional SELECT in upgradeToVersion5_6, which lists the old
     * columns and appends null for ink_signature last. hash, cached, dirty, has_recognition and
     * reco_cached are NOT NULL, so inserts must provide them.
     */
    public static void createInternalResourcesTable56(final SQLiteDatabase db, final String tableName) throws SQLException {
        final String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " "
                + "("
                + "guid VARCHAR(36) PRIMARY KEY,"
                + "note_guid VARCHAR(36) NOT NULL,"
                + "resource_file VARCHAR(256),"
                + "mime VARCHAR(256),"
                + "width INTEGER,"
                + "height INTEGER,"
                + "usn INTEGER,"
                + "hash char(16) NOT NULL,"
                + "cached INTEGER NOT NULL,"
                + "length INTEGER,"
                + "dirty INTEGER NOT NULL,"
                + "has_recognition INTEGER NOT NULL,"
                + "source_url TEXT,"
                + "timestamp INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "altitude REAL,"
                + "camera_make TEXT,"
                + "camera_model TEXT,"
                + "filename TEXT,"
                + "attachment INTEGER,"
                + "reco_cached INTEGER NOT NULL,"
                + "ink_signature TEXT);";

        db.execSQL(sql);
    }

    /**
     * Unlike the personal table, guid alone is not a key and mime and length are NOT NULL; the
     * (linked_notebook_guid, guid) primary key lets one resource guid appear in several linked
     * notebooks.
     */
    public static void createInternalLinkedResourcesTable56(final SQLiteDatabase db, final String tableName) throws SQLException {
        final String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " "
                + "("
                + "guid VARCHAR(36),"
                + "note_guid VARCHAR(36) NOT NULL,"
                + "resource_file VARCHAR(256),"
                + "mime VARCHAR(256) NOT NULL,"
                + "width INTEGER,"
                + "height INTEGER,"
                + "usn INTEGER,"
                + "hash char(16) NOT NULL,"
                + "cached INTEGER NOT NULL,"
                + "length INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL,"
                + "has_recognition INTEGER NOT NULL,"
                + "source_url TEXT,"
                + "timestamp INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "altitude REAL,"
                + "camera_make TEXT,"
                + "camera_model TEXT,"
                + "filename TEXT,"
                + "attachment INTEGER,"
                // linked notebook guid is part of the primary key
                + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "reco_cached INTEGER NOT NULL,"
                + "ink_signature TEXT,"
                + "PRIMARY KEY (linked_notebook_guid,guid));";

        db.execSQL(sql);
    }

    /**
     * Adds note_share_date and note_share_key just before linked_notebook_guid, matching the
     * SELECT in upgradeToVersion4_4_NoteTable that fills both with NULL.
     */
    public static void createInternalLinkedNotesTable44(final SQLiteDatabase db, final String tableName) throws SQLException {
        final String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "guid VARCHAR(36),"
                + "notebook_guid VARCHAR(36) NOT NULL,"
                + "title VARCHAR(255) NOT NULL,"
                + "content_length INTEGER NOT NULL,"
                + "content_hash char(16) NOT NULL,"
                + "created INTEGER NOT NULL,"
                + "updated INTEGER NOT NULL,"
                + "deleted INTEGER NOT NULL DEFAULT 0,"
                + "is_active INTEGER NOT NULL,"
                + "usn INTEGER NOT NULL,"
                + "cached INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL,"
                + "city TEXT,"
                + "state TEXT,"
                + "country TEXT,"
                + "subject_date INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "altitude REAL,"
                + "author TEXT,"
                + "source TEXT,"
                + "source_url TEXT,"
                + "source_app TEXT,"
                + "task_date INTEGER,"
                + "task_complete_date INTEGER,"
                + "task_due_date INTEGER,"
                + "place_name TEXT,"
                + "content_class TEXT,"
                + "note_share_date INTEGER, "
                + "note_share_key TEXT, "
                + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "PRIMARY KEY (linked_notebook_guid,guid));";
        db.execSQL(sql);
    }

    /**
     * The 4.4 columns plus creator_id and last_editor_id, both NOT NULL DEFAULT 0, which
     * upgradeToVersion5_5Beta1 fills with 0 by position.
     */
    public static void createInternalLinkedNotesTable551(final SQLiteDatabase db, final String tableName) throws SQLException {
        final String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "guid VARCHAR(36),"
                + "notebook_guid VARCHAR(36) NOT NULL,"
                + "title VARCHAR(255) NOT NULL,"
                + "content_length INTEGER NOT NULL,"
                + "content_hash char(16) NOT NULL,"
                + "created INTEGER NOT NULL,"
                + "updated INTEGER NOT NULL,"
                + "deleted INTEGER NOT NULL DEFAULT 0,"
                + "is_active INTEGER NOT NULL,"
                + "usn INTEGER NOT NULL,"
                + "cached INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL,"
                + "city TEXT,"
                + "state TEXT,"
                + "country TEXT,"
                + "subject_date INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "altitude REAL,"
                + "author TEXT,"
                + "source TEXT,"
                + "source_url TEXT,"
                + "source_app TEXT,"
                + "task_date INTEGER,"
                + "task_complete_date INTEGER,"
                + "task_due_date INTEGER,"
                + "place_name TEXT,"
                + "content_class TEXT,"
                + "note_share_date INTEGER, "
                + "note_share_key TEXT, "
                + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                + "creator_id INTEGER NOT NULL DEFAULT 0, "
                + "last_editor_id INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (linked_notebook_guid,guid));";
        db.execSQL(sql);
    }

    /**
     * Sync error layout with usn, time, the two hashes and recoverable_err after the older
     * columns, the order upgradeToVersion5_7_1 copies into.
     */
    public static void createInternalSyncErrorTable_5_6_2(final SQLiteDatabase db, final String tableName) {
        final String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "guid VARCHAR(36) NOT NULL,"
                + "linked_notebook_guid VARCHAR(36),"
                + "type INTEGER NOT NULL,"
                + "date INTEGER NOT NULL,"
                + "count INTEGER,"
                + "error TEXT,"
                + "usn INTEGER,"
                + "time INTEGER,"
                + "content_hash char(16),"
                + "title_hash char(16),"
                + "recoverable_err INTEGER, "
                + "PRIMARY KEY (guid,linked_notebook_guid));";
        db.execSQL(sql);
    }

    /**
     * Creates the table if needed and inserts one row per SMART_STICKER_IDS entry with NULL tag
     * and notebook and all flags 0. sticker_id is the primary key, so calling this on a table that
     * already holds those ids makes the first INSERT throw; upgradeToVersion5_6_2_snippet_upgrade
     * therefore uses a new name and deletes the seeded rows before copying.
     */
    public static void createInternalSmartTagsTable_5_6_2(SQLiteDatabase db, String tablesName) throws SQLException {
        LOGGER.info("createSmartTagsTable");
        final StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE IF NOT EXISTS ").append(tablesName).append(" (")
                .append("sticker_id").append(" INTEGER NOT NULL PRIMARY KEY,")
                .append("tag_guid").append(" VARCHAR(36),")
                .append("notebook_guid").append(" VARCHAR(36),")
                .append("tag_linked").append(" INTEGER,")
                .append("notebook_linked").append(" INTEGER,")
                .append("notebook_business").append(" INTEGER);");
        db.execSQL(createTable.toString());
        String table_row;
        for (int i = 0; i < SmartNotebookSettingsActivity.Settings.SMART_STICKER_IDS.length; i++) {
            table_row = "INSERT INTO " + tablesName + " VALUES ( " +
                    SmartNotebookSettingsActivity.Settings.SMART_STICKER_IDS[i] + " , NULL," +
                    "NULL,0,0,0 );";
            db.execSQL(table_row);
        }

        // The tags_table count only chooses which message to log and changes nothing, but the
        // query throws if tags_table does not exist.
        boolean tagsAvailable = false;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) from " + "tags_table", null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                if (cursor.getInt(0) > 0) {
                    tagsAvailable = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (tagsAvailable) {
            LOGGER.info("createSmartTagsTable:tags available");
        } else {
            LOGGER.info("createSmartTagsTable:tags not available");
        }
    }

    /**
     * res_guid and bit_mask come last, the positions where the SELECT in upgradeToVersion5_6_1
     * supplies null and 0.
     */
    public static void createInternalSnippetsTable_5_6_1(SQLiteDatabase db, String tableName) throws SQLException {
        final StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(")
                // note guid , primary key
                .append("note_guid").append(" VARCHAR(36) PRIMARY KEY,")

                // usn
                .append("usn").append(" INTEGER NOT NULL,")

                // mime type
                .append("mime_type").append(" VARCHAR(255),")

                // number of resources
                .append("res_count").append(" INTEGER DEFAULT 0,")

                // flag if multiple mime types exist
                .append("has_multiple_mime_types").append(" INTEGER(1) DEFAULT 0,")

                // snippet text
                .append("snippet").append(" VARCHAR(255),")

                .append("res_guid").append(" VARCHAR(36),")
                .append("bit_mask").append(" INTEGER DEFAULT 0")

                .append(");");

        db.execSQL(createTable.toString());
    }

    /**
     * Points each smart sticker at a tag named in the default tag resource array: position i of
     * the names pairs with position i of SMART_STICKER_IDS, so the name array must not be longer.
     * Names match case-insensitively; a missing tag is inserted with a new guid, usn 0 and dirty
     * 1. The default personal notebook fills only rows whose notebook_guid is still NULL.
     */
    public static void updateSmartTags(AppAccountInfo accountInfo, SQLiteDatabase db) {
        String[] tagNames = ArraysUtil.stripOutNull(Evernote.getEvernoteApplicationContext().getResources()
                .getStringArray(R.array.amsc_smartnb_sticker_default_tag), false);
        int count = tagNames.length;
        String[] tagGuids = new String[count];
        for (int i = 0; i < tagNames.length; i++) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)",
                        new String[]{tagNames[i]});
                // When several tags match case-insensitively, the first row the cursor returns is
                // used.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    tagGuids[i] = cursor.getString(0);
                } else {
                    tagGuids[i] = Evernote.generateGuid();
                    db.execSQL("INSERT INTO tags_table VALUES ( ?,NULL,?,0,1);",
                            new Object[]{tagGuids[i], tagNames[i]});
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Runs after every lookup, so each tag inserted above already exists when its guid is
        // written.
        for (int i = 0; i < count; i++) {
            db.execSQL("UPDATE smart_tags_table SET tag_guid = ? WHERE sticker_id = "
                    + SmartNotebookSettingsActivity.Settings.SMART_STICKER_IDS[i], new Object[]{tagGuids[i]});
        }
        String defaultNotebook = accountInfo.getDefaultPersonalNotebook();
        if (!TextUtils.isEmpty(defaultNotebook)) {
            db.execSQL("UPDATE smart_tags_table SET notebook_guid = ? WHERE notebook_guid IS NULL",
                    new Object[]{defaultNotebook});
        }
    }

    /**
     * Creates a one-column usn table; addRow seeds one row with usn 0. upgradeToVersion5_0_Beta0
     * passes false because it copies the existing usn, and a seed row would then add an extra row.
     */
    public final void createSyncStateTable(final SQLiteDatabase db, String tableName, boolean addRow) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "usn INTEGER NOT NULL);";
        db.execSQL(script);
        if (addRow) {
            ContentValues values = new ContentValues();
            values.put("usn", 0);
            db.insert(tableName, null, values);
        }
    }

    /**
     * Current linked notebook layout ending in user_id DEFAULT 0; the three variants differ only
     * in trailing columns, and the upgrades copy into them by position, so column order must not
     * change.
     */
    public static void createLinkedNotebooksTable(final SQLiteDatabase db, final String tableName) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "guid VARCHAR(36) PRIMARY KEY,"
                        + "usn INTEGER NOT NULL,"
                        + "share_name TEXT,"
                        + "user_name TEXT,"
                        + "shard_id TEXT,"
                        + "share_key TEXT,"
                        + "uri TEXT,"
                        + "uploaded INTEGER NOT NULL,"
                        + "sync_mode INTEGER NOT NULL,"
                        + "notebook_guid VARCHAR(36),"
                        + "notestore_url TEXT,"
                        + "web_prefix_url TEXT,"
                        + "stack VARCHAR(100),"
                        + "dirty INTEGER,"
                        + "permissions INTEGER,"
                        + "business_id INTEGER,"
                        + "subscription_settings INTEGER DEFAULT 0,"
                        + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                        + "share_id INTEGER,"
                        + "user_id INTEGER DEFAULT 0);";
        db.execSQL(script);
    }

    /**
     * 4.4 layout without subscription or share columns; upgradeToVersion4_4_LinkedNotebookTable
     * puts the old writeable flag into permissions before converting it.
     */
    public static void createLinkedNotebooksTableOld(final SQLiteDatabase db, final String tableName) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "guid VARCHAR(36) PRIMARY KEY,"
                        + "usn INTEGER NOT NULL,"
                        + "share_name TEXT,"
                        + "user_name TEXT,"
                        + "shard_id TEXT,"
                        + "share_key TEXT,"
                        + "uri TEXT,"
                        + "uploaded INTEGER NOT NULL,"
                        + "sync_mode INTEGER NOT NULL,"
                        + "notebook_guid VARCHAR(36),"
                        + "notestore_url TEXT,"
                        + "web_prefix_url TEXT,"
                        + "stack VARCHAR(100),"
                        + "dirty INTEGER,"
                        + "permissions INTEGER,"
                        + "business_id INTEGER);";
        db.execSQL(script);
    }

    /**
     * The 4.4 columns plus subscription_settings, are_subscription_settings_dirty and share_id,
     * the three values upgradeToVersion5_1_Beta2 sets to 0.
     */
    public static void createLinkedNotebooksTable_5_1(final SQLiteDatabase db, final String tableName) throws SQLException {
        final String script =
                "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "guid VARCHAR(36) PRIMARY KEY,"
                        + "usn INTEGER NOT NULL,"
                        + "share_name TEXT,"
                        + "user_name TEXT,"
                        + "shard_id TEXT,"
                        + "share_key TEXT,"
                        + "uri TEXT,"
                        + "uploaded INTEGER NOT NULL,"
                        + "sync_mode INTEGER NOT NULL,"
                        + "notebook_guid VARCHAR(36),"
                        + "notestore_url TEXT,"
                        + "web_prefix_url TEXT,"
                        + "stack VARCHAR(100),"
                        + "dirty INTEGER,"
                        + "permissions INTEGER,"
                        + "business_id INTEGER,"
                        + "subscription_settings INTEGER DEFAULT 0,"
                        + "are_subscription_settings_dirty INTEGER DEFAULT 0,"
                        + "share_id INTEGER);";
        db.execSQL(script);
    }

    /*
     * Database upgrade
     */

    public synchronized boolean clear(SQLiteDatabase db) throws SQLiteException {
        // Resets the stored version to 0, then closes the database and deletes its file in
        // finally, so those run even when setVersion fails. Returns false only when setVersion
        // throws; with a null db that happens at once, and the finally block then only logs that
        // db is null.
        LOGGER.debug("db clear()");
        String dbName = null;
        try {
            db.setVersion(0);
        } catch (Exception e) {
            LOGGER.error("clear()::exception", e);
            return false;
        } finally {
            if (db != null) {
                dbName = db.getPath();
                db.close();
            }
            if (dbName != null) {
                File dbFile = new File(dbName);
                boolean deleted;
                if (dbFile.exists()) {
                    deleted = dbFile.delete();
                    LOGGER.debug("db clear()::db file  deleted::" + deleted);
                } else {
                    LOGGER.debug("db clear()::db file  " + dbName + " does not exist");
                }
            } else {
                LOGGER.debug("db clear()::db is null");
            }
        }

        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Refuses to build a schema for an invalid account by raising an undeclared IOException.
        if (!mAccount.isValid()) {
            LOGGER.error("Won't create DB because not logged in");
            Sneak.sneakyThrow(new IOException());
        }

        // The platform calls onCreate only for a database whose stored version is 0; if the
        // account already recorded a created database, that file has been emptied or replaced,
        // which the branch below handles as corruption.
        boolean DBFileExist = mAccount.info().isDBCreated();
        LOGGER.debug("onCreate() version=" + db.getVersion() + " dbAlreadyCreated=" + DBFileExist);

        // check db file , if it is created , and we got this call , it looks
        // like the created DB is missing, and we need to reset everything, and
        // start create DB again
        if (DBFileExist) {
            LOGGER.error("LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!");
            LOGGER.error("NOW WE HAVE TO RESYNC EVERYTHING");

            // Passing false keeps the file now being created. When the handler reports the old
            // database was on removable storage, the account resets its database and no tables are
            // built in this file.
            if (handleDBCorruption(mContext, false /*sendIntentForUI*/, mAccount)) {
                mAccount.resetDatabase();
                return;
            }
        }

        // The path and created flag are recorded only after every table exists, so an exception
        // during creation leaves the flag false and the next attempt is again a first creation.
        createTables(db);
        mAccount.info().setIsDBCreated(true);
        mAccount.info().setLastDBFilePath(db.getPath());
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        LOGGER.debug("onOpen()+++++++++");
        // check if it is read only
        super.onOpen(db);
        // Reports a read-only open to receivers; unlike the broadcast in getWritableDatabase, this
        // one carries no account extra.
        if (db.isReadOnly()) {
            LOGGER.debug("onOpen()::isReadOnly()=" + db.isReadOnly() + "++++++++++++++++++++++++++++++++++++");
            Intent pernoteBroadcast = new Intent("com.obnevio.everconnection.action.DB_READ_ONLY");
            ContextKt.sendEvernoteBroadcast(mContext, pernoteBroadcast);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The platform calls this inside its own transaction when the stored version is below
        // DATABASE_VERSION and writes the new version only if it returns normally, so an exception
        // leaves the old version for the next attempt. Each step's beginTransaction nests inside
        // that transaction, and a nested one ending without success makes the outer one roll back
        // too.
        LOGGER.debug("onUpgrade()::oldVersion=" + oldVersion + "::to::" + newVersion);

        if (!mAccount.isValid()) {
            LOGGER.error("onUpgrade() account mismatch");
            Sneak.sneakyThrow(new IOException());
        }

        final SharedPreferences prefs = Preferences.getPreferences(mContext);
        // The promo server-check timestamp is removed on every upgrade, whatever the old version.
        PromoUtil.getPreferences(mContext).edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply();
        long start = System.currentTimeMillis();
        try {
            // Posts the upgrading toast to the main looper because this method can run off the
            // main thread; every failure in posting or showing it is ignored so it cannot stop the
            // upgrade.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastUtils.showToast(R.string.upgrade_db, Toast.LENGTH_LONG);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }

        // Only these four oldest steps are guarded: on failure the stored path and created flag
        // are cleared and an undeclared IOException is raised, so the next newInstance generates a
        // new database path. Later steps are not wrapped, and their exceptions reach the platform
        // unchanged.
        try {
            // Each step runs when oldVersion is below its threshold, so one upgrade applies every
            // later step in order. Example: oldVersion 60 skips the steps up to 5_0_Beta3, since
            // 60 is not below 60, and starts with 5_0_Beta4 at 61.
            if (oldVersion < VERSION_4_2) {
                upgradeToVersion4_2(db);
            }
            if (oldVersion < VERSION_4_3) {
                upgradeToVersion4_3(db);
            }
            if (oldVersion < VERSION_4_4_BETA2) {
                upgradeToVersion4_4_LinkedNotebookTable(db);
            }
            if (oldVersion < VERSION_4_4_BETA3) {
                upgradeToVersion4_4_NoteTable(db);
            }
        } catch (Exception e) {
            LOGGER.error("onUpgrade()::", e);

            // reset the stored DB path so that the next creation starts from scratch
            mAccount.info().setLastDBFilePath(null);
            mAccount.info().setIsDBCreated(false);

            Sneak.sneakyThrow(new IOException());
            return;
        }

        if (oldVersion < VERSION_4_5) {
            // This threshold changes no schema; it only sets a preference flag.
            Pref.MOVE_TO_XAUTH.setValue(Boolean.TRUE);
        }

        if (oldVersion < VERSION_5_0_Beta0) {
            upgradeToVersion5_0_Beta0(db);
        }

        if (oldVersion < VERSION_5_0_Beta2) {
            // Besides its table change, this step creates the no-media marker file, enables
            // offline search when it was activated but never explicitly set, and enqueues a
            // forced, delayed indexing run carrying this account.
            Global.file().createNoMediaFile(mContext);
            upgradeToVersion5_0_Beta2(db);

            if (!SearchUtil.isOfflineSearchSet()) {
                if (SearchUtil.isOfflineSearchActivated()) {
                    prefs.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
                }
            }

            Intent intent = new Intent("com.obnevio.everconnection.action.START_SEARCH_INDEXING");
            intent.putExtra("EXTRA_FORCED_RUN", true);
            intent.putExtra("EXTRA_DELAY", true);
            Global.accountManager().putAccount(intent, mAccount);
            EvernoteService.enqueue(intent);
        }

        if (oldVersion < VERSION_5_0_Beta3) {
            upgradeToVersion5_0_Beta3(db);
        }

        if (oldVersion < VERSION_5_0_Beta4) {
            upgradeToVersion5_0_Beta4(db);

            // reset userpreferences sync variables
            mAccount.info().setUserPreferencesLastUpdatedTime(-1L);
            mAccount.info().setPreferencesUsn(0);
        }

        if (oldVersion < VERSION_5_0_Beta5) {
            upgradeToVersion5_0_Beta5(db);
        }

        if (oldVersion < VERSION_5_0_1) {
            upgradeToVersion5_0_1(db);
        }

        if (oldVersion < VERSION_5_0_2) {
            upgradeToVersion5_0_2(db);
        }

        if (oldVersion < VERSION_5_1_Beta0) {
            upgradeToVersion5_1_Beta0(db);
        }

        if (oldVersion < VERSION_5_1_Beta2) {
            upgradeToVersion5_1_Beta2(db);
        }

        if (oldVersion < VERSION_5_1_2) {
            // This step, 5_2 and 5_3_Beta2 change only preferences or account flags, so they take
            // no database argument.
            upgradeToVersion5_1_2();
        }

        if (oldVersion < VERSION_5_2) {
            upgradeToVersion5_2();
        }

        if (oldVersion < VERSION_5_3_Beta1) {
            upgradeToVersion5_3_Beta1(db);
        }

        if (oldVersion < VERSION_5_3_Beta2) {
            upgradeToVersion5_3_Beta2();
        }

        if (oldVersion < VERSION_5_4_2) {
            // For accounts that cannot be offered the desktop upsell, the upsell check-done flag
            // is reset to false.
            if (!mAccount.info().canUpsellDesktop()) {
                mAccount.info().setDesktopUpsellCheckDone(false);
            }
        }

        if (oldVersion < VERSION_5_5_Beta1) {
            upgradeToVersion5_5Beta1(db);
        }

        if (oldVersion < VERSION_5_5_1) {
            // Receives the context because it only rewrites the stored PIN preference.
            upgradeToVersion5_5_1(mContext);
        }

        if (oldVersion < VERSION_5_6) {
            upgradeToVersion5_6(db);
        }

        if (oldVersion < VERSION_5_6_1) {
            upgradeToVersion5_6_1(db);
        }

        if (oldVersion < VERSION_5_6_1_1) {
            upgradeToVersion5_6_1_1(db);
        }

        if (oldVersion < VERSION_5_6_2) {
            upgradeToVersion5_6_2(db);
        }

        if (oldVersion < VERSION_5_7_1) {
            upgradeToVersion5_7_1(db);
        }
        if (oldVersion < VERSION_5_7_1_1) {
            upgradeToVersion5_7_1_1(db);
        }

        if (oldVersion < VERSION_5_8) {
            upgradeToVersion5_8();
        }
        LOGGER.info("Old DB upgrade logic ends, new starts");

        int newVersion2;
        // Versions from 85 up belong to the separate upgrade helper. A database below 85 has just
        // run every legacy step, so the helper is given 85; otherwise it is given oldVersion + 1.
        // Example: oldVersion 84 gives 85, oldVersion 120 gives 121.
        if (oldVersion < 85) {
            newVersion2 = 85;
        } else {
            newVersion2 = oldVersion + 1;
        }
        EvernoteDatabaseUpgradeHelper upgradeHelper = new EvernoteDatabaseUpgradeHelper(mContext, mAccount);
        upgradeHelper.upgrade(db, newVersion2);

        long end = System.currentTimeMillis();
        LOGGER.info("DB Upgraded in " + (end - start) + " ms");
    }

    /**
     * Moves note app data keys into the attribute map tables with value NULL and map_type
     * APP_DATA, then drops note_app_data and linked_note_app_data. The plain DROP TABLE statements
     * throw if either old table is missing, which aborts the step and, through onUpgrade's catch,
     * discards the database path.
     */
    public final void upgradeToVersion4_2(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion4_2");
        db.beginTransaction();
        try {

            // upgrade notes app data
            LOGGER.debug("upgrading table:note_attribs_map_data");
            createNoteAttributesMapTable(db);

            // The APP_DATA value is spliced in as a double-quoted literal; SQLite reads a
            // double-quoted word that names no column as a string constant.
            final String sql_1 = "INSERT INTO note_attribs_map_data(guid,key,value,map_type) "
                    + "SELECT guid,key, NULL, \"" + NoteAttributesMapType.APP_DATA.getValue() + "\" FROM note_app_data;";
            db.execSQL(sql_1);

            LOGGER.debug("upgrading table:linked_note_attribs_map_data");
            createLinkedNoteAttributesMapTable(db);

            final String sql_2 = "INSERT INTO linked_note_attribs_map_data(guid,key,value,map_type,linked_notebook_guid) "
                    + "SELECT guid,key,NULL, \"" + NoteAttributesMapType.APP_DATA.getValue() + "\",linked_notebook_guid "
                    + "FROM linked_note_app_data;";
            db.execSQL(sql_2);

            LOGGER.debug("dropping tables");
            // drop old tables
            final String sql_3 = "DROP TABLE note_app_data";
            db.execSQL(sql_3);

            final String sql_4 = "DROP TABLE linked_note_app_data";
            db.execSQL(sql_4);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds content_class indexes to notes and linked_notes; IF NOT EXISTS makes a repeat of this
     * step harmless.
     */
    public final void upgradeToVersion4_3(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion4_3");
        db.beginTransaction();
        try {
            final String index = "CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);";
            db.execSQL(index);

            final String index2 = "CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);";
            db.execSQL(index2);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds linked_notebooks into the 4.4 layout: the old writeable column lands in
     * permissions, business_id, stack and dirty start NULL, then each row's permissions becomes
     * the restriction value computed from writeable. The sync flag in finally is set even if the
     * rebuild failed, on the account manager's current account rather than mAccount.
     */
    public final void upgradeToVersion4_4_LinkedNotebookTable(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion4_4_LinkedNotebookTable");

        db.beginTransaction();
        try {

            final String tableName = "linked_notebooks_temp";

            createLinkedNotebooksTableOld(db, tableName);

            final String script1 =
                    "INSERT INTO " + tableName + "( "
                            + "guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,"
                            + "notebook_guid,notestore_url,web_prefix_url,business_id,stack,dirty,permissions) "
                            + "SELECT guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,"
                            + "notebook_guid,notestore_url,web_prefix_url, NULL , NULL , NULL , writeable "
                            + "FROM linked_notebooks;";
            db.execSQL(script1);

            final String script2 = "DROP TABLE linked_notebooks";
            db.execSQL(script2);

            final String script3 = "ALTER TABLE " + tableName
                    + " RENAME TO linked_notebooks";
            db.execSQL(script3);

            // Rows are read back from the renamed table and updated one by one by guid while still
            // inside the transaction, so a failure midway rolls back the whole rebuild.
            Cursor c = db.query("linked_notebooks",
                    new String[]{
                            "guid", "permissions"
                    }
                    , null, null, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {

                        ContentValues cv = new ContentValues();
                        cv.put("permissions",
                                LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValueFromOld(c.getInt(1) == 1));
                        db.update("linked_notebooks", cv,
                                "guid =? ",
                                new String[]{c.getString(0)});
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.setTransactionSuccessful();
        } finally {

            db.endTransaction();

            // linked notebooks need to be synced again
            AppAccount account = Global.accountManager().getAccount();
            if (account.isValid()) {
                account.info().setFlag(AppAccountInfo.Flag.SYNC_LINKED_NOTEBOOKS);
            }
        }
    }

    /**
     * Rebuilds linked_notes into the 4.4 layout with note_share_date and note_share_key NULL for
     * existing rows, then recreates the indexes that were dropped with the old table.
     */
    public final void upgradeToVersion4_4_NoteTable(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion4_4_NoteTable");
        db.beginTransaction();
        try {
            final String tableName = "linked_notes_temp";

            createInternalLinkedNotesTable44(db, tableName);

            final String script1 =
                    "INSERT INTO " + tableName + "( "
                            + "guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,"
                            + "is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,"
                            + "altitude,author,source,source_url,source_app,task_date,task_complete_date,"
                            + "task_due_date,place_name,content_class,note_share_date,note_share_key,"
                            + "linked_notebook_guid) "
                            + "SELECT guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,"
                            + "is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,"
                            + "altitude,author,source,source_url,source_app,task_date,task_complete_date,"
                            + "task_due_date,place_name,content_class, NULL , NULL ,linked_notebook_guid "
                            + "FROM linked_notes;";
            db.execSQL(script1);

            final String script2 = "DROP TABLE linked_notes";
            db.execSQL(script2);

            final String script3 = "ALTER TABLE " + tableName
                    + " RENAME TO linked_notes";
            db.execSQL(script3);

            createLinkedNotesTableIndices(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies every usn from sync_state into a new usn_state table created without a seed row, so
     * usn_state gets exactly as many rows as sync_state had, then drops sync_state.
     */
    public final void upgradeToVersion5_0_Beta0(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_0_Beta0");

        db.beginTransaction();
        try {
            // create usn_state table
            createSyncStateTable(db, "usn_state", false);
            final String script = "INSERT INTO usn_state( usn) SELECT usn FROM sync_state;";
            db.execSQL(script);

            // drop sync_state table
            final String script2 = "DROP TABLE sync_state";
            db.execSQL(script2);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows whose mime is in the OfflineSearchUtil list and whose length is at most 10485760 get
     * has_recognition set to DOCUMENT_SEARCH_STRING. The list is concatenated into the IN clause,
     * so it must already be comma-separated quoted SQL literals; rows with NULL length never
     * match.
     */
    public final void upgradeToVersion5_0_Beta2(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_0_Beta2");

        db.beginTransaction();
        try {
            final ContentValues cv = new ContentValues();
            final int value = RecognitionType.DOCUMENT_SEARCH_STRING.getValue();
            cv.put("has_recognition", value);
            db.update("resources", cv,
                    "mime IN ("
                            + OfflineSearchUtil.getDocumentSearchableMimeType() + " ) AND "
                            + "length <= "
                            + 10485760, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the smart tags table with its seeded sticker rows; tags_table must exist because the
     * builder counts its rows.
     */
    public final void upgradeToVersion5_0_Beta3(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_0_Beta3");
        db.beginTransaction();
        try {
            createSmartTagsTable(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops and recreates both shortcut tables, so any shortcuts stored before this version are
     * discarded; onUpgrade then resets the preference sync values.
     */
    public final void upgradeToVersion5_0_Beta4(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_0_Beta4");

        db.beginTransaction();
        try {
            final String dropShortcutsTable = "DROP TABLE IF EXISTS shortcuts";
            db.execSQL(dropShortcutsTable);

            final String dropShortcutsLogTable = "DROP TABLE IF EXISTS shortcuts_log";
            db.execSQL(dropShortcutsLogTable);

            createShortcutsTable(db);
            createShortcutsLogTable(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each thumbnail table is rebuilt in its own nested transaction, with download_failure_count
     * starting at 0 for every existing row; the copies are positional, so each SELECT order must
     * match the new layout.
     */
    public final void upgradeToVersion5_0_Beta5(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_0_Beta5");

        // personal
        {
            LOGGER.debug("updating:note_thumbnails");
            db.beginTransaction();
            try {

                // create a note thumbnails table, rename old
                final String tableName = "note_thumbnails_new";
                createInternalNoteThumbnailTable(db, tableName);

                final String script1 = "INSERT INTO " + tableName + " SELECT "
                        + "note_guid,mime_type,usn, 0 AS download_failure_count FROM note_thumbnails;";
                db.execSQL(script1);

                final String script2 = "DROP TABLE note_thumbnails";
                db.execSQL(script2);

                final String script3 = "ALTER TABLE " + tableName
                        + " RENAME TO note_thumbnails";
                db.execSQL(script3);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }

        // linked
        {
            LOGGER.debug("updating:linked_note_thumbnails");
            db.beginTransaction();
            try {

                // create a note thumbnails table, rename old
                final String tableName = "linked_note_thumbnails_new";
                createInternalLinkedNoteThumbnailTable(db, tableName);

                final String script1 = "INSERT INTO " + tableName + " SELECT "
                        + "note_guid,mime_type,usn,linked_notebook_guid, 0 AS download_failure_count "
                        + "FROM linked_note_thumbnails;";
                db.execSQL(script1);

                final String script2 = "DROP TABLE linked_note_thumbnails";
                db.execSQL(script2);

                final String script3 = "ALTER TABLE " + tableName
                        + " RENAME TO linked_note_thumbnails";
                db.execSQL(script3);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

    }

    /**
     * For business users, linked notebooks of the user's own business in REVOKED sync mode are
     * switched to ALL; other accounts are left untouched. It reads the account manager's current
     * account, not mAccount.
     */
    public final void upgradeToVersion5_0_1(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_0_1");
        AppAccount account = Global.accountManager().getAccount();
        if (account.isValid() && account.info().canAccessBusiness()) {
            LOGGER.debug("upgradeToVersion5_0_1::user is Business");
            ContentValues cv = new ContentValues();
            cv.put("sync_mode", SyncMode.ALL.getValue());
            String whereClause = "business_id=? and sync_mode =? ";
            String[] whereArgs = {String.valueOf(account.info().getBusinessId()), String.valueOf(SyncMode.REVOKED.getValue())};
            db.update("linked_notebooks", cv, whereClause, whereArgs);
        }
    }

    /**
     * When a default smart tag name matches several tags case-insensitively, rows with exactly
     * that name, usn 0 and dirty 1 are deleted. Example: name Abc with existing abc at usn 42 and
     * Abc at usn 0, dirty 1 gives a count of 2, and Abc is deleted. Errors for one name are logged
     * and the next name is still tried.
     */
    public final void upgradeToVersion5_0_2(final SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion5_0_2");
            if (!Global.accountManager().getAccount().isValid()) {
                return;
            }
            LOGGER.debug("upgradeToVersion5_0_1::user is signed in");
            String tags[] = ArraysUtil.stripOutNull(Evernote.getEvernoteApplicationContext().getResources()
                    .getStringArray(R.array.amsc_smartnb_sticker_default_tag), false);
            for (String tagName : tags) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)",
                            new String[]{tagName});
                    // A count above 1 means at least two tags share the name case-insensitively; a
                    // single match is left alone.
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 1) {
                        String whereClause = "name=? AND usn=? AND dirty=?";
                        String whereArgs[] = {tagName, "0", String.valueOf(1)};
                        db.delete("tags_table", whereClause, whereArgs);
                    }
                } catch (Exception e) {
                    LOGGER.error("upgradeToVersion5_0_2:-continuing", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("upgradeToVersion5_0_2:", e);
        }
    }

    /**
     * Migrates the sync interval setting: a stored -1 turns automatic sync off and resets the
     * interval string to the default, any other number restarts automatic sync, and an unparsable
     * value returns with nothing changed. A missing setting is parsed from the default string.
     */
    public final void upgradeToVersion5_1_2() {
        SharedPreferences prefs = Preferences.getPreferences(mContext);
        final String defaultInterval;
        long interval;
        try {
            defaultInterval = Preferences.SYNC_INTERVAL_MILLIS_DEFAULT;
            interval = Long.parseLong(prefs.getString("sync_interval", defaultInterval));
        } catch (NumberFormatException e) {
            return;
        }
        if (interval == -1L) {
            prefs.edit().putBoolean("auto_sync", false).putString("sync_interval", defaultInterval).apply();
            SyncHelper.getInstance().stopAutomaticSync(mContext);
        } else {
            SyncHelper.getInstance().startAutomaticSync(mContext);
        }
    }

    /**
     * Adds the snippets table and sets the account flag that asks for thumbnails to be upgraded.
     */
    public final void upgradeToVersion5_1_Beta0(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_1_Beta0");
        db.beginTransaction();
        try {
            createSnippetsTable(db);
            AppAccount account = Global.accountManager().getAccount();
            if (account.isValid()) {
                account.info().setShouldUpgradeThumbnails(true);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds linked_notebooks into the 5.1 layout with the three new columns 0; the linked sync
     * flag is set in finally before the transaction ends, whether or not the copy succeeded.
     */
    public final void upgradeToVersion5_1_Beta2(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_1_Beta2");
        db.beginTransaction();
        try {
            // create a linked notebooks tables, rename old
            final String tableName = "linked_notebooks_new";
            createLinkedNotebooksTable_5_1(db, tableName);
            final String script = "INSERT INTO " + tableName + " "
                    + "SELECT guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode "
                    + ",notebook_guid,notestore_url,web_prefix_url,stack,dirty,permissions,business_id"
                    + ",0 AS subscription_settings"
                    + ",0 AS are_subscription_settings_dirty"
                    + ",0 AS share_id"
                    + " FROM linked_notebooks";
            db.execSQL(script);
            final String script2 = "DROP TABLE linked_notebooks";
            db.execSQL(script2);
            final String script3 = "ALTER TABLE " + tableName
                    + " RENAME TO linked_notebooks";
            db.execSQL(script3);

            db.setTransactionSuccessful();
        } finally {
            // linked notebooks need to be synced again
            AppAccount account = Global.accountManager().getAccount();
            if (account.isValid()) {
                account.info().setFlag(AppAccountInfo.Flag.SYNC_LINKED_NOTEBOOKS);
            }
            db.endTransaction();
        }
    }

    /**
     * Only sets the account flag requesting that snippets be moved into the database; the move
     * itself is not done here.
     */
    public final void upgradeToVersion5_2() {
        LOGGER.debug("upgradeToVersion5_2");
        AppAccount account = Global.accountManager().getAccount();
        if (account.isValid()) {
            account.info().setFlag(AppAccountInfo.Flag.MOVE_SNIPPET_TO_DB);
        }
    }

    /**
     * Drops both search tables and their linked counterparts with plain DROP TABLE, so all four
     * must exist or the step throws; only the two personal tables are recreated.
     */
    public final void upgradeToVersion5_3_Beta1(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_3_Beta1");
        db.beginTransaction();
        try {
            final String drop1 = "DROP TABLE search_definitions";
            db.execSQL(drop1);
            final String drop2 = "DROP TABLE search_results";
            db.execSQL(drop2);
            final String drop3 = "DROP TABLE linked_search_definitions";
            db.execSQL(drop3);
            final String drop4 = "DROP TABLE linked_search_results";
            db.execSQL(drop4);

            createSearchDefinitionsTable(db);
            createSearchResultsTable(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Requests another sync of linked notebooks by setting the account flag on the current
     * account.
     */
    public final void upgradeToVersion5_3_Beta2() {
        LOGGER.debug("upgradeToVersion5_3_Beta2");
        // linked notebooks need to be synced again
        AppAccount account = Global.accountManager().getAccount();
        if (account.isValid()) {
            account.info().setFlag(AppAccountInfo.Flag.SYNC_LINKED_NOTEBOOKS);
        }
    }

    /**
     * Starts ProviderUtils.clearKratiDB for this account on a background thread that is not waited
     * for, then rebuilds linked_notes into the 5.5.1 layout with creator_id and last_editor_id 0
     * and recreates its indexes.
     */
    public final void upgradeToVersion5_5Beta1(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_5");

        final AppAccount account = this.mAccount;
        // clear krati DB in background
        new Thread(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("clearing krati");
                ProviderUtils.clearKratiDB(account.getUserId());
            }
        }).start();
        db.beginTransaction();

        try {
            // create a linked notes tables, rename old
            final String tableName = "linked_notes_new";
            createInternalLinkedNotesTable551(db, tableName);
            final String script = "INSERT INTO " + tableName + " SELECT "
                    + "guid, notebook_guid, title, content_length, content_hash, created, updated, deleted, "
                    + "is_active, usn, cached, dirty, city, state, country, subject_date, latitude, longitude, "
                    + "altitude, author, source, source_url, source_app, task_date, task_complete_date, "
                    + "task_due_date, place_name, content_class, note_share_date, note_share_key, "
                    + "linked_notebook_guid, "
                    // new columns
                    + "0, 0"
                    + " FROM linked_notes";
            db.execSQL(script);
            final String script2 = "DROP TABLE linked_notes";
            db.execSQL(script2);
            final String script3 = "ALTER TABLE " + tableName
                    + " RENAME TO linked_notes";
            db.execSQL(script3);
            createLinkedNotesTableIndices(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The Base64 PIN is decoded, decrypted with PIN_SECRET, hashed with the same secret and stored
     * back Base64 encoded. Nothing changes when PIN_SECRET or PIN is absent, decoding yields null
     * or hashing yields null.
     */
    public final void upgradeToVersion5_5_1(final Context context) {
        LOGGER.debug("upgradeToVersion5_5_1");
        try {
            // converts the stored pin to its hashed form; failures are logged and ignored

            final SharedPreferences prefs = Preferences.getPreferences(context);

            String pinSecret = prefs.getString("PIN_SECRET", null);
            if (pinSecret != null) {
                String pinCodeStep1 = prefs.getString("PIN", null);
                if (pinCodeStep1 != null) {
                    LOGGER.debug("upgradeToVersion5_5_1:pin exists");
                    byte[] secret = Base64.decode(pinCodeStep1);
                    if (secret != null) {
                        byte[] secretClearText = Preferences.decrypt(new String(secret), pinSecret);
                        byte[] pinMD = Preferences.sha256Hash(new String(secretClearText), pinSecret);
                        if (pinMD != null) {
                            prefs.edit().putString("PIN", Base64.encodeToString(pinMD)).apply();
                            LOGGER.debug("upgradeToVersion5_5_1:setPin() conversion done");
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("upgradeToVersion5_5_1", e);
        }
        LOGGER.debug("upgradeToVersion5_5_1:done");
    }

    /**
     * Rebuilds resources and linked_resources with ink_signature null; the linked SELECT lists
     * linked_notebook_guid before reco_cached to match the 5.6 linked layout by position. Both
     * rebuilds share one transaction, so either both tables switch or neither does.
     */
    public final void upgradeToVersion5_6(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_6");
        db.beginTransaction();
        try {
            // create a resources tables, rename old
            final String tableName = "resources_new";
            createInternalResourcesTable56(db, tableName);
            final String script = "INSERT INTO " + tableName + " "
                    + "SELECT guid ,note_guid ,resource_file ,mime ,width ,height ,usn ,hash ,cached ,length "
                    + ",dirty ,has_recognition ,source_url ,timestamp ,latitude ,longitude ,altitude ,camera_make "
                    + ",camera_model ,filename ,attachment ,reco_cached "
                    // new column is null
                    + ",null AS ink_signature"
                    + " FROM resources;";
            db.execSQL(script);
            final String script2 = "DROP TABLE resources";
            db.execSQL(script2);
            final String script3 = "ALTER TABLE " + tableName
                    + " RENAME TO resources";
            db.execSQL(script3);

            // create a linked resources tables, rename old
            final String tableName5 = "linked_resources_new";
            createInternalLinkedResourcesTable56(db, tableName5);
            final String script5 = "INSERT INTO " + tableName5 + " "
                    + "SELECT guid ,note_guid ,resource_file ,mime ,width ,height ,usn ,hash ,cached ,length "
                    + ",dirty ,has_recognition ,source_url ,timestamp ,latitude ,longitude ,altitude ,camera_make "
                    + ",camera_model ,filename ,attachment ,linked_notebook_guid ,reco_cached "
                    // new column is null
                    + ",null AS ink_signature"
                    + " FROM linked_resources;";
            db.execSQL(script5);
            final String script6 = "DROP TABLE linked_resources";
            db.execSQL(script6);
            final String script7 = "ALTER TABLE " + tableName5
                    + " RENAME TO linked_resources";
            db.execSQL(script7);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Rebuilds both resource app data tables with a value column; existing keys are kept and their
     * values start NULL. The personal copy is positional, while the linked copy names its columns
     * because the new layout puts linked_notebook_guid before key.
     */
    public final void upgradeToFullResourceAppDataTable(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToFullResourceAppDataTable");
        db.beginTransaction();
        try {

            // personal resource app data
            final String tableName = "resource_app_data_new";
            createInternalResourceAppDataTable562(db, tableName);

            final String sql_2 = "INSERT INTO " + tableName +
                    " SELECT guid ,key ,null AS value FROM resource_app_data;";

            db.execSQL(sql_2);

            final String sql_3 = "DROP TABLE resource_app_data";
            db.execSQL(sql_3);

            final String sql_4 = "ALTER TABLE " + tableName
                    + " RENAME TO resource_app_data";
            db.execSQL(sql_4);

            // linked resource app data
            final String tableName2 = "linked_resource_app_data_new";
            createInternalLinkedResourceAppDataTable562(db, tableName2);

            final String sql_6 = "INSERT INTO " + tableName2 +
                    " (guid, key, linked_notebook_guid, value)" +
                    " SELECT guid ,key ,linked_notebook_guid ,null AS value FROM linked_resource_app_data;";

            db.execSQL(sql_6);

            final String sql_5 = "DROP TABLE linked_resource_app_data";
            db.execSQL(sql_5);

            final String sql_7 = "ALTER TABLE " + tableName2
                    + " RENAME TO linked_resource_app_data";
            db.execSQL(sql_7);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Two phases: a transaction rebuilds snippets_table with res_guid NULL and bit_mask 0, then
     * each resource with a postit app data key is found and its note's snippet row is set to
     * image/jpeg and that resource. Personal matches set bit_mask 0 and linked ones 1; since only
     * bit_mask 0 rows update, a linked match is never overwritten, while a personal match can be.
     * Second-phase errors are logged and swallowed.
     */
    public final void upgradeToVersion5_6_1(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_6_1");

        // snippets update

        db.beginTransaction();
        try {
            LOGGER.debug("upgradeToVersion5_6_1:creating temp table");

            final String tableName = "snippets_table_new";

            createInternalSnippetsTable_5_6_1(db, tableName);

            LOGGER.debug("upgradeToVersion5_6_1:created temp table");

            final String sql_2 = "INSERT INTO " + tableName +
                    " SELECT note_guid ,usn ,mime_type ,res_count ,has_multiple_mime_types ,snippet ," +
                    "null AS res_guid," +
                    "0 AS bit_mask" +
                    " FROM snippets_table;";

            db.execSQL(sql_2);
            LOGGER.debug("upgradeToVersion5_6_1:inserted rows from old to new table");

            final String sql_3 = "DROP TABLE snippets_table";
            db.execSQL(sql_3);
            LOGGER.debug("upgradeToVersion5_6_1:drop old table");

            final String sql_4 = "ALTER TABLE " + tableName
                    + " RENAME TO snippets_table";
            db.execSQL(sql_4);
            LOGGER.debug("upgradeToVersion5_6_1:renamed new table");

            db.setTransactionSuccessful();
        } finally {

            db.endTransaction();
        }

        Cursor c = null;
        Cursor res = null;

        try {

            // go for personal
            LOGGER.debug("upgradeToVersion5_6_1:scanning for existing post it:personal");

            c = db.query(
                    "resource_app_data",
                    new String[]{"guid"},
                    "key=?",
                    new String[]{"postit"},
                    null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String resGuid = c.getString(0);
                        if (!TextUtils.isEmpty(resGuid)) {
                            // Each postit resource guid is looked up in resources to find its
                            // note; a guid with no resource row changes nothing.
                            res = db.query(
                                    "resources",
                                    new String[]{"note_guid"},
                                    "guid=?",
                                    new String[]{resGuid},
                                    null, null, null);

                            if (res != null) {
                                if (res.moveToFirst()) {
                                    do {
                                        String noteGuid = res.getString(0);
                                        if (!TextUtils.isEmpty(noteGuid)) {
                                            // update snippets
                                            ContentValues cv = new ContentValues();
                                            cv.put("mime_type", "image/jpeg");
                                            cv.put("res_guid", resGuid);
                                            cv.put("bit_mask", 0);
                                            String whereClause = "note_guid=? AND bit_mask=0";

                                            String[] args = new String[]{noteGuid};
                                            int rowsUpdated = db.update("snippets_table", cv, whereClause, args);
                                            LOGGER.debug("upgradeToVersion5_6_1:post it snippet updated for "
                                                    + "note guid = " + noteGuid
                                                    + " rows changed = " + rowsUpdated);
                                        }
                                    } while (res.moveToNext());
                                }
                            }
                        }
                    } while (c.moveToNext());
                }
            }

            // Cursors are closed between the personal and linked scans; if a scan throws, the
            // finally block closes whichever is still open.
            if (c != null) {
                c.close();
                c = null;
            }
            if (res != null) {
                res.close();
                res = null;
            }

            LOGGER.debug("upgradeToVersion5_6_1:done scanning for existing post it:personal");

            // go for linked
            LOGGER.debug("upgradeToVersion5_6_1:scanning for existing post it:linked");

            c = db.query(
                    "linked_resource_app_data",
                    new String[]{"guid"},
                    "key=?",
                    new String[]{"postit"},
                    null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {

                        String resGuid = c.getString(0);
                        if (!TextUtils.isEmpty(resGuid)) {
                            res = db.query(
                                    "linked_resources",
                                    new String[]{"note_guid"},
                                    "guid=?",
                                    new String[]{resGuid},
                                    null, null, null);

                            if (res != null) {
                                if (res.moveToFirst()) {
                                    do {
                                        String noteGuid = res.getString(0);
                                        if (!TextUtils.isEmpty(noteGuid)) {
                                            // update snippets
                                            ContentValues cv = new ContentValues();
                                            cv.put("mime_type", "image/jpeg");
                                            cv.put("res_guid", resGuid);
                                            cv.put("bit_mask", 1);
                                            String whereClause = "note_guid=? AND bit_mask=0";

                                            String[] args = new String[]{noteGuid};
                                            int rowsUpdated = db.update("snippets_table", cv, whereClause, args);
                                            LOGGER.debug("upgradeToVersion5_6_1:post it snippet updated for "
                                                    + "linked note guid = " + noteGuid
                                                    + " rows changed = " + rowsUpdated);
                                        }
                                    } while (res.moveToNext());
                                }
                            }
                        }
                    } while (c.moveToNext());
                }
            }

            if (c != null) {
                c.close();
                c = null;
            }
            if (res != null) {
                res.close();
                res = null;
            }

            LOGGER.debug("upgradeToVersion5_6_1:done scanning for existing post it:linked");

        } catch (Throwable t) {
            LOGGER.error("upgradeToVersion5_6_1:", t);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable t) {
                    // SWALLOW IT
                }
            }
            if (res != null) {
                try {
                    res.close();
                } catch (Throwable t) {
                    // SWALLOW IT
                }
            }

            LOGGER.debug("upgradeToVersion5_6_1:done");
        }

    }

    /**
     * Detects the old sticker numbering by the presence of id 128, then renames ids 2, 8, 16, 32,
     * 64 and 128 to the SmartTagType HOME, ACTION, REJECTED, APPROVED, TRAVEL and WORK values in
     * that order. The single ContentValues is overwritten before each update, so each statement
     * sets only its own new id; no transaction is opened here.
     */
    public final void upgradeToVersion5_6_1_1(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_6_1_1");

        boolean oldStickers = false;
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "smart_tags_table",
                    new String[]{"sticker_id"},
                    null, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int key = cursor.getInt(0);
                        LOGGER.debug("stickerID = " + key);
                        // Only id 128 decides; once it is found, the remapping below runs for all
                        // six old ids.
                        if (key == 128) {
                            LOGGER.debug("found old work sticker ID");
                            oldStickers = true;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (oldStickers) {
            // update the sticker IDs to new values
            LOGGER.debug("DB has old sticker IDs, updating to new values");
            ContentValues cv = new ContentValues();

            cv.put("sticker_id", SmartTagType.HOME.getValue());
            db.update("smart_tags_table", cv, "sticker_id=?", new String[]{Integer.toString(2)});

            cv.put("sticker_id", SmartTagType.ACTION.getValue());
            db.update("smart_tags_table", cv, "sticker_id=?", new String[]{Integer.toString(8)});

            cv.put("sticker_id", SmartTagType.REJECTED.getValue());
            db.update("smart_tags_table", cv, "sticker_id=?", new String[]{Integer.toString(16)});

            cv.put("sticker_id", SmartTagType.APPROVED.getValue());
            db.update("smart_tags_table", cv, "sticker_id=?", new String[]{Integer.toString(32)});

            cv.put("sticker_id", SmartTagType.TRAVEL.getValue());
            db.update("smart_tags_table", cv, "sticker_id=?", new String[]{Integer.toString(64)});

            cv.put("sticker_id", SmartTagType.WORK.getValue());
            db.update("smart_tags_table", cv, "sticker_id=?", new String[]{Integer.toString(128)});

        }
    }

    /**
     * Switches thumbnails to internal storage when the thumbnail database was marked corrupted and
     * not yet internal, then rebuilds resource app data and the smart tags table; preference
     * errors are logged and do not stop the table rebuilds.
     */
    public final void upgradeToVersion5_6_2(final SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion5_6_2");

        try {

            SharedPreferences prefs = Preferences.getPreferences(mContext);
            boolean dbCorrupted = prefs.getBoolean("THUMBNAIL_DB_CORRUPTED", false);
            boolean onInternal = prefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

            if (dbCorrupted && !onInternal) {
                LOGGER.debug("upgradeToVersion5_6_2:removing corrupted pref.");
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("THUMBNAIL_DB_CORRUPTED_DELETED");
                editor.remove("THUMBNAIL_DB_CORRUPTED");
                // switch thumbnails to internal storage
                editor.putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true);
                editor.apply();

                LOGGER.debug("upgradeToVersion5_6_2:added thumb internal storage pref.");
            }
        } catch (Throwable e) {
            LOGGER.error("upgradeToVersion5_6_2", e);
        }

        upgradeToFullResourceAppDataTable(db);
        upgradeToVersion5_6_2_snippet_upgrade(db);

    }

    /**
     * Rebuilds smart_tags_table with tag_linked, notebook_linked and notebook_business set to 0
     * for every existing row.
     */
    public final void upgradeToVersion5_6_2_snippet_upgrade(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            LOGGER.debug("upgradeToVersion5_6_2:creating table:smart_tags_table_new");

            final String tableNameRename = "smart_tags_table_new";

            createInternalSmartTagsTable_5_6_2(db, tableNameRename);

            LOGGER.debug("upgradeToVersion5_6_2:created table:smart_tags_table_new");
            // The builder seeds one row per sticker id; deleting them lets the copy below insert
            // old rows without primary key conflicts on sticker_id.
            db.execSQL("DELETE FROM smart_tags_table_new;");

            final String sql_2 = "INSERT INTO " + tableNameRename +
                    " SELECT sticker_id ,tag_guid ,notebook_guid ," +
                    "0 AS tag_linked ," + // new field initialize to zero
                    "0 AS notebook_linked ," + // new field initialize to zero
                    "0 AS notebook_business" + // new field initialize to zero
                    " FROM smart_tags_table;";
            db.execSQL(sql_2);
            LOGGER.debug("upgradeToVersion5_6_2:inserted rows from old to new table");

            final String sql_3 = "DROP TABLE smart_tags_table";
            db.execSQL(sql_3);
            LOGGER.debug("upgradeToVersion5_6_2:drop old table");

            final String sql_4 = "ALTER TABLE " + tableNameRename
                    + " RENAME TO smart_tags_table";
            db.execSQL(sql_4);
            LOGGER.debug("upgradeToVersion5_6_2:renamed new table");

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds sync_errors with usn and time 0, both hashes NULL and recoverable_err 0 for
     * existing rows.
     */
    public final void upgradeToVersion5_7_1(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_7_1:");

        db.beginTransaction();
        try {
            LOGGER.debug("upgradeToVersion5_7_1:creating table:sync_errors_new");
            final String tableNameRename = "sync_errors_new";
            createInternalSyncErrorTable_5_6_2(db, tableNameRename);

            LOGGER.debug("upgradeToVersion5_7_1:created table:sync_errors_new");
            // The staging table is created with IF NOT EXISTS, so a table of that name already
            // present would be reused; emptying it keeps unrelated rows out of the copy.
            db.execSQL("DELETE FROM sync_errors_new;");

            final String sql_2 = "INSERT INTO " + tableNameRename +
                    " SELECT guid ,linked_notebook_guid ,type ,date ,count ,error ," +

                    // new columns
                    "0 AS usn ," +
                    "0 AS time ," +
                    "NULL AS content_hash ," +
                    "NULL AS title_hash ," +
                    "0 AS recoverable_err" +

                    " FROM sync_errors;";
            db.execSQL(sql_2);
            LOGGER.debug("upgradeToVersion5_7_1:inserted rows from old to new table");

            final String sql_3 = "DROP TABLE sync_errors";
            db.execSQL(sql_3);
            LOGGER.debug("upgradeToVersion5_7_1:drop old table");

            final String sql_4 = "ALTER TABLE " + tableNameRename
                    + " RENAME TO sync_errors";
            db.execSQL(sql_4);
            LOGGER.debug("upgradeToVersion5_7_1:renamed new table");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds linked_notebooks into the current layout with user_id 0 for every existing row; the
     * staging table is emptied first for the same reason as in upgradeToVersion5_7_1.
     */
    public final void upgradeToVersion5_7_1_1(final SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion5_7_1_1:");

        db.beginTransaction();
        try {
            LOGGER.debug("upgradeToVersion5_7_1_1:creating table:linked_notebooks_new");
            final String tableNameRename = "linked_notebooks_new";
            createLinkedNotebooksTable(db, tableNameRename);

            LOGGER.debug("upgradeToVersion5_7_1_1:created table:linked_notebooks_new");
            db.execSQL("DELETE FROM linked_notebooks_new;");

            final String sql_2 = "INSERT INTO " + tableNameRename +
                    " SELECT guid,usn,share_name ,user_name ,shard_id ,share_key ,uri ,uploaded ,sync_mode " +
                    ",notebook_guid ,notestore_url ,web_prefix_url ,stack ,dirty ,permissions ,business_id " +
                    ",subscription_settings ,are_subscription_settings_dirty ,share_id ," +

                    // new columns
                    "0 AS user_id" +

                    " FROM linked_notebooks;";
            db.execSQL(sql_2);
            LOGGER.debug("upgradeToVersion5_7_1_1:inserted rows from old to new table");

            final String sql_3 = "DROP TABLE linked_notebooks";
            db.execSQL(sql_3);
            LOGGER.debug("upgradeToVersion5_7_1_1:drop old table");

            final String sql_4 = "ALTER TABLE " + tableNameRename
                    + " RENAME TO linked_notebooks";
            db.execSQL(sql_4);
            LOGGER.debug("upgradeToVersion5_7_1_1:renamed new table");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves the per-user unsaved_notes directory contents to the shared unsaved notes path on a
     * background thread that is not waited for; every failure, including starting the thread, is
     * only logged.
     */
    public final void upgradeToVersion5_8() {
        try {
            Thread deleteTempAttachmentsThread = new Thread() {
                @Override
                public void run() {
                    try {
                        LOGGER.debug("moving files/user-xxxx/unsaved_notes directory to files/unsaved_notes ...");
                        // Uses the account manager's current account; nothing is moved when it is
                        // invalid or the per-user directory does not exist.
                        AppAccount account = Global.accountManager().getAccount();
                        if (account.isValid()) {

                            String existingPath = Global.file().getUserPath(account.info().getUserId(), false)
                                    + "/unsaved_notes";
                            File existingFile = new File(existingPath);
                            File newFile = new File(Global.file().getUnsavedNotesPath());

                            if (existingFile.exists()) {
                                FileUtils.moveAllFiles(existingFile, newFile);
                            }
                            LOGGER.debug("... done");
                        }
                    } catch (Throwable t) {
                        LOGGER.error("... failed to delete temporary files in unsaved notes path");
                    }
                }
            };
            deleteTempAttachmentsThread.start();

        } catch (Throwable t) {
            LOGGER.error("... failed to delete temporary files in unsaved notes path");
        }
    }
}
