// Stand-in for Google Drive API's DriveApi (not served).
package com.google.android.gms.drive;

public interface DriveApi {
    OpenFileActivityBuilder newOpenFileActivityBuilder();
}
