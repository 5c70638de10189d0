/*
 * User actions on the interstitial; the view model helper turns each kind into one matching
 * InterstitialState.
 */
package com.evernote.messages

sealed class InterstitialUiEvent {

    object ShowInterstitial : InterstitialUiEvent()
    /**
     * The flags pick the monthly or yearly SKU and CTA tracking.
     */
    data class Purchase(
        val isMonthlySubscription: Boolean,
        val trackCtaClick: Boolean = false
    ) : InterstitialUiEvent()

    data class CloseInterstitial(val trackCloseButtonClick: Boolean = false) : InterstitialUiEvent()
    object ShowDialog : InterstitialUiEvent()
    object CloseDialog : InterstitialUiEvent()
}
