package ext.com.evernote.client

import android.database.Cursor

import com.evernote.client.AppAccount
import com.evernote.util.Global

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.intellij.lang.annotations.Language

import timber.log.Timber

val AppAccount.isActive: Boolean
    get() = Global.accountManager().account == this

/**
 * Convenience method for running raw sql queries, exercise caution!
 * Be mindful of [sql] injection attacks
 *
 * @param sql  Sql query
 * @param eatError if true, errors are swallowed and the stream just ends; otherwise they are passed to the caller
 * @param converter  closure to convert [Cursor] object into [T] object
 */
inline fun <T> AppAccount.rawQuery(@Language("RoomSql") sql: String,
                                   eatError: Boolean = true,
                                   crossinline converter: (Cursor) -> T?): Observable<T> {
    return Observable
            .create<T> { emitter ->
                try {
                    // getting the database helper will crash on the no-op account, that's expected
                    databaseHelper.writableDatabase.rawQuery(sql, emptyArray()).use({ cursor ->
                        if (cursor == null || cursor.count == 0) return@create

                        // Stops reading rows once the subscriber has disposed.
                        while (cursor.moveToNext() && !emitter.isDisposed) {
                            // Rows the converter maps to null are skipped, not emitted.
                            converter(cursor)?.run {
                                emitter.onNext(this)
                            }
                        }
                    })
                } catch (t: Throwable) {
                    // tryOnError drops the error if the subscriber has already disposed.
                    emitter.tryOnError(t)
                } finally {
                    // After onError the emitter counts as disposed, so completion only follows
                    // success or an empty result.
                    if (!emitter.isDisposed) emitter.onComplete()
                }
            }
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(io.reactivex.functions.Function {
                // With eatError, any failure looks like an empty stream.
                if (eatError) {
                    // we don't want to handle the error, just eat it up
                    Observable.empty<T>()
                } else {
                    // we want the caller to handle the error
                    Observable.error<T>(it)
                }
            })
}


/**
 * Convenience method for running raw sql queries that would return count of some query.
 * Returns [defaultCount] in case of an error when [eatError] is true.
 * Be mindful of [sql] injection attacks
 *
 * @param sql  Sql query
 */
fun AppAccount.rawQueryCount(@Language("RoomSql") sql: String,
                             eatError: Boolean = true,
                             defaultCount: Int = 0): Single<Int> {
    // Only the first column of the first row is read. An empty result makes firstOrError fail,
    // which becomes defaultCount when errors are eaten.
    return rawQuery(sql, eatError) {
        it.getInt(0)
    }.firstOrError()
            .onErrorResumeNext(Function<Throwable, SingleSource<Int>> {
                if (eatError) {
                    // Priority 6 is Android's Log.ERROR level.
                    if (Timber.isLoggable(6, null)) {
                        Timber.rawLog(6, null, it, "Query failed: ")
                    }
                    Single.just(defaultCount)
                } else {
                    // we want the caller to handle the error
                    Single.error(it)
                }
            })
}
