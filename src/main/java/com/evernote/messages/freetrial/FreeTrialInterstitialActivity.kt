/*
 * Shows a full-screen free-trial offer and forwards user actions to
 * FreeTrialInterstitialViewModel, which a caching delegate creates on first access. It overrides
 * hooks of InterstitialActivity: layoutId picks the layout, initializeViewsAndFormatPrices builds
 * the feature list and wires the buttons, and updatePrices fills the price line. Experiment checks
 * decide whether the continue-with-basic link appears. They also decide whether purchase opens a
 * billing-cycle picker or sends a Purchase event directly, and which price text is shown.
 */
package com.evernote.messages.freetrial

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.evernote.Preferences
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.client.gtm.tests.BillingPresentationExperiment
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.edam.type.ServiceLevel
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialUiEvent
import com.evernote.util.TabletUtil
import com.obnevio.everconnection.R
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FreeTrialInterstitialActivity : InterstitialActivity() {

    // Creates the view model lazily and binds it to the activity lifecycle
    private val viewModelDelegate = object : ReadOnlyProperty<FragmentActivity, FreeTrialInterstitialViewModel> {

        // The cached instance makes sure the lifecycle observer is added only once; without it,
        // each read of viewModel would register another ObservableViewModelInstructor.
        private var instance: FreeTrialInterstitialViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FreeTrialInterstitialViewModel {
            if (instance == null) {
                // ViewModelProviders returns the view model already stored for this activity, or
                // uses factory to create one when none exists.
                val vm = ViewModelProviders.of(thisRef, factory)[FreeTrialInterstitialViewModel::class.java]

                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(vm))

                instance = vm
            }

            return instance!!
        }
    }

    override val viewModel: FreeTrialInterstitialViewModel by viewModelDelegate

    override fun initializeViewsAndFormatPrices() {
        // The trial length is inserted into the last feature through getBoldSpannableString, so
        // the list ends with the trial offer.
        val trialLen = getString(R.string.free_7_days)
        val features = arrayListOf<CharSequence>()
        features.add(getString(R.string.sync_devices))
        features.add(getString(R.string.upload_limit, Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PREMIUM)))
        features.add(getString(R.string.access_notebooks_offline))
        features.add(getBoldSpannableString(R.string.try_free_trial, trialLen))

        val featureContainer = findViewById<LinearLayout>(R.id.feature_list)
        val inflater = LayoutInflater.from(this)
        // Each feature is inflated as its own row and appended in the order added above.
        features.forEach { featureContainer.addView(prepareFeatureView(it, featureContainer, inflater)) }

        findViewById<Button>(R.id.start_free_trial_button).apply {
            setOnClickListener {
                purchase()
            }
        }

        // The close icon calls closeInterstitial directly; only the continue-with-basic link sends
        // a close event flagged for close-button tracking.
        findViewById<ImageView>(R.id.close).setOnClickListener {
            closeInterstitial()
        }

        // The link stays hidden unless the experiment enables it. Its click sets
        // trackCloseButtonClick, so the view model logs continue_with_basic before the usual
        // dismissal event.
        if (FreeTrialPlacementWithBasicExperiment.showContinueWithBasic()) {
            findViewById<TextView>(R.id.continue_with_basic).apply {
                setOnClickListener {
                    viewModel.accept(InterstitialUiEvent.CloseInterstitial(trackCloseButtonClick = true))
                }
                visibility = View.VISIBLE
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are held in portrait, either way up as the sensor allows; tablets keep any
        // orientation.
        if (!TabletUtil.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    fun prepareFeatureView(feature: CharSequence, featureContainer: LinearLayout, inflater: LayoutInflater): View =
        (inflater.inflate(R.layout.free_trials_feature_item, featureContainer, false) as TextView).apply {
            text = feature
        }

    override val layoutId: Int
        get() = R.layout.free_trials_modal_layout

    /**
     * When both billing cycles are on, the user picks one in subscriptionPickerDialog, labelled
     * for billing after the trial. Otherwise a Purchase event goes straight to the view model,
     * with isMonthlySubscription taken from showMonthly and trackCtaClick set, which is logged as
     * a start click.
     */
    fun purchase() {
        if (BillingPresentationExperiment.showAnnualAndMonthly()) {
            subscriptionPickerDialog.setBillingCycleText(R.string.select_billing_after_trial)
            showPurchaseDialog()
        } else {
            viewModel.accept(
                InterstitialUiEvent.Purchase(
                    isMonthlySubscription = BillingPresentationExperiment.showMonthly(),
                    trackCtaClick = true
                )
            )
        }
    }

    /**
     * Three cases apply. With monthly only, price_info shows the monthly price string. When
     * neither monthly nor both cycles apply, it shows the yearly price as a per-month amount. When
     * both apply, price_info is left untouched.
     */
    override fun updatePrices() {
        if (BillingPresentationExperiment.showMonthly()) {
            findViewById<TextView>(R.id.price_info).apply {
                visibility = View.VISIBLE
                text = getString(R.string.per_month_longer, monthlyPrice?.priceString)
            }
        } else if (!BillingPresentationExperiment.showAnnualAndMonthly()) {
            findViewById<TextView>(R.id.price_info).apply {
                visibility = View.VISIBLE
                text = getString(R.string.monthly_billed_annualy, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice))
            }
        }
    }
}
