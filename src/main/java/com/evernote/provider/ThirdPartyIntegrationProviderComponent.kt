/*
 * Contract through which a per-account component injects ThirdPartyIntegrationProvider fields.
 */
package com.evernote.provider

interface ThirdPartyIntegrationProviderComponent {
    fun inject(thirdPartyIntegrationProvider: ThirdPartyIntegrationProvider)
}
