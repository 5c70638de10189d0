// Stand-in for iText's licence-key loader (com.itextpdf.license): there is no licence, so loading always fails.
package com.itextpdf.license;

import java.io.InputStream;

/** No iText licence is available here: loading a licence key always fails. */
public final class LicenseKey {

    private LicenseKey() {
    }

    public static void loadLicenseFile(InputStream licenseInputStream) {
        throw new LicenseKeyException("No iText licence key can be loaded");
    }
}
