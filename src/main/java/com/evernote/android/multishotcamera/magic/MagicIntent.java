/*
 * Holds every camera launch option in one Bundle, stored under the public key constants, which
 * also serve as Intent extra names. The Builder writes typed values into its bundle, and build()
 * wraps it after rejecting forced magic mode combined with forced default camera mode. fillIntent
 * picks the camera activity class and copies the whole bundle into the intent's extras. On the
 * receiving side, wrap() rebuilds an instance from those extras, and the getters read each option
 * back with its own default. Parceling writes and reads the same bundle, so every option survives.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.pagecam.PageCamSmartTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Use it to launch a MagicCamera.
 */
public final class MagicIntent implements Parcelable {
    public static final String ASK_FOR_LOCATION_PERMISSION = "ASK_FOR_LOCATION_PERMISSION";
    public static final String COOPERATION_SPACE_GUID = "cooperation_space_guid";
    public static final String DELETE_SUCCESSFUL_BUSINESS_CARD = "DELETE_SUCCESSFUL_BUSINESS_CARD";
    /**
     * The Builder never sets this flag; only createIntentFromOCR puts it into the intent.
     */
    public static final String EXTRA_FROM_OCR = "EXTRA_FROM_OCR";
    public static final String FORCE_DEFAULT_CAMERA_MODE = "FORCE_DEFAULT_CAMERA_MODE";
    public static final String FORCE_FULL_CAMERA = "FORCE_FULL_CAMERA";
    public static final String FORCE_MAGIC_MODE = "FORCE_MAGIC_MODE";
    public static final String FORCE_PAGE_CAM_TASK = "FORCE_PAGE_CAM_TASK";
    public static final String FORCE_SCAN_BUSINESS_CARD = "FORCE_SCAN_BUSINESS_CARD";
    public static final String FORCE_SHOW_MAGIC_MODE_FLE = "FORCE_SHOW_MAGIC_MODE_FLE";
    public static final String FORCE_SIMPLE_CAMERA = "FORCE_SIMPLE_CAMERA";
    public static final String FORCE_START_NEW_NOTE_INTENT = "FORCE_START_NEW_NOTE_INTENT";
    public static final String GALLERY_RESOLUTION_MODIFIER = "GALLERY_RESOLUTION_MODIFIER";
    public static final String IS_FROM_WIDGET = "IS_FROM_WIDGET";
    public static final String LOG_RAW_QUAD = "LOG_RAW_QUAD";
    public static final String NOTEBOOK_META_DATA = "NOTEBOOK_META_DATA";
    public static final String NOTE_GUID = "NOTE_GUID";
    public static final String NOTE_SIZE = "NOTE_SIZE";
    public static final String RENDER_SCRIPT_ENABLED = "RENDER_SCRIPT_ENABLED";
    public static final String SHOW_AUTO_OVERLAY = "SHOW_AUTO_OVERLAY";
    public static final String SIMULATE_SLOW_CACHE = "SIMULATE_SLOW_CACHE";
    public static final String STATIC_STICKERS = "STATIC_STICKERS";
    public static final String TAG_LIST = "TAG_LIST";
    public static final String TEST_IMAGE_IDS = "TEST_IMAGE_IDS";
    public static final String USE_CPU_AUTO_CAPTURE = "USE_CPU_AUTO_CAPTURE";

    /**
     * getExtras() returns null for an intent without extras. The constructor turns that into an
     * empty bundle, so every getter then gives its default.
     */
    public static MagicIntent wrap(Intent intent) {
        return new MagicIntent(intent.getExtras());
    }

    public Intent createIntent(@NonNull Context context) {
        Intent intent = new Intent();
        fillIntent(intent, context);
        return intent;
    }

    public Intent createIntentFromOCR(@NonNull Context context) {
        Intent intent = new Intent();
        // Put in before fillIntent. putExtras copies the bundle afterwards, so a FROM_OCR value
        // already in the bundle takes precedence over this one.
        intent.putExtra(EXTRA_FROM_OCR, true);
        fillIntent(intent, context);
        return intent;
    }

    /**
     * Targets the simple camera if it's forced, or if the full camera isn't forced and auto capture isn't supported.
     */
    public void fillIntent(Intent intent, Context context) {
        Class<?> clazz = MagicCameraActivity.class;
        // forceSimple=true selects the simple camera even when forceFull is also true. With
        // forceSimple=false and forceFull=true the full camera is chosen. With both false, the
        // choice rests on AutoCaptureCapable.isCapable().
        if (isForceSimpleCamera() || (!isForceFullCamera() && !AutoCaptureCapable.isCapable())) {
            clazz = MagicCameraSimpleActivity.class;
        }
        intent.setClass(context, clazz);
        // Copies every stored option, so the launched activity can read all of them back through
        // wrap().
        intent.putExtras(mBundle);
    }

    /**
     * Use the builder to create the {@link MagicIntent}.
     */
    public static class Builder {
        /**
         * build() hands this same bundle to the MagicIntent without copying it, so builder calls
         * made after build() also change the MagicIntent already built.
         */
        private final Bundle mBundle = new Bundle();

        public Builder setTags(@Nullable List<String> tags) {
            // A null list removes the key, so getTags() returns null. An ArrayList is stored as
            // passed; any other list is first copied into one.
            if (tags == null) {
                mBundle.remove(TAG_LIST);
            } else {
                final ArrayList<String> arrayList;
                if (tags instanceof ArrayList) {
                    arrayList = (ArrayList<String>)tags;
                } else {
                    arrayList = new ArrayList<>(tags);
                }
                mBundle.putStringArrayList(TAG_LIST, arrayList);
            }
            return this;
        }

        /**
         * Any static stickers. These stickers will be added to all taken photos.
         */
        public Builder addStaticStickersToAllImages(PageCamSmartTag... stickers) {
            if (stickers != null && stickers.length > 0) {
                // The set removes duplicates through PageCamSmartTag's equals and hashCode, and
                // remove(null) drops null entries; the order is not kept. For example, [a, null,
                // a] stores [a]. An array holding only nulls stores an empty list, while a null or
                // empty array removes the key.
                final HashSet<PageCamSmartTag> set = new HashSet<>(Arrays.asList(stickers));
                set.remove(null);
                final ArrayList<PageCamSmartTag> arrayList = new ArrayList<>(set);
                mBundle.putParcelableArrayList(STATIC_STICKERS, arrayList);
            } else {
                mBundle.remove(STATIC_STICKERS);
            }
            return this;
        }

        public Builder setSimulateSlowCache(boolean isSimulateSlowCache) {
            mBundle.putBoolean(SIMULATE_SLOW_CACHE, isSimulateSlowCache);
            return this;
        }

        public Builder setLogRawQuad(boolean logRawQuad) {
            mBundle.putBoolean(LOG_RAW_QUAD, logRawQuad);
            return this;
        }

        /**
         * Whether to ask for location permission.
         */
        public Builder setAskForLocationPermission(boolean askForLocationPermission) {
            mBundle.putBoolean(ASK_FOR_LOCATION_PERMISSION, askForLocationPermission);
            return this;
        }

        public Builder setDeleteSuccessfulBusinessCard(boolean deleteSuccessfulBusinessCard) {
            mBundle.putBoolean(DELETE_SUCCESSFUL_BUSINESS_CARD, deleteSuccessfulBusinessCard);
            return this;
        }

        /**
         * For testing purpose.
         */
        public Builder addTestImage(@RawRes int resId) {
            // Calls add up: each one appends to the stored list, and getTestImageIds returns the
            // ids in call order.
            ArrayList<Integer> images = mBundle.getIntegerArrayList(TEST_IMAGE_IDS);
            if (images == null) {
                images = new ArrayList<>();
            }
            images.add(resId);

            mBundle.putIntegerArrayList(TEST_IMAGE_IDS, images);
            return this;
        }

        public Builder setForcePageCamTask(boolean forcePageCamTask) {
            mBundle.putBoolean(FORCE_PAGE_CAM_TASK, forcePageCamTask);
            return this;
        }

        public MagicIntent.Builder setIsFromWidget(boolean isFromWidget) {
            mBundle.putBoolean(IS_FROM_WIDGET, isFromWidget);
            return this;
        }

        public Builder setRenderScriptEnabled(boolean enabled) {
            mBundle.putBoolean(RENDER_SCRIPT_ENABLED, enabled);
            return this;
        }

        public Builder setForceShowMagicModeFle(boolean forceShowMagicModeFle) {
            mBundle.putBoolean(FORCE_SHOW_MAGIC_MODE_FLE, forceShowMagicModeFle);
            return this;
        }

        /**
         * Can't be combined with {@link #setForceDefaultCameraMode(boolean)}.
         */
        public Builder setForceMagicMode(boolean forceMagicMode) {
            mBundle.putBoolean(FORCE_MAGIC_MODE, forceMagicMode);
            return this;
        }

        public Builder setUseCpuAutoCapture(boolean useCpuAutoCapture) {
            mBundle.putBoolean(USE_CPU_AUTO_CAPTURE, useCpuAutoCapture);
            return this;
        }

        public Builder setShowAutoCaptureOverlay(boolean showAutoCaptureOverlay) {
            mBundle.putBoolean(SHOW_AUTO_OVERLAY, showAutoCaptureOverlay);
            return this;
        }

        public Builder setCooperationSpaceGuid(String cooperationSpaceGuid) {
            mBundle.putString(COOPERATION_SPACE_GUID, cooperationSpaceGuid);
            return this;
        }

        public Builder setGalleryResolutionModifier(float modifier) {
            // keep the modifier positive
            modifier = Math.max(Float.MIN_NORMAL, modifier);
            mBundle.putFloat(GALLERY_RESOLUTION_MODIFIER, modifier);
            return this;
        }

        /**
         * Can't be combined with {@link #setForceMagicMode(boolean)}.
         */
        public Builder setForceDefaultCameraMode(boolean forceDefaultCameraMode) {
            mBundle.putBoolean(FORCE_DEFAULT_CAMERA_MODE, forceDefaultCameraMode);
            return this;
        }

        /**
         * This forces the {@link MagicCameraActivity} to come up, even if auto capture isn't supported
         * on the device.
         */
        public Builder setForceFullCamera(boolean forceFullCamera) {
            mBundle.putBoolean(FORCE_FULL_CAMERA, forceFullCamera);
            return this;
        }

        /**
         * Totally independent to {@link #setForceDefaultCameraMode(boolean)}. This
         * forces the {@link MagicCameraSimpleActivity} to come up.
         */
        public Builder setForceSimpleCamera(boolean forceSimpleCamera) {
            mBundle.putBoolean(FORCE_SIMPLE_CAMERA, forceSimpleCamera);
            return this;
        }

        public Builder setForceScanBusinessCard(boolean forceBusinessCard) {
            mBundle.putBoolean(FORCE_SCAN_BUSINESS_CARD, forceBusinessCard);
            return this;
        }

        public Builder setNoteSize(long noteSize) {
            mBundle.putLong(NOTE_SIZE, noteSize);
            return this;
        }

        public Builder setNotebookMetaData(@Nullable NotebookMetaData metaData) {
            // NotebookMetaData decides the keys and the storage; getNotebookMetaData reads them
            // back from the same bundle.
            NotebookMetaData.putInBundle(mBundle, metaData);
            return this;
        }

        public Builder setForceStartNewNoteIntent(boolean forceStartNewNoteIntent) {
            mBundle.putBoolean(FORCE_START_NEW_NOTE_INTENT, forceStartNewNoteIntent);
            return this;
        }

        public Builder setNoteGuid(String noteGuid) {
            mBundle.putString(NOTE_GUID, noteGuid);
            return this;
        }

        public MagicIntent build() {
            MagicIntent magicIntent = new MagicIntent(mBundle);
            // This conflict is checked only here; building with both flags set throws instead of
            // returning an intent.
            if (magicIntent.isForceMagicMode() && magicIntent.isForceDefaultCameraMode()) {
                throw new IllegalArgumentException("Can't force magic mode and default camera mode together");
            }
            return magicIntent;
        }
    }

    /** Bundle with all the input data. */
    private final Bundle mBundle;

    private MagicIntent(Bundle bundle) {
        // A null bundle, from wrap() on an intent without extras or from an empty parcel, becomes
        // empty so that the getters never see null.
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public ArrayList<PageCamSmartTag> getStaticStickers() {
        return mBundle.getParcelableArrayList(STATIC_STICKERS);
    }

    public ArrayList<String> getTags() {
        return mBundle.getStringArrayList(TAG_LIST);
    }

    public boolean isSimulateSlowCache() {
        return mBundle.getBoolean(SIMULATE_SLOW_CACHE, false);
    }

    public boolean isLogRawQuad() {
        return mBundle.getBoolean(LOG_RAW_QUAD, false);
    }

    public boolean isAskForLocationPermission() {
        // The following options default to true when unset: this one, delete business card,
        // RenderScript, the auto-capture overlay and CPU auto capture. The other booleans default
        // to false.
        return mBundle.getBoolean(ASK_FOR_LOCATION_PERMISSION, true);
    }

    public boolean isDeleteSuccessfulBusinessCard() {
        return mBundle.getBoolean(DELETE_SUCCESSFUL_BUSINESS_CARD, true);
    }

    public int[] getTestImageIds() {
        ArrayList<Integer> testImages = mBundle.getIntegerArrayList(TEST_IMAGE_IDS);
        // A missing or empty list gives an empty array rather than null.
        if (testImages == null || testImages.isEmpty()) {
            return new int[0];
        }

        int[] ints = new int[testImages.size()];
        // Walks the list backwards but writes each value at its own index, so the array keeps the
        // list order; each Integer is unboxed.
        for (int i = testImages.size() - 1; i >= 0; i--) {
            ints[i] = testImages.get(i);
        }
        return ints;
    }

    public boolean isForcePageCamTask() {
        return mBundle.getBoolean(FORCE_PAGE_CAM_TASK, false);
    }

    public boolean isFromWidget() {
        return mBundle.getBoolean(IS_FROM_WIDGET, false);
    }

    public boolean isRenderScriptEnabled() { return mBundle.getBoolean(RENDER_SCRIPT_ENABLED, true); }

    public boolean isForceShowMagicModeFle() {
        return mBundle.getBoolean(FORCE_SHOW_MAGIC_MODE_FLE, false);
    }

    public boolean isForceMagicMode() {
        return mBundle.getBoolean(FORCE_MAGIC_MODE, false);
    }

    public boolean isShowAutoCaptureOverlay () {
        return mBundle.getBoolean(SHOW_AUTO_OVERLAY, true);
    }

    public boolean isUseCpuAutoCapture() {
        return mBundle.getBoolean(USE_CPU_AUTO_CAPTURE, true);
    }

    public String getCooperationSpaceGuid() {
        // Unset means null; the same holds for the note guid.
        return mBundle.getString(COOPERATION_SPACE_GUID, null);
    }

    public float getGalleryResolutionModifier() {
        return mBundle.getFloat(GALLERY_RESOLUTION_MODIFIER, 1.0f);
    }

    public boolean isForceDefaultCameraMode() {
        return mBundle.getBoolean(FORCE_DEFAULT_CAMERA_MODE, false);
    }

    public boolean isForceFullCamera() {
        return mBundle.getBoolean(FORCE_FULL_CAMERA, false);
    }

    public boolean isForceSimpleCamera() {
        return mBundle.getBoolean(FORCE_SIMPLE_CAMERA, false);
    }

    public long getNoteSize() {
        // An unset note size reads as 0.
        return mBundle.getLong(NOTE_SIZE, 0L);
    }

    public NotebookMetaData getNotebookMetaData() {
        return NotebookMetaData.fromBundle(mBundle);
    }

    public boolean isForceScanBusinessCard() {
        return mBundle.getBoolean(FORCE_SCAN_BUSINESS_CARD, false);
    }

    public boolean isFromOCR(){
        return mBundle.getBoolean(EXTRA_FROM_OCR,false);
    }

    public boolean isForceStartNewNoteIntent() {
        return mBundle.getBoolean(FORCE_START_NEW_NOTE_INTENT, false);
    }

    public String getNoteGuid() {
        return mBundle.getString(NOTE_GUID, null);
    }

    // region Parcelable

    public static final Parcelable.Creator<MagicIntent> CREATOR = new Parcelable.Creator<MagicIntent>() {
        @Override
        public MagicIntent createFromParcel(Parcel in) {
            // Uses the class loader of this Creator's class, which the bundle needs to rebuild
            // parcelable values such as the static stickers.
            return new MagicIntent(in.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicIntent[] newArray(int size) {
            return new MagicIntent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole bundle is written, so a parcel round trip keeps every option, including ones
        // the Builder does not set.
        dest.writeBundle(mBundle);
    }

    // endregion
}
