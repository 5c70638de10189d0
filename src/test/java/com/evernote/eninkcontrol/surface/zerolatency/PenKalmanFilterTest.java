/*
 * Checks PenKalmanFilter and KalmanInkPredictor on a straight, evenly spaced pen track where x
 * grows by 2 and y drops by 1 per report, at constant pressure 0.5. After 40 updates, the filter's
 * velocity and pressure must match the track, and the predictor's first predicted point must
 * continue the line. A reset must clear both the iteration count and the velocity.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PenKalmanFilterTest {

    /** A pen moving (2, -1) per report is tracked with that velocity and the prediction goes on along it. */
    @Test
    public void constantVelocityIsTrackedAndPredicted() {
        PenKalmanFilter filter = new PenKalmanFilter(0.01, 1.0);
        for (int i = 0; i < 40; i++) {
            // The first argument steps by 8 per report, x is 10 + 2i and y is 5 - i, so the true
            // velocity is (2, -1) per report.
            filter.update(new InkPoint(i * 8, 10 + 2 * i, 5 - i, 0.5f));
        }
        assertEquals(40, filter.getNumIterations());
        assertEquals(2.0, filter.getVelocity().a1, 0.05);
        assertEquals(-1.0, filter.getVelocity().a2, 0.05);
        assertEquals(0.5, filter.getPressure(), 0.01);

        KalmanInkPredictor predictor = new KalmanInkPredictor(32);
        List<InkPoint> points = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            points.add(new InkPoint(i * 8, 10 + 2 * i, 5 - i, 0.5f));
        }
        predictor.addPoints(points);
        List<InkPoint> prediction = predictor.calculatePrediction();
        InkPoint first = prediction.get(0);
        // The last point fed in is i = 19, at (48, -14), so one step further along the line gives
        // (50, -15), checked to within half a unit.
        assertEquals(50f, first.mX, 0.5f);
        assertEquals(-15f, first.mY, 0.5f);
    }

    @Test
    public void resetForgetsTheStroke() {
        PenKalmanFilter filter = new PenKalmanFilter(0.01, 1.0);
        // A single update is enough to make the reset observable through the count, which goes
        // from 1 back to 0.
        filter.update(new InkPoint(0, 1, 1, 1));
        filter.reset();
        assertEquals(0, filter.getNumIterations());
        assertEquals(0.0, filter.getVelocity().a1, 0.0);
    }
}
