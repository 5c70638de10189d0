/*
 * Date picker dialog that remembers the current year, month and day, seeded by the constructor and
 * updated on each onDateChanged. The getters therefore return the latest selection, with the month
 * 0-based as DatePicker supplies it.
 */
package com.evernote.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class EvernoteDatePickerDialog extends DatePickerDialog {

    public int mYear;

    public int mMonthOfYear;

    public int mDayOfMonth;

    public EvernoteDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        mYear = year;
        mMonthOfYear = monthOfYear;
        mDayOfMonth = dayOfMonth;
    }

    public int getDay() {
        return mDayOfMonth;
    }

    public int getMonth() {
        return mMonthOfYear;
    }

    public int getYear() {
        return mYear;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonthOfYear = monthOfYear;
        mDayOfMonth = dayOfMonth;
    }
}
