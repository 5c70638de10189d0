/*
 * Holds editor setup values: theme name, editor height, bottom padding, and an actions flag.
 */
package com.obnevio.everconnection.quicknote.editor

data class SetUpData(val theme: String, val editorHeight: Int, val webviewPaddingBottom: Int, val withoutFontOrListActions: Boolean)
