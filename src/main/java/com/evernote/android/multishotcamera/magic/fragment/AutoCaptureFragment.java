/*
 * Overlays auto-capture feedback on the camera preview and feeds camera frames through a
 * PageCamFrameCallback, built in onCreate, to three consumers: auto capture, glare and quad
 * confidence, and document cropping. The consumer callbacks do their UI work through
 * BlockingMainThreadResult and return its result. checkState recomputes whether frame analysis and
 * auto capture are enabled; lifecycle events, state changes, processing completion and the
 * page-cam reset task result all lead to it. setQuad transforms each detected quad into overlay
 * coordinates, posts the overlay and hint update to the UI thread, and recycles the quad there.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.PreviewOverlayTransformer;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.analyze.AutoCaptureConsumer;
import com.evernote.android.multishotcamera.analyze.DocumentCropperConsumer;
import com.evernote.android.multishotcamera.analyze.GlareDetectionConsumer;
import com.evernote.android.multishotcamera.analyze.PageCamFrameCallback;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.AutoCaptureFrame;
import com.evernote.android.multishotcamera.task.ResetPageCamTask;
import com.evernote.android.multishotcamera.util.BlockingMainThreadResult;
import com.evernote.android.pagecam.PageCamQuad;

import net.vrallev.android.task.TaskResult;

public class AutoCaptureFragment extends BaseMagicFragment {

    public static final String TAG = "AutoCaptureFragment";

    /**
     * Fires a capture only when the activity exists and can capture. It also arms the one-shot
     * document preview unless the note size limit is reached. Returning false tells the consumer
     * that the capture was cancelled.
     */
    private final AutoCaptureConsumer mAutoCaptureConsumer = new AutoCaptureConsumer(new AutoCaptureConsumer.Callback() {
        @Override
        public boolean onAutoCapture() {
            return new BlockingMainThreadResult.BlockingMainThreadResultBoolean() {
                @Override
                public Boolean runTask() {
                    if (mActivity != null && mActivity.canCapture()) {
                        mComputeDocumentPreview = !mActivity.getStorageHelper().hasReachedNoteSizeLimit();
                        mActivity.onCapturePressed(false, false);
                        return true;
                    }
                    Logger.w("Auto capture was canceled on the UI thread");
                    return false;
                }
            }.getResultBoxed();
        }

        @Override
        public void onHintVisibilityChanged(final boolean visible) {
            new BlockingMainThreadResult<Void>() {
                @Override
                public Void runTask() {
                    if (mActivity != null && mActivity.getCaptureHintFragment() != null) {
                        mActivity.getCaptureHintFragment().setUiVisible(visible, visible);
                    }
                    return null;
                }
            }.getResult();
        }
    });

    private final GlareDetectionConsumer mGlareDetectionConsumer = new GlareDetectionConsumer(new GlareDetectionConsumer.StateChangeCallback() {

        // The first argument selects glare detection (true) or quad confidence (false). The result
        // is false whenever the activity is gone.
        private boolean showFle(final boolean isGlareDetection, final boolean value) {
            return new BlockingMainThreadResult.BlockingMainThreadResultBoolean() {
                @Override
                public Boolean runTask() {
                    return mActivity != null && mActivity.showFle(isGlareDetection, value);
                }
            }.getResultBoxed();
        }

        @Override
        public boolean flareStateChanged(boolean visibility) {
            return showFle(true, visibility);
        }

        @Override
        public boolean quadConfidenceChanged(boolean visibility) {
            return showFle(false, visibility);
        }
    });

    /**
     * The preview flag is one-shot: it is armed by onAutoCapture, cleared when a preview arrives,
     * and the bitmap is kept until consumeDocumentPreview takes it.
     */
    private final DocumentCropperConsumer mDocumentCropperConsumer = new DocumentCropperConsumer(new DocumentCropperConsumer.Callback() {
        @Override
        public boolean computeDocumentPreview() {
            return mComputeDocumentPreview;
        }

        @Override
        public void onDocumentComputed(Bitmap documentPreview, PageCamQuad quad) {
            mComputeDocumentPreview = false;
            mDocumentPreview = documentPreview;
        }
    });

    private PageCamFrameCallback mPageCamFrameCallback;
    private AutoCaptureFrame mAutoCaptureFrame;

    private Point mCenterPoint;

    private boolean mComputeDocumentPreview;
    private Bitmap mDocumentPreview;

    /**
     * enableForced overrides everything. Otherwise enabling needs no disableForced, a present
     * activity, canStartAutoCapture and a visible preview; for example, with no forcing, an
     * activity present, capture allowed and the preview shown, both become enabled. The earlier
     * enabled states are only logged. In MANUAL or SELFIE the overlay quad and hint are cleared
     * whatever the new enabled state.
     */
    private void checkState(boolean enableForced, boolean disableForced) {
        boolean wasFrameCallbackEnabled = mPageCamFrameCallback.isEnabled();
        boolean wasAutoCaptureEnabled = mAutoCaptureConsumer.isEnabled();

        boolean activityNull = mActivity == null;
        boolean canStartAutoCapture = mActivity != null && mActivity.canStartAutoCapture();
        boolean previewHidden = isPreviewHidden();

        boolean newEnableState = enableForced || !disableForced && !activityNull && canStartAutoCapture && !previewHidden;
        final boolean isPreviewState = mState == State.MANUAL || mState == State.SELFIE;

        Logger.d("checkState, enable %b, activity null %b, can start auto capture %b, preview hidden %b, frameCallbackEnabled %b," +
                " autoCaptureEnabled %b, forceEnable %b, forceDisable %b", newEnableState, activityNull, canStartAutoCapture, previewHidden,
                wasFrameCallbackEnabled, wasAutoCaptureEnabled, enableForced, disableForced);

        mPageCamFrameCallback.setEnabled(newEnableState);
        mAutoCaptureConsumer.setEnabled(newEnableState);

        if (isPreviewState) {
            if (mAutoCaptureFrame != null) {
                mAutoCaptureFrame.setQuad(null);
            }
            if (mActivity != null && mActivity.getCaptureHintFragment() != null) {
                mActivity.getCaptureHintFragment().setUiVisible(false, false);
            }
        }
    }

    /**
     * Hands the preview over once; a second call returns null until another preview is computed.
     */
    public Bitmap consumeDocumentPreview() {
        Bitmap bitmap = mDocumentPreview;
        mDocumentPreview = null;
        return bitmap;
    }

    /**
     * Runs ResetPageCamTask under the result id "resetPageCam". Its result arrives in
     * onPageCamReset, which re-runs checkState. Nothing happens while the fragment is detached.
     */
    private void resetPageCamHistory() {
        if (getActivity() != null) {
            new ResetPageCamTask().start(AutoCaptureFragment.this, "resetPageCam");
        }
    }

    @Override
    public void onConfigurationChangedExtension(Configuration newConfig) {
        super.onConfigurationChangedExtension(newConfig);

        if (mPageCamFrameCallback.isEnabled()) {
            resetPageCamHistory();
        }
        checkState(false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dereferences mActivity, so it must already be set by onCreate. RenderScript is only ever
        // switched off here, never explicitly on.
        mPageCamFrameCallback = new PageCamFrameCallback(mActivity, mActivity.getMagicIntent(), mAutoCaptureConsumer, mGlareDetectionConsumer, mDocumentCropperConsumer);
        if (!mActivity.getMagicIntent().isRenderScriptEnabled()) {
            mPageCamFrameCallback.setRenderScriptEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_auto_capture, container, false);
    }

    @Override
    public void onDestroyView() {
        mAutoCaptureFrame = null;

        mAutoCaptureConsumer.setAutoCaptureFragment(this);
        super.onDestroyView();
    }

    @TaskResult(id = "resetPageCam")
    public void onPageCamReset(Void nothing) {
        Logger.d("onPageCamReset");
        checkState(false, false);
    }

    @Override
    public void onPreviewHidden(boolean hidden) {
        if (hidden) {
            checkState(false, false);
        } else {
            resetPageCamHistory();
        }
    }

    @Override
    public void onProcessingFinished() {
        checkState(false, false);
    }

    @Override
    public void onStateChangeExtension(State oldState, State newState) {
        // Leaving MANUAL or SELFIE resets the history only when moving to MAGIC. Leaving a stopped
        // or capturing state always resets it.
        switch (oldState) {
            case MANUAL:
            case SELFIE:
                if (newState == State.MAGIC) {
                    resetPageCamHistory();
                }
                break;
            case PREVIEW_STOPPED:
            case CAPTURING_USER:
            case CAPTURING_MAGIC:
                resetPageCamHistory();
                break;
            default:
                break;
        }

        // Overlay visibility is updated only when leaving a preview state, and only if the view
        // exists. The view is shown when auto capture is on and the intent asks for the overlay.
        if (oldState.isPreviewState() && mAutoCaptureFrame != null) {
            boolean show = mActivity.isAutoCaptureEnabled() && mActivity.getMagicIntent().isShowAutoCaptureOverlay();
            int currentVisibility = mAutoCaptureFrame.getVisibility();
            if (show && currentVisibility != View.VISIBLE) {
                mAutoCaptureFrame.setVisibility(View.VISIBLE);
                Logger.d("auto capture set view visible");
            } else if (!show && currentVisibility != View.GONE) {
                mAutoCaptureFrame.setVisibility(View.GONE);
                Logger.d("auto capture set view gone");
            }
        }
        checkState(false, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast assumes this layout's view with this id is an AutoCaptureFrame.
        mAutoCaptureFrame = (AutoCaptureFrame) view.findViewById(R.id.amsc_auto_capture_frame);

        // set object, because now it's ready
        mAutoCaptureConsumer.setAutoCaptureFragment(this);
    }

    public void setQuad(PageCamQuad quadRaw, final long duration) {
        if (mActivity == null) {
            return;
        }

        final PageCamQuad quad;
        // A valid raw quad is transformed in place into overlay coordinates. If the transformation
        // fails, it is recycled at once and null is posted instead.
        if (quadRaw != null && quadRaw.isValidQuad(mAutoCaptureFrame) && !PreviewOverlayTransformer.instance().transformQuad(quadRaw)) {
            Logger.w("transformation failed");
            quadRaw.recycle();
            quad = null;
        } else {
            quad = quadRaw;
        }

        // The runnable runs later on the UI thread, which is why the quad is captured in a final
        // local.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PageCamQuad quadRun = quad;
                boolean isValidQuad = quadRun != null && quadRun.isValidQuad(mAutoCaptureFrame);
                // The consumer may have been disabled between posting and running; a quad that is
                // still valid is then shown as null rather than drawn.
                if (isValidQuad && !mAutoCaptureConsumer.isEnabled()) {
                    Logger.d("was valid quad, but consumer already disabled");
                    quadRun = null;
                }

                if (mAutoCaptureFrame != null) {
                    mAutoCaptureFrame.setNewQuadTime(duration);
                    mAutoCaptureFrame.setQuad(quadRun);
                }
                BaseMagicCameraActivity mActivity = AutoCaptureFragment.this.mActivity;
                if(mActivity != null && mActivity.getCaptureHintFragment() != null) {
                if (quadRun != null && isValidQuad) {
                    // The previous point is passed in and the returned one is stored, then sent to
                    // the hint with the same duration as the overlay.
                    mCenterPoint = quadRun.getQuadCenter(mCenterPoint);
                    AutoCaptureFragment.this.mActivity.getCaptureHintFragment().setCenter(mCenterPoint, duration);
                }
                }

                // The posted quad is recycled here even when it was shown as null, so nothing may
                // use it after this runnable.
                if (quad != null) {
                    quad.recycle();
                }
            }
        });
    }
}
