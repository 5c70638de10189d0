/*
 * Turns user actions from the carousel view into an outcome state and reacts to each state with
 * tracking and, on close, card dismissal. Events from the attached view go into a relay, are
 * mapped to HvaCarouselState values and folded so a final state is kept. The result is published
 * through a behavior relay that replays the latest state. Events sent before onCreate wires this
 * pipeline are lost, since the relay keeps none.
 */
package com.evernote.messages.card

import com.evernote.Pref
import com.evernote.client.AppAccount
import com.evernote.client.tracker.EventTracker
import com.evernote.messages.MessageManager
import com.evernote.messages.Messages
import com.evernote.ui.ObservablePresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import ext.io.reactivex.disposables.plusAssign
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import javax.inject.Named

class HvaCarouselPresenter @Inject constructor(
    private val account: AppAccount,
    private val messageManager: MessageManager,
    @Named("REINTRODUCE_CARDS_DURATION") private val reintroduceCardsPref: Pref.TimePref,
    private val tracker: EventTracker
) : ObservablePresenter<HvaCarouselState, HvaCarouselUiEvent, HvaCarouselView>() {

    /**
     * Replays the latest state to each new subscriber, so a late observer still sees an accepted
     * or closed outcome.
     */
    private val stateRelay = BehaviorRelay.create<HvaCarouselState>()
    override fun observeState(): Observable<HvaCarouselState> = stateRelay

    /**
     * Holds no events: an event reaches only the subscriptions present when it arrives.
     */
    private val uiEventRelay = PublishRelay.create<HvaCarouselUiEvent>()
    /**
     * Recreated on each attach; detach disposes only the view subscription, not the pipeline built
     * in onCreate.
     */
    private lateinit var viewDisposable: CompositeDisposable

    override fun onCreate() {
        super.onCreate()

        // Only the first Accept and the first Next are taken, while Close is unlimited; after a
        // final state the fold below keeps returning that state.
        val acceptedEvent = uiEventRelay
            .ofType(HvaCarouselUiEvent.Accept::class.java)
            .take(1)
            .map { HvaCarouselState(HvaCarouselState.State.ACCEPTED, it.card, it.position) }

        val closedEvent = uiEventRelay
            .ofType(HvaCarouselUiEvent.Close::class.java)
            .map { HvaCarouselState(HvaCarouselState.State.CLOSED, it.card, it.position) }

        val transitionEvent = uiEventRelay
            .ofType(HvaCarouselUiEvent.Next::class.java)
            .take(1)
            .map { HvaCarouselState(HvaCarouselState.State.TRANSITION, it.card, it.position) }

        // Once a final state is reached, it sticks
        Observable.merge(acceptedEvent, closedEvent, transitionEvent)
            .scan { accumulator, next -> if (accumulator.state.finalState) accumulator else next }
            .distinctUntilChanged()
            .subscribe(stateRelay)

        // After ACCEPTED or CLOSED, later events re-emit the same value and distinctUntilChanged
        // drops it, so no further tracking or dismissal runs.
        observeState().subscribe { state ->
            when (state.state) {
                HvaCarouselState.State.ACCEPTED -> {
                    // The tracked label is the card's tag plus a suffix: CTA here, Closed and Next
                    // below.
                    tracker.trackDataWarehouseEvent(
                        "split_test_action",
                        "DRDNOTE_29043_HvaCarousel",
                        state.card.gaEventTag + "CTA"
                    )
                }
                HvaCarouselState.State.CLOSED -> {
                    // A stored reintroduce time is cleared and the carousel dismissed whatever the
                    // position.
                    if (reintroduceCardsPref.exists()) {
                        reintroduceCardsPref.clear()
                        dismissCardCarousel()
                    }
                    // Closing any card but the first also dismisses, so both checks can run;
                    // closing at position 0 with no stored time only tracks.
                    if (state.position != 0) {
                        dismissCardCarousel()
                    }
                    tracker.trackDataWarehouseEvent(
                        "split_test_action",
                        "DRDNOTE_29043_HvaCarousel",
                        state.card.gaEventTag + "Closed"
                    )
                }
                HvaCarouselState.State.TRANSITION -> {
                    tracker.trackDataWarehouseEvent(
                        "split_test_action",
                        "DRDNOTE_29043_HvaCarousel",
                        state.card.gaEventTag + "Next"
                    )
                }
            }
        }
    }

    override fun onDetachView() {
        viewDisposable.dispose()
        super.onDetachView()
    }

    override fun onAttachView(view: HvaCarouselView) {
        super.onAttachView(view)
        viewDisposable = CompositeDisposable()
        // Every view event is pushed into uiEventRelay, feeding the pipeline from onCreate.
        viewDisposable += view.observeUiEvents().subscribe(uiEventRelay)
    }

    /**
     * Always acts on the intro card, whichever card was closed: dismisses it for this account and
     * marks it BLOCKED.
     */
    fun dismissCardCarousel() {
        val introCard = Messages.Card.HVA_CAROUSEL_INTRO_CARD
        messageManager.apply {
            dismissCard(account, introCard)
            setMessageState(introCard, Messages.State.BLOCKED)
        }
    }
}
