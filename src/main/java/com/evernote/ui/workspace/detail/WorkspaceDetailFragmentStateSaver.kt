/*
 * Saves the fragment's sort order into a Bundle under the key "Order" and restores it when the
 * fragment is recreated.
 */
package com.evernote.ui.workspace.detail

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import com.evernote.database.dao.WorkspaceItemOrder
import java.util.HashMap

class `WorkspaceDetailFragment$$StateSaver`<T : WorkspaceDetailFragment> : Injector.Object<T>() {

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.evernote.ui.workspace.detail.WorkspaceDetailFragment\$\$StateSaver", BUNDLERS)
    }

    override fun save(target: T, state: Bundle) {
        // The order is stored as a Serializable.
        HELPER.putSerializable(state, "Order", target.order)
    }

    override fun restore(target: T, state: Bundle?) {
        // Reads the same "Order" key that save writes, so the two keys must stay in step.
        target.order = HELPER.getSerializable(state, "Order") as WorkspaceItemOrder
    }
}
