/*
 * Builds and enqueues a GET request on the shared client. Headers are copied from the map and
 * parameters are appended to the URL as a query string. Any exception while building becomes an
 * onFailure on the main thread.
 */
package com.obnevio.httprequest.builder;

import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.HttpRequestCallback;
import com.obnevio.httprequest.response.HttpRequestResponse;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpRequestGetBuilder extends HttpRequestBaseBuilder<HttpRequestGetBuilder> {
    public OkHttpClient mHttpClient;

    public HttpRequestGetBuilder(OkHttpClient httpClient) {
        this.mHttpClient = httpClient;
    }

    @Override
    public void enqueue(HttpRequestResponse callback) {
        try {
            // 设置请求 - 请求Header
            Headers.Builder headersBuilder = new Headers.Builder();

            if (mHeaders != null && !mHeaders.isEmpty()) {
                for (String key : mHeaders.keySet()) {
                    headersBuilder.add(key, mHeaders.get(key));
                }
            }

            Headers headers = headersBuilder.build();

            // 设置请求 - 请求URL
            StringBuilder requestUrl = new StringBuilder(mUrl);

            // 设置请求 - 请求参数
            if (mParams != null && !mParams.isEmpty()) {
                // The separator stays "?" until the URL already holds one: "/p" with a=1, b=2
                // gives "/p?a=1&b=2", and "/p?x=0" gives "/p?x=0&a=1&b=2".
                String get = "?";

                for (String key : mParams.keySet()) {
                    if ("?".equals(get) && requestUrl.toString().contains(get)) {
                        get = "&";
                    }

                    requestUrl.append(get).append(key).append("=").append(mParams.get(key));
                }
            }

            mUrl = requestUrl.toString();

            Request request = new Request.Builder()
                    .url(mUrl)
                    .headers(headers)
                    .get()
                    .build();

            mHttpClient.newCall(request).enqueue(new HttpRequestCallback(callback));
        } catch (Exception e) {
            HttpRequest.LOGGER.error(e);
            // Build errors, such as a null or malformed URL, are wrapped as IOException so they
            // reach the same failure path with code 0; the Call argument is not used there.
            new HttpRequestCallback(callback).onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }
}
