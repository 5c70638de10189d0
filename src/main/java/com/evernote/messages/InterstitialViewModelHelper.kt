/*
 * Splits one stream of interstitial UI events by type into five observables, each mapping its
 * event to an InterstitialState. A show request yields the standard or variant screen once, a
 * purchase attaches plan and SKU details, and closes carry tracking flags. Nothing is merged here,
 * so the caller combines and subscribes to the returned list.
 */
package com.evernote.messages

import io.reactivex.Observable

class InterstitialViewModelHelper(
    private val uiEvents: Observable<InterstitialUiEvent>, private val monthlySku: String,
    private val yearlySku: String, private val experimentalVariant: Boolean = false
) {

    /**
     * true gives ("mo", monthlySku); false gives ("yr", yearlySku).
     */
    private fun getSubscriptionInfo(isMonthly: Boolean): SubscriptionInfo {
        val subscription: String
        val sku: String
        if (isMonthly) {
            sku = monthlySku
            subscription = "mo"
        } else {
            subscription = "yr"
            sku = yearlySku
        }
        return SubscriptionInfo(subscription, sku)

    }

    /**
     * Each returned stream filters the same uiEvents source, so one event reaches exactly one
     * stream.
     */
    fun getUiEventsObservables(): List<Observable<InterstitialState>> {

        return listOf(
            uiEvents
                .ofType(InterstitialUiEvent.ShowInterstitial::class.java)
                // Only the first show request produces a state
                .take(1)
                .map {
                    // The constructor flag alone decides between the standard and variant screen.
                    if (experimentalVariant) {
                        InterstitialState(InterstitialState.State.SHOW_INTERSTITIAL_VARIANT)
                    } else {
                        InterstitialState(InterstitialState.State.SHOW_INTERSTITIAL)
                    }
                },
            uiEvents
                .ofType(InterstitialUiEvent.Purchase::class.java)
                .map {
                    // The CTA-click flag is forwarded; close-button tracking stays false.
                    InterstitialState(
                        InterstitialState.State.PURCHASE,
                        subscriptionInfo = getSubscriptionInfo(it.isMonthlySubscription),
                        trackingInfo = TrackingInfo(it.trackCtaClick)
                    )
                },
            uiEvents
                .ofType(InterstitialUiEvent.CloseInterstitial::class.java)
                .map {
                    // No subscription info; only the close-button flag is copied, and CTA tracking
                    // stays false.
                    InterstitialState(
                        InterstitialState.State.CLOSE_INTERSTITIAL,
                        trackingInfo = TrackingInfo(trackCloseButtonClick = it.trackCloseButtonClick)
                    )
                },
            uiEvents
                .ofType(InterstitialUiEvent.ShowDialog::class.java)
                .map {
                    InterstitialState(InterstitialState.State.SHOW_DIALOG)
                },
            uiEvents
                .ofType(InterstitialUiEvent.CloseDialog::class.java)
                .map {
                    InterstitialState(InterstitialState.State.CLOSE_DIALOG)
                }
        )
    }
}
