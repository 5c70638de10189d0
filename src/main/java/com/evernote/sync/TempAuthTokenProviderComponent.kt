/*
 * Exposes the account-scoped TempAuthTokenProvider to code holding this component.
 */
package com.evernote.sync

interface TempAuthTokenProviderComponent {
    fun tempAuthTokenProvider(): TempAuthTokenProvider
}
