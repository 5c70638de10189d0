/*
 * Turns interstitial states into data warehouse events and wires up the shared interstitial
 * helper. At construction, the helper gets this view model's UI events, the monthly and yearly
 * product IDs and the experiment flag. So the variant is fixed for the life of the view model. In
 * onCreate, the helper's event streams and a state subscription are both kept alive until the view
 * model is destroyed. Each event is sent under the upgrade_basic category with offerCode as its
 * label.
 */
package com.evernote.ui.tiers.interstitial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.EventTracker
import com.evernote.messages.InterstitialState
import com.evernote.messages.InterstitialUiEvent
import com.evernote.messages.InterstitialViewModelHelper

import io.reactivex.Observable

import javax.inject.Inject

/**
 * Product IDs passed to the helper for the monthly and yearly purchase options.
 */
private const val PREMIUM_ONE_MONTH = "premium_1mon"
private const val PREMIUM_ONE_YEAR = "premium_1year"
/**
 * Category for every event this view model tracks.
 */
private const val BILLING_CONTEXT_NO_TIERS_INTERSTITIAL = "upgrade_basic"

/**
 * View model for the no tiers interstitial
 */
class NoTierInterstitialViewModel @Inject constructor(
    private val eventTracker: EventTracker,
    private val offerCode: String,
    private val experiment: SimplifiedNoTiersBillingPickerExperiment
) :
    ObservableViewModel<InterstitialState, InterstitialUiEvent>() {

    /**
     * Built as a field initializer, so it reads isExperimentalVariant once, when the view model is
     * constructed.
     */
    private val interstitialViewModelHelper = InterstitialViewModelHelper(
        uiEvents(),
        PREMIUM_ONE_MONTH,
        PREMIUM_ONE_YEAR,
        experiment.isExperimentalVariant
    )

    override fun onCreate() {
        //Subscribe the helper's ui event streams until this view model is destroyed.
        subscribeUntilDestroyed(Observable.merge(interstitialViewModelHelper.getUiEventsObservables()))

        // Both show states log the same action, so the layout variant is not part of the event
        // name.
        takeUntilDestroyed(observeState()).subscribe { state ->
            when (state.state) {
                InterstitialState.State.SHOW_INTERSTITIAL ->
                    eventTracker.trackNoTierInterstitialEvent("${EventActionVerb("saw").value}_device_interstitial", offerCode)
                InterstitialState.State.SHOW_INTERSTITIAL_VARIANT ->
                    eventTracker.trackNoTierInterstitialEvent("${EventActionVerb("saw").value}_device_interstitial", offerCode)
                // The action includes the chosen subscription; a null subscriptionInfo appears in
                // the string as "null".
                InterstitialState.State.PURCHASE ->
                    eventTracker.trackNoTierInterstitialEvent("selected_premium_${state.subscriptionInfo?.subscription}", offerCode)
                InterstitialState.State.CLOSE_INTERSTITIAL ->
                    eventTracker.trackNoTierInterstitialEvent("${EventActionVerb("cancel").value}_device_interstitial", offerCode)
                // Opening the picker logs two events in order: continuing from the interstitial,
                // then seeing the picker.
                InterstitialState.State.SHOW_DIALOG -> {
                    eventTracker.trackNoTierInterstitialEvent("${EventActionVerb("continue").value}_device_interstitial", offerCode)
                    eventTracker.trackNoTierInterstitialEvent("saw_picker", offerCode)
                }
                InterstitialState.State.CLOSE_DIALOG ->
                    eventTracker.trackNoTierInterstitialEvent("cancel_picker", offerCode)
                else -> {
                    //do nothing
                }
            }
        }
    }

    //Convenience for tracking interstitial events.
    fun EventTracker.trackNoTierInterstitialEvent(action: String, label: String) {
        // Uses the receiver's trackDataWarehouseEvent, so it can be called on any EventTracker
        // from inside this class.
        trackDataWarehouseEvent(
            BILLING_CONTEXT_NO_TIERS_INTERSTITIAL,
            action,
            label
        )
    }
}
