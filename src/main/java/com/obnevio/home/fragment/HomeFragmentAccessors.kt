/*
 * Top-level extension functions that expose a NotebookConstant property and a BaseFragment
 * property to the home screen as accessor calls. Each one reads or writes the property directly,
 * with no checks.
 */
package com.obnevio.home.fragment

import com.obnevio.notebook.constant.NotebookConstant

// The home screen stores the last chosen notebook through an accessor call.
fun NotebookConstant.setLatestSelectNotebookGuid(guid: String) {
    latestSelectNotebookGuid = guid
}

// The note pane shown beside the list, read through an accessor call.
fun com.obnevio.base.BaseFragment.getMCurrentFragmentForNote(): androidx.fragment.app.Fragment? = mCurrentFragmentForNote
