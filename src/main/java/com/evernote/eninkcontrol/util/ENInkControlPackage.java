package com.evernote.eninkcontrol.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Reads the version code and name of the installed package named ENINKCONTROL_PACKAGE_NAME through
 * PackageManager. Every lookup swallows exceptions, such as the one raised when the package is not
 * installed, and falls back to 0, "" or false.
 */
public class ENInkControlPackage {
    final static public String ENINKCONTROL_PACKAGE_NAME="com.evernote.eninkcontrol";

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(ENINKCONTROL_PACKAGE_NAME, 0);
            return pInfo.versionCode;
        } catch (Exception e) {
        }
        return 0;
    }
    public static boolean isNewVersionAvailable(Context context, int minMarcupPackageVersion, int vcOfficial) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(ENINKCONTROL_PACKAGE_NAME, 0);
            // True only when the package is installed and its version code is below
            // minMarcupPackageVersion; for example, installed version 5 with minimum 7 gives true.
            if (pInfo.versionCode < minMarcupPackageVersion) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(ENINKCONTROL_PACKAGE_NAME, 0);
            return pInfo.versionName;
        } catch (Exception e) {
        }
        return "";
    }

}
