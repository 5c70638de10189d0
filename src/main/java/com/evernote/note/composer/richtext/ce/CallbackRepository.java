/*
 * Holds one-shot callbacks keyed by an integer id, each flagged to run on the calling thread or to
 * be posted to the given Handler. A callback runs at most once: executeCallback removes it under
 * the lock before invoking it, and a later call with the same id only logs.
 */
package com.evernote.note.composer.richtext.ce;

import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.function.Consumer;

public class CallbackRepository<T> {

    public static final Logger LOGGER = Logger.getLogger(CallbackRepository.class);
    public final SparseArray<Pair<Boolean, Consumer<T>>> callbacks;
    public final Handler handler;

    public CallbackRepository(Handler handler) {
        callbacks = new SparseArray<>();
        this.handler = handler;
    }

    /**
     * A null consumer is ignored; registering again under an existing id replaces the earlier
     * callback.
     */
    public void addCallback(int callback, boolean async, Consumer<T> consumer) {
        if (consumer != null) {
            synchronized (callbacks) {
                callbacks.put(callback, Pair.create(async, consumer));
            }
        }
    }

    public void executeCallback(int callback, final T value) {
        final Pair<Boolean, Consumer<T>> callbackPair;
        synchronized (callbacks) {
            callbackPair = callbacks.get(callback);
            if (callbackPair == null) {
                LOGGER.debug("no callback for id " + callback);
                return;
            }

            callbacks.remove(callback);
        }

        // The consumer is invoked after leaving the synchronized block, so a slow consumer does
        // not hold up other threads using the map.
        if (callbackPair.first) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbackPair.second.accept(value);
                }
            });
        } else {
            callbackPair.second.accept(value);
        }
    }

    public void removeCallback(int callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

}
