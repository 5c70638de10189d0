/*
 * Shows a modal three-checkbox popup beside an anchor view and turns the user's toggles into a
 * stream of updated ReminderDisplayOptions. Each toggle copies the latest options with one field
 * changed and emits them; dismissing the popup completes the stream, and the anchor's detach ends
 * it. The initial options are never emitted, only later distinct values. computeLongestWidth sizes
 * the popup from its measured rows.
 */
package com.evernote.ui.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.ListPopupWindow
import com.jakewharton.rxbinding2.view.RxView
import com.obnevio.everconnection.R
import io.reactivex.Observable
import kotlin.math.max

object ReminderOrderPopupWindow {
    /**
     * Each subscription builds and shows its own popup.
     */
    fun show(anchorView: View, reminderDisplayOptions: ReminderDisplayOptions): Observable<ReminderDisplayOptions> {
        return Observable
            .create<ReminderDisplayOptions> {
                val context = anchorView.context
                // Latest options emitted; the checked states are taken from the initial options
                var options = reminderDisplayOptions
                // Three fixed rows: date sort, show upcoming, show completed; getItem and
                // getItemId echo the position.
                val adapter = object : BaseAdapter() {

                    override fun getItem(position: Int): Int {
                        return position
                    }

                    override fun getItemId(position: Int): Long {
                        return position.toLong()
                    }

                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        val checkBoxLayout = (convertView
                            ?: LayoutInflater.from(parent.context)
                                .inflate(R.layout.reminder_order_popup_window_item, parent, false))
                        val checkBox = checkBoxLayout.findViewById<CompoundButton>(R.id.checkBox)
                        // Detaches any listener left on a recycled view before setting isChecked,
                        // so restoring the state does not emit a change.
                        checkBox.setOnCheckedChangeListener(null)
                        when (position) {
                            0 -> {
                                // Checked means date-section sort; unchecking falls back to
                                // BY_REMINDER_NOTEBOOK, not to whatever sort the options held
                                // before.
                                checkBox.isChecked =
                                    reminderDisplayOptions.sort == NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS
                                checkBox.setText(R.string.sort_by_date)
                                checkBox.setOnCheckedChangeListener { _, isChecked ->
                                    options = options.copy(
                                        sort = if (isChecked) {
                                            NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS
                                        } else {
                                            NotesHelper.Sort.BY_REMINDER_NOTEBOOK
                                        }
                                    )
                                    // Emits the accumulated options, so toggles on several rows
                                    // combine into one value.
                                    it.onNext(options)
                                }
                            }
                            1 -> {
                                checkBox.isChecked = reminderDisplayOptions.showUpcoming
                                checkBox.setText(R.string.show_upcoming)
                                checkBox.setOnCheckedChangeListener { _, isChecked ->
                                    options = options.copy(showUpcoming = isChecked)
                                    it.onNext(options)
                                }
                            }
                            2 -> {
                                checkBox.isChecked = reminderDisplayOptions.showCompleted
                                checkBox.setText(R.string.show_completed)
                                checkBox.setOnCheckedChangeListener { _, isChecked ->
                                    options = options.copy(showCompleted = isChecked)
                                    it.onNext(options)
                                }
                            }
                            else -> throw IndexOutOfBoundsException("Position $position not implemented")
                        }

                        return checkBoxLayout
                    }

                    override fun getCount(): Int {
                        return 3
                    }
                }

                ListPopupWindow(context).apply {
                    this.anchorView = anchorView
                    width = computeLongestWidth(context, adapter)
                    // Aligns the popup's right edge with the anchor's: a 300px popup on a 48px
                    // anchor gets offset -252.
                    horizontalOffset = -width + anchorView.width
                    setAdapter(adapter)
                    isModal = true
                    // Dismissing the popup completes the stream for the subscriber.
                    setOnDismissListener { it.onComplete() }
                    show()
                }
            }
            .takeUntil(RxView.detaches(anchorView).take(1))
            .startWith(reminderDisplayOptions)
            .distinctUntilChanged()
            .skip(1)
    }

    /**
     * Returns the widest measured row in pixels with margins, or 0 for an empty adapter, reusing
     * one view as convertView.
     */
    fun computeLongestWidth(context: Context, adapter: Adapter): Int {
        var width = 0
        if (adapter.count > 0) {
            val frame = FrameLayout(context)
            // Mode 0 is UNSPECIFIED, so each row measures at its natural size.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
            var view = adapter.getView(0, null, frame)
            // Measures positions 1 to count; with this popup's 3 rows, count is 2.
            val count = adapter.count - 1
            if (count >= 1) {
                for (i in 1..count) {
                    view = adapter.getView(i, view, frame)
                    view.measure(widthMeasureSpec, heightMeasureSpec)
                    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                    // Margins are added, so the cast needs rows whose layout params carry margins.
                    width = max(width, view.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin)
                    if (i == count) {
                        break
                    }
                }
            }
        }
        return width
    }
}
