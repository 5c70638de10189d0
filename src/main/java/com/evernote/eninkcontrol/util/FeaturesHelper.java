/*
 * Answers device capability questions: camera, microphone and any system feature through
 * PackageManager, external storage state as a user-facing message, and free external space in
 * bytes.
 */
package com.evernote.eninkcontrol.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.R;

import java.lang.reflect.Method;

public class FeaturesHelper {

    public static final String TAG = "FeaturesHelper";

    /**
     * Either a back or a front camera counts.
     */
    public static boolean hasCamera(Context context) {
        return hasSystemFeature(context, PackageManager.FEATURE_CAMERA) ||
                hasSystemFeature(context, PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasMicrophone(Context context) {
        return hasSystemFeature(context, PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Looks up hasSystemFeature by reflection; any throwable, such as a missing method or a failed
     * call, answers true, so the feature is then assumed present.
     */
    public static boolean hasSystemFeature(Context context, String featureName) {
        PackageManager pm = context.getPackageManager();
        try {
            Method method = PackageManager.class.getMethod("hasSystemFeature",
                    new Class[] {String.class});
            return (Boolean)method.invoke(pm, featureName);
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * Returns a localized message only for the listed states; any other state, such as mounted,
     * falls through and yields null.
     */
    public static String getSDCardStatus(Context context) {
        String status = Environment.getExternalStorageState();
        if (TextUtils.isEmpty(status))
            return context.getString(R.string.sd_not_reachable);
        String msg = null;
        if (Environment.MEDIA_CHECKING.equals(status)) {
            msg = context.getString(R.string.preparing_sdcard);
        } else if (Environment.MEDIA_SHARED.equals(status)) {
            msg = context.getString(R.string.sd_not_reachable);
        } else if (Environment.MEDIA_REMOVED.equals(status) ||
                Environment.MEDIA_UNMOUNTED.equals(status) ||
                Environment.MEDIA_BAD_REMOVAL.equals(status) ||
                Environment.MEDIA_NOFS.equals(status)) {
            msg = context.getString(R.string.no_sdcard_found);
        }
        Logger.v("---getSDCardStatus()::" + status);
        return msg;
    }

    public static long getSDCardMemoryLeft() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying, so large cards do not overflow int:
        // 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
        return (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
    }
}
