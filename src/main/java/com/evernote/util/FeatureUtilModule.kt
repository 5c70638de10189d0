package com.evernote.util

import dagger.Binds
import dagger.Module

@Module
abstract class FeatureUtilModule {

    //Adding this @Binds will allow injection of FeatureUtil anywhere, which is backed by AppFeatureUtil
    @Binds
    abstract fun bindFeatureUtil(appFeatureUtil: AppFeatureUtil): FeatureUtil
}
