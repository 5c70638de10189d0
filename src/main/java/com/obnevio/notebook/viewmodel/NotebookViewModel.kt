/*
 * Holds the note count as observable text, set to an empty string rather than null at creation.
 */
package com.obnevio.notebook.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 笔记本selectFragment ViewModel
 */
class NotebookViewModel : ViewModel(){

    var noteCount = MutableLiveData<String>()

    init {
        noteCount.value = ""
    }
}
