// Stand-in for App Center Crashes' ErrorReport (not served).
package com.microsoft.appcenter.crashes.model;

/** A crash report; the SDK is absent, so none is ever made. */
public class ErrorReport {
    private String id;
    private String stackTrace;

    public String getId() {
        return id;
    }

    public String getStackTrace() {
        return stackTrace;
    }
}
