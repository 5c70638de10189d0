/*
 * Builds queries over an account's data, either directly against its SQLite database (ENDB) or
 * through its QueryHelper by Uri (QH). The static factories create a builder, optionally with the
 * source already set. The builder methods collect the clauses, and a terminal fetch, query, count
 * or stream call runs them. A null or invalid account never reaches the data. It yields a null
 * cursor, an empty Observable or Maybe, a zero count, or a fetcher with no database. ENDB opens
 * the account's writable database itself, logging and absorbing any failure to open it.
 */
package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.Fetcher;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.rx.EvernoteSchedulers;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Query builder entry methods, one builder per type of source:
 *
 * - ENDB - queries an account's SQLiteDatabase
 * - QH - queries an account's QueryHelper by Uri
 */
public class ENQueryBuilder {

  public static final Logger LOGGER = Logger.getLogger(ENQueryBuilder.class);

  // Data providers

  public static ENDB db() {
    return new ENDB();
  }

  public static QH qh() {
    return new QH();
  }

  // For easy chaining with builder methods

  public static ENDB db(String table) {
    return new ENDB().source(table);
  }

  public static QH qh(Uri baseUri) {
    return new QH().source(baseUri);
  }

  /**
   * Query entry class SQLiteDatabase
   */
  public static class ENDB extends QueryBuilder<String, SQLiteDatabase, ENDB> {

    /**
     * These clauses are passed as they are to SQLiteDatabase.query, where a null value leaves that
     * clause out of the SQL.
     */
    public String groupBy;
    public String having;
    public boolean distinct;
    public String limit;

    public ENDB groupBy(String groupBy) {
      // The current value is handed to checkNull before it is replaced, so a clause that was
      // already set goes through that check.
      checkNull(this.groupBy, "groupBy");
      this.groupBy = groupBy;
      return this;
    }

    public ENDB having(String having) {
      checkNull(this.having, "having");
      this.having = having;
      return this;
    }

    public ENDB limit(int limit) {
      checkNull(this.limit, "limit");
      // SQLiteDatabase.query takes the limit as text, so limit(20) stores "20".
      this.limit = Integer.toString(limit);
      return this;
    }

    public ENDB distinctValues() {
      this.distinct = true;
      return this;
    }

    @Override
    public ENDB self() {
      return this;
    }

    public final Fetcher emptyFetcher() {
      // The cast picks the SQLiteDatabase overload, giving a fetcher with no database; it serves
      // as the fallback when the database cannot be opened.
      return fetch((SQLiteDatabase) null);
    }

    public Fetcher fetch() {
      return fetch(Global.accountManager().getAccount());
    }

    public Fetcher fetch(AppAccount account) {
      // The account is not checked here: a null account makes getSQLiteDatabase throw, which is
      // logged, and the empty fetcher is returned.
      SQLiteDatabase db = null;

      try {
        db = getSQLiteDatabase(account);
      } catch (Exception ex) {
        LOGGER.error("Failed to open db", ex);
      }

      return db != null ? fetch(db) : emptyFetcher();
    }

    public final Single<Integer> fetchCount() {
      return fetchCount(Global.accountManager().getAccount());
    }

    /**
     * Counts the results on the account's database scheduler; emits 0 when the account is invalid
     * or its database can't be opened.
     */
    public final Single<Integer> fetchCount(AppAccount account) {
      if (account == null || !account.isValid()) {
        return Single.just(0);
      }

      SQLiteDatabase db = null;

      try {
        db = getSQLiteDatabase(account);
      } catch (Exception ex) {
        LOGGER.error("Failed to open db", ex);
      }

      if (db == null) {
        return Single.just(0);
      }

      // The count runs only on subscription, on the scheduler tied to this database. tryOnError
      // hands failures to a subscriber that is still there instead of raising them after disposal.
      return Single.create(new SingleOnSubscribe<Integer>() {
        @Override
        public void subscribe(SingleEmitter<Integer> emitter) {
          try {
            // The fetcher is built again through fetch(account), so the database is obtained again
            // on the scheduler thread.
            emitter.onSuccess(ENDB.this.fetch(account).count());
          } catch (Exception ex) {
            emitter.tryOnError(ex);
          }
        }
      }).subscribeOn(EvernoteSchedulers.db(db));
    }

    public final <ResultT> Observable<ResultT> fetchStream(Converter<ResultT> converter) {
      return fetchStream(Global.accountManager().getAccount(), converter);
    }

    public final <ResultT> Observable<ResultT> fetchStream(AppAccount account,
        Converter<ResultT> converter) {
      if (account == null || !account.isValid()) {
        return Observable.empty();
      }

      SQLiteDatabase db = null;

      try {
        db = getSQLiteDatabase(account);
      } catch (Exception ex) {
        LOGGER.error("Failed to open db", ex);
      }

      if (db == null) {
        return Observable.empty();
      }

      // subscribeOn moves the stream's query off the caller's thread onto the database's
      // scheduler.
      return fetchStream(db, converter).subscribeOn(EvernoteSchedulers.db(db));
    }

    public Cursor query() {
      return query(Global.accountManager().getAccount());
    }

    public Cursor query(AppAccount account) {
      // Both early exits return null instead of throwing, so callers must check the cursor for
      // null.
      if (account == null || !account.isValid()) {
        return null;
      }

      SQLiteDatabase db = null;

      try {
        db = getSQLiteDatabase(account);
      } catch (Exception ex) {
        LOGGER.error("Failed to open db", ex);
      }

      return db != null ? query(db) : null;
    }

    @Override
    public Cursor query(SQLiteDatabase db) {
      if (db == null) {
        return null;
      }

      // The arguments follow SQLiteDatabase.query's order: distinct, table, columns, selection,
      // arguments, group by, having, order by and limit.
      return db.query(distinct, source, projection, selection, selectionArgs, groupBy, having,
          sortOrder, limit);
    }

    /**
     * This method should not be called from UI thread since it will open the account DB
     */
    public final SQLiteDatabase getSQLiteDatabase(AppAccount account) throws Exception {
      return account.getDatabaseHelper().getWritableDatabase();
    }
  }

  /**
   * Query entry class ContentProvider
   */
  public static class QH
      extends QueryBuilder<Uri, QueryHelper, QH> {

    @Override
    public QH self() {
      return this;
    }

    public Fetcher fetch(AppAccount account) {
      Fetcher fetcher;
      // A null or invalid account gets a Fetcher over no helper, mirroring ENDB's empty fetcher.
      if (account != null && account.isValid()) {
        fetcher = fetch(account.getQueryHelper());
      } else {
        fetcher = new Fetcher(null);
      }
      return fetcher;
    }

    public <ResultT> Observable<ResultT> fetchStream(AppAccount account,
        Converter<ResultT> converter) {
      if (account == null || !account.isValid()) {
        return Observable.empty();
      }

      return fetchStream(account.getQueryHelper(), converter);
    }

    public Maybe<Cursor> queryStream(AppAccount account) {
      if (account == null || !account.isValid()) {
        return Maybe.empty();
      }

      return queryStream(account.getQueryHelper());
    }

    public Cursor query(AppAccount account) {
      if (account == null || !account.isValid()) {
        return null;
      }

      return query(account.getQueryHelper());
    }

    @Override
    public Cursor query(QueryHelper queryHelper) {
      // Only the Uri, projection, selection, arguments and sort order are forwarded; queryHelper
      // must be non-null, and the account-based overloads pass it only for valid accounts.
      return queryHelper.query(source, projection, selection, selectionArgs, sortOrder);
    }
  }
}
