/*
 * Decides whether Collect is available by running a fixed chain of checks and returning the first
 * reason that fails, or null when all of them pass. Account creation dates come from the account
 * manager, the test group from the provider, and blocking state from CollectStorage. Debug flags
 * in TestPref shorten the onboarding delay and turn off the release-type bypass.
 * isCollectAvailable only tests the reason for null, so every call reruns the whole chain. Reading
 * the reason can also write state, because a block that has run its course is cleared in storage.
 */
package com.evernote.android.collect.app

import android.util.Log
import com.evernote.android.arch.common.util.Clock
import com.evernote.android.arch.releasetype.ReleaseType
import com.evernote.android.collect.CollectStorage
import com.evernote.client.AppAccount
import com.evernote.client.AppAccountManager
import com.evernote.client.gtm.TestGroupProvider
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.preferences.TestPref
import timber.log.Timber

/**
 * Collect is available when:
 *
 * - at least one account is logged in
 * - the Collect test group is enabled, or the test group is ignored for this release type
 * - the oldest logged-in account is older than the onboarding delay
 * - Collect isn't blocked, or was blocked long enough ago to be unblocked again
 */
class DeviceCollectAvailableHelper(
    private val accountManager: AppAccountManager,
    testGroupProvider: TestGroupProvider<out CollectTest.TestGroup>,
    private val clock: Clock,
    private val collectStorage: CollectStorage,
    private val testPref: TestPref,
    private val releaseType: ReleaseType
) : CollectAvailableHelper {
    private val testGroupProvider: TestGroupProvider<CollectTest.TestGroup>

    /**
     * The constructor accepts a provider of any subtype of the test group. The unchecked cast
     * stores it under the base type so that getTestGroup can be read as CollectTest.TestGroup.
     */
    init {
        @Suppress("UNCHECKED_CAST")
        this.testGroupProvider = testGroupProvider as TestGroupProvider<CollectTest.TestGroup>
    }

    /**
     * The checks run in this order: a logged-in account exists, the test group is enabled or
     * ignored, the oldest account is past the onboarding delay, and any block has expired. The
     * getter runs them again on each read.
     */
    override val userNotEligibleReason: UserNotEligibleReason?
        get() {
            val created = accountManager.accounts
                .filter { account: AppAccount -> account.isLoggedIn }
                .map { account: AppAccount -> account.info().accountCreatedDate }

            // The oldest logged-in account decides the age check. A null here means no account is
            // logged in, which gives NO_ACCOUNT.
            val minAccountCreated = created.minOrNull()
            if (minAccountCreated != null) {
                val testGroup = testGroupProvider.getTestGroup()
                // The test group does not count when ignoreTestGroup returns true for this release
                // type.
                if (!testGroup.isCollectEnabled && !ignoreTestGroup()) {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "Collect available false, test group $testGroup")
                    }
                    return UserNotEligibleReason.WRONG_TEST_GROUP
                } else {
                    val onboardingDelay = onboardingDelay

                    // Unless the clock reports the delay as elapsed since the oldest creation
                    // date, the account counts as too new.
                    return if (!clock.hasTimeElapsed(onboardingDelay, minAccountCreated)) {
                        if (Timber.isLoggable(Log.DEBUG, null)) {
                            Timber.rawLog(
                                Log.DEBUG, null, null,
                                "Collect available false, account is too new ${clock.currentTimeMillis()}, account created $minAccountCreated"
                            )
                        }
                        UserNotEligibleReason.ACCOUNT_TOO_NEW
                    } else {
                        // A block lasts three onboarding delays from collectBlockedDate, for
                        // example three days with the default delay or 3 ms with the short one.
                        // While the short-delay flag is set, the block is never lifted here.
                        if (collectStorage.isCollectBlocked) {
                            // unblock collect
                            if (!clock.hasTimeElapsed(onboardingDelay * 3, collectStorage.collectBlockedDate)
                                || testPref.collectShortOnboardingDelay.value!!
                            ) {
                                if (Timber.isLoggable(Log.DEBUG, null)) {
                                    Timber.rawLog(
                                        Log.DEBUG, null, null,
                                        "Collect available false, collect is blocked since ${collectStorage.collectBlockedDate}, current time ${clock.currentTimeMillis()}"
                                    )
                                }
                                return UserNotEligibleReason.BLOCKED
                            } else {
                                // Once the block period has passed, the stored date is reset and
                                // control falls through to null, so the user is eligible again.
                                collectStorage.resetCollectBlockedDate()
                                if (Timber.isLoggable(Log.DEBUG, null)) {
                                    Timber.rawLog(Log.DEBUG, null, null, "Collect available true, collect unblocked")
                                }
                            }
                        }
                        // Null means every check passed.
                        null
                    }
                }
            } else {
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "Collect available false, account is null")
                }
                return UserNotEligibleReason.NO_ACCOUNT
            }
        }

    /**
     * The short delay is 1 ms and the default is one day in milliseconds, so the flag decides both
     * the account-age wait and the block length.
     */
    override val onboardingDelay: Long
        get() = if (testPref.collectShortOnboardingDelay.value!!) {
            CollectAvailableHelper.shortOnboardingDelay
        } else {
            CollectAvailableHelper.defaultOnboardingDelay
        }

    /**
     * Returns true only for DEV, CI and BETA. It returns false whenever the
     * collectDisableReleaseTypeCheck flag is set, which makes the test group count again.
     */
    fun ignoreTestGroup(): Boolean {
        return if (testPref.collectDisableReleaseTypeCheck.value!!) {
            false
        } else {
            CollectAvailableHelper.collectEnabledReleaseTypes.contains(releaseType)
        }
    }

    /**
     * The user is eligible exactly when no reason is found. Each call evaluates the whole chain,
     * including any unblock write.
     */
    override fun isCollectAvailable(): Boolean {
        return userNotEligibleReason == null
    }
}
