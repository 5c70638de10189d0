/*
 * Decides whether reading a URI, file or path needs storage permission. Absolute paths inside the
 * package-named ancestor of the app's internal or external cache directory need none. Other
 * absolute paths need it only when such an external directory is found. A URI the caller already
 * has access to needs none; a file-scheme or scheme-less URI without a host is judged by its path,
 * and any other URI by opening it and watching for a SecurityException. Intents are checked
 * through their data URI and the android.intent.extra.STREAM extra, either as one URI or as a
 * list.
 */
package com.evernote.android.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;

public final class PermissionFileUtil {
    public static final String SCHEME_FILE = "file";

    @Retention(RetentionPolicy.SOURCE)
    public @interface AccessUriMode {
    }

    public static File getExternalAppDir(Context context) {
        return getPackageDir(context.getExternalCacheDir(), context.getPackageName());
    }

    public static File getInternalAppDir(Context context) {
        return getPackageDir(context.getCacheDir(), context.getPackageName());
    }

    /**
     * Walks up the parents until it reaches a directory named exactly like the package. For
     * example, /data/user/0/com.x/cache gives /data/user/0/com.x. Returns null if there is no such
     * ancestor.
     */
    public static File getPackageDir(File file, String packageName) {
        if (file == null) {
            return null;
        }
        return packageName.equals(file.getName()) ? file : getPackageDir(file.getParentFile(), packageName);
    }

    /**
     * A prefix match bounded at a separator: directory /a/b matches /a/b and /a/b/c but not /a/bc.
     */
    public static boolean isFilePathInDir(File file, String path) {
        String absolutePath = file.getAbsolutePath();
        if (!path.startsWith(absolutePath)) {
            return false;
        }
        String substring = path.substring(absolutePath.length());
        return TextUtils.isEmpty(substring) || substring.startsWith("/");
    }

    /**
     * The stream is opened only as a probe and closed at once. Only a SecurityException counts as
     * needing permission; any other failure, such as a missing file, gives false.
     */
    public static boolean isPermissionRequiredToOpen(Context context, Uri uri) {
        InputStream inputStream;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (SecurityException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    public static boolean isStoragePermissionRequired(Context context, Intent intent, int mode) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        if (data != null && isStoragePermissionRequired(context, data, mode)) {
            return true;
        }
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("android.intent.extra.STREAM")) {
            try {
                // A single URI in the extra decides the result. If the extra is absent or is not a
                // single Uri, the list form is tried next.
                Uri uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                if (uri != null) {
                    return isStoragePermissionRequired(context, uri, mode);
                }
            } catch (Exception e) {
            }
            try {
                ArrayList parcelableArrayList = extras.getParcelableArrayList("android.intent.extra.STREAM");
                if (parcelableArrayList != null) {
                    if (!parcelableArrayList.isEmpty()) {
                        Iterator it = parcelableArrayList.iterator();
                        while (it.hasNext()) {
                            if (isStoragePermissionRequired(context, (Uri) it.next(), mode)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean isStoragePermissionRequired(Context context, Uri uri, int mode) {
        if (uri == null) {
            return false;
        }
        // 0 is PackageManager.PERMISSION_GRANTED, so access already granted needs no storage
        // permission.
        if (context.checkCallingOrSelfUriPermission(uri, mode) == 0) {
            return false;
        }
        String scheme = uri.getScheme();
        return (scheme == null || "file".equals(scheme)) ? !TextUtils.isEmpty(uri.getHost()) ? isPermissionRequiredToOpen(context, uri) : isStoragePermissionRequired(context, uri.getPath()) : isPermissionRequiredToOpen(context, uri);
    }

    public static boolean isStoragePermissionRequired(Context context, File file) {
        if (file == null) {
            return false;
        }
        return isStoragePermissionRequired(context, file.getAbsolutePath());
    }

    public static boolean isStoragePermissionRequired(Context context, String path) {
        // A null or relative path gives false.
        if (path == null || !path.startsWith("/")) {
            return false;
        }
        File internalAppDir = getInternalAppDir(context);
        if (internalAppDir != null && isFilePathInDir(internalAppDir, path)) {
            return false;
        }
        File externalAppDir = getExternalAppDir(context);
        // When no external package directory is found, any path outside the internal one gives
        // false.
        return externalAppDir != null && !isFilePathInDir(externalAppDir, path);
    }
}
