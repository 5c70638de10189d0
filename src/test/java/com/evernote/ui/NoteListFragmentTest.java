/*
 * Calls the note list fragment's handlers directly and fills in the fields each one reads instead
 * of running the fragment lifecycle. The three paths are the create-task result, the empty view's
 * text and icon spans, and the context menu on a long-pressed reminder row. setUp installs the
 * Dagger interceptor and resets Global, and tearDown removes the interceptor and resets Global
 * again.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountImpl;
import com.evernote.client.AppAccountInfoNoOp;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.tablet.NoteListActivity;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The note list's handling of the results the screens it opens send back, its empty view and row long presses. */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {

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
        // The toast only shows once pending main-looper work has run, so the looper is idled
        // before reading it.
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_to_task_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEmptyViewShowsItsTextWithNoIconWhereTheTextHasNoQuotationMark() {
        NoteListFragment fragment = new NoteListFragment();
        // get() without setup() returns an activity that has not been created; here it serves only
        // as the context for the views below.
        fragment.mActivity = Robolectric.buildActivity(NoteListActivity.class).get();
        Context context = fragment.mActivity;
        // Each view that fillEmptyView touches is supplied, since the fragment never inflated its
        // layout.
        fragment.mEmptyView = new FrameLayout(context);
        fragment.mEmptyViewHolder = new FrameLayout(context);
        fragment.mEmptyListIcon = new TextView(context);
        fragment.mEmptyListImageView = new ImageView(context);
        fragment.mEmptyListTitle = new TextView(context);
        fragment.mEmptyListText = new TextView(context);
        // an empty notebook that is the selected one: its text is the title, the body is empty
        fragment.fillEmptyView(null, null, R.string.help_no_notes_notebook_text, "");
        assertEquals("", fragment.mEmptyListText.getText().toString());

        // The body text contains no quotation mark, so no ImageSpan icon may be inserted.
        fragment.fillEmptyView(null, null, R.string.help_getting_started_title, "Tap + to add a note");
        // The cast relies on fillEmptyView setting spanned text.
        Spanned text = (Spanned) fragment.mEmptyListText.getText();
        assertEquals(0, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void longPressingAReminderRowSelectsThatReminder() {
        NoteListFragment fragment = new NoteListFragment();
        NoteListActivity activity = Robolectric.buildActivity(NoteListActivity.class).get();
        AppAccount account = new AppAccountImpl(AppAccountInfoNoOp.INSTANCE);
        // An account with no-op info gives the activity an account without any stored data.
        activity.setAccount(account, false);
        fragment.mActivity = activity;
        fragment.mReminderDisplayOptions = new ReminderDisplayOptions();
        fragment.mListView = new ListView(activity);
        // Three rows, so position 2 is a valid row.
        fragment.mListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        fragment.mEntityHelper = new NotesHelper(account) {
            @Override
            public String getGuid(int position) {
                // Returns "note" followed by the cursor position, so cursor row 7 gives "note7".
                return "note" + position;
            }
        };
        // list row 2 is the reminder at cursor row 7
        fragment.mAdapter = new ListConverter(fragment.mEntityHelper, null) {
            @Override
            public int getGroupPosition(int pos) {
                return 0;
            }

            @Override
            public boolean isReminderGroup(int pos) {
                return true;
            }

            @Override
            public int getCursorPosition(int pos) {
                return pos + 5;
            }
        };
        // Position 2 maps to cursor row 2 + 5 = 7, whose guid is "note7". The menu and view are
        // null because only the selection bookkeeping is checked.
        fragment.onCreateContextMenu(null, null, new AdapterView.AdapterContextMenuInfo(null, 2, 2));
        // The map must hold exactly one entry, from cursor position to guid.
        assertEquals(Collections.singletonMap(7, "note7"), fragment.mSelectedReminderMap);
    }
}
