/*
 * Fragment-scoped Dagger subcomponent that injects a SearchResultsListFragment's dependencies.
 */
package com.evernote.ui.search

import com.evernote.android.arch.dagger.scope.FragmentScope

import dagger.Subcomponent

@Subcomponent
@FragmentScope
interface SearchResultsListFragmentComponent {

    fun inject(fragment: SearchResultsListFragment)
}
