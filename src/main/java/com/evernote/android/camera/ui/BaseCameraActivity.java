/*
 * Acts as the base activity for camera screens: it makes sure the CameraHolder singleton exists
 * before the activity is created, inflates the layout, and then hands lifecycle, saved state,
 * permission results and configuration changes on to a CameraAdapter. Subclasses can swap the
 * layout, the adapter and the view lookup through overridable hooks. On a configuration change it
 * either rebuilds the UI between two adapter callbacks or keeps the layout and transforms the
 * preview once the texture view's shape has flipped.
 */
package com.evernote.android.camera.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

public abstract class BaseCameraActivity extends AppCompatActivity {

    public CameraHolder mCameraHolder;
    public CameraAdapter mCameraAdapter;
    public AutoFitTextureView mTextureView;

    /**
     * The holder may not exist yet here; onCreate then initializes it and fills the field.
     */
    public BaseCameraActivity() {
        super();

        if (CameraHolder.isInitialized()) {
            mCameraHolder = CameraHolder.getInstance();
        }
    }

    public CameraAdapter getCameraAdapter() {
        return mCameraAdapter;
    }

    public AutoFitTextureView getTextureView() {
        return mTextureView;
    }

    /**
     * Returning true makes onConfigurationChanged inflate the layout again instead of only
     * transforming the preview.
     */
    public boolean updateUiOnConfigurationChange() {
        return false;
    }

    /**
     * Called once in onCreate, after the content view is set.
     */
    public CameraAdapter createCameraAdapter() {
        return new CameraAdapter(this);
    }

    @LayoutRes
    public int getContentView() {
        return R.layout.cam_activity_camera;
    }

    /**
     * The layout must contain textureView_camera, since onConfigurationChanged reads the texture
     * view's size when the UI is not rebuilt.
     */
    public void onCreateView(View rootView) {
        mTextureView = rootView.findViewById(R.id.textureView_camera);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialization must come before getInstance below.
        if (!CameraHolder.isInitialized()) {
            CameraHolder.initialize(this);
        }

        if (mCameraHolder == null) {
            mCameraHolder = CameraHolder.getInstance();
        }

        super.onCreate(savedInstanceState);

        setContentView(getContentView());

        mCameraAdapter = createCameraAdapter();
        // The adapter is created and started before onCreateView looks up the texture view.
        mCameraAdapter.onCreate(findViewById(android.R.id.content), savedInstanceState);

        onCreateView(findViewById(android.R.id.content));
    }

    @Override
    public void onPause() {
        // The adapter pauses before the activity and resumes after it, so its work lies inside the
        // activity's resumed span; onStart and onStop follow the same order.
        mCameraAdapter.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mCameraAdapter.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        mCameraAdapter.onStart();
    }

    @Override
    public void onStop() {
        mCameraAdapter.onStop();

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mCameraAdapter.onSavedInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionManager receives the result first, before the adapter is told about a granted
        // camera permission.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionManager.instance().permissionGranted(Permission.CAMERA, permissions, grantResults) == PermissionManager.GrantResult.GRANTED) {
            mCameraAdapter.onCameraPermissionGranted();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (updateUiOnConfigurationChange()) {
            // The adapter is notified before the new layout replaces the old views and again once
            // the new root view exists.
            mCameraAdapter.onConfigurationChangedBeforeUpdateUi();

            setContentView(getContentView());

            onCreateView(findViewById(android.R.id.content));

            mCameraAdapter.onConfigurationChangedAfterUpdateUi(findViewById(android.R.id.content));

        } else {
            // The size before the change is captured so the listener can tell when layout has
            // swapped the orientation.
            int width = mTextureView.getWidth();
            int height = mTextureView.getHeight();

            mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Fires only when the aspect flips, for example 1920x1080 before and 1080x1920
                    // after; a square view matches neither case. The listener then removes itself
                    // so the preview is transformed once.
                    if ((width > height && mTextureView.getWidth() < mTextureView.getHeight()) ||
                            (width < height && mTextureView.getWidth() > mTextureView.getHeight())) {

                        mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mCameraHolder.transformPreview();
                    }
                }
            });
        }
    }
}
