package com.evernote.util;

public interface TaskHandler {
    void run(Task task);
    void run(Task task, boolean useUiThread);

    /** Run task after the specified amount of time */
    void runInMs(Task task, long delay);

    /** Run task after the specified amount of time */
    void runInMs(Task task, long delay, boolean useUiThread);

    void clear(Task task);

    /**
     * mId defaults to Integer.MIN_VALUE as the "no id" marker, so that value cannot serve as a
     * real id. Fields are public and may be changed after construction.
     */
    abstract class Task<T> implements Runnable {
        public int mId = Integer.MIN_VALUE;
        public T mArg;

        public Task() {
        }

        public Task(int id) {
            mId = id;
        }

        public Task(int id, T arg) {
            mId = id;
            mArg = arg;
        }

        public int getId() {
            return mId;
        }

        public T getArg() {
            return mArg;
        }

        /** Indicates if an id was set. An id of Integer.MIN_VALUE counts as not set. */
        public boolean isIdSet() {
            return mId != Integer.MIN_VALUE;
        }

        /** Indicates if the argument was set. The argument is generally anything you need to run the task */
        public boolean isArgSet() {
            // A null argument counts as unset, including one passed explicitly to the two-argument
            // constructor.
            return mArg != null;
        }

        @Override public abstract void run();
    }
}
