/*
 * Declares callbacks that deliver stroke points with pressure: start, add and complete, plus a
 * cancel call that carries no point.
 */
package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.model.PUPointF;

/**
 * Receives raw stroke points with pressure.
 */
public interface IRawVectorsConsumer {
    void onStartRawStroke(PUPointF pt, float pressure);
    void onAddRawPoint(PUPointF pt, float pressure);
    void onCancelRawStroke();
    void onCompleteRawStroke(PUPointF pt, float pressure);
}
