/*
 * States of a picker row; the adapter enables only ENABLED rows and dims only DISABLED ones.
 */
package com.evernote.ui

enum class NotebookItemSelectionType {
    ENABLED,
    DISABLED,
    ENABLED_NOT_SELECTABLE
}
