/*
 * Activity with no layout that only forwards. onCreate reads the configured title, starts the
 * calendar insert screen when the title is non-empty, and calls finish() in every case. The user
 * therefore returns to the previous screen once the calendar app is done or the insert is skipped.
 */
package com.obnevio.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.evernote.config.ConfigurationManager;
import com.evernote.config.constants.AddCalendarEventConstants;

/**
 * Opened from the add-calendar-event deep link of a promotion: hands the event that the fetched configuration
 * names (its {@link AddCalendarEventConstants#ADD_CALENDAR_EVENT} value, the event's title) to the system calendar,
 * then closes. Without a configured event it closes at once.
 */
public class AddCalendarEventActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AddCalendarEventActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing value and an empty one both skip the insert.
        String title = ConfigurationManager.getInstance().getConfig(AddCalendarEventConstants.ADD_CALENDAR_EVENT, "");
        if (!TextUtils.isEmpty(title)) {
            // ACTION_INSERT on the events URI opens a calendar app's new-event editor with the
            // title filled in; the event is saved only if the user confirms there.
            Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, title);
            try {
                startActivity(insert);
            } catch (ActivityNotFoundException ignored) {
                // no calendar app on the device
            }
        }
        // finish runs right after startActivity, so this activity is gone before the calendar
        // screen returns.
        finish();
    }
}
