/*
 * Shows an upgrade interstitial that takes one of two layouts, chosen by the state the view model
 * emits. After the base onCreate, a subscription to observeState sends SHOW_INTERSTITIAL to
 * initControlViews and SHOW_INTERSTITIAL_VARIANT to initExperimentalViews. Both layouts share one
 * layout file, and each method hides the other's button group. initializeViewsAndFormatPrices
 * fills the feature list and the per-month price row. In the condensed layout, purchase clicks go
 * back to the view model as Purchase events, and a caching delegate creates that view model once
 * and hands it to the base class.
 */
package com.evernote.ui.tiers.interstitial

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.evernote.Preferences
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.edam.type.ServiceLevel
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialState
import com.evernote.messages.InterstitialUiEvent
import com.obnevio.everconnection.R

import ext.io.reactivex.disposables.plusAssign

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Interstitial that lists premium features and lets users buy an upgrade.
 */
class NoTierInterstitialActivity : InterstitialActivity() {

    // Lazily created view model whose lifecycle is tied to this activity.
    private val noTierViewModel: NoTierInterstitialViewModel by object :
        ReadOnlyProperty<FragmentActivity, NoTierInterstitialViewModel> {
        // Holds the view model after the first read, so later reads return the same object.
        private var instance: NoTierInterstitialViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): NoTierInterstitialViewModel {
            if (instance == null) {
                // Runs only on the first read, so the lifecycle gets only one
                // ObservableViewModelInstructor observer for this view model.
                instance = ViewModelProviders.of(thisRef, factory)
                    .get(NoTierInterstitialViewModel::class.java)
                    .also { thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it)) }
            }
            return instance!!
        }
    }

    /**
     * Formats a two-line checkout label, enlarges its first line, and makes a click send a
     * Purchase event carrying the monthly flag to the view model.
     */
    fun fillCheckoutButton(
        button: Button,
        monthly: Boolean,
        @StringRes labelId: Int,
        price: String?,
        relativeSpanBeforeNewLine: Float
    ) {
        val buttonLabel = getString(labelId, price)
        val buttonText = SpannableString(buttonLabel).apply {
            // The span covers the text before the first newline; for a label such as "Monthly\n…",
            // indexOf returns 7, so characters 0 to 6 are scaled by relativeSpanBeforeNewLine.
            val newlineIndex = buttonLabel.indexOf('\n')
            setSpan(
                RelativeSizeSpan(relativeSpanBeforeNewLine),
                0,
                newlineIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        button.text = buttonText

        button.setOnClickListener {
            noTierViewModel.accept(InterstitialUiEvent.Purchase(monthly))
        }
    }

    /**
     * Gives the base class the same cached view model that the click handlers use.
     */
    override val viewModel: ObservableViewModel<InterstitialState, InterstitialUiEvent> get() {
        return noTierViewModel
    }

    override fun updatePrices() {
        // No-op.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base class must be set up first, because the subscription below reads viewModel and
        // adds to disposable.
        super.onCreate(savedInstanceState)

        //Add a listener for state changes so that you can react to them.
        disposable += viewModel.observeState().subscribe { state ->
            when (state.state) {
                // Any other state leaves the layout as it is.
                InterstitialState.State.SHOW_INTERSTITIAL_VARIANT -> initExperimentalViews()
                InterstitialState.State.SHOW_INTERSTITIAL -> initControlViews()
                else -> {
                    //do Nothing
                }
            }
        }
    }

    /**
     * Holds the views for both the control and the condensed layouts; the init methods hide
     * whichever group is not in use.
     */
    override val layoutId: Int = R.layout.activity_devices_upgrade_interstitial

    @SuppressLint("InlinedApi", "StringFormatInvalid")
    override fun initializeViewsAndFormatPrices() {
        // Each feature line is inflated into this container; bolded numbers come from the format
        // helper as the note below says.
        with(findViewById<LinearLayout>(R.id.description_container)) {

            //Note that some of these interstitial feature strings have a number. The number is bolded.
            //     If you update a string, make sure the format helper method works properly (i.e., the
            //     number should be picked up correctly).
            listOf(
                getBoldSpannableString(
                    R.string.no_tiers_monthly_uploads,
                    Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PREMIUM)
                ),
                getBoldSpannableString(
                    R.string.no_tiers_larger_notes,
                    Preferences.CachedPreference.getNoteSizeLimitAsString(
                        this@NoTierInterstitialActivity,
                        ServiceLevel.PREMIUM
                    )
                ),
                SpannableString(getString(R.string.no_tiers_offline_access))
            ).forEach {
                // Inflated with attachToRoot false so the row gets layout params from the
                // container, then added to it by addView.
                val listItem = layoutInflater.inflate(
                    R.layout.no_tiers_interstitial_feature_item,
                    this,
                    false
                ) as TextView

                listItem.text = it
                addView(listItem)
            }
        }

        // Use the yearly price for this dialog.
        val monthFromYearlyPrice = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)
        val perMonthPriceOfYearlyPrice = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)

        // The price row is shown only when a per-month price can be derived from the yearly price;
        // otherwise it is hidden but still takes up its space.
        if (monthFromYearlyPrice != null && perMonthPriceOfYearlyPrice != null) {
            //Show this view
            val fmtStringMonth = getString(R.string.no_tiers_month, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice))
            val priceMonthString = SpannableString(fmtStringMonth)

            // Locates the price inside the formatted sentence. For "$3.33/month" with price
            // "$3.33", the start is 0 and the end is 5.
            val priceStartIndex = fmtStringMonth.indexOf(monthFromYearlyPrice)
            val priceEndIndex = priceStartIndex + monthFromYearlyPrice.length

            priceMonthString
                .setSpan(
                    RelativeSizeSpan(1.8f), priceStartIndex, priceEndIndex,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )

            // Bolds everything after the price; in the example above that is characters 5 to 11,
            // "/month".
            priceMonthString.setSpan(StyleSpan(Typeface.BOLD), priceEndIndex, fmtStringMonth.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.price_per_month).visibility = View.VISIBLE
            findViewById<TextView>(R.id.price_per_month).text = priceMonthString
        } else {
            findViewById<TextView>(R.id.price_per_month).visibility = View.INVISIBLE
        }

        // These listeners are set again in initControlViews; a later setOnClickListener replaces
        // the earlier one.
        findViewById<Button>(R.id.continue_button).setOnClickListener { showPurchaseDialog() }
        findViewById<TextView>(R.id.cancel).setOnClickListener { closeInterstitial() }
    }

    /**
     * Control layout: hides the condensed buttons and the close icon, so cancel is the visible way
     * out.
     */
    fun initControlViews() {
        findViewById<Group>(R.id.simplified_button_container).visibility = View.GONE

        //Hide the close button.
        findViewById<ImageView>(R.id.close).visibility = View.INVISIBLE

        findViewById<Button>(R.id.continue_button).setOnClickListener { showPurchaseDialog() }
        findViewById<TextView>(R.id.cancel).setOnClickListener { closeInterstitial() }
    }

    /**
     * Condensed layout: hides the single continue button group and shows a savings line and
     * separate monthly and yearly checkout buttons.
     */
    fun initExperimentalViews() {
        findViewById<Group>(R.id.button_container).visibility = View.GONE

        //Set the savings text
        findViewById<TextView>(R.id.savings_text).text = getString(
            R.string.simplified_billing_savings,
            Price.getYearlySavings(monthlyPrice, yearlyPrice)
        )

        // In this layout the close icon closes the interstitial directly.
        findViewById<ImageView>(R.id.close).setOnClickListener { closeInterstitial() }

        // The monthly button shows the monthly price string, which is null when monthlyPrice is
        // null.
        fillCheckoutButton(
            findViewById(R.id.monthly_continue_button),
            true,
            R.string.simplified_billing_monthly_checkout_button,
            monthlyPrice?.priceString,
            1.4f
        )

        // The yearly button shows the yearly price divided per month and sends Purchase(false).
        fillCheckoutButton(
            findViewById(R.id.yearly_continue_button),
            false,
            R.string.simplified_billing_yearly_checkout_button,
            Price.getPerMonthPriceOfYearlyPrice(yearlyPrice),
            1.4f
        )
    }

    /**
     * Back first dismisses the subscription picker if it is open; only a second press closes the
     * interstitial.
     */
    override fun onBackPressed() {
        if (subscriptionPickerDialog.isShowing) {
            subscriptionPickerDialog.cancel()
        } else {
            closeInterstitial()
        }
    }
}
