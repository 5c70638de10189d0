/*
 * A parent component implements this so the fragment can obtain its subcomponent builder.
 */
package com.evernote.messaging.notesoverview

import com.evernote.android.arch.dagger.SubComponentCreator

interface SharedWithMeComponentCreator: SubComponentCreator {
    fun plusSharedWithMeComponentBuilder(): SharedWithMeComponent.Builder
}
