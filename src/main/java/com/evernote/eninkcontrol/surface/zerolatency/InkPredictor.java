package com.evernote.eninkcontrol.surface.zerolatency;

import java.util.List;

/**
 * Predicts upcoming points of the current stroke from the points fed so far.
 */
public interface InkPredictor {

    /**
     * Feeds new ink points to the predictor.
     */
    void addPoints(List<InkPoint> inkPoints);

    /**
     * Returns the points predicted from the ink points added so far.
     */
    List<InkPoint> calculatePrediction();

    /**
     * Resets the predictor. The ink of the next stroke will not keep trajectories from the last one.
     */
    void reset();

    /**
     * Sets the prediction target.
     */
    void setPredictionTarget(int predictionTarget);

}
