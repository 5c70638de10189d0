/*
 * Notebook list entry with empty values that carries a click listener.
 */
package com.evernote.ui

import android.view.View

class RemoveFromSpaceFooter(val listener: View.OnClickListener) : ExpandableNotebookItem("", "", listOf())
