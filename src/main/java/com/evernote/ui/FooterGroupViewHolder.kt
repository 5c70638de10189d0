/*
 * A group view holder that only keeps its row view so callers can read it.
 */
package com.evernote.ui

import android.view.View
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

internal class FooterGroupViewHolder : GroupViewHolder {

    val view: View
    constructor(view: View) : super(view) {
        this.view = view;
    }
}
