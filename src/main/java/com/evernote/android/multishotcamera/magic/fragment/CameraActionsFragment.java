/*
 * Draws the camera controls over the preview and turns touches and clicks into camera actions.
 * Touches on the actions container go one of two ways. Multi-finger touches in MANUAL or SELFIE go
 * to a zoom controller. All other touches go to a tap detector that tries tap focus and otherwise
 * shows the capture button. State changes from the activity set whether the capture button is
 * shown and enabled, and which mode icon is drawn. The flash button cycles through the supported
 * modes, and its icon follows camera settings callbacks. The album button opens a picker activity,
 * and the first picked path is posted on the event bus.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.CameraAdapter;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ZoomController;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.data.ScanCardData;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.AutoFocusView;
import com.evernote.android.multishotcamera.magic.ui.SplashScreenView;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionFileUtil;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.rx.RxEventBus;
import com.obnevio.album.bean.AlbumFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Base action fragment for Magic activity. This class contains common stuffs such as
 * input from users, which can be used in different action fragments.
 *
 */
public class CameraActionsFragment extends BaseMagicFragment {

    public static final String TAG = "CameraActionsFragment";

    /**
     * Bundle key under which onSaveInstanceState stores mMagicModeEnabled; onCreate reads it back
     * with true as the default when the key is absent.
     */
    private static final String MAGIC_MODE_ENABLED = "MAGIC_MODE_ENABLED";
    
    private ImageView mCloseImage;

    private ImageView mCaptureButton;

    private ImageView mTextViewFlash;

    private TextView mTextViewAlbum;

    private ImageView mTextViewMagicMode;

    private AutoFocusView mAutoFocusView;

    /**
     * The user's automatic/manual choice; it only yields MAGIC state together with the back
     * camera, see canStartMagicMode.
     */
    private boolean mMagicModeEnabled;

    /**
     * Set after the focus callback is handed to the camera adapter, so autoFocus registers it on
     * first use only.
     */
    private boolean mSetPreference;

    /**
     * Created lazily on the first multi-finger touch in MANUAL or SELFIE; until then it is null,
     * which is why the MAGIC case checks it before resetting zoom.
     */
    private ZoomController mZoomController;

    private GestureDetector mTapGestureDetector;

    /**
     * Main-looper handler used for the delayed hide of the capture button and for posting flash
     * icon updates, so those view changes run on the main thread whatever thread called
     * updateFlashText.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final GestureDetector.OnGestureListener mTapOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // autoFocus returns false only when the state is neither SELFIE nor MANUAL and the
            // activity can start auto capture; then no focus runs, and in MAGIC the capture button
            // is shown with a delayed hide instead.
            if (!autoFocus(e.getX(), e.getY())) {
                // no auto focus
                if (mState == State.MAGIC) {
                    showCaptureButton(true);
                }
            }
            return true;
        }
    };

    private SplashScreenView mSplashScreenView;

    private final View.OnTouchListener mPreviewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Pinch zoom applies only in MANUAL or SELFIE; in MAGIC and other states multi-finger
            // events fall through to the tap detector.
            if (motionEvent.getPointerCount() > 1 && (mState == State.MANUAL || mState == State.SELFIE)) {
                if (mZoomController == null) {
                    mZoomController = new ZoomController(mActivity);
                }
                mZoomController.processTouchEvent(motionEvent);
                // Returning true keeps the container receiving the rest of the gesture.
                return true;
            }
            if (mTapGestureDetector == null) {
                mTapGestureDetector = new GestureDetector(mActivity, mTapOnGestureListener);
            }
            mTapGestureDetector.onTouchEvent(motionEvent);
            return true;
        }
    };

    /**
     * Forwards the adapter's focus events to the on-screen focus indicator; it is registered
     * lazily by autoFocus, so no indicator updates arrive before the first tap.
     */
    private final CameraAdapter.FocusTouchCallback mFocusTouchCallback = new CameraAdapter.FocusTouchCallback() {

        @Override
        public void onTouch(float x, float y, int width, int height) {
            mAutoFocusView.onTouch(x, y);
        }

        @Override
        public void onFocus(boolean focused, boolean hint) {
            mAutoFocusView.onFocus(focused);
        }

        @Override
        public void onCancelFocus() {
            // A cancelled focus is drawn the same way as a failed focus.
            onFocus(false, true);
        }
    };

    /**
     * Posted by showCaptureButton(true) with a 3000 delay; each re-show removes it first, so at
     * most one hide is pending.
     */
    private final Runnable mHideCaptureButton = new Runnable() {
        @Override
        public void run() {
            hideCaptureButton();
        }
    };

    /**
     * Static, so one toast is shared by all instances; showToast cancels it before making a new
     * one, which lets quick repeated toggles replace the message rather than queue it.
     */
    private static Toast toast;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picker results are ignored, so the data extras are read only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 7355 is the request code launchGallery passes to startActivityForResult.
        if (requestCode == 7355) {
            addImagesFromAlbum(data);
        }
    }


    @Override
    public void onCameraSettingsChange(@NonNull CameraSettings.Change change) {
        // Only flash changes affect this fragment; the new value is passed on so the icon shows it
        // without re-reading the settings.
        if (change.hasKey(CameraSettings.FLASH_MODE_KEY)) {
            updateFlashText(change.getNewValues().getFlashMode());
        }
    }

    public void onCaptureLongPressed(@RawRes int resId) {
        mActivity.onCaptureLongPressed(resId);
    }

    public void onCapturePressed() {
        mActivity.onCapturePressed(true, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precedence is saved state first; otherwise the intent's force-magic flag, then its
        // force-default-camera flag, then the stored WAS_MAGIC_MODE preference defaulting to true.
        // mActivity is already set by onAttach at this point.
        if (savedInstanceState != null) {
            mMagicModeEnabled = savedInstanceState.getBoolean(MAGIC_MODE_ENABLED, true);
        } else {
            MagicIntent magicIntent = mActivity.getMagicIntent();
            if (magicIntent.isForceMagicMode()) {
                mMagicModeEnabled = true;
            } else if (magicIntent.isForceDefaultCameraMode()) {
                mMagicModeEnabled = false;
            } else {
                mMagicModeEnabled = MagicPref.getBoolean(mActivity, "WAS_MAGIC_MODE", true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_camera_actions, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing the field makes the null checks in the show, hide and enable helpers skip work
        // when state callbacks arrive after the view is gone.
        mCaptureButton = null;
        super.onDestroyView();
    }

    @Override
    public void onPreviewHidden(boolean hide) {
        // reset capture button
        if (!hide && mCaptureButton != null) {
            // only do it if auto capture is not running
            if (mState == State.SELFIE || mState == State.MANUAL || !mActivity.isAutoCaptureEnabled()) {
                // The button is restored only when the preview becomes visible; in MAGIC with auto
                // capture enabled it stays as it is.
                showCaptureButton();
            }
        }
    }


    @Override
    public void onPreviewStartedUi() {
        // Passing null makes updateFlashText read the current flash mode from the settings now
        // that the preview runs.
        updateFlashText(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(MAGIC_MODE_ENABLED, mMagicModeEnabled);
    }

    @Override
    public void onStateChangeExtension(State state, State previousState) {
        switch (state) {
            case MAGIC:
                showCaptureButton(false);
                setCaptureButtonEnabled(true);

                // reset zoom
                if (mZoomController != null) {
                    // Brings zoom back to factor 1.0 when entering MAGIC, since pinch zoom is
                    // unavailable there to undo it.
                    mZoomController.animateZoom(1.0f, 300);
                }

                updateModeText();
                break;

            case SELFIE:
                showCaptureButton(false);
                setCaptureButtonEnabled(true);
                updateModeText();
                break;

            case MANUAL:
                showCaptureButton(false);
                setCaptureButtonEnabled(true);
                updateModeText();
                break;

            case CAPTURING_USER:
                setCaptureButtonEnabled(false);
                // In CAPTURING_USER the button is disabled; coming from MAGIC it is also shown
                // with a delayed hide, so it disappears again if auto capture can start.
                if (previousState == State.MAGIC) {
                    showCaptureButton(true);
                }
                break;

            case CAPTURING_MAGIC:
                setCaptureButtonEnabled(false);
                break;

            default:
                break;
        }

        // Runs after every case: while isFullscreenFleShowing reports true the capture button is
        // hidden, overriding any show above.
        if (mActivity != null && mActivity.isFullscreenFleShowing()) {
            hideCaptureButton();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The container receives preview touches for zoom and tap focus.
        view.findViewById(R.id.amsc_camera_actions_container).setOnTouchListener(mPreviewOnTouchListener);

        // The splash view is looked up in the activity's layout, not in this fragment's view.
        mSplashScreenView = mActivity.findViewById(R.id.amsc_splash);
        mCaptureButton = view.findViewById(R.id.amsc_capture_button);
        mCloseImage = view.findViewById(R.id.amsc_settings_close);
        mTextViewFlash = view.findViewById(R.id.amsc_settings_flash);
        mTextViewMagicMode = view.findViewById(R.id.amsc_settings_magic_mode);
        mAutoFocusView = view.findViewById(R.id.amsc_autoFocusView);


        mTextViewAlbum = view.findViewById(R.id.amsc_btn_album);
        mTextViewAlbum.setVisibility(View.VISIBLE);

        updateFlashText(null);
        updateModeText();

        // One listener serves all buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = view1 -> {
            int id = view1.getId();
            if (id == R.id.amsc_capture_button) {
                onCapturePressed();
            } else if (id == R.id.amsc_settings_close) {
                requireActivity().finish();
            } else if (id == R.id.amsc_settings_flash) {
                changeFlashMode();
            } else if (id == R.id.amsc_settings_magic_mode) {
                // The state change happens first; the toast then reports the new mode.
                setMagicModeEnabled(!mMagicModeEnabled);
                String toastMsg = getString(mMagicModeEnabled ? R.string.amsc_automatic_mode : R.string.amsc_manual_mode);
                showToast(mActivity, toastMsg, Toast.LENGTH_SHORT);
            } else if (id == R.id.amsc_btn_album) {
                launchGallery();
            }
        };

        mCaptureButton.setOnClickListener(onClickListener);
        mCloseImage.setOnClickListener(onClickListener);
        mTextViewFlash.setOnClickListener(onClickListener);
        mTextViewMagicMode.setOnClickListener(onClickListener);
        mTextViewAlbum.setOnClickListener(onClickListener);


        final int[] testImageIds = mActivity.getMagicIntent().getTestImageIds();
        // The long-press test capture is attached only when the intent supplies test image ids and
        // the build reports itself as internal.
        if (testImageIds.length > 0 && ReleaseType.CURRENT.isInternalBuild()) {
            mCaptureButton.setOnLongClickListener(new View.OnLongClickListener() {

                private int mIndex;

                @Override
                public boolean onLongClick(View v) {
                    int id = testImageIds[mIndex];
                    // The index wraps around; for example with three ids, successive long presses
                    // send ids at positions 0, 1, 2, 0 and so on.
                    mIndex = (mIndex + 1) % testImageIds.length;

                    onCaptureLongPressed(id);
                    return true;
                }
            });
        }
    }

    /**
     * Enables or disables the magic mode of this Magic Scan activity.
     *
     * @param enabled True if Magic Mode needs to be enabled
     */
    public void setMagicModeEnabled(boolean enabled) {
        mMagicModeEnabled = enabled;

        // switch to magic mode or manual mode
        State newState = canStartMagicMode() ? State.MAGIC : State.MANUAL;
        mActivity.changeState(newState);

        updateModeText();
    }

    /**
     * Returns true if the Magic mode feature is enabled, false otherwise.
     */
    public boolean canStartMagicMode() {
        return mMagicModeEnabled && mCameraHolder.getCameraType() == CameraHolder.CameraType.BACK;
    }

    /**
     * Switches between all flash modes on and off if available (or none at all if device does not support
     * any other flash mode).
     */
    private void changeFlashMode() {
        CameraSettings settings = mCameraHolder.getCameraSettings();
        // Flash clicks are ignored until the preview has started and settings exist.
        if (!isPreviewStarted() || settings == null) {
            return;
        }

        CameraSettings.FlashMode flashMode = settings.getFlashMode();
        CameraSettings.FlashMode newFlashMode = null;
        // Cycles OFF to AUTO to TORCH to OFF, trying the next mode after an unsupported one. When
        // both candidates are unsupported, or the current mode is any other value such as RED_EYE,
        // newFlashMode stays null and nothing changes.
        switch (flashMode) {
            case OFF:
                newFlashMode = CameraSettings.FlashMode.AUTO;
                if (!settings.isFlashModeSupported(newFlashMode)) {
                    newFlashMode = CameraSettings.FlashMode.TORCH;
                    if (!settings.isFlashModeSupported(newFlashMode)) {
                        newFlashMode = null;
                    }
                }
                break;

            case AUTO:
                newFlashMode = CameraSettings.FlashMode.TORCH;
                if (!settings.isFlashModeSupported(newFlashMode)) {
                    newFlashMode = CameraSettings.FlashMode.OFF;
                    if (!settings.isFlashModeSupported(newFlashMode)) {
                        newFlashMode = null;
                    }
                }
                break;

            case TORCH:
                newFlashMode = CameraSettings.FlashMode.OFF;
                if (!settings.isFlashModeSupported(newFlashMode)) {
                    newFlashMode = CameraSettings.FlashMode.AUTO;
                    if (!settings.isFlashModeSupported(newFlashMode)) {
                        newFlashMode = null;
                    }
                }
                break;
        }

        if (newFlashMode != null) {
            // Applying the edit leads to onCameraSettingsChange, which updates the icon.
            settings.edit().setFlashMode(newFlashMode).apply();
        }
    }

    /**
     * Starts auto focus at the given point (x/y are based on the preview surface view).
     * Decides if the auto focus was successful and implements the behavior for the Selfie and Manual modes.
     */
    private boolean autoFocus(float x, float y) {
        if (!mSetPreference) {
            mCameraAdapter.setFocusTouchCallback(mFocusTouchCallback);
            mSetPreference = true;
        }

        // Outside SELFIE and MANUAL, when the activity can start auto capture, tap focus is
        // skipped and false is returned.
        if (mState != State.SELFIE && mState != State.MANUAL) {
            if (mActivity.canStartAutoCapture()) {
                return false;
            }
        }
        // The view size is passed so the adapter can map the touch point onto the preview.
        mCameraAdapter.processTouchEvent(x, y, mTextureView.getWidth(), mTextureView.getHeight());
        return true;
    }

    /**
     * Starts auto focus at the center of the preview.
     */
    public boolean autoFocus() {
        // Integer halves of the view size; for example a 1080 by 1920 view focuses at 540, 960.
        return autoFocus(mTextureView.getWidth() / 2, mTextureView.getHeight() / 2);
    }

    private void setCaptureButtonEnabled(boolean enabled) {
        if (mCaptureButton != null) {
            mCaptureButton.setEnabled(enabled);
        } else {
            Logger.e("setCaptureButtonEnabled - mCaptureButton is null");
        }
    }

    private void showCaptureButton() {
        if (mCaptureButton != null) {
            mCaptureButton.setVisibility(View.VISIBLE);
        } else {
            Logger.e("showCaptureButton - mCaptureButton is null");
        }
    }

    private void hideCaptureButton() {
        if (mCaptureButton != null) {
            mCaptureButton.setVisibility(View.GONE);
        } else {
            Logger.e("hideCaptureButton - mCaptureButton is null");
        }
    }

    private void showCaptureButton(boolean delayedHide) {
        showCaptureButton();

        // make sure we don't start a pending Runnable multiple times
        mHandler.removeCallbacks(mHideCaptureButton);

        // hide button later
        if (delayedHide && mActivity != null && mActivity.canStartAutoCapture()) {
            mHandler.postDelayed(mHideCaptureButton, 3000);
        }
    }

    private static void showToast(Context context, String toastMsg, int toastTime) {
        // cancel previous toast
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, toastMsg, toastTime);
        // Portrait places the toast at the top, 32 dp down; landscape places it at the start edge,
        // 64 dp in.
        if (DisplayUtil.isDisplayPortrait(context)) {
            // position toast at top
            int yOffset = ViewUtil.dpToPixels(context, 32);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        } else {
            // position toast left
            int xOffset = ViewUtil.dpToPixels(context, 64);
            toast.setGravity(Gravity.START | Gravity.CENTER_VERTICAL, xOffset, 0);
        }
        toast.show();
    }

    /**
     * Updates the flash button icon.
     *
     * @param flashMode Current flash mode. If null, current flash mode is used internally.
     */
    private void updateFlashText(final CameraSettings.FlashMode flashMode) {
        final CameraSettings settings = mCameraHolder.getCameraSettings();
        if (settings == null) {
            return;
        }

        final List<CameraSettings.FlashMode> supportedFlashModes = settings.getSupportedFlashModes();
        // Both values are read now and captured by the posted Runnable, so it uses the mode at
        // call time.
        final CameraSettings.FlashMode finalFlashMode = flashMode == null ? settings.getFlashMode() : flashMode;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With fewer than two supported modes there is nothing to switch, so the button
                // becomes invisible while keeping its layout space.
                if (finalFlashMode == null || supportedFlashModes == null || supportedFlashModes.size() < 2) {
                    mTextViewFlash.setVisibility(View.INVISIBLE);
                    return;
                }

                mTextViewFlash.setVisibility(View.VISIBLE);
                switch (finalFlashMode) {
                    case OFF:
                    // OFF and any mode not listed below get the off icon.
                    default:
                        mTextViewFlash.setImageResource(R.drawable.amsc_vd_flash_off);
                        break;
                    case AUTO:
                    case RED_EYE:
                        mTextViewFlash.setImageResource(R.drawable.amsc_vd_flash_auto);
                        break;
                    case ALWAYS_FLASH:
                    case TORCH:
                        mTextViewFlash.setImageResource(R.drawable.amsc_vd_flash_on);
                        break;
                }
            }
        });
    }

    /**
     * Updates the magic mode button icon.
     */
    private void updateModeText() {
        if (mTextViewMagicMode == null) {
            Logger.w("updateModeText - mTextViewMagicMode is null");
            return;
        }

        // The front camera hides the mode button; a null holder is treated like the back camera.
        if (mCameraHolder != null && mCameraHolder.getCameraType() == CameraHolder.CameraType.FRONT) {
            mTextViewMagicMode.setVisibility(View.INVISIBLE);
        } else {
            // switching between auto and manual mode makes only sense for back camera
            mTextViewMagicMode.setVisibility(View.VISIBLE);
            mTextViewMagicMode.setImageResource(mMagicModeEnabled ? R.drawable.amsc_vd_mode_auto : R.drawable.amsc_vd_mode_manual);
            if (mCaptureButton != null) {
                // The capture button icon follows the mode as well, so both buttons change
                // together.
                mCaptureButton.setImageResource(mMagicModeEnabled ? R.drawable.amsc_capture_button_auto : R.drawable.amsc_capture_button);
            } else {
                Logger.e("updateModeText - mCaptureButton is null");
            }
        }
    }

    @Override
    public void onProcessingFinished() {
    }

    /**
     * Same behavior with a different layout, which must contain the same view ids that
     * onViewCreated looks up.
     */
    public static class CameraActionsSimpleFragment extends CameraActionsFragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.amsc_fragment_camera_actions_simple, container, false);
        }
    }

    private void launchGallery() {
        if (mActivity == null) {
            return;
        }
        Intent intent = new Intent();
        // The picker is asked for at most one image; only the first result is used anyway.
        intent.putExtra("EXTRA_MAX_COUNT", 1);
        // 配置一些属性
        Application app = mActivity.getApplication();
        String pks = app.getPackageName();
        // The picker is addressed by class name inside the app's own package, so it must be
        // declared in the same app.
        ComponentName componentName = new ComponentName(pks, "com.obnevio.album.ui.AlbumActivity");
        intent.setComponent(componentName);
        startActivityForResult(intent, 7355);
    }

    private boolean isStoragePermissionRequired(Intent data) {
        // Permission is needed only when storage is not granted and the utility reports that this
        // result data requires it.
        return !PermissionManager.instance().hasPermission(Permission.STORAGE)
                && PermissionFileUtil.isStoragePermissionRequired(mActivity, data, 1);
    }

    private void addImagesFromAlbum(Intent data) {
        if (data == null) {
            return;
        }

        if (isStoragePermissionRequired(data)) {
            // Permission is requested asynchronously and this result is dropped, so nothing is
            // posted for it.
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
            return;
        }

        ArrayList<AlbumFile> albumFiles = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
        Log.i("jdoe", "addImagesFromAlbum: albumFiles = " + albumFiles);
        // A missing or empty list ends here.
        if(albumFiles == null || albumFiles.size() == 0) return;

        String path = albumFiles.get(0).getPath();
        // Only the first picked path is sent, wrapped in ScanCardData, to event bus subscribers.
        RxEventBus.instance().post(new ScanCardData(path));
    }
}
