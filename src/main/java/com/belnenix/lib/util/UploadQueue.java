/*
 * A single worker thread takes uploads from an unbounded blocking queue in FIFO order, runs each
 * request synchronously and hands a fresh result map to whatever callback is set at that moment.
 * The volatile flag stopped is shared by the caller threads and the worker. enqueue checks it
 * before offering, and the worker checks it before each take and again after each request, so a
 * stop during a request suppresses that request's callback. Uploads queued before start wait in
 * the queue until the worker begins.
 */
package com.belnenix.lib.util;

import com.belnenix.lib.network.simple.FormRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the frame uploads of one detection one after another on its own thread, in the order they
 * were queued. Each answer goes to the callback as a map: "result" (the response body, "" when the
 * request failed) and "isEnd" (whether it was the final frame). The queue stops by itself after the
 * final frame; after {@link #stop()} queued uploads are dropped.
 */
public final class UploadQueue {

    public interface Callback {
        void onResult(Map<String, Object> resultMap);
    }

    private static final class Upload {
        final FormRequest.Api api;
        final boolean isEnd;

        Upload(FormRequest.Api api, boolean isEnd) {
            this.api = api;
            this.isEnd = isEnd;
        }
    }

    private final LinkedBlockingQueue<Upload> uploads = new LinkedBlockingQueue<>();
    private volatile boolean stopped;
    private volatile Callback callback;
    /**
     * Set by the first start and never cleared, so later calls to start return without creating
     * another thread.
     */
    private Thread worker;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        stopped = false;
        worker = new Thread(this::drain, "UploadQueue");
        worker.start();
    }

    public void enqueue(FormRequest.Api api, boolean isEnd) {
        if (!stopped) {
            uploads.offer(new Upload(api, isEnd));
        }
    }

    public synchronized void stop() {
        stopped = true;
        uploads.clear();
        // The worker may call stop itself from the callback; it then skips interrupting itself and
        // leaves the loop at its next check of stopped.
        if (worker != null && worker != Thread.currentThread()) {
            worker.interrupt();
        }
    }

    private void drain() {
        try {
            while (!stopped) {
                Upload upload = uploads.take();
                String result;
                try {
                    result = upload.api.perform();
                } catch (Exception e) {
                    AWLogger.e("upload failed: " + e.getMessage());
                    // A failed request still reaches the callback with an empty result, so the
                    // caller still learns when the end frame has been processed.
                    result = "";
                }
                if (stopped) {
                    return;
                }
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("result", result);
                resultMap.put("isEnd", upload.isEnd);
                Callback current = callback;
                if (current != null) {
                    current.onResult(resultMap);
                }
                if (upload.isEnd) {
                    stopped = true;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
