/*
 * Once the process starts, pulls the account interceptor from the account manager component and
 * registers it, so that activities and fragments can look up their account component.
 */
package com.evernote.android.account

import android.content.Context

import com.evernote.android.account.dagger.AccountInterceptor
import com.evernote.android.arch.appstart.Process
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.dagger.component.Components

import javax.inject.Inject

/**
 * Injects the [AccountInterceptor] and registers it once the process has started.
 */
class AccountAppStartedReceiver : ProcessStartedReceiver() {

    @Inject
    internal lateinit var accountInterceptor: AccountInterceptor

    /**
     * Injection must run before registering, because reading the lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun onProcessStarted(context: Context, process: Process) {
        // inject manually
        Components.findAny(context, AccountManagerComponent::class.java).inject(this)

        // enable the interceptor
        Components.addActivityInterceptor(accountInterceptor)
        Components.addFragmentInterceptor(accountInterceptor)
    }
}
