/*
 * Component interface whose inject call fills the provider's injected fields.
 */
package com.evernote.android.permission.sharing

internal interface SharingContentProviderComponent {

    fun inject(sharingContentProvider: SharingContentProvider)
}
