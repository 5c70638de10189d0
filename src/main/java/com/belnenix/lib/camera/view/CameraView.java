/*
 * Base of the camera surface. Frames pass from the camera thread to the detection thread through a
 * blocking queue that keeps at most two frames, dropping the oldest when a new one arrives. The
 * detector polls with a short wait and stops when it takes the end frame that finish queues. The
 * last face box is held in a volatile field so a box set on one thread is read on another.
 */
package com.belnenix.lib.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.belnenix.lib.engine.FaceEngine;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Camera surface that hands its preview frames to the detection thread. Only the newest frames are
 * kept (the detector skips frames it cannot keep up with); {@link #finish()} queues an end frame
 * that stops the detection loop.
 */
public abstract class CameraView extends SurfaceView {

    /**
     * Two frames caps the detector's lag at two frames behind the camera.
     */
    private static final int MAX_QUEUED_FRAMES = 2;
    /**
     * A null result after this wait lets the detection loop check other state instead of blocking
     * forever.
     */
    private static final long FRAME_WAIT_MILLIS = 100;

    private final LinkedBlockingQueue<VideoFrame> frames = new LinkedBlockingQueue<>();
    /** Last face box the engine reported (x, y, width, height in frame pixels). */
    protected volatile float[] rectInfo = new float[4];

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The face engine's start-up check, as JSON {"code", "msg"}; code 0 means ready. */
    public static String getInitResult() {
        return FaceEngine.getInitResult();
    }

    /** Opens the camera and starts delivering frames. */
    public abstract void start();

    /** Stops the preview and releases the camera. */
    public abstract void stop();

    /** Ends the frame stream: the next {@link #getVideoFrame()} returns an end frame. */
    public void finish() {
        // Clearing first makes the end frame the very next one taken, rather than one behind stale
        // frames.
        frames.clear();
        frames.offer(VideoFrame.end());
    }

    /** The oldest queued frame, waiting up to 100 ms; null when none arrived. */
    public VideoFrame getVideoFrame() throws InterruptedException {
        // Returns null when nothing arrives within the wait, so callers must handle null before
        // calling isEnd.
        return frames.poll(FRAME_WAIT_MILLIS, TimeUnit.MILLISECONDS);
    }

    public void setRectInfo(float[] rect) {
        // Swaps the whole array reference; the volatile field makes the new array visible to the
        // drawing thread.
        rectInfo = rect;
    }

    public void clearBuffers() {
        frames.clear();
    }

    /** Queues a preview frame, dropping the oldest ones beyond the queue size. */
    protected void offerFrame(VideoFrame frame) {
        // With a limit of 2 and two frames queued, one poll leaves 1 and the offer brings the
        // queue back to 2.
        while (frames.size() >= MAX_QUEUED_FRAMES) {
            frames.poll();
        }
        frames.offer(frame);
    }

    /** One NV21 preview frame. */
    public static final class VideoFrame {
        private final byte[] data;
        private final int width;
        private final int height;
        private final int orientation;
        private final float scale;
        private final boolean end;

        /**
         * Frames built here are never end frames; only end() sets that flag.
         */
        public VideoFrame(byte[] data, int width, int height, int orientation, float scale) {
            this(data, width, height, orientation, scale, false);
        }

        private VideoFrame(byte[] data, int width, int height, int orientation, float scale, boolean end) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.scale = scale;
            this.end = end;
        }

        static VideoFrame end() {
            // Carries no data and zero size, so a consumer must check isEnd before using getData.
            return new VideoFrame(null, 0, 0, 0, 1f, true);
        }

        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** Clockwise rotation of the camera image, in degrees. */
        public int getOrientation() {
            return orientation;
        }

        /** View pixels per frame pixel. */
        public float getScale() {
            return scale;
        }

        public boolean isEnd() {
            return end;
        }
    }
}
