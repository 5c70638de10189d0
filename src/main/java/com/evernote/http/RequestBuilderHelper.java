/*
 * Builds OkHttp Request.Builder objects that always carry an X-Feature-Version header and
 * optionally a URL, an auth cookie and a POST body. The shorter overloads pass nulls down to the
 * two-argument form, and the body overload adds the body on top of it.
 */
package com.evernote.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.edam.TAndroidHttpClient;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilderHelper {

    public static Request.Builder createRequestBuilder() {
        return createRequestBuilder(null);
    }

    public static Request.Builder createRequestBuilder(String url) {
        return createRequestBuilder(url, null);
    }

    public static Request.Builder createRequestBuilder(String url, String authToken) {
        final Request.Builder builder = new Request.Builder();

        // An empty or null URL leaves the builder without one, and OkHttp's build() throws until
        // the caller sets it.
        if (!TextUtils.isEmpty(url)) {
            builder.url(url);
        }

        // The token travels as a cookie of the form auth=<token>; with no token no Cookie header
        // is added.
        if (!TextUtils.isEmpty(authToken)) {
            builder.addHeader("Cookie", "auth=" + authToken);
        }

        addXFeatureVersionHeader(builder);

        return builder;
    }

    public static Request.Builder createRequestBuilder(String url, String authToken, RequestBody body) {
        final Request.Builder builder = RequestBuilderHelper.createRequestBuilder(url, authToken);

        // A null body leaves the builder's default GET method.
        if (body != null) {
            builder.post(body);
        }

        return builder;
    }

    /**
     * addHeader appends rather than replaces, so calling this twice on one builder yields two
     * X-Feature-Version headers.
     */
    public static Request.Builder addXFeatureVersionHeader(@NonNull Request.Builder builder) {
        builder.addHeader("X-Feature-Version", TAndroidHttpClient.getXFeatureVersion());
        return builder;
    }
}
