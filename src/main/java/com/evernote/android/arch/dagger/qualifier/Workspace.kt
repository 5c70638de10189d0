/*
 * Dagger qualifier for telling apart bindings of the same type.
 */
package com.evernote.android.arch.dagger.qualifier

import javax.inject.Qualifier

@Qualifier
@Retention
annotation class Workspace
