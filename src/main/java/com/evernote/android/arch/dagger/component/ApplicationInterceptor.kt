/*
 * Lets Components.findAny supply an application's component; returning null passes.
 */
package com.evernote.android.arch.dagger.component

import android.app.Application

interface ApplicationInterceptor<out T> {
    fun getComponent(application: Application): T?
}
