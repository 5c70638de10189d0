/*
 * A preference that swaps in the redesign_preference layout just before the platform inflates its
 * view, so every instance renders with that layout and keeps standard Preference behavior.
 */
package com.obnevio.preference

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.obnevio.everconnection.R

class RedesignPreference @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defstyle: Int = 0) :
    Preference(context, attributeSet, defstyle) {

    override fun onCreateView(parent: ViewGroup?): View {
        layoutResource = R.layout.redesign_preference
        return super.onCreateView(parent)
    }

}
