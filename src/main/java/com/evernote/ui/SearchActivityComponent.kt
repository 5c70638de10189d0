/*
 * Dagger activity-scoped subcomponent that injects dependencies into SearchActivity.
 */
package com.evernote.ui

import com.evernote.android.arch.dagger.scope.ActivityScope
import dagger.Subcomponent

@ActivityScope
@Subcomponent
interface SearchActivityComponent {

    fun inject(activity: SearchActivity)
}
