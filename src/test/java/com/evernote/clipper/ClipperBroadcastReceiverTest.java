/*
 * Builds the app's Dagger component under Robolectric, creates an account and prepares an
 * uploaded-note broadcast marked as a web clip. The test checks that exactly one receiver resolved
 * for that intent is ClipperBroadcastReceiver, and that handing the intent to it leaves a pending
 * job for WebClipperService. setUp installs the component interceptor before resetting Global, and
 * tearDown removes it and resets again, so this component does not carry over into other tests.
 */
package com.evernote.clipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.Global;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web clipper's service is woken by the app's own broadcasts, as the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ClipperBroadcastReceiverTest {

    /**
     * Builds the component for whatever application it is given. It is kept as a field so tearDown
     * can remove this same instance.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        // Reset after adding the interceptor, so the next use of Global builds a new component
        // through it instead of reusing one from an earlier test.
        Global.resetComponent();
    }

    @After
    public void tearDown() {
        // Removing the interceptor before the reset leaves Global to build later components
        // without it.
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void uploadedWebClipStartsTheWebClipperService() {
        Application app = RuntimeEnvironment.getApplication();
        AppAccount account = Global.accountManager().createAccount(4711);
        Intent uploaded = Global.accountManager().putAccount(
                new Intent(EvernoteContract.BroadcastActions.ACTION_NOTE_UPLOADED), account);
        // Marks the intent as carrying a web clip, the content class this receiver is expected to
        // act on.
        ContentClass.WEB_CLIP.saveIn(uploaded);

        // Asks the package manager which receivers match the intent, so the check covers the
        // manifest registration and not only the class.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(uploaded, 0);
        assertEquals(1, receivers.stream()
                .filter(r -> r.activityInfo.name.equals(ClipperBroadcastReceiver.class.getName())).count());
        // onReceive is called directly, because querying only resolves receivers and delivers
        // nothing.
        new ClipperBroadcastReceiver().onReceive(app, uploaded);

        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The receiver's work shows up as a pending JobScheduler job whose service is
        // WebClipperService.
        assertTrue(scheduler.getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(WebClipperService.class.getName())));
    }
}
