package com.evernote.android.arch.dagger.qualifier

import javax.inject.Qualifier

/**
 * A qualifier for a linked note
 */
@Qualifier
@Retention
annotation class LinkedNote
