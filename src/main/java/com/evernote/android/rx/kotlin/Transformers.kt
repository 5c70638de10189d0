/*
 * Kotlin extension functions that wrap the Java Transformers factories with compose, so RxJava
 * streams can be tied to a TiPresenter's lifecycle and Observables can be given a priority. Each
 * reactive type (Observable, Flowable, Single, Maybe and Completable) gets a takeWhileNotDestroyed
 * and takeWhileViewAttached pair. Each function in the pair calls that type's own factory. None of
 * them subscribes. @CheckResult flags any call whose returned stream is thrown away, because the
 * receiver itself is left unchanged.
 */
package com.evernote.android.rx.kotlin

import androidx.annotation.CheckResult

import com.evernote.android.rx.Transformers
import com.evernote.android.rx.util.FunctionInt

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

import net.grandcentrix.thirtyinch.TiPresenter

/**
 * Adapts the Kotlin lambda to FunctionInt by forwarding each item to priorityMapper, then composes
 * Transformers.priority, which decides how the Int is used.
 */
@CheckResult
fun <T> Observable<T>.priority(priorityMapper: (T) -> Int): Observable<T>
        = compose(Transformers.priority(FunctionInt { priorityMapper(it) }))

/**
 * Presenter lifecycle usage:
 * <pre><code>
 * override fun loadContent() {
 *     contentOperation()
 *         .takeWhileNotDestroyed(this)
 *         .subscribe {
 *             setContent(it)
 *         }
 * }
 * </code></pre>
 *
 * @param presenter The [TiPresenter]
 */
@CheckResult
fun <T> Observable<T>.takeWhileNotDestroyed(
        presenter: TiPresenter<*>
): Observable<out T>
        = compose(Transformers.takeWhileNotDestroyedObservable(presenter))

/**
 * Presenter lifecycle usage:
 * <pre><code>
 * override fun loadContent() {
 *     userActions()
 *         .takeWhileViewAttached(this)
 *         .subscribe {
 *             changePageState(it)
 *         }
 * }
 * </code></pre>
 *
 * @param presenter The [TiPresenter]
 */
@CheckResult
fun <T> Observable<T>.takeWhileViewAttached(
        presenter: TiPresenter<*>
): Observable<out T>
        = compose(Transformers.takeWhileViewAttachedObservable(presenter))

/**
 * Flowable form of the Observable version above; it must call the Flowable factory so the result
 * stays a Flowable.
 */
@CheckResult
fun <T> Flowable<T>.takeWhileNotDestroyed(
        presenter: TiPresenter<*>
): Flowable<out T>
        = compose(Transformers.takeWhileNotDestroyedFlowable(presenter))

/**
 * Same as the Observable takeWhileViewAttached, built from the Flowable factory.
 */
@CheckResult
fun <T> Flowable<T>.takeWhileViewAttached(
        presenter: TiPresenter<*>
): Flowable<out T>
        = compose(Transformers.takeWhileViewAttachedFlowable(presenter))

/**
 * Single form; uses the Single-specific factory.
 */
@CheckResult
fun <T> Single<T>.takeWhileNotDestroyed(
        presenter: TiPresenter<*>
): Single<out T>
        = compose(Transformers.takeWhileNotDestroyedSingle(presenter))

/**
 * Single form of takeWhileViewAttached.
 */
@CheckResult
fun <T> Single<T>.takeWhileViewAttached(
        presenter: TiPresenter<*>
): Single<out T>
        = compose(Transformers.takeWhileViewAttachedSingle(presenter))

/**
 * Maybe form; uses the Maybe-specific factory.
 */
@CheckResult
fun <T> Maybe<T>.takeWhileNotDestroyed(
        presenter: TiPresenter<*>
): Maybe<out T>
        = compose(Transformers.takeWhileNotDestroyedMaybe(presenter))

/**
 * Maybe form of takeWhileViewAttached.
 */
@CheckResult
fun <T> Maybe<T>.takeWhileViewAttached(
        presenter: TiPresenter<*>
): Maybe<out T>
        = compose(Transformers.takeWhileViewAttachedMaybe(presenter))

/**
 * Completable carries no items, so there is no type parameter and the result is a plain
 * Completable rather than out T.
 */
@CheckResult
fun Completable.takeWhileNotDestroyed(
        presenter: TiPresenter<*>
): Completable
        = compose(Transformers.takeWhileNotDestroyedCompletable(presenter))

/**
 * Completable form of takeWhileViewAttached.
 */
@CheckResult
fun Completable.takeWhileViewAttached(
        presenter: TiPresenter<*>
): Completable
        = compose(Transformers.takeWhileViewAttachedCompletable(presenter))
