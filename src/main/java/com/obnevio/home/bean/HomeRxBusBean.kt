/*
 * Event payload sent over RxBus to the home screen when a notebook item is clicked.
 */
package com.obnevio.home.bean

import android.content.Intent

class HomeRxBusBean {
    companion object {
        const val TYPE_NOTEBOOK_ITEM_CLICK = 0
    }

    var type: Int = 0
    var notebookGuid = ""
    var intent: Intent? = null
}
