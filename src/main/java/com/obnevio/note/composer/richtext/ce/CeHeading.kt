/*
 * Enum that pairs each heading level with the lowercase string exchanged with the editor.
 */
package com.obnevio.note.composer.richtext.ce

/**
 * The heading levels of the editor. [value] is what the editor's "heading" command takes and what its style
 * reports; T (plain text) is never sent, it clears the heading instead.
 */
enum class CeHeading(val value: String) {
    H1("h1"), H2("h2"), H3("h3"), T("t")
}
