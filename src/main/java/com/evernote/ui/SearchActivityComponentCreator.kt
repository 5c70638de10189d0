/*
 * Subcomponent creator exposing a factory method for SearchActivityComponent.
 */
package com.evernote.ui

import com.evernote.android.arch.dagger.SubComponentCreator

interface SearchActivityComponentCreator : SubComponentCreator {

    fun plusSearchActivityComponent(): SearchActivityComponent
}
