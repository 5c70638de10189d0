// Stand-in for Google Drive API's Metadata (not served).
package com.google.android.gms.drive;

public abstract class Metadata {
    public abstract String getAlternateLink();

    public abstract String getWebContentLink();

    public abstract DriveId getDriveId();
}
