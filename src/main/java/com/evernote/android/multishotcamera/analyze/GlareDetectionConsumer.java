/*
 * Turns each frame's page-detection result into two on/off signals for a StateChangeCallback. Each
 * onNewQuad call stores the quad and the frame's glare flag in two 12-slot ring buffers. It then
 * derives a recency-weighted average of quad confidence and a count of glare frames. A signal goes
 * out only when it differs from the last value the callback accepted, and the confidence signal
 * waits until 8 seconds after construction or the latest onStart.
 */
package com.evernote.android.multishotcamera.analyze;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.PageCamLocateFeatures;
import com.evernote.android.pagecam.PageCamQuad;

public class GlareDetectionConsumer extends PageCamFrameCallback.QuadConsumer {

    private static final int MAX_FRAMES = 12;
    private static final int MIN_GLARE_FRAMES = 5;
    private static final int MIN_QUAD_CONF = 3;

    private static final long DELAY_GLARE = 0L;
    /**
     * Milliseconds after mStartTime before confidence changes are reported; with DELAY_GLARE at 0,
     * glare changes go out once any time has passed.
     */
    private static final long DELAY_CONTRAST = 8000L;

    private final PageCamQuad[] mQuads = new PageCamQuad[MAX_FRAMES];
    private final boolean[] mGlareFound = new boolean[MAX_FRAMES];

    private final StateChangeCallback mStateChangeCallback;

    private long mStartTime;
    private int mQuadIndex;
    private int mGlareIndex;

    private boolean mReportedQuadFound;
    private boolean mReportedGlareFound;

    public GlareDetectionConsumer(StateChangeCallback stateChangeCallback) {
        mStateChangeCallback = stateChangeCallback;
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Unfilled slots count as false, so glare needs at least 5 flagged frames among the last 12.
     */
    private boolean getGlareDetection() {
        boolean returnValue = false;

        int framesFound = 0;
        int i = 0;
        while (i < mGlareFound.length) {
            if (mGlareFound[i]) {
                framesFound++;
            }

            i++;
        }

        if (framesFound >= MIN_GLARE_FRAMES) {
            returnValue = true;
        }

        return returnValue;
    }

    private float getQuadConfidence() {
        float runningConfidence = 0;
        float totalWeight = 0;
        int framesFound = 0;

        int i = 0;
        while (i < mQuads.length) {
            // Adding 9 full lengths keeps j non-negative, so i = 0 maps to the newest slot and
            // larger i walk backwards; with mQuadIndex 2, i = 3 gives (2 + 108 - 3) % 12 = 11.
            int j = mQuadIndex + 9 * mQuads.length - i;
            j %= mQuads.length;

            if (mQuads[j] != null) {
                // newer frames get a higher weight
                float weight = (float)(MAX_FRAMES - i) / MAX_FRAMES;
                // The weight falls from 4 at i = 0 to 4/12 at i = 11. This frame's level is scaled
                // by it before it is added to the total.
                weight *= 4;

                runningConfidence += mQuads[j].getConfLevel() * weight;
                totalWeight += weight;

                framesFound++;
            }

            i++;
        }

        // With no stored quad the result is 0. Example: newest level 4 (weight 4) and previous
        // level 2 (weight 11/3) give (16 + 22/3) / (23/3) ≈ 3.04.
        if (framesFound == 0) {
            return runningConfidence;
        } else {
            return runningConfidence / totalWeight;
        }
    }

    @Override
    public void onNewQuad(final PageCamQuad quad, final int flags, final AutoCaptureState state) {
        // The index advances before the write, so the first quad lands in slot 1 and mQuadIndex
        // always names the newest entry.
        mQuadIndex = ++mQuadIndex % mQuads.length;
        mQuads[mQuadIndex] = quad;


        boolean quadFound = false;

        float runningConfidence = getQuadConfidence();
        // The flag sent to quadConfidenceChanged is true while the weighted average is below 3.
        if (runningConfidence < MIN_QUAD_CONF) {
            quadFound = true;
        }

        long timeSinceStart = System.currentTimeMillis() - mStartTime;

        if (timeSinceStart > DELAY_CONTRAST && quadFound != mReportedQuadFound) {
            // The reported value changes only when the callback returns true; otherwise the same
            // change is offered again on the next frame.
            if (mStateChangeCallback.quadConfidenceChanged(quadFound)) {
                mReportedQuadFound = quadFound;
            }
        }

        // When cancelled, this frame's glare flag is not recorded and no glare change is reported.
        if (isCancelled()) {
            return;
        }

        if (printLog()) {
            Logger.d("Running Confidence: %f Frame: %d", runningConfidence, quad.getConfLevel());
            Logger.d("flags is set to " + flags);
        }

        mGlareIndex = ++mGlareIndex % mGlareFound.length;
        mGlareFound[mGlareIndex] = PageCamLocateFeatures.isFlashSetLocateFeatures(flags);

        boolean glareFound = getGlareDetection();

        if (timeSinceStart > DELAY_GLARE && glareFound != mReportedGlareFound) {
            if (mStateChangeCallback.flareStateChanged(glareFound)) {
                mReportedGlareFound = glareFound;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mStartTime = System.currentTimeMillis();
    }

    public interface StateChangeCallback {

        boolean flareStateChanged(boolean flareFound);

        boolean quadConfidenceChanged(boolean confidenceFound);
    }
}
