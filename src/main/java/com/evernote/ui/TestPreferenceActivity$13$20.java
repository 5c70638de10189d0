package com.evernote.ui;

import com.evernote.android.crash.CrashHandler;
import com.evernote.android.pagecam.AutoCaptureResult;
import com.evernote.android.pagecam.BCTransformInstructor;
import com.evernote.android.pagecam.PageCamInstructor;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamOutputFormat;
import com.evernote.android.pagecam.PageCamTransformation;
import com.evernote.android.pagecam.PageCamXmlResult;
import com.evernote.util.SystemUtils;

import org.jetbrains.annotations.NotNull;

// Delegates to BCTransformInstructor but triggers a native crash when an image is processed
public class TestPreferenceActivity$13$20
        implements PageCamInstructor {
    /**
     * Every method forwards unchanged to the wrapped instructor except the two process methods,
     * which crash first.
     */
    public final TestPreferenceActivity$13 this$1;
    public PageCamInstructor mBcTransformInstructor;

    public TestPreferenceActivity$13$20(TestPreferenceActivity$13 outer) {
        this$1 = outer;
        // A new instructor is made per wrapper; destroy() and release() are forwarded to it.
        mBcTransformInstructor = new BCTransformInstructor();

    }

    @Override
    @NotNull
    public AutoCaptureResult autoCapture(byte[] data, int width, int height, PageCamTransformation transformation, boolean flag) {
        return mBcTransformInstructor.autoCapture(data, width, height, transformation, flag);
    }

    @Override
    public void destroy() {
        mBcTransformInstructor.destroy();
    }

    @Override
    @NotNull
    public byte[] getImage(PageCamOutputFormat format) {
        return mBcTransformInstructor.getImage(format);
    }

    @Override
    @NotNull
    public byte[] getImage(PageCamOutputFormat format, int[] values) {
        return mBcTransformInstructor.getImage(format, values);
    }

    @Override
    @NotNull
    public PageCamXmlResult getPageCamResult() {
        return mBcTransformInstructor.getPageCamResult();
    }

    @Override
    public void lock(PageCamMode mode, boolean flag) {
        mBcTransformInstructor.lock(mode, flag);
    }

    @Override
    public void processImageCompressed(byte[] data, PageCamTransformation transformation) {
        // The last 5 stack frames are logged before the crash so the caller is recorded. The
        // forwarding call below runs only if testNativeCrash returns.
        TestPreferenceActivity.LOGGER.error("processImageCompressed(): testNativeCrash " + SystemUtils.getCurrentStackTraceAsString(5, true));
        CrashHandler.instance().testNativeCrash();
        mBcTransformInstructor.processImageCompressed(data, transformation);
    }

    @Override
    public void processImageRaw(byte[] data, int width, int height, PageCamTransformation transformation) {
        // Same sequence as processImageCompressed: log the stack, trigger the native crash, then
        // forward.
        TestPreferenceActivity.LOGGER.error("processImageRaw(): testNativeCrash " + SystemUtils.getCurrentStackTraceAsString(5, true));
        CrashHandler.instance().testNativeCrash();
        mBcTransformInstructor.processImageRaw(data, width, height, transformation);
    }

    @Override
    public void release() {
        mBcTransformInstructor.release();
    }

    @Override
    public void resetAutoCaptureHistory() {
        mBcTransformInstructor.resetAutoCaptureHistory();
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        mBcTransformInstructor.setLogEnabled(enabled);
    }
}
