/*
 * UI events flow from accept through a publish subject to subclasses, and subclass state streams
 * flow into a behavior subject that views observe. A completable subject marks destruction. Every
 * stream wrapped by takeUntilDestroyed ends when that subject completes, which happens once, after
 * onDestroy, whether destroy is reached through the instructor or through onCleared. create runs
 * onCreate at most once per instance, while start and stop forward to their hooks on every call.
 */
package com.evernote.android.arch.mvvm

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.PublishSubject

/**
 * View model that takes UI events of type [E] (through [accept]) and publishes states of type [S].
 * Subclasses build their state stream in [onCreate] from [uiEvents] and hand it to
 * [subscribeUntilDestroyed]; views read it with [observeState], which replays the latest state.
 * The lifecycle steps are driven by [ObservableViewModelInstructor].
 */
abstract class ObservableViewModel<S : Any, E : Any> : ViewModel(), Consumer<E> {

    /**
     * Events sent while nothing is subscribed are dropped, since a publish subject does not
     * buffer.
     */
    private val uiEventSubject = PublishSubject.create<E>()
    private val stateSubject = BehaviorSubject.create<S>()
    private val destroyedSubject = CompletableSubject.create()
    private var created = false

    /** UI events sent through [accept]. */
    fun uiEvents(): Observable<E> = uiEventSubject

    /** The latest state followed by every later one. */
    fun observeState(): Observable<S> = stateSubject

    override fun accept(event: E) {
        uiEventSubject.onNext(event)
    }

    /** Publishes every state of [states] until this view model is destroyed. */
    protected fun subscribeUntilDestroyed(states: Observable<out S>) {
        // An error from the state stream is passed to the behavior subject, which ends it for
        // good: later states are never published and observers receive the error.
        takeUntilDestroyed(states).subscribe({ stateSubject.onNext(it) }, { stateSubject.onError(it) })
    }

    @JvmName("subscribeStatesUntilDestroyed")
    protected fun Observable<out S>.subscribeUntilDestroyed() = subscribeUntilDestroyed(this)

    /** Mirrors [observable] until this view model is destroyed. */
    protected fun <T> takeUntilDestroyed(observable: Observable<T>): Observable<T> =
        observable.takeUntil(destroyedSubject.toObservable<Unit>())

    @JvmName("takeObservableUntilDestroyed")
    protected fun <T> Observable<T>.takeUntilDestroyed(): Observable<T> = takeUntilDestroyed(this)

    internal fun create() {
        // A retained view model sees a new host after a configuration change: build the streams once.
        if (created) return
        created = true
        onCreate()
    }

    internal fun start() = onStart()

    internal fun stop() = onStop()

    internal fun destroy() {
        // Makes destroy idempotent, so onCleared after an explicit destroy does not run onDestroy
        // twice.
        if (destroyedSubject.hasComplete()) return
        onDestroy()
        destroyedSubject.onComplete()
    }

    protected open fun onCreate() {}

    protected open fun onStart() {}

    protected open fun onStop() {}

    protected open fun onDestroy() {}

    override fun onCleared() {
        destroy()
        super.onCleared()
    }
}
