/*
 * Exposes a builder for the filter subcomponent as part of the SubComponentCreator contract.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.android.arch.dagger.SubComponentCreator

interface SharedWithMeFilterComponentCreator : SubComponentCreator {
    fun plusSharedWithMeFilterComponentBuilder(): SharedWithMeFilterComponent.Builder
}
