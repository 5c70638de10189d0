/*
 * Checks runtime permissions, either from the grant array passed to a permission result callback
 * or by asking ContextCompat about the context given to the constructor.
 */
package com.obnevio.everconnection.nameauth.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionCheck {

    private Context mContext;

    public PermissionCheck(Context context) {
        this.mContext = context;
    }

    /**
     * An empty array returns true, because only an explicit PERMISSION_DENIED entry fails the
     * check.
     */
    public boolean hasAllPermission(int[] grantResults){
        for(int i : grantResults){
            if (i == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    public boolean hasPermissions(String... permissions) {
        // Below API 23 (M) permissions are granted at install time, so the loop is skipped and the
        // method returns true. An empty argument list also gives true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if(!isGrantedPermission(permission)){
                    return false;
                }
            }
        }

        return true;
    }


    public boolean isGrantedPermission(String permission){
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
