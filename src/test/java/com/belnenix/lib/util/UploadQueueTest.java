/*
 * Robolectric test that runs UploadQueue against a loopback HttpServer, which echoes each body and
 * answers HTTP 500 to "fail". Four requests are queued, the third marked final. The callback drops
 * each answer map into a blocking queue, which the test drains in order with timeouts.
 */
package com.belnenix.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belnenix.lib.network.JsonBody;
import com.belnenix.lib.network.NetUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Frame uploads go out one by one in order; a failed one reports "", and the final one ends the queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadQueueTest {

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echoes the request body; a body "fail" gets HTTP 500.
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // The 500 still carries the echoed body, so the empty result expected later shows that
            // the queue discards it.
            exchange.sendResponseHeaders("fail".equals(body) ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The path doesn't matter, because the context "/" matches every path.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once, before the next test starts.
        server.stop(0);
    }

    @Test
    public void uploadsInOrderAndStopsAfterTheFinalFrame() throws Exception {
        LinkedBlockingQueue<Map<String, Object>> answers = new LinkedBlockingQueue<>();
        UploadQueue queue = new UploadQueue();
        // answers::add may run on the queue's thread; the blocking queue hands the answers across
        // to the test thread.
        queue.setCallback(answers::add);
        queue.start();

        queue.enqueue(NetUtil.post(url).body(new JsonBody("first")), false);
        queue.enqueue(NetUtil.post(url).body(new JsonBody("fail")), false);
        queue.enqueue(NetUtil.post(url).body(new JsonBody("last")), true);
        // Queued after the final frame, so it must never produce an answer.
        queue.enqueue(NetUtil.post(url).body(new JsonBody("after end")), false);

        assertAnswer(answers.poll(10, TimeUnit.SECONDS), "first", false);
        assertAnswer(answers.poll(10, TimeUnit.SECONDS), "", false);
        assertAnswer(answers.poll(10, TimeUnit.SECONDS), "last", true);
        // A short wait is enough to show that the frame after the final one yields nothing.
        assertNull(answers.poll(500, TimeUnit.MILLISECONDS));
    }

    private static void assertAnswer(Map<String, Object> answer, String result, boolean isEnd) {
        assertEquals(result, answer.get("result"));
        // The map holds a boxed Boolean, which equals the autoboxed isEnd.
        assertEquals(isEnd, answer.get("isEnd"));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read gives -1 at end of stream, and > 0 stops there.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
