package com.evernote.android.ce.input

/**
 * Cursor-relative text access and deletion operations that input handling runs against the editor
 * content.
 */
interface EditorContentHolder {
    /**
     * Gets the text after the cursor.
     *
     * @param charCount the character count.
     * @return the text after the cursor.
     */
    fun getTextAfterCursor(charCount: Int): CharSequence

    /**
     * Gets the text before the cursor.
     *
     * @param charCount the character count.
     * @return the text before the cursor.
     */
    fun getTextBeforeCursor(charCount: Int): CharSequence

    /**
     * Deletes the content.
     *
     * @param start the start index.
     * @param end   the end index.
     * @return `true` if the content is deleted.
     */
    fun deleteContent(start: Int, end: Int): Boolean

    /**
     * Sends the delete key event.
     *
     * @return `true` if the delete key event is sent.
     */
    fun sendDeleteKeyEvent(): Boolean

    /**
     * Resets the composing text.
     */
    fun resetComposingText()
}
