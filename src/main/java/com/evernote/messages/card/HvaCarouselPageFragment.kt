/*
 * Shows one page of a card carousel inside a host ViewPager and reports taps as UI events to a
 * presenter. newInstance packs the page position and account into arguments, and onCreate injects
 * the presenter and reads the position back. onCreateView fills the page from HvaCarouselData and
 * wires its buttons to uiEventRelay. Between onStart and onStop, presenter states drive a
 * fake-drag scroll to the next page, a card action or a dialog. cardConsumed lets only the first
 * of these fire, and the state saver keeps that flag across recreation.
 */
package com.evernote.messages.card

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.evernote.Pref
import com.evernote.android.account.Account
import com.evernote.android.account.putAccount
import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.state.State
import com.evernote.messages.MessageManager
import com.evernote.messages.Messages
import com.evernote.ui.ObservableFragment
import com.evernote.ui.StandardDialogActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.widget.LeftSwipeViewPager
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.everconnection.R

import ext.io.reactivex.disposables.plusAssign

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class HvaCarouselPageFragment : ObservableFragment<HvaCarouselState, HvaCarouselUiEvent, HvaCarouselPresenter, HvaCarouselView>(), HvaCarouselView {

    companion object {

        /**
         * Arguments key for the page index that onCreate reads back.
         */
        const val VIEW_PAGER_POSITION = "VIEW_PAGER_POSITION"

        /**
         * @param viewPagerPosition View Pager page's position
         *
         * @return a new instance of the HvaCarouselPageFragment
         */

        fun newInstance(viewPagerPosition: Int, account: Account): HvaCarouselPageFragment {

            val hvaCarouselPageFragment = HvaCarouselPageFragment()
            hvaCarouselPageFragment.arguments = Bundle().apply {
                putInt(VIEW_PAGER_POSITION, viewPagerPosition)
                putAccount(account)
            }

            return hvaCarouselPageFragment
        }
    }

    @Inject lateinit var lazyPresenter: dagger.Lazy<HvaCarouselPresenter>

    /**
     * Only ever set to true here, so once one state has been handled, every later TRANSITION,
     * ACCEPTED or CLOSED state is ignored by this page.
     */
    @State var cardConsumed = false

    private var currentFragmentPosition = 0
    private lateinit var mViewPager: LeftSwipeViewPager
    /**
     * The presenter reads taps through observeUiEvents; a PublishRelay drops events sent while
     * nothing is subscribed.
     */
    val uiEventRelay: PublishRelay<HvaCarouselUiEvent> = PublishRelay.create<HvaCarouselUiEvent>()

    private lateinit var cardActionsUtil: CardActionsUtil
    private lateinit var disposable: CompositeDisposable

    override fun getDialogId(): Int = 0

    override fun observeUiEvents(): Observable<HvaCarouselUiEvent> = uiEventRelay

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before anything calls providePresenter, since reading the lateinit
        // lazyPresenter earlier would throw.
        Components.findAny(this, HvaCarouselPageFragmentComponentCreator::class.java).plusHvaCarouselPageFragmentComponent().apply {
            inject(this@HvaCarouselPageFragment)
        }

        super.onCreate(savedInstanceState)

        // Throws if the fragment was not built through newInstance and so has no arguments.
        currentFragmentPosition = arguments!!.getInt(VIEW_PAGER_POSITION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a parent there is no pager to look up, so no view is made.
        if (container == null) {
            return null
        }

        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = View.inflate(mActivity, R.layout.hva_carousel_page_fragment, null)

        // The pager is looked up in the parent container, not in rootView, because this page sits
        // inside the pager that animatePageTransition scrolls.
        mViewPager = container.findViewById(R.id.hva_carousel_view_pager)
        cardActionsUtil = CardActionsUtil(this.activity!!, this.account)

        val title = rootView.findViewById<TextView>(R.id.title)
        val body = rootView.findViewById<TextView>(R.id.body)
        val actionText = rootView.findViewById<TextView>(R.id.action_text)

        // The page index picks which card's title, body, icon and action text are shown.
        val hvaCarouselData: Messages.Card = HvaCarouselData.getCard(currentFragmentPosition)

        title.text = getString(hvaCarouselData.title)
        body.text = getString(hvaCarouselData.body)
        rootView.findViewById<ImageView>(R.id.icon).setImageResource(hvaCarouselData.icon)
        actionText.text = getString(hvaCarouselData.actionTextId)
        actionText.setOnClickListener {
            uiEventRelay.accept(HvaCarouselUiEvent.Accept(hvaCarouselData, currentFragmentPosition))
        }

        val closeButton = rootView.findViewById<ImageView>(R.id.close_button)
        closeButton.setOnClickListener { uiEventRelay.accept(HvaCarouselUiEvent.Close(hvaCarouselData, currentFragmentPosition)) }

        val nextArrow = rootView.findViewById<ImageView>(R.id.next_arrow)
        nextArrow.setOnClickListener { uiEventRelay.accept(HvaCarouselUiEvent.Next(hvaCarouselData, currentFragmentPosition)) }

        val cardCount = rootView.findViewById<TextView>(R.id.card_count)
        // Shows the index against CAROUSEL_PAGES - 1; with CAROUSEL_PAGES of 5, page 2 reads 2 of
        // 4, so the intro page at index 0 is not counted.
        cardCount.text = getString(R.string.card_count, currentFragmentPosition, HvaCarouselCard.CAROUSEL_PAGES - 1)

        if(isFirstItem()) {
            cardCount.visibility = View.INVISIBLE
        }

        when {
            (isFirstItem() || isLastItem()) -> {
                // The first and last pages offer only the close button, and every middle page
                // offers only the next arrow.
                closeButton.visibility = View.VISIBLE
                nextArrow.visibility = View.INVISIBLE
            }
            else -> {
                closeButton.visibility = View.INVISIBLE
                nextArrow.visibility = View.VISIBLE
            }
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()

        // A fresh CompositeDisposable is needed on each start, because the one disposed in onStop
        // would at once dispose anything added to it.
        disposable = CompositeDisposable()
        // States are handled on the main thread because they scroll the pager and start
        // activities.
        disposable += presenter.observeState().observeOn(AndroidSchedulers.mainThread()).subscribe {
            when(it.state) {
                HvaCarouselState.State.TRANSITION -> {
                    if(!cardConsumed) {
                        cardConsumed = true
                        animatePageTransition(mViewPager)
                    }
                }
                HvaCarouselState.State.ACCEPTED -> {
                    if(!cardConsumed) {
                        cardConsumed = true

                        // The last page has no page after it, so it runs only the card action
                        // without scrolling.
                        if (it.position != HvaCarouselCard.CAROUSEL_PAGES - 1){
                            animatePageTransition(mViewPager)
                        }
                        doCardAction(it.card)
                    }
                }
                HvaCarouselState.State.CLOSED -> {
                    // Only a close on the intro page at index 0 opens the dialog, and only while
                    // REINTRODUCE_CARDS_DURATION is unset.
                    if(it.position == 0 && !Pref.REINTRODUCE_CARDS_DURATION.exists() && !cardConsumed) {
                        cardConsumed = true

                        Intent(context, StandardDialogActivity::class.java).apply {
                            // Needed because the activity is started from the fragment's context,
                            // not through an Activity call.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            putExtra("MESSAGE_TYPE", 7)
                            context?.startActivity(this)
                        }

                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onStop() {
        // Disposing here stops state handling while the page is not visible.
        disposable.dispose()

        super.onStop()
    }

    /**
     * The first get() builds the presenter; later calls return the same instance.
     */
    override fun providePresenter(): HvaCarouselPresenter = lazyPresenter.get()

    fun isFirstItem() = currentFragmentPosition == 0

    fun isLastItem() = currentFragmentPosition == HvaCarouselCard.CAROUSEL_PAGES - 1

    override fun getFragmentName() = "HvaCarouselPageFragment"




    /**
     * Animate carousel page transition
     *
     * @param viewPager view pager to scroll to the next page
     */

    fun animatePageTransition(viewPager: LeftSwipeViewPager) {
        // Animates the drag distance from 0 to the page width minus left padding, which is one
        // full page of scroll.
        ValueAnimator.ofInt(0, viewPager.width - viewPager.paddingLeft).apply {
            addListener( object : Animator.AnimatorListener {
                // Do nothing.
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // Ending the fake drag lets the pager settle on the nearest page, whether the
                    // animation finished or was cancelled.
                    if (viewPager.isFakeDragging) {
                        viewPager.endFakeDrag()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    if (viewPager.isFakeDragging) {
                        viewPager.endFakeDrag()
                    }
                }

                // Do nothing.
                override fun onAnimationStart(animation: Animator) {
                }
            })

            interpolator = AccelerateDecelerateInterpolator()

            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                // Holds the last animated value for this run; it starts at 0 to match the
                // animator's start value.
                private var mPrevDragPosition: Int = 0

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (viewPager.isFakeDragging && viewPager.isSwipeEnabled) {
                        val dragPosition = animation.animatedValue as Int
                        // Only the change since the last frame is dragged: values 0, 120, 300 give
                        // drags of 120 and then 180.
                        val dragOffset = dragPosition - mPrevDragPosition
                        mPrevDragPosition = dragPosition
                        // Negative because dragging content to the left moves the pager forward.
                        viewPager.fakeDragBy(-dragOffset.toFloat())
                    }
                }
            })

            duration = 500
            // The fake drag must begin before start(), or the update listener's isFakeDragging
            // check would skip every frame.
            viewPager.beginFakeDrag()
            start()
        }
    }

    /**
     * Runs the action tied to the accepted card; cards not listed do nothing.
     */
    fun doCardAction(card: Messages.Card) {
        when (card) {
            Messages.Card.HVA_CAROUSEL_PHOTOS_LIBRARY_CARD -> cardActionsUtil.handleCameraAttachmentAction(NoteType.ATTACHMENT, R.string.skittle_tutorial_description_library)
            Messages.Card.HVA_CAROUSEL_DESKTOP_CARD -> cardActionsUtil.handleDesktopAction()
            Messages.Card.HVA_CAROUSEL_CAMERA_CARD -> cardActionsUtil.handleCameraAttachmentAction(NoteType.CAMERA, R.string.skittle_tutorial_description_camera)
            Messages.Card.HVA_CAROUSEL_CLIP_CARD -> {
                cardActionsUtil.handleClipperAction()
                // Accepting the clip card also dismisses the intro card for this account and
                // blocks it.
                MessageManager.getInstance().dismissCard(account, Messages.Card.HVA_CAROUSEL_INTRO_CARD)
                MessageManager.getInstance().setMessageState(Messages.Card.HVA_CAROUSEL_INTRO_CARD, Messages.State.BLOCKED)
            }
            else -> {}
        }
    }
}
