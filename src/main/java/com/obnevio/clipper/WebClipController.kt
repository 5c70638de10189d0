package com.obnevio.clipper

import com.evernote.clipper.ClipInfo

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs on the single-thread scheduler, so updates happen off the caller's thread in the order they
 * are submitted.
 */
fun asyncUpdateAttemptCount(clipInfo: ClipInfo, count: Int) {
    Single.fromCallable { clipInfo.updateAttemptCount(count) }
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
}
