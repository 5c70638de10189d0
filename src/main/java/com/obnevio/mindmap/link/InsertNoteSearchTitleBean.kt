/*
 * Holds the heading text and optional subtitle for a search header row.
 */
package com.obnevio.mindmap.link

class InsertNoteSearchTitleBean(var title: String, val subTitle: String? = null)
