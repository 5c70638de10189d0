/*
 * Chooses RxJava schedulers for database work and for main-thread delivery. It picks the
 * trampoline scheduler where switching threads is unwanted or unneeded.
 */
package com.evernote.android.rx;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.AsyncSubject;

@SuppressWarnings("WeakerAccess")
public final class EvernoteSchedulers {

    @NonNull
    public static Scheduler db(@Nullable SQLiteDatabase database) {
        // The work stays on this thread only while that thread holds the database lock inside a
        // transaction, because io would run it outside that transaction. A null database yields
        // io.
        boolean requireTrampoline = (database != null && database.inTransaction() && database.isDbLockedByCurrentThread());
        return db(requireTrampoline);
    }

    @NonNull
    public static Scheduler db(boolean requireTrampoline) {
        if (requireTrampoline) {
            return Schedulers.trampoline();
        } else {
            return Schedulers.io();
        }
    }

    public static Scheduler observeOnMainThreadAsap(Observable<?> observable) {
        boolean isComplete = false;
        if (observable instanceof AsyncSubject) {
            // Only a completed AsyncSubject counts as ready. Any other Observable, or an
            // unfinished subject, gets the main-thread scheduler.
            isComplete = ((AsyncSubject) observable).hasComplete();
        }
        return observeOnMainThreadAsap(isComplete);
    }

    public static Scheduler observeOnMainThreadAsap(boolean runOnTrampoline) {
        if (runOnTrampoline) {
            // On the main looper, trampoline delivers the finished value synchronously instead of
            // posting it to the main thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return Schedulers.trampoline();
            } else {
                return AndroidSchedulers.mainThread();
            }
        } else {
            return AndroidSchedulers.mainThread();
        }
    }
}
