/*
 * Builds and runs single-table SQLite writes against the writable database of an AppAccount.
 * Callers chain table, set and where to fill the builder's fields. They then call one terminal
 * operation: insert, update or delete, each in a form that logs and returns a fallback value and a
 * form that throws, or emitUpdate, which defers the update to an RxJava Single. Every terminal
 * operation clears the collected column values in a finally block, but the table and where
 * settings stay, so an instance can be reused for another write on the same table and rows.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.rx.EvernoteSchedulers;
import com.evernote.client.AppAccount;
import com.evernote.exceptions.InvalidArgumentsException;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * Helper for database updates rxDB usage
 * <p>
 * Usage:
 *   DBUpdater.beginWith(account)
 *      .table("table_name")
 *      .set("the_key", "the_value")
 *      .where("id=?", "11")
 *      .emitUpdate();
 */
@SuppressWarnings("unused, WeakerAccess")
public class DBUpdater {

    public static final Logger LOGGER = Logger.getLogger(DBUpdater.class);

    /**
     * The account whose database helper supplies the writable database for every operation.
     */
    @NonNull
    public final AppAccount mAccount;

    /**
     * Created lazily by contentValues; holds the columns to write and is emptied after each
     * terminal operation.
     */
    @Nullable
    public ContentValues mContentValues;

    @Nullable
    public String mTable;

    /**
     * A where clause with ? placeholders; when it is null, update and delete affect every row of
     * the table.
     */
    @Nullable
    public String mWhere;

    /**
     * Values bound in order to the placeholders of mWhere.
     */
    @Nullable
    public String[] mWhereArgs;

    public DBUpdater(@NonNull AppAccount account) {
        this.mAccount = account;
    }

    public static DBUpdater beginWith(@NonNull AppAccount account) {
        return new DBUpdater(account);
    }

    public int delete() {
        try {
            // Returns 0 both when no row matched and when an exception was logged, so the caller
            // cannot tell the two apart.
            return deleteOrThrow();
        } catch (Exception e) {
            LOGGER.error("Failed to delete", e);
            return 0;
        }
    }

    public int deleteOrThrow() throws Exception {
        try {
            // The checks run before the database is opened, so a missing table fails without
            // touching storage.
            checkIfTableProvided();
            checkIfWhereStatementIsValid();
            return getSQLiteDatabase(mAccount).delete(mTable, mWhere, mWhereArgs);
        } finally {
            // Cleared even on failure so values from this call never leak into the next write.
            contentValues().clear();
        }
    }

    public final void checkIfTableProvided() throws InvalidArgumentsException {
        if (TextUtils.isEmpty(mTable)) {
            throw new InvalidArgumentsException();
        }
    }

    public final void checkIfWhereStatementIsValid() throws InvalidArgumentsException {
        // A non-empty clause needs a non-null argument array; where("id=?") with no varargs stores
        // an empty array and is accepted, and an empty or null clause is accepted with any args.
        if (!TextUtils.isEmpty(mWhere) && mWhereArgs == null) {
            throw new InvalidArgumentsException();
        }
    }

    public final ContentValues contentValues() {
        // Lazily created so the set methods and the terminal operations share one instance until
        // it is cleared.
        if (mContentValues == null) {
            mContentValues = new ContentValues();
        }
        return mContentValues;
    }

    public Single emitUpdate() {
        // The database is opened as soon as emitUpdate is called, so a failure to open returns
        // Single.error at once; the checks and the update itself run only when the Single is
        // subscribed, on the scheduler EvernoteSchedulers.db gives for this database.
        try {
            // open database outside stream
            final SQLiteDatabase db = getSQLiteDatabase(mAccount);

            // stream
            return Single.fromCallable(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    final int count;
                    try {
                        checkIfTableProvided();
                        checkIfWhereStatementIsValid();

                        count = db.update(mTable, contentValues(), mWhere, mWhereArgs);
                    } finally {
                        contentValues().clear();
                    }
                    // Emits the number of rows changed, boxed as an Integer.
                    return count;
                }
            }).subscribeOn(EvernoteSchedulers.db(db));
        } catch (Exception e) {
            LOGGER.error("Failed to open database", e);
            return Single.error(e);
        }
    }

    public final SQLiteDatabase getSQLiteDatabase(AppAccount account) throws Exception {
        // Each operation fetches the writable database afresh; any exception from the helper
        // propagates to the caller.
        return account.getDatabaseHelper().getWritableDatabase();
    }

    public long insert() {
        try {
            return insertOrThrow();
        } catch (Exception e) {
            LOGGER.error("Failed to insert", e);
            // -1 is also what SQLiteDatabase.insert returns for a failed insert, so one check
            // covers both cases.
            return -1;
        }
    }

    public long insertOrThrow() throws Exception {
        try {
            checkIfTableProvided();
            // mWhere and mWhereArgs are not used by an insert; only the table and the collected
            // values matter.
            return getSQLiteDatabase(mAccount).insert(mTable, null, contentValues());
        } finally {
            contentValues().clear();
        }
    }

    public DBUpdater set(String key, String value) {
        contentValues().put(key, value);
        return this;
    }

    public DBUpdater set(String key, int value) {
        contentValues().put(key, value);
        return this;
    }

    public DBUpdater set(String key, boolean value) {
        contentValues().put(key, value);
        return this;
    }

    public DBUpdater set(String key, long value) {
        contentValues().put(key, value);
        return this;
    }

    /**
     * Rewrites one value of a column: swap("guid", "a", "b") updates rows whose guid is "a" so
     * their guid becomes "b". It replaces any earlier where clause, adds to the pending values and
     * throws on failure.
     */
    public void swap(String column, String whereArg, String value) throws Exception {
        where(column + "=?", whereArg);
        set(column, value);
        updateOrThrow();
    }

    public DBUpdater table(String table) {
        mTable = table;
        return this;
    }

    public int update() {
        try {
            return updateOrThrow();
        } catch (Exception e) {
            LOGGER.error("Failed to update", e);
            return 0;
        }
    }

    public int updateOrThrow() throws Exception {
        try {
            checkIfTableProvided();
            checkIfWhereStatementIsValid();

            return getSQLiteDatabase(mAccount).update(mTable, contentValues(), mWhere, mWhereArgs);
        } finally {
            contentValues().clear();
        }
    }

    /**
     * Stores the varargs array itself; a call with no arguments gives an empty array, not null.
     */
    public DBUpdater where(String where, String... whereArgs) {
        mWhere = where;
        mWhereArgs = whereArgs;
        return this;
    }
}
