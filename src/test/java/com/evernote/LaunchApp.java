package com.evernote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevio.everconnection.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android does: the manifest's Application ({@link Evernote}), then the launcher activity that the
 * package manager resolves from the manifest. Prints what each screen and its dialog show, agrees to the consent
 * dialog when it comes up, and follows the screens the app opens. Run with {@code mvn -q test -Dtest=LaunchApp}
 * (surefire's default includes skip it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class LaunchApp {

    private static final int MAX_SCREENS = 4;

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A device has an Android id and mounted storage; Robolectric's emulated one starts without them
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "launchapp0device");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("== Application " + ctx.getClass().getName() + " started");
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        for (int screen = 0; screen < MAX_SCREENS && intent != null && intent.getComponent() != null; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(activity);
            System.out.println("== " + (screen == 0 ? "Launcher " : "Then ") + cls.getName() + " title=\"" + activity.getTitle()
                    + "\"" + (activity.isFinishing() ? " (finishing)" : ""));
            dump(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog " + dialog.getClass().getName());
                dump(dialog.getWindow().getDecorView(), "  ");
                View agree = dialog.findViewById(R.id.privacy_dialog_agree);
                if (agree != null) {
                    System.out.println("== Tapping \"" + ((TextView) agree).getText() + "\"");
                    agree.performClick();
                    settle(activity);
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Lets the splash delays, background threads and posted work run until the screen shows a dialog or opens another. */
    private static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if ((dialog != null && dialog.isShowing()) || shadowOf(activity).peekNextStartedActivity() != null) {
                return;
            }
        }
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
