package com.evernote.client;

import com.evernote.android.edam.TAndroidHttpClient;
import com.evernote.thrift.TServiceClient;

/**
 * Encapsulates a connection held by a thrift service client.
 */
public class SyncConnection<T extends TServiceClient> {

    public final T mClient;

    public SyncConnection(T client) {
        mClient = client;
    }

    public T getClient() {
        return mClient;
    }

    /**
     * Close this connection
     */
    public void close() {
        // A connection without a client has nothing to close. The cast requires the output
        // transport to be a TAndroidHttpClient.
        if (mClient == null) {
            return;
        }
        ((TAndroidHttpClient) mClient.getOutputProtocol().getTransport()).close();
    }

    /**
     * Resets the underlying HTTP transport
     */
    public void reset() {
        // Same null guard as close().
        if (mClient == null) {
            return;
        }
        ((TAndroidHttpClient) mClient.getOutputProtocol().getTransport()).reset();
    }
}
