package com.evernote.ui

/**
 * groupItem is held apart from the child items. The guid is empty.
 */
class ExpandableNotebooks(title: String, val groupItem: NotebookItem, items: List<NotebookItem>) :
    ExpandableNotebookItem(title, "", items) {

    /**
     * Set before the adapter is built; the adapter opens such a group when it receives it.
     */
    @set:JvmName("setIsExpandedByDefault")
    var isExpandedByDefault = false
}
