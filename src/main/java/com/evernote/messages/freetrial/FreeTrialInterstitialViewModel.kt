/*
 * Turns the free-trial interstitial's state changes into split-test analytics events. An
 * InterstitialViewModelHelper, built from the UI event stream plus fixed strings and a flag,
 * supplies the event pipelines. onCreate subscribes to their merge until destroy, then observes
 * state and logs one or two events for each handled state.
 */
package com.evernote.messages.freetrial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.EventTracker
import com.evernote.messages.InterstitialState
import com.evernote.messages.InterstitialUiEvent
import com.evernote.messages.InterstitialViewModelHelper
import io.reactivex.Observable
import javax.inject.Inject

class FreeTrialInterstitialViewModel @Inject constructor(private val eventTracker: EventTracker) : ObservableViewModel<InterstitialState, InterstitialUiEvent>() {

    /**
     * The helper is created when the view model is constructed, taking uiEvents() before onCreate
     * subscribes to anything.
     */
    private val interstitialViewModelHelper = InterstitialViewModelHelper(uiEvents(),
        "premium_1mon_offer_001",
        "premium_1year_offer_001",
        false)

    override fun onCreate() {
        // Merging the helper's observables lets a single subscription, ended on destroy, drive all
        // of them.
        subscribeUntilDestroyed(Observable.merge(interstitialViewModelHelper.getUiEventsObservables()))
        observeState()
            .takeUntilDestroyed()
            .subscribe { state ->
                when (state.state) {
                    InterstitialState.State.SHOW_INTERSTITIAL -> {
                        eventTracker.trackFreeTrialInterstitialEvent("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_shown")
                    }

                    InterstitialState.State.PURCHASE -> {
                        // A direct purchase from the main button carries trackCtaClick and is
                        // logged as a start click. Any other purchase is logged under the
                        // billing-presentation action with the chosen subscription in the label; a
                        // null subscriptionInfo yields the label "null_selected".
                        if (state.trackingInfo.trackCtaClick) {
                            eventTracker.trackFreeTrialInterstitialEvent("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_start_clicked")
                        } else {
                            eventTracker.trackFreeTrialInterstitialEvent("DRDNOTE_27022_BillingPresentation", "${state.subscriptionInfo?.subscription}_selected")
                        }
                    }

                    InterstitialState.State.CLOSE_INTERSTITIAL -> {
                        // A close from the continue-with-basic link logs continue_with_basic
                        // first, then every close logs the dismissal, so that path produces two
                        // events.
                        if (state.trackingInfo.trackCloseButtonClick) {
                            eventTracker.trackFreeTrialInterstitialEvent("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "continue_with_basic")
                        }
                        eventTracker.trackFreeTrialInterstitialEvent("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_dismissed")
                    }
                    InterstitialState.State.SHOW_DIALOG -> {
                        // Opening the picker dialog is logged as a start click, the same label the
                        // direct-purchase path uses.
                        eventTracker.trackFreeTrialInterstitialEvent("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_start_clicked")
                    }

                    InterstitialState.State.CLOSE_DIALOG -> {
                        eventTracker.trackFreeTrialInterstitialEvent("DRDNOTE_27022_BillingPresentation", "cancel_clicked")
                    }

                    else -> {
                    }
                }
            }
    }

    companion object {
        @JvmStatic
        fun EventTracker.trackFreeTrialInterstitialEvent(action: String, label: String) {
            trackDataWarehouseEvent("split_test_action", action, label)
        }
    }
}
