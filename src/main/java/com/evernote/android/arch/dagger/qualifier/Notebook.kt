package com.evernote.android.arch.dagger.qualifier

import javax.inject.Qualifier

/**
 * A qualifier for a notebook
 */
@Qualifier
@Retention
annotation class Notebook
