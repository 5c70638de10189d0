package com.evernote.util

import dagger.Binds
import dagger.Module

@Module
abstract class FileSupportModule {

    //Adding this @Binds will allow injection of FileSupport anywhere, which is backed by AppFileSupport
    @Binds
    abstract fun bindFileSupport(appFileSupport: AppFileSupport): FileSupport
}
