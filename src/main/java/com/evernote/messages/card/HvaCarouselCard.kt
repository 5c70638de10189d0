/*
 * Builds a message card view holding a swipeable pager with one fragment page per entry in
 * HvaCarouselData. Each page fragment is created from its position and the card's account. The
 * selected position is saved in Pref.HVA_CAROUSEL_POSITION on every page change and read back when
 * the view is built, so the carousel reopens on the last page seen. Each page shown, whether
 * restored or selected, sends a data-warehouse tracking event tagged with that page's card.
 */
package com.evernote.messages.card

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.evernote.Pref
import com.evernote.client.AppAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.GATracker
import com.evernote.messages.MessageCard
import com.evernote.messages.Messages
import com.evernote.ui.widget.LeftSwipeViewPager
import com.obnevio.everconnection.R

class HvaCarouselCard internal constructor(
    private val activity: Activity,
    account: AppAccount,
    card: Messages.Card
) : MessageCard(activity, account, card) {

  override fun getView(context: Context, accountInfo: AppAccountInfo, parent: ViewGroup): View {
    val container = (View.inflate(activity, R.layout.hva_carousel_container, null) as ViewGroup)
    val viewPager = container.findViewById<LeftSwipeViewPager>(R.id.hva_carousel_view_pager)
    // Pages come from a FragmentStatePagerAdapter on the activity's support fragment manager, so
    // the activity must be a FragmentActivity.
    val pagerAdapter = object : FragmentStatePagerAdapter((activity as FragmentActivity)
        .supportFragmentManager) {
      override fun getCount() = CAROUSEL_PAGES
      override fun getItem(position: Int): Fragment =
          HvaCarouselPageFragment.newInstance(position, mAccount)
    }

    viewPager.pageMargin = (activity as FragmentActivity).resources
        .getDimensionPixelSize(R.dimen.view_pager_margin)

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float,
          positionOffsetPixels: Int) {
      }

      override fun onPageSelected(position: Int) {
        // Swiping to page 2, for example, stores 2 and logs the desktop card's gaEventTag followed
        // by "View".
        Pref.HVA_CAROUSEL_POSITION.value = position
        val card = HvaCarouselData.getCard(position)
        GATracker.trackDataWarehouseEvent("split_test_action",
            "DRDNOTE_29043_HvaCarousel", "${card.gaEventTag}View")
      }

      override fun onPageScrollStateChanged(state: Int) {}
    })

    // With the limit equal to the page count, every page stays within the off-screen range of any
    // selected page.
    viewPager.offscreenPageLimit = CAROUSEL_PAGES
    viewPager.adapter = pagerAdapter

    val position = Pref.HVA_CAROUSEL_POSITION.value
    // A stored position of CAROUSEL_PAGES or more is ignored, leaving the pager on page 0 with no
    // event logged.
    if (position < CAROUSEL_PAGES) {
      val card = HvaCarouselData.getCard(position)
      GATracker.trackDataWarehouseEvent("split_test_action",
          "DRDNOTE_29043_HvaCarousel", "${card.gaEventTag}View")
      // Called after the adapter is attached; passing false jumps to the page without a scroll
      // animation.
      viewPager.setCurrentItem(position, false)
    }

    return container
  }

  companion object {
    /**
     * Read once when the companion is initialised; with the current list this is 5.
     */
    internal val CAROUSEL_PAGES = HvaCarouselData.getListSize()
  }
}
