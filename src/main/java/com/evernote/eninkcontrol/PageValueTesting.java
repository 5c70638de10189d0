/*
 * Lets a tuning coefficient of BezierPointsRenderer be stepped up or down by _delta, limited to
 * the range from _minVal to _maxVal. The getter always reads the coefficient, while the setter
 * writes it only when TESTING_OBJECT is POINTS_RENDERER.
 */
package com.evernote.eninkcontrol;

import com.evernote.eninkcontrol.gl.BezierPointsRenderer;

public class PageValueTesting {

    public static final boolean PAGE_VALUE_TESTING_ON = false;

    public static final int TESTING_OBJECT = PageValueTesting.POINTS_RENDERER;

    public static final int POINTILIZER = 0;
    public static final int POINTS_RENDERER = 1;
    public static final int TRIPLETS_RENDERER = 2;


    public static float _delta = 0.1f;
    public static float _minVal = 0.1f;
    public static float _maxVal = 100.0f;

    public static float getTestingValue() {
        return BezierPointsRenderer._testCoeff;
    }

    public static void setTestingValue(float testVal) {
        // TESTING_OBJECT is the constant POINTS_RENDERER, so this branch is always taken.
        if (TESTING_OBJECT == POINTS_RENDERER) {
            BezierPointsRenderer._testCoeff = testVal;
        }
    }

    public static boolean incrementTestValue() {
        return addDeltaToTestValue(_delta);
    }

    public static boolean decrementTestValue() {
        return addDeltaToTestValue(-_delta);
    }


    /**
     * The bounds are inclusive; for example, 99.95 plus 0.1 gives 100.05, which is above _maxVal,
     * so the value is left as it is and false is returned.
     */
    public static boolean addDeltaToTestValue(float delta) {
        float newVal = getTestingValue() + delta;
        if (newVal < _minVal || newVal > _maxVal) {
            return false;
        }
        setTestingValue(newVal);

        return true;
    }
}
