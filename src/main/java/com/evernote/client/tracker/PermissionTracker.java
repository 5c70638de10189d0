/*
 * Turns changes in permission state into data warehouse analytics events. A permission is first
 * mapped to a fixed label. The outcome (granted, denied or explained) then picks the action sent
 * with that label under the "internal_android_permissions" category. Requests for a permission are
 * ignored.
 */
package com.evernote.client.tracker;

import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

public class PermissionTracker implements PermissionManager.StateListener {

    public final PermissionManager mPermissionManager;

    public PermissionTracker() {
        // Holds the shared PermissionManager instance, read once at construction.
        mPermissionManager = PermissionManager.instance();
    }

    /**
     * Maps each listed permission to the label sent with its events. Any other permission gives
     * null.
     */
    public static String gaTrackerValue(Permission permission) {
        switch (permission) {
            case CAMERA:
                return "permissions_camera";
            case CALENDAR:
                return "permissions_calendar";
            case CONTACTS:
                return "permissions_contacts";
            case LOCATION:
                return "permissions_location";
            case MICROPHONE:
                return "permissions_voice";
            case PHONE:
                return "permissions_phone_state";
            case SENSORS:
                return "permissions_sensors";
            case SMS:
                return "permissions_sms";
            case STORAGE:
                return "permissions_storage";
            default:
                // A null label makes onPermissionStateChange send nothing for that permission.
                return null;
        }
    }

    @Override
    public void onAskForPermission(Permission permission) {
        /** no-op **/
    }

    @Override
    public void onPermissionStateChange(Permission permission, PermissionManager.GrantResult grantResult) {
        final String gaValue = gaTrackerValue(permission);
        // Permissions without a label are skipped, and any grant result other than the three below
        // also sends nothing.
        if (!TextUtils.isEmpty(gaValue)) {
            switch (grantResult) {
                case GRANTED:
                    GATracker.trackDataWarehouseEvent("internal_android_permissions",
                            "permission_granted", gaValue);
                    break;
                case DENIED:
                    GATracker.trackDataWarehouseEvent("internal_android_permissions",
                            "permission_denied", gaValue);
                    break;
                case EXPLAIN:
                    GATracker.trackDataWarehouseEvent("internal_android_permissions",
                            "permission_explained", gaValue);
                    break;
            }
        }
    }
}
