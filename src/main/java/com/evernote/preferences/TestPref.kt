package com.evernote.preferences

import com.evernote.Pref

/**
 * Reached through PrefKt.test().
 */
interface TestPref {

    /**
     * Whether the release type check is disabled for collect
     */
    val collectDisableReleaseTypeCheck: Pref.TestBooleanPref

    /**
     * Whether to use a short onboarding delay for collect
     */
    val collectShortOnboardingDelay: Pref.TestBooleanPref
}
