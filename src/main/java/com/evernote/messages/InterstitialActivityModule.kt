/*
 * Dagger module for the interstitial subcomponent. It places each of the two interstitial view
 * model classes into a ViewModel map keyed by class, and provides the offer code read from the
 * bound activity's launch intent. It also pulls in ViewModelFactoryModule.
 */
package com.evernote.messages

import androidx.lifecycle.ViewModel

import com.evernote.android.arch.mvvm.dagger.ViewModelFactoryModule
import com.evernote.android.arch.mvvm.dagger.ViewModelKey
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

@Module(
    includes = [
        ViewModelFactoryModule::class
    ]
)
abstract class InterstitialActivityModule {

    /**
     * Each binding adds one map entry keyed by the view model class, so the two keys must stay
     * distinct.
     */
    @Binds
    @IntoMap
    @ViewModelKey(NoTierInterstitialViewModel::class)
    abstract fun bindNoTierInterstitialViewModel(noTierinterstitialViewModel: NoTierInterstitialViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FreeTrialInterstitialViewModel::class)
    abstract fun bindFreeTrialInterstitialViewModel(freeTrialinterstitialViewModel: FreeTrialInterstitialViewModel): ViewModel

    @Module
    companion object {

        /**
         * This is an unqualified String binding, so its value is what gets injected into the
         * activity's offerCode field.
         */
        @JvmStatic
        @Provides
        fun provideOfferCode(activity: InterstitialActivity): String = requireNotNull(activity.intent.getOfferCode())
    }
}
