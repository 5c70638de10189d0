package com.evernote.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The note list's handling of the results the screens it opens send back. */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {

    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void backingOutOfTheCreateTaskScreenShowsTheFailureToast() {
        // the task app sends no data intent when the user backs out
        new NoteListFragment().onActivityResult(NoteListFragment.REQUEST_CODE_CREATE_TASK, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_to_task_failed),
                ShadowToast.getTextOfLatestToast());
    }
}
