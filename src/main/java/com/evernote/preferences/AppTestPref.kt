/*
 * Singleton TestPref that binds both test-only boolean flags to their keys, each defaulting to
 * false.
 */
package com.evernote.preferences

import com.evernote.Pref

object AppTestPref : TestPref {

    override val collectShortOnboardingDelay = Pref.TestBooleanPref("COLLECT_SHORT_ONBOARDING_DELAY_ENABLED", false)

    override val collectDisableReleaseTypeCheck = Pref.TestBooleanPref("COLLECT_DISABLE_RELEASE_TYPE_CHECK", false)
}
