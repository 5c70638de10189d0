// Stand-in for Google Drive API's DriveResource (not served).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveResource {
    interface MetadataResult extends Result {
        /** The metadata, or null when the request failed. */
        Metadata getMetadata();
    }

    PendingResult<MetadataResult> getMetadata(GoogleApiClient client);
}
