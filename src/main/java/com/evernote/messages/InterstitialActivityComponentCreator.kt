/*
 * Exposes the subcomponent builder that InterstitialActivity finds through Components.findAny.
 */
package com.evernote.messages

import com.evernote.android.arch.dagger.SubComponentCreator

interface InterstitialActivityComponentCreator : SubComponentCreator {

    fun plusInterstitialActivityComponentCreator(): InterstitialActivityComponent.Builder
}
