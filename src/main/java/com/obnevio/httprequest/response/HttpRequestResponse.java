/*
 * Default response handler that reads the whole body as a string on the calling OkHttp thread and
 * closes it. It then posts onSuccess(code, body) to the main thread, or posts onFailure with the
 * status code if the body could not be read.
 */
package com.obnevio.httprequest.response;

import com.obnevio.httprequest.HttpRequest;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpRequestResponse implements IHttpRequestResponse {
    @Override
    public void onSuccess(final Response response) {
        String finalResponseBodyStr;
        try (ResponseBody responseBody = response.body()){
            finalResponseBodyStr = responseBody.string();
        } catch (IOException e) {
            HttpRequest.MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onFailure(response.code(), HttpRequest.TAG + "：读取response的body失败");
                    } catch (Exception ex) {
                        HttpRequest.LOGGER.error(ex);
                    }
                }
            });
            // Returning here keeps onSuccess from being posted without a body after the failure
            // has been reported.
            return;
        }
        HttpRequest.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the subclass handler are logged instead of being thrown on
                    // the main looper.
                    onSuccess(response.code(), finalResponseBodyStr);
                } catch (Exception e) {
                    HttpRequest.LOGGER.error(e);
                }
            }
        });
    }

    public abstract void onSuccess(int code, String responseBody);
}
