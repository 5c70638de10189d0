/*
 * Bottom sheet with restore, save and cancel buttons; the first two report through
 * ItemClickListener and then dismiss the sheet. The listener comes only from the constructor,
 * either directly or through newInstance. Cancel dismisses without calling the listener.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.album.R

/**
 * When the listener is null, as with the default argument, restore and save only dismiss the
 * sheet.
 */
class VersionDetailBottomDialog(val itemClickListener: ItemClickListener? = null) : BottomSheetDialogFragment() {


    companion object {
        fun newInstance(itemClickListener: ItemClickListener): VersionDetailBottomDialog {
            return VersionDetailBottomDialog(itemClickListener)
        }
    }

    interface ItemClickListener {


        fun restoreToNote()

        fun saveToNote()

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs on each show; if no view has that id, the ?. call skips the change.
        dialog.setOnShowListener { dialog1 ->  //在dialog的OnShow回调中修改shape背景
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        }
        return dialog
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.obnevio.everconnection.R.layout.bottom_sheet_dialog_note_version, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss lets the sheet close even after the host has saved its state,
        // but that dismissal is not kept if the state is restored.
        view!!.findViewById<TextView>(com.obnevio.everconnection.R.id.restoreToNote).setOnClickListener {
            itemClickListener?.restoreToNote()
            dismissAllowingStateLoss()
        }
        view!!.findViewById<TextView>(com.obnevio.everconnection.R.id.saveToNote).setOnClickListener {
            itemClickListener?.saveToNote()
            dismissAllowingStateLoss()
        }
        view!!.findViewById<CardView>(com.obnevio.everconnection.R.id.cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


}
