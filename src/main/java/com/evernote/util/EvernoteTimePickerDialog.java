/*
 * Time picker dialog that records the hour and minute from the constructor and from each
 * onTimeChanged, which does not call super. getHour and getMinute therefore return the latest
 * selection.
 */
package com.evernote.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class EvernoteTimePickerDialog extends TimePickerDialog {

    public int mHour;
    public int mMinute;

    public EvernoteTimePickerDialog(Context context, OnTimeSetListener callBack, int hour, int minute,
            boolean is24HourView) {
        super(context, callBack, hour, minute, is24HourView);

        mHour = hour;
        mMinute = minute;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        mHour = hour;
        mMinute = minute;
    }
}
