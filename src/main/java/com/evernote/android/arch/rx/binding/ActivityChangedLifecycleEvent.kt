package com.evernote.android.arch.rx.binding

import android.app.Activity
import android.os.Bundle

/**
 * bundle defaults to null, so events that have no Bundle can leave it out.
 */
data class ActivityChangedLifecycleEvent(val activity: Activity, val event: LifecycleEvent, val bundle: Bundle? = null)
