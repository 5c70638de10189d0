// Stand-in for vrallev android-task's TaskExecutor (net.vrallev.android.task).
package net.vrallev.android.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks in the background and hands each result, on the main thread, to the method annotated
 * {@link TaskResult} (with the matching id) of the Activity or Fragment that started the task.
 */
public final class TaskExecutor {

    private static final String TAG = "TaskExecutor";
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static volatile TaskExecutor sInstance;

    public static TaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (TaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new Builder().build();
                }
            }
        }
        return sInstance;
    }

    private final ExecutorService mExecutorService;
    private final SparseArray<Task<?>> mTasks = new SparseArray<>();

    private TaskExecutor(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    public int execute(Task<?> task, Activity activity) {
        return execute(task, activity, null);
    }

    public int execute(Task<?> task, Activity activity, String annotationId) {
        return executeInternal(task, activity, annotationId);
    }

    public int execute(Task<?> task, Fragment fragment) {
        return execute(task, fragment, null);
    }

    public int execute(Task<?> task, Fragment fragment, String annotationId) {
        return executeInternal(task, fragment, annotationId);
    }

    private int executeInternal(final Task<?> task, Object target, String annotationId) {
        final int key = NEXT_KEY.incrementAndGet();
        synchronized (task) {
            task.mKey = key;
            task.mTarget = target;
            task.mAnnotationId = annotationId == null ? "" : annotationId;
            task.mExecutor = this;
        }
        synchronized (this) {
            mTasks.put(key, task);
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.runTask();
                } finally {
                    postDelivery(task);
                }
            }
        });
        return key;
    }

    /** The task with this key, or null once its result has been delivered. */
    public synchronized Task<?> getTask(int key) {
        return mTasks.get(key);
    }

    private synchronized void remove(int key) {
        mTasks.remove(key);
    }

    public synchronized List<Task<?>> getAllTasks() {
        List<Task<?>> result = new ArrayList<>(mTasks.size());
        for (int i = 0; i < mTasks.size(); i++) {
            result.add(mTasks.valueAt(i));
        }
        return result;
    }

    public synchronized <T extends Task<?>> List<T> getAllTasks(Class<T> taskClass) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < mTasks.size(); i++) {
            Task<?> task = mTasks.valueAt(i);
            if (taskClass.isInstance(task)) {
                result.add(taskClass.cast(task));
            }
        }
        return result;
    }

    static void postDelivery(final Task<?> task) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                deliver(task);
            }
        });
    }

    private static void deliver(Task<?> task) {
        Object target;
        String annotationId;
        synchronized (task) {
            if (task.mDelivered) {
                return;
            }
            if (task.isCancelled()) {
                task.mDelivered = true;
                task.mExecutor.remove(task.mKey);
                return;
            }
            target = task.mTarget;
            annotationId = task.mAnnotationId;
            // A fragment that is not attached keeps the result until replaceCallback gives a new target.
            if (target == null || (target instanceof Fragment && !((Fragment) target).isAdded())
                    || (target instanceof Activity && ((Activity) target).isFinishing())) {
                return;
            }
            task.mDelivered = true;
            task.mExecutor.remove(task.mKey);
        }
        Object result = task.getResult();
        Method method = findResultMethod(target.getClass(), annotationId, result);
        if (method == null) {
            Log.w(TAG, "No @TaskResult(id = \"" + annotationId + "\") method in " + target.getClass().getName());
            return;
        }
        try {
            method.setAccessible(true);
            if (method.getParameterTypes().length == 2) {
                method.invoke(target, result, task);
            } else {
                method.invoke(target, result);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static Method findResultMethod(Class<?> targetClass, String annotationId, Object result) {
        for (Class<?> type = targetClass; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                TaskResult annotation = method.getAnnotation(TaskResult.class);
                if (annotation == null || !annotation.id().equals(annotationId)) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length < 1 || parameters.length > 2) {
                    continue;
                }
                if (result == null ? !parameters[0].isPrimitive() : boxed(parameters[0]).isInstance(result)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    public static final class Builder {
        private ExecutorService mExecutorService;

        public Builder setExecutorService(ExecutorService executorService) {
            mExecutorService = executorService;
            return this;
        }

        public TaskExecutor build() {
            return new TaskExecutor(mExecutorService != null ? mExecutorService : Executors.newCachedThreadPool());
        }
    }
}
