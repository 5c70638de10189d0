/*
 * Title-only expandable group with an empty guid and no child items.
 */
package com.evernote.ui

class ExpandableHeader(title: String) : ExpandableNotebookItem(title, "", emptyList())
