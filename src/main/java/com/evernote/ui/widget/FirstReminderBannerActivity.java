/*
 * TransparentBannerActivity asks provideBanner for the view to show, and this class wires the
 * banner's two listeners: the upper one finishes the activity, and the lower one starts
 * DateTimePickerActivity under REQUEST_PICK_DATE. onActivityResult handles only that request code
 * and passes any other to the superclass.
 */
package com.evernote.ui.widget;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.obnevio.everconnection.R;

/**
 * Banner offering to set the note's first reminder. Its action opens the date and time picker; a
 * picked date is returned to the note screen as EXTRA_NEW_REMINDER_DATE. Dismissing it, or leaving
 * the picker without a date, finishes without a result.
 */
public class FirstReminderBannerActivity extends TransparentBannerActivity {

    public static final String EXTRA_NEW_REMINDER_DATE = "EXTRA_NEW_REMINDER_DATE";
    public static final int REQUEST_PICK_DATE = 1;

    @Override
    public String getGAName() {
        return "FirstReminderBannerActivity";
    }

    @Override
    public EvernoteBanner provideBanner(ViewGroup container) {
        EvernoteBanner banner = new EvernoteBanner(this);
        banner.showDismissButton();
        banner.setTitle(getString(R.string.reminders));
        banner.setBannerClickListener(new EvernoteBanner.BannerClickListener() {
            @Override
            public void onButtonClicked(View view) {
                // the only upper-banner button shown is the dismiss button
                finish();
            }
        });
        banner.setLowerBannerAction(getString(R.string.set_date), new EvernoteBanner.BannerClickListener() {
            @Override
            public void onButtonClicked(View view) {
                startActivityForResult(new Intent(FirstReminderBannerActivity.this, DateTimePickerActivity.class),
                        REQUEST_PICK_DATE);
            }
        });
        return banner;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_DATE) {
            // A cancelled result, a null Intent or a missing extra all give 0, so only a positive
            // date counts as picked. Example: RESULT_OK with an extra of 1234 sets the result and
            // finishes; RESULT_CANCELED gives 0, and the banner stays open with no result set.
            long date = resultCode == RESULT_OK && data != null
                    ? data.getLongExtra(DateTimePickerActivity.EXTRA_RESULT_DATE, 0) : 0;
            if (date > 0) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_NEW_REMINDER_DATE, date));
                finish();
            }
            // Returning here keeps a request this class handles from also reaching the superclass.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
