/*
 * Dagger module that supplies EvernoteFileSharingAdapter whenever a FileSharingAppAdapter is
 * injected.
 */
package com.evernote.android.permission.sharing

import dagger.Binds
import dagger.Module

@Module
abstract class EvernoteFileSharingAdapterModule {

    @Binds
    abstract fun bindEvernoteFileSharingAdapter(evernoteFileSharingAdapter: EvernoteFileSharingAdapter): FileSharingAppAdapter
}
