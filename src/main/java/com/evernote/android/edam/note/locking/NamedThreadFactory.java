/*
 * Gives each new thread the shared name plus the next number from an atomic counter, so the names
 * stay distinct even when several threads are created at once.
 */
package com.evernote.android.edam.note.locking;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named {@code <name>-1}, {@code <name>-2}, ... so that the lock manager's executors
 * can be told apart in thread dumps and logs.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String mName;
    private final AtomicInteger mCount = new AtomicInteger();

    public NamedThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, mName + "-" + mCount.incrementAndGet());
    }
}
