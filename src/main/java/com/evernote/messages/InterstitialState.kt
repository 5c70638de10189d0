/*
 * Says what the interstitial should do next, with optional purchase details and click-tracking
 * flags.
 */
package com.evernote.messages

data class InterstitialState(
    val state: State,
    val subscriptionInfo: SubscriptionInfo? = null,
    val trackingInfo: TrackingInfo = TrackingInfo()
) {

    enum class State {
        SHOW_INTERSTITIAL, SHOW_INTERSTITIAL_VARIANT, PURCHASE, CLOSE_INTERSTITIAL, SHOW_DIALOG, CLOSE_DIALOG
    }
}
