/*
 * Declares an injected singleton experiment on free trial offers for tiers, backed by
 * FirebaseExperiment through the coordinator. Its exclusion rule reads the current account.
 * showMonthlyOffer and showYearlyOffer compare the inherited group against B_MONTHLY and
 * C_ANNUALLY.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.account.isPayingUser
import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.client.AppAccountManager
import com.evernote.util.TimeUtils
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TierFreeTrialExperiment @Inject constructor(
    firebaseExperimentCoordinator: FirebaseExperimentCoordinator,
    private val accountManager: AppAccountManager
) : FirebaseExperiment<TiersFreeTrialExperimentGroup>(firebaseExperimentCoordinator) {

    override val allGroups: List<TiersFreeTrialExperimentGroup> =
        TiersFreeTrialExperimentGroup.values().toList()

    override val experimentId: String = "DRDNOTE_30212_TiersFreeTrialExperiment"

    override val defaultGroup: TiersFreeTrialExperimentGroup get() =
        TiersFreeTrialExperimentGroup.A_CONTROL

    /**
     * Excludes the device when any one holds: the account is paying now, it is younger than
     * TimeUtils.daysToMillis(7), or it has paid before. Example: an account created three days ago
     * is below the threshold and excluded even if it never paid. At eight days old only payment
     * status decides.
     */
    override fun excludeDevice(): Boolean {
        val account = accountManager.account
        // Exclude paying users, accounts younger than seven days and users who have paid before
        return account.isPayingUser() ||
                System.currentTimeMillis() -
                    account.info().accountCreatedDate < TimeUtils.daysToMillis(
                    7
                ) || !account.info().hasNeverPaid()
    }

    /**
     * Both checks return false for A_CONTROL, and at most one is true because group holds a single
     * value.
     */
    fun showMonthlyOffer(): Boolean =
        group == TiersFreeTrialExperimentGroup.B_MONTHLY

    fun showYearlyOffer(): Boolean =
        group == TiersFreeTrialExperimentGroup.C_ANNUALLY


}
