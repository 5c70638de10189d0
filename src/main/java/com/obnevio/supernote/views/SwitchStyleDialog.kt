/*
 * Shows a bottom sheet of block styles for converting one editor block. The map ties each option
 * view ID to a BlockType. initView makes the dialog the click listener for every key, and
 * initLogic tints the option that matches the block's current type. onClick asks the dispatcher to
 * convert the block at position to the chosen type.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.base.SuperNoteBaseBottomDialog
import com.obnevio.supernote.enums.BlockType

class SwitchStyleDialog(
    context: Context,
    private val dispatcher: CeCommandDispatcher?,
    private val position: Int = -1,
    private val blockType: BlockType = BlockType.UNKNOWN
) : SuperNoteBaseBottomDialog(context) {

    private val blockTypeViewMap = mapOf(
        R.id.t to BlockType.PARAGRAPH,
        R.id.h1 to BlockType.HEADER1,
        R.id.h2 to BlockType.HEADER2,
        R.id.h3 to BlockType.HEADER3,
        R.id.quote to BlockType.BLOCK_QUOTE,
        R.id.callOut to BlockType.CALLOUT,
        R.id.todolist to BlockType.TODOLIST,
        R.id.project_list to BlockType.UL,
        R.id.num_list to BlockType.OL,
        R.id.inline_code to BlockType.CODE_BLOCK
    )

    override fun getLayerId() = R.layout.dialog_block_formatting

    override fun initView() {
        blockTypeViewMap.keys.forEachIndexed { _, id -> findViewById<View>(id).setOnClickListener(this) }
    }

    override fun initLogic() {
        // Only the first matching ID is tinted. With the default UNKNOWN no key matches, so
        // nothing is highlighted. The matched view is read as an ImageView.
        blockTypeViewMap.filter { it.value == blockType }.let {
            val id = it.keys.firstOrNull() ?: return@let
            findViewById<ImageView>(id).let { iv ->
                val color = context.resources.getColor(R.color.everhub_search_cancle_text)
                ImageViewCompat.setImageTintList(
                    iv,
                    ColorStateList.valueOf(color)
                )
            }
        }
    }

    override fun onClick(v: View?) {
        v?.id?.let { id ->
            blockTypeViewMap[id]?.let { bType ->
                dispatcher?.convertBlock(position, bType.type)
            }
        }
        // Dismisses on every click, even when the ID has no block type or the dispatcher is null.
        dismiss()
    }
}
