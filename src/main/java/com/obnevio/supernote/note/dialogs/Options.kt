/*
 * Maps each kind of note block to the ordered operations its option menu shows, keyed by a type
 * name taken from BlockType. getType picks the entry for a type name. UNKNOWN has no operations,
 * so it yields an empty menu.
 */
package com.obnevio.supernote.note.dialogs

import android.text.TextUtils
import com.obnevio.supernote.enums.BlockType

@Suppress("unused")
enum class Options(
    val typeName: String?, vararg options: OptionOperation
) {

    TABLE(BlockType.TABLE.type, CopyBlock, RemoveBlock),

    CALLOUT(BlockType.CALLOUT.type, SwitchStyle, CopyBlock, RemoveBlock),

    CODE_BLOCK(BlockType.CODE_BLOCK.type, SwitchStyle, CopyBlock, RemoveBlock),

    TEXT(BlockType.PARAGRAPH.type, SwitchStyle, CopyBlock, RemoveBlock),

    HEADER1(BlockType.HEADER1.type, SwitchStyle, CopyBlock, RemoveBlock),

    HEADER2(BlockType.HEADER2.type, SwitchStyle, CopyBlock, RemoveBlock),

    HEADER3(BlockType.HEADER3.type, SwitchStyle, CopyBlock, RemoveBlock),

    OL(BlockType.OL.type, SwitchStyle, CopyBlock, RemoveBlock),

    UL(BlockType.UL.type, SwitchStyle, CopyBlock, RemoveBlock),

    BLOCK_QUOTA(BlockType.BLOCK_QUOTE.type, SwitchStyle, CopyBlock, RemoveBlock),

    TODOLIST(BlockType.TODOLIST.type, SwitchStyle, CopyBlock, RemoveBlock),

    BOOK_MARK(BlockType.BOOKMARK.type, Preview, CopyBlock, CopyLink, RemoveBlock),

    RELATED_NOTE(
        BlockType.UNKNOWN.type,
        Preview, ChangeRelatedNote, UnlinkRelatedNote, CopyBlock
    ),

    ATTACHMENT_IN_NOTE(
        BlockType.UNKNOWN.type, Preview, Rename, CopyBlock,
        RemoveBlock
    ),

    ONLINE_VIDEO(BlockType.ONLINE_VIDEO.type, CopyBlock, RemoveBlock),

    AUDIO(BlockType.UNKNOWN.type, Rename, CopyBlock, RemoveBlock),

    VIDEO(BlockType.UNKNOWN.type, Preview, Rename, CopyBlock, RemoveBlock),

    AUDIO_TRANSCRIBE(BlockType.UNKNOWN.type, AudioTranscribe, Rename, CopyBlock, RemoveBlock),

    UNKNOWN(BlockType.UNKNOWN.type);


    /**
     * This is a mutable copy of the vararg in the order given; for example, BOOK_MARK shows
     * Preview, CopyBlock, CopyLink and RemoveBlock. Because it is a var on an enum constant,
     * reassigning it changes that menu for the whole process.
     */
    var options: List<OptionOperation> = options.toMutableList()

    companion object {
        /**
         * 返回 typeName 匹配的第一项，没有匹配时返回 UNKNOWN
         */
        fun getType(typeName: String?): Options {
            // Scans in declaration order with TextUtils.equals, so a null name matches an entry
            // whose typeName is null. RELATED_NOTE, ATTACHMENT_IN_NOTE, AUDIO, VIDEO,
            // AUDIO_TRANSCRIBE and UNKNOWN share BlockType.UNKNOWN.type. Looking up that value
            // therefore returns RELATED_NOTE, unless an earlier entry has the same name, and
            // getType never reaches the later ones.
            for (suggestion in values()) {
                if (TextUtils.equals(typeName, suggestion.typeName)) {
                    return suggestion
                }
            }
            return UNKNOWN
        }
    }
}
