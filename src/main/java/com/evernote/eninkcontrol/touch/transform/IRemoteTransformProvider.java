/*
 * Contract for an object that drives a view transform from MotionEvents. A gesture is opened with
 * startRemoteTransform, advanced per event with continueRemoteTransform, and ended with
 * stopRemoteTransform. The ALLOW_* constants are bit flags combined into permission masks, and
 * ALLOW_NO_MODE_CHANGE is a separate bit above the four mode bits.
 */
package com.evernote.eninkcontrol.touch.transform;

import android.view.MotionEvent;

public interface IRemoteTransformProvider {

    public final static int ALLOW_ONEFINGER_PAN = 1;
    public final static int ALLOW_PAN = 2;
    public final static int ALLOW_ZOOM = 4;
    public final static int ALLOW_ROTATION = 8;
    /**
     * The composite masks are ORs of the single bits; for example ALLOW_ALL is 15.
     */
    public final static int ALLOW_MULTY_WITH_ROTATION = ALLOW_ROTATION|ALLOW_ZOOM|ALLOW_PAN;
    public final static int ALLOW_ALL_NO_ROTATION = ALLOW_ONEFINGER_PAN|ALLOW_ZOOM|ALLOW_PAN;
    public final static int ALLOW_MULTY_NO_ROTATION  = ALLOW_ZOOM|ALLOW_PAN;
    public final static int ALLOW_ALL = ALLOW_ROTATION|ALLOW_ZOOM|ALLOW_PAN|ALLOW_ONEFINGER_PAN;

    public final static int ALLOW_NO_MODE_CHANGE = 16;

    boolean startRemoteTransform(MotionEvent event, int touchState, boolean oneFingerNoScale);
    boolean continueRemoteTransform(MotionEvent event);
    void stopRemoteTransform();
    boolean isInTransform();
    boolean transformOnHold(int dx, int dy, boolean com);
}
