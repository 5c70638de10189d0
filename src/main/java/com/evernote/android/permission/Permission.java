/*
 * Enum of permission groups and two single permissions, mapping each to the permission strings the
 * app's manifest requests. getPermission computes a constant's strings once: it keeps the group's
 * permissions from PermissionUtil that appear in the sorted manifest list. It also records each
 * string in a shared cache that maps back to the constant. fromPermissionString resolves a string
 * through that cache, falling back to asking the PackageManager which group lists it. Constants
 * are parcelled by ordinal, so reordering them changes what an existing parcel decodes to.
 */
package com.evernote.android.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permissions.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
@SuppressLint({"InlinedApi"})
public enum Permission implements Parcelable {
    CALENDAR("android.permission-group.CALENDAR"),
    CAMERA("android.permission-group.CAMERA"),
    CONTACTS("android.permission-group.CONTACTS"),
    LOCATION("android.permission-group.LOCATION"),
    MICROPHONE("android.permission-group.MICROPHONE"),
    PHONE("android.permission-group.PHONE"),
    SENSORS("android.permission-group.SENSORS"),
    SMS("android.permission-group.SMS"),
    STORAGE("android.permission-group.STORAGE"),
    LOCATION_FINE("android.permission.ACCESS_FINE_LOCATION"),
    CAMERA_SINGLE("android.permission.CAMERA");
    
    // Filled by getPermission and by the group lookup in fromPermissionString.
    public static final Map<String, Permission> PERMISSION_STRING_CACHE = new HashMap<>();
    public static final String TAG = "Permission";
    // Manifest-requested permission names, loaded and sorted once and shared by all constants so
    // binarySearch can be used.
    public static String[] requestedPermissions;
    // Null until the first getPermission call. Holds an empty array when the group yields nothing.
    private String[] mPermissionStringsForGroup;
    private final String mPermissionGroup;

    Permission(String permissionGroup) {
        this.mPermissionGroup = permissionGroup;
    }

    public static Permission fromPermissionString(String permissionString) {
        // Below API 23 this always returns null, so fromPermissionStrings then returns an empty
        // list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Context applicationContext = PermissionManager.instance().getApplicationContext();
        // A cache hit skips both scans. On a miss, calling getPermission on each constant loads
        // every constant's strings into the cache as a side effect.
        if (!PERMISSION_STRING_CACHE.containsKey(permissionString)) {
            for (Permission permission : values()) {
                if (permission.getPermission(applicationContext).equals(permissionString)) {
                    return permission;
                }
            }
            // Asks the PackageManager for each group's full permission list, which also covers
            // permissions the manifest does not declare. The first matching constant is cached and
            // returned.
            Permission[] values = values();
            int length = values.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Permission permission = values[i];
                if (permission.isPermissionInGroup(applicationContext, permissionString)) {
                    PERMISSION_STRING_CACHE.put(permissionString, permission);
                    return permission;
                }
                i++;
            }
        }
        // Returns null when no constant was found for the string.
        return PERMISSION_STRING_CACHE.get(permissionString);
    }

    public static List<Permission> fromPermissionStrings(String... permissionStrings) {
        // Strings that resolve to no constant are dropped, so the list can be shorter than the
        // input. Duplicates are kept.
        ArrayList<Permission> permissions = new ArrayList<>(permissionStrings.length);
        for (String permissionString : permissionStrings) {
            Permission permission = fromPermissionString(permissionString);
            if (permission != null) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    @NonNull
    public String[] getPermission(@NonNull Context context) {
        // The strings are computed at most once per constant, under that constant's own lock.
        if (this.mPermissionStringsForGroup == null) {
            synchronized (this) {
                if (this.mPermissionStringsForGroup == null) {
                    this.mPermissionStringsForGroup = getSpecificPermission(context);
                    String[] permissionStrings = this.mPermissionStringsForGroup;
                    if (permissionStrings != null) {
                        for (String permissionString : permissionStrings) {
                            PERMISSION_STRING_CACHE.put(permissionString, this);
                        }
                    } else {
                        // Storing an empty array stops later calls from recomputing and keeps the
                        // NonNull result.
                        this.mPermissionStringsForGroup = new String[0];
                    }
                }
            }
        }
        return this.mPermissionStringsForGroup;
    }

    @NonNull
    public String getPermissionGroup() {
        return this.mPermissionGroup;
    }

    // Returns null when the group query yields nothing or the package lookup fails. Returns an
    // empty array when the group has permissions but the manifest declares none of them.
    public final String[] getSpecificPermission(@NonNull Context context) {
        List<String> groupPermissions;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        ArrayList<String> declaredPermissions = new ArrayList<>();
        try {
            groupPermissions = PermissionUtil.INSTANCE.queryPermissionsByGroup(this.mPermissionGroup);
            // The first call for any constant loads and sorts the manifest list, and later calls
            // reuse it.
            if (requestedPermissions == null) {
                // 4096 == PackageManager.GET_PERMISSIONS
                String[] manifestPermissions = packageManager.getPackageInfo(packageName, 4096).requestedPermissions;
                requestedPermissions = manifestPermissions;
                Arrays.sort(manifestPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            groupPermissions = null;
        }
        if (groupPermissions != null && !groupPermissions.isEmpty()) {
            for (String permissionString : groupPermissions) {
                // For example, if the group holds A, B and C and the manifest requests only B, the
                // result is [B].
                if (Arrays.binarySearch(requestedPermissions, permissionString) >= 0) {
                    declaredPermissions.add(permissionString);
                }
            }
            if (declaredPermissions.size() == 0) {
                Logger.v("For " + this + " is no permission declared in the manifest");
            }
            return declaredPermissions.toArray(new String[declaredPermissions.size()]);
        }
        return null;
    }

    public final boolean isPermissionInGroup(Context context, String permissionString) {
        PackageManager packageManager = context.getPackageManager();
        context.getPackageName();
        boolean found = false;
        List<PermissionInfo> groupPermissions;
        try {
            // An unknown group makes this return false.
            groupPermissions = packageManager.queryPermissionsByGroup(this.mPermissionGroup, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return found;
        }
        for (PermissionInfo permissionInfo : groupPermissions) {
            if (permissionInfo.name.equals(permissionString)) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the ordinal is written.
        parcel.writeInt(ordinal());
    }

    public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel parcel) {
            // An ordinal outside the constant range throws ArrayIndexOutOfBoundsException.
            return Permission.values()[parcel.readInt()];
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
