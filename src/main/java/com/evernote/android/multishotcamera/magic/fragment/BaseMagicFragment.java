package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.ui.CameraAdapter;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;

/**
 * The fragment can be added to {@link com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity}.
 */
public abstract class BaseMagicFragment extends Fragment implements BaseMagicCameraActivity.StateChangeListener, BackPressFragment {

    public MagicImageContainer mImageContainer;

    public BaseMagicCameraActivity mActivity;

    public State mState;

    public CameraHolder mCameraHolder;

    public CameraAdapter mCameraAdapter;

    public AutoFitTextureView mTextureView;

    /**
     * Forwards camera lifecycle events to the overridable hooks below. It is registered in
     * onCreate and removed in onDestroy, so the hooks fire only between those two callbacks.
     */
    private CameraLifecycleListener mLifecycleListener = new CameraLifecycleListener.CameraLifecycleAdapter() {
        @Override
        public void onCameraPreviewStarted() {
            BaseMagicFragment.this.onPreviewStarted();
        }

        @Override
        public void onCameraPreviewStartedUi() {
            BaseMagicFragment.this.onPreviewStartedUi();
        }

        @Override
        public void onCameraOpened() {
            BaseMagicFragment.this.onCameraOpened();
        }

        @Override
        public void onCameraChangeSettings(@NonNull CameraSettings.Change change) {
            BaseMagicFragment.this.onCameraSettingsChange(change);
        }
    };

    /**
     * Pulls the shared camera objects from the host activity. It runs from onAttach, onCreate and
     * onActivityCreated, so the fields are refreshed at each stage. The host must be a
     * BaseMagicCameraActivity.
     */
    private void init() {
        if (mActivity == null) {
            // Throws ClassCastException if the context is not a BaseMagicCameraActivity.
            mActivity = (BaseMagicCameraActivity) getContext();
        }

        mCameraHolder = CameraHolder.getInstance();
        mCameraAdapter = mActivity.getCameraAdapter();
        mTextureView = mActivity.getTextureView();
        mState = mActivity.getState();
        mImageContainer = MagicImageContainer.instance();
    }

    @Override
    public boolean onBackPressed() {
        // The default does not consume the back press, so the activity handles it.
        return false;
    }

    /**
     * Returns if the camera preview is hidden or not.
     */
    public boolean isPreviewHidden() {
        // With no activity attached, the preview counts as hidden.
        return mActivity == null || mActivity.isPreviewHidden();
    }

    /**
     * Returns if the camera preview is started or not.
     */
    public boolean isPreviewStarted() {
        // With no activity attached, the preview counts as not started.
        return mActivity != null && mActivity.isPreviewStarted();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before init so that init does not fall back to getContext.
        mActivity = (BaseMagicCameraActivity) context;
        init();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hook for subclasses to react to a configuration change.
     *
     * @param newConfig The new device configuration.
     */
    public void onConfigurationChangedExtension(Configuration newConfig) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mCameraHolder was already assigned by init in onAttach, which runs before onCreate.
        mCameraHolder.addLifecycleListener(mLifecycleListener);
        init();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no hook runs after destruction.
        mCameraHolder.removeLifecycleListener(mLifecycleListener);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Called when the state of the camera activity has changed.
     *
     * @param state         New state of the camera activity
     * @param previousState Old state of the camera activity.
     */
    @Override
    public final void onStateChange(State state, State previousState) {
        // The state is stored even while detached, so it is current when the fragment attaches
        // again.
        mState = state;

        if (mActivity != null) {
            // Subclass hooks run only while an activity is available to act on.
            onStateChangeExtension(state, previousState);
        }
    }

    /**
     * Same as {@link #onStateChange(State, State)}, but this callback will be called after "internal
     * initialization".
     *
     * @param state         See {@link #onStateChange(State, State)}
     * @param previousState See {@link #onStateChange(State, State)}
     */
    public void onStateChangeExtension(State state, State previousState) {
    }

    public void onProcessingFinished() {
    }

    /**
     * Called when the camera has been opened.
     */
    public void onCameraOpened() {
    }

    /**
     * Called when the camera settings have been changed.
     *
     * @param change What has been changed
     */
    public void onCameraSettingsChange(@NonNull CameraSettings.Change change) {
    }

    /**
     * Called when the preview has been started, before {@link #onPreviewStartedUi()}.
     */
    public void onPreviewStarted() {
    }

    /**
     * Called after {@link #onPreviewStarted()}, meant for UI updates.
     */
    public void onPreviewStartedUi() {
    }

    /**
     * Called when the visibility of the preview changes.
     *
     * @param hide False if preview is showing, true otherwise.
     */
    public void onPreviewHidden(boolean hide) {
    }

    /**
     * Notifies the fragment that the camera activity is exiting.
     *
     * @param data The data which will be returned to the camera activity.
     */
    public void onExit(@NonNull MagicResultIntent data) {
    }
}
