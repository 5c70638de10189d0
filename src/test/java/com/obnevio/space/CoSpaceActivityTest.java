package com.obnevio.space;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.launch.SignIn;
import com.evernote.util.RegistrationUtil;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyConst;
import com.obnevio.utils.SharedPrefGlobalUtils;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import noteserver.NoteServer;

/** A new user, signed in against the note server, opens the co-space screen and sees its list (none yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class CoSpaceActivityTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    private NoteServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return task.get();
    }

    @Test
    public void opensWithItsList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = NoteServer.start(0);
        SignIn.pointAtServer(context, server.host);
        SharedPrefGlobalUtils.putBoolean(context, PrivacyConst.SP_PRIVACY_POLICY_IS_AGREE, true);
        ((Evernote) context).initLibrary();
        offMain(() -> EvernoteService.getBootstrapInfo(context, null, null).blockingGet());
        offMain(() -> RegistrationUtil.createUser(null, "secret12", null, "ann@example.com",
                null, null, null, null, false, null, null, false, false, null, null));
        EvernoteService service = Robolectric.buildService(EvernoteService.class).create().get();
        assertTrue(offMain(() -> service.logIn(new EvernoteSession.LoginPayload()
                .setUsername("ann@example.com").setPassword("secret12"), true, false, false)));

        CoSpaceActivity activity = Robolectric.buildActivity(CoSpaceActivity.class).setup().get();
        // the list of none: the fragment's list is loaded off the main thread, then shows its empty state
        for (int i = 0; i < 100 && activity.findViewById(R.id.create_cooperate_space_btn) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(activity.getCoSpaceFragment().isVisible());
        View empty = activity.findViewById(R.id.create_cooperate_space_btn);
        assertTrue(empty != null && empty.isShown());
    }
}
