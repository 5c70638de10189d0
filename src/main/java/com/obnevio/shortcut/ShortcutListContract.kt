/*
 * Declares the view and presenter interfaces for the shortcut list screen, covering data loading
 * and display.
 */
package com.obnevio.shortcut

interface ShortcutListContract {
    interface View {

        fun populateData(data: ArrayList<ShortcutItemModel>)

        fun showEmptyUI()
    }

    interface Presenter {
        fun start()
        fun destroy()
        fun loadData()
    }

}
