/*
 * Lets Components.findAny supply an activity's component; returning null passes.
 */
package com.evernote.android.arch.dagger.component

import android.app.Activity

interface ActivityInterceptor<out T> {
    fun getComponent(activity: Activity): T?
}
