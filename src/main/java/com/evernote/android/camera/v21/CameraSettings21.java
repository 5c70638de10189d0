/*
 * Adapts the generic CameraSettings model to the camera2 API for one camera's
 * CameraCharacteristics. It turns flash, focus, scene, zoom, area and JPEG settings into
 * CaptureRequest keys, and it builds the supported mode and size lists from the characteristics.
 * Edits follow a fixed order: startEdit picks a CaptureRequest.Builder as the target, the apply
 * methods write into it, and finishEdit may send it through the CameraProxy21 as a repeating
 * request before dropping the reference. setPreviewRequestBuilder must come before the no-argument
 * startEdit, because that overload edits the stored preview builder in place.
 */
package com.evernote.android.camera.v21;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.os.Build;
import android.util.Range;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeFilter;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraSettings21 extends CameraSettings {
    /**
     * Shared "not available" sentinel. getAeFlashModeInt returns it for flash modes handled
     * without an AE flash mode, and getIndex returns it when a value is absent, so callers test
     * for it or for a negative index.
     */
    public static final int MODE_UNAVAILABLE = -1;

    public final CameraCharacteristics mCharacteristics;
    public final CameraProxy21 mCameraProxy;
    public final CameraHolder mCameraHolder;
    /**
     * Long-lived preview builder, stored by setPreviewRequestBuilder and used as the edit target
     * by startEdit().
     */
    public CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Target of the apply methods. startEdit sets it and finishEdit resets it to null, so an apply
     * call outside that window meets a null builder.
     */
    public CaptureRequest.Builder mTransientRequestBuilder;

    public CameraSettings21(CameraProxy21 cameraProxy, CameraCharacteristics characteristics) throws Exception {
        mCameraProxy = cameraProxy;
        mCharacteristics = characteristics;
        // finishEdit reads this holder's open and preview state to decide whether to send the
        // edited request.
        mCameraHolder = CameraHolder.getInstance();
    }

    /**
     * Maps a view-space point to a metering region of the given weight in sensor active-array
     * coordinates, after turning the position into the sensor's orientation. Each axis is scaled
     * by array size over view size. For example, with a 4000x3000 array and a 1000x750 view, a
     * point at (500, 375) lands at (2000, 1500). Returns null when the device reports no active
     * array size.
     */
    public static MeteringRectangle convertToMeteringRectangle(CameraCharacteristics characteristics, ViewPosition viewPosition, int meteringWeight) {
        viewPosition = viewPosition.transformToSensorOrientation();
        Rect sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if(sensorSize == null) {
            return null;
        }

        float ratioW = sensorSize.width() / viewPosition.getWidth();
        float ratioH = sensorSize.height() / viewPosition.getHeight();
        int x = (int) (viewPosition.getX() * ratioW);
        int y = (int) (viewPosition.getY() * ratioH);
        Rect region = CameraUtil.createAreaRect(x, y, 0, sensorSize.width(), sensorSize.height());
        return new MeteringRectangle(region, meteringWeight);
    }

    /**
     * Copies each platform Range into the library's own range type, keeping the device's order.
     */
    public static List<RangeSupportInteger> convertToSupportRange(Range<Integer>[] ranges) {
        List<RangeSupportInteger> rangeList = new ArrayList<>();

        for (Range<Integer> range : ranges) {
            rangeList.add(new RangeSupportInteger(range.getLower(), range.getUpper()));
        }

        return rangeList;
    }

    public static List<SizeSupport> convertToSupportSize(android.util.Size[] sizes) {
        List<SizeSupport> sizeSupportList = new ArrayList<>();

        // With no size array, the list holds a single 1920x1080 entry instead of being empty.
        if(sizes == null) {
            sizeSupportList.add(new SizeSupport(1920, 1080));
            return sizeSupportList;
        }

        for (android.util.Size size : sizes) {
            sizeSupportList.add(new SizeSupport(size.getWidth(), size.getHeight()));
        }

        return sizeSupportList;
    }

    /**
     * Reads a possibly null Integer characteristic as 0, for example a missing sensor orientation
     * or region count.
     */
    public static int fixAutoBoxingNpe(Integer integer) {
        return fixAutoBoxingNpe(integer, 0);
    }

    /**
     * Only ALWAYS_FLASH is checked against the camera's advertised AE modes; RED_EYE and AUTO are
     * returned without a check. OFF and TORCH give MODE_UNAVAILABLE because applyFlashMode drives
     * them through FLASH_MODE with plain AE on.
     */
    public static int getAeFlashModeInt(CameraCharacteristics characteristics, FlashMode flashMode) {
        int[] aeModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);

        switch (flashMode) {
            case ALWAYS_FLASH:
                return getIndex(aeModes, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) < 0 ? MODE_UNAVAILABLE
                        : CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
            case RED_EYE:
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
            case AUTO:
                return CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH;
            case OFF:
            case TORCH:
                return MODE_UNAVAILABLE;
        }

        // Reached only for a FlashMode value with no case above.
        throw new IllegalArgumentException("Not implemented");
    }

    /**
     * FIXED and INFINITY both map to CONTROL_AF_MODE_OFF, while createSupportedFocusModes reports
     * AF off only as FIXED.
     */
    public static int getFocusModeInt(FocusMode focusMode) {
        switch (focusMode) {
            case CONTINUOUS_VIDEO:
                return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
            case CONTINUOUS_PICTURE:
                return CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            case AUTO:
                return CaptureRequest.CONTROL_AF_MODE_AUTO;
            case MACRO:
                return CaptureRequest.CONTROL_AF_MODE_MACRO;
            case FIXED:
            case INFINITY:
                return CaptureRequest.CONTROL_AF_MODE_OFF;
            case EDOF:
                return CaptureRequest.CONTROL_AF_MODE_EDOF;
        }

        throw new IllegalArgumentException("Not implemented");
    }

    /**
     * Linear search that returns the first matching index. It returns MODE_UNAVAILABLE (-1) when
     * the value is absent, which includes an empty array.
     */
    public static int getIndex(int[] array, int value) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == value) {
                return i;
            }
        }
        return MODE_UNAVAILABLE;
    }

    /**
     * Tries the requested formats in order and returns the sizes of the first one the stream map
     * supports. A device without a stream configuration map yields an empty list.
     */
    public static List<SizeSupport> getOutputSize(CameraCharacteristics characteristics, int... format) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return Collections.emptyList();
        } else {
            int[] formats = map.getOutputFormats();
            for (int f : format) {
                if (getIndex(formats, f) >= 0) {
                    return convertToSupportSize(map.getOutputSizes(f));
                }
            }
            // No requested format is supported, so the sizes of the format the device lists first
            // are used, for example when JPEG is asked for but not listed.
            return convertToSupportSize(map.getOutputSizes(formats[0]));
        }
    }

    /**
     * Translates each SceneMode case to its camera2 scene constant; createSupportedSceneModes does
     * the reverse mapping.
     */
    public static int getSceneModeInt(SceneMode sceneMode) {
        switch (sceneMode) {
            case DISABLED:
                return CaptureRequest.CONTROL_SCENE_MODE_DISABLED;
            case FACE_PRIORITY:
                return CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY;
            case ACTION:
                return CaptureRequest.CONTROL_SCENE_MODE_ACTION;
            case PORTRAIT:
                return CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT;
            case LANDSCAPE:
                return CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE;
            case NIGHT:
                return CaptureRequest.CONTROL_SCENE_MODE_NIGHT;
            case NIGHT_PORTRAIT:
                return CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT;
            case THEATRE:
                return CaptureRequest.CONTROL_SCENE_MODE_THEATRE;
            case BEACH:
                return CaptureRequest.CONTROL_SCENE_MODE_BEACH;
            case SNOW:
                return CaptureRequest.CONTROL_SCENE_MODE_SNOW;
            case SUNSET:
                return CaptureRequest.CONTROL_SCENE_MODE_SUNSET;
            case STEADY_PHOTO:
                return CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO;
            case FIREWORKS:
                return CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS;
            case SPORTS:
                return CaptureRequest.CONTROL_SCENE_MODE_SPORTS;
            case PARTY:
                return CaptureRequest.CONTROL_SCENE_MODE_PARTY;
            case CANDLELIGHT:
                return CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT;
            case BARCODE:
                return CaptureRequest.CONTROL_SCENE_MODE_BARCODE;
            case HIGH_SPEED_VIDEO:
                return CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO;
            case HDR:
                return CaptureRequest.CONTROL_SCENE_MODE_HDR;
        }

        throw new IllegalArgumentException("Not implemented");
    }

    /**
     * A null level is read as LEGACY. LEVEL_3 is folded into FULL, and any other unknown level is
     * logged and also treated as FULL.
     */
    public static HardwareLevel hardwareLevelFromInt(Integer integer) {
        switch (fixAutoBoxingNpe(integer, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                return HardwareLevel.FULL;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                return HardwareLevel.LEGACY;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                return HardwareLevel.LIMITED;
            default:
                Logger.w("UNSUPPORTED hardware level = " + integer);
                return HardwareLevel.FULL;
        }
    }

    @Override
    public void applyExposureArea(ViewPosition exposureArea) {
        // A null area clears the AE regions; otherwise a single region at maximum weight is set.
        // When no active array size is known, the builder is left as it was.
        if (exposureArea == null) {
            mTransientRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
        } else {
            MeteringRectangle rectangle = convertToMeteringRectangle(mCharacteristics, exposureArea, MeteringRectangle.METERING_WEIGHT_MAX);
            if(rectangle != null) {
                mTransientRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{rectangle});
            }
        }
    }

    @Override
    public void applyFlashMode(FlashMode flashMode) throws Exception {
        // OFF and TORCH keep auto exposure on and control the flash directly through FLASH_MODE.
        switch (flashMode) {
            case OFF:
                mTransientRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mTransientRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case TORCH:
                mTransientRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mTransientRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            case ALWAYS_FLASH:
                int aeModeInt = getAeFlashModeInt(mCharacteristics, flashMode);
                if (aeModeInt == MODE_UNAVAILABLE) {
                    // emulate always-flash by firing the flash once
                    mTransientRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    mTransientRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                } else {
                    // Only the AE mode changes here, so whatever FLASH_MODE the builder already
                    // holds stays in place.
                    mTransientRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                }
                break;
            default:
                // Reached by AUTO and RED_EYE, whose AE flash modes come from getAeFlashModeInt.
                mTransientRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, getAeFlashModeInt(mCharacteristics, flashMode));
                break;
        }
    }

    @Override
    public void applyFocusArea(ViewPosition focusArea) {
        // Same handling as applyExposureArea, but for the AF regions.
        if (focusArea == null) {
            mTransientRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
        } else {
            MeteringRectangle rectangle = convertToMeteringRectangle(mCharacteristics, focusArea, MeteringRectangle.METERING_WEIGHT_MAX);
            if(rectangle != null) {
                mTransientRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{rectangle});
            }
        }
    }

    @Override
    public void applyFocusMode(FocusMode focusMode) throws Exception {
        mTransientRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, getFocusModeInt(focusMode));
    }

    @Override
    public void applyFpsRange(RangeSupportInteger fpsRange) {
        // Converts the library range back into a platform Range for the AE target FPS key.
        mTransientRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(fpsRange.getLower(), fpsRange.getUpper()));
    }

    @Override
    public void applyGpsLocation(Location location) {
        mTransientRequestBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, location);
    }

    @Override
    public void applyJpegOrientation(int jpegOrientation) throws Exception {
        mTransientRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);
    }

    @Override
    public void applyJpegQuality(int jpegQuality) throws Exception {
        // The camera2 JPEG quality key holds a Byte, so the int is narrowed. Values 1 to 100 pass
        // unchanged, while 200, for example, would become -56.
        mTransientRequestBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) jpegQuality);
    }

    @Override
    public void applySceneMode(SceneMode sceneMode) throws Exception {
        int sceneModeInt = getSceneModeInt(sceneMode);
        if (sceneModeInt != MODE_UNAVAILABLE) {
            mTransientRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, sceneModeInt);
            // The default scene runs under CONTROL_MODE_AUTO and any other scene under
            // CONTROL_MODE_USE_SCENE_MODE, the control mode in which camera2 applies
            // CONTROL_SCENE_MODE.
            if (sceneMode.equals(getDefaultSceneMode())) {
                mTransientRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            } else {
                mTransientRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
            }
        } else {
            Logger.e("SceneMode %s not supported by SDK version %d", sceneMode, Build.VERSION.SDK_INT);
        }
    }

    /**
     * Writes the current focus, JPEG quality, orientation, GPS location, flash and, when
     * supported, digital zoom into the given builder. The closing finishEdit(false) sends a
     * repeating request only when the camera is open and no preview is running, and it always
     * clears the transient builder.
     */
    public void applySettings(CaptureRequest.Builder builder) throws Exception {
        startEdit(builder);

        applyFocusMode(getFocusMode());
        applyJpegQuality(getJpegQuality());
        applyJpegOrientation(getJpegOrientation());
        applyGpsLocation(getGpsLocation());
        applyFlashMode(getFlashMode());
        // Skipped when the maximum digital zoom is 1 or missing, since there is then nothing to
        // crop.
        if (isZoomDigitalSupported()) {
            applyZoomDigital(getZoomDigital());
        }

        finishEdit(false);
    }

    @Override
    public void applyZoomDigital(float zoomFactor) {
        Rect originalRect = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Without an active array size, no crop region is set.
        if(originalRect == null) {
            return;
        }
        // Crops a centred window of the active array, shrunk by the factor. For example, a
        // 4000x3000 array at factor 2 gives a 2000x1500 crop offset by (1000, 750), that is
        // Rect(1000, 750, 3000, 2250); factor 1 selects the whole array.
        int cropW = (int) (originalRect.width() / zoomFactor);
        int cropH = (int) (originalRect.height() / zoomFactor);
        Rect rect = new Rect(0, 0, cropW, cropH);
        rect.offset((originalRect.width() - cropW) / 2, (originalRect.height() - cropH) / 2);
        mTransientRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
    }

    @Override
    public List<FlashMode> createSupportedFlashModes() {
        int[] aeModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        List<FlashMode> flashModes = new ArrayList<>();

        // OFF is always listed. TORCH and ALWAYS_FLASH depend only on a flash unit, because
        // applyFlashMode can emulate ALWAYS_FLASH with a single flash when the AE mode is absent.
        // A missing flash flag reads as false.
        flashModes.add(FlashMode.OFF);
        if (fixAutoBoxingNpe(mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
            flashModes.add(FlashMode.TORCH);
            flashModes.add(FlashMode.ALWAYS_FLASH);
        }
        // With no AE mode list, only the modes added above are returned.
        if (aeModes == null)
            return flashModes;

        for (int aeMode : aeModes) {
            switch (aeMode) {
                case CaptureRequest.CONTROL_AE_MODE_OFF:
                case CaptureRequest.CONTROL_AE_MODE_ON:
                    break;
                // Already covered by the flash-unit check above, so it adds nothing here.
                case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                    break;
                case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH:
                    flashModes.add(FlashMode.AUTO);
                    break;
                case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                    flashModes.add(FlashMode.RED_EYE);
                    break;
                default:
                    Logger.w("UNSUPPORTED flash mode = " + aeMode);
                    break;
            }
        }
        return flashModes;
    }

    @Override
    public List<FocusMode> createSupportedFocusModes() {
        int[] afModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        List<FocusMode> focusModes = new ArrayList<>();
        // A null AF mode list gives an empty list.
        if (afModes == null)
            return focusModes;

        for (int mode : afModes) {
            switch (mode) {
                case CaptureRequest.CONTROL_AF_MODE_AUTO:
                    focusModes.add(FocusMode.AUTO);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    focusModes.add(FocusMode.CONTINUOUS_PICTURE);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                    focusModes.add(FocusMode.CONTINUOUS_VIDEO);
                    break;
                // AF off is reported as FIXED and never as INFINITY.
                case CaptureRequest.CONTROL_AF_MODE_OFF:
                    focusModes.add(FocusMode.FIXED);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_MACRO:
                    focusModes.add(FocusMode.MACRO);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_EDOF:
                    focusModes.add(FocusMode.EDOF);
                    break;
                default:
                    Logger.w("UNSUPPORTED focus mode = " + mode);
                    break;
            }
        }
        return focusModes;
    }

    @Override
    public List<RangeSupportInteger> createSupportedFpsRanges() {
        // Each advertised AE target FPS range becomes one entry, in the device's order.
        return convertToSupportRange(mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES));
    }

    @Override
    public List<SizeSupport> createSupportedJpegSizes() {
        // Missing JPEG support is only logged; getOutputSize then falls back to the device's first
        // listed format.
        if(getIndex(getSupportedPictureFormats(), ImageFormat.JPEG) < 0) {
            Logger.e("Jpeg not supported");
        }

        return getOutputSize(mCharacteristics, ImageFormat.JPEG);
    }

    @Override
    public List<SizeSupport> createSupportedPreviewSizes() {
        // Preview sizes come from YUV_420_888 when the device offers it, passed through a
        // ResolutionFilter built with the bounds 0, 1920, 0, 1080. Otherwise the JPEG sizes are
        // used.
        if (getIndex(getSupportedPreviewFormats(), ImageFormat.YUV_420_888) >= 0) {
            List<SizeSupport> supportSize = getOutputSize(mCharacteristics, ImageFormat.YUV_420_888);
            SizeFilter.ResolutionFilter resolutionFilter = new SizeFilter.ResolutionFilter(0, 1920, 0, 1080);
            return resolutionFilter.filter(supportSize);
        }
        return createSupportedJpegSizes();
    }

    @Override
    public List<SceneMode> createSupportedSceneModes() {
        List<SceneMode> sceneModes = new ArrayList<>();

        int[] modes = mCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);

        // A null scene mode list gives an empty list.
        if (modes == null) {
            return sceneModes;
        }

        for (int i = 0; i < modes.length; i++) {
            switch (modes[i]) {
                case CaptureRequest.CONTROL_SCENE_MODE_DISABLED:
                    sceneModes.add(SceneMode.DISABLED);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY:
                    sceneModes.add(SceneMode.FACE_PRIORITY);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_ACTION:
                    sceneModes.add(SceneMode.ACTION);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT:
                    sceneModes.add(SceneMode.PORTRAIT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE:
                    sceneModes.add(SceneMode.LANDSCAPE);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_NIGHT:
                    sceneModes.add(SceneMode.NIGHT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT:
                    sceneModes.add(SceneMode.NIGHT_PORTRAIT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_THEATRE:
                    sceneModes.add(SceneMode.THEATRE);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_BEACH:
                    sceneModes.add(SceneMode.BEACH);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SNOW:
                    sceneModes.add(SceneMode.SNOW);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SUNSET:
                    sceneModes.add(SceneMode.SUNSET);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO:
                    sceneModes.add(SceneMode.STEADY_PHOTO);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS:
                    sceneModes.add(SceneMode.FIREWORKS);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_SPORTS:
                    sceneModes.add(SceneMode.SPORTS);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_PARTY:
                    sceneModes.add(SceneMode.PARTY);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT:
                    sceneModes.add(SceneMode.CANDLELIGHT);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_BARCODE:
                    sceneModes.add(SceneMode.BARCODE);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO:
                    sceneModes.add(SceneMode.HIGH_SPEED_VIDEO);
                    break;
                case CaptureRequest.CONTROL_SCENE_MODE_HDR:
                    sceneModes.add(SceneMode.HDR);
                    break;
                default:
                    Logger.w("UNSUPPORTED scene mode = " + modes[i]);
                    break;
            }
        }
        return sceneModes;
    }

    @Override
    public void finishEdit(boolean forceApply) throws Exception {
        // The request is sent when forced, or when the camera is open while no preview runs;
        // otherwise the edits stay only in the builder. Because startEdit() edits the preview
        // builder itself, those edits still reach the next request built from it.
        if (forceApply || (mCameraHolder.isCameraOpen() && !mCameraHolder.isPreviewStarted())) {
            mCameraProxy.setRepeatingRequest(mTransientRequestBuilder.build());
        }
        // Cleared in every case, so a new startEdit is needed before any further apply call.
        mTransientRequestBuilder = null;
    }

    @Override
    public int getCameraSensorOrientation() {
        // A missing orientation reads as 0.
        return fixAutoBoxingNpe(mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
    }

    @Override
    public SceneMode getDefaultSceneMode() {
        // Prefers FACE_PRIORITY, then DISABLED, then the first supported scene, and returns null
        // when none is supported.
        if (isSceneModeSupported(SceneMode.FACE_PRIORITY)) {
            return SceneMode.FACE_PRIORITY;
        } else if (isSceneModeSupported(SceneMode.DISABLED)) {
            return SceneMode.DISABLED;
        } else {
            List<SceneMode> supportedSceneModes = getSupportedSceneModes();
            if (!supportedSceneModes.isEmpty())
                return supportedSceneModes.get(0);
        }
        return null;
    }

    @Override
    public HardwareLevel getHardwareLevel() {
        return hardwareLevelFromInt(mCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
    }

    @Override
    public float getMaxZoomDigital() {
        // A missing maximum reads as 1, which isZoomDigitalSupported treats as no digital zoom.
        return fixAutoBoxingNpe(mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM), 1f);
    }

    public CaptureRequest.Builder getPreviewRequestBuilder() {
        return mPreviewRequestBuilder;
    }

    @Override
    public int[] getSupportedPictureFormats() {
        // Picture formats are the same list as preview formats, that is, every output format of
        // the stream map.
        return getSupportedPreviewFormats();
    }

    @Override
    public int[] getSupportedPreviewFormats() {
        StreamConfigurationMap streamConfigurationMap =
                mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        // Without a stream map only YUV_420_888 is reported. createSupportedPreviewSizes therefore
        // still takes the YUV path, where getOutputSize returns an empty list.
        if(streamConfigurationMap == null) {
            Logger.w("getSupportedPreviewFormats() - streamConfigurationMap is null");
            return new int[] {ImageFormat.YUV_420_888};
        } else {
            return streamConfigurationMap.getOutputFormats();
        }
    }

    @Override
    public boolean isExposureAreaSupported() {
        // True when the device accepts at least one AE region; a missing count reads as 0.
        return fixAutoBoxingNpe(mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)) > 0;
    }

    @Override
    public boolean isFocusAreaSupported() {
        // Same rule as for exposure, applied to the AF region count.
        return fixAutoBoxingNpe(mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) > 0;
    }

    @Override
    public boolean isZoomDigitalSupported() {
        return getMaxZoomDigital() > 1f;
    }

    @Override
    public boolean isZoomOpticalSupported() {
        float[] focalLength = mCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        // More than one available focal length counts as optical zoom support.
        return focalLength != null && focalLength.length > 1;
    }

    public void setPreviewRequestBuilder(CaptureRequest.Builder previewRequestBuilder) throws Exception {
        // Stores the builder before calling initDefault. It must also come before the no-argument
        // startEdit, which edits this builder.
        mPreviewRequestBuilder = previewRequestBuilder;

        initDefault();
    }

    @Override
    public void startEdit() throws Exception {
        startEdit(mPreviewRequestBuilder);
    }

    public void startEdit(CaptureRequest.Builder builder) {
        // Only stores the reference, so the apply calls change the given builder itself.
        mTransientRequestBuilder = builder;
    }

    public static int fixAutoBoxingNpe(Integer integer, int defValue) {
        // Unboxing a null wrapper would throw NullPointerException, so these helpers return the
        // given default instead. For example, a missing LENS_FACING read with default 1 becomes 1.
        return integer != null ? integer : defValue;
    }

    public static boolean fixAutoBoxingNpe(Boolean bool) {
        return fixAutoBoxingNpe(bool, false);
    }

    public static boolean fixAutoBoxingNpe(Boolean bool, boolean defValue) {
        return bool != null ? bool : defValue;
    }

    public static float fixAutoBoxingNpe(Float float1) {
        return fixAutoBoxingNpe(float1, 0f);
    }

    public static float fixAutoBoxingNpe(Float float1, float defValue) {
        return float1 != null ? float1 : defValue;
    }

}
