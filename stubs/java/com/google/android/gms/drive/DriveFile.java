// Stand-in for Google Drive API's DriveFile (not served): the Drive service is not available.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class DriveFile implements DriveResource {
    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** The Drive service is not installed here: the result fails, with no metadata. */
    @Override
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        final Status status = new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Drive is not available");
        return PendingResults.immediatePendingResult((MetadataResult) new MetadataResult() {
            @Override
            public Metadata getMetadata() {
                return null;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
