/*
 * Drives account creation and sign-in against a test note server. One path calls the app's
 * bootstrap, registration and login code directly, each step on a worker thread while the main
 * looper is pumped. The other path types into and taps the landing screens, then waits for a sync
 * broadcast and prints the local store. The bootstrap override file written by pointAtServer must
 * exist before the bootstrap is fetched, so newUser writes it first.
 */
package com.evernote.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import com.evernote.util.RegistrationUtil;
import com.obnevio.privacy.PrivacyConst;
import com.obnevio.utils.SharedPrefGlobalUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import noteserver.NoteServer;

import static org.robolectric.Shadows.shadowOf;

/** Signs up or signs in on the app's landing screens as a user does. */
public final class SignIn {

    private SignIn() {
    }

    /** Points the app at the note server given as host:port, through the app's own bootstrap file. */
    public static void pointAtServer(Context context, String server) throws IOException, JSONException {
        // A null or empty server writes nothing, leaving any existing override file in place.
        if (server == null || server.isEmpty()) {
            return;
        }
        File file = new File(Global.file().getEvernoteExternalPath(), BootstrapUtils.BOOTSTRAP_OVERRIDE_FILENAME);
        try (FileWriter out = new FileWriter(file)) {
            // The same host:port is written under both keys, so either region the bootstrap picks
            // reaches the test server.
            out.write(new JSONObject().put("intl", server).put("china", server).toString());
        }
        System.out.println("== Bootstrap file " + file + " points at " + server);
    }

    /** Runs the call on a worker thread, as the app's services do, while the main looper runs. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        // The task runs on a fresh thread while this thread keeps advancing the main looper, so
        // work the call posts to the main thread still runs instead of deadlocking.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            // Each pass advances the main looper's clock by 100 ms, so delayed main-thread
            // messages also fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // A failure inside the call surfaces here as the ExecutionException thrown by get().
        return task.get();
    }

    /**
     * For tests: a new user of the app agrees to the privacy policy, signs up against the server and signs in,
     * through the app's own code (the bootstrap, RegistrationUtil.createUser, EvernoteService.logIn).
     */
    public static AppAccount newUser(NoteServer server, String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted before the bootstrap file is written under the
        // app's external path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pointAtServer(context, server.host);
        // The agreement flag is stored before initLibrary runs.
        SharedPrefGlobalUtils.putBoolean(context, PrivacyConst.SP_PRIVACY_POLICY_IS_AGREE, true);
        ((Evernote) context).initLibrary();
        // blockingGet keeps the worker thread waiting until the bootstrap result arrives, so the
        // account is only created after it.
        offMain(() -> EvernoteService.getBootstrapInfo(context, null, null).blockingGet());
        offMain(() -> RegistrationUtil.createUser(null, password, null, email,
                null, null, null, null, false, null, null, false, false, null, null));
        // A service built and created through Robolectric, so logIn runs on a fully set-up
        // EvernoteService instance.
        EvernoteService service = Robolectric.buildService(EvernoteService.class).create().get();
        // The boolean true passed with the payload is the app's own flag; a false result from
        // logIn is turned into an exception here.
        if (!offMain(() -> service.logIn(new EvernoteSession.LoginPayload()
                .setUsername(email).setPassword(password), true, false, false))) {
            throw new IllegalStateException("sign-in failed for " + email);
        }
        return Global.accountManager().getAccount();
    }

    /**
     * On the landing screen: the email, Get started, then the password and Sign in on the login page, or the
     * password and Register on the registration page. Then the signed-in screens and the first sync; at the end
     * the notebooks, tags and notes of the local store. Stops where the app shows an error.
     */
    public static void run(Screens screens, String account, boolean signUp) throws Exception {
        int colon = account.indexOf(':');
        String email = colon < 0 ? account : account.substring(0, colon);
        String password = colon < 0 ? "" : account.substring(colon + 1);
        System.out.println("== " + (signUp ? "Signing up" : "Signing in") + " as \"" + email + "\"");
        // Registered before any tap, so a sync broadcast sent during sign-in is not missed.
        SyncWatch sync = new SyncWatch(screens.context());
        screens.type("landing_email", email);
        // Stops when the tap fails or a dialog, such as an error, sits on top after Get started.
        if (!screens.tap("continue_button") || screens.topDialog() != null) {
            return;
        }
        if (signUp) {
            if (!screens.type("landing_password", password) || !screens.tap("landing_register_button")) {
                return;
            }
        } else if (!screens.type("landing_login_password", password) || !screens.tap("landing_sign_in_button")) {
            return;
        }
        // Reading the account after the taps shows whether the screens really signed in; an error
        // dialog leaves it signed out.
        AppAccount signedIn = Global.accountManager().getAccount();
        if (!signedIn.isLoggedIn()) {
            System.out.println("== Not signed in");
            return;
        }
        System.out.println("== Signed in as user " + signedIn.getUserId() + " \"" + signedIn.info().getUsername() + "\"");
        sync.await(screens, signedIn);
        printStore(signedIn);
    }

    /** The app's own sync broadcasts: SYNC_DONE or SYNC_ERROR. */
    private static final class SyncWatch extends BroadcastReceiver {
        /**
         * Volatile, because the broadcast may be recorded on another thread than the one polling
         * in await; a later broadcast replaces an earlier one.
         */
        private volatile Intent last;

        SyncWatch(Context context) {
            IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.SYNC_DONE");
            filter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            last = intent;
        }

        void await(Screens screens, AppAccount account) throws InterruptedException {
            // At most 60 rounds of 250 ms sleep, about 15 s plus the time follow() takes, ending
            // early once a broadcast has arrived and the account is neither syncing nor pending a
            // sync.
            for (int i = 0; i < 60 && (last == null || SyncService.isAccountSyncing(account)
                    || SyncService.isAccountSyncPending(account)); i++) {
                screens.follow();
                Thread.sleep(250);
            }
            // Unregistered in every outcome, including a timeout with no broadcast.
            screens.context().unregisterReceiver(this);
            if (last == null) {
                System.out.println("== No sync finished");
                return;
            }
            // Extras missing from a SYNC_DONE print as success=false and usn=0, the defaults
            // passed to the getters.
            System.out.println(last.getAction().endsWith("SYNC_DONE")
                    ? "== Sync done: success=" + last.getBooleanExtra("success", false) + " usn=" + last.getIntExtra("usn", 0)
                    : "== Sync error: " + last.getExtras());
        }
    }

    private static void printStore(AppAccount account) {
        print(account, "Notebook", EvernoteContract.Notebooks.CONTENT_URI, "guid", "name", "usn");
        print(account, "Tag", EvernoteContract.Tags.CONTENT_URI, "guid", "name", "usn");
        print(account, "Note", EvernoteContract.Notes.CONTENT_URI_ACTIVE, "guid", "title", "notebook_guid", "usn");
    }

    private static void print(AppAccount account, String what, Uri uri, String... columns) {
        // The columns are read back by index in the order they were asked for; try-with-resources
        // also accepts a null cursor without closing it.
        try (Cursor cursor = account.getQueryHelper().query(uri, columns, null, null, null)) {
            System.out.println("== " + what + "s in the local store: " + (cursor == null ? "none" : cursor.getCount()));
            while (cursor != null && cursor.moveToNext()) {
                StringBuilder row = new StringBuilder("  " + what);
                for (int i = 0; i < columns.length; i++) {
                    row.append(' ').append(columns[i]).append('=').append(cursor.getString(i));
                }
                System.out.println(row);
            }
        }
    }
}
