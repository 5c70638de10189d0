/*
 * A parent component implements this to create the fragment-scoped search results subcomponent.
 */
package com.evernote.ui.search

import com.evernote.android.arch.dagger.SubComponentCreator

/**
 * [SubComponentCreator] to inject
 */
interface SearchResultsListFragmentComponentCreator : SubComponentCreator {

    fun plusSearchResultsListFragmentComponent(): SearchResultsListFragmentComponent
}
