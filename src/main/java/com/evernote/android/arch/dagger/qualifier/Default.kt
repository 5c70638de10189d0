/*
 * Dagger qualifier; AndroidModule marks its package-named SharedPreferences with it.
 */
package com.evernote.android.arch.dagger.qualifier

import javax.inject.Qualifier

@Qualifier
@Retention
annotation class Default
