/*
 * Collects the vector commands of the stroke the user is drawing and hands them out both for
 * on-screen rendering and for insertion into the page. Touch samples go to a TraceVectorator,
 * which calls back through IVectorsConsumer: a start closes any unfinished stroke, command batches
 * are appended to _currentStroke while the dirty rect grows, and a completion moves the stroke
 * into both pending lists and adds it to the page. A renderer polls consumeLiveStrokesToRender,
 * which drains _strokesToRender, snapshots the live stroke and resets the dirty rect. Both lists
 * hold the same StrokeWithStyle objects, and the methods that touch them are synchronized on this
 * instance.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.RectF;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.model.VectorInkCommand;
import com.evernote.eninkcontrol.touch.IVectorsConsumer;
import com.evernote.eninkcontrol.touch.IVectorsProducer;
import com.evernote.eninkcontrol.touch.TraceVectorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *  This class is the owner of the strokes that are currently being created by the user.
 */
public class LiveStrokesToRender implements IVectorsConsumer {
    public static final String TAG = "LiveStrokesToRender";

    public static final boolean DEBUG = false;

    public static final int MAX_BUFFERS_QUEUE_SIZE = 3;

    public TraceVectorator _strokeConsumer;
    public PageViewControllerBase _controller;

    public PenStyle _liveStyle;
    public List<StrokeWithStyle> _strokesToRender = new ArrayList<StrokeWithStyle>();                 // strokes that are not rendered yet.
    public List<StrokeWithStyle> _strokesToAddToDoc = new ArrayList<StrokeWithStyle>();               // strokes that are waiting to be added to doc.

    public PageLayerStrokeObject _currentStroke;                   // the stroke that is being built
    public ViewedPage _page = null;
    /**
     * Number of commands of the first stroke in the next render batch that earlier batches already
     * handed out; it travels in StrokesToRender, and any value above zero means the live stroke is
     * already on screen.
     */
    public int _renderedCommandsInFirstStroke;

    /**
     * Dirty area in page coordinates, grown by each command's points and emptied when a batch is
     * consumed or the stroke is cancelled.
     */
    public PURectF _invalidRect = new PURectF();
    /**
     * Kept so a reflected curve can mirror the previous control point; it may point at _wrkPoint,
     * which the next reflection rewrites in place.
     */
    public PUPointF _lastCurveControlPt = null;
    public PUPointF _lastPt = null;
    public PUPointF _wrkPoint = new PUPointF();
    public float _maxCmdWidth = 0;                                 // widest command's width of the _currentStroke

    public LiveStrokesToRender(PageViewControllerBase controller, PenStyle liveStyle) {
        _controller = controller;
        // Keeps its own PenStyle instance, which setStyle later overwrites in place with set().
        _liveStyle = new PenStyle(liveStyle);
        // the live style stroke width is always fixed
        _currentStroke = PageLayerStrokeObject.createPageLayerStrokeObject(controller.getLiveStrokeFixedWidth(liveStyle), liveStyle._color);
        // The vectorator gets this object as its consumer, so every callback below is driven by
        // it.
        _strokeConsumer = new TraceVectorator(controller, this, _liveStyle, controller.getLivePenToolScaleFactor());
    }

    public final void addCommandToInvalidRect(VectorInkCommand cmd) {
        // After a consume empties the rect, the next segment still starts at _lastPt, so that
        // point is added first or the join would be missing from the dirty area.
        if (_lastPt != null && _invalidRect.isZero()) {
            _invalidRect.union(_lastPt.x, _lastPt.y);       // need to add start point to invalid rect
        }

        PUPointF   pt    = cmd._pt1;
        switch (cmd._operation) {
            case VectorInkCommand.COMMAND_CURVETO:
                // quadratic curve: the control point is explicit
                _lastCurveControlPt = cmd._pt2;
                _invalidRect.union(_lastCurveControlPt.x, _lastCurveControlPt.y);
                break;
            case VectorInkCommand.COMMAND_CURVETO_REFLECTED:
                // smooth quadratic curve: the control point is the reflection of the previous one
                if (_lastCurveControlPt == null) {
                    return;   // error
                }
                else {
                    // The reflected control point mirrors the previous one through the last point:
                    // last point (10,10) and previous control (8,6) give (12,14).
                    _wrkPoint.set(2 * _lastPt.x - _lastCurveControlPt.x, 2 * _lastPt.y - _lastCurveControlPt.y);
                    _lastCurveControlPt = _wrkPoint;
                    _invalidRect.union(_lastCurveControlPt.x, _lastCurveControlPt.y);
                }
                break;
        }

        // MOVETO commands do not count toward the width used to pad the dirty rect.
        if (cmd._operation != VectorInkCommand.COMMAND_MOVETO) {
            _maxCmdWidth = Math.max(_maxCmdWidth, cmd._width);
        }

        // _pt1 is taken as the end point for every operation and becomes the start point of the
        // next segment.
        _lastPt = pt;
        _invalidRect.union(_lastPt.x, _lastPt.y);
    }

    public synchronized void addLiveStrokesToDoc(ViewedPage toPage) {
        if (_page == null) {
            return;
        }

        // A live stroke with commands is finished first so it joins the strokes written to the
        // page.
        if (!_currentStroke.isEmpty()) {
            completeStroke();
        }

        while(!_strokesToAddToDoc.isEmpty()) {
            // adds strokes to doc but do not remove them from the _strokesToRender list
            StrokeWithStyle swl = _strokesToAddToDoc.remove(0);
            _controller.addStrokeToPage(_page, swl._stroke, swl._penStyle);
        }
    }

    /**
     * Synchronized so a consume never sees half of a batch; each command also widens the dirty
     * rect.
     */
    public synchronized void addLiveVectorCommands(Collection<VectorInkCommand> vectorCommands) {
        for(VectorInkCommand cmd : vectorCommands) {
            _currentStroke.addCommand(cmd);
            addCommandToInvalidRect(cmd);
        }
    }

    /**
     * The resulting commands come back through onStrokeCommandsToConsume.
     */
    public void addPointToLiveStroke(float x, float y, double time) {
            _strokeConsumer.nextTouch(x, y, time);
    }

    /**
     * Drops only the live stroke and its dirty area; completed strokes still waiting in either
     * list are kept.
     */
    public void cancelStroke() {
        _strokeConsumer.cancelStroke();
        _currentStroke.clear();
        _renderedCommandsInFirstStroke = 0;
        _lastPt = null;
        _invalidRect.setEmpty();
    }

    /**
     * Discards everything, including strokes not yet added to the page; the dirty rect and last
     * point are left as they are.
     */
    public synchronized void clear() {
        _strokesToRender.clear();
        _strokesToAddToDoc.clear();
        _currentStroke.clear();
        _renderedCommandsInFirstStroke = 0;
    }

    // removes the strokes that were already added to the document from the render list
    public synchronized void clearAlreadyAddedToDoc() {

        if(_strokesToRender.isEmpty()) {
            return;
        }
        else {
            // With nothing waiting for the page, every render entry has already been added, so the
            // whole list goes.
            if(_strokesToAddToDoc.isEmpty()) {
                _strokesToRender.clear();
                _renderedCommandsInFirstStroke = 0;
                return;
            }
        }

        // Pops leading entries until one is still waiting for the page: render list [A,B,C] with
        // [C] pending leaves [C].
        while(!_strokesToRender.isEmpty() && !_strokesToAddToDoc.contains(_strokesToRender.get(0))) {
            _strokesToRender.remove(0);
            _renderedCommandsInFirstStroke = 0;
        }
    }

    /**
     * Asks the vectorator to finish; the stroke itself is stored when onStrokeCompleted arrives.
     */
    public void completeLiveStroke() {
        _strokeConsumer.completeStroke();
    }

    public void completeStroke() {
        completeStroke(null);
    }

    /**
     *
     * @param newStyle  = null if style changing isn't needed
     */
    public final synchronized void completeStroke(PenStyle newStyle) {
        if (!_currentStroke.isEmpty()) {
            StrokeWithStyle swl = new StrokeWithStyle(_currentStroke, _liveStyle, false);
            swl._strokeIsComplete = true;
            _strokesToRender.add(swl);
            _strokesToAddToDoc.add(swl);

            final PenStyle styleToApply = newStyle != null ? newStyle : _liveStyle;
            _currentStroke = PageLayerStrokeObject.createPageLayerStrokeObject(
                    _controller.getLiveStrokeFixedWidth(styleToApply), styleToApply._color);
            // The next stroke must not start its dirty rect from the old stroke's end point.
            _lastPt = null;
        } else if (newStyle != null) {
            _currentStroke.setColor(newStyle._color);
            _currentStroke.setFixedWidth(_controller.getLiveStrokeFixedWidth(newStyle));
        }
    }

    /**
     * Returns null when there is nothing new to draw; otherwise the batch holds the finished
     * strokes plus a snapshot of the live stroke, and outDirtyRect receives the padded dirty area.
     */
    public synchronized StrokesToRender consumeLiveStrokesToRender(PURectF outDirtyRect) {
        StrokesToRender out = null;
        // Read before the reset below, because it pads the dirty rect.
        float maxStyleWidth = _maxCmdWidth;
        if (!_strokesToRender.isEmpty()) {
            out = new StrokesToRender(_page);
            out._strokesWithStyle.addAll(_strokesToRender);
            if (!_currentStroke.isEmpty()) {
                out._strokesWithStyle.add(new StrokeWithStyle(_currentStroke, _liveStyle, true));   // add a copy of the current "live" stroke
            }
            out._renderedCommandsInFirstStroke = _renderedCommandsInFirstStroke;
            _strokesToRender.clear();
        } else {
            if (_renderedCommandsInFirstStroke >= _currentStroke.getCommands().size()) {
                // no changes to "live" stroke
                return null;
            } else if (isCurrentStrokeSmall(_controller._config._smallStrokeSize)) {
                return null;
            }

            // returns a copy of the current "live" stroke
            out = new StrokesToRender(_page);
            out._strokesWithStyle.add(new StrokeWithStyle(_currentStroke, _liveStyle, true));
            out._renderedCommandsInFirstStroke = _renderedCommandsInFirstStroke;
        }
        // Marks every current live command as handed out; when only completed strokes were sent
        // and the new live stroke is empty this becomes 0.
        _renderedCommandsInFirstStroke = _currentStroke.getCommands().size();
        if (outDirtyRect != null) {
            outDirtyRect.set(_invalidRect);
            // A negative inset grows the rect by the width on every side: left 10 and right 20
            // with width 3 become 7 and 23.
            outDirtyRect.inset(-maxStyleWidth, -maxStyleWidth);
        }
        _invalidRect.setEmpty();
        _maxCmdWidth = 0;
        // Zero means no live command has been handed out, so the next command must not extend the
        // dirty rect from a stale point.
        if (_renderedCommandsInFirstStroke == 0) {
            _lastPt = null;
        }
        return out;
    }

    public boolean hasStrokesToRender() {
        // Also true while the vectorator is mid-stroke, even if nothing new is queued.
        return !_strokesToRender.isEmpty() || _strokeConsumer.isInProgress();
    }

    /**
     * With threshold 5, bounds of 4 by 4 are small but 4 by 6 are not; a stroke with drawn
     * commands is never small.
     */
    public boolean isCurrentStrokeSmall(float threshold) {
        if (_renderedCommandsInFirstStroke > 0) {
            // already rendered, not small anymore
            return false;
        }
        RectF curRec = _currentStroke.getBoundingRect();
        return curRec.width() <= threshold && curRec.height() <= threshold;
    }

    public boolean isInProgress() {
        return _strokeConsumer.isInProgress();
    }

    public synchronized boolean isStrokeInProgress() {
        return _renderedCommandsInFirstStroke > 0;
    }

    public void onCurrentPageWillBeChanged(ViewedPage toPage) {
        // adds the live strokes to the page that is being left before switching to the new one
        addLiveStrokesToDoc(_page);
        _page = toPage;
    }

    @Override
    public boolean onStrokeCommandsToConsume(Collection<VectorInkCommand> vectorCommands) {
        addLiveVectorCommands(vectorCommands);
        // Always accepts the batch.
        return true;
    }

    @Override
    public void onStrokeCanceled(IVectorsProducer producer) {
    }

    @Override
    public void onStrokeCompleted(IVectorsProducer producer) {
        completeStroke();
        // A finished stroke is written to the current page right away.
        addLiveStrokesToDoc(_page);
    }

    @Override
    public void onStrokeStarted(IVectorsProducer producer) {
        startStroke();
    }

    /**
     * Returns false and does nothing when the style is equal to the live one; otherwise the live
     * stroke is finished first so the next stroke is created with the new color and width.
     */
    public synchronized boolean setStyle(PenStyle strokeStyle) {
        if (strokeStyle.equals(_liveStyle)) {
            return false;
        }

        completeStroke(strokeStyle);
        _liveStyle.set(strokeStyle);
        _strokeConsumer.setPenStyle(strokeStyle);
        return true;
    }

    public void startLiveStroke(float x, float y) {
        // The first touch of a stroke is fed with time 0.
        _strokeConsumer.nextTouch(x, y, 0);
    }

    public void startStroke() {
        if (!_currentStroke.isEmpty()) {
            completeStroke();
        }
    }

    /**
     * Pairs a stroke with the pen style to draw it with; copyPls true takes a snapshot of a stroke
     * that is still growing, false shares the object itself.
     */
    public class StrokeWithStyle {
        public PageLayerStrokeObject _stroke;
        public PenStyle _penStyle;
        /**
         * Set only for strokes finished in completeStroke; live snapshots leave it false.
         */
        public boolean _strokeIsComplete = false;

        public StrokeWithStyle(PageLayerStrokeObject pls, PenStyle pstyle, boolean copyPls) {
            _penStyle = pstyle;
            if (copyPls) {
                _stroke = PageLayerStrokeObject.createPageLayerStrokeObject(pls);
            } else {
                _stroke = pls;
            }
        }
    }

    /**
     * One render batch: the page at consume time, the strokes in drawing order with any live
     * snapshot last, and how many commands of the first stroke were already drawn.
     */
    public class StrokesToRender {
        public ViewedPage _page = null;
        public List<StrokeWithStyle> _strokesWithStyle = new ArrayList<StrokeWithStyle>();
        public int _renderedCommandsInFirstStroke = 0;

        public StrokesToRender(ViewedPage page) {
            _page = page;
        }
    }

}
