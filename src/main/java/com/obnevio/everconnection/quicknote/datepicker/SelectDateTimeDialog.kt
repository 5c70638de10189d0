/*
 * Builds a PopupWindow whose content is made in code: a vertical column with a DatePicker, an
 * optional 24-hour TimePicker and an OK button on a white background. Both pickers are set from
 * the clock once, at construction. The OK click goes to onConfirm, which reads the pickers,
 * formats the values and passes them to the one listener held.
 */
package com.obnevio.everconnection.quicknote.datepicker

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TimePicker
import java.util.Calendar
import java.util.Locale

/**
 * A bottom popup to pick a date and, when [showTime] is true, a time of day (24-hour). It starts at the current
 * moment; the confirm button hands the picked values to the listener set with [setDateClickListener] as strings: the year, month (1–12)
 * and day as numbers, the hour and minute with two digits. The popup stays open until the caller dismisses it.
 */
class SelectDateTimeDialog(activity: Activity, private val showTime: Boolean) : PopupWindow(activity) {

    /**
     * Only one listener is held at a time; a later setDateClickListener call replaces the earlier
     * one.
     */
    interface dateClickListener {
        fun dateClick(year: String, month: String, day: String, hour: String, minute: String)
    }

    /**
     * While this is null, OK clicks do nothing and the popup stays open.
     */
    private var mDateClickListener: dateClickListener? = null

    private val datePicker = DatePicker(activity)
    /**
     * Always created, but added to the layout only when showTime is true.
     */
    private val timePicker = TimePicker(activity)

    init {
        val now = Calendar.getInstance()
        // Calendar.MONTH is 0-based, as updateDate expects, so no shift is needed here; the +1
        // happens in onConfirm.
        datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        timePicker.setIs24HourView(true)
        timePicker.hour = now.get(Calendar.HOUR_OF_DAY)
        timePicker.minute = now.get(Calendar.MINUTE)

        val confirm = Button(activity).apply {
            setText(android.R.string.ok)
            setOnClickListener { onConfirm() }
        }
        contentView = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.WHITE)
            addView(datePicker)
            if (showTime) {
                addView(timePicker)
            }
            addView(confirm)
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A focusable popup takes key input, so the back key closes it. Setting a background
        // drawable, even a transparent one, is what lets outside touches close it on older
        // platforms; the white LinearLayout stays the visible background.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setDateClickListener(listener: dateClickListener?) {
        mDateClickListener = listener
    }

    private fun onConfirm() {
        // Without the time picker, hour and minute are reported as "00".
        val hour = if (showTime) timePicker.hour else 0
        val minute = if (showTime) timePicker.minute else 0
        // Example: month index 2, day 5 and time 9:07 give "3", "5", "09" and "07". Month and day
        // are not padded. Locale.US keeps the padded digits ASCII in every device locale.
        mDateClickListener?.dateClick(
            datePicker.year.toString(),
            (datePicker.month + 1).toString(),
            datePicker.dayOfMonth.toString(),
            String.format(Locale.US, "%02d", hour),
            String.format(Locale.US, "%02d", minute)
        )
    }
}
