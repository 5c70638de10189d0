/*
 * Saves and restores the fragment's cardConsumed flag in the instance-state bundle under the
 * "CardConsumed" key, through one InjectionHelper shared by every instance.
 */
package com.evernote.messages.card

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

class `HvaCarouselPageFragment$$StateSaver`<T : HvaCarouselPageFragment> : Injector.Object<T>() {

    override fun restore(`object`: T, savedInstanceState: Bundle) {
        `object`.cardConsumed = HELPER!!.getBoolean(savedInstanceState, "CardConsumed")
    }

    override fun save(`object`: T, toSave: Bundle) {
        HELPER!!.putBoolean(toSave, "CardConsumed", `object`.cardConsumed)
    }

    companion object {

        private val HELPER: InjectionHelper?

        private val BUNDLERS = HashMap<String, Bundler<*>>()

        init {
            // The helper is named after this saver class, and its bundler map stays empty because
            // the only stored field is a Boolean.
            HELPER = InjectionHelper("com.evernote.messages.card.HvaCarouselPageFragment\$\$StateSaver", BUNDLERS)
        }
    }
}
