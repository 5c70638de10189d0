/*
 * Drives the whole app as a user session rather than as an assertion. It prepares the emulated
 * device, points the app at a note server and starts the launcher activity. It agrees to the
 * consent dialog when one shows, signs in when an account is given, then plays the steps from
 * system properties. startDevice is shared with PhoneWalkTest so both start from the same device
 * state. It runs before the first screen starts, as the providers of a real process would. Each
 * step is printed before it runs, so the output reads as a log of the session.
 */
package com.evernote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.evernote.launch.AndroidPart;
import com.evernote.launch.HostCalls;
import com.evernote.launch.JobWork;
import com.evernote.launch.LauncherStarts;
import com.evernote.launch.Screens;
import com.evernote.launch.ServiceCalls;
import com.evernote.launch.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;

/**
 * Starts the app as Android does: the manifest's Application ({@link Evernote}), then the launcher activity that the
 * package manager resolves from the manifest. Prints what each screen and its dialog show, agrees to the consent
 * dialog when it comes up, and follows the screens the app opens. Run with {@code mvn -q test -Dtest=LaunchApp}
 * (surefire's default includes skip it).
 * <p>
 * Then, as given on the command line: {@code -Dserver=127.0.0.1:PORT} points the app at the note server,
 * {@code -Daccount=email:password} (with {@code -Dsignup} for a new account) signs in as a user does, and
 * {@code -Dsteps="step ; step ..."} plays Dart's part ({@code host <method> <args>}) and Android's part (intents,
 * broadcasts, provider queries, taps), each step followed and printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class, shadows = {JobWork.class, ServiceCalls.class, LauncherStarts.class})
public class LaunchApp {

    /**
     * A mail app that takes what is shared (the emulated device has no other app), and the content providers of the
     * app's main process, which Android creates at the process start, highest initOrder first (the process-name
     * provider then tells the process-started receivers); Robolectric creates a provider only when it is used.
     * The device declares a camera, as phones do (Robolectric's has no camera device to open), and no microphone.
     */
    static void startDevice(Context ctx) throws Exception {
        // A device has an Android id and mounted storage with free space; Robolectric's emulated one starts without them
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "launchapp0device");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 4 << 20, 2 << 20, 2 << 20); // 16 GB of 4 KB blocks, half of them free
        ComponentName mail = new ComponentName("com.android.email", "com.android.email.activity.ComposeActivity");
        // addActivityIfNotPresent returns the stored ActivityInfo. The label is set on it and
        // written back with addOrUpdateActivity so the package manager keeps it.
        ActivityInfo mailInfo = Shadows.shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(mail);
        mailInfo.nonLocalizedLabel = "Email";
        Shadows.shadowOf(ctx.getPackageManager()).addOrUpdateActivity(mailInfo);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so the filter needs that
        // category. With ACTION_SEND and a wildcard type, the mail activity matches any shared
        // content.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        Shadows.shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(mail, send);
        Shadows.shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Reads the providers declared for this package. The comparator subtracts x's initOrder
        // from y's, so a higher initOrder sorts first.
        ProviderInfo[] providers = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, (x, y) -> y.initOrder - x.initOrder);
        for (ProviderInfo provider : providers) {
            // Only providers that run in the main process are created here; those declared for
            // another process are left alone.
            if (ctx.getPackageName().equals(provider.processName)) {
                // An authority attribute may list several authorities separated by semicolons. The
                // first is enough to make Robolectric create the provider.
                ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority.split(";")[0]));
            }
        }
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The qualifiers property is optional; without it the default Robolectric device
        // configuration stays.
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null) {
            RuntimeEnvironment.setQualifiers(qualifiers); // a device of that screen, e.g. "+w360dp-h740dp"
        }
        startDevice(ctx);
        SignIn.pointAtServer(ctx, System.getProperty("server"));
        System.out.println("== Application " + ctx.getClass().getName() + " started");
        Screens screens = new Screens();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        screens.start(intent);
        // The agree control is tapped only when it is found, so a start without the dialog goes
        // straight on to sign-in.
        if (screens.find("privacy_dialog_agree") != null) {
            screens.tap("privacy_dialog_agree");
        }
        String account = System.getProperty("account");
        if (account != null && !account.isEmpty()) {
            // Sign-in happens only for a non-empty account property. Any presence of the signup
            // property, whatever its value, selects a new account.
            SignIn.run(screens, account, System.getProperty("signup") != null);
        }
        String steps = System.getProperty("steps", "");
        // Steps are separated by a space, semicolon and space, and each piece is trimmed. Empty
        // pieces are skipped, including the single empty string from an unset property. A step
        // beginning with "host " loses that prefix and goes to HostCalls; every other step goes to
        // AndroidPart.
        for (String step : steps.split(" ; ")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("== Step: " + step);
            if (step.startsWith("host ")) {
                HostCalls.run(screens, step.substring(5).trim());
            } else {
                AndroidPart.run(screens, step);
            }
        }
    }
}
