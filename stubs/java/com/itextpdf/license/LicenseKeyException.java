// Stand-in for iText's LicenseKeyException (com.itextpdf.license).
package com.itextpdf.license;

public class LicenseKeyException extends RuntimeException {
    public LicenseKeyException(String message) {
        super(message);
    }
}
