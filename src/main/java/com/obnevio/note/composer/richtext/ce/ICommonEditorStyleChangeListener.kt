/*
 * Implemented by objects that CommonEditorStyle.update notifies after applying new styles.
 */
package com.obnevio.note.composer.richtext.ce

interface ICommonEditorStyleChangeListener {
  fun notifyUpdate(style: CommonEditorStyle)
}
