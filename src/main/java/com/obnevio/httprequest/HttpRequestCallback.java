/*
 * Adapts OkHttp's Callback to an HttpRequestResponse. Transport failures and non-2xx responses are
 * posted to the main thread as onFailure, while 2xx responses go straight to onSuccess(Response)
 * on OkHttp's background thread.
 */
package com.obnevio.httprequest;

import com.obnevio.httprequest.response.HttpRequestResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpRequestCallback implements Callback {
    public HttpRequestResponse mIHttpRequestCallback;

    public HttpRequestCallback(HttpRequestResponse callback) {
        this.mIHttpRequestCallback = callback;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        HttpRequest.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Code 0 marks a failure with no HTTP status; exceptions thrown by the handler
                    // are logged so they don't propagate out of the main looper.
                    mIHttpRequestCallback.onFailure(0, e.toString());
                } catch (Exception ex) {
                    HttpRequest.LOGGER.error(ex);
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response)  {
        if (response.isSuccessful()) {
            mIHttpRequestCallback.onSuccess(response);
        } else {
            // Closed before posting, since only the status code is read afterwards and it stays
            // available on the closed Response.
            response.close();
            // 针对http响应码的处理
            HttpRequest.MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mIHttpRequestCallback.onFailure(response.code(),
                                "HttpRequest Fail Status=" + response.code());
                    } catch (Exception e) {
                        HttpRequest.LOGGER.error(e);
                    }
                }
            });
        }
    }
}
