/*
 * Dagger subcomponent whose only job is injecting dependencies into ClaimContactUriBrokerActivity.
 */
package com.evernote.messaging

import dagger.Subcomponent

@Subcomponent
interface ClaimContactUriBrokerComponent {
    fun inject(claimContactUriBrokerActivity: ClaimContactUriBrokerActivity)
}
