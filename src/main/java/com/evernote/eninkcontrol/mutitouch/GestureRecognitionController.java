/*
 * Hub that owns the gesture tracker and the recognizers, and routes stroke events between them and
 * the page view controller. Touch events go to the tracker, and each stroke evolution comes back
 * through didStrokeEvolved, which hands it to every recognizer in _recos in list order. The pen
 * tool puts the handwriting recognizer first in that list and the eraser tool puts the eraser
 * recognizer there, with zoom and click after it in both cases. Shape conversion, rendering
 * queries and flushing are delegated to the handwriting recognizer only.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.view.MotionEvent;

import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageViewControllerBase;
import com.evernote.eninkcontrol.pageview.ViewedPage;

import java.util.ArrayList;

public class GestureRecognitionController {

    public final PageViewControllerBase _viewController;
    public final GestureTracker _tracker;
    public final HandwritingRecognizer _handwritingRec;
    public final EraserRecognizer _eraserRec;
    public final ZoomRecognizer _zoomRec;
    public final ClickRecognizer _clickRec;
    public final RejectRecognizer _rejectRec;

    /**
     * Order matters: the click recognizer checks the TypeHandwriting watch bit at completion, so
     * the drawing recognizer placed before it has already updated that bit; the eraser recognizer
     * also uses TypeHandwriting as its type.
     */
    public ArrayList<GestureRecognizerBase> _recos = new ArrayList<GestureRecognizerBase>(); // general list



    public GestureRecognitionController(PageViewControllerBase controller) {
        _viewController = controller;
        _tracker = new GestureTracker(this);
        _handwritingRec = new HandwritingRecognizer(this);
        _zoomRec = new ZoomRecognizer(this);
        _clickRec = new ClickRecognizer(this);
        _rejectRec = new RejectRecognizer(this);
        // The eraser is created here but only enters _recos after onToolChanged selects the eraser
        // tool.
        _eraserRec = new EraserRecognizer(this);
        _recos.add(_handwritingRec);
        _recos.add(_zoomRec);
        _recos.add(_clickRec);

    }

    public int getShapeConversionAvailable() {
        if (_handwritingRec == null) {
            return 0;
        }
        return _handwritingRec.getShapeConversionAvailable();
    }



    public void cancelOngoingStroke(StrokeEvolution evolution) {
        _tracker.cancelOngoingStroke(evolution);
    }

    public boolean doConversionToShapeIfAvailable() {
        if (_handwritingRec == null) {
            return false;
        }
        return _handwritingRec.doConversionToShapeIfAvailable();
    }

    public boolean cancelShapeReco() {
        if (_handwritingRec == null) {
            return false;
        }
        return _handwritingRec.deleteRecoRequestIfAny();
    }

    public void invalidateRenderingViewRect(PURectF viewRect) {
        _viewController.invalidateRenderingViewRect(viewRect);
    }

    public StrokeEvolution[] getHandwritingRenderingStrokes() {
        return _handwritingRec.getRenderingStrokes();
    }

    public boolean hasStrokesToRender() {
        return _handwritingRec.hasStrokesToRender();
    }

    public boolean hasCompletedStrokesToRender(ViewedPage vp) {
        return _handwritingRec.hasCompletedStrokesToRender(vp);
    }

    public void didStrokeEvolved(StrokeEvolution se) {
        // Before and after counts are taken only for a completion event.
        boolean wasCompletionAnswered = se._evolutionType == StrokeEvolution.EvolutionType.EvolutionTypeCompleted;
        boolean wasForCurPageCompleted = true, isForCurPageCompletedNow = true;
        int size_bef = 0, size_aft = 0;
        if (wasCompletionAnswered) {  // important moment: page switching after stroke completed, so we cant calculate completed before/after plainly
                                      // by checking of the "active page", this properties should be calculated, when the evolution will answer for completion
            size_bef = _handwritingRec.getNumberOfCompleted(se._page);
            // This records whether handwriting watched the stroke before dispatch, since the
            // recognizers may clear that bit while handling the completion.
            wasForCurPageCompleted = se.isWatchedBy(GestureRecognizerBase.RecognizerType.TypeHandwriting);
        }

        for (GestureRecognizerBase rc: _recos) {
            rc.onStrokeEvolved(se);
        }
        if (wasCompletionAnswered) {
            size_aft = _handwritingRec.getNumberOfCompleted(se._page);
            isForCurPageCompletedNow = se.isWatchedBy(GestureRecognizerBase.RecognizerType.TypeHandwriting);
            // Page buttons are revisited only if handwriting watched the stroke before or after
            // dispatch. Because || short-circuits, setActivePage runs only when lastSe is
            // non-null, and once it returns true the page-count checks are skipped.
            if (wasForCurPageCompleted || isForCurPageCompletedNow) {
                StrokeEvolution lastSe = _handwritingRec.getLastCompleted();
                if (lastSe == null // no completed strokes
                    || _viewController._pageMgr.setActivePage(lastSe._page) // active page was switched to the page of the last completed stroke
                    || size_bef == 1 // only one completed stroke was on that page before
                    || size_aft == 0 // no completed strokes left on that page
                        ) {
                    _viewController.adjustPageButtons();
                }
            }
        }
    }

    public boolean isInkingInProgress(boolean activeForView) {
        return _tracker.isInkingInProgress(activeForView);
    }

    public void flushAll() {
        // Only the handwriting recognizer is flushed, and 0 is passed through as the time stamp.
        _handwritingRec.flushWithTimeStamp(0);
    }

    public void flushAll(long lasttime) {
        _handwritingRec.flushWithTimeStamp(lasttime);
    }

    public boolean onTouchEvent(MotionEvent me) {
        return _tracker.onTouchEvent(me);
    }

    public void onMoveEventBatchProceed() {
        // Move batches matter only while a zoom is running.
        if (_zoomRec != null && _zoomRec.isInZoomProgress()) {
            _zoomRec.onMoveEventBatchProceed();
        }
    }

    public boolean isTransformInProgress() {
        if (_zoomRec != null) {
            return _zoomRec.isInZoomProgress();
        }
        return false;
    }

    public void onToolChanged() {
        // Each branch rebuilds the list from scratch, so the order stays drawing recognizer, then
        // zoom, then click.
        int currentTool = _viewController.getCurrentTool();
        // Tools other than the pen and the eraser leave the current recognizer list unchanged.
        switch (currentTool) {
            case IPageViewController.TOOLTYPE_PEN:
                _recos.clear();
                _recos.add(_handwritingRec);
                _recos.add(_zoomRec);
                _recos.add(_clickRec);
                break;
            case IPageViewController.TOOLTYPE_ERASER:
                _recos.clear();
                _recos.add(_eraserRec);
                _recos.add(_zoomRec);
                _recos.add(_clickRec);
                break;
        }
    }

}
