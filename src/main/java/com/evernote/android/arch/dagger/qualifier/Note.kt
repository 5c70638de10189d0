package com.evernote.android.arch.dagger.qualifier

import javax.inject.Qualifier

/**
 * A qualifier for a note
 */
@Qualifier
@Retention
annotation class Note
