/*
 * Lets a parent graph hand out per-account subcomponent builders.
 */
package com.evernote.client

import com.evernote.android.arch.dagger.SubComponentCreator

interface AppAccountComponentCreator: SubComponentCreator {
    fun plusAppAccountComponentBuilder(): AppAccountComponent.Builder
}
