/*
 * Abstract base for gesture recognizers. Each recognizer holds its controller and a
 * RecognizerType, and subclasses handle stroke evolutions, rejections and time-stamped flushes.
 * Each type value is its own bit, so a stroke's _watchingRecoMask can record several watching
 * recognizers at once, and isStrokeWatchingByRecognizer tests this recognizer's bit.
 */
package com.evernote.eninkcontrol.mutitouch;

import java.util.ArrayList;

public abstract class GestureRecognizerBase   {

    public final GestureRecognitionController _controller;
    public RecognizerType _recoType;
    public ArrayList<StrokeEvolution> _watchedStrokes = new ArrayList<StrokeEvolution>();

    public GestureRecognizerBase(GestureRecognitionController controller, RecognizerType type) {
        _controller = controller;
        _recoType = type;
    }

    public RecognizerType getRecoType() {return _recoType;}

    public abstract void flushWithTimeStamp(long ts);
    public abstract void onStrokeEvolved(StrokeEvolution se);
    public abstract void onStrokeRejectedBy(StrokeEvolution se, GestureRecognizerBase rc);

    public boolean isStrokeWatchingByRecognizer(StrokeEvolution se) {
        // Example: TypeClick is 16; a mask of 17 also holds TypeHandwriting, and the test is true.
        return (se._watchingRecoMask & _recoType._typevalue) != 0;
    }


    public enum RecognizerType {

        TypeHandwriting(1),
        TypeEraser(1<<1),
        TypeRejected(1<<2),
        TypePan(1<<3),
        TypeClick(1<<4),
        TypeZoom(1<<5)
        ;

        public int _typevalue = 0;
        RecognizerType(int typeval) {
            _typevalue = typeval;
        }

        public boolean isWatchedByAny() {
            return _typevalue != 0 && this != TypeRejected;  // rejected is just out
        }
        public boolean isRejected() {
            return this == TypeRejected;
        }

    }



}
