/*
 * Runs dialog and fragment operations for one activity, or holds them until that activity can take
 * them. Each public operation runs at once when the helper counts the activity as visible and the
 * call throws no IllegalStateException. Otherwise the operation is stored as a Message in
 * mPendingTransactions, with an ACTION_ code in what and a holder in obj. Lifecycle callbacks
 * registered on the Application track visibility for the activity whose hashCode matches mKey. On
 * start or resume they post a main-thread runnable that marks the helper visible and replays the
 * queue in order. Saved instance state carries the parcelable part of the queue across recreation,
 * and get() hands out one helper per activity hashCode from a small weak cache.
 */
package com.evernote.android.multishotcamera.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.log.compat.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Layer to avoid problems with transactions on destroyed activities.
 */
@SuppressWarnings("unchecked")
public final class ActivityVisibilityHelper {

    /**
     * These codes go into Message.what and are dispatched in executePendingTransactions, which
     * throws for any other value.
     */
    private static final int ACTION_DISMISS_DIALOG = 455;
    private static final int ACTION_SHOW_DIALOG = 456;
    private static final int ACTION_REPLACE_FRAGMENT = 457;
    private static final int ACTION_REMOVE_FRAGMENT = 458;
    private static final int ACTION_POP_BACKSTACK = 459;
    private static final int ACTION_ATTACH_FRAGMENT = 460;
    private static final int ACTION_DETACH_FRAGMENT = 461;
    private static final int ACTION_ADD_FRAGMENT = 462;

    /**
     * Bundle key under which the queue is written on save and read back on creation.
     */
    private static final String KEY_PENDING_TRANSACTIONS = "KEY_PENDING_TRANSACTIONS";
    /**
     * Used by showDialog and dismissDialog when the caller passes a null tag, so a dialog shown
     * with a null tag can be dismissed with a null tag.
     */
    private static final String NO_TAG = "no_tag";

    /**
     * Holds at most 10 helpers keyed by activity hashCode. The values are weak, so a helper can be
     * collected; get() then builds and registers a new one.
     */
    private static final LruCache<Integer, WeakReference<ActivityVisibilityHelper>> CACHE = new LruCache<>(10);

    /**
     * Replaced each time visibility turns true, so getFragmentManager reaches the latest matching
     * activity. Its get() returns null once that activity is collected.
     */
    public WeakReference<Activity> mActivityReference;
    /**
     * The activity's hashCode, taken at construction. isSameActivity compares against it to filter
     * the application-wide callbacks.
     */
    public final int mKey;
    /**
     * Bound to the main looper, so the posted replay of the queue runs on the UI thread.
     */
    public final Handler mHandler;

    /**
     * Used to persist messages during activity destruction
     */
    public ArrayList<Message> mPendingTransactions;

    /**
     * Starts true. It is false from stop or save-state until the next posted start or resume
     * runnable runs. While it is false, operations are queued without being tried.
     */
    private boolean mVisible;
    /**
     * The last posted replay, kept so that setVisibility(false) can cancel it if the activity
     * stops before it runs.
     */
    private Runnable mOnStartRunnable;

    /**
     * Registered on the Application, so it receives events for every activity. Each callback
     * checks isSameActivity, directly or through setVisibility, before touching state.
     */
    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Restores the queue only for a matching activity being recreated. A missing key
            // yields an empty list instead of null, so later loops and adds still work.
            if (savedInstanceState != null && isSameActivity(activity)) {
                mPendingTransactions = savedInstanceState.getParcelableArrayList(KEY_PENDING_TRANSACTIONS);
                if (mPendingTransactions == null) {
                    mPendingTransactions = new ArrayList<>();
                }
            }

            setVisibility(activity, true);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Start and resume each post a replay. Whichever runs second finds the queue already
            // drained and cleared by the first.
            checkPendingTransactions(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            checkPendingTransactions(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // From here on, operations queue instead of running, and any replay that was posted
            // but has not run yet is cancelled.
            setVisibility(activity, false);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (isSameActivity(activity)) {
                // Writes the queued operations that can be parcelled into the activity's saved
                // state, keyed by KEY_PENDING_TRANSACTIONS.
                ArrayList<Message> parcelable = new ArrayList<>();
                for (Message message : mPendingTransactions) {
                    // Neither the holder classes nor String implement Parcelable. Of the queued
                    // kinds, only pop-back-stack messages, whose obj is null, pass this check.
                    if (message.obj == null || message.obj instanceof Parcelable) {
                        // Copies are written, so the live queue keeps its own messages. The queue
                        // is not cleared here.
                        parcelable.add(Message.obtain(message));
                    }
                }
                outState.putParcelableArrayList(KEY_PENDING_TRANSACTIONS, parcelable);
            }

            // Setting visibility false only after saving means that operations requested after
            // this point are queued rather than committed.
            setVisibility(activity, false);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            disable(activity);
        }

        // The replay is posted instead of run inline, so it happens after the current lifecycle
        // callback returns.
        private void checkPendingTransactions(final Activity activity) {
            if (isSameActivity(activity)) {
                mOnStartRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Visibility turns true only here, so operations requested before this
                        // runnable runs are still queued, behind the older ones, and replayed in
                        // order.
                        setVisibility(activity, true);

                        if (isSameActivity(activity)) {
                            executePendingTransactions();
                        }
                    }
                };

                mHandler.post(mOnStartRunnable);
            }
        }

    };

    /**
     * Unregisters the callbacks and drops the cache entry, so the next get() for this hashCode
     * builds a fresh helper. Calls for other activities are ignored.
     */
    public synchronized void disable(Activity activity) {
        if (isSameActivity(activity)) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mCallbacks);
            Logger.d("disabled: %s", activity.getClass().getSimpleName());

            CACHE.remove(activity.hashCode());
        }
    }

    /**
     * get internal controller for activity and create it if necessary
     *
     * @param activity activity
     * @return internal controller for activity or null, if activity was null
     */
    public static ActivityVisibilityHelper get(Activity activity) {
        if (activity == null) {
            return null;
        }

        int key = activity.hashCode();
        ActivityVisibilityHelper result = null;

        WeakReference<ActivityVisibilityHelper> reference = CACHE.get(key);
        if (reference != null) {
            result = reference.get();
        }

        // A cached reference whose helper was already collected counts as missing, and a new
        // helper replaces it under the same key.
        if (result == null) {
            result = new ActivityVisibilityHelper(activity);
            CACHE.put(key, new WeakReference<>(result));
        }

        return result;
    }

    private ActivityVisibilityHelper(Activity activity) {
        this(activity, true);
    }

    /**
     * Registers mCallbacks immediately, so lifecycle events are tracked from construction on. The
     * one-argument constructor starts the helper as visible.
     */
    private ActivityVisibilityHelper(Activity activity, boolean visible) {
        mKey = getKey(activity);
        mHandler = new Handler(Looper.getMainLooper());
        mPendingTransactions = new ArrayList<>();
        mActivityReference = new WeakReference<>(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(mCallbacks);
        mVisible = visible;
    }

    public void setVisibility(Activity activity, boolean visible) {
        synchronized (ActivityVisibilityHelper.this) {
            // Events for other activities leave the state unchanged.
            if (!isSameActivity(activity)) {
                return;
            }

            if (!visible) {
                // Cancels a posted replay so that it cannot mark a stopped activity visible again.
                mHandler.removeCallbacks(mOnStartRunnable);
            }

            if (visible != mVisible) {
                mVisible = visible;

                if (visible) {
                    // Only the visible transition refreshes the reference, so fragment operations
                    // target the activity instance that became visible.
                    mActivityReference = new WeakReference<>(activity);
                }

                Logger.d("Visibility changed: %s, visible = %b",
                        activity.getClass().getSimpleName(),
                        visible);
            }
        }
    }

    public int getKey(Activity activity) {
        return activity.hashCode();
    }

    public boolean isSameActivity(Activity activity) {
        return getKey(activity) == mKey;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Example: showDialog(d, null) while stopped. Because mVisible is false, runSave is never
     * called, so a message with ACTION_SHOW_DIALOG and DialogHolder(d, "no_tag") is queued and
     * shown on the next start or resume.
     */
    public void showDialog(final DialogFragment dialogFragment, final String tag) {
        final String finalTag = tag != null ? tag : NO_TAG;

        // runSave reports success whenever no IllegalStateException is thrown. That includes the
        // case where the internal call returns false for lack of a FragmentManager, and such a
        // call is not queued.
        boolean executed = mVisible && runSave(new Runnable() {
            @Override
            public void run() {
                internalShowDialog(dialogFragment, finalTag);
            }
        });

        if (!executed) {
            Message message = Message.obtain();
            message.obj = new DialogHolder(dialogFragment, finalTag);
            message.what = ACTION_SHOW_DIALOG;
            mPendingTransactions.add(message);
        }
    }

    public void dismissDialog(final String tag) {
        final String finalTag = tag != null ? tag : NO_TAG;

        boolean executed = mVisible && runSave(new Runnable() {
            @Override
            public void run() {
                internalDismissDialog(finalTag);
            }
        });

        if (!executed) {
            Message message = Message.obtain();
            // The tag string itself is the payload, and the replay casts it back to String.
            message.obj = finalTag;
            message.what = ACTION_DISMISS_DIALOG;
            mPendingTransactions.add(message);
        }
    }

    /**
     * These overloads fill in defaults: transition 0, a null tag, no back stack entry and a null
     * back stack name.
     */
    public void addFragment(int containerViewId, Fragment fragment) {
        addFragment(containerViewId, fragment, 0);
    }

    public void addFragment(int containerViewId, Fragment fragment, int transition) {
        addFragment(containerViewId, fragment, transition, null);
    }

    public void replaceFragment(int containerViewId, Fragment fragment) {
        replaceFragment(containerViewId, fragment, 0);
    }

    public void replaceFragment(int containerViewId, Fragment fragment, int transition) {
        replaceFragment(containerViewId, fragment, transition, null);
    }

    public void addFragment(int containerViewId, Fragment fragment, int transition, boolean addToBackStack) {
        addFragment(containerViewId, fragment, transition, null, addToBackStack);
    }

    public void replaceFragment(int containerViewId, Fragment fragment, int transition, boolean addToBackStack) {
        replaceFragment(containerViewId, fragment, transition, null, addToBackStack);
    }

    public void addFragment(int containerViewId, Fragment fragment, int transition, String tag) {
        addFragment(containerViewId, fragment, transition, tag, false);
    }

    public void replaceFragment(int containerViewId, Fragment fragment, int transition, String tag) {
        replaceFragment(containerViewId, fragment, transition, tag, false);
    }

    public void addFragment(int containerViewId, Fragment fragment, int transition, String tag, boolean addToBackStack) {
        addFragment(containerViewId, fragment, transition, tag, addToBackStack, null);
    }

    public void replaceFragment(int containerViewId, Fragment fragment, int transition, String tag, boolean addToBackStack) {
        replaceFragment(containerViewId, fragment, transition, tag, addToBackStack, null);
    }

    /**
     * Queued add and replace share ReplaceFragmentHolder and differ only in the ACTION_ code,
     * which picks add or replace on replay.
     */
    public void addFragment(final int containerViewId, final Fragment fragment,
                            final int transition, final String tag, final boolean addToBackStack,
                            final String backStackName) {
        boolean executed = mVisible && runSave(new Runnable() {
            @Override
            public void run() {
                internalAddFragment(containerViewId, fragment, tag, transition, addToBackStack, backStackName);
            }
        });

        if (!executed) {
            Message message = Message.obtain();
            message.what = ACTION_ADD_FRAGMENT;
            message.obj = new ReplaceFragmentHolder(containerViewId, fragment, tag, transition, addToBackStack, backStackName);
            mPendingTransactions.add(message);
        }
    }

    public void replaceFragment(final int containerViewId, final Fragment fragment,
                                final int transition, final String tag, final boolean addToBackStack,
                                final String backStackName) {
        boolean executed = mVisible && runSave(new Runnable() {
            @Override
            public void run() {
                internalReplaceFragment(containerViewId, fragment, tag, transition, addToBackStack, backStackName);
            }
        });

        if (!executed) {
            Message message = Message.obtain();
            message.what = ACTION_REPLACE_FRAGMENT;
            message.obj = new ReplaceFragmentHolder(containerViewId, fragment, tag, transition, addToBackStack, backStackName);
            mPendingTransactions.add(message);
        }
    }

    public void attachFragment(final Fragment fragment, final int transition) {
        boolean executed = mVisible && runSave(new Runnable() {
            @Override
            public void run() {
                internalAttachFragment(fragment, transition);
            }
        });

        if (!executed) {
            Message message = Message.obtain();
            message.what = ACTION_ATTACH_FRAGMENT;
            message.obj = new AttachFragmentHolder(fragment, transition);
            mPendingTransactions.add(message);
        }
    }

    public void detachFragment(final Fragment fragment, final int transition) {
        boolean executed = mVisible && runSave(new Runnable() {
            @Override
            public void run() {
                internalDetachFragment(fragment, transition);
            }
        });

        if (!executed) {
            Message message = Message.obtain();
            message.what = ACTION_DETACH_FRAGMENT;
            message.obj = new AttachFragmentHolder(fragment, transition);
            mPendingTransactions.add(message);
        }
    }

    public void removeFragment(final Fragment fragment, final int transition) {
        boolean executed = mVisible && runSave(new Runnable() {
            @Override
            public void run() {
                internalRemoveFragment(fragment, transition);
            }
        });

        if (!executed) {
            Message message = Message.obtain();
            message.what = ACTION_REMOVE_FRAGMENT;
            // Removal reuses ReplaceFragmentHolder with container -1 and no tag. On replay, only
            // the fragment and the transition are read back.
            message.obj = new ReplaceFragmentHolder(-1, fragment, null, transition, false, null);
            mPendingTransactions.add(message);
        }
    }

    public void popFragmentBackstack() {
        boolean executed = mVisible && runSave(new Runnable() {
            @Override
            public void run() {
                internalPopBackStack();
            }
        });

        if (!executed) {
            // Popping needs no payload, so obj stays null. This makes it the one queued kind that
            // survives the save-state filter.
            Message message = Message.obtain();
            message.what = ACTION_POP_BACKSTACK;
            mPendingTransactions.add(message);
        }
    }

    /**
     * Only IllegalStateException is turned into false, which makes callers queue the operation.
     * Any other exception propagates to the caller.
     */
    public boolean runSave(Runnable runnable) {
        try {
            runnable.run();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Replays in insertion order on the calling thread, which is the main thread when reached
     * through the posted runnable. The internal calls are not wrapped in runSave, so exceptions
     * from them are not caught here.
     */
    public void executePendingTransactions() {
        for (Message message : mPendingTransactions) {
            switch (message.what) {
                case ACTION_DISMISS_DIALOG:
                    internalDismissDialog((String) message.obj);
                    break;
                case ACTION_SHOW_DIALOG:
                    DialogHolder holder = (DialogHolder) message.obj;
                    internalShowDialog(holder.mFragment, holder.mTag);
                    break;
                case ACTION_REPLACE_FRAGMENT:
                    ReplaceFragmentHolder fragmentHolder = (ReplaceFragmentHolder) message.obj;
                    internalReplaceFragment(fragmentHolder.mContainerViewId,
                            fragmentHolder.mFragment,
                            fragmentHolder.mTag,
                            fragmentHolder.mTransition,
                            fragmentHolder.mAddToBackStack,
                            fragmentHolder.mBackStackName);
                    break;
                case ACTION_REMOVE_FRAGMENT:
                    // Read through the AttachFragmentHolder supertype, since removal needs only
                    // the fragment and the transition.
                    AttachFragmentHolder attachFragmentHolder = (ReplaceFragmentHolder) message.obj;
                    internalRemoveFragment(attachFragmentHolder.mFragment, attachFragmentHolder.mTransition);
                    break;
                case ACTION_POP_BACKSTACK:
                    internalPopBackStack();
                    break;
                case ACTION_ATTACH_FRAGMENT:
                    attachFragmentHolder = (AttachFragmentHolder) message.obj;
                    internalAttachFragment(attachFragmentHolder.mFragment, attachFragmentHolder.mTransition);
                    break;
                case ACTION_DETACH_FRAGMENT:
                    attachFragmentHolder = (AttachFragmentHolder) message.obj;
                    internalDetachFragment(attachFragmentHolder.mFragment, attachFragmentHolder.mTransition);
                    break;
                case ACTION_ADD_FRAGMENT:
                    fragmentHolder = (ReplaceFragmentHolder) message.obj;
                    internalAddFragment(fragmentHolder.mContainerViewId,
                            fragmentHolder.mFragment,
                            fragmentHolder.mTag,
                            fragmentHolder.mTransition,
                            fragmentHolder.mAddToBackStack,
                            fragmentHolder.mBackStackName);
                    break;
                default:
                    throw new IllegalStateException("not implemented");
            }

            // Each message goes back to the Message pool once its action has run, and the list is
            // cleared after the loop.
            message.recycle();
        }

        mPendingTransactions.clear();
    }

    /**
     * Returns null when the activity has been collected or is not a FragmentActivity. Every
     * internal method then does nothing and returns false.
     */
    public FragmentManager getFragmentManager() {
        Activity activity = mActivityReference.get();
        FragmentManager manager = (activity instanceof FragmentActivity) ? ((FragmentActivity) activity).getSupportFragmentManager() : null;

        return manager;
    }

    public boolean internalShowDialog(DialogFragment fragment, String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            fragment.show(manager, tag);
            return true;
        } else {
            return false;
        }
    }

    public boolean internalDismissDialog(String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // If no fragment has the tag, or the one found is not a DialogFragment, nothing is
            // dismissed, yet true is still returned.
            Fragment oldFragment = manager.findFragmentByTag(tag);

            if (oldFragment instanceof DialogFragment) {
                ((DialogFragment) oldFragment).dismiss();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The transition is set before the add, and the back stack entry is optional.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    public boolean internalAddFragment(int containerViewId, Fragment fragment,
                                       String fragmentTag, int transition,
                                       boolean addToBackStack, String backStackName) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(transition);
            transaction.add(containerViewId, fragment, fragmentTag);

            if (addToBackStack) {
                transaction.addToBackStack(backStackName);
            }

            transaction.commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same steps as internalAddFragment, but replace swaps out whatever fragments the container
     * holds.
     */
    public boolean internalReplaceFragment(int containerViewId, Fragment fragment,
                                           String fragmentTag, int transition,
                                           boolean addToBackStack, String backStackName) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(transition);
            transaction.replace(containerViewId, fragment, fragmentTag);

            if (addToBackStack) {
                transaction.addToBackStack(backStackName);
            }

            transaction.commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Attaching re-adds the fragment's view to the hierarchy and commits with state loss allowed.
     */
    public boolean internalAttachFragment(Fragment fragment,
                                          int transition) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(transition);
            transaction.attach(fragment);

            transaction.commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Detaching tears down the fragment's view while the FragmentManager keeps tracking the
     * fragment.
     */
    public boolean internalDetachFragment(Fragment fragment,
                                          int transition) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(transition);
            transaction.detach(fragment);

            transaction.commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removal drops the fragment from the FragmentManager entirely and commits with state loss
     * allowed.
     */
    public boolean internalRemoveFragment(Fragment fragment,
                                          int transition) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(transition);
            transaction.remove(fragment);

            transaction.commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    public boolean internalPopBackStack() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // Pops synchronously. Its boolean result is ignored, so an empty back stack still
            // returns true here.
            manager.popBackStackImmediate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queued payload for showDialog. It is not Parcelable, so it is skipped when the queue is
     * saved.
     */
    public static class DialogHolder {

        public DialogFragment mFragment;
        public String mTag;

        public DialogHolder(DialogFragment fragment, String tag) {
            this.mFragment = fragment;
            this.mTag = tag;
        }

    }

    /**
     * Payload for queued add, replace and remove. It adds container, tag and back stack details to
     * the fragment and transition.
     */
    public static class ReplaceFragmentHolder extends AttachFragmentHolder {

        public final int mContainerViewId;
        public final String mTag;
        public final boolean mAddToBackStack;
        public final String mBackStackName;

        public ReplaceFragmentHolder(int containerViewId, Fragment fragment,
                                     String tag, int transition,
                                     boolean addToBackStack, String backStackName) {
            super(fragment, transition);

            this.mContainerViewId = containerViewId;
            this.mTag = tag;
            this.mAddToBackStack = addToBackStack;
            this.mBackStackName = backStackName;
        }

    }

    /**
     * Payload for queued attach and detach, and the base type that the remove replay reads
     * through.
     */
    public static class AttachFragmentHolder {

        public final Fragment mFragment;
        public final int mTransition;

        public AttachFragmentHolder(Fragment fragment, int transition) {
            this.mFragment = fragment;
            this.mTransition = transition;
        }

    }

}
