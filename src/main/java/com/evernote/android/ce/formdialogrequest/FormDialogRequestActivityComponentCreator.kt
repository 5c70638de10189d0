/*
 * A parent component implements this so the activity can get its subcomponent builder through
 * Components.findAny.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.arch.dagger.SubComponentCreator

interface FormDialogRequestActivityComponentCreator : SubComponentCreator {
    fun plusFormDialogRequestComponentBuilder(): FormDialogRequestActivityComponent.Builder
}
