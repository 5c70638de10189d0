/*
 * Static checks for device hardware features and external storage. Feature queries call
 * PackageManager.hasSystemFeature through reflection and count the feature as present if that call
 * fails. Storage is usable when getSDCardStatus returns null, which it does for every state
 * outside its list of unusable ones. Free space is worked out from StatFs block counts.
 */
package com.evernote.markup.injection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FeaturesHelper {
    public static final String TAG = "FeaturesHelper";

    /**
     * check whether this device has a back or front camera.
     */
    public static boolean hasCamera(Context context) {

        return (hasSystemFeature(context, PackageManager.FEATURE_CAMERA)
                || hasSystemFeature(context, PackageManager.FEATURE_CAMERA_FRONT));
    }

    public static boolean hasMicrophone(Context context) {

        return (hasSystemFeature(context, PackageManager.FEATURE_MICROPHONE));
    }

    public static boolean hasSystemFeature(Context context, String featureName) {
        PackageManager pm = context.getPackageManager();

        try {
            // Any Throwable from the reflective lookup or invoke is caught below, including a null
            // result failing to unbox.
            Boolean result = (Boolean) PackageManager.class.getMethod(
                    "hasSystemFeature",
                    new Class[]{String.class}).invoke(pm, featureName);
            return result;
        } catch (Throwable e) {
            // On failure the feature is treated as present, so hasCamera and hasMicrophone return
            // true.
            return true;
        }
    }

    public static boolean isSDCardUsable(Context context) {
        // Any state not in getSDCardStatus's list counts as usable, including a read-only mount.
        return getSDCardStatus(context) == null;
    }

    public static long getSDCardMemoryLeft() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // getBlockSize returns an int that is widened to long before the multiply, so large cards
        // do not overflow. For example, 1000 available blocks of 4096 bytes gives 4,096,000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * return a non-null value if the SDcard is not usable, or null if it
     * is mounted
     */
    public static String getSDCardStatus(Context context) {
        String state = Environment.getExternalStorageState();
        // A null or empty state string counts as unusable.
        if (TextUtils.isEmpty(state)) {
            return "not null";
        }
        String status;
        // Only these six states give the non-null marker. Its text carries no meaning; callers
        // test it only against null.
        if (Environment.MEDIA_CHECKING.equals(state)
                || Environment.MEDIA_SHARED.equals(state)
                || Environment.MEDIA_REMOVED.equals(state)
                || Environment.MEDIA_UNMOUNTED.equals(state)
                || Environment.MEDIA_BAD_REMOVAL.equals(state)
                || Environment.MEDIA_NOFS.equals(state)) {
            status = "not null";
        } else {
            status = null;
        }
        Log.d(TAG, "---getSDCardStatus()::" + state);
        return status;
    }
}
