/*
 * Opens the picker the widget launches for a note with a reminder one day ahead, then presses its
 * buttons. It checks, by counting the platform JobScheduler's pending jobs, that cancelling
 * schedules nothing and clearing schedules one job. setUp installs the Dagger interceptor, resets
 * Global and creates RxHelper before the activity is built; tearDown removes the interceptor and
 * resets Global.
 */
package com.evernote.ui.datetimepicker;

import static org.junit.Assert.assertEquals;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.rx.RxHelper;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder date picker the widget opens changes the note's reminder through ReminderService. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDateTimePickerActivityTest {

    /**
     * Kept in a field so that tearDown can remove this exact instance.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
        RxHelper.create(RuntimeEnvironment.getApplication()); // as the app does at start
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void withTheClearButtonCancelKeepsTheReminderAndClearRemovesIt() {
        // Jobs are counted through the platform scheduler service, which Robolectric supplies in
        // the test.
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 86_400_000 ms is 24 hours, so the reminder date is one day from now;
        // EXTRA_SHOW_NEUTRAL_BUTTON makes the clear button appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetDateTimePickerActivity.class)
                .putExtra(WidgetDateTimePickerActivity.EXTRA_NOTE_GUID, "note-1")
                .putExtra(DateTimePickerActivity.EXTRA_DATE, System.currentTimeMillis() + 86_400_000L)
                .putExtra(DateTimePickerActivity.EXTRA_SHOW_NEUTRAL_BUTTON, true);

        WidgetDateTimePickerActivity picker =
                Robolectric.buildActivity(WidgetDateTimePickerActivity.class, intent).setup().get();
        picker.findViewById(R.id.negative_button).performClick();
        // Cancel must leave the scheduler empty.
        assertEquals(0, jobs.getAllPendingJobs().size());
        picker.findViewById(R.id.neutral_button).performClick();
        // Clear must leave exactly one pending job, the scheduled change to the reminder.
        assertEquals(1, jobs.getAllPendingJobs().size());
    }
}
