/*
 * Finds the device's cameras through the system CameraManager and caches each camera's
 * CameraCharacteristics by id. It also remembers one front id and one back id. The constructor
 * runs this scan at once, so the map and both ids are ready when construction returns.
 * getCameraCharacteristics and getHardwareLevel then read from that cache and prefer the back
 * camera.
 */
package com.evernote.android.camera.v21;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.evernote.android.camera.CameraSettings;

import java.util.HashMap;
import java.util.Map;

public class CameraFeatures21 {

    public final CameraManager mCameraManager;
    public Map<String, CameraCharacteristics> mCharacteristics;
    public String mBackCameraId;
    public String mFrontCameraId;

    public CameraFeatures21(Context context) throws Exception {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        loadCameraIds();
    }

    /**
     * The back camera wins over the front one; the result is null only when the scan found no
     * camera.
     */
    public final CameraCharacteristics getCameraCharacteristics() {
        if(mBackCameraId != null) {
            return mCharacteristics.get(mBackCameraId);
        } else if(mFrontCameraId != null) {
            return mCharacteristics.get(mFrontCameraId);
        }
        return null;
    }

    public CameraSettings.HardwareLevel getHardwareLevel() {
        CameraCharacteristics characteristics = getCameraCharacteristics();
        // With no camera, LIMITED is reported instead of a level read from the platform.
        return characteristics != null ?
                CameraSettings21.hardwareLevelFromInt(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL))
                : CameraSettings.HardwareLevel.LIMITED;
    }

    public final void loadCameraIds() throws CameraAccessException {
        String[] cameraIds = mCameraManager.getCameraIdList();

        mCharacteristics = new HashMap<>(cameraIds.length);
        for (String id : cameraIds) {
            CameraCharacteristics cc = mCameraManager.getCameraCharacteristics(id);
            mCharacteristics.put(id, cc);
            // A camera with no facing value defaults to 1, which is not LENS_FACING_FRONT. Such a
            // camera, like any other non-front camera, is stored as the back id. When there are
            // several cameras of one kind, the last one listed keeps the id.
            if(CameraSettings21.fixAutoBoxingNpe(cc.get(CameraCharacteristics.LENS_FACING), 1)
                    == CameraCharacteristics.LENS_FACING_FRONT) {
                mFrontCameraId = id;
            } else {
                mBackCameraId = id;
            }
        }
    }

}
