package com.evernote.android.camera;

import android.graphics.Matrix;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.util.RangeSupportInteger;
import com.evernote.android.camera.util.SizeFilter;
import com.evernote.android.camera.util.SizeSupport;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Class for setting attributes like focus mode etc.
 * <br><br>
 * The instances of this class don't support threading. Apply the settings on the camera thread.
 *
 * @see #edit()
 */
@SuppressWarnings("JavadocReference")
public abstract class CameraSettings {

    public static final Key<FocusMode> FOCUS_MODE_KEY = new Key<FocusMode>(FocusMode.class, "FOCUS_MODE_KEY");
    public static final Key<Integer> JPEG_QUALITY_KEY = new Key<Integer>(Integer.class, "JPEG_QUALITY_KEY");
    public static final Key<Integer> JPEG_ORIENTATION_KEY = new Key<Integer>(Integer.class, "JPEG_ORIENTATION_KEY");
    public static final Key<RangeSupportInteger> FPS_RANGE_KEY = new Key<RangeSupportInteger>(RangeSupportInteger.class, "FPS_RANGE_KEY");
    public static final Key<Location> GPS_LOCATION_KEY = new Key<Location>(Location.class, "GPS_LOCATION_KEY");
    public static final Key<FlashMode> FLASH_MODE_KEY = new Key<FlashMode>(FlashMode.class, "FLASH_MODE_KEY");
    public static final Key<Float> ZOOM_DIGITAL_KEY = new Key<Float>(Float.class, "ZOOM_DIGITAL_KEY");
    public static final Key<ViewPosition> FOCUS_AREA_KEY = new Key<ViewPosition>(ViewPosition.class, "FOCUS_AREA_KEY");
    public static final Key<ViewPosition> EXPOSURE_AREA_KEY = new Key<ViewPosition>(ViewPosition.class, "EXPOSURE_AREA_KEY");
    public static final Key<SceneMode> SCENE_MODE_KEY = new Key<SceneMode>(SceneMode.class, "SCENE_MODE_KEY");
    public static final Key<SizeSupport> PREVIEW_SIZE_KEY = new Key<SizeSupport>(SizeSupport.class, "PREVIEW_SIZE_KEY");
    public static final Key<SizeSupport> JPEG_SIZE_KEY = new Key<SizeSupport>(SizeSupport.class, "JPEG_SIZE_KEY");

    public static final Pools.SynchronizedPool<Editor> POOL_EDITOR = new Pools.SynchronizedPool<Editor>(20);
    public static final Pools.SynchronizedPool<Change> POOL_CHANGE = new Pools.SynchronizedPool<Change>(20);
    public static final Pools.SynchronizedPool<ValueHolder> POOL_VALUE_HOLDER = new Pools.SynchronizedPool<ValueHolder>(20);

    public final ValueHolder mValueHolder;

    public final CameraHolder mCameraHolder;

    public final Map<Key<?>, List<?>> mSupportedValuesCache;

    public SizeSupport mSensorSize;

    public CameraSettings() throws Exception {
        mValueHolder = ValueHolder.obtain(null);

        mCameraHolder = CameraHolder.getInstance();
        mSupportedValuesCache = new HashMap<Key<?>, List<?>>();
    }

    /**
     * @return The current zoom value or {@code -1} if the zoom is not set yet.
     */
    public float getZoomDigital() {
        return mValueHolder.getZoomDigital();
    }

    /**
     * @return The maximum possible value for {@link Editor#setZoomDigital(float)}.
     */
    public abstract float getMaxZoomDigital();

    /**
     * Checks if digital zoom is supported.
     *
     * @return {@code true} if the zoom is supported.
     */
    public abstract boolean isZoomDigitalSupported();

    /**
     * Checks if optical zoom is supported.
     *
     * @return  {@code true} if the zoom is supported.
     */
    public abstract boolean isZoomOpticalSupported();

    /**
     * @return The location which will be added to the EXIF data. Can be {@code null}.
     */
    @Nullable
    public Location getGpsLocation() {
        return mValueHolder.getGpsLocation();
    }

    /**
     * @return The desired JPEG quality for the final image.
     */
    public int getJpegQuality() {
        return mValueHolder.getJpegQuality();
    }

    /**
     * @return The rotation of the final image.
     */
    public int getJpegOrientation() {
        return mValueHolder.getJpegOrientation();
    }

    /**
     * @return The focus mode for the picture.
     */
    public FocusMode getFocusMode() {
        return mValueHolder.getFocusMode();
    }

    /**
     * Checks {@link #isFocusModeSupported(FocusMode)} for {@link FocusMode#AUTO}.
     *
     * @return If manual focus is supported.
     */
    public boolean isFocusManualSupported() {
        return isFocusModeSupported(FocusMode.AUTO);
    }

    /**
     * @return Whether touch to focusArea is supported or not
     */
    public abstract boolean isFocusAreaSupported();

    /**
     * @return The flash for the picture.
     */
    public FlashMode getFlashMode() {
        return mValueHolder.getFlashMode();
    }

    /**
     * @return The focusArea for the picture.
     */
    public ViewPosition getFocusArea() {
        return mValueHolder.getFocusArea();
    }

    /**
     * @return Whether touch to exposureArea is supported or not
     */
    public abstract boolean isExposureAreaSupported();

    /**
     * @return The exposureArea for the picture.
     */
    public ViewPosition getExposureArea() {
        return mValueHolder.getExposureArea();
    }

    /**
     * @return The hardware level of the camera.
     */
    @NonNull
    public abstract HardwareLevel getHardwareLevel();

    /**
     * Get a list of all the fps range setting.
     * <br><br>
     * This method will cache the result for future use.
     *
     * @return All supported fps ranges.
     */
    @NonNull
    public final List<RangeSupportInteger> getSupportedFpsRanges() {
        List<RangeSupportInteger> supported = getSupportedValueCache(FPS_RANGE_KEY);
        if (supported == null) {
            supported = createSortedUnmodifiableList(createSupportedFpsRanges());
            mSupportedValuesCache.put(FPS_RANGE_KEY, supported);
        }
        return supported;
    }

    /**
     * Get a list of all the preview size setting supported by the camera, filtered by {@link #filterPreviewSizes(List)}.
     * <br><br>
     * This method will cache the result for future use.
     *
     * @return All supported size setting.
     *
     * @see #getSupportedJpegSizes()
     */
    @NonNull
    public final List<SizeSupport> getSupportedPreviewSizes() {
        List<SizeSupport> supported = getSupportedValueCache(PREVIEW_SIZE_KEY);
        if (supported == null) {
            supported = createSortedUnmodifiableList(filterPreviewSizes(createSupportedPreviewSizes()));
            mSupportedValuesCache.put(PREVIEW_SIZE_KEY, supported);
        }
        return supported;
    }

    /**
     * Get a list of all the picture size setting supported by the camera, filtered by the sensor size.
     * <br><br>
     * This method will cache the result for future use.
     *
     * @return All supported size setting.
     *
     * @see #getSupportedPreviewSizes()
     */
    @NonNull
    public final List<SizeSupport> getSupportedJpegSizes() {
        List<SizeSupport> supported = getSupportedValueCache(JPEG_SIZE_KEY);
        if (supported == null) {
            SizeFilter.SensorFilter sensorFilter = new SizeFilter.SensorFilter(getSensorSize());
            supported = createSortedUnmodifiableList(sensorFilter.filter(createSupportedJpegSizes()));
            mSupportedValuesCache.put(JPEG_SIZE_KEY, supported);
        }
        return supported;
    }

    /**
     * Get a list of all the focus modes supported by the camera.
     * <br><br>
     * This method will cache the result for future use.
     *
     * @return All supported modes.
     *
     * @see #isFocusModeSupported(FocusMode)
     */
    @NonNull
    public final List<FocusMode> getSupportedFocusModes() {
        List<FocusMode> supported = getSupportedValueCache(FOCUS_MODE_KEY);
        if (supported == null) {
            supported = createSortedUnmodifiableList(createSupportedFocusModes());
            mSupportedValuesCache.put(FOCUS_MODE_KEY, supported);
        }
        return supported;
    }

    /**
     * Get a list of all the flash modes supported by the camera.
     * <br><br>
     * This method will cache the result for future use.
     *
     * @return All supported modes.
     *
     * @see #isFlashModeSupported(FlashMode)
     */
    @NonNull
    public final List<FlashMode> getSupportedFlashModes() {
        List<FlashMode> supported = getSupportedValueCache(FLASH_MODE_KEY);
        if (supported == null) {
            supported = createSortedUnmodifiableList(createSupportedFlashModes());
            mSupportedValuesCache.put(FLASH_MODE_KEY, supported);
        }
        return supported;
    }

    /**
     * Get a list of all the sceneModes supported by the camera.
     * <br><br>
     * This method will cache the result for future use.
     *
     * @return All supported modes.
     *
     * @see #isSceneModeSupported(SceneMode)
     */
    @NonNull
    public final List<SceneMode> getSupportedSceneModes() {
        List<SceneMode> supported = getSupportedValueCache(SCENE_MODE_KEY);
        if (supported == null) {
            supported = createSortedUnmodifiableList(createSupportedSceneModes());
            mSupportedValuesCache.put(SCENE_MODE_KEY, supported);
        }
        return supported;
    }

    /**
     * Get a list of all the preview frame formats supported by the camera.
     *
     * @return All supported formats as {@link ImageFormat}.
     */
    @NonNull
    public abstract int[] getSupportedPreviewFormats();

    /**
     * Get a list of all the picture formats supported by the camera.
     *
     * @return All supported formats as {@link ImageFormat}.
     */
    @NonNull
    public abstract int[] getSupportedPictureFormats();

    /**
     * Check if a new focus mode is supported.
     *
     * @param focusMode The new mode to check.
     * @return If focus mode is supported at all.
     */
    public final boolean isFocusModeSupported(@NonNull FocusMode focusMode) {
        return getSupportedFocusModes().contains(focusMode);
    }

    /**
     * Check if a new flash mode is supported.
     * @param flashMode The new mode to check.
     * @return If flash mode is supported at all.
     */
    public final boolean isFlashModeSupported(@NonNull FlashMode flashMode) {
        return getSupportedFlashModes().contains(flashMode);
    }

    /**
     * Check if a new scene mode is supported.
     * @param sceneMode The new mode to check.
     * @return If scene mode is supported at all.
     */
    public final boolean isSceneModeSupported(@NonNull SceneMode sceneMode) {
        return getSupportedSceneModes().contains(sceneMode);
    }

    /**
     * @return The default flash mode for the camera or {@code null} there is no good default.
     *
     * @see #getFlashMode()
     * @see #getSupportedFlashModes()
     */
    @Nullable
    public FlashMode getDefaultFlashMode() {
        if (isFlashModeSupported(FlashMode.OFF)) {
            return FlashMode.OFF;
        }

        if (isFlashModeSupported(FlashMode.AUTO)) {
            return FlashMode.AUTO;
        }

        List<FlashMode> supportedFlashModes = getSupportedFlashModes();
        if (!supportedFlashModes.isEmpty()) {
            return supportedFlashModes.get(0);
        }

        return null;
    }

    /**
     * @return The default focus mode for the camera or {@code null} there is no good default.
     *
     * @see #getFocusMode()
     * @see #getSupportedFocusModes()
     */
    @Nullable
    public FocusMode getDefaultFocusMode() {
        if (isFocusModeSupported(FocusMode.CONTINUOUS_PICTURE)) {
            return FocusMode.CONTINUOUS_PICTURE;
        }

        if (isFocusModeSupported(FocusMode.AUTO)) {
            return FocusMode.AUTO;
        }

        List<FocusMode> supportedFocusModes = getSupportedFocusModes();
        if (!supportedFocusModes.isEmpty()) {
            return supportedFocusModes.get(0);
        }

        return null;
    }

    /**
     * @return The default sceneMode for the camera or {@code null} there is no good default.
     *
     * @see #getSceneMode()
     * @see #getSupportedSceneModes()
     */
    @Nullable
    public abstract SceneMode getDefaultSceneMode();

    /**
     * @return The sensor orientation of the current camera.
     */
    public abstract int getCameraSensorOrientation();

    /**
     * Start editing the settings.
     * <br><br>
     * <b>Important:</b> Do not edit these values outside the camera thread!
     *
     * @return An edit instance.
     */
    public final Editor edit() {
        return Editor.obtain(this);
    }

    /**
     * @return The scene mode for the picture.
     */
    public SceneMode getSceneMode() {
        return mValueHolder.getSceneMode();
    }


    public void modifyDefaultValue(Editor editor) {
    }

    /**
     * Informs about the start of applying {@link CameraSettings} and isn't thread safe
     */
    public abstract void startEdit() throws Exception;

    /**
     * Informs about the finish of applying {@link CameraSettings} and isn't thread save
     */
    public abstract void finishEdit(boolean update) throws Exception;

    /**
     * Applies the jpeg quality value to (@see {@link #getJpegQuality()}) the camera.
     */
    public abstract void applyJpegQuality(int quality) throws Exception;

    /**
     * Applies the digital zoom value to (@see {@link #getZoomDigital()}) the camera.
     */
    public abstract void applyZoomDigital(float zoom) throws Exception;

    /**
     * Applies the scene mode value to (@see {@link #getSceneMode()}) the camera.
     * @param mode The mode to set
     */
    public abstract void applySceneMode(SceneMode mode) throws Exception;

    /**
     * Applies the fps range value to (@see {@link #getFpsRange()}) the camera.
     */
    public abstract void applyFpsRange(RangeSupportInteger fps) throws Exception;

    /**
     * Applies the JPEG orientation value to (@see {@link #getJpegOrientation()}) the camera.
     */
    public abstract void applyJpegOrientation(int orientation) throws Exception;

    /**
     * Applies the GPS location value to (@see {@link #getGpsLocation()}) the camera.
     */
    public abstract void applyGpsLocation(@Nullable Location location) throws Exception;

    /**
     * Applies the focus mode value to (@see {@link #getFocusMode()}) the camera.
     *
     * @param focusMode The mode to set.
     */
    public abstract void applyFocusMode(FocusMode focusMode) throws Exception;

    /**
     * Applies the flash mode value to (@see {@link #getFlashMode()}) the camera.
     *
     * @param flashMode The mode to set.
     */
    public abstract void applyFlashMode(FlashMode flashMode) throws Exception;

    /**
     * Applies the focus area position to (@see {@link #getFocusArea()}) the camera
     * @param focusArea Focus area position
     */
    public abstract void applyFocusArea(ViewPosition focusArea) throws Exception;

    /**
     * Applies the exposure area position to (@see {@link #getExposureArea()}) the camera
     * @param exposureArea Exposure area position
     */
    public abstract void applyExposureArea(ViewPosition exposureArea) throws Exception;


    /**
     * Create a list of previews sizes supported by the camera.
     */
    @NonNull
    public abstract List<SizeSupport> createSupportedPreviewSizes();

    /**
     * @return All supported JPEG size the camera has.
     */
    @NonNull
    public abstract List<SizeSupport> createSupportedJpegSizes();

    /**
     * @return All supported fps range.
     */
    @NonNull
    public abstract List<RangeSupportInteger> createSupportedFpsRanges();

    /**
     * @return All supported flash modes.
     *
     * @see #getSupportedFlashModes()
     */
    @NonNull
    public abstract List<FlashMode> createSupportedFlashModes();

    /**
     * @return All supported scene modes.
     * @see #getSupportedSceneModes()
     */
    @NonNull
    public abstract List<SceneMode> createSupportedSceneModes();

    /**
     * @return All supported focus modes.
     *
     * @see #getSupportedFocusModes()
     */
    @NonNull
    public abstract List<FocusMode> createSupportedFocusModes();


    /**
     * Filter the supported preview sizes.
     *
     * @param sizeSupports All supported preview sizes.
     * @return The available preview sizes.
     *
     * @see #getSupportedPreviewSizes()
     */
    @NonNull
    public List<SizeSupport> filterPreviewSizes(@NonNull List<SizeSupport> sizeSupports) {
        return new SizeFilter.SensorFilter(getSensorSize()).filter(sizeSupports);
    }

    /**
     * @return The fps range for the picture.
     */
    public RangeSupportInteger getFpsRange() {
        return mValueHolder.getFpsRange();
    }

    @Override
    @NonNull
    public String toString() {
        return settingsToString(mValueHolder.mSettings, "CameraSettings");
    }

    public static <T extends Comparable<T>> List<T> createSortedUnmodifiableList(@NonNull List<T> list) {
        Collections.sort(list);
        return Collections.unmodifiableList(list);
    }

    public static String settingsToString(Map<Key<?>, Object> settings, String tag) {
        StringBuilder builder = new StringBuilder(tag);
        builder.append('{');
        Iterator<Key<?>> iterator = settings.keySet().iterator();
        while (iterator.hasNext()) {
            Key<?> key = iterator.next();
            builder.append(key.toString()).append('=').append(settings.get(key));
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append('}');

        return builder.toString();
    }

    public final void initDefault() throws Exception {
        Logger.d("Hardware level " + getHardwareLevel());
        Logger.d("Supported sizes preview all " + Arrays.toString(createSupportedPreviewSizes().toArray()));
        Logger.d("Supported sizes preview filtered " + Arrays.toString(getSupportedPreviewSizes().toArray()));
        Logger.d("Supported sizes jpeg all " + Arrays.toString(createSupportedJpegSizes().toArray()));
        Logger.d("Supported sizes jpeg filtered " + Arrays.toString(getSupportedJpegSizes().toArray()));
        Logger.d("Supported focus modes " + Arrays.toString(getSupportedFocusModes().toArray()));
        Logger.d("Supported flash modes " + Arrays.toString(getSupportedFlashModes().toArray()));
        Logger.d("Supported scene modes " + Arrays.toString(getSupportedSceneModes().toArray()));
        Logger.d("Supported preview formats %s", Arrays.toString(CameraUtil.imageFormatsToString(getSupportedPreviewFormats())));
        Logger.d("Supported picture formats %s", Arrays.toString(CameraUtil.imageFormatsToString(getSupportedPictureFormats())));


        Editor editor = edit();

        FocusMode defaultFocusMode = getDefaultFocusMode();
        if (defaultFocusMode != null) {
            editor.setFocusMode(defaultFocusMode);
        }

        FlashMode defaultFlashMode = getDefaultFlashMode();
        if (defaultFlashMode != null) {
            editor.setFlashMode(defaultFlashMode);
        }

        SceneMode defaultSceneMode = getDefaultSceneMode();

        // Use 100% as default value.
        editor.setJpegQuality(100);

        //set the sensor orientation
        CameraUtil.setSensorOrientation(getCameraSensorOrientation());

        editor.setJpegOrientation(CameraUtil.getJpegOrientation());

        if (isZoomDigitalSupported()) {
            editor.setZoomDigital(1f);
        }

        modifyDefaultValue(editor);

        editor.internalApply();

        if (isFocusAreaSupported()) {
            mValueHolder.mSettings.put(FOCUS_AREA_KEY, ViewPosition.CENTER);
        }

        if (isExposureAreaSupported()) {
            mValueHolder.mSettings.put(EXPOSURE_AREA_KEY, ViewPosition.CENTER);
        }

        if (defaultSceneMode != null) {
            mValueHolder.mSettings.put(SCENE_MODE_KEY, defaultSceneMode);
        }
    }

    @NonNull
    public ParcelableHelper createParcelableHelper() {
        return new ParcelableHelper(this);
    }

    public final SizeSupport getSensorSize() {
        if (mSensorSize == null) {
            mSensorSize = Collections.max(createSupportedJpegSizes(), SizeSupport.COMPARE_SIZES_BY_AREA);
        }
        return mSensorSize;
    }

    /**
     * @return The cached supported values for the key or {@code null} if they weren't created yet.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public final <T> List<T> getSupportedValueCache(Key<T> key) {
        return (List<T>) mSupportedValuesCache.get(key);
    }

    /**
     * This class makes apply of {@link CameraSettings} easy.
     */
    public static final class Editor {

        public final Map<Key<?>, Object> mNewSettings; // Only new values
        public final Map<Key<?>, Object> mAppliedSettings; // New values which actually differ from the current value
        public CameraSettings mCameraSettings;
        public int mSessionId;

        public Editor() {
            mNewSettings = new HashMap<>();
            mAppliedSettings = new HashMap<>();
        }

        public Editor setJpegQuality(int jpegQuality) {
            set(JPEG_QUALITY_KEY, jpegQuality);
            return this;
        }

        public Editor setZoomDigital(float zoom) {
            if (zoom >= 1 && zoom <= mCameraSettings.getMaxZoomDigital()) {
                set(ZOOM_DIGITAL_KEY, zoom);
            } else {
                Logger.w("zoom value not allowed %f, maxZoomDigital %f", zoom, mCameraSettings.getMaxZoomDigital());
            }
            return this;
        }

        public Editor setGpsLocation(@Nullable Location gpsLocation) {
            set(GPS_LOCATION_KEY, gpsLocation);
            return this;
        }

        public Editor setJpegOrientation(int jpegOrientation) {
            set(JPEG_ORIENTATION_KEY, jpegOrientation);
            return this;
        }

        public Editor setFpsRange(@NonNull RangeSupportInteger fpsRange) {
            set(FPS_RANGE_KEY, fpsRange);
            return this;
        }

        public Editor setFocusMode(@NonNull FocusMode focusMode) {
            set(FOCUS_MODE_KEY, focusMode);
            return this;
        }

        public Editor setFlashMode(@NonNull FlashMode flashMode) {
            set(FLASH_MODE_KEY, flashMode);
            return this;
        }

        public Editor setFocusArea(@NonNull ViewPosition focusArea) {
            set(FOCUS_AREA_KEY, focusArea);
            return this;
        }

        public Editor setExposureArea(@NonNull ViewPosition exposureArea) {
            set(EXPOSURE_AREA_KEY, exposureArea);
            return this;
        }
        public Editor setSceneMode(@NonNull SceneMode sceneMode) {
            set(SCENE_MODE_KEY, sceneMode);
            return this;
        }

        /**
         * Apply this {@link Editor} through the {@link CameraHolder}.
         *
         * @return A {@link Future} for the pending apply.
         */
        @AnyThread
        public Future<?> apply() {
            return CameraHolder.getInstance().applyCameraSettings(this);
        }

        /**
         * Apply this {@link Editor} after a specified delay.
         *
         * @param delayMs The delay in milliseconds.
         */
        @AnyThread
        public void applyDelayed(long delayMs) {
            CameraHolder.getInstance().applyCameraSettingsDelayed(this, delayMs);
        }

        public Editor setParcelableHelper(@NonNull ParcelableHelper parcelableHelper) {
            for (Key<?> key : parcelableHelper.mMap.keySet()) {
                Object value = parcelableHelper.mMap.get(key);
                Logger.d("set parcelable helper %s with %s", key.getId(), value);
                mNewSettings.put(key, value);
            }
            return this;
        }

        /**
         * Copies the values of {@code oldEditor} which aren't set in this {@link Editor}, if both
         * editors belong to the same camera session.
         */
        public Editor setMissingValues(@Nullable Editor oldEditor) {
            if (oldEditor != null && oldEditor.mSessionId == mSessionId) {
                for (Key<?> key : oldEditor.mNewSettings.keySet()) {
                    if (!this.mNewSettings.containsKey(key)) {
                        Object value = oldEditor.mNewSettings.get(key);
                        Logger.d("set missing %s with %s", key.getId(), value);
                        this.mNewSettings.put(key, value);
                    }
                }
            }
            return this;
        }

        public void recycle() {
            mNewSettings.clear();
            mAppliedSettings.clear();
            mSessionId = -1;
            mCameraSettings = null;
            POOL_EDITOR.release(this);
        }

        @Override
        @NonNull
        public String toString() {
            return settingsToString(mNewSettings, "Editor");
        }

        public final <T> void set(Key<T> key, T value) {
            mNewSettings.put(key, value);
        }

        public static Editor obtain(CameraSettings settings) {
            Editor mPickup = POOL_EDITOR.acquire();
            if (mPickup == null) {
                mPickup = new Editor();
            }
            mPickup.mCameraSettings = settings;
            mPickup.mSessionId = CameraHolder.getInstance().getRuntimeId();
            return mPickup;
        }

        public Change internalApply() throws Exception {
            mCameraSettings.startEdit();

            Logger.d(settingsToString(mNewSettings, "Settings set "));

            for (Key<?> key : mNewSettings.keySet()) {
                Object newValue = mNewSettings.get(key);
                Object oldValue = mCameraSettings.mValueHolder.get(key);
                boolean changed = (oldValue == null && newValue != null) || (oldValue != null && newValue == null);
                if (!changed && oldValue != null) {
                    changed = !oldValue.equals(newValue);
                }

                // Store value only if it differs from the current setting
                if (changed) {
                    if (FOCUS_MODE_KEY.equals(key)) {
                        FocusMode focusMode = (FocusMode) newValue;
                        if (focusMode == null) {
                            focusMode = mCameraSettings.getDefaultFocusMode();
                        }

                        if (focusMode != null) {
                            mCameraSettings.applyFocusMode(focusMode);
                            mAppliedSettings.put(key, focusMode);
                        } else {
                            Logger.w("New focus mode is null");
                        }

                    } else if (JPEG_QUALITY_KEY.equals(key)) {
                        int quality = 100;
                        if (newValue != null) {
                            quality = (Integer) newValue;
                        }

                        mCameraSettings.applyJpegQuality(quality);
                        mAppliedSettings.put(key, newValue);

                    } else if (JPEG_ORIENTATION_KEY.equals(key)) {
                        int jpegOrientation = (newValue != null) ? (Integer) newValue : CameraUtil.getJpegOrientation();
                        mCameraSettings.applyJpegOrientation(jpegOrientation);
                        mAppliedSettings.put(key, newValue);

                    } else if (FPS_RANGE_KEY.equals(key)) {
                        mCameraSettings.applyFpsRange((RangeSupportInteger) newValue);
                        mAppliedSettings.put(key, newValue);

                    } else if (GPS_LOCATION_KEY.equals(key)) {
                        mCameraSettings.applyGpsLocation((Location) newValue);
                        mAppliedSettings.put(key, newValue);

                    } else if (FLASH_MODE_KEY.equals(key)) {
                        FlashMode flashMode = (FlashMode) newValue;
                        if (flashMode == null) {
                            flashMode = mCameraSettings.getDefaultFlashMode();
                        }

                        if (flashMode != null) {
                            mCameraSettings.applyFlashMode(flashMode);
                            mAppliedSettings.put(key, flashMode);
                        } else {
                            Logger.w("New flash mode is null");
                        }

                    } else if (ZOOM_DIGITAL_KEY.equals(key)) {
                        float zoomDigital = (newValue != null) ? (Float) newValue : 1f;
                        mCameraSettings.applyZoomDigital(zoomDigital);
                        mAppliedSettings.put(key, newValue);
                    } else if (FOCUS_AREA_KEY.equals(key)) {
                        mCameraSettings.applyFocusArea((ViewPosition) newValue);
                        mAppliedSettings.put(key, newValue);

                    } else if (EXPOSURE_AREA_KEY.equals(key)) {
                        mCameraSettings.applyExposureArea((ViewPosition) newValue);
                        mAppliedSettings.put(key, newValue);

                    } else if (SCENE_MODE_KEY.equals(key)) {
                        SceneMode sceneMode = (SceneMode) newValue;
                        if (sceneMode == null) {
                            sceneMode = mCameraSettings.getDefaultSceneMode();
                        }

                        if (sceneMode != null) {
                            mCameraSettings.applySceneMode(sceneMode);
                            mAppliedSettings.put(key, sceneMode);
                        } else {
                            Logger.w("New scene mode is null");
                        }
                    } else {
                        throw new IllegalStateException("not implemented");
                    }
                }
            }

            ValueHolder oldValues = ValueHolder.obtain(mCameraSettings.mValueHolder);
            mCameraSettings.mValueHolder.mSettings.putAll(mNewSettings);
            ValueHolder newValues = ValueHolder.obtain(mCameraSettings.mValueHolder);

            Logger.d(settingsToString(mAppliedSettings, "Settings applied "));

            mCameraSettings.finishEdit(!mAppliedSettings.isEmpty());

            return Change.obtain(this, oldValues, newValues);
        }
    }

    public enum FocusMode {
        AUTO,
        INFINITY,
        MACRO,
        FIXED,
        EDOF,
        CONTINUOUS_VIDEO,
        CONTINUOUS_PICTURE
    }

    public enum FlashMode {
        OFF,
        ALWAYS_FLASH,
        AUTO,
        RED_EYE,
        TORCH
    }

    public enum SceneMode{
        ACTION,
        BARCODE,
        BEACH,
        CANDLELIGHT,
        DISABLED,
        FACE_PRIORITY,
        FIREWORKS,
        HDR,
        HIGH_SPEED_VIDEO,
        LANDSCAPE,
        NIGHT,
        NIGHT_PORTRAIT,
        PARTY,
        PORTRAIT,
        SNOW,
        SPORTS,
        STEADY_PHOTO,
        SUNSET,
        THEATRE
    }

    public enum HardwareLevel {
        FULL,
        LIMITED,
        LEGACY
    }

    public static final class Change {

        public Editor mEditor;
        public ValueHolder mOldValues;
        public ValueHolder mNewValues;

        public static Change obtain(Editor editor, ValueHolder oldValues, ValueHolder newValues) {
            Change pickup = POOL_CHANGE.acquire();
            if (pickup == null) {
                pickup = new Change();
            }

            pickup.mEditor = editor;
            pickup.mOldValues = oldValues;
            pickup.mNewValues = newValues;

            return pickup;
        }

        public boolean hasKey(Key<?> key) {
            return mEditor.mNewSettings.containsKey(key);
        }

        public boolean changedKey(Key<?> key) {
            return mEditor.mAppliedSettings.containsKey(key);
        }

        public ValueHolder getOldValues() {
            return mOldValues;
        }

        public ValueHolder getNewValues() {
            return mNewValues;
        }

        public void recycle() {
            mEditor.recycle();
            mEditor = null;

            mOldValues.recycle();
            mOldValues = null;

            mNewValues.recycle();
            mNewValues = null;

            POOL_CHANGE.release(this);
        }
    }

    public static final class ParcelableHelper implements Parcelable {

        public static final int NULL = -1;
        public static final int PARCELABLE = 1;
        public static final int SERIALIZABLE = 2;

        public final Map<Key<?>, Object> mMap;

        public static final Parcelable.Creator<ParcelableHelper> CREATOR =
                new Parcelable.Creator<ParcelableHelper>() {

                    @Override
                    public ParcelableHelper createFromParcel(Parcel source) {
                        return new ParcelableHelper(source);
                    }

                    @Override
                    public ParcelableHelper[] newArray(int size) {
                        return new ParcelableHelper[size];
                    }
                };

        private ParcelableHelper(CameraSettings cameraSettings) {
            Map<Key<?>, Object> map = new HashMap<>(cameraSettings.mValueHolder.mSettings);
            mMap = Collections.unmodifiableMap(map);
        }

        private ParcelableHelper(Parcel source) {
            Map<Key<?>, Object> map = new HashMap<>();

            int size = source.readInt();
            for (int i = 0; i < size; i++) {
                String id = source.readString();
                Class<?> clazz = (Class<?>) source.readSerializable();
                Key<?> key = new Key<>(clazz, id);

                int type = source.readInt();
                switch (type) {
                    case PARCELABLE:
                        map.put(key, source.readParcelable(key.getClazz().getClassLoader()));
                        break;
                    case SERIALIZABLE:
                        map.put(key, source.readSerializable());
                        break;
                    case NULL:
                        map.put(key, null);
                        break;
                    default:
                        throw new IllegalStateException("Not implemented");
                }
            }

            mMap = Collections.unmodifiableMap(map);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Set<Key<?>> keySet = mMap.keySet();
            dest.writeInt(keySet.size());

            for (Key<?> key : keySet) {
                Object value = mMap.get(key);

                dest.writeString(key.getId());
                dest.writeSerializable(key.getClazz());
                if (value == null) {
                    dest.writeInt(NULL);
                } else if (value instanceof Parcelable) {
                    Parcelable parcelable = (Parcelable) value;
                    dest.writeInt(PARCELABLE);
                    dest.writeParcelable(parcelable, flags);
                } else if (value instanceof Serializable) {
                    dest.writeInt(SERIALIZABLE);
                    dest.writeSerializable((Serializable) value);
                } else {
                    throw new IllegalStateException("Not implemented");
                }
            }
        }

        @Override
        @NonNull
        public String toString() {
            return settingsToString(mMap, "ParcelableHelper");
        }
    }

    public static final class Key<T> {

        public final Class<T> mClazz;
        public final String mId;

        private Key(Class<T> clazz, String id) {
            mClazz = clazz;
            mId = id;
        }

        public Class<T> getClazz() {
            return mClazz;
        }

        public String getId() {
            return mId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key<?> key = (Key<?>) o;

            if (!mClazz.equals(key.mClazz)) return false;
            if (!mId.equals(key.mId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = mClazz.hashCode();
            result = 31 * result + mId.hashCode();
            return result;
        }

        @Override
        @NonNull
        public String toString() {
            return mId;
        }
    }

    public static final class ValueHolder {

        public final Map<Key<?>, Object> mSettings;

        public ValueHolder() {
            mSettings = new HashMap<>();
        }

        public static ValueHolder obtain(@Nullable ValueHolder source) {
            ValueHolder pickup = POOL_VALUE_HOLDER.acquire();
            if (pickup == null) {
                pickup = new ValueHolder();
            }
            if (source != null) {
                pickup.mSettings.putAll(source.mSettings);
            }

            return pickup;
        }

        public int getJpegQuality() {
            // Default value for the jpeg image compression
            Integer jpegQuality = get(JPEG_QUALITY_KEY);
            if (jpegQuality == null) {
                jpegQuality = -1;
            }

            return jpegQuality;
        }


        public Location getGpsLocation() {
            return get(GPS_LOCATION_KEY);
        }

        public int getJpegOrientation() {
            Integer jpegOrientation = get(JPEG_ORIENTATION_KEY);
            if (jpegOrientation == null) {
                jpegOrientation = -1;
            }

            return jpegOrientation;
        }

        public RangeSupportInteger getFpsRange() {
            return get(FPS_RANGE_KEY);
        }

        public float getZoomDigital() {
            Float zoomDigital = get(ZOOM_DIGITAL_KEY);
            if (zoomDigital == null) {
                zoomDigital = -1f;
            }

            return zoomDigital;
        }

        public FocusMode getFocusMode() {
            return get(FOCUS_MODE_KEY);
        }

        public FlashMode getFlashMode() {
            return get(FLASH_MODE_KEY);
        }

        public ViewPosition getFocusArea() {
            return get(FOCUS_AREA_KEY);
        }

        public ViewPosition getExposureArea() {
            return get(EXPOSURE_AREA_KEY);
        }

        public SceneMode getSceneMode() {
            return get(SCENE_MODE_KEY);
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public final <T> T get(Key<T> key) {
            return (T) mSettings.get(key);
        }

        public void recycle() {
            mSettings.clear();
            POOL_VALUE_HOLDER.release(this);
        }
    }

    public static class ViewPosition implements Parcelable {
        public static final ViewPosition CENTER = new ViewPosition(100, 100, 50, 50, false);

        public final int mWidth;
        public final int mHeight;
        public final float mX;
        public final float mY;
        public final boolean mCanTransformToSensor;

        public ViewPosition(int width, int height, float x, float y) {
            this(width, height, x, y, true);
        }

        private ViewPosition(int width, int height, float x, float y, boolean canTransform) {
            mWidth = width;
            mHeight = height;
            mX = x;
            mY = y;
            mCanTransformToSensor = canTransform;
        }

        public static final Creator<ViewPosition> CREATOR = new Creator<ViewPosition>() {
            @Override
            public ViewPosition createFromParcel(Parcel source) {
                return new ViewPosition(source.readInt(), source.readInt(), source.readFloat()
                        , source.readFloat(), source.readByte() == 1);
            }

            @Override
            public ViewPosition[] newArray(int size) {
                return new ViewPosition[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mWidth);
            dest.writeInt(mHeight);
            dest.writeFloat(mX);
            dest.writeFloat(mY);
            dest.writeByte(mCanTransformToSensor ? (byte) 1 : 0);
        }

        /**
         * @return ViewPosition with position and Dimension aligned to the sensor orientation
         */
        public ViewPosition transformToSensorOrientation() {
            if (!mCanTransformToSensor) {
                return this;
            }

            Matrix matrix = new Matrix();
            PreviewOverlayTransformer.instance().transformMatrixReverse(matrix);

            int reverseWidth = (int) matrix.mapRadius(mWidth);
            int reverseHeight = (int) matrix.mapRadius(mHeight);
            int swap;
            int rotation = CameraUtil.getPreviewRotation();
            if (rotation == 90 || rotation == 270) {
                swap = reverseHeight;
                reverseHeight = reverseWidth;
                reverseWidth = swap;
            }

            float[] point = {mX, mY};
            matrix.mapPoints(point);

            return new ViewPosition(reverseWidth, reverseHeight, point[0], point[1]);

        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        @Override
        public String toString() {
            return "ViewPosition{" +
                    "mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    '}';
        }

        public static void reverse(int[] array) {

            for (int i = 0; i < array.length / 2; i++) {
                int temp = array[i];
                array[i] = array[array.length - i - 1];
                array[array.length - i - 1] = temp;
            }
        }
    }

}
