/*
 * Saves the adapter's selectedGuid into a Bundle under "SelectedGuid" and restores it from there,
 * through one InjectionHelper shared by all instances.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

// StateSaver looks this class up by the name "<target>$$StateSaver"
class `NotebookPickerAdapter$$StateSaver`<T : NotebookPickerAdapter> : Injector.Object<T>() {
    override fun restore(target: T, state: Bundle) {
        // The key must match the one save writes, or the selection is not restored.
        target.selectedGuid = HELPER.getString(state, "SelectedGuid")
    }

    override fun save(target: T, state: Bundle) {
        HELPER.putString(state, "SelectedGuid", target.selectedGuid)
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        /**
         * BUNDLERS stays empty here, so no custom bundlers are registered.
         */
        private val HELPER = InjectionHelper("com.evernote.ui.NotebookPickerAdapter\$\$StateSaver", BUNDLERS)
    }
}
