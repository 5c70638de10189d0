/*
 * Binds the camera to this fragment's lifecycle by forwarding each callback to a CameraAdapter,
 * which onCreate builds through the overridable createCameraAdapter(). The fragment is retained,
 * so the adapter outlives configuration changes, and each later onAttach hands it the new
 * activity. onAttach also makes sure the shared CameraHolder exists before anything uses it. The
 * inflated layout is passed to the adapter in onViewCreated. Start and resume reach the adapter
 * after super, while pause and stop reach it before super.
 */
package com.evernote.android.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

/**
 * @see CameraAdapter
 */
public class BaseCameraFragment extends Fragment {

    public Activity mActivity;
    public CameraHolder mCameraHolder;
    public CameraAdapter mCameraAdapter;

    public BaseCameraFragment() {
        // Retaining means onCreate runs once per fragment instance, so the same adapter, with its
        // camera state, survives activity recreation.
        setRetainInstance(true);

        // When the holder is not yet initialized the field stays null, and onAttach initializes
        // the holder and fills it.
        if (CameraHolder.isInitialized()) {
            mCameraHolder = CameraHolder.getInstance();
        }
    }

    @NonNull
    public CameraAdapter createCameraAdapter() {
        // onAttach runs before onCreate, so mActivity already holds the attached activity here.
        return new CameraAdapter(mActivity);
    }

    @Override
    public void onAttach(Context context) {
        if (!CameraHolder.isInitialized()) {
            CameraHolder.initialize(context);
        }

        if (mCameraHolder == null) {
            mCameraHolder = CameraHolder.getInstance();
        }

        super.onAttach(context);

        // The cast requires the host context to be an Activity. On the first attach the adapter is
        // still null because onCreate has not run yet, so only a reattach reaches the adapter.
        mActivity = (Activity) context;
        if (mCameraAdapter != null) {
            mCameraAdapter.onAttach(mActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraAdapter = createCameraAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cam_activity_camera, container, false);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        mCameraAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a CAMERA grant reaches the adapter; after a denial its pending flag stays set.
        if (PermissionManager.instance().permissionGranted(Permission.CAMERA, permissions, grantResults) == PermissionManager.GrantResult.GRANTED) {
            mCameraAdapter.onCameraPermissionGranted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraAdapter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCameraAdapter.onSavedInstanceState(outState);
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The adapter looks up its texture view in this inflated layout, so the layout must
        // contain textureView_camera.
        mCameraAdapter.onCreate(view, savedInstanceState);
    }
}
