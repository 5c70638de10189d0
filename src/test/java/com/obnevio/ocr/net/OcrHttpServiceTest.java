/*
 * Builds an OcrHttpService through an anonymous subclass of OcrBaseServiceProxy and checks the
 * path of the request that getLimit builds. The call is never executed; only its request is read.
 */
package com.obnevio.ocr.net;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrHttpServiceTest {

    @Test
    public void getLimitPostsToLimitPath() {
        OcrHttpService service = new OcrBaseServiceProxy<OcrHttpService>() {
        }.buildService(new OkHttpClient(), "https://host.example", OcrHttpService.class);
        // encodedPath holds only the path, so the host given at build time does not take part in
        // the comparison.
        assertEquals("/third/ocr/v1/getLimit",
                service.getLimit(new HashMap<>(), "token").request().url().encodedPath());
    }
}
