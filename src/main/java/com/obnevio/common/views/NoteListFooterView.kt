/*
 * A footer view for note lists whose only work is inflating view_notelist_footer into itself. Each
 * of its three constructors repeats that inflation, attaching the layout's children to this
 * LinearLayout, so the footer is built the same way from code or XML.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obnevio.everconnection.R
import org.jetbrains.anko.AnkoLogger

class NoteListFooterView : LinearLayout, AnkoLogger {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_notelist_footer, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_notelist_footer, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_notelist_footer, this, true)
    }
}
