/*
 * Registers one progress listener for a URL on a ProgressInterceptor, runs two identical requests
 * for that URL and checks that the listener saw exactly one completed download. The second
 * interceptor ends the chain with a 200 reply whose body is "data", so no network is used.
 */
package com.obnevio.foundation.okhttpExtension;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressInterceptorTest {

    @Test
    public void listenerServesOnlyTheNextDownload() throws Exception {
        String url = "https://host.example/res/1";
        ProgressInterceptor interceptor = new ProgressInterceptor();
        int[] done = {0};
        // Counts only the calls whose isDone is true.
        interceptor.addListener(Uri.parse(url), (bytesRead, contentLength, isDone) -> done[0] += isDone ? 1 : 0);
        // Application interceptors run in the order they were added, so ProgressInterceptor sees
        // the reply produced by the interceptor after it.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(null, "data")).build())
                .build();
        for (int i = 0; i < 2; i++) {
            // string() reads the body to its end and closes it, which lets a body that reports
            // progress reach its done state.
            client.newCall(new Request.Builder().url(url).build()).execute().body().string();
        }
        assertEquals(1, done[0]);
    }
}
