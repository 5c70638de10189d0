/*
 * Runs all native PageCam work on one HandlerThread-backed scheduler and shares a single
 * instructor between callers. acquire locks the instructor, runs the caller's block on that
 * worker, then re-enables logging and releases it before delivering the result on the computation
 * scheduler. The instructor and scheduler can be swapped, and resetConfig restores a fresh
 * BCTransformInstructor and the original thread.
 */
package com.evernote.android.pagecam

import android.content.Context
import android.os.HandlerThread

import com.evernote.BCTransformExtension

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PageCam {
    private val defaultScheduler: Scheduler

    private var instructor: PageCamInstructor = BCTransformInstructor()

    private var pageCamScheduler: Scheduler

    init {
        // Started when the object is first initialised and never quit here; its looper backs
        // defaultScheduler.
        val handlerThread = HandlerThread("PageCam-Worker")
        handlerThread.start()

        defaultScheduler = AndroidSchedulers.from(handlerThread.looper)
        pageCamScheduler = defaultScheduler
    }

    fun <T> acquire(mode: PageCamMode, useGpu: Boolean = true, block: (PageCamInstructor) -> T): Single<T> {
        return Single.fromCallable {
            // the native instance is always released, even if the block fails
            try {
                instructor.lock(mode, useGpu)
                block(instructor)
            } finally {
                try {
                    // Logging is switched back on before release, even if the block turned it off;
                    // release still runs if this throws.
                    instructor.setLogEnabled(true)
                } finally {
                    instructor.release()
                }
            }
        }
                .subscribeOn(pageCamScheduler)
                .observeOn(Schedulers.computation())
    }

    fun setSensorsEnabled(context: Context, enabled: Boolean) {
        BCTransformExtension.enableSensors(context, enabled)
    }

    fun setQuietAccess(quietAccess: Boolean) {
        BCTransformExtension.setQuietAccess(quietAccess)
    }

    /**
     * The lambda in acquire reads this field when each Single runs, so already-built but not yet
     * run Singles also pick up the new instructor.
     */
    fun replaceInstructor(instructor: PageCamInstructor) {
        this.instructor = instructor
    }

    /**
     * Unlike the instructor, the scheduler is read inside acquire, so only Singles built by later
     * acquire calls use it.
     */
    fun replaceWorkerThread(scheduler: Scheduler) {
        pageCamScheduler = scheduler
    }

    fun resetConfig() {
        this.instructor = BCTransformInstructor()
        this.pageCamScheduler = defaultScheduler
    }
}
