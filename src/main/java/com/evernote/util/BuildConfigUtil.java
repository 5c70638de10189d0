/*
 * Answers whether this build is an internal kind; each of the three checks returns false, so
 * isInternalBuild, which ORs them together, is false as well.
 */
package com.evernote.util;

public class BuildConfigUtil {

    public final static String RELEASE_TYPE_AUTOMATION = "automation";
    public final static String RELEASE_TYPE_CI = "continuous-integration";
    public final static String RELEASE_TYPE_DEV = "dev";

    public static boolean isInternalBuild() {
        return isDevBuild() || isCIBuild() || isAutomationBuild();
    }

    public static boolean isAutomationBuild() {
        return false;
    }

    public static boolean isCIBuild() {
        return false;
    }

    public static boolean isDevBuild() {
        return false;
    }

}
