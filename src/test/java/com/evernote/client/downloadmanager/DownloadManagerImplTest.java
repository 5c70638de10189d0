/*
 * Tests DownloadManagerImpl against a fake transport whose downloads block until the test opens a
 * latch, so requests made meanwhile wait in the queue behind them. setUp starts one blocking
 * download and waits until it has begun. Each test then queues requests, releases the latch and
 * checks what the notification callbacks got and how many times the transport was asked to fetch.
 * tearDown always releases the latch and stops the manager, so no test leaves the download thread
 * parked. A separate test checks how a failure's exception picks the error event.
 */
package com.evernote.client.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerImplTest {

    /** Transport whose downloads wait until the test releases them. */
    private static final class HeldConnection implements IConnectionManager {
        /**
         * Opened by the first call to download, which lets setUp wait until the worker thread is
         * really inside the transport.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Held closed by the test, and every download waits on it. Counting down an already open
         * latch has no effect, so tearDown can release it again after a test already did.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Counts fetches that reach the transport, so a test can tell whether a queued request was
         * fetched, shared or skipped.
         */
        final AtomicInteger downloads = new AtomicInteger();

        @Override public void abort(DownloadInformation information) {}
        @Override public int getProtocol() { return DownloadManager.PROTOCOL_HTTP; }
        @Override public void stop() {}

        @Override
        public long download(DownloadInformation information) throws Exception {
            downloads.incrementAndGet();
            started.countDown();
            // The timed wait returns after five seconds even if the latch is never released, so a
            // broken test cannot hold the worker forever.
            release.await(5, TimeUnit.SECONDS);
            // The mime type set here and the 42 returned are what the completion notification is
            // checked to carry.
            information.setMime("image/png");
            return 42;
        }
    }

    /**
     * Keeps the last notification it got. The fields are volatile because notifyEvent runs on the
     * download thread while the test reads them on its own thread.
     */
    private static final class Recorder implements IDownloadNotification {
        /**
         * Counts down only once, so awaiting it waits for the first event; later events still
         * overwrite the fields.
         */
        final CountDownLatch told = new CountDownLatch(1);
        volatile int event;
        volatile long length;
        volatile Object[] data;

        @Override
        public void notifyEvent(Uri url, int eventType, Object state, long contentLength, Object[] arguments) {
            event = eventType;
            length = contentLength;
            data = arguments;
            told.countDown();
        }
    }

    private HeldConnection connection;
    private DownloadManagerImpl manager;

    @Before
    public void setUp() throws Exception {
        connection = new HeldConnection();
        manager = new DownloadManagerImpl(null, 0, "test");
        manager.addConnectionManager(connection);
        // keeps the single download thread busy, so later requests wait in the queue
        manager.startAsyncDownloadExternalUrl(Uri.parse("http://host/first"), "/tmp/first", null, null, null);
        // Without this wait, a later request could reach the idle worker first and never be
        // queued.
        assertTrue(connection.started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        connection.release.countDown();
        manager.stop();
    }

    @Test
    public void requestsForAQueuedUriShareOneDownload() throws Exception {
        Recorder one = new Recorder();
        Recorder two = new Recorder();
        Uri uri = Uri.parse("http://host/picture");
        manager.startAsyncDownloadExternalUrl(uri, "/tmp/picture", one, null, null);
        manager.startAsyncDownloadExternalUrl(uri, "/tmp/picture", two, null, null);
        // Releasing only after both requests are queued makes them meet while the picture is still
        // waiting, which is the case under test.
        connection.release.countDown();

        assertTrue(one.told.await(5, TimeUnit.SECONDS));
        assertTrue(two.told.await(5, TimeUnit.SECONDS));
        assertEquals(DownloadManager.DOWNLOAD_COMPLETE, two.event);
        assertEquals(42, two.length);
        assertArrayEquals(new Object[]{"image/png"}, two.data);
        // Two fetches in all: one for the blocking request from setUp and one shared by both
        // picture requests. Separate downloads would have made three.
        assertEquals(2, connection.downloads.get());
    }

    @Test
    public void stoppingAQueuedDownloadAbortsItWithoutFetching() throws Exception {
        Recorder recorder = new Recorder();
        Uri uri = Uri.parse("http://host/avatar");
        manager.startAsyncDownloadInputStream(uri, recorder, null, DownloadManager.PROTOCOL_HTTP, null);
        // The avatar request is still queued behind the blocked download when it is stopped.
        manager.stopDownload(uri);

        // The abort is reported before the blocked download is even released.
        assertTrue(recorder.told.await(1, TimeUnit.SECONDS));
        assertEquals(DownloadManager.DOWNLOAD_ABORTED, recorder.event);
        connection.release.countDown();
        manager.stop();
        // Waiting for the executor to end makes sure the queue has drained before the count is
        // read, so a late fetch of the avatar would show up.
        manager.mExecutor.awaitTermination(5, TimeUnit.SECONDS);
        // Only the request from setUp reached the transport; the stopped one was never fetched.
        assertEquals(1, connection.downloads.get());
    }

    @Test
    public void failuresAreToldApartByCause() {
        // By these cases, an IOException with a plain message maps to a network error, one whose
        // message reports an HTTP response code such as 404 maps to a server error, and an
        // exception of another type maps to the generic download error.
        assertEquals(DownloadManager.DOWNLOAD_NETWORK_ERROR,
                DownloadManagerImpl.getErrorEvent(new IOException("timeout")));
        assertEquals(DownloadManager.DOWNLOAD_SERVER_ERROR,
                DownloadManagerImpl.getErrorEvent(new IOException("HTTP Response code: 404")));
        assertEquals(DownloadManager.DOWNLOAD_ERROR,
                DownloadManagerImpl.getErrorEvent(new IllegalStateException()));
    }
}
