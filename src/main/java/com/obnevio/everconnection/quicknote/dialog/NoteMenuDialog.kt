/*
 * Menu dialog for one NoteElement, built only through showMoreMenu because the constructor is
 * private. It offers view detail, change association and cancel association, plus a plain dismiss.
 * Each action calls the matching NoteItemClickListener method before dismissing, so the listener
 * runs while the dialog is still showing.
 */
package com.obnevio.everconnection.quicknote.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.obnevio.everconnection.R
import com.obnevio.everconnection.quicknote.NoteElement
import com.obnevio.share.dialog.ShareBaseDialog

class NoteMenuDialog private constructor(
    val activity: Activity,
    val note: NoteElement,
    val onMenuItemClickListener: NoteItemClickListener
) : ShareBaseDialog(activity) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var mMoreMenuDialog: NoteMenuDialog? = null

        fun showMoreMenu(
            activity: Activity,
            note: NoteElement,
            onMenuItemClickListener: NoteItemClickListener
        ){
            val moreMenuDialog = NoteMenuDialog(activity, note, onMenuItemClickListener)
            moreMenuDialog.show()
            mMoreMenuDialog = moreMenuDialog
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_quick_note_more_menu)
        initView()
    }

    private fun initView() {

        // The lookups are nullable, so a layout without one of these ids leaves that action
        // unbound instead of throwing.
        findViewById<TextView>(R.id.menu_click_detail)?.setOnClickListener {
            detailNote()
        }

        findViewById<TextView>(R.id.menu_click_update)?.setOnClickListener {
            updateNote()
        }

        findViewById<TextView>(R.id.menu_click_cancel)?.setOnClickListener {
            cancelNote()
        }

        findViewById<TextView>(R.id.menu_click_dismiss)?.setOnClickListener {
            dismiss()
        }
    }

    //查看笔记
    private fun detailNote(){
        onMenuItemClickListener.onNoteDetailClick()
        dismiss()
    }

    //修改关联
    private fun updateNote(){
        onMenuItemClickListener.onNoteUpdateBindClick()
        dismiss()
    }

    //取消关联
    private fun cancelNote(){
        onMenuItemClickListener.onNoteCancelClick()
        dismiss()
    }

    /**
     * The methods take no arguments, so implementations must keep their own reference to the note
     * the menu was opened for.
     */
    interface NoteItemClickListener {

        fun onNoteDetailClick()

        fun onNoteUpdateBindClick()

        fun onNoteCancelClick()
    }
}
