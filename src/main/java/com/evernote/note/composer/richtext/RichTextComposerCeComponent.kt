/*
 * Declares an inject hook that receives a RichTextComposerCe instance.
 */
package com.evernote.note.composer.richtext

interface RichTextComposerCeComponent {
    fun inject(richTextComposerCe: RichTextComposerCe)
}
