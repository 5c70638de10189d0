/*
 * Builds Retrofit services for the OCR HTTP interfaces. getDefaultOkHttpBuilder supplies an OkHttp
 * builder with fixed timeouts and a user-agent interceptor. buildService turns a finished client
 * and base URL into a typed Retrofit proxy that uses Gson for bodies and RxJava 2 call adapters.
 */
package com.obnevio.ocr.net;

import com.evernote.util.http.UserAgentInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 封装了ocr相关http service的retrofit创建
 */
public abstract class OcrBaseServiceProxy<T> {

    /**
     * Timeout values in seconds, applied by getDefaultOkHttpBuilder.
     */
    public interface Config {
        long CONNECT_TIMEOUT = 20;
        long READ_TIMEOUT = 30;
        long WRITE_TIMEOUT = 30;
    }

    /**
     * Retrofit's baseUrl rejects a URL it cannot parse as an HTTP URL, so an empty or relative
     * baseUrl makes this throw instead of returning a service.
     */
    public T buildService(OkHttpClient client, String baseUrl, Class<T> clz){
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(clz);
    }

    /**
     * Returns the builder rather than a built client, so subclasses can add more settings before
     * calling build().
     */
    public OkHttpClient.Builder getDefaultOkHttpBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(OcrBaseServiceProxy.Config.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(OcrBaseServiceProxy.Config.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(OcrBaseServiceProxy.Config.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor());
    }
}
