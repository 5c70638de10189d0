/*
 * Builds a minimal BaseShare whose channel hooks do nothing and calls getLocalImageFile twice with
 * different bytes. The second file is read back and must hold exactly {4, 5}. If the second call
 * returned the first file or kept its three bytes, the comparison fails. Setup and teardown
 * register and remove the app component as the other Robolectric tests do.
 */
package com.evernote.share.channels;

import static org.junit.Assert.assertArrayEquals;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.Global;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image file a share channel hands to the other app. */
@RunWith(RobolectricTestRunner.class)
public class BaseShareTest {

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
    public void secondShareWritesItsOwnImage() throws Exception {
        // Only the image writer is exercised, so each hook is empty and the channel reads as
        // installed.
        BaseShare share = new BaseShare() {
            @Override public void onGATrackerEvent() {}
            @Override public boolean isChannelInstalled() { return true; }
            @Override public void realShare() {}
            @Override public void init() {}
            @Override public void dataPrepare(ShareInfo data) {}
        };
        // The first call's file is dropped; it only puts an earlier image in place before the
        // second write.
        share.getLocalImageFile(new byte[]{1, 2, 3});

        File second = share.getLocalImageFile(new byte[]{4, 5});

        // Compares the whole file, so leftover bytes or a shorter write both fail.
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(second.toPath()));
    }
}
