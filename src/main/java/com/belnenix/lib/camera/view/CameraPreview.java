/*
 * Drives the front camera through the legacy Camera API. start opens the camera, picks a preview
 * size, sets the display turn and registers for frames. The preview itself runs only once both the
 * camera is open and the surface exists, whichever of start and surfaceCreated comes second. Each
 * preview frame is wrapped with its size, the sensor orientation and a view scale, then queued
 * through CameraView for the detection thread. stop and surfaceDestroyed stop the preview, but
 * only stop releases the camera.
 */
package com.belnenix.lib.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.belnenix.lib.util.AWLogger;

import java.io.IOException;
import java.util.List;

/**
 * Front-camera preview of the face check: shows the camera on its surface and queues each preview
 * frame for the detector.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends CameraView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int WANTED_WIDTH = 640;
    private static final int WANTED_HEIGHT = 480;

    private Camera camera;
    private int cameraOrientation;
    private int previewWidth;
    private int previewHeight;
    /**
     * Set and cleared by the surface callbacks and read by start, all under this object's lock, so
     * the preview is never started on a missing surface.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public synchronized void start() {
        // Makes a second start a no-op while the camera is open; only stop clears the field.
        if (camera != null) {
            return;
        }
        int cameraId = frontCameraId();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Kept for every frame and for the display turn. A sensor at 270 gives a display turn of
        // (360 - 270) % 360 = 90, and a sensor at 0 gives 0.
        cameraOrientation = info.orientation;
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes());
        // Null only when the camera lists no sizes. In that case the camera's own current size, or
        // 640x480 if it reports none, is used for the frame dimensions.
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            previewWidth = size.width;
            previewHeight = size.height;
        } else {
            Camera.Size current = parameters.getPreviewSize();
            previewWidth = current == null ? WANTED_WIDTH : current.width;
            previewHeight = current == null ? WANTED_HEIGHT : current.height;
        }
        // Front image mirrored, portrait screen: the display turns the opposite way of the sensor.
        camera.setDisplayOrientation((360 - cameraOrientation % 360) % 360);
        camera.setPreviewCallback(this);
        // When the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        // The frame callback is removed before stopping and releasing, so no frame arrives for a
        // released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) {
            return;
        }
        // Portrait: the frame's height runs across the view's width.
        float scale = previewHeight == 0 ? 1f : getWidth() / (float) previewHeight;
        // With a 720-pixel-wide view and a 640x480 preview, scale is 720 / 480 = 1.5. A zero
        // height, before start has set it, gives 1.
        offerFrame(new VideoFrame(data, previewWidth, previewHeight, cameraOrientation, scale));
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; when the surface comes back, surfaceCreated starts the preview
        // again.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            AWLogger.e("startPreview: " + e.getMessage());
        }
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        // Reached when no camera faces front, including when the device reports none; camera 0 is
        // then used.
        return 0;
    }

    /** The 640x480 size when offered, otherwise the supported size closest to it in area. */
    private static Camera.Size chooseSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long wantedArea = (long) WANTED_WIDTH * WANTED_HEIGHT;
        for (Camera.Size size : sizes) {
            // Strict less-than keeps the first of equal candidates. For 640x480 = 307200, an
            // 800x600 size (difference 172800) beats 352x288 (difference 205824). An exact 640x480
            // has difference 0 and is chosen outright. An empty list gives null.
            if (best == null || Math.abs((long) size.width * size.height - wantedArea)
                    < Math.abs((long) best.width * best.height - wantedArea)) {
                best = size;
            }
        }
        return best;
    }
}
