/*
 * Holds one shared OkHttp client built from a timeout config. Each post request captures the
 * client current at its creation.
 */
package com.belnenix.lib.network;

import com.belnenix.lib.network.simple.FormRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point of the kit's HTTP calls (OkHttp). {@link #setConfig} replaces the client used by
 * requests created afterwards.
 */
public final class NetUtil {

    /**
     * Volatile so a client replaced by setConfig on one thread is seen by requests created on
     * another.
     */
    private static volatile OkHttpClient client = build(NetUtilConfig.newBuilder().build());

    private NetUtil() {
    }

    public static void setConfig(NetUtilConfig config) {
        client = build(config);
    }

    /** A POST request to {@code url}; set its body (and headers) before performing it. */
    public static FormRequest.Api post(String url) {
        // The request keeps this client instance, so a later setConfig does not affect it.
        return new FormRequest.Api(client, url);
    }

    private static OkHttpClient build(NetUtilConfig config) {
        return new OkHttpClient.Builder()
                .connectTimeout(config.getConnectionTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
    }
}
