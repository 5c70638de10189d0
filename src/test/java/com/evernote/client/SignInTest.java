/*
 * Drives the app's own sign-up, password-reset and sign-in code against a NoteServer running in
 * the same process. setUp runs in a fixed order: it marks storage mounted, starts the server on a
 * free port, points the app at it, records privacy consent and only then initialises the app's
 * libraries. Blocking calls run through SignIn.offMain. Each test first fetches bootstrap info so
 * that later requests go to this server's profile. Results are read from the broadcasts the
 * service sends and from the account the global account manager stores.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.launch.SignIn;
import com.evernote.util.Global;
import com.evernote.util.RegistrationUtil;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyConst;
import com.obnevio.utils.SharedPrefGlobalUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import noteserver.NoteServer;

/**
 * Signs up and signs in through the app's own code against the note server's replacement (started here on a free
 * port, reached through the app's bootstrap file). The sign-in finishes in parts that need the app's Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class SignInTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    private NoteServer server;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted so code that checks external storage takes its normal
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose a free port, and server.host then holds the resulting
        // address.
        server = NoteServer.start(0);
        // This has to happen before any bootstrap request, or that request would not reach this
        // server.
        SignIn.pointAtServer(context, server.host);
        // the user agrees to the privacy policy: the consent dialog stores it and starts the app's libraries
        SharedPrefGlobalUtils.putBoolean(context, PrivacyConst.SP_PRIVACY_POLICY_IS_AGREE, true);
        ((Evernote) context).initLibrary();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The RESET_PASSWORD_RESULT broadcast of an email reset request for the username or email. */
    private static Intent resetPassword(EvernoteService service, String url, String username, String email) throws Exception {
        // The reset reports its outcome only by broadcast. The call therefore runs off the main
        // thread, and the result is read from Robolectric's record of sent broadcasts.
        SignIn.offMain(() -> {
            service.resetPassword(url, username, email);
            return null;
        });
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Each reset appends one broadcast, so the last one belongs to this call.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void emailResetAsksForTheAccountsMail() throws Exception {
        SignIn.offMain(() -> EvernoteService.getBootstrapInfo(RuntimeEnvironment.getApplication(), null, null).blockingGet());
        // This creates the account the reset looks up; only a password and an email are given.
        SignIn.offMain(() -> RegistrationUtil.createUser(null, "secret12", null, "ann@example.com",
                null, null, null, null, false, null, null, false, false, null, null));
        EvernoteService service = Robolectric.buildService(EvernoteService.class).create().get();
        String url = "https://" + server.host;

        // An empty username with a known email gives status 1.
        assertEquals(1, resetPassword(service, url, "", "ann@example.com").getIntExtra("status", -1));
        Intent unknown = resetPassword(service, url, "nobody", "");
        // An unknown username gives status 0 and the localised invalid_username_or_email text.
        assertEquals(0, unknown.getIntExtra("status", -1));
        assertEquals(service.getString(R.string.invalid_username_or_email), unknown.getStringExtra("error"));
    }

    @Test
    public void signedUpAccountSignsIn() throws Exception {
        // the bootstrap answer selects the server's profile
        SignIn.offMain(() -> EvernoteService.getBootstrapInfo(RuntimeEnvironment.getApplication(), null, null).blockingGet());
        JSONObject created = SignIn.offMain(() -> RegistrationUtil.createUser(null, "secret12", null, "ann@example.com",
                null, null, null, null, false, null, null, false, false, null, null));
        // The JSON reply becomes the failure message if success is false.
        assertTrue(created.toString(), created.getBoolean("success"));

        EvernoteService service = Robolectric.buildService(EvernoteService.class).create().get();
        EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload()
                .setUsername("ann@example.com").setPassword("secret12");
        // Signing in uses the email as the username and the password given at sign-up.
        assertTrue(SignIn.offMain(() -> service.logIn(payload, true, false, false)));

        AppAccount account = Global.accountManager().getAccount();
        assertTrue(account.isLoggedIn());
        // The user id must be the one the server assigned at sign-up.
        assertEquals(server.store.find("ann@example.com").id, account.getUserId());
        assertEquals("ann@example.com", account.info().getUserEmail());
        // the day the account was signed up, which the delete-account screen shows
        assertEquals(server.store.find("ann@example.com").created, account.info().getAccountCreatedDate());
        // the size limit of the account's service level, which the note editor weighs free space against
        assertEquals(25L * 1024 * 1024, account.info().getNoteSizeMax());
    }
}
