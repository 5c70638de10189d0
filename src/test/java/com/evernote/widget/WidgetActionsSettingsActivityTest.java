/*
 * Opens WidgetActionsSettingsActivity for a 4x2 list widget and takes the row at adapter position
 * 0, whose action starts checked. It taps the centre of that row's text label with a down, a
 * one-pixel move and an up dispatched to the RecyclerView, and expects the action to end up
 * unchecked. setUp builds the application component through a Dagger interceptor, resets Global
 * and creates RxHelper. The test itself creates and adds account 4711 and sets WIDGET_HINT_SHOWN
 * before starting the activity.
 */
package com.evernote.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.rx.RxHelper;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The widget's action picker: taps on an action's row check and uncheck it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetActionsSettingsActivityTest {

    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
        RxHelper.create(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void tapOnTheLabelOfACheckedActionUnchecksIt() {
        AppAccount account = Global.accountManager().createAccount(4711);
        Global.accountManager().addAccount(account, Global.accountManager().createAccountComponent(account));
        Pref.WIDGET_HINT_SHOWN.setValue(true);
        // a list widget with its four default actions checked
        Bundle values = new Bundle();
        values.putInt(WidgetSettingsValues.WIDGET_TYPE, SettingsTable.WidgetType.WIDGET_LIST);
        values.putInt(WidgetSettingsValues.WIDGET_SIZE, SettingsTable.WidgetSize.SIZE_4x2);
        // The widget type and size travel to the activity in a Bundle under EXTRA_SETTINGS_VALUES.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetActionsSettingsActivity.class)
                .putExtra(WidgetActionsSettingsActivity.EXTRA_SETTINGS_VALUES, values);
        // setup() drives the activity through create, start and resume before get() returns it.
        WidgetActionsSettingsActivity activity =
                Robolectric.buildActivity(WidgetActionsSettingsActivity.class, intent).setup().get();
        // Runs the work posted during setup so the RecyclerView has laid out and bound its rows.
        // findViewHolderForAdapterPosition returns null for a position with no bound holder.
        ShadowLooper.idleMainLooper();
        WidgetActionsSettingsActivity.ActionBarIconViewHolder holder = (WidgetActionsSettingsActivity.ActionBarIconViewHolder)
                activity.mRecyclerView.findViewHolderForAdapterPosition(0);
        // The id comes from the entry at index 0 of the working set, which the test pairs with the
        // row at adapter position 0.
        int id = activity.mWorkingSetOfIcons.get(0).getId();
        // Precondition: the action starts checked, so the final assertFalse shows that the tap
        // changed it.
        assertTrue(activity.mAdapter.isChecked(id));
        View label = holder.mTextView;
        // The label's left and top are relative to its row, and the row's are relative to the
        // RecyclerView. Their sum gives coordinates in the RecyclerView, where the events are
        // dispatched. For example, a label at left 16 with width 100 in a row at left 0 gives x =
        // 16 + 0 + 50 = 66.
        float x = label.getLeft() + holder.itemView.getLeft() + label.getWidth() / 2f;
        float y = label.getTop() + holder.itemView.getTop() + label.getHeight() / 2f;
        // a finger's tap: down, a one-pixel wobble, up
        long t = SystemClock.uptimeMillis();
        // The arguments are downTime, eventTime, action, x, y and metaState. All three events
        // share downTime t, so they form one gesture 20 ms long.
        activity.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The one-pixel move keeps the gesture a tap as long as the view's touch slop exceeds one
        // pixel.
        activity.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        activity.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 1, y, 0));
        // Runs any work the up event posted to the main looper before the checked state is read.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.mAdapter.isChecked(id));
    }
}
