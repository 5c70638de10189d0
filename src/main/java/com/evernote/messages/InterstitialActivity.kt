/*
 * Base screen for offering a subscription purchase: subclasses supply the layout, the view model
 * and the price formatting, while this class wires up billing and the subscription picker dialog.
 * Prices come first from the launching intent, then may be refreshed from the billing fragment's
 * price stream, which rebuilds the dialog. User actions become InterstitialUiEvent values sent to
 * the view model, and the states it emits drive the purchase, dialog and finish actions. Injection
 * must run in onCreate before offerCode or the billing fragment are used.
 */
package com.evernote.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider

import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.BillingUtil
import com.evernote.billing.prices.Price
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.tiers.SubscriptionPickerDialog
import com.obnevio.everconnection.R

import ext.io.reactivex.disposables.plusAssign

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

abstract class InterstitialActivity : BetterFragmentActivity() {

    /**
     * First assigned in onCreate, which onDestroy relies on. It is replaced by a new instance
     * whenever initializeSubscriptionPickerDialog runs again after billing prices load.
     */
    lateinit var subscriptionPickerDialog: SubscriptionPickerDialog
    var monthlyPrice: Price? = null
    var yearlyPrice: Price? = null
    private var billingFragment: BillingFragmentInterface? = null
    /**
     * Holds both the billing price subscription and the view-model state subscription. Both are
     * disposed together in onDestroy.
     */
    val disposable = CompositeDisposable()

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @Inject
    lateinit var offerCode: String

    abstract val layoutId: Int

    abstract val viewModel: ObservableViewModel<InterstitialState, InterstitialUiEvent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fills factory and offerCode. This must come before getBillingFragment, which reads
        // offerCode.
        Components.findAny(this, InterstitialActivityComponentCreator::class.java)
            .plusInterstitialActivityComponentCreator()
            .activity(this)
            .build()
            .inject(this)

        // Either price may be null here, so the first dialog built below shows only what the
        // intent supplied.
        monthlyPrice = intent.getMonthlyPrice()
        yearlyPrice = intent.getYearlyPrice()
        setContentView(layoutId)
        initializeViewsAndFormatPrices()
        initializeSubscriptionPickerDialog()

        billingFragment = BillingUtil.getBillingFragment(
            this,
            savedInstanceState,
            this.account,
            offerCode
        )

        // Price lookups run on the io scheduler and are delivered on the main thread. Both fields
        // are overwritten on every emission, but the dialog is rebuilt and updatePrices called
        // only when both the monthly and the yearly entry are present.
        billingFragment?.let {
            disposable += it.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { priceResultMap ->
                    monthlyPrice = priceResultMap["premium_1mon"] as Price?
                    yearlyPrice = priceResultMap["premium_1year"] as Price?

                    if (monthlyPrice != null && yearlyPrice != null) {
                        initializeSubscriptionPickerDialog()
                        updatePrices()
                    }
                }
        }

        // There is no observeOn here, so these handlers run on whatever thread the view model
        // emits on.
        disposable += viewModel.observeState()
            .subscribe { state ->
                when (state.state) {
                    // Both interstitial display states need no action from this class.
                    InterstitialState.State.SHOW_INTERSTITIAL -> Unit
                    InterstitialState.State.SHOW_INTERSTITIAL_VARIANT -> Unit
                    // The sku is null when the state carries no subscriptionInfo.
                    InterstitialState.State.PURCHASE -> billingFragment?.purchaseItem(
                        state.subscriptionInfo?.sku, this
                    )
                    InterstitialState.State.CLOSE_INTERSTITIAL -> finish()
                    InterstitialState.State.SHOW_DIALOG -> subscriptionPickerDialog.show(this)
                    InterstitialState.State.CLOSE_DIALOG -> subscriptionPickerDialog.cancel()
                }
            }
    }

    abstract fun initializeViewsAndFormatPrices()

    abstract fun updatePrices()

    override fun isPinLockable(): Boolean = true

    /**
     * Sent on every resume, not only the first, and before super.onResume.
     */
    override fun onResume() {
        viewModel.accept(InterstitialUiEvent.ShowInterstitial)
        super.onResume()
    }

    override fun onDestroy() {
        disposable.dispose()
        subscriptionPickerDialog.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        billingFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Formats the resource with value and bolds its first occurrence. For example, "Try 7 days
     * free" with value "7 days" gives start 4 and end 10.
     */
    fun getBoldSpannableString(@StringRes stringRes: Int, value: String): SpannableString {
        val trialText = getString(stringRes, value)
        val trialTextSS = SpannableString(trialText)
        val startBoldIndex = trialTextSS.indexOf(value)
        val endBoldIndex = startBoldIndex + value.length
        trialTextSS.setSpan(
            StyleSpan(android.graphics.Typeface.BOLD),
            startBoldIndex,
            endBoldIndex,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return trialTextSS
    }

    fun initializeSubscriptionPickerDialog() {
        subscriptionPickerDialog = SubscriptionPickerDialog(
            this,
            ServiceLevel.PREMIUM,
            monthlyPrice,
            yearlyPrice
        ).also {
            // cancelSelected calls cancel(), which fires the cancel listener below and reports
            // CloseDialog. nextSelected uses dismiss(), which does not fire that listener, so only
            // the Purchase event reaches the view model.
            it.setSubscriptionPickerListener(object : SubscriptionPickerDialog.SubscriptionPickerListener {
                override fun cancelSelected() {
                    it.cancel()
                }

                override fun nextSelected(selectedPrice: Price, isMonthly: Boolean) {
                    it.dismiss()
                    purchaseItem(isMonthly)
                }
            })

            it.setOnCancelListener { viewModel.accept(InterstitialUiEvent.CloseDialog) }
            it.setBillingCycleText(getString(R.string.device_limit_subscription_picker_dialog_copy))
        }
    }

    /**
     * Nothing is bought here. Billing runs only when the view model emits a PURCHASE state.
     */
    fun purchaseItem(isMonthly: Boolean) = viewModel.accept(InterstitialUiEvent.Purchase(isMonthly))

    fun showPurchaseDialog() = viewModel.accept(InterstitialUiEvent.ShowDialog)

    fun closeInterstitial() = viewModel.accept(InterstitialUiEvent.CloseInterstitial())

    companion object {
        // Builds a launch intent for the concrete subclass cls. When the prices are omitted, the
        // screen waits for the billing fragment to supply them.
        @JvmStatic
        fun intent(
            context: Context,
            cls: Class<*>,
            offerCode: String,
            monthlyPrice: Price? = null,
            yearlyPrice: Price? = null
        ) = Intent(context, cls).apply {
            setOfferCode(offerCode)
            setMonthlyPrice(monthlyPrice)
            setYearlyPrice(yearlyPrice)
        }
    }
}
