// Stand-in for Google Drive API's OpenFileActivityBuilder (not served).
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {
    /** The Drive picker needs a connected client, and no Drive client connects here. */
    public IntentSender build(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("Client must be connected");
        }
        throw new IllegalStateException("Google Drive is not available");
    }
}
