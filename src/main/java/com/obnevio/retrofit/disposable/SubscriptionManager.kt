/*
 * Keeps one shared CompositeDisposable so callers can track RxJava subscriptions in a single
 * place. The instance getter builds the object on first access, using double-checked locking on
 * the class. Every operation does nothing while mDisposables is null.
 */
package com.obnevio.retrofit.disposable

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SubscriptionManager : SubscriptionHelper<Any> {

        @JvmField
        var mDisposables: CompositeDisposable? = CompositeDisposable()

        override fun add(subscription: Disposable) {
            if (null != mDisposables)
                mDisposables!!.add(subscription)
         }

        override fun cancel(t: Disposable) {
            if (null != mDisposables)
                // CompositeDisposable.delete only detaches t from the set without disposing it, so
                // the subscription keeps running.
                mDisposables!!.delete(t)
         }

        override fun cancelall() {
            if (null != mDisposables)
                // clear disposes every tracked Disposable and leaves the composite usable for
                // later add calls.
                mDisposables!!.clear()
         }

        companion object {

            @JvmField
            var subscriptionManager: SubscriptionManager? = null

            val instance: SubscriptionManager
                get() {
                    if (subscriptionManager == null) {
                        synchronized(SubscriptionManager::class.java) {
                            if (subscriptionManager == null) {
                                subscriptionManager = SubscriptionManager()
                            }
                         }
                     }
                    return subscriptionManager!!
                 }

        }
    }
