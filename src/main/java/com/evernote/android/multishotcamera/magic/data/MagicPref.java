/*
 * Keeps one private SharedPreferences file for camera settings, opened on first use and cached in
 * a static field, and wraps typed reads, writes and removals around it. The first open also
 * compares the stored SDK level with the running one. On an upgrade it clears the tracked-device
 * keys before saving the new level. Per-camera keys are made by appending the camera type to a
 * base key. onLogout clears user-facing keys and starts a background thread that wipes the stored
 * images.
 */
package com.evernote.android.multishotcamera.magic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.multishotcamera.magic.image.CleanupService;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

import java.util.Set;

/**
 * Convenience methods to get / set preferences related to the Magic Camera
 */
public final class MagicPref {

    // saved camera preferences
    public final static String LAST_FLASH_MODE = "LAST_FLASH_MODE";
    public final static String LAST_CAMERA_TYPE = "LAST_CAMERA_TYPE";
    @Deprecated
    public final static String BLACK_IMAGE_ISSUE_TRACKED = "BLACK_IMAGE_ISSUE_TRACKED";
    public final static String BLACK_IMAGE_ISSUE_TRACKED_2 = "BLACK_IMAGE_ISSUE_TRACKED_2";
    public final static String CAMERA_PARAMETERS_TRACKED = "CAMERA_PARAMETERS_TRACKED";
    public final static String AUTO_CAPTURE_CAPABLE_TRACKED = "AUTO_CAPTURE_CAPABLE_TRACKED";

    public final static String WAS_MAGIC_MODE = "WAS_MAGIC_MODE";
    public final static String FLE_MAGIC_MODE_SHOWN = "FLE_MAGIC_MODE_SHOWN";
    public final static String TRACKING_EVENTS = "TRACKING_EVENTS";
    public static final String PROCESSING_DURATION = "PROCESSING_DURATION";
    public static final String SLOW_JPEG_SIZES = "SLOW_JPEG_SIZES";
    private final static String OS_VERSION = "OS_VERSION";

    private static SharedPreferences cameraPreferences;

    private MagicPref() {}

    /**
     * Scopes a key to the camera CameraHolder currently reports: the result is the key, an
     * underscore, then the camera type's toString(), so each camera keeps its own value.
     */
    public static String createKeyForCameraType(String key) {
        return createKeyForCameraType(key, CameraHolder.getInstance().getCameraType());
    }

    private static String createKeyForCameraType(String key, CameraHolder.CameraType cameraType) {
        return key + '_' + cameraType.toString();
    }

    /**
     * Only the first call opens the file and runs the OS version check; later calls return the
     * cached instance and ignore their Context. An upgrade is therefore noticed at most once per
     * process.
     */
    public static SharedPreferences get(Context c) {
        if (cameraPreferences == null) {
            cameraPreferences = c.getSharedPreferences("MagicCameraSettings", Context.MODE_PRIVATE);
            if (!cameraPreferences.contains(OS_VERSION)) {
                // this happens on first install
                saveOsVersion();
            } else if (cameraPreferences.getInt(OS_VERSION, Build.VERSION.SDK_INT) < Build.VERSION.SDK_INT) {     // so this handles OS upgrades
                onOsUpgrade();
                saveOsVersion();
            }
        }
        return cameraPreferences;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = get(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = get(context);
        return preferences.getString(key, defaultValue);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        SharedPreferences preferences = get(context);
        return preferences.getStringSet(key, defaultValue);
    }

    /**
     * Clears the mode flags, the last camera type and the flash mode for both the back and front
     * cameras. The tracked flags and measured values survive a logout.
     */
    public static void onLogout(final Context context) {
        get(context).edit()
                .remove(FLE_MAGIC_MODE_SHOWN)
                .remove(WAS_MAGIC_MODE)
                .remove(LAST_CAMERA_TYPE)
                .remove(createKeyForCameraType(LAST_FLASH_MODE, CameraHolder.CameraType.BACK))
                .remove(createKeyForCameraType(LAST_FLASH_MODE, CameraHolder.CameraType.FRONT))
                .apply();

        // wipe the stored images in the background
        Thread t = new Thread() {
            @Override
            public void run() {
                MagicImageContainer container = MagicImageContainer.create(context);
                CleanupService.clean(container, false, false);
            }
        };
        // The thread is started and not joined, so onLogout returns before the images are wiped.
        t.start();
    }

    /**
     * Dereferences cameraPreferences directly, so it may only run from get() after the field has
     * been assigned. Drops the tracked flags and measured values recorded under the previous OS
     * level.
     */
    private static void onOsUpgrade() {
        cameraPreferences.edit()
                .remove(CAMERA_PARAMETERS_TRACKED)
                .remove(AUTO_CAPTURE_CAPABLE_TRACKED)
                .remove(BLACK_IMAGE_ISSUE_TRACKED_2)
                .remove(PROCESSING_DURATION)
                .remove(SLOW_JPEG_SIZES)
                .apply();
    }

    public static void remove(Context context, String key) {
        get(context).edit()
                .remove(key)
                .apply();
    }

    /**
     * Like onOsUpgrade, this needs the cached preferences to be set already. apply() writes
     * asynchronously, as do every setter and remove below.
     */
    private static void saveOsVersion() {
        cameraPreferences.edit()
                .putInt(OS_VERSION, Build.VERSION.SDK_INT)
                .apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit()
                .putBoolean(key, value)
                .apply();
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit()
                .putString(key, value)
                .apply();
    }

    public static void setStringSet(Context context, String key, Set<String> values) {
        get(context).edit()
                .putStringSet(key, values)
                .apply();
    }
}
