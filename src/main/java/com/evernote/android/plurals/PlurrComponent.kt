/*
 * Dagger subcomponent through which callers obtain the injected Plurr.
 */
package com.evernote.android.plurals

import dagger.Subcomponent

@Subcomponent
interface PlurrComponent {
    fun plurr(): Plurr
}
