/*
 * Contract for tracking RxJava Disposables: add one, cancel one, cancel all.
 */
package com.obnevio.retrofit.disposable

import io.reactivex.disposables.Disposable

interface SubscriptionHelper<T> {

        fun add(subscription: Disposable)

        fun cancel(t: Disposable)

        fun cancelall()
    }
