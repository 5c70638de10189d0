/*
 * Holds one ink sample, with event time, x and y position and pressure, used as predictor input
 * and output.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

public class InkPoint {

    public long mEventTime;
    public float mX;
    public float mY;
    public float mPressure;

    public InkPoint(long eventTime, float x, float y, float pressure) {
        mEventTime = eventTime;
        mX = x;
        mY = y;
        mPressure = pressure;
    }

}
