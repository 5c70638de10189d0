// Stand-in for Google Drive API's Drive entry point (not served): the Drive service is not available.
package com.google.android.gms.drive;

import com.google.android.gms.auth.api.UnavailableServiceClient;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableServiceClient.api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    public static final DriveApi DriveApi = new DriveApi() {
        @Override
        public OpenFileActivityBuilder newOpenFileActivityBuilder() {
            return new OpenFileActivityBuilder();
        }
    };

    private Drive() {
    }
}
