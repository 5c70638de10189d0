/*
 * Checks that the face check, given no server_url, requests its configuration over https. It swaps
 * NetUtil's static OkHttp client for one whose interceptor records each request's scheme and
 * answers itself. It then runs prepare, restores the client and expects exactly one recorded
 * request.
 */
package com.belnenix.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belnenix.lib.camera.view.CameraPreview;
import com.belnenix.lib.network.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The face check's calls to its server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionCheckerTest {

    @Test
    public void withoutAServerUrlTheConfigurationIsAskedOverHttps() throws Exception {
        // the kit's client answers here, no request leaves the test
        List<String> schemes = new ArrayList<>();
        // The client is a private static field, so reflection reads it for restoring later and
        // replaces it.
        Field client = NetUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        Object kept = client.get(null);
        client.set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            schemes.add(chain.request().url().scheme());
            // A canned 200 reply with code 500 in its JSON, built from the request, so nothing
            // reaches the network.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":\"500\"}")).build();
        }).build());
        // the face-check screen's parameters (ActionActNewUI): no server_url
        Map<String, Object> params = new HashMap<>();
        params.put("action_type", ActionType.ACTION26);
        params.put("idName", "Ann");
        params.put("idNo", "110101199001011234");
        params.put("userName", "Ann");
        params.put("LicenseSecret", "key");
        params.put("app_name", "app");
        params.put("appid", "id");
        params.put("appsecret", "secret");
        Application app = RuntimeEnvironment.getApplication();
        try {
            new ActionChecker(app, new CameraPreview(app) {
                // Overridden to do nothing, so prepare runs without the preview's own start.
                @Override
                public synchronized void start() {
                }
            }, params).prepare();
        } finally {
            // Restored in finally, so a failing prepare still leaves the original client for later
            // tests.
            client.set(null, kept);
        }
        // One entry: exactly one request, and over https.
        assertEquals("[https]", schemes.toString());
    }
}
