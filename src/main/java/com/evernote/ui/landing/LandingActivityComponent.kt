/*
 * Declares the single injection entry point for LandingActivity.
 */
package com.evernote.ui.landing

interface LandingActivityComponent {

    fun inject(activity: LandingActivity)
}
