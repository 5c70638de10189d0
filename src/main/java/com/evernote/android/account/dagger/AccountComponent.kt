package com.evernote.android.account.dagger

/**
 * Used as marker interface for every component bound to a specific account. This
 * interface is used by [AccountInterceptor] for retrieving the right component.
 */
interface AccountComponent
