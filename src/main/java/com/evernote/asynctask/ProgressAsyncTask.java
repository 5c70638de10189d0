/*
 * AsyncTask base that shows a ProgressDialogFragment while it runs and delivers its result to a
 * callback fragment once that dialog is dismissed. onPreExecute shows the dialog through a weakly
 * held FragmentManager; onPostExecute or onCancelled(Result) stores the result and cancel flag,
 * marks the task dismissed, tries to dismiss the dialog, then calls onPostResult. Dialog and task
 * find each other through a tag made from the task's hash code and a static LRU cache of 50 tasks.
 * If dismissing throws because state was saved, the fragment retries through checkDismissed in
 * onActivityCreated, onStart and onResume.
 */
package com.evernote.asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

import java.lang.ref.WeakReference;

/**
 * An async task which shows a progress dialog.
 *
 * @param <Params> params
 * @param <Progress> progress
 * @param <Result> result
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Logger LOGGER = Logger.getLogger(ProgressAsyncTask.class);

    /**
     * Null when the fragment has no tag; the result target is then looked up by mCallbackId.
     */
    public final String  mCallbackFragmentTag;
    @IdRes
    public final int     mCallbackId;
    public Fragment      mFragment;

    public static class ProgressDialogFragment extends DialogFragment {

        public static final String EXTRA_SHOW_CANCEL = "EXTRA_SHOW_CANCEL";

        public static final String EXTRA_DELAY_TO_SHOW_MS= "EXTRA_DELAY_TO_SHOW_MS";

        public static final String EXTRA_MESSAGE_ID= "EXTRA_MESSAGE_ID";

        // use a LRU-Cache to avoid memory leaks when dismissing the dialog fails
        public static final LruCache<String, ProgressAsyncTask<?, ?, ?>> TASK_CACHE = new LruCache<>(50);

        /**
         * Only a fallback for arguments lacking the delay key, since showForTask always sets it.
         */
        public long mDelayToShowMs = 2000L;

        public Handler mHandler = new Handler();

        /**
         * Runs a dismissal that the task attempted earlier but that failed or found no fragment
         * manager.
         */
        public final void checkDismissed() {
            ProgressAsyncTask<?, ?, ?> asyncTask = getTask();
            if (asyncTask != null && asyncTask.isDismissed()) {
                dismissForTask(getFragmentManager(), asyncTask);
            }
        }

        /**
         * Returns null once the task was removed or evicted from the cache, and callers then do
         * nothing.
         */
        public ProgressAsyncTask<?, ?, ?> getTask() {
            return TASK_CACHE.get(getTag());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            checkDismissed();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // update the weak reference
            ProgressAsyncTask<?, ?, ?> t = getTask();
            if (t != null) {
                // After the fragment is recreated, this points the task's weak reference at the
                // live manager so its later dismissDialog can reach this dialog.
                t.updateFragmentManager(getFragmentManager());
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mDelayToShowMs = getArguments().getLong(EXTRA_DELAY_TO_SHOW_MS, mDelayToShowMs);
        }

        @Override
        public void onResume() {
            super.onResume();
            checkDismissed();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progress = new ProgressDialog(getContext());
            progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A missing id reads as 0, which leaves the dialog without a message.
            int id = getArguments().getInt(EXTRA_MESSAGE_ID);
            if ( id > 0 ) {
                progress.setMessage(getString(id));
            }

            if (showCancel()) {
                // The button gets its real listener in onStart, after the dialog has been shown
                // and the button exists.
                progress.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
            }

            // Back presses and outside taps cannot close it; only task completion, or the optional
            // cancel button via the task, ends it.
            progress.setCancelable(false);
            return progress;
        }

        public final boolean showCancel() {
            return getArguments().getBoolean(EXTRA_SHOW_CANCEL, false);
        }

        @Override
        public void onStart() {
            super.onStart();
            final Dialog dialog = getDialog();

            // The dialog shown by super.onStart is hidden again and reappears after the delay only
            // if the fragment is still added; with a 2000 ms delay and a task done in 500 ms it
            // never appears.
            if (mDelayToShowMs > 0) {
                dialog.hide();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ProgressDialogFragment.this.isAdded() && !ProgressDialogFragment.this.isRemoving()) {
                                dialog.show();
                            }
                        } catch(Exception e) {
                        }
                    }
                }, mDelayToShowMs);
            }

            if (showCancel() && dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).getButton(ProgressDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Replacing the button's own click listener keeps the dialog open;
                        // disabling the button blocks repeat cancels, and cancel(true) leads to
                        // onCancelled(Result), which dismisses.
                        view.setEnabled(false);
                        ProgressAsyncTask<?, ?, ?> task = getTask();
                        if (task != null) {
                            LOGGER.debug(task.getClass() + " canceled");
                            task.cancel(true);
                        }
                    }
                });
            }
            checkDismissed();
        }

        @Override
        public void onStop() {
            // Drop a pending delayed show; onStart posts it again when the dialog starts.
            mHandler.removeCallbacksAndMessages(null);
            super.onStop();
        }

        /**
         * Dismissing first means the cache removal, the callback and the final dialog run only
         * after a successful dismiss; an IllegalStateException skips them and keeps the cache
         * entry so a later checkDismissed can retry.
         */
        public static void dismissForTask(@NonNull FragmentManager fragmentManager, @NonNull ProgressAsyncTask<?, ?, ?> t) {
            String tag = createTag(t);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment instanceof ProgressDialogFragment) {
                try {
                    ((ProgressDialogFragment) fragment).dismiss();
                    TASK_CACHE.remove(tag);

                    // find the target and send back the result
                    Fragment target = null;
                    // The tag wins over the id; the target gets the result only if it implements
                    // Callback.
                    if (t.mCallbackFragmentTag != null) {
                        target = fragmentManager.findFragmentByTag(t.mCallbackFragmentTag);
                    } else {
                        target = fragmentManager.findFragmentById(t.mCallbackId);
                    }

                    if (target instanceof Callback) {
                        ((Callback) target).onResult(t.mResult, t.mCancelled);
                    }
                    t.showFinalDialog(fragmentManager);

                } catch (IllegalStateException ignored) {
                    // ignore and try again in onStart()
                }
            }
        }

        /**
         * A dialog already under this task's tag is dropped and replaced.
         */
        public static void showForTask(@NonNull FragmentManager fragmentManager, @NonNull ProgressAsyncTask<?, ?, ?> t, long delayToShowMs) {
            String tag = createTag(t);
            ProgressDialogFragment fragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
                TASK_CACHE.remove(tag);
            }

            // Cached before show() so the new fragment's getTask finds the task in its lifecycle
            // calls.
            TASK_CACHE.put(tag, t);

            Bundle args = new Bundle();
            args.putBoolean(EXTRA_SHOW_CANCEL, t.showCancelButton());
            args.putLong(EXTRA_DELAY_TO_SHOW_MS, delayToShowMs);
            args.putInt(EXTRA_MESSAGE_ID, t.mMessageId);
            fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, tag);
        }

        public static String createTag(AsyncTask<?, ?, ?> t) {
            // A task whose hashCode is 12345 gets the tag "ProgressDialogFragment_12345".
            return new StringBuilder("ProgressDialogFragment_").append(t.hashCode()).toString();
        }

    }


    /**
     * Implemented by the fragment found by mCallbackFragmentTag or mCallbackId.
     */
    public interface Callback {
        /**
         * Callback which is called when the result is available.
         * @param result of the async task.
         * @param cancelled whether the task was cancelled or not.
         */
        void onResult(Object result, boolean cancelled);
    }

    /**
     * Zero makes the dialog visible immediately, since onStart hides it only for a positive delay.
     */
    public long mDelayToShowMs = 0;

    public boolean mCancelled;

    public boolean mDismissed;

    public WeakReference<FragmentManager> mFragmentManagerReference;

    public Result mResult;

    @StringRes
    public int mMessageId;

    /**
     * Subclass hook, called after the dismissal attempt whether or not a dialog was shown.
     */
    public void onPostResult(Result result, boolean cancelled) {
    }

    private void dismissDialog() {
        // Set before the fragment manager check so a dialog that outlives this call can still
        // dismiss itself later.
        mDismissed = true;
        FragmentManager fragmentManager = mFragmentManagerReference.get();
        if (fragmentManager != null) {
            ProgressDialogFragment.dismissForTask(fragmentManager, this);
        } else {
            LOGGER.warn("FragmentManager is null while dismissing dialog");
        }
    }

    private void onPostResultInner(Result result, boolean cancelled) {
        mResult = result;
        mCancelled = cancelled;
        dismissDialog();
        onPostResult(result, cancelled);
    }

    public ProgressAsyncTask(Fragment fragment) {
        this(fragment, 0L);
    }

    public ProgressAsyncTask(Fragment fragment, long delayToShowMs) {
        this(fragment, delayToShowMs, R.string.processing);
    }


    /**
     * The fragment must be non-null; if it has no fragment manager yet, the stored reference holds
     * null and onPreExecute skips the dialog.
     */
    public ProgressAsyncTask(Fragment fragment, long delayToShowMs, int messageId) {
        mDelayToShowMs = delayToShowMs;
        mFragment = fragment;
        updateFragmentManager(mFragment.getFragmentManager());
        mCallbackFragmentTag = fragment.getTag();
        mCallbackId = fragment.getId();
        mMessageId = messageId;
        if (mCallbackFragmentTag == null) {
            LOGGER.error(fragment.getClass() + " should provide a tag");
        }
    }

    @Nullable
    public FragmentManager getFragmentManager() {
        return mFragmentManagerReference.get();
    }

    public boolean isDismissed() {
        return mDismissed;
    }


    /**
     * Cancellation reaches subclasses only through onPostResult with cancelled set to true.
     */
    @Override
    public final void onCancelled(Result result) {
        onPostResultInner(result, true);
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onPostExecute(Result result) {
        onPostResultInner(result, false);
    }

    /**
     * Subclasses return true to add a cancel button; the value is read once when the dialog is
     * shown.
     */
    public boolean showCancelButton() {
        return false;
    }

    /**
     * Called only after a successful dismissal and callback delivery.
     */
    public void showFinalDialog(@NonNull FragmentManager fragmentManager) {}

    @Override
    public void onPreExecute() {
        FragmentManager fragmentManager = mFragmentManagerReference.get();
        // Without a live manager and a visible fragment the task runs with no dialog, so
        // dismissForTask finds nothing and the Callback target is never called; only onPostResult
        // runs.
        if (fragmentManager != null && !fragmentManager.isDestroyed() && mFragment.isVisible()) {
            ProgressDialogFragment.showForTask(fragmentManager, this, mDelayToShowMs);
        } else {
            LOGGER.warn("FragmentManager is null while creating dialog");
        }
    }

    public void updateFragmentManager(FragmentManager fragmentManager) {
        // A weak reference, so a running task does not keep the fragment manager alive.
        mFragmentManagerReference = new WeakReference<>(fragmentManager);
    }
}
