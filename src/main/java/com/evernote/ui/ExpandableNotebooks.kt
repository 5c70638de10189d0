package com.evernote.ui

/**
 * groupItem is held apart from the child items. The guid is empty.
 */
class ExpandableNotebooks(title: String, val groupItem: NotebookItem, items: List<NotebookItem>) :
    ExpandableNotebookItem(title, "", items)
