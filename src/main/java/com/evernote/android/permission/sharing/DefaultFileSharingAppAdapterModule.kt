package com.evernote.android.permission.sharing

import dagger.Binds
import dagger.Module

/**
 * Module which binds [DefaultFileSharingAppAdapter] as the [FileSharingAppAdapter].
 */
@Module
abstract class DefaultFileSharingAppAdapterModule {

    /**
     * Provides the default file sharing app adapter
     */
    @Binds internal abstract fun bindDefaulFileSharingAppAdapter(
            defaultFileSharingAppAdapter: DefaultFileSharingAppAdapter
    ): FileSharingAppAdapter
}
