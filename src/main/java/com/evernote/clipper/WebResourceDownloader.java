/*
 * Downloads text resources by URL on at most two worker threads and passes each result to that
 * request's callback. downloadResource appends to a FIFO queue under mLock and either starts a
 * worker or wakes a waiting one. Workers take requests until the queue stays empty through a 500
 * ms wait, then leave the thread list and exit. Each response has its backslashes and double
 * quotes escaped and its lines joined without line breaks. Callbacks run on the worker thread.
 */
package com.evernote.clipper;

import com.evernote.android.arch.log.compat.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WebResourceDownloader {

    public static final Logger LOGGER = Logger.getLogger("WebResourceDownloader");
    public static final int MAX_THREADS = 2;

    public boolean DEBUG = false;

    public interface ResourceResponseHandler {
        void resourceResponse(String url, String text);
    }

    /**
     * Pairs a URL with the handler that is called once loading succeeds or fails.
     */
    public class ResourceRequest {

        public String url;
        public ResourceResponseHandler responseHandler;

        public ResourceRequest(String u, ResourceResponseHandler h) {
            this.url = u;
            this.responseHandler = h;
        }
    }

    /**
     * Live workers, changed only while holding mLock; its size is what limits new threads to
     * MAX_THREADS.
     */
    public List<Thread> mThreadList = new ArrayList<>();

    public class ResourceLoaderThread extends Thread {

        private ResourceLoaderThread() {
        }

        @Override
        public void run() {
            LOGGER.debug("ResourceLoadThread - started");
            while (true) {
                ResourceRequest work = null;
                synchronized (mLock) {
                    if (DEBUG) {
                        LOGGER.debug("ResourceLoadThread- loader queue size=" + mRequestQueue.size());
                    }
                    if (mRequestQueue.size() > 0) {
                        work = mRequestQueue.remove();
                    }
                    if (work == null) {
                        try {
                            if (DEBUG) {
                                LOGGER.debug("ResourceLoadThread - start wait for new work");
                            }
                            // Waits up to 500 ms for a notify from downloadResource; an interrupt
                            // or early wakeup just leads to the re-check below.
                            mLock.wait(500);
                            if (DEBUG) {
                                LOGGER.debug("ResourceLoadThread - end wait for new work");
                            }
                        } catch (Exception ignore) {
                        }
                        if (mRequestQueue.size() > 0) {
                            work = mRequestQueue.remove();
                        }
                        // The final empty check and the removal happen under mLock, so a request
                        // added by downloadResource is either picked up here or sees the lower
                        // thread count and starts a new worker.
                        if (work == null) {
                            mThreadList.remove(this);
                            break;
                        }
                    }
                }
                // The network fetch runs outside the lock so other threads can keep queueing and
                // dequeuing.
                loadResource(work);
            }
            LOGGER.debug("ResourceLoaderThread - ended");
        }

        /**
         * Checks mResourceCache first; on a miss it fetches the URL, and if the fetch fails the
         * handler gets null text.
         */
        public final void loadResource(ResourceRequest request) {
            if (request == null) {
                LOGGER.debug("loadResource request is null");
                return;
            }

            if (DEBUG) {
                LOGGER.debug("loadResource: " + request.url);
            }

            String cachedValue = mResourceCache.get(request.url);
            if (cachedValue == null) {
                if (DEBUG) {
                    LOGGER.debug("doInBackground actually try to load: " + request.url);
                }
                Long startTime = System.currentTimeMillis();

                BufferedReader reader = null;
                try {
                    URL url = new URL(request.url);
                    InputStream iStream = url.openConnection().getInputStream();
                    // InputStreamReader decodes with the platform default charset; the reader
                    // buffers 8192 chars.
                    reader = new BufferedReader(new InputStreamReader(iStream), 8192);
                    String line = reader.readLine();
                    StringBuilder builder = new StringBuilder();
                    while (line != null) {
                        // Backslashes are doubled before quotes are escaped, because the reverse
                        // order would double the backslashes just added; a"b\c becomes a\"b\\c.
                        line = line.replace("\\", "\\\\");
                        line = line.replace("\"", "\\\"");
                        builder.append(line);
                        line = reader.readLine();
                    }
                    cachedValue = builder.toString();
                    if (DEBUG) {
                        LOGGER.debug("loaded text for resource url=" + request.url);
                    }
                } catch (Throwable t) {
                    LOGGER.debug("Error downloading resource url=" + request.url, t);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            LOGGER.debug("Error while closing reader", e);
                        }
                    }
                }
                if (cachedValue != null && DEBUG) {
                    Long endTime = System.currentTimeMillis();
                    LOGGER.debug("time to load resource url=" + request.url + ": " + (endTime - startTime) + "ms");
                }
            } else if (DEBUG) {
                LOGGER.debug("found resource in cache: " + request.url);
            }
            // Called for every non-null request, on this worker thread.
            request.responseHandler.resourceResponse(request.url, cachedValue);
        }
    }

    public final Object mLock = new Object();
    public LinkedList<ResourceRequest> mRequestQueue = new LinkedList<>();
    public HashMap<String, String> mResourceCache = new HashMap<>();

    /**
     * Drops only pending requests; requests already being loaded still call their handlers.
     */
    public void clearAllRequests() {
        synchronized (mLock) {
            mRequestQueue.clear();
        }
    }

    public void downloadResource(String url, ResourceResponseHandler responseHandler) {
        synchronized (mLock) {
            mRequestQueue.addLast(new ResourceRequest(url, responseHandler));
            // Below MAX_THREADS a new worker starts; otherwise notify wakes one waiting worker, if
            // there is one.
            if (mThreadList.size() < MAX_THREADS) {
                Thread t = new ResourceLoaderThread();
                t.start();
                mThreadList.add(t);
            } else {
                mLock.notify();
            }
        }
    }
}
