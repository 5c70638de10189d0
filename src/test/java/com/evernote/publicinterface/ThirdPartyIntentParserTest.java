/*
 * Parses a plain ACTION_SEND intent that carries only text through ThirdPartyIntentParser under
 * Robolectric. The Dagger app component is registered before the test and removed after it, with
 * Global reset both times. The intent has no location extras, so the parsed latitude and longitude
 * must both be null rather than any number.
 */
package com.evernote.publicinterface;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a third-party app's note intent turns into before the note is saved. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyIntentParserTest {

    /**
     * Kept in a field so tearDown removes the same interceptor instance that setUp added.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        // Reset after registering, so the component that Global builds next goes through the
        // interceptor.
        Global.resetComponent();
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void intentWithoutCoordinatesGivesNoLocation() {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hello");

        // EXTRA_TEXT "hello" is the only data that the parser gets.
        ParsedNoteData noteData = new ThirdPartyIntentParser(RuntimeEnvironment.getApplication()).parseIntent(intent);

        assertNull(noteData.latitude);
        assertNull(noteData.longitude);
    }
}
