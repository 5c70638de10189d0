/*
 * Builds a query step by step through chained setters, each of which returns the concrete builder
 * through self(). The query is then run with fetch, fetchStream or queryStream. The public fields
 * hold the parts, with null meaning unset. The two subclasses differ only in how query passes
 * those fields to an SQLiteDatabase or a ContentResolver. A typical chain is
 * db(table).projection(cols).select(column, value).fetch(database).toList(converter).
 */
package com.evernote.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.sel.Filter;
import com.evernote.android.data.sel.Selection;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Collects the parts of a query (source, projection, selection with its arguments, sort order) and
 * runs it on a database of type DbT. Each part can be set once: setting it again throws
 * IllegalStateException, so two select() calls on one builder fail instead of dropping a clause.
 *
 * - {@link #db(String)} queries a table (or join) of an SQLiteDatabase
 * - {@link #cr(Uri)} queries a content Uri through the ContentResolver of a Context
 *
 * @param <SourceT> what the query reads from (table name, Uri)
 * @param <DbT> what runs the query
 * @param <SelfT> the concrete builder, returned by every setter for chaining
 */
public abstract class QueryBuilder<SourceT, DbT, SelfT extends QueryBuilder<SourceT, DbT, SelfT>> {

    public SourceT source;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;

    public static DB db(String table) {
        return new DB().source(table);
    }

    public static CR cr(Uri uri) {
        return new CR().source(uri);
    }

    public abstract SelfT self();

    /**
     * Runs the query; the caller closes the returned cursor, which may be null.
     */
    @Nullable
    public abstract Cursor query(DbT db);

    public SelfT source(SourceT source) {
        checkNull(this.source, "source");
        this.source = source;
        return self();
    }

    /**
     * A null projection selects all columns.
     */
    public SelfT projection(String... projection) {
        checkNull(this.projection, "projection");
        this.projection = projection;
        return self();
    }

    public SelfT selection(String selection) {
        checkNull(this.selection, "selection");
        this.selection = selection;
        return self();
    }

    public SelfT selectionArgs(String... selectionArgs) {
        checkNull(this.selectionArgs, "selectionArgs");
        this.selectionArgs = selectionArgs;
        return self();
    }

    /**
     * The arguments in the collection's order.
     */
    public SelfT selectionArgs(Collection<String> selectionArgs) {
        // The collection is copied into a new array in its iteration order. An empty collection
        // gives an empty array, which still counts as set.
        return selectionArgs(selectionArgs.toArray(new String[0]));
    }

    public SelfT sortOrder(String sortOrder) {
        checkNull(this.sortOrder, "sortOrder");
        this.sortOrder = sortOrder;
        return self();
    }

    /**
     * Selects the rows whose column equals the value, or one of the values when several are given.
     */
    public SelfT select(String column, String... values) {
        return select(new Filter(column, Arrays.asList(values)));
    }

    /**
     * Sets the selection and its arguments from the clause, in the clause's order.
     */
    public SelfT select(Selection selection) {
        selection(selection.sql());
        // selection is stored before selectionArgs, so an earlier selectionArgs call makes this
        // throw after the selection has already been stored.
        return selectionArgs(selection.params());
    }

    public Fetcher fetch(DbT db) {
        // The query runs now, not when the Fetcher reads; a null cursor becomes a Fetcher with no
        // rows.
        return new Fetcher(query(db));
    }

    /**
     * Queries when subscribed and emits each row's converted value; rows converted to null are
     * skipped, as a stream cannot carry null. The cursor is closed when the rows are read or the
     * subscriber disposes.
     */
    public <ResultT> Observable<ResultT> fetchStream(final DbT db, @NonNull final Converter<ResultT> converter) {
        return Observable.create(new ObservableOnSubscribe<ResultT>() {
            @Override
            public void subscribe(ObservableEmitter<ResultT> emitter) {
                Cursor cursor = query(db);
                try {
                    // Disposal is checked before each row, so the loop stops once the subscriber
                    // disposes. A null cursor emits nothing but still completes.
                    while (cursor != null && !emitter.isDisposed() && cursor.moveToNext()) {
                        ResultT value = converter.convert(cursor);
                        if (value != null) {
                            emitter.onNext(value);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Reached only after the cursor is closed. An exception from query or the
                // converter skips this call, and Observable.create delivers that exception as
                // onError instead.
                emitter.onComplete();
            }
        });
    }

    /**
     * Queries when subscribed; a null cursor completes without a value. The subscriber closes the
     * cursor.
     */
    public Maybe<Cursor> queryStream(final DbT db) {
        return Maybe.fromCallable(new Callable<Cursor>() {
            @Override
            public Cursor call() {
                return query(db);
            }
        });
    }

    /**
     * Throws when a part that may be set once already has a value.
     */
    protected static void checkNull(Object current, String name) {
        if (current != null) {
            // For example, db("notes").sortOrder("a").sortOrder("b") throws "sortOrder already
            // set".
            throw new IllegalStateException(name + " already set");
        }
    }

    /**
     * Query on a table, or a join written as the table, of an SQLiteDatabase.
     */
    public static class DB extends QueryBuilder<String, SQLiteDatabase, DB> {

        /**
         * Parts only a table query has. They are passed straight to SQLiteDatabase.query and are
         * null when unset.
         */
        public String groupBy;
        public String limit;

        public DB groupBy(String groupBy) {
            checkNull(this.groupBy, "groupBy");
            this.groupBy = groupBy;
            return this;
        }

        public DB limit(String limit) {
            checkNull(this.limit, "limit");
            this.limit = limit;
            return this;
        }

        @Override
        public DB self() {
            return this;
        }

        @Override
        public Cursor query(SQLiteDatabase db) {
            // having is passed as null, so grouped rows cannot be filtered by an aggregate through
            // this builder. limit is SQL text: "10" gives ten rows, and "20,10" skips 20 rows and
            // then gives ten.
            return db.query(source, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
        }
    }

    /**
     * Query on a content Uri through the ContentResolver of the given Context.
     */
    public static class CR extends QueryBuilder<Uri, Context, CR> {

        @Override
        public CR self() {
            return this;
        }

        @Override
        public Cursor query(Context context) {
            // Only source, projection, selection, its arguments and sortOrder reach the
            // ContentResolver. A null result, such as for a Uri with no provider, is passed on,
            // and fetch reads it as no rows.
            return context.getContentResolver().query(source, projection, selection, selectionArgs, sortOrder);
        }
    }
}
