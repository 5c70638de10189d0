package com.evernote.android.arch.rx.binding

import android.app.Activity
import android.os.Bundle

/**
 * outBundle defaults to null, so events that have no Bundle can leave it out.
 */
data class ActivityChangedLifecycleEvent(val activity: Activity, val lifecycle: LifecycleEvent, val outBundle: Bundle? = null)
