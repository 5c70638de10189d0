/*
 * Builds and enqueues a POST request on the shared client, choosing one body source from the
 * builder fields. Headers are copied as in the GET builder. Any exception while building ends in
 * onFailure on the main thread.
 */
package com.obnevio.httprequest.builder;

import android.text.TextUtils;

import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.HttpRequestCallback;
import com.obnevio.httprequest.response.HttpRequestResponse;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import java.io.IOException;

public class HttpRequestPostBuilder extends HttpRequestBaseBuilder<HttpRequestPostBuilder> {
    public OkHttpClient mHttpClient;

    public HttpRequestPostBuilder(OkHttpClient httpClient) {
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

            // 设置请求 - 请求参数
            JSONObject jsonParams = new JSONObject();

            if (mParams != null && !mParams.isEmpty()) {
                for (String key : mParams.keySet()) {
                    jsonParams.put(key, mParams.get(key));
                }
            }

            RequestBody requestBody;

            // Body priority: the body string when isBody is set, then the org.json object, then
            // the Gson object, then non-empty raw text sent as text/plain, and last the parameter
            // JSON, which is "{}" when no parameters were given.
            if (isBody) {
                String mineType = "application/json; charset=utf-8";
                requestBody = RequestBody.create(MediaType.parse(mineType), body);
            } else {
                if (mJSONObject != null) {
                    String mineType = "application/json; charset=utf-8";
                    requestBody = RequestBody.create(MediaType.parse(mineType), mJSONObject.toString());
                } else if (mGsonObject != null) {
                    String mineType = "application/json; charset=utf-8";
                    requestBody = RequestBody.create(MediaType.parse(mineType), mGsonObject.toString());

                } else if (raw != null && !TextUtils.isEmpty(raw)) {
                    String mineType = "text/plain";
                    requestBody = RequestBody.create(MediaType.parse(mineType), raw);
                } else {
                    String mineType = "application/json; charset=utf-8";
                    requestBody = RequestBody.create(MediaType.parse(mineType), jsonParams.toString());
                }
            }

            // mUrl is passed as is; for POST, parameters never go into the URL.
            Request request = new Request.Builder()
                    .url(mUrl)
                    .headers(headers)
                    .post(requestBody)
                    .build();

            mHttpClient.newCall(request).enqueue(new HttpRequestCallback(callback));
        } catch (Exception e) {
            HttpRequest.LOGGER.error(e);
            // A JSONException from put or an invalid URL lands here and is reported with code 0.
            new HttpRequestCallback(callback).onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }
}
