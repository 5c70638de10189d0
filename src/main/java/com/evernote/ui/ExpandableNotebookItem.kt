/*
 * Sealed base for expandable notebook list groups, each built from a title, a guid and child
 * NotebookItems.
 */
package com.evernote.ui

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

sealed class ExpandableNotebookItem(title: String, guid: String, items: List<NotebookItem>) :
    ExpandableGroup<NotebookItem>(title, guid, items)
