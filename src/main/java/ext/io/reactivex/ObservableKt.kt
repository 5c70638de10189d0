/*
 * Adds RxJava Observable operators for null-dropping maps, sharing that replays the latest item,
 * and lazily computed first items.
 */
package ext.io.reactivex

import io.reactivex.Observable

fun <S, T> Observable<S>.mapNotNull(block: (S) -> T?): Observable<T> = Observable.defer<T> {
    var res: T? = null
    filter {
        // Stashes the mapped value for the next map step; defer gives each subscription its own
        // slot.
        block(it)?.also { res = it } != null
    }
        .map { res!! }
}

fun <T> Observable<T>.shareBehavior(): Observable<T> =
    replay(1).refCount()

fun <T> Observable<T>.startWithLazy(block: () -> T): Observable<T> =
    startWith(Observable.fromCallable { block() })
