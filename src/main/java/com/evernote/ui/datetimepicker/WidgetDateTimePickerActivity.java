/*
 * A widget-launched picker that sends the chosen date for one note to ReminderService instead of
 * returning an activity result. onCreate sets the dialog origin and then lets the parent read the
 * date and attach its result-setting listener. After that it reads the note guid, and if the guid
 * is empty it shows a toast and finishes. Otherwise it lets the window show over the lock screen
 * and replaces the parent's listener with one that enqueues a date-change intent. Every path
 * through the new listener ends in finish().
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.ReminderService;
import com.evernote.messages.DialogProducer;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.Calendar;

/**
 * Activity to pick date and time from a widget
 */
public class WidgetDateTimePickerActivity extends DateTimePickerActivity {

    public static final Logger LOGGER = Logger.getLogger("WidgetDateTimePickerActivity");

    public static final String EXTRA_NOTE_GUID = "EXTRA_NOTE_GUID";
    public static final String SI_NOTE_GUID = "SI_NOTE_GUID";

    public String mNoteGuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the field is already set while the parent's setup
        // runs.
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.FROM_WIDGET;

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        if (intent != null) {
            mNoteGuid = intent.getStringExtra(EXTRA_NOTE_GUID);
        }

        if (savedInstanceState != null) {
            // The saved guid wins, falling back to the intent's value.
            mNoteGuid = savedInstanceState.getString(SI_NOTE_GUID, mNoteGuid);
        }

        // Without a note there is nothing to update; returning here leaves the parent's
        // result-setting listener in place.
        if (TextUtils.isEmpty(mNoteGuid)) {
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            finish();
            return;
        }

        // Lets this picker window appear above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        if (mMainFragment != null && mMainFragment instanceof ENPickerDialogFragment) {
            final ENPickerDialogFragment f = (ENPickerDialogFragment) mMainFragment;
            // setListener overwrites the listener the parent attached, so no activity result is
            // set on these paths.
            f.setListener(new ENPickerDialogFragment.PickerListener() {
                @Override
                public void dateTimePicked(Calendar time) {
                    try {
                        time.set(Calendar.MILLISECOND, 0);
                        time.set(Calendar.SECOND, 0);
                        LOGGER.debug("got set time of: " + time.toString());

                        long corrVal;

                        // Epoch milliseconds of the truncated pick. If the original date carried
                        // seconds, it cannot equal this value, so a change is sent even when the
                        // minute is the same.
                        corrVal = time.getTime().getTime();

                        if (mDate == corrVal) {
                            LOGGER.debug("time not changed");
                            finish();
                            return;
                        }

                        sendChangeDateToService(corrVal);
                    } catch (Exception e) {
                        LOGGER.error("dateTimePicked", e);
                    }

                    finish();
                }

                @Override
                public void clearPressed() {
                    // Clear removes the reminder date by sending 0.
                    sendChangeDateToService(0L);
                    finish();
                }

                @Override
                public void cancelPressed() {
                    try {
                        // The button reads "Remove" for an existing reminder date without the
                        // clear button: it then removes the date by sending 0. Otherwise it just
                        // closes.
                        if (mDate > 0 && !showNeutralButton) {
                            LOGGER.debug("removing date on reminder");
                            sendChangeDateToService(0L);
                        }
                    } catch (Exception e) {
                        LOGGER.error("cancelPressed", e);
                    }

                    finish();
                }

                public final void sendChangeDateToService(long date) {

                    // The service receives the account, the note guid and the new due date in
                    // milliseconds, where 0 removes the date.
                    final Intent intent = new Intent("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE");
                    Global.accountManager().putAccount(intent, getAccount());

                    intent.putExtra("EXTRA_REMINDER_NOTE_GUID", mNoteGuid);
                    intent.putExtra("EXTRA_REMINDER_NEW_DUE_DATE", date);

                    ReminderService.enqueue(intent);
                }

            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The guid is saved only when present; an empty one leads to the early finish in onCreate
        // anyway.
        if (!TextUtils.isEmpty(mNoteGuid)) {
            outState.putString(SI_NOTE_GUID, mNoteGuid);
        }
    }
}
