/*
 * Keeps one lazily created OkHttpClient, set up with the timeouts from HttpRequestConst and two
 * interceptors, and hands out GET and POST builders bound to it. The builders enqueue calls on
 * that client. Their callbacks use the shared MAIN_HANDLER and LOGGER here to deliver results on
 * the Android main thread and to log errors. Calls can later be cancelled by the tag set on their
 * builder.
 */
package com.obnevio.httprequest;

import android.os.Handler;
import android.os.Looper;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.http.UserAgentInterceptor;
import com.obnevio.httprequest.builder.HttpRequestGetBuilder;
import com.obnevio.httprequest.builder.HttpRequestPostBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class HttpRequest {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    public static volatile HttpRequest instance;
    public final OkHttpClient mHttpClient;
    public static final String TAG = "HttpRequest";
    public static final Logger LOGGER = Logger.getLogger("HttpRequest");
    /**
     * Bound to the main looper, so every Runnable posted by the callbacks runs on the UI thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public HttpRequest() {
        this.mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HttpRequestConst.OKHTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HttpRequestConst.OKHTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpRequestConst.OKHTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new DynamicTimeoutInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
    }

    public static HttpRequest getInstance() {
        if (instance == null) {
            synchronized (HttpRequest.class) {
                if (instance == null) {
                    instance = new HttpRequest();
                }
            }
        }

        return instance;
    }

    /**
     * 取消指定请求
     *
     * @param tag 对应设置请求的tag
     */
    public void cancel(Object tag) {
        // Checks both queued and running calls, since a tagged call may be in either list; tag
        // must be non-null because equals is called on it.
        Dispatcher dispatcher = mHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public HttpRequestGetBuilder get() {
        return new HttpRequestGetBuilder(mHttpClient);
    }

    public HttpRequestPostBuilder post() {
        return new HttpRequestPostBuilder(mHttpClient);
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }
}
