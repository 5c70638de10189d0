/*
 * A ConstraintLayout that inflates three alignment buttons; a tap on one sends a left, center or
 * right alignment command for a smart table column through the dispatcher's command dispatcher.
 * The caller must set both dispatcher and event with setDispatcher first; until both are non-null,
 * taps do nothing. All three constructors repeat the same inflation and click wiring.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.everconnection.R

class SmartTableAlignView : ConstraintLayout {

  @JvmField
  var dispatcher: FormattingBarView.ICeCommandDispatcher? = null
  @JvmField
  var event: EditTableColumnTitleEvent? = null

  /**
   * newEvent defaults to null, so calling this with only a dispatcher clears any earlier event,
   * and the buttons then do nothing until an event is set again.
   */
  fun setDispatcher(
    newDispatcher: FormattingBarView.ICeCommandDispatcher?,
    newEvent: EditTableColumnTitleEvent? = null
  ) {
    this.dispatcher = newDispatcher
    this.event = newEvent
  }

  constructor(context: Context) : super(context) {
    // Inflating with attachToRoot true adds the layout's children under this view, which is why
    // the findViewById calls below can find the buttons.
    LayoutInflater.from(getContext()).inflate(R.layout.view_smart_table_align, this, true)
    findViewById<View>(R.id.align_left).setOnClickListener {
      event?.let {
        // The event and dispatcher are read when the tap happens, not when the listener is
        // created, so the latest setDispatcher call applies; the event's pos and column pick the
        // target column.
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "left")
      }
    }
    findViewById<View>(R.id.align_middle).setOnClickListener {
      event?.let {
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "center")
      }
    }
    findViewById<View>(R.id.align_right).setOnClickListener {
      event?.let {
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "right")
      }
    }
  }

  /**
   * This constructor is used when the view is inflated from XML; attrs goes to super and the
   * wiring matches the one above.
   */
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(getContext()).inflate(R.layout.view_smart_table_align, this, true)
    findViewById<View>(R.id.align_left).setOnClickListener {
      event?.let {
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "left")
      }
    }
    findViewById<View>(R.id.align_middle).setOnClickListener {
      event?.let {
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "center")
      }
    }
    findViewById<View>(R.id.align_right).setOnClickListener {
      event?.let {
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "right")
      }
    }
  }

  /**
   * defStyle only reaches super; the inflation and listeners are the same as in the other
   * constructors.
   */
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
    context,
    attrs,
    defStyle
  ) {
    LayoutInflater.from(getContext()).inflate(R.layout.view_smart_table_align, this, true)
    findViewById<View>(R.id.align_left).setOnClickListener {
      event?.let {
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "left")
      }
    }
    findViewById<View>(R.id.align_middle).setOnClickListener {
      event?.let {
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "center")
      }
    }
    findViewById<View>(R.id.align_right).setOnClickListener {
      event?.let {
        dispatcher?.getCeCommandDispatcher()?.setTextAlignForSmartTable(it.pos, it.column, "right")
      }
    }
  }
}
