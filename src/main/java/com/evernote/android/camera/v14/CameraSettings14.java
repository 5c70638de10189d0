/*
 * Adapts the legacy android.hardware.Camera API to the shared CameraSettings model. The
 * constructor reads the camera's Parameters into mSupportedParameters, which the create*, is* and
 * getter methods use to describe what the device can do. The apply* methods write into
 * mParameters, a working copy that startEdit fetches from the camera. finishEdit then either
 * pushes that copy to the camera or drops it, so apply* calls belong between startEdit and
 * finishEdit. Static helpers translate the shared enums into the API's mode strings and turn view
 * touch positions into the driver's -1000..1000 coordinate areas.
 */
package com.evernote.android.camera.v14;

import android.hardware.Camera;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraProxy;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.util.RangeSupport;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraSettings14 extends CameraSettings {

    /**
     * Camera handle that startEdit reads parameters from and finishEdit writes them back to.
     */
    public final Camera mCamera;
    public final Camera.CameraInfo mCameraInfo;

    /**
     * Snapshot used for every capability query; finishEdit replaces it with the working copy when
     * changes are committed.
     */
    public Camera.Parameters mSupportedParameters;
    /**
     * Working copy filled by startEdit and set to null by finishEdit; the apply* methods write
     * into whatever object it holds.
     */
    public Camera.Parameters mParameters;

    /**
     * Result cache for getHardwareLevel: null until the first call, then reused and never
     * recomputed, even after a commit changes mSupportedParameters.
     */
    public HardwareLevel mCachedHardwareLevel;

    /**
     * mSupportedParameters is assigned before initDefault runs, so any capability query made
     * during initialisation has a snapshot to read.
     */
    public CameraSettings14(@NonNull Camera camera, @NonNull Camera.CameraInfo cameraInfo) throws Exception {
        mCamera = camera;
        mCameraInfo = cameraInfo;
        mSupportedParameters = camera.getParameters();
        initDefault();
    }

    /**
     * Rotates the position into sensor orientation, then scales it into the API's -1000..1000
     * space. For example, width 1000 and x 250 give scaleX 2.0 and x = 250 * 2.0 - 1000 = -500.
     * The centre and the bounds -1000 and 1000 go to CameraUtil.createAreaRect; callers pass
     * weight 1000, the largest weight the API accepts.
     */
    public static Camera.Area convertToArea(@NonNull ViewPosition position, int weight) {
        ViewPosition cameraPosition = position.transformToSensorOrientation();

        float scaleX = 2000f / cameraPosition.getWidth();
        float scaleY = 2000f / cameraPosition.getHeight();

        int x = (int) (cameraPosition.getX() * scaleX - 1000);
        int y = (int) (cameraPosition.getY() * scaleY - 1000);

        return new Camera.Area(CameraUtil.createAreaRect(x, y, -1000, 1000), weight);
    }

    /**
     * Uses index 0 as the lower bound and index 1 as the upper bound, keeping the API's
     * fps-times-1000 units and the driver's order.
     */
    public static List<RangeSupportInteger> convertToSupportRange(@NonNull List<int[]> list) {
        List<RangeSupportInteger> ranges = new ArrayList<>();
        for (int[] fps : list) {
            ranges.add(new RangeSupportInteger(fps[0], fps[1]));
        }
        return ranges;
    }

    /**
     * Copies each Camera.Size into a SizeSupport, one per entry, in the driver's order.
     */
    public static List<SizeSupport> convertToSupportSize(@NonNull List<Camera.Size> list) {
        List<SizeSupport> sizes = new ArrayList<>();
        for (Camera.Size size : list) {
            sizes.add(new SizeSupport(size.width, size.height));
        }
        return sizes;
    }

    /**
     * Enum values with no case leave the string null, which is turned into an
     * IllegalArgumentException rather than passing null to the camera.
     */
    public static String getFlashModeString(@NonNull FlashMode flashMode) {
        String flashModeStr = null;
        switch (flashMode) {
            case AUTO:
                flashModeStr = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case OFF:
                flashModeStr = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case ALWAYS_FLASH:
                flashModeStr = Camera.Parameters.FLASH_MODE_ON;
                break;
            case RED_EYE:
                flashModeStr = Camera.Parameters.FLASH_MODE_RED_EYE;
                break;
            case TORCH:
                flashModeStr = Camera.Parameters.FLASH_MODE_TORCH;
                break;
        }

        if (flashModeStr == null) {
            throw new IllegalArgumentException("Not implemented");
        }

        return flashModeStr;
    }

    /**
     * Same pattern as getFlashModeString: the local max holds the mode string, and any enum value
     * without a case throws IllegalArgumentException.
     */
    public static String getFocusModeString(@NonNull FocusMode focusMode) {
        String max = null;

        switch (focusMode) {
            case AUTO:
                max = Camera.Parameters.FOCUS_MODE_AUTO;
                break;
            case INFINITY:
                max = Camera.Parameters.FOCUS_MODE_INFINITY;
                break;
            case MACRO:
                max = Camera.Parameters.FOCUS_MODE_MACRO;
                break;
            case FIXED:
                max = Camera.Parameters.FOCUS_MODE_FIXED;
                break;
            case EDOF:
                max = Camera.Parameters.FOCUS_MODE_EDOF;
                break;
            case CONTINUOUS_PICTURE:
                max = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                break;
            case CONTINUOUS_VIDEO:
                max = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                break;
        }

        if (max == null) {
            throw new IllegalArgumentException("Not implemented");
        }

        return max;
    }

    /**
     * Returns null for FACE_PRIORITY and HIGH_SPEED_VIDEO, which this API cannot express;
     * applySceneMode logs those cases instead of setting them. Any value not listed at all reaches
     * default and throws.
     */
    @Nullable
    public static String getSceneModeString(@NonNull SceneMode sceneMode) {
        String mode = null;

        switch (sceneMode) {
            case DISABLED:
                mode = Camera.Parameters.SCENE_MODE_AUTO;
                break;

            case NIGHT:
                mode = Camera.Parameters.SCENE_MODE_NIGHT;
                break;

            case HDR:
                mode = Camera.Parameters.SCENE_MODE_HDR;
                break;

            case PORTRAIT:
                mode = Camera.Parameters.SCENE_MODE_PORTRAIT;
                break;

            case SPORTS:
                mode = Camera.Parameters.SCENE_MODE_SPORTS;
                break;

            case FIREWORKS:
                mode = Camera.Parameters.SCENE_MODE_FIREWORKS;
                break;

            case BEACH:
                mode = Camera.Parameters.SCENE_MODE_BEACH;
                break;

            case SNOW:
                mode = Camera.Parameters.SCENE_MODE_SNOW;
                break;

            case ACTION:
                mode = Camera.Parameters.SCENE_MODE_ACTION;
                break;

            case PARTY:
                mode = Camera.Parameters.SCENE_MODE_PARTY;
                break;

            case BARCODE:
                mode = Camera.Parameters.SCENE_MODE_BARCODE;
                break;

            case STEADY_PHOTO:
                mode = Camera.Parameters.SCENE_MODE_STEADYPHOTO;
                break;

            case THEATRE:
                mode = Camera.Parameters.SCENE_MODE_THEATRE;
                break;

            case SUNSET:
                mode = Camera.Parameters.SCENE_MODE_SUNSET;
                break;

            case NIGHT_PORTRAIT:
                mode = Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT;
                break;

            case LANDSCAPE:
                mode = Camera.Parameters.SCENE_MODE_LANDSCAPE;
                break;

            case CANDLELIGHT:
                mode = Camera.Parameters.SCENE_MODE_CANDLELIGHT;
                break;

            case FACE_PRIORITY:
                // no equivalent in this camera API
                break;

            case HIGH_SPEED_VIDEO:
                // no equivalent in this camera API
                break;

            default:
                throw new IllegalArgumentException("Not implemented");
        }

        return mode;
    }

    /**
     * Unboxes element by element; a null element would throw NullPointerException during
     * auto-unboxing.
     */
    public static int[] toIntArray(@NonNull List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * A null position passes a null list, which clears any metering area and leaves exposure
     * metering to the driver; otherwise a single area with full weight is set.
     */
    @Override
    public void applyExposureArea(@Nullable ViewPosition viewPosition) {
        List<Camera.Area> list = null;
        if (viewPosition != null) {
            list = Collections.singletonList(convertToArea(viewPosition, 1000));
        }

        mParameters.setMeteringAreas(list);
    }

    @Override
    public void applyFlashMode(@NonNull FlashMode flashMode) throws Exception {
        mParameters.setFlashMode(getFlashModeString(flashMode));
    }

    /**
     * Mirrors applyExposureArea but for focus areas: null clears them, a position sets one area
     * weighted 1000.
     */
    @Override
    public void applyFocusArea(@Nullable ViewPosition viewPosition) {
        List<Camera.Area> list = null;
        if (viewPosition != null) {
            list = Collections.singletonList(convertToArea(viewPosition, 1000));
        }

        mParameters.setFocusAreas(list);
    }

    /**
     * The shared focus state is reset before the mode changes, so it reads INACTIVE even if
     * getFocusModeString then throws for an unmapped mode.
     */
    @Override
    public void applyFocusMode(@NonNull FocusMode focusMode) throws Exception {
        CameraProxy.Common.setFocusState(FocusState.INACTIVE);
        mParameters.setFocusMode(getFocusModeString(focusMode));
    }

    /**
     * Bounds are passed through unchanged, so they must be in the same fps-times-1000 units that
     * createSupportedFpsRanges reports.
     */
    @Override
    public void applyFpsRange(@NonNull RangeSupportInteger range) {
        mParameters.setPreviewFpsRange(range.getLower(), range.getUpper());
    }

    /**
     * A null location removes all GPS tags. Otherwise a missing altitude is written as 0. The
     * timestamp is converted from milliseconds to seconds, for example 12,345 ms becomes 12 s. A
     * time of 0 falls back to the current system clock.
     */
    @Override
    public void applyGpsLocation(@Nullable Location location) {
        if (location != null) {
            mParameters.setGpsLatitude(location.getLatitude());
            mParameters.setGpsLongitude(location.getLongitude());
            mParameters.setGpsProcessingMethod(location.getProvider());
            if (location.hasAltitude()) {
                mParameters.setGpsAltitude(location.getAltitude());
            } else {
                mParameters.setGpsAltitude(0d);
            }
            if (location.getTime() != 0) {
                long second = location.getTime() / 1000;
                mParameters.setGpsTimestamp(second);
            } else {
                long second = System.currentTimeMillis() / 1000;
                mParameters.setGpsTimestamp(second);
            }
        } else {
            mParameters.removeGpsData();
        }
    }

    /**
     * Passes the rotation straight to the parameters without checking it against the values the
     * API accepts.
     */
    @Override
    public void applyJpegOrientation(int orientation) throws Exception {
        mParameters.setRotation(orientation);
    }

    /**
     * Passes the quality straight through; no range check happens here.
     */
    @Override
    public void applyJpegQuality(int quality) throws Exception {
        mParameters.setJpegQuality(quality);
    }

    /**
     * An unsupported mode leaves the parameters unchanged and only logs an error with the current
     * SDK level.
     */
    @Override
    public void applySceneMode(@NonNull SceneMode sceneMode) throws Exception {
        String mode = getSceneModeString(sceneMode);
        if (mode != null) {
            mParameters.setSceneMode(mode);
        } else {
            Logger.e("SceneMode %s not supported by SDK version %d", sceneMode, Build.VERSION.SDK_INT);

        }
    }

    /**
     * Zoom is turned into the API's 1/100 units, then matched against the ascending ratio list
     * from mSupportedParameters. The loop stops at an exact match, or at the first larger ratio,
     * where it picks the nearer neighbour and breaks ties toward the larger one. With ratios [100,
     * 133, 166] and zoom 1.5, the value is 150: at 166, previousDiff 17 minus currentDiff 16 is at
     * least 0, so index 2 is chosen. The index, not the ratio, goes into setZoom.
     */
    @Override
    public void applyZoomDigital(float zoom) {
        int value = (int) (zoom * 100);

        List<Integer> ratios = mSupportedParameters.getZoomRatios();
        int setZoom = 0;
        for (int current = 0; current < ratios.size(); current++) {
            int ratio = ratios.get(current);

            if (ratio == value) {
                setZoom = current;
                break;
            } else if (ratio > value) {
                int previous = current - 1;

                int previousDiff = value - ratios.get(previous);
                int currentDiff = ratio - value;

                if (previousDiff - currentDiff >= 0) {
                    setZoom = current;
                } else {
                    setZoom = previous;
                }

                break;
            }
        }

        mParameters.setZoom(setZoom);
    }

    /**
     * Returns an empty list when the driver reports no flash modes (null). Strings with no enum
     * counterpart are logged and skipped, and the remaining entries keep the driver's order.
     */
    @NonNull
    @Override
    public List<FlashMode> createSupportedFlashModes() {
        List<String> flashModes = mSupportedParameters.getSupportedFlashModes();
        List<FlashMode> list = new ArrayList<>();

        if (flashModes == null) {
            return list;
        }

        for (String mode : flashModes) {
            switch (mode) {
                case Camera.Parameters.FLASH_MODE_AUTO:
                    list.add(FlashMode.AUTO);
                    break;
                case Camera.Parameters.FLASH_MODE_TORCH:
                    list.add(FlashMode.TORCH);
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    list.add(FlashMode.OFF);
                    break;
                case Camera.Parameters.FLASH_MODE_RED_EYE:
                    list.add(FlashMode.RED_EYE);
                    break;
                case Camera.Parameters.FLASH_MODE_ON:
                    list.add(FlashMode.ALWAYS_FLASH);
                    break;
                default:
                    Logger.w("UNSUPPORTED flash mode = " + mode);
                    break;
            }
        }
        return list;
    }

    /**
     * Maps each reported focus mode string to its enum in driver order; unrecognised strings are
     * logged and skipped.
     */
    @NonNull
    @Override
    public List<FocusMode> createSupportedFocusModes() {
        List<String> focusModes = mSupportedParameters.getSupportedFocusModes();
        List<FocusMode> list = new ArrayList<>();

        for (String mode : focusModes) {
            switch (mode) {
                case Camera.Parameters.FOCUS_MODE_AUTO:
                    list.add(FocusMode.AUTO);
                    break;
                case Camera.Parameters.FOCUS_MODE_INFINITY:
                    list.add(FocusMode.INFINITY);
                    break;
                case Camera.Parameters.FOCUS_MODE_MACRO:
                    list.add(FocusMode.MACRO);
                    break;
                case Camera.Parameters.FOCUS_MODE_FIXED:
                    list.add(FocusMode.FIXED);
                    break;
                case Camera.Parameters.FOCUS_MODE_EDOF:
                    list.add(FocusMode.EDOF);
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                    list.add(FocusMode.CONTINUOUS_PICTURE);
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                    list.add(FocusMode.CONTINUOUS_VIDEO);
                    break;
                default:
                    Logger.w("UNSUPPORTED focus mode = " + mode);
                    break;
            }
        }
        return list;
    }

    /**
     * A null range list from the driver yields an immutable empty list; otherwise the int pairs
     * are converted one for one.
     */
    @NonNull
    @Override
    public List<RangeSupportInteger> createSupportedFpsRanges() {
        List<int[]> ranges = mSupportedParameters.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return Collections.emptyList();
        }
        return convertToSupportRange(ranges);
    }

    /**
     * Lists picture sizes from the snapshot, so the result changes after a committed edit.
     */
    @NonNull
    @Override
    public List<SizeSupport> createSupportedJpegSizes() {
        return convertToSupportSize(mSupportedParameters.getSupportedPictureSizes());
    }

    @NonNull
    @Override
    public List<SizeSupport> createSupportedPreviewSizes() {
        return convertToSupportSize(mSupportedParameters.getSupportedPreviewSizes());
    }

    /**
     * SCENE_MODE_AUTO is mapped to DISABLED, matching the reverse mapping in getSceneModeString.
     */
    @NonNull
    @Override
    public List<SceneMode> createSupportedSceneModes() {
        List<String> sceneModes = mSupportedParameters.getSupportedSceneModes();
        List<SceneMode> list = new ArrayList<>();

        // null when scene modes are not supported
        if (sceneModes == null) {
            return list;
        }

        for (String mode : sceneModes) {
            switch (mode) {
                case Camera.Parameters.SCENE_MODE_AUTO:
                    list.add(SceneMode.DISABLED);
                    break;

                case Camera.Parameters.SCENE_MODE_ACTION:
                    list.add(SceneMode.ACTION);
                    break;

                case Camera.Parameters.SCENE_MODE_BARCODE:
                    list.add(SceneMode.BARCODE);
                    break;

                case Camera.Parameters.SCENE_MODE_BEACH:
                    list.add(SceneMode.BEACH);
                    break;

                case Camera.Parameters.SCENE_MODE_CANDLELIGHT:
                    list.add(SceneMode.CANDLELIGHT);
                    break;

                case Camera.Parameters.SCENE_MODE_FIREWORKS:
                    list.add(SceneMode.FIREWORKS);
                    break;

                case Camera.Parameters.SCENE_MODE_HDR:
                    list.add(SceneMode.HDR);
                    break;

                case Camera.Parameters.SCENE_MODE_LANDSCAPE:
                    list.add(SceneMode.LANDSCAPE);
                    break;

                case Camera.Parameters.SCENE_MODE_NIGHT:
                    list.add(SceneMode.NIGHT);
                    break;

                case Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT:
                    list.add(SceneMode.NIGHT_PORTRAIT);
                    break;

                case Camera.Parameters.SCENE_MODE_PARTY:
                    list.add(SceneMode.PARTY);
                    break;

                case Camera.Parameters.SCENE_MODE_PORTRAIT:
                    list.add(SceneMode.PORTRAIT);
                    break;

                case Camera.Parameters.SCENE_MODE_SNOW:
                    list.add(SceneMode.SNOW);
                    break;

                case Camera.Parameters.SCENE_MODE_SPORTS:
                    list.add(SceneMode.SPORTS);
                    break;

                case Camera.Parameters.SCENE_MODE_STEADYPHOTO:
                    list.add(SceneMode.STEADY_PHOTO);
                    break;

                case Camera.Parameters.SCENE_MODE_SUNSET:
                    list.add(SceneMode.SUNSET);
                    break;

                case Camera.Parameters.SCENE_MODE_THEATRE:
                    list.add(SceneMode.THEATRE);
                    break;

                default:
                    Logger.w("UNSUPPORTED scene mode = " + mode);
                    break;
            }
        }
        return list;
    }

    /**
     * Reports 1 (no zoom) when zoom is unsupported, so callers get a usable upper bound either
     * way.
     */
    @Override
    public float getMaxZoomDigital() {
        if (!isZoomDigitalSupported()) {
            return 1f;
        }

        List<Integer> ratios = mSupportedParameters.getZoomRatios();

        // ratios are in 1/100 units, the last one is the largest
        return ratios.get(ratios.size() - 1) / 100f;
    }

    /**
     * Metering areas count as supported when the driver allows at least one.
     */
    @Override
    public boolean isExposureAreaSupported() {
        return mSupportedParameters.getMaxNumMeteringAreas() > 0;
    }

    /**
     * Focus areas count as supported when the driver allows at least one.
     */
    @Override
    public boolean isFocusAreaSupported() {
        return mSupportedParameters.getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean isZoomDigitalSupported() {
        return mSupportedParameters.isZoomSupported();
    }

    /**
     * This API exposes only digital zoom ratios, so optical zoom is always reported as
     * unsupported.
     */
    @Override
    public boolean isZoomOpticalSupported() {
        return false;
    }

    /**
     * Degrees the sensor image must be rotated, taken from CameraInfo, which the constructor
     * receives separately from the Parameters.
     */
    @Override
    public int getCameraSensorOrientation() {
        return mCameraInfo.orientation;
    }

    /**
     * Picture formats come from the snapshot as a boxed list and are unboxed through toIntArray.
     */
    @Override
    public int[] getSupportedPictureFormats() {
        return toIntArray(mSupportedParameters.getSupportedPictureFormats());
    }

    @Override
    public int[] getSupportedPreviewFormats() {
        return toIntArray(mSupportedParameters.getSupportedPreviewFormats());
    }

    /**
     * Prefers DISABLED when supported. Otherwise it falls back to the first entry of
     * getSupportedSceneModes, and returns null only when that list is empty.
     */
    @Nullable
    @Override
    public SceneMode getDefaultSceneMode() {
        SceneMode defaultSceneMode = SceneMode.DISABLED;
        if (isSceneModeSupported(defaultSceneMode)) {
            return defaultSceneMode;
        }

        List<SceneMode> modes = getSupportedSceneModes();
        if (!modes.isEmpty()) {
            return modes.iterator().next();
        }

        return null;
    }

    /**
     * Estimates a level by scoring seven checks, one point each: face detection, focus areas,
     * metering areas, a picture size above 7.5 MP, preview of at least 1920x1080,
     * continuous-picture focus, and an fps range with both bounds at least 30 fps. A score of 6 or
     * more gives FULL, 3 to 5 gives LIMITED, and lower gives LEGACY. Collections.max needs at
     * least one picture size and one preview size.
     */
    @NonNull
    @Override
    public HardwareLevel getHardwareLevel() {
        if (mCachedHardwareLevel == null) {
            // estimate the level by counting supported capabilities
            int value = 0;

            //Face detection
            if (mSupportedParameters.getMaxNumDetectedFaces() > 0) {
                value++;
            }

            //Focus area
            if (mSupportedParameters.getMaxNumFocusAreas() > 0) {
                value++;
            }

            //Exposure area
            if (mSupportedParameters.getMaxNumMeteringAreas() > 0) {
                value++;
            }

            // The largest picture size by area is chosen; for example 4000x3000 is 12,000,000
            // pixels, which passes the 7,500,000 threshold.
            SizeSupport maxSizeByAreaJpeg = Collections.max(createSupportedJpegSizes(), SizeSupport.COMPARE_SIZES_BY_AREA);

            //greater 7.5M pixels
            if (maxSizeByAreaJpeg.getHeight() * maxSizeByAreaJpeg.getWidth() > 7500000) {
                value++;
            }

            SizeSupport maxSizeByAreaPreview = Collections.max(createSupportedPreviewSizes(), SizeSupport.COMPARE_SIZES_BY_AREA);
            if (maxSizeByAreaPreview.getWidth() >= 1920 && maxSizeByAreaPreview.getHeight() >= 1080) {
                value++;
            }

            if (getSupportedFocusModes().contains(FocusMode.CONTINUOUS_PICTURE)) {
                value++;
            }

            // The thresholds are 30 * 1000 because the API reports fps ranges in thousandths of a
            // frame per second; both bounds must reach 30000.
            RangeSupport<Integer> fpsRange = CameraUtil.getMaxPair(getSupportedFpsRanges());
            if (fpsRange != null && fpsRange.getLower() >= 30 * 1000 && fpsRange.getUpper() >= 30 * 1000) {
                value++;
            }

            if (value >= 6) {
                mCachedHardwareLevel = HardwareLevel.FULL;
            } else if (value >= 3) {
                mCachedHardwareLevel = HardwareLevel.LIMITED;
            } else {
                mCachedHardwareLevel = HardwareLevel.LEGACY;
            }
        }

        return mCachedHardwareLevel;
    }


    /**
     * Committing pushes the working copy to the camera and adopts it as the snapshot, so later
     * capability queries and zoom lookups read the committed values. In both branches the working
     * copy is then dropped. If setParameters throws, neither the snapshot nor mParameters is
     * changed.
     */
    @Override
    public void finishEdit(boolean commitChanges) throws Exception {
        if (commitChanges) {
            mCamera.setParameters(mParameters);
            mSupportedParameters = mParameters;
        }
        mParameters = null;
    }

    /**
     * Any uncommitted working copy from an earlier startEdit is overwritten and lost.
     */
    @Override
    public void startEdit() throws Exception {
        // this makes a copy of the parameters
        mParameters = mCamera.getParameters();
    }
}
