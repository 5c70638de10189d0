/*
 * Simulates the system around an app under Robolectric. A deque of Entry objects is the activity
 * stack, top first. follow settles the main looper, then starts logged activity starts, removes
 * finished activities and returns their results. It also delivers broadcasts to manifest
 * receivers, runs queued service calls and runs enqueued and scheduled jobs, then prints what is
 * new. Most public actions end in follow. State is shared with JobWork and ServiceCalls, which
 * collect the app's requests, and with Robolectric's global logs; only job work runs off the main
 * thread.
 */
package com.evernote.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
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
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

/**
 * Android's part for LaunchApp: the activity stack as the system keeps it. It starts the activities that the app asks
 * for (explicit, or resolved through the manifest's filters), pauses and resumes the ones beneath, hands a finished
 * activity's result back to the one that asked for it, and prints each screen, dialog, toast and notification that
 * shows. Work that the app enqueues for its job-intent services, and the jobs it schedules, run as the job scheduler
 * runs them ({@link JobWork}).
 * Taps and typing act on the views of the window on top, found by id name or by text. It also delivers
 * broadcasts to the receivers the manifest declares, runs the services the app starts, sends a tapped notification's
 * content intent and prints the home-screen widgets the app draws. No job logic here.
 */
public final class Screens {

    /** One activity on the stack, with the one that started it for a result, if any. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The activity that gets this one's result when it finishes; null for a start not made for
         * a result.
         */
        final Activity caller;
        /**
         * -1 when not started for a result, as start passes it.
         */
        final int requestCode;
        /** Between onStart and onStop. */
        boolean started;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        /**
         * The controller holds the same instance for the entry's whole life.
         */
        Activity activity() {
            return controller.get();
        }
    }

    /**
     * Upper bound on follow rounds, so an app that keeps opening things cannot loop forever; each
     * round settles for up to 40 steps of 250 ms, so follow covers at most about two minutes of
     * looper time.
     */
    private static final int MAX_FOLLOW = 12;
    /**
     * Output directory for pictures; with the property unset, picture does nothing.
     */
    private static final String PICTURES = System.getProperty("pictures");

    private final Deque<Entry> stack = new ArrayDeque<>();
    /**
     * Identity set: each shown dialog is printed once, whatever its equals does.
     */
    private final Set<Dialog> printedDialogs = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Identity hash codes of printed notifications; a notification posted again with a new
     * Notification object prints again.
     */
    private final Set<Integer> printedNotifications = new HashSet<>();
    /**
     * The last toast printed; a new Toast object prints even if its text is unchanged.
     */
    private Toast lastToast;
    /**
     * One single-thread executor per job-intent service class name, so the work items of one
     * service run one at a time in enqueue order.
     */
    private final Map<String, ExecutorService> workers = new HashMap<>();
    /**
     * Job work items and scheduled jobs still under way; follow keeps going while this is above
     * zero.
     */
    private final AtomicInteger working = new AtomicInteger();
    /**
     * Index in Robolectric's broadcast log of the first broadcast not yet handed to manifest
     * receivers.
     */
    private int deliveredBroadcasts;
    /**
     * Numbers the picture files across the run: 01, 02, and so on.
     */
    private int pictures;
    /**
     * Running services by class name; destroyIfUnused removes them.
     */
    private final Map<String, Running> services = new HashMap<>();
    /**
     * Widget id to the text last printed for it; the null put by addWidget makes the first text
     * print.
     */
    private final Map<Integer, String> widgets = new LinkedHashMap<>();

    /** Broadcasts that Android (8+) delivers to manifest receivers even when they name no package. */
    private static final Set<String> IMPLICIT_ALLOWED = new HashSet<>(Arrays.asList(
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCKED_BOOT_COMPLETED, Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED));

    public Screens() {
        // spinners call their listeners only for a real selection change, as Android's do
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }


    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity on top of the stack, or null. */
    public Activity top() {
        // Destroyed entries at the top are popped first; an activity that is finishing but not yet
        // destroyed is still returned.
        dropFinished();
        Entry entry = stack.peek();
        return entry == null ? null : entry.activity();
    }

    /** The activities on the stack that are not finishing, top first. */
    public List<Activity> activities() {
        // Top first, because push adds at the head and the deque iterates from there.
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
        // -1 and a null caller mark a plain start that returns no result.
        Activity started = startOne(intent, null, -1, "Start");
        follow();
        return started;
    }

    /**
     * Starts one activity and returns it. It returns null when the intent was a permission
     * request, resolves to nothing, or names another app or an unknown class. An activity brought
     * forward by reuse is returned without a new entry. how labels the printed line ("Start" or
     * "Then").
     */
    private Activity startOne(Intent intent, Activity caller, int requestCode, String how) {
        // A permission request from an activity is answered in place without a screen; with no
        // caller it goes on to resolution like any other intent.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
            allow(intent, caller);
            return null;
        }
        ComponentName component = resolve(intent);
        if (component == null) {
            System.out.println("== No activity answers " + intent);
            return null;
        }
        if (!context().getPackageName().equals(component.getPackageName())) {
            // another app's screen takes the intent; only this app runs here
            Object stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println("== " + how + " other app " + component.flattenToShortString() + describe(intent)
                    + (intent.getType() != null ? " type=" + intent.getType() : "") + (stream != null ? " stream=" + stream : ""));
            return null;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("== No class " + component.getClassName());
            return null;
        }
        // The copy carries the resolved component, so the activity gets an explicit intent and the
        // caller's intent object is left unchanged.
        Intent copy = new Intent(intent).setComponent(component);
        Activity reused = reuse(copy, cls);
        if (reused != null) {
            return reused;
        }
        Entry below = stack.peek();
        // the system pauses the resumed activity before the next one resumes, also one that is finishing
        if (below != null && below.activity().isResumed()) {
            lifecycle(below, "pause", () -> below.controller.pause());
        }
        // buildActivity only constructs; the lifecycle steps below run one by one so finishing can
        // be checked between them.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, copy);
        Entry entry = new Entry(controller, caller, requestCode);
        // Pushed before create, so the new activity is already top while its onCreate runs; a
        // start it asks for there answers to it in startPending.
        stack.push(entry);
        try {
            // as the system does: an activity that finishes in onCreate is not started or resumed
            controller.create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null);
                entry.started = true;
            }
            if (!controller.get().isFinishing()) {
                controller.resume().visible();
            }
        } catch (RuntimeException | LinkageError e) {
            System.out.println("== " + cls.getName() + " failed to start: " + e);
            e.printStackTrace(System.out);
        }
        // once the new one shows, the ones it covers stop; one that finished in onCreate covers nothing
        if (!controller.get().isFinishing()) {
            // Every started, non-finishing entry except the new one is stopped, not only the one
            // just beneath; stop skips entries already stopped.
            for (Entry covered : stack) {
                if (covered != entry && covered.started && !covered.activity().isFinishing()) {
                    lifecycle(covered, "stop", () -> stop(covered));
                }
            }
        }
        Activity activity = controller.get();
        // The title is read after resume, so a title set in onCreate or onResume shows.
        System.out.println("== " + how + " " + cls.getName() + describe(copy) + " title=\"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finishing)" : ""));
        return activity;
    }

    /** Pauses a resumed activity, then stops it if it was started (never twice, as the system does). */
    private static void stop(Entry entry) {
        if (entry.activity().isResumed()) {
            entry.controller.pause();
        }
        if (entry.started) {
            // Cleared before onStop runs, so an entry is never stopped twice even if onStop
            // throws.
            entry.started = false;
            entry.controller.stop();
        }
    }

    /** Moves an activity on in its life cycle; an app fault there is printed, as the system would log it. */
    private static void lifecycle(Entry entry, String step, Runnable move) {
        try {
            move.run();
        } catch (RuntimeException | LinkageError e) {
            System.out.println("== " + entry.activity().getClass().getName() + " failed to " + step + ": " + e);
        }
    }

    /** The system's permission dialog: the user allows what the app asks for. */
    private static void allow(Intent request, Activity caller) {
        // Every permission asked for is granted in Robolectric and reported back as granted: a new
        // int array holds zeros, PackageManager.PERMISSION_GRANTED.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("== Permission dialog " + java.util.Arrays.toString(names) + ": Allow");
        shadowApp().grantPermissions(names);
        // Robolectric matches the request intent to the request code it logged when the request
        // was started, then calls the caller's onActivityResult with the same names and one result
        // for each.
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
            // The manifest's launch mode replaces LAUNCH_MULTIPLE; an activity not declared stays
            // standard.
            launchMode = context().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not declared: standard
        }
        // Clear-task acts only together with new-task: every entry, including one of the same
        // class, is finished and a new instance starts; finishDone removes them in a later round.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Entry entry : stack) {
                entry.activity().finish();
            }
            return null;
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        // single-task and single-instance are both handled as clear-top here.
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        Entry found = null;
        // Searching from the top finds the nearest live instance of the class.
        for (Entry entry : stack) {
            if (entry.activity().getClass() == cls && !entry.activity().isFinishing()) {
                found = entry;
                break;
            }
        }
        // Brought forward only with clear-top, or with single-top when the instance is already on
        // top; a single-top start with the class second from top makes a new instance.
        if (found == null || (!clearTop && (!singleTop || found != stack.peek()))) {
            return null;
        }
        // Everything above the found entry is finished; when it is on top, nothing is.
        for (Entry entry : stack) {
            if (entry == found) {
                break;
            }
            entry.activity().finish();
        }
        // Plain clear-top on a standard activity finishes the old instance too, and a new one
        // starts.
        if (!singleTop && launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            found.activity().finish();
            return null;
        }
        System.out.println("== New intent for " + cls.getName() + describe(intent));
        // onNewIntent goes to the existing instance through its controller; printing comes first
        // so the line shows even if it throws.
        found.controller.newIntent(intent);
        return found.activity();
    }

    private ComponentName resolve(Intent intent) {
        // Explicit components are returned unchecked; startOne then decides by package whether
        // this app runs them.
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        // Android's resolver finds nothing for an intent without action, data and type
        if (intent.getAction() == null && intent.getData() == null && intent.getType() == null) {
            return null;
        }
        // An implicit intent may resolve to another package, which startOne prints as another
        // app's screen.
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Action and data only, each with a leading space, or an empty string when neither is set;
     * extras are not shown.
     */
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
            // 40 steps of 250 ms: up to 10 s of looper time per round, less when something becomes
            // pending.
            settle(40);
            // Non-short-circuit | so every stage runs in every round even after an earlier one has
            // acted.
            boolean moved = startPending() | finishDone() | deliverBroadcasts() | startServices() | runJobWork()
                    | runScheduledJobs();
            printNew();
            // Ends only when no stage acted and no worker is busy; a busy worker keeps rounds
            // going up to MAX_FOLLOW.
            if (!moved && working.get() == 0) {
                return;
            }
        }
    }

    /** Runs the looper in steps of 250 ms (with a little real time for background threads), stopping early when the app asks for a screen. */
    public void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            try {
                // Advances the main looper's clock by 250 ms, running the messages and delays that
                // fall due in that span.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            } catch (RuntimeException | LinkageError e) {
                // on a device this ends the app's process; here it is printed and the run goes on
                System.out.println("== Uncaught on the main thread: " + e);
                e.printStackTrace(System.out);
            }
            // Real sleep gives background threads time to post their results to the main looper.
            Thread.sleep(50);
            // Returning early gives control back to follow, so a requested screen is created
            // before more time passes.
            if (hasPending()) {
                return;
            }
        }
    }

    /**
     * True when a follow stage has work: a finishing activity still on the stack, a logged
     * activity start, a queued service call, an undelivered broadcast, enqueued job work or a due
     * scheduled job.
     */
    private boolean hasPending() {
        for (Entry entry : stack) {
            if (entry.activity().isFinishing()) {
                return true;
            }
        }
        // peekNextStartedActivityForResult only looks, leaving the log for startPending to drain.
        return startLog().peekNextStartedActivityForResult() != null || ServiceCalls.pending()
                || shadowApp().getBroadcastIntents().size() > deliveredBroadcasts || !JobWork.QUEUE.isEmpty()
                || !dueJobs().isEmpty();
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
                // create runs on the calling (main) thread; only onHandleWork moves to the worker.
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("== " + name + " failed to start: " + e);
                continue;
            }
            // Built here on the main thread so the worker can hand destroy back to it.
            Handler main = new Handler(Looper.getMainLooper());
            // Counted before the work is queued, so follow keeps going until the main-thread post
            // in the finally block has run.
            working.incrementAndGet();
            // Thread named after the service class; daemon, so a job that never returns does not
            // keep the JVM alive.
            workers.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, n);
                t.setDaemon(true);
                return t;
            })).execute(() -> {
                try {
                    // onHandleWork is protected in JobIntentService; reflection on the base class
                    // still dispatches to the service's override.
                    Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(controller.get(), intent);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // For an InvocationTargetException the cause is the app's own exception, so
                    // that is what gets printed.
                    System.out.println("== " + name + " failed: " + (e.getCause() != null ? e.getCause() : e));
                    (e.getCause() != null ? e.getCause() : e).printStackTrace(System.out);
                } finally {
                    // Destroy and the counter update go through the main looper, so they run
                    // during a later settle and never alongside main-thread code.
                    main.post(() -> {
                        controller.destroy();
                        working.decrementAndGet();
                    });
                }
            });
        }
        return moved;
    }

    /**
     * The scheduled jobs that the system would start now: their time has come and their constraints hold on this
     * device (a network, charging as Robolectric's battery says, idle when not interactive), or their deadline passed.
     */
    private List<JobWork.Scheduled> dueJobs() {
        long now = SystemClock.elapsedRealtime();
        List<JobWork.Scheduled> due = JobWork.due(now);
        // A one-off job past its deadline is kept whatever its constraints; periodic jobs always
        // need them, as their latest marks the end of a period. A one-off with a 60 s deadline
        // that needs charging runs at 60 s even while not charging.
        due.removeIf(scheduled -> (scheduled.job.isPeriodic() || now < scheduled.latest) && !holds(scheduled.job));
        return due;
    }

    private boolean holds(JobInfo job) {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A job that needs a network needs a connected active network, and an unmetered one when
        // it asks for NETWORK_TYPE_UNMETERED; other network types are not told apart.
        if (job.getRequiredNetwork() != null && (network == null || !network.isConnected()
                || (job.getNetworkType() == JobInfo.NETWORK_TYPE_UNMETERED && connectivity.isActiveNetworkMetered()))) {
            return false;
        }
        if (job.isRequireCharging() && !context().getSystemService(BatteryManager.class).isCharging()) {
            return false;
        }
        // Device idle is taken as the screen not being interactive.
        return !job.isRequireDeviceIdle() || !context().getSystemService(PowerManager.class).isInteractive();
    }

    /**
     * Starts each due scheduled job as the system does: a new instance of its JobService, bound, gets onStartJob with
     * the job's id, extras and the content URIs that triggered it; the job ends when onStartJob returns false or the
     * service calls jobFinished, which may ask for a reschedule ({@link JobWork#finished}); the instance is destroyed.
     */
    private boolean runScheduledJobs() {
        boolean moved = false;
        // dueJobs is computed once per call; a job that falls due while these start waits for the
        // next round.
        for (JobWork.Scheduled scheduled : dueJobs()) {
            moved = true;
            JobInfo job = scheduled.job;
            long now = SystemClock.elapsedRealtime();
            List<Uri> uris;
            // running is set and the triggered URIs taken under the lock the content observer
            // uses, so a change during the run counts toward the next run.
            synchronized (JobWork.SCHEDULED) {
                scheduled.running = true;
                uris = new ArrayList<>(scheduled.triggered);
                scheduled.triggered.clear();
            }
            String name = job.getService().getClassName();
            System.out.println("== Job " + name + " id=" + job.getId());
            Intent intent = new Intent().setComponent(job.getService());
            ServiceController<? extends Service> controller;
            IBinder engine;
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                // onBind gives the JobService's binder, through which startJob reaches the service
                // as it does from the system.
                engine = controller.get().onBind(intent);
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("== " + name + " failed to start: " + e);
                // A service that cannot be built is settled as a normal end, so a one-off job is
                // cancelled and a periodic one waits for its next period.
                JobWork.finished(scheduled, false, now);
                continue;
            }
            working.incrementAndGet();
            // Guards against a second end: acknowledgeStartMessage(false) and a later jobFinished
            // both call end, and only the first counts.
            boolean[] ended = new boolean[1];
            Handler main = new Handler(Looper.getMainLooper());
            // end posts to the main looper, so settling, destroying and the counter run on the
            // main thread whichever thread reports.
            java.util.function.Consumer<Boolean> end = reschedule -> main.post(() -> {
                if (ended[0]) {
                    return;
                }
                ended[0] = true;
                if (reschedule) {
                    System.out.println("== Job " + name + " id=" + job.getId() + " rescheduled");
                }
                JobWork.finished(scheduled, reschedule, SystemClock.elapsedRealtime());
                controller.destroy();
                working.decrementAndGet();
            });
            IJobCallback.Stub callback = new IJobCallback.Stub() {
                @Override
                public void acknowledgeStartMessage(int jobId, boolean ongoing) {
                    // An onStartJob that returns true keeps the job running until the service
                    // calls jobFinished.
                    if (!ongoing) {
                        end.accept(false);
                    }
                }

                @Override
                public void jobFinished(int jobId, boolean reschedule) {
                    end.accept(reschedule);
                }

                @Override
                public void acknowledgeStopMessage(int jobId, boolean reschedule) {
                }

                @Override
                public JobWorkItem dequeueWork(int jobId) {
                    return null;
                }

                @Override
                public boolean completeWork(int jobId, int workId) {
                    return false;
                }

                @Override
                public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
                }

                @Override
                public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
                }

                @Override
                public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
                }

                @Override
                public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
                }

                @Override
                public void setNotification(int jobId, int id, Notification notification, int policy) {
                }
            };
            // Authorities are kept once each in first-seen order, for the triggered-authorities
            // part of the parameters.
            Set<String> authorities = new java.util.LinkedHashSet<>();
            for (Uri uri : uris) {
                authorities.add(uri.getAuthority());
            }
            // The flag after the clip grant flags is set for a one-off job whose deadline had
            // passed when it was picked, which is also when its constraints were ignored.
            JobParameters params = new JobParameters(callback, null, job.getId(), job.getExtras(),
                    job.getTransientExtras(), job.getClipData(), job.getClipGrantFlags(),
                    !job.isPeriodic() && now >= scheduled.latest, job.isExpedited(), job.isUserInitiated(),
                    uris.isEmpty() ? null : uris.toArray(new Uri[0]),
                    authorities.isEmpty() ? null : authorities.toArray(new String[0]),
                    job.getRequiredNetwork() != null ? context().getSystemService(ConnectivityManager.class)
                            .getActiveNetwork() : null);
            try {
                // The service's engine handles startJob; onStartJob's answer comes back through
                // acknowledgeStartMessage.
                IJobService.Stub.asInterface(engine).startJob(params);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        return moved;
    }

    private static ShadowApplication shadowApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts every activity that the app asked for, oldest first. Robolectric logs each start twice, with its request
     * code and without, in two logs that all activities and contexts share, newest first: both are read together. A
     * start for a result answers to the activity that was on top when they were asked.
     */
    private boolean startPending() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Both logs are drained together, and adding at index 0 reverses their newest-first order,
        // so the oldest start runs first.
        while ((next = startLog().getNextStartedActivityForResult()) != null) {
            shadowApp().getNextStartedActivity();
            started.add(0, next);
        }
        // Read once before any start, so every start for a result in this batch answers to the
        // same activity even after earlier ones push new screens.
        Activity top = top();
        for (ShadowActivity.IntentForResult one : started) {
            // A negative request code means a plain start, so no caller gets a result.
            startOne(one.intent, one.requestCode >= 0 ? top : null, one.requestCode, "Then");
        }
        return !started.isEmpty();
    }

    private static ShadowActivity startLog() {
        // A new Activity is made on each call only to reach that shared log.
        return shadowOf(new Activity());
    }

    /** Sends a broadcast as the system does, then follows what the receivers do. */
    public void broadcast(Intent intent) throws InterruptedException {
        context().sendBroadcast(intent);
        follow();
    }

    /**
     * Hands each broadcast sent since the last call to the manifest's receivers, as Android does: the named component,
     * or every receiver whose filter matches when the intent names this package or is one that Android lets reach
     * manifest receivers without one (or sent for receivers holding a signature permission). Registered receivers
     * already got it from Robolectric.
     */
    private boolean deliverBroadcasts() {
        List<Intent> sent = shadowApp().getBroadcastIntents();
        boolean moved = false;
        while (deliveredBroadcasts < sent.size()) {
            // The post-increment marks the broadcast handled before its receivers run, so one that
            // throws is not delivered again.
            Intent intent = sent.get(deliveredBroadcasts++);
            List<String> receivers = new ArrayList<>();
            PackageManager pm = context().getPackageManager();
            // The named component gets the broadcast even if its manifest filter would not match.
            // With no component, a locale-change broadcast without a package reaches every
            // matching receiver of this app, while a custom action without a package reaches them
            // only when sent with a signature permission.
            if (intent.getComponent() != null) {
                receivers.add(intent.getComponent().getClassName());
            } else if (context().getPackageName().equals(intent.getPackage()) || (intent.getPackage() == null
                    && (IMPLICIT_ALLOWED.contains(intent.getAction()) || signature(SentBroadcasts.PERMISSIONS.get(intent))))) {
                // Only receivers of this package are collected; matches in other packages are
                // skipped.
                for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
                    if (info.activityInfo != null && context().getPackageName().equals(info.activityInfo.packageName)) {
                        receivers.add(info.activityInfo.name);
                    }
                }
            }
            for (String name : receivers) {
                moved = true;
                System.out.println("== Receiver " + name + describe(intent));
                try {
                    // A new receiver instance for each broadcast, made through its no-argument
                    // constructor.
                    BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(name).getDeclaredConstructor()
                            .newInstance();
                    // A pending result lets goAsync and the result setters work in onReceive;
                    // nothing here reads it afterwards.
                    receiver.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null,
                            BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0));
                    // The receiver gets a copy of the intent made explicit for it; onReceive runs
                    // at once on this thread.
                    receiver.onReceive(context(), new Intent(intent).setComponent(new ComponentName(context(), name)));
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    System.out.println("== " + name + " failed: " + e);
                    e.printStackTrace(System.out);
                }
            }
        }
        return moved;
    }

    private boolean signature(String permission) {
        try {
            // True only for a known permission whose base protection is signature; an unknown or
            // null permission gives false.
            return permission != null && context().getPackageManager().getPermissionInfo(permission, 0).getProtection()
                    == PermissionInfo.PROTECTION_SIGNATURE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A service of the app as the system keeps it: started or not, its connections and the binders its onBind gave. */
    private static final class Running {
        final ServiceController<? extends Service> controller;
        /**
         * Between a start command and stopService or a matching stopSelf.
         */
        boolean started;
        /**
         * Start id of the latest start command, counting from 1 for each instance.
         */
        int lastStartId;
        /**
         * Identity map: each ServiceConnection object is one binding, kept with the component it
         * bound to.
         */
        final Map<ServiceConnection, ComponentName> connections = new IdentityHashMap<>();
        /**
         * onBind's result per distinct intent; FilterComparison ignores extras, so binds with
         * equal intents share one binder.
         */
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        /**
         * Intents whose onUnbind returned true, which get onRebind at the next bind.
         */
        final Set<Intent.FilterComparison> rebind = new HashSet<>();

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    /**
     * Runs the app's service calls in the order the app made them ({@link ServiceCalls}), as Android does: a service
     * is created at its first start or auto-creating bind; each start gives it a start command, each bind of a new
     * intent an onBind whose binder goes to the connection (on the main thread or the bind's executor); it is
     * destroyed once it is neither started (stopService, or stopSelf with its last start id) nor bound.
     */
    private boolean startServices() {
        boolean moved = false;
        ServiceCalls.Call call;
        // Calls run in the app's order; a failing call is printed and the next one still runs.
        while ((call = ServiceCalls.next()) != null) {
            moved = true;
            try {
                serviceCall(call);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                System.out.println("== Service call " + call.kind + " failed: " + e);
                e.printStackTrace(System.out);
            }
        }
        // A copy of the entries, since destroyIfUnused removes from services.
        for (Map.Entry<String, Running> entry : new ArrayList<>(services.entrySet())) {
            Running running = entry.getValue();
            ShadowService shadow = shadowOf(running.controller.get());
            if (shadow.isStoppedBySelf()) {
                // The larger of the two recorded ids; forgetStopSelf set both to -1, so a stopSelf
                // without an id leaves it non-positive.
                int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
                // Cleared before the check so each stopSelf call is judged once.
                forgetStopSelf(shadow);
                // stopSelf without an id always stops; with an id it stops only for the latest
                // start: after starts 1 and 2, stopSelf(1) leaves the service started.
                if (running.started && (id <= 0 || id == running.lastStartId)) {
                    System.out.println("== Service " + entry.getKey() + " stopped itself");
                    running.started = false;
                    moved |= destroyIfUnused(entry.getKey(), running);
                }
            }
        }
        return moved;
    }

    private void serviceCall(ServiceCalls.Call call) throws ReflectiveOperationException {
        // UNBIND finds the one service this connection is bound to; an unknown connection changes
        // nothing.
        if (call.kind.equals("UNBIND")) {
            for (Map.Entry<String, Running> entry : services.entrySet()) {
                Running running = entry.getValue();
                if (running.connections.remove(call.connection) != null) {
                    System.out.println("== Service " + entry.getKey() + " unbound");
                    // onUnbind runs only when the last connection goes, once per distinct bound
                    // intent.
                    if (running.connections.isEmpty()) {
                        for (Intent.FilterComparison bound : running.binders.keySet()) {
                            if (running.controller.get().onUnbind(bound.getIntent())) {
                                running.rebind.add(bound);
                            }
                        }
                        destroyIfUnused(entry.getKey(), running);
                    }
                    return;
                }
            }
            return;
        }
        Intent intent = call.intent;
        ComponentName component = intent.getComponent();
        // Only explicit intents for this package are served.
        if (component == null || !context().getPackageName().equals(component.getPackageName())) {
            System.out.println("== No service answers " + intent);
            return;
        }
        String name = component.getClassName();
        Running running = services.get(name);
        System.out.println("== Service " + name + " " + call.kind.toLowerCase(java.util.Locale.ROOT) + describe(intent));
        // A BIND without BIND_AUTO_CREATE to a service not yet running leaves running null, so the
        // bind is neither recorded nor answered.
        if (running == null && (call.kind.equals("START")
                || (call.kind.equals("BIND") && (call.flags & Context.BIND_AUTO_CREATE) != 0))) {
            running = new Running(Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent));
            // Starts from a clean stopSelf record, so startServices sees only stopSelf calls this
            // instance makes.
            forgetStopSelf(shadowOf(running.controller.get()));
            services.put(name, running);
            running.controller.create();
        }
        if (call.kind.equals("START")) {
            running.started = true;
            // Start ids count 1, 2, 3 per instance; the flags are always 0.
            running.controller.get().onStartCommand(intent, 0, ++running.lastStartId);
        } else if (call.kind.equals("STOP")) {
            // Stopping a service that is not started does nothing; a bound service stays alive
            // until unbound.
            if (running != null && running.started) {
                running.started = false;
                destroyIfUnused(name, running);
            }
        } else if (running != null) {
            Intent.FilterComparison key = new Intent.FilterComparison(intent);
            // onBind runs once per distinct intent and later binds reuse its binder; onRebind runs
            // only when no connection is left and onUnbind asked for it.
            if (!running.binders.containsKey(key)) {
                running.binders.put(key, running.controller.get().onBind(intent));
            } else if (running.connections.isEmpty() && running.rebind.remove(key)) {
                running.controller.get().onRebind(intent);
            }
            // Recorded before delivery, and deliver checks again, so an unbind that comes before
            // the delivery runs leaves the connection never connected.
            running.connections.put(call.connection, component);
            IBinder binder = running.binders.get(key);
            ServiceConnection connection = call.connection;
            ComponentName connected = component;
            Running bound = running;
            Runnable deliver = () -> {
                if (!bound.connections.containsKey(connection)) {
                    return;
                } else if (binder != null) {
                    connection.onServiceConnected(connected, binder);
                } else {
                    connection.onNullBinding(connected);
                }
            };
            // Handed to the bind's executor, or else posted to the main looper to run during the
            // next settle.
            if (call.executor != null) {
                call.executor.execute(deliver);
            } else {
                new Handler(Looper.getMainLooper()).post(deliver);
            }
        }
    }

    /** Destroys a service that is neither started nor bound, as Android does. */
    private boolean destroyIfUnused(String name, Running running) {
        if (running.started || !running.connections.isEmpty()) {
            return false;
        }
        // Removed before destroy, so a service whose onDestroy throws is still gone; the result is
        // true either way.
        services.remove(name);
        System.out.println("== Service " + name + " destroyed");
        try {
            running.controller.destroy();
        } catch (RuntimeException e) {
            System.out.println("== " + name + " failed to stop: " + e);
        }
        return true;
    }

    /** Clears what Robolectric keeps of a stopSelf call (-1: none with a start id), so that the next one is seen. */
    private static void forgetStopSelf(ShadowService shadow) {
        try {
            // Private fields of Robolectric's ShadowService, set by reflection; if one is not
            // found, the IllegalStateException ends the run.
            for (String name : new String[] {"selfStopped", "stopSelfId", "stopSelfResultId"}) {
                Field field = ShadowService.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(shadow, name.equals("selfStopped") ? (Object) false : (Object) (-1));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a posted notification, by its number as printed or its title: sends its content intent, then follows. */
    public boolean tapNotification(String which) throws InterruptedException, PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] posted = manager.getActiveNotifications();
        // Numbers are 1-based positions in getActiveNotifications, the same numbering printNew
        // prints.
        for (int i = 0; i < posted.length; i++) {
            Notification n = posted[i].getNotification();
            // A title must match as a whole; the first notification matching by number or title is
            // the one tapped.
            if (which.equals(String.valueOf(i + 1)) || which.contentEquals(String.valueOf(
                    n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                System.out.println("== Tapping notification " + (i + 1));
                // Auto-cancel removes the notification before its intent is sent.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted[i].getTag(), posted[i].getId());
                }
                if (n.contentIntent == null) {
                    System.out.println("== The notification has no content intent");
                    return false;
                }
                // send runs the pending intent; the activity start, broadcast or service call it
                // makes is picked up by follow.
                n.contentIntent.send();
                follow();
                return true;
            }
        }
        System.out.println("== No notification \"" + which + "\"");
        return false;
    }

    /** Shows a home-screen widget: its views are printed whenever the app changes them. */
    public void addWidget(int appWidgetId) {
        // The null value makes printNew print the widget the first time it has views.
        widgets.put(appWidgetId, null);
    }

    /** Takes finished activities off the stack, hands their result to the caller and resumes the one beneath. */
    private boolean finishDone() {
        boolean moved = false;
        // Iterates a copy because entries are removed; every finishing entry goes, not only the
        // top one.
        for (Entry entry : new ArrayList<>(stack)) {
            Activity activity = entry.activity();
            if (!activity.isFinishing()) {
                continue;
            }
            // Only removing the top entry resumes the one beneath; a finishing entry lower down
            // just leaves the stack.
            boolean wasTop = stack.peek() == entry;
            stack.remove(entry);
            moved = true;
            ShadowActivity shadow = shadowOf(activity);
            System.out.println("== Finished " + activity.getClass().getName()
                    + (entry.caller != null ? " result=" + shadow.getResultCode() : ""));
            try {
                // stop pauses and stops as needed before destroy, keeping the lifecycle in order.
                stop(entry);
                entry.controller.destroy();
            } catch (RuntimeException e) {
                System.out.println("== " + activity.getClass().getName() + " failed to close: " + e);
            }
            // The result goes to the caller only while it is alive, with the finished activity's
            // intent so Robolectric can match the request code.
            if (entry.caller != null && !entry.caller.isFinishing()) {
                shadowOf(entry.caller).receiveResult(new Intent(activity.getIntent()), shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            Entry now = stack.peek();
            if (wasTop && now != null && !now.activity().isFinishing()) {
                // a stopped one restarts; one that was only paused (under a screen that finished at once) resumes
                lifecycle(now, "resume", () -> (now.started ? now.controller : now.controller.restart()).resume());
                // Set in both cases: a restarted entry is started again, and a merely paused one
                // already was.
                now.started = true;
                System.out.println("== Back to " + now.activity().getClass().getName());
            }
        }
        return moved;
    }

    private void dropFinished() {
        // Only destroyed entries at the top are popped; finishDone removes the rest.
        while (!stack.isEmpty() && stack.peek().activity().isDestroyed()) {
            stack.pop();
        }
    }

    /** Prints the top screen when it or what it shows changed, then any dialog, toast or notification not printed before. */
    private Activity printedTop;
    /**
     * Text of the top screen last printed, compared to print the screen again when it changes.
     */
    private String printedText;

    private void printNew() {
        Activity top = top();
        // again when what it shows changed (text loaded in the background)
        String text = top == null ? null : text(top.getWindow().getDecorView(), "  ");
        // Printed for a new top or changed text; the same screen with the same text prints once.
        if (top != null && (top != printedTop || !text.equals(printedText))) {
            printedTop = top;
            printedText = text;
            System.out.print("== Screen " + top.getClass().getName() + "\n" + text);
            picture(top.getClass().getSimpleName(), top.getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // add comes last, so a dialog not yet over the top activity is not marked and can
            // print once its activity comes to top.
            if (dialog.isShowing() && onTop(dialog) && printedDialogs.add(dialog)) {
                System.out.println("== Dialog " + dialog.getClass().getName());
                dump(dialog.getWindow().getDecorView(), "  ");
                picture(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        // Only the latest toast is compared, by identity, so of several toasts in one round only
        // the last prints.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("== Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] posted = manager.getActiveNotifications();
        for (int i = 0; i < posted.length; i++) {
            Notification n = posted[i].getNotification();
            // Each Notification object prints once, numbered by its current position.
            if (printedNotifications.add(System.identityHashCode(n))) {
                System.out.println("== Notification " + (i + 1) + " \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
        for (Map.Entry<Integer, String> widget : widgets.entrySet()) {
            // Robolectric's AppWidgetManager shadow gives the view it inflated for the widget, or
            // null when the app has not set one.
            View view = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widget.getKey());
            if (view == null) {
                continue;
            }
            StringBuilder shown = new StringBuilder(text(view, "  "));
            tappable(view, shown);
            // Printed only when the text or the list of tappable views changed since the last
            // print.
            if (!shown.toString().equals(widget.getValue())) {
                widget.setValue(shown.toString());
                System.out.println("== Widget " + widget.getKey() + " "
                        + AppWidgetManager.getInstance(context()).getAppWidgetInfo(widget.getKey()).provider.getClassName());
                System.out.print(shown);
            }
        }
    }

    /**
     * With {@code -Dpictures=DIR}: prints the place of each view that a screen or dialog shows and draws the window into
     * DIR as a PNG (its views draw themselves only with native graphics: {@code -Drobolectric.graphicsMode=NATIVE}).
     */
    private void picture(String name, View root) {
        if (PICTURES == null) {
            return;
        }
        System.out.print(places(root, "  "));
        // A window not yet laid out has no size, so it gets only the places list and no image.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are numbered across the run, such as 01-<simple class name>.png.
        File file = new File(PICTURES, String.format("%02d-%s.png", ++pictures, name));
        // The directory is created on first use.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("== Picture " + file);
        } catch (IOException e) {
            System.out.println("== No picture: " + e);
        }
    }

    /** Each shown view, indented by depth: its class, id, size and place on the screen in px, and its fault if any. */
    public static String places(View view, String indent) {
        // Hidden views and everything inside them are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Ids below 0x01000000, such as those from View.generateViewId, are not printed; others
        // are looked up as resource names.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                // An id with no resource entry prints as its number.
                sb.append(" #").append(view.getId());
            }
        }
        sb.append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(" at ").append(at[0])
                .append(',').append(at[1]);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        String fault = fault(view);
        sb.append(fault == null ? "" : "  <- " + fault).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(places(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }

    /** Why a shown view can't be seen whole: "0 px" or "off the screen"; null when it can. */
    public static String fault(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "0 px";
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        // Any part outside the display counts: a 100 px wide view at x=1000 on a 1080 px wide
        // screen is off the screen.
        return at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > screen.widthPixels
                || at[1] + view.getHeight() > screen.heightPixels ? "off the screen" : null;
    }

    /**
     * Touches the view as a finger does: down and up at its middle, sent to the window on top (the dialog, else the
     * activity), which hands them to the view there; then follows. Returns what keeps the view from a touch (see
     * {@link #fault}), or "nothing to touch"; null when touched.
     */
    public String touch(String idOrText) throws InterruptedException {
        View view = find(idOrText);
        // find gives null for a missing or hidden view; a found one is checked for size and
        // position before touching.
        String fault = view == null ? "nothing to touch" : fault(view);
        if (fault != null) {
            System.out.println("== Can't touch \"" + idOrText + "\": " + fault);
            return fault;
        }
        System.out.println("== Touching \"" + idOrText + "\"");
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int[] window = new int[2];
        view.getRootView().getLocationOnScreen(window);
        // Relative to the view's window, as dispatchTouchEvent expects: a 200x100 view at 40,300
        // in a window at 0,0 is touched at 140,350.
        float x = at[0] - window[0] + view.getWidth() / 2f;
        float y = at[1] - window[1] + view.getHeight() / 2f;
        Dialog dialog = topDialog();
        // Both events share the down time, so the view sees one gesture.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            if (dialog != null) {
                dialog.dispatchTouchEvent(event);
            } else {
                top().dispatchTouchEvent(event);
            }
            // Returns the event to MotionEvent's pool once dispatched.
            event.recycle();
        }
        follow();
        return null;
    }

    /** Names the views of a widget that answer a tap, by id. */
    private void tappable(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.hasOnClickListeners() && view.getId() != View.NO_ID) {
            // Each clickable view with an id adds a "tap:" line after the widget's text, so a
            // change in click handlers also makes printNew print the widget.
            text.append("  tap: ").append(context().getResources().getResourceEntryName(view.getId())).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tappable(((ViewGroup) view).getChildAt(i), text);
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
        // Newest first, so the latest dialog over the top activity wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && onTop(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Whether a dialog shows over the top activity (one of a finished or covered activity does not). */
    private boolean onTop(Dialog dialog) {
        Context context = dialog.getContext();
        // Unwraps context wrappers until an Activity or a context that is not a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A dialog whose context leads to no activity, such as the application's, counts as on
        // top.
        return !(context instanceof Activity) || context == top();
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
        // The word is tried first as an id name of the app's package; 0 means there is no such id.
        int id = context().getResources().getIdentifier(idOrText, "id", context().getPackageName());
        if (id != 0) {
            View byId = root.findViewById(id);
            // A matching id whose view is not shown falls back to the text search.
            if (byId != null && byId.isShown()) {
                return byId;
            }
        }
        return findText(root, idOrText);
    }

    private static View findText(View view, String text) {
        // Hidden subtrees are skipped whole.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Exact whole-text match on text or hint, depth first; the first match in child order
            // wins.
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

    /**
     * Taps the view as a user would: on it, on the nearest clickable view that holds it, or on the row of a list that
     * holds it (the list hands the tap to its item listener). Then follows.
     */
    public boolean tap(String idOrText) throws InterruptedException {
        View view = find(idOrText);
        // Climbs to the nearest clickable ancestor, but stops at a direct child of a list so the
        // row can be tapped as an item.
        while (view != null && !view.isClickable() && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view == null) {
            System.out.println("== Nothing to tap: \"" + idOrText + "\"");
            return false;
        }
        System.out.println("== Tapping \"" + idOrText + "\"");
        try {
            // A row that is not clickable itself goes through performItemClick with its position
            // and id, as the list does for a tap.
            if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } catch (RuntimeException | LinkageError e) {
            // on a device this ends the app's process; here it is printed and the run goes on
            System.out.println("== Uncaught on the main thread: " + e);
            e.printStackTrace(System.out);
        }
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
        // Focus first, so focus listeners run as when a user taps into the field.
        field.requestFocus();
        field.setText(text);
        // The cursor goes to the end, where typing leaves it.
        field.setSelection(field.getText().length());
        return true;
    }

    /** Presses Back on the top activity. */
    public void back() throws InterruptedException {
        // With no activity on the stack, Back prints nothing and does nothing.
        Activity top = top();
        if (top != null) {
            System.out.println("== Back");
            try {
                // the key goes to the window on top, down then up, as Android delivers it
                Dialog dialog = topDialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(key);
                    } else {
                        top.dispatchKeyEvent(key);
                    }
                }
            } catch (RuntimeException | LinkageError e) {
                System.out.println("== Uncaught on the main thread: " + e);
                e.printStackTrace(System.out);
            }
            follow();
        }
    }

    public static void dump(View view, String indent) {
        System.out.print(text(view, indent));
    }

    /** The texts that a view and the views in it show, one a line, indented by depth. */
    private static String text(View view, String indent) {
        // Hidden views and everything inside them show nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Only TextViews with text give a line; containers add only indentation for their
        // children.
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
