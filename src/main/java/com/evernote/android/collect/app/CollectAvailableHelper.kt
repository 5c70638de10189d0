package com.evernote.android.collect.app

import com.evernote.android.arch.releasetype.ReleaseType
import java.util.concurrent.TimeUnit

/**
 * Decides whether Collect is available for the current user, and if not, why.
 */
interface CollectAvailableHelper {
    val onboardingDelay: Long
    fun isCollectAvailable(): Boolean
    val userNotEligibleReason: UserNotEligibleReason?

    companion object {
        // One millisecond, so nearly any account passes the account-age check.
        const val shortOnboardingDelay = 1L

        // One day, 86,400,000 ms.
        val defaultOnboardingDelay = TimeUnit.DAYS.toMillis(1)

        // Release types where the test group check is skipped.
        val collectEnabledReleaseTypes = arrayOf(
            ReleaseType.DEV,
            ReleaseType.CI,
            ReleaseType.BETA
        )
    }
}
