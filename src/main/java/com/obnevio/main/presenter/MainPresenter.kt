/*
 * Sends one analytics event with the fixed strings abtest, redesign and a.
 */
package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import com.evernote.client.tracker.GATracker

class MainPresenter : ViewModel() {
    fun gATracker() {
        GATracker.trackEvent("abtest", "redesign", "a")
    }
}
