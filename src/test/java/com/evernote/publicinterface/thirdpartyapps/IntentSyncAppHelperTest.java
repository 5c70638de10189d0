package com.evernote.publicinterface.thirdpartyapps;

import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Evernote ID that a third-party app keeps in its appData as [length]:[JSON]. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentSyncAppHelperTest {

    @Test
    public void lengthPastTheEndGivesNoId() {
        assertNull(IntentSyncAppHelper.getClientSideEvernoteId("99:{\"e\":\"42\"}"));
    }
}
