package com.belnenix.lib.network.simple;

/**
 * Result of an asynchronous kit request, called on the HTTP client's thread.
 */
public interface SimpleCallback {

    /** The request failed or the server answered with a non-2xx status; the argument describes why. */
    void onFailed(String request);

    /** The server answered 2xx; the argument is the response body. */
    void onSuccess(String jsonStr);
}
