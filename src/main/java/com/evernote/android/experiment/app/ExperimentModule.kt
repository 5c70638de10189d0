/*
 * Dagger module that contributes each listed experiment to one multibound set of Experiment<out
 * ExperimentGroup>, and also pulls in BaseExperimentModule's bindings. Every provider is @IntoSet
 * and simply returns its injected experiment, widened to the shared element type, so all of them
 * end up in the same set. @JvmStatic lets Dagger call these methods statically on the Kotlin
 * object. Adding an experiment means adding one more provider of this shape.
 */
package com.evernote.android.experiment.app

import com.evernote.android.experiment.BaseExperimentModule
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.gtm.tests.BusinessCardWithFreeTrialExperiment
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment
import com.evernote.client.gtm.tests.TierFreeTrialExperiment
import com.evernote.client.gtm.tests.TierPickerSavingsTextColorExperiment
import com.evernote.ui.tiers.interstitial.SimplifiedNoTiersBillingPickerExperiment

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet

/**
 * A module that supplies [Experiment]s
 */
@Module(includes = [BaseExperimentModule::class])
object ExperimentModule {

    // Provide the business card choice experiment

    @IntoSet
    @Provides
    @JvmStatic
    fun provideBusinessCardChoiceScreenExperiment(
        experiment: BusinessCardWithFreeTrialExperiment
    ): Experiment<out ExperimentGroup> = experiment

    // Provide the offline notebook experiments

    @IntoSet
    @Provides
    @JvmStatic
    fun provideOfflineNotebookFreeTrialExperiment(
        experiment: OfflineNotebookFreeTrialExperiment
    ): Experiment<out ExperimentGroup> = experiment

    @IntoSet
    @Provides
    @JvmStatic
    fun provideOfflineNotebookHeadlineExperiment(
        experiment: OfflineNotebookHeadlineExperiment
    ): Experiment<out ExperimentGroup> = experiment

    // Provide the tier picker experiments

    @IntoSet
    @Provides
    @JvmStatic
    fun provideSimplifiedNoTiersBillingPickerExperiment(
        experiment: SimplifiedNoTiersBillingPickerExperiment
    ): Experiment<out ExperimentGroup> = experiment

    /**
     * The declared return type decides which set this joins; a narrower return type would bind
     * into a different set.
     */
    @IntoSet
    @Provides
    @JvmStatic
    fun provideTierPickerSavingsTextColorExperiment(
        experiment: TierPickerSavingsTextColorExperiment
    ): Experiment<out ExperimentGroup> = experiment

    // Provide the all tiers free trial experiment
    @IntoSet
    @Provides
    @JvmStatic
    fun provideTierFreeTrialExperiment(
        experiment: TierFreeTrialExperiment
    ): Experiment<out ExperimentGroup> = experiment
}
