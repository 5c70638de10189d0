/*
 * Declares a provider method that returns a Moshi instance to code depending on this component.
 */
package com.evernote.android.arch.moshi

import com.squareup.moshi.Moshi

interface MoshiComponent {
    fun moshi(): Moshi
}
