// Stand-in for vrallev android-task's Task (net.vrallev.android.task).
package net.vrallev.android.task;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Work that runs on a {@link TaskExecutor}; its result goes to the {@link TaskResult} method of the
 * Activity or Fragment that started it.
 */
public abstract class Task<RESULT> {

    int mKey = -1;
    Object mTarget;
    String mAnnotationId = "";
    boolean mDelivered;
    TaskExecutor mExecutor;
    private volatile boolean mCancelled;
    private volatile boolean mFinished;
    private RESULT mResult;

    /** Runs on a background thread. */
    protected abstract RESULT execute();

    public final int start(Activity activity) {
        return TaskExecutor.getInstance().execute(this, activity);
    }

    public final int start(Activity activity, String annotationId) {
        return TaskExecutor.getInstance().execute(this, activity, annotationId);
    }

    public final int start(Fragment fragment) {
        return TaskExecutor.getInstance().execute(this, fragment);
    }

    public final int start(Fragment fragment, String annotationId) {
        return TaskExecutor.getInstance().execute(this, fragment, annotationId);
    }

    /**
     * Sends the result to {@code fragment} instead. False when the result was delivered already.
     */
    public final boolean replaceCallback(Fragment fragment, String annotationId) {
        return replaceCallbackInternal(fragment, annotationId);
    }

    public final boolean replaceCallback(Activity activity, String annotationId) {
        return replaceCallbackInternal(activity, annotationId);
    }

    private boolean replaceCallbackInternal(Object target, String annotationId) {
        synchronized (this) {
            if (mDelivered) {
                return false;
            }
            mTarget = target;
            mAnnotationId = annotationId == null ? "" : annotationId;
        }
        if (mFinished) {
            TaskExecutor.postDelivery(this);
        }
        return true;
    }

    public final int getKey() {
        return mKey;
    }

    public final void cancel() {
        mCancelled = true;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final boolean isFinished() {
        return mFinished;
    }

    public final RESULT getResult() {
        return mResult;
    }

    final void runTask() {
        mResult = execute();
        mFinished = true;
    }
}
