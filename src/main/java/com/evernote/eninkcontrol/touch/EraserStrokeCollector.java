/*
 * Feeds eraser strokes to the page controller with a size that grows with touch speed. Like a
 * drawing collector it is its own consumer, but it turns the smoothed velocity into a pixel size
 * using the display's horizontal density. Stylus and finger input have separate millimetre limits.
 * cancelTrace waits for the consumer thread to handle the cancel.
 */
package com.evernote.eninkcontrol.touch;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evernote.eninkcontrol.pageview.PageViewControllerBase;

public class EraserStrokeCollector extends AsynchTouchCollector implements ITouchConsumer
    {
    public static final String TAG = "EraserStrokeCollector";
    public static final boolean DEBUG = false;

    public PageViewControllerBase _pageController;
    /**
     * Pixels per millimetre from xdpi; 254 dpi gives 10.
     */
    public float _pixsInMm;
    /**
     * Eraser diameters in mm; the sizes passed on are half of these.
     */
    public static final double FINGER_MIN_SIZE_MM = 3.0, FINGER_MAX_SIZE_MM = 20.0;
    public static final double STYLUS_MIN_SIZE_MM = 2.0, STYLUS_MAX_SIZE_MM = 15.0;

    public EraserStrokeCollector(PageViewControllerBase pageController) {
        _pageController = pageController;
        setupAsynchTouchCollector(this, 0, 20, 2000, false, true);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) _pageController._activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        _pixsInMm = metrics.xdpi / 25.4f;

        startCollect();
    }

    @Override
    public void onRecoTraceCollected(PtsBuffer recoTrace) {
        // NOT used
    }

    @Override
    public void onFirstStrokeCollected(PtsBuffer recoTrace) {
        // NOT used
    }

    @Override
    public void onCircleOverCollected(PtsBuffer recoTrace) {
        // NOT used
    }

    @Override
    public void onClearTrace() {
        // NOT used
    }

    @Override
    public void cancelTrace()
    {
        // Blocks for up to 10 s until the consumer thread acknowledges the cancel; on that thread
        // itself it returns without waiting.
        super.cancelTraceSynch(10000);
    }

    @Override
    public void onCancelTrace() {
        _pageController.onEraserStrokeCanceled();
    }

    @Override
    public boolean invalidateTraceAccumulated() {
        return false;
    }

    @Override
    public void onCollectorClosing() {
        // NOT used
    }

    @Override
    public void onCollectorStart(TouchCollector collector) {
        // NOT used
    }

    @Override
    public void onHoldCollected(int x, int y) {
        // NOT used
    }

    @Override
    public boolean proceedStrokeBegin(int x, int y, int pressure) {
        // The first point gets the smallest size, since velocity 0 normalizes to 0.
        _pageController.onEraserTouchPoint(x, y, pointSizeForVelocity( 0 ), true );
        return true;
    }

    @Override
    public boolean proceedMidPoint(int x, int y, int pressure, double velocity) {
        final float size = pointSizeForVelocity( velocity );
        _pageController.onEraserTouchPoint( x, y, size, true );
        return true;
    }

    @Override
    public boolean proceedStrokeEnd() {
        _pageController.onEraserStrokeEnded();
        return true;
    }

    /**
     * Maps px/sec to the range 0..1: dividing by _pixsInMm gives mm/sec, and its square root is
     * placed between 6 and 20. At 10 px/mm, 1000 px/sec gives sqrt(100) = 10, so (10 - 6) / 14 ≈
     * 0.29.
     */
    public double normalizeVelocity( double v )
    {
        Math.sqrt( v );
        v = Math.sqrt( v/_pixsInMm );

        double speedMax  = 20.0;
        double speedMin  = 6.0;
        if( v > speedMax )
            return 1;
        if( v < speedMin )
            return 0;
        double normalized = v > 0.0 ? (v-speedMin) /  (speedMax - speedMin ) : 0;
        return normalized;
    }

    /**
     * Interpolates between half the minimum and half the maximum diameter. At 10 px/mm the finger
     * limits are 15 and 100 px, so 0.29 gives about 15 + 0.29 * 85 ≈ 39 px. The inherited
     * _bPointsFromStylus flag selects the stylus limits.
     */
    public float pointSizeForVelocity( double v )
    {
        //Finger = 20 mm,    S-Pen= 15mm,
        v = normalizeVelocity( v );

        double fMax = _bPointsFromStylus ? _pixsInMm * STYLUS_MAX_SIZE_MM / ( 2.0 ) : _pixsInMm * FINGER_MAX_SIZE_MM / ( 2.0 );
        double fMin = _bPointsFromStylus ? _pixsInMm * STYLUS_MIN_SIZE_MM / ( 2.0 ) : _pixsInMm * FINGER_MIN_SIZE_MM / ( 2.0 );
        // fMax now holds the span between the two limits.
        fMax -= fMin;
        double size = fMin + v * fMax;

        //NaN guard
        if( size != size )
            size = fMin;

        return (float)size;
    }
}
