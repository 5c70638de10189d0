/*
 * Builds the app's dependency graph before each test, then turns a deep link into an intent and
 * starts the web activity from it. It checks that the share layout starts hidden and that tapping
 * the completed button shows it. setUp and tearDown work as a pair on global state. The
 * interceptor added to the shared component registry is removed again, and the cached component is
 * reset, so later tests do not inherit this graph.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.rx.RxHelper;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An openWebActivity link with can_share: the web screen's header button opens its share row. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityShareTest {

    /**
     * Builds a fresh application component for whatever application the registry passes in. The
     * lambda is kept in a field so that tearDown can remove the exact same instance.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        // The application context is set first, then the interceptor is added, then the cached
        // component is reset. In that order, any component rebuilt after the reset comes from this
        // interceptor and this test's application.
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
        // RxHelper is given the application here, before the test creates the activity.
        RxHelper.create(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Removing the interceptor and resetting again leaves the registry as it was before setUp.
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void saveOrShareOpensTheShareRow() {
        // The url parameter is percent-encoded so that it stays a single query value.
        // can_share=true is the parameter that the share button depends on.
        Intent intent = EngineUrlHelper.getIntentForDeepLink(null, RuntimeEnvironment.getApplication(),
                "everconnection://openWebActivity?url=https%3A%2F%2F127.0.0.1%2Fpage&title=T&can_share=true");
        // Only create() runs, so the assertions see the views as onCreate left them.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).create().get();

        assertEquals(View.GONE, activity.mShareLayout.getVisibility());
        activity.findViewById(R.id.completed).performClick();
        assertEquals(View.VISIBLE, activity.mShareLayout.getVisibility());
    }
}
