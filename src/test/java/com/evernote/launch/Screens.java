package com.evernote.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Android's part for LaunchApp: the activity stack as the system keeps it. It starts the activities that the app asks
 * for (explicit, or resolved through the manifest's filters), pauses and resumes the ones beneath, hands a finished
 * activity's result back to the one that asked for it, and prints each screen, dialog, toast and notification that
 * shows. Work that the app enqueues for its job-intent services runs as the job scheduler runs it ({@link JobWork}).
 * Taps and typing act on the views of the window on top, found by id name or by text. No job logic here.
 */
public final class Screens {

    /** One activity on the stack, with the one that started it for a result, if any. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private static final int MAX_FOLLOW = 12;

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Set<Dialog> printedDialogs = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Integer> printedNotifications = new HashSet<>();
    private Toast lastToast;
    private final Map<String, ExecutorService> workers = new HashMap<>();
    private final AtomicInteger working = new AtomicInteger();
    private Activity anyActivity;

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity on top of the stack, or null. */
    public Activity top() {
        dropFinished();
        Entry entry = stack.peek();
        return entry == null ? null : entry.activity();
    }

    /** The activities on the stack that are not finishing, top first. */
    public List<Activity> activities() {
        List<Activity> live = new ArrayList<>();
        for (Entry entry : stack) {
            if (!entry.activity().isFinishing()) {
                live.add(entry.activity());
            }
        }
        return live;
    }

    /** Starts the activity that an intent names or resolves to, as the system would, then follows what it opens. */
    public Activity start(Intent intent) throws InterruptedException {
        Activity started = startOne(intent, null, -1, "Start");
        follow();
        return started;
    }

    private Activity startOne(Intent intent, Activity caller, int requestCode, String how) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            allow(intent, caller);
            return null;
        }
        ComponentName component = resolve(intent);
        if (component == null) {
            System.out.println("== No activity answers " + intent);
            return null;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== No class " + component.getClassName());
            return null;
        }
        Intent copy = new Intent(intent).setComponent(component);
        Activity reused = reuse(copy, cls);
        if (reused != null) {
            return reused;
        }
        Entry below = stack.peek();
        if (below != null && !below.activity().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, copy);
        anyActivity = controller.get();
        Entry entry = new Entry(controller, caller, requestCode);
        stack.push(entry);
        try {
            // as the system does: an activity that finishes in onCreate is not started or resumed
            controller.create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null);
            }
            if (!controller.get().isFinishing()) {
                controller.resume().visible();
            }
        } catch (RuntimeException e) {
            System.out.println("== " + cls.getName() + " failed to start: " + e);
            e.printStackTrace(System.out);
        }
        if (below != null && !below.activity().isFinishing()) {
            below.controller.stop();
        }
        Activity activity = controller.get();
        System.out.println("== " + how + " " + cls.getName() + describe(copy) + " title=\"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finishing)" : ""));
        return activity;
    }

    /** The system's permission dialog: the user allows what the app asks for. */
    private static void allow(Intent request, Activity caller) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("== Permission dialog " + java.util.Arrays.toString(names) + ": Allow");
        shadowApp().grantPermissions(names);
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    /**
     * The launch modes and flags that bring an existing activity forward instead of a new one: clear-task, clear-top,
     * single-top and single-task. Returns the activity that got the intent through onNewIntent, or null to start anew.
     */
    private Activity reuse(Intent intent, Class<? extends Activity> cls) {
        int flags = intent.getFlags();
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            launchMode = context().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not declared: standard
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Entry entry : stack) {
                entry.activity().finish();
            }
            return null;
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        Entry found = null;
        for (Entry entry : stack) {
            if (entry.activity().getClass() == cls && !entry.activity().isFinishing()) {
                found = entry;
                break;
            }
        }
        if (found == null || (!clearTop && (!singleTop || found != stack.peek()))) {
            return null;
        }
        for (Entry entry : stack) {
            if (entry == found) {
                break;
            }
            entry.activity().finish();
        }
        if (!singleTop && launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            found.activity().finish();
            return null;
        }
        System.out.println("== New intent for " + cls.getName() + describe(intent));
        found.controller.newIntent(intent);
        return found.activity();
    }

    private ComponentName resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        if (intent.getAction() != null) {
            sb.append(" action=").append(intent.getAction());
        }
        if (intent.getData() != null) {
            sb.append(" data=").append(intent.getData());
        }
        return sb.toString();
    }

    /**
     * Lets the main looper, its delays and the app's background threads run, then starts what the app asked for, hands
     * back results and prints the screens, until nothing more happens (or a bound is reached).
     */
    public void follow() throws InterruptedException {
        for (int round = 0; round < MAX_FOLLOW; round++) {
            settle(40);
            boolean moved = startPending() | finishDone() | runJobWork();
            printNew();
            if (!moved && working.get() == 0) {
                return;
            }
        }
    }

    /** Runs the looper in steps of 250 ms (with a little real time for background threads), stopping early when the app asks for a screen. */
    public void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            if (hasPending()) {
                return;
            }
        }
    }

    private boolean hasPending() {
        for (Entry entry : stack) {
            if (shadowOf(entry.activity()).peekNextStartedActivity() != null || entry.activity().isFinishing()) {
                return true;
            }
        }
        return shadowApp().peekNextStartedActivity() != null || !JobWork.QUEUE.isEmpty();
    }

    /**
     * Hands each work item that the app enqueued to a new instance of the job's service (a JobIntentService), one
     * item at a time per service on its own worker thread, as the system does; the instance is destroyed after.
     */
    private boolean runJobWork() {
        boolean moved = false;
        Object[] next;
        while ((next = JobWork.next()) != null) {
            moved = true;
            String name = ((JobInfo) next[0]).getService().getClassName();
            Intent intent = ((JobWorkItem) next[1]).getIntent();
            System.out.println("== Job " + name + describe(intent));
            ServiceController<? extends Service> controller;
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("== " + name + " failed to start: " + e);
                continue;
            }
            Handler main = new Handler(Looper.getMainLooper());
            working.incrementAndGet();
            workers.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, n);
                t.setDaemon(true);
                return t;
            })).execute(() -> {
                try {
                    Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(controller.get(), intent);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    System.out.println("== " + name + " failed: " + (e.getCause() != null ? e.getCause() : e));
                    (e.getCause() != null ? e.getCause() : e).printStackTrace(System.out);
                } finally {
                    main.post(() -> {
                        controller.destroy();
                        working.decrementAndGet();
                    });
                }
            });
        }
        return moved;
    }

    private static ShadowApplication shadowApp() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /**
     * Starts every activity that an activity on the stack or the application context asked for, in the order asked.
     * Robolectric logs each start once for the whole process, newest last, in two lists (with and without request
     * code); one asked for a result answers the activity on top.
     */
    private boolean startPending() {
        List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(stack.peek().activity()).getNextStartedActivityForResult()) != null) {
            asked.add(0, next);
        }
        Intent intent;
        while ((intent = shadowApp().getNextStartedActivity()) != null) {
            if (stack.isEmpty()) {
                asked.add(0, new ShadowActivity.IntentForResult(intent, -1));
            }
        }
        List<Activity> live = activities();
        Activity top = live.isEmpty() ? null : live.get(0);
        for (ShadowActivity.IntentForResult start : asked) {
            Activity caller = start.requestCode >= 0 ? top : null;
            startOne(start.intent, caller, start.requestCode, "Then");
        }
        return !asked.isEmpty();
    }

    /** Takes finished activities off the stack, hands their result to the caller and resumes the one beneath. */
    private boolean finishDone() {
        boolean moved = false;
        for (Entry entry : new ArrayList<>(stack)) {
            Activity activity = entry.activity();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = stack.peek() == entry;
            stack.remove(entry);
            moved = true;
            ShadowActivity shadow = shadowOf(activity);
            System.out.println("== Finished " + activity.getClass().getName()
                    + (entry.caller != null ? " result=" + shadow.getResultCode() : ""));
            try {
                entry.controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("== " + activity.getClass().getName() + " failed to close: " + e);
            }
            if (entry.caller != null && !entry.caller.isFinishing()) {
                shadowOf(entry.caller).receiveResult(new Intent(activity.getIntent()), shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            Entry now = stack.peek();
            if (wasTop && now != null && !now.activity().isFinishing()) {
                now.controller.restart().resume();
                System.out.println("== Back to " + now.activity().getClass().getName());
            }
        }
        return moved;
    }

    private void dropFinished() {
        while (!stack.isEmpty() && stack.peek().activity().isDestroyed()) {
            stack.pop();
        }
    }

    /** Prints the top screen when it or what it shows changed, then any dialog, toast or notification not printed before. */
    private Activity printedTop;
    private String printedText;

    private void printNew() {
        Activity top = top();
        // again when what it shows changed (text loaded in the background)
        String text = top == null ? null : text(top.getWindow().getDecorView(), "  ");
        if (top != null && (top != printedTop || !text.equals(printedText))) {
            printedTop = top;
            printedText = text;
            System.out.print("== Screen " + top.getClass().getName() + "\n" + text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printedDialogs.add(dialog)) {
                System.out.println("== Dialog " + dialog.getClass().getName());
                dump(dialog.getWindow().getDecorView(), "  ");
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("== Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (printedNotifications.add(System.identityHashCode(n))) {
                System.out.println("== Notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
    }

    /** Prints what the top activity shows. */
    public void printScreen() {
        Activity top = top();
        if (top != null) {
            System.out.println("== Screen " + top.getClass().getName());
            dump(top.getWindow().getDecorView(), "  ");
        }
    }

    /** The dialog that shows on top, if any. */
    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The root view of the window on top: the showing dialog, else the top activity. */
    public View topWindow() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity top = top();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** A shown view of the top window whose id name, text or hint is the given one. */
    public View find(String idOrText) {
        View root = topWindow();
        if (root == null) {
            return null;
        }
        int id = context().getResources().getIdentifier(idOrText, "id", context().getPackageName());
        if (id != 0) {
            View byId = root.findViewById(id);
            if (byId != null && byId.isShown()) {
                return byId;
            }
        }
        return findText(root, idOrText);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (text.contentEquals(tv.getText()) || (tv.getHint() != null && text.contentEquals(tv.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a user would: on it, or on the nearest clickable view that holds it. Then follows. */
    public boolean tap(String idOrText) throws InterruptedException {
        View view = find(idOrText);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            System.out.println("== Nothing to tap: \"" + idOrText + "\"");
            return false;
        }
        System.out.println("== Tapping \"" + idOrText + "\"");
        view.performClick();
        follow();
        return true;
    }

    /** Types into a field found by id name or hint, replacing what it holds. */
    public boolean type(String idOrHint, String text) {
        View view = find(idOrHint);
        if (!(view instanceof EditText)) {
            System.out.println("== No field: \"" + idOrHint + "\"");
            return false;
        }
        System.out.println("== Typing into \"" + idOrHint + "\"");
        EditText field = (EditText) view;
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        return true;
    }

    /** Presses Back on the top activity. */
    public void back() throws InterruptedException {
        Activity top = top();
        if (top != null) {
            System.out.println("== Back");
            top.onBackPressed();
            follow();
        }
    }

    public static void dump(View view, String indent) {
        System.out.print(text(view, indent));
    }

    /** The texts that a view and the views in it show, one a line, indented by depth. */
    private static String text(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView tv = (TextView) view;
            // a password shows as dots
            CharSequence text = tv.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? "\u2022".repeat(tv.getText().length()) : tv.getText();
            sb.append(indent).append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(text(group.getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }
}
