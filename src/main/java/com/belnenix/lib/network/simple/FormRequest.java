/*
 * Sends JSON POST requests over OkHttp. An Api holds the client, the URL, a body and optional
 * headers. newCall builds the OkHttp request from them, and either perform variant runs it: the
 * blocking one returns the body or throws, and the queued one reports to a SimpleCallback. Both
 * share bodyOf, so a non-2xx status counts as a failure on both paths.
 */
package com.belnenix.lib.network.simple;

import com.belnenix.lib.network.Headers;
import com.belnenix.lib.network.JsonBody;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * POST requests of the kit.
 */
public final class FormRequest {

    private FormRequest() {
    }

    /** One POST request: body and headers are set first, then it is performed once. */
    public static final class Api {
        private static final MediaType JSON = MediaType.parse(JsonBody.CONTENT_TYPE);

        private final OkHttpClient client;
        private final String url;
        /**
         * Defaults to an empty body, so a request whose body was never set posts an empty string.
         */
        private JsonBody body = new JsonBody("");
        private Headers headers;

        public Api(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        public Api body(JsonBody body) {
            this.body = body;
            return this;
        }

        public Api setHeaders(Headers headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Performs the request on the calling thread.
         *
         * @return the response body
         * @throws IOException when the request fails or the status is not 2xx
         */
        public String perform() throws IOException {
            // Try-with-resources closes the response even when bodyOf throws.
            try (Response response = newCall().execute()) {
                return bodyOf(response);
            }
        }

        /** Performs the request on the client's threads and reports to {@code callback}. */
        public void perform(final SimpleCallback callback) {
            newCall().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The failure text is prefixed with the URL, since the callback gets no other
                    // record of which request failed.
                    callback.onFailed(url + ": " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String result;
                    try {
                        // A non-2xx status arrives here as a response, not in onFailure, and is
                        // turned into a failure by the exception bodyOf throws.
                        result = bodyOf(response);
                    } catch (IOException e) {
                        callback.onFailed(url + ": " + e.getMessage());
                        return;
                    } finally {
                        // The response is closed on every path. onSuccess still runs afterwards
                        // because the body text was already read into memory.
                        response.close();
                    }
                    callback.onSuccess(result);
                }
            });
        }

        private Call newCall() {
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, body.getContent()));
            // Uses header rather than addHeader, so each name is sent with one value.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.toMap().entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            return client.newCall(builder.build());
        }

        private static String bodyOf(Response response) throws IOException {
            // For example, a 404 answer becomes an IOException with the message "HTTP 404".
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody responseBody = response.body();
            // A missing body gives an empty string instead of null.
            return responseBody == null ? "" : responseBody.string();
        }
    }
}
