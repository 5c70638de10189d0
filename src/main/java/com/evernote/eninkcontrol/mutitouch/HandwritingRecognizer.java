/*
 * Tracks handwriting strokes in an ordered watch list and decides, each time a stroke starts,
 * whether the previous watched stroke should be rejected, using stylus-versus-finger timing,
 * palm-direction distance and stroke size. The watch list is mirrored into a rendering array
 * snapshot that the rendering and query methods read. flushWithTimeStamp writes completed strokes
 * to the model and empties the list. When shape recognition is enabled, a delayed ShapeRecoRequest
 * is posted for the last rendered stroke; when it runs it recognizes a shape and notifies the view
 * controller, and a later doConversionToShapeIfAvailable replaces the saved stroke with that
 * shape. The shared state includes _watchingStrokes, _renderingStrokes, _recoRequest and
 * _bPageStatePossiblyChanged.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.pageview.ViewedPage;

import java.util.ArrayList;

public class HandwritingRecognizer extends GestureRecognizerBase {

	public static final int MIN_TIME_TO_SWITCH_TO_FINGER = 2000;	// in ms, finger strokes started this soon after a stylus stroke are ignored
	public static final int MIN_TIME_TO_SWITCH_TO_STYLUS = 2000;	// in ms, a finger stroke is rejected when a stylus stroke starts this soon after it

	public static final String TAG = "HandwritingRecognizer";
	public static final boolean DEBUG = false;

	public HandwritingRecognizer(GestureRecognitionController ctrl) {
		super(ctrl, RecognizerType.TypeHandwriting);

		// The flag is read once, and the Handler exists only when it is set, so every method that
		// touches _handler checks _bUseShapeReco first.
		_bUseShapeReco = ctrl._viewController._config._bUseShapeReco;

		// Converts the rejection thresholds from millimetres to pixels, replacing the field
		// defaults. For example, at 10 px/mm the neighbor distance becomes 150 px and the
		// big-stroke size becomes 80 px.
		float pixsInMm = GestureTracker._pixsInMm;
		_closeNeighborsDistance = 15 * pixsInMm;
		_maxNeighborStrokeSize = 10 * pixsInMm;
		_bigToRejectStrokeSize = 8 * pixsInMm;
		_veryBigToRejectStrokeSize = 20 * pixsInMm;
		_minPalmDistForSureBigStrokeReject = 25 * pixsInMm;
		_farDistanceToStartNeighborsRejection = 40 * pixsInMm;

		if (_bUseShapeReco) {
			_handler = new Handler();
		}
	}

	@Override
	public void onStrokeRejectedBy(StrokeEvolution se, GestureRecognizerBase reco) {
		// nothing to do here
	}

	@Override
	public void onStrokeEvolved(StrokeEvolution se) {

		switch (se._evolutionType) {
		case EvolutionTypeStarted:
			proceedStarting(se);
			break;

		case EvolutionTypeCompleted:
			if (se.isWatchedBy(_recoType)) {
				proceedCompleting(se);
			}
			break;

		case EvolutionTypeAcquired:
			if (se.isWatchedBy(_recoType)) {
				// When another recognizer acquires a stroke this one watches, the stroke is
				// dropped. Zoom also cancels any pending shape request. Recognition is then
				// re-evaluated silently for whichever stroke is now last.
				if (se._acquiredBy != this) {
					if (se._acquiredBy._recoType == RecognizerType.TypeZoom) {
						deleteRecoRequestIfAny();
					}
					removeFromWatchList(se);
					createRecoRequestForLastStrokeIfApplied(true);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Compares the new stroke only with the last watched stroke. Any branch that returns without
	 * calling putToWatchList leaves the new stroke unwatched, so this recognizer does not render
	 * it.
	 */
	public final void proceedStarting(StrokeEvolution se) {
		StrokeEvolution seCompetitor = getLastWatchingStroke();
		if (seCompetitor == null) {
			putToWatchList(se);
			return;
		}

		if (se.isStylusStroke()) {
			putToWatchList(se);

			// A stylus stroke right after a finger stroke rejects the finger stroke.
			if (!seCompetitor.isStylusStroke() && ((se._lastTime - seCompetitor._lastTime) < MIN_TIME_TO_SWITCH_TO_STYLUS)) {
				removeStrokeAndRecentNeighbors(seCompetitor);
			}
			return;
		}

		// A finger stroke that arrives less than 2000 ms after a stylus stroke is dropped and
		// never watched.
		if (seCompetitor.isStylusStroke() && ((se._lastTime - seCompetitor._lastTime) < MIN_TIME_TO_SWITCH_TO_FINGER)) {
			// A recent stylus stroke is active - finger strokes are ignored.
			return;
		}

		// Measures the gap from the competitor's last point to the new stroke's start. The 50 ms
		// test below uses this value.
		int timeWithoutStylus = (int) (se._startTime - seCompetitor._lastTime);

		if (!se.isSoonAfterOf(seCompetitor)) {
			putToWatchList(se);	// se does not follow seCompetitor closely, so they do not interact.
			return;
		}

		// Only a positive signed distance allows the competitor to be rejected. _wrkPt is reused
		// as scratch output.
		float signedPalmDistToTouchedStroke = seCompetitor.getSignedPalmDistToStartOf(se, _wrkPt);
		if (!seCompetitor.isCompleted()) {
			// Only small uncompleted strokes can be removed here.
			if (signedPalmDistToTouchedStroke > 0.0f) {
				// This size is the diagonal of the competitor's view rectangle. At 10 px/mm, a 100
				// px stroke is rejected only when the palm distance exceeds 250 px, a 50 px stroke
				// is rejected at any positive distance, and strokes of 200 px or more are kept.
				float signedStrokeSize = (float)Math.hypot(seCompetitor._viewRect.width(), seCompetitor._viewRect.height());
				if ((signedStrokeSize < _veryBigToRejectStrokeSize) &&
						((signedPalmDistToTouchedStroke > _minPalmDistForSureBigStrokeReject) || (signedStrokeSize < _bigToRejectStrokeSize))) {
					putToWatchList(se);	// seCompetitor is small enough
					// Far from the new start, neighbors are removed along with the competitor.
					// Otherwise only the competitor itself is dropped.
					if (seCompetitor.distPtToViewRect(se._startViewPt) > _farDistanceToStartNeighborsRejection) {
						removeStrokeAndRecentNeighbors(seCompetitor);
						return;
					}
					removeFromWatchList(seCompetitor);
				}
			}
			return;
		}

		// A touch starting almost at once and far along the palm direction rejects seCompetitor.
		if ((timeWithoutStylus < 50) && (Math.abs(signedPalmDistToTouchedStroke) >  (GestureTracker._farDistanceOnPalmDir/2))) {
			if (signedPalmDistToTouchedStroke > 0.0f) {
				// Add us to the watch list before removing of seCompetitor -
				// in this case the rendering will be invalidated properly.
				putToWatchList(se);
				removeStrokeAndRecentNeighbors(seCompetitor);
			}
			return;
		}

		// Takes the distance from the new start point to the competitor's view rectangle. Hard
		// rejection needs more than half the neighbor-rejection distance here and a palm distance
		// beyond the full far distance.
		float strokeDist = seCompetitor.distPtToViewRect(se._startViewPt);
		// A touch far from a small completed stroke rejects that stroke.
		if ( strokeDist > (_farDistanceToStartNeighborsRejection/2) &&
			 Math.abs(signedPalmDistToTouchedStroke) > (GestureTracker._farDistanceOnPalmDir)) {
			if (!(signedPalmDistToTouchedStroke > 0.0f)) {
				return;
			}
			float signedStrokeSize = (float)Math.hypot(seCompetitor._viewRect.width(), seCompetitor._viewRect.height());
			if (signedStrokeSize < _bigToRejectStrokeSize) {
				putToWatchList(se);			   // seCompetitor is small enough for hard-core rejection.
				removeStrokeAndRecentNeighbors(seCompetitor);
				return;
			}
		}
		// Reaching this point keeps both strokes. Any pending shape request is cancelled because a
		// new stroke now follows the requested one.
		deleteRecoRequestIfAny();
		putToWatchList(se);
	}

	public final void proceedCompleting(StrokeEvolution se) {

		// Schedules recognition only when the completed stroke is the last entry in the rendering
		// snapshot.
		if (_bUseShapeReco) {
			if (_renderingStrokes == null) {
				return;
			}
			int nStrokes = _renderingStrokes.length;
			if ((nStrokes > 0) && (_renderingStrokes[nStrokes-1] == se)) {
				createRecoRequestForLastStrokeIfApplied(false);
			}
		}
	}

	/**
	 * Reports the flag. With resetFlag true, a true result also clears it. The flag is set when
	 * the watch list goes from empty to non-empty or from non-empty to empty, and
	 * flushWithTimeStamp clears it.
	 */
	public boolean wasPageStateChanged(boolean resetFlag) {

		if (_bUseShapeReco) {

			if (_bPageStatePossiblyChanged && resetFlag) {
				_bPageStatePossiblyChanged = false;
				return true;
			}

			return  _bPageStatePossiblyChanged;
		}

		return false;
	}

	/**
	 * Returns 0 until the pending request's run has produced a shape, so 0 means no conversion is
	 * on offer.
	 */
	public int getShapeConversionAvailable() {
		if ( _recoRequest != null ) {
			return _recoRequest._shapeId;
		}
		return 0;
	}

	/**
	 * Clears _recoRequest before removing callbacks, so a run already dequeued sees that it is no
	 * longer current and exits. A non-zero _shapeId means the listener was told a shape exists, so
	 * a 0 notification withdraws that offer.
	 */
	public boolean deleteRecoRequestIfAny() {

		if (!_bUseShapeReco) {
			return false;
		}

		boolean requestDeleted = false;
		ShapeRecoRequest recoReq = _recoRequest;
		_recoRequest = null;
		if (recoReq != null) {
			requestDeleted = true;
			_handler.removeCallbacks(recoReq);
			if (recoReq._shapeId != 0) {	   // we've already sent notification about successful recognition
				_controller._viewController.onShapeConversionAvailable(0, null, null);
			}
		}

		return requestDeleted;
	}

	/**
	 * Converts only when recognition succeeded. The request is consumed either way.
	 */
	public boolean doConversionToShapeIfAvailable() {

		if (!_bUseShapeReco) {
			return false;
		}

		ShapeRecoRequest recoReq = _recoRequest;
		_recoRequest = null;
		if (recoReq != null) {
			_handler.removeCallbacks(recoReq);
			if (recoReq._shapeId != 0) {	   // we've already sent notification about successful recognition
				_controller._viewController.onShapeConversionAvailable(0, null,null);
				return recoReq.doConvertToShape();
			}
		}

		return false;
	}
	/**
	 * Does nothing if a request for the same stroke is already pending, or if the click recognizer
	 * watches the stroke.
	 */
	public final void createRecoRequest(StrokeEvolution se, boolean bSilent) {

		if (!_bUseShapeReco) {
			return;
		}

		// Schedules shape recognition for the stroke after TIME_TO_MAKE_SHAPE_RECO millis,
		// replacing any pending request for another stroke.
		if ((_recoRequest == null) || (_recoRequest._se != se)) {
			if (!se.isWatchedBy(RecognizerType.TypeClick)) {
				deleteRecoRequestIfAny();
				_recoRequest = new ShapeRecoRequest(se, bSilent);
				_handler.postDelayed(_recoRequest, TIME_TO_MAKE_SHAPE_RECO);
			}
		}
	}

	/**
	 * Offers recognition only for a stroke that starts well after the previous one ended. For
	 * example, with the previous stroke ending at 1000 ms, a start at 1400 ms gives 400 ≤ 500, so
	 * the request is cancelled, while a start at 1600 ms schedules one.
	 */
	public final void createRecoRequestForLastStrokeIfApplied(boolean bSilent) {

		if (!_bUseShapeReco) {
			return;
		}

		if (_renderingStrokes == null) {
			return;
		}

		int nLastApplicableStrokeIdx = _renderingStrokes.length-1;

		if (nLastApplicableStrokeIdx >= 0) {

			if (nLastApplicableStrokeIdx > 0 && _renderingStrokes[nLastApplicableStrokeIdx]._startTime - _renderingStrokes[nLastApplicableStrokeIdx-1]._lastTime <= MIN_INTERVAL_RECO_STROKES) {
				deleteRecoRequestIfAny();
			} else {
				createRecoRequest(_renderingStrokes[nLastApplicableStrokeIdx], bSilent);
			}
		}
	}

	public boolean checkStrokeForEarlyRejection(StrokeEvolution se) {
		return false;
	}

	/**
	 * Rebuilds the snapshot only if the stroke was actually in the list. The watch flag and
	 * rendering are cleared regardless.
	 */
	public void removeFromWatchList(StrokeEvolution se) {
		if (_watchingStrokes.remove(se)) {
			updateRenderingList(true);
		}

		se.setWatchedBy(_recoType._typevalue, false);
		se.removeAndInvalidateRendering();

		if (_watchingStrokes.isEmpty()) {
			_bPageStatePossiblyChanged = true;
		}
	}

	/**
	 * Searches from the newest entry. After removing the target, it walks back over earlier finger
	 * strokes, removing each one whose rectangle lies within _closeNeighborsDistance of the
	 * current reference start point and whose diagonal is below _maxNeighborStrokeSize. The walk
	 * stops at the first stylus stroke or the first neighbor that fails either test.
	 */
	public void removeStrokeAndRecentNeighbors(StrokeEvolution se) {
		for (int pos = _watchingStrokes.size()-1; pos>=0; pos--) {
			StrokeEvolution strokeInList = _watchingStrokes.get(pos);
			if (strokeInList == se) {
				_watchingStrokes.remove(pos);
				se.setWatchedBy(_recoType._typevalue, false);
				se.removeAndInvalidateRendering();
				// Also remove preceding small finger strokes lying close to the removed one.
				for (int i=pos-1; i>=0; i--) {
					strokeInList = _watchingStrokes.get(i);
					if (strokeInList.isStylusStroke()) {
						break;
					}
					PointF pt = se._startViewPt;
					if ( strokeInList.distPtToViewRect(pt.x, pt.y) <= _closeNeighborsDistance ) {
						double len = Math.hypot(strokeInList._viewRect.width(), strokeInList._viewRect.height());
						if (len < _maxNeighborStrokeSize) {
							_watchingStrokes.remove(i);
							strokeInList.setWatchedBy(_recoType._typevalue, false);
							strokeInList.removeAndInvalidateRendering();

							// Continue the check from the just removed stroke.
							se = strokeInList;
							continue;
						}
					}
					break;
				}
				updateRenderingList(true);
				break;
			}
		}
		if (_watchingStrokes.isEmpty()) {
			_bPageStatePossiblyChanged = true;
		}
	}

	@Override
	public synchronized void flushWithTimeStamp(long timeStamp) {
		if (timeStamp <= 0) {
			timeStamp = Long.MAX_VALUE;
		}

		while (_watchingStrokes.size() > 0) {
			StrokeEvolution se = _watchingStrokes.get(0);
			if (se._lastTime > timeStamp) {
				break;
			}
			_watchingStrokes.remove(se);
			if (se.isCompleted()) {
				se.saveToModel();
			}
			se.removeAndInvalidateRendering();
		}

		updateRenderingList(true);

		_bPageStatePossiblyChanged = false;
	}

	public synchronized void updateRenderingList() {
		updateRenderingList(false);
	}

	/**
	 * Readers use the array copy rather than the list. When the list is empty the snapshot becomes
	 * null, and a null rectangle invalidates the whole rendering view.
	 */
	public synchronized void updateRenderingList(boolean invalidate) {
		if (_watchingStrokes.isEmpty()) {
			_renderingStrokes = null;
			if (invalidate) {
				_controller.invalidateRenderingViewRect(null);
			}
		} else {
			_renderingStrokes = _watchingStrokes.toArray(new StrokeEvolution[_watchingStrokes.size()]);
		}
	}

	/**
	 * Scans the snapshot backward, so it returns the newest completed stroke, or null when there
	 * is none.
	 */
	public StrokeEvolution getLastCompleted() {
		if (_renderingStrokes != null) {
			for (int i=_renderingStrokes.length-1; i>=0; i--) {
				StrokeEvolution se = _renderingStrokes[i];
				if (se.isCompleted()) {
					return se;
				}
			}
		}
		return null;
	}

	/**
	 * Counts only the strokes belonging to the given page.
	 */
	public int getNumberOfCompleted(ViewedPage vPage) {
		int nCompleted = 0;
		if (_renderingStrokes != null) {
			for (StrokeEvolution se : _renderingStrokes) {
				if ((se._page == vPage) && se.isCompleted()) {
					nCompleted++;
				}
			}
		}
		return nCompleted;
	}

	public StrokeEvolution[] getRenderingStrokes() {
		return _renderingStrokes;
	}

	public boolean hasCompletedStrokesToRender(ViewedPage vPage) {
		if (_renderingStrokes != null) {
			for (StrokeEvolution se : _renderingStrokes) {
				if ((se._page == vPage) && se.isCompleted() && se._bVisible) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasStrokesToRender() {
		if (_renderingStrokes != null) {
			for (StrokeEvolution se : _renderingStrokes) {
				if (se._bVisible) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the page-state flag on the transition from empty to non-empty. The snapshot is rebuilt
	 * without invalidating.
	 */
	public synchronized void putToWatchList(StrokeEvolution se) {
		if (_watchingStrokes.isEmpty()) {
			_bPageStatePossiblyChanged = true;
		}

		_watchingStrokes.add(se);
		updateRenderingList();

		se.setWatchedBy(_recoType._typevalue, true);
	}

	public final synchronized StrokeEvolution getLastWatchingStroke() {
		if (_watchingStrokes.size() > 0) {
			return _watchingStrokes.get(_watchingStrokes.size()-1);
		}
		return null;
	}

	// Handling shape conversion
	public static final int TIME_TO_MAKE_SHAPE_RECO = 500;

	/**
	 * Holds strokes in the order they started, oldest first. The last entry is always the
	 * competitor.
	 */
	public ArrayList<StrokeEvolution> _watchingStrokes = new ArrayList<StrokeEvolution>();
	/**
	 * This snapshot is null whenever the list is empty. Most queries and the shape request read it
	 * instead of the list.
	 */
	public StrokeEvolution[] _renderingStrokes = null;

   // Temp point to use in boundaries check for palm.
	public PUPointF _wrkPt = new PUPointF();

	// Temp buffers for point and rect mapping.
	public float[] _wrk2 = {0, 0};
	public float[] _wrk4 = {0,0,0,0};

	// Hard-core reject strokes settings, scaled to pixels in the constructor.
	public float _closeNeighborsDistance = 20;
	public float _farDistanceToStartNeighborsRejection = 35;
	public float _maxNeighborStrokeSize = 10;
	public float _bigToRejectStrokeSize = 8;
	public float _veryBigToRejectStrokeSize = 20;
	public float _minPalmDistForSureBigStrokeReject = 25;

	public boolean _bPageStatePossiblyChanged = false;


	// Handling shape conversion
	public static final int MIN_INTERVAL_RECO_STROKES = 500;	  // in millis: no shape recognition for the last stroke if it started
																  // within this time after the previous one ended.

	public ShapeRecoRequest _recoRequest = null;
	public boolean _bUseShapeReco = false;

	public Handler _handler;
	/**
	 * A Runnable posted with a delay for one stroke. When it runs it stores the recognized trace
	 * and the coordinate matrices that doConvertToShape and adjustShapePoint need later.
	 */
	public class ShapeRecoRequest implements Runnable {

		public ShapeRecoRequest(StrokeEvolution se, boolean bSilentRec) {
			_se = se;
			_bSilent = bSilentRec;
		}
		public StrokeEvolution _se = null;

		public int _shapeId = 0;
		public PURectF _shapeViewRect = null;
		public float _lastX = 0; public float _lastY = 0; 
		public boolean _bSilent = false;

		public Matrix _toRecMatrix = null;  // Maps stroke coordinates to recognition coordinates.
		public Matrix _toStrokeMatrix = null;  // Inverse of _toRecMatrix.
		public int[] _recoTrace = null;	// Recognized shape trace, in recognition coordinates.

		@Override
		public void run() {
			HandwritingRecognizer owner = HandwritingRecognizer.this;
			// Exits if the request has been replaced or the stroke is no longer the last one
			// rendered.
			if (owner._recoRequest != this) {
				return;
			}
			if (owner._renderingStrokes == null) {
				return;
			}
			int nLatestStroke = owner._renderingStrokes.length-1;
			if (nLatestStroke < 0) {
				return;
			}
			if (owner._renderingStrokes[nLatestStroke] != _se) {
				return;
			}

			if (_se.isSmall(3)) {
				return;
			}

			PageLayerStrokeObject outStroke = _se.createPageStroke();
			float points[] = outStroke.getStrokePoints();
			if (points == null) {
				return;
			}


			// Create the matrix we use as toRecMatrix.
			Matrix toRecMatrix = new Matrix();
			// Moves the box corner to (256,256), then scales by the larger side, and postScale
			// also scales that offset. For example, an 800 px box uses a factor of 1/2 and lands
			// at (128,128), and a 50 px box doubles and lands at (512,512). Boxes from 100 to 600
			// px are only translated.
			RectF boxi = outStroke.getBoundingRect();
			toRecMatrix.preTranslate(256 - boxi.left, 256 - boxi.top);
			float scale = Math.max(boxi.width(), boxi.height());
			if (scale > 1200) {
				toRecMatrix.postScale(1/4.0f, 1/4.0f);
			} else if (scale > 600) {
				toRecMatrix.postScale(1/2.0f, 1/2.0f);
			} else if (scale < 100) {
				toRecMatrix.postScale(2.0f, 2.0f);
			}
			if (!toRecMatrix.isIdentity()) {
				toRecMatrix.mapPoints(points);
			}

			// The trace is terminated by a (-1, -1) point.
			int outPoints[] = new int[points.length + 2];
			for (int i=0; i<points.length; i++) {
				outPoints[i] = (int)(points[i] + 0.5f);
			}
			outPoints[outPoints.length-2] = -1;	  // Null point.
			outPoints[outPoints.length-1] = -1;

			// The recognizer is shared through the view controller, so it is reset before each
			// trace.
			owner._controller._viewController._shapeRec.reset();
			int shapeData[] = owner._controller._viewController._shapeRec.recognizeTrace(outPoints);

			if (shapeData != null) {

				_shapeId = 0;
				// Codes not listed leave _shapeId at 0, which callers treat as no shape available.
				switch (shapeData[0]) {
				case 1:
					_shapeId = 6; break;
				case 2:
					_shapeId = 1; break;
				case 3:
					_shapeId = shapeData[1] == 3 ?  2 : 3; break;
				case 4:
				case 5:
					_shapeId = 4; break;
				case 6:
					_shapeId = 5; break;
				}

				_recoTrace = shapeData;
				_toRecMatrix = toRecMatrix;
				_toStrokeMatrix = new Matrix();
				// The inverse matrix maps the trace back to stroke coordinates for updateToShape
				// and point snapping.
				_toRecMatrix.invert(_toStrokeMatrix);

				// A silent request still stores its result, so the shape can still be converted
				// later.
				if (!_bSilent) {
					owner._controller._viewController.onShapeConversionAvailable(_shapeId, _se._viewRect, _se._lastViewPt);
				}
			}
		}

		public boolean doConvertToShape() {

			HandwritingRecognizer owner = HandwritingRecognizer.this;

			if (owner._renderingStrokes == null) {
				return false;
			}
			int nLatestStroke = owner._renderingStrokes.length-1;
			if (nLatestStroke < 0) {
				return false;
			}
			if (owner._renderingStrokes[nLatestStroke] != _se) {
				return false;
			}

			// Flushing everything saves the stroke to the model, which supplies _savedToModel as
			// the item to be replaced.
			owner.flushWithTimeStamp(-1L);

			if (_recoTrace != null) {
				PageLayerStrokeObject originalStroke = _se._savedToModel;
				PageLayerStrokeObject shape = (PageLayerStrokeObject)PageLayerItemObject.createPageLayerItemObject(originalStroke);

				adjustShapeTrace(_recoTrace);

				// Replace the stroke with the shape.
				if (shape.updateToShape(_recoTrace, _toStrokeMatrix)
						&& owner._controller._viewController.replacePageItems(_se._page, originalStroke, shape)) {

					// The redraw area is the union of the old and new boxes, grown by the shape's
					// fixed width through a negative inset, then mapped to view coordinates.
					PURectF modifiedBox = new PURectF(originalStroke.getBoundingRect());
					modifiedBox.union(shape.getBoundingRect());
					float fuzzyPx = - shape.getFixedWidth();
					modifiedBox.inset(fuzzyPx, fuzzyPx);
					_se._page.makeCopyLayersToRender();
					_se._page.setInvalidRect(modifiedBox);
					modifiedBox.mapRect(owner._controller._viewController.getPageToViewMatrix(_se._page), owner._wrk4);
					owner._controller._viewController.invalidateRenderingViewRect(modifiedBox);

					owner._controller._viewController._inkControl.onShapeAccepted(_recoTrace[0]);

					return true;
				}
				// If either the shape update or the replacement fails, the page transaction is
				// rolled back.
				_se._page._page.rollbackTransaction();
			}

			return false;
		}

		/**
		 * Snaps key points of the trace to the page, depending on trace[0]. Case 2 translates
		 * every coordinate pair from index 2 to trace[1] by the shift of the midpoint of points
		 * (2,3) and (6,7). Cases 4 and 6 snap two points independently. Case 3 moves only the
		 * first point.
		 */
		public final boolean adjustShapeTrace(int[] trace) {
			if ((trace != null) && (trace.length >= 3 )) {
				switch (trace[0]) {
				case 2:
					if (trace[1] != 10) {
						break;
					}
					float midX = (trace[2] + trace[6])/2.0f;
					float midY = (trace[3] + trace[7])/2.0f;
					float radius = 2*_controller._viewController._config._smallStrokeSize;
					float[] outPt = {0, 0, 0};
					if (adjustShapePoint(midX, midY, radius, 0xff, outPt) != 0) {
						float dx = outPt[0] - midX;
						float dy = outPt[1] - midY;
						for (int i=2; i<=trace[1]; i+=2) {
							// The int compound assignment truncates the float sum.
							trace[i] += dx;
							trace[i+1] += dy;
						}
						return true;
					}
					break;

				case 6:
				case 4:
					if (trace[1] < 4) {
						break;
					}
					outPt = new float[] {0, 0, 0};
					radius = 2*_controller._viewController._config._smallStrokeSize;
					// The radius is mapped through the stroke's document matrix only in this case.
					radius = _se._toDocMatrix.mapRadius(radius);
					boolean bReturn = false;
					if (adjustShapePoint(trace[2], trace[3], radius, 0xff, outPt) != 0) {
						bReturn = true;
						trace[2] = (int)(outPt[0] + 0.5f);
						trace[3] = (int)(outPt[1] + 0.5f);
					}
					if (adjustShapePoint(trace[4], trace[5], radius, 0xff, outPt) != 0) {
						bReturn = true;
						trace[4] = (int)(outPt[0] + 0.5f);
						trace[5] = (int)(outPt[1] + 0.5f);
					}
					return bReturn;

				case 3:
					midX = trace[2];
					midY = trace[3];
					outPt = new float[] {0, 0, 0};
					radius = 2*_controller._viewController._config._smallStrokeSize;
					if (adjustShapePoint(midX, midY, radius, 0xff, outPt) != 0) {
						float dx = outPt[0] - midX;
						float dy = outPt[1] - midY;
						trace[2] = (int)(trace[2] + dx);
						trace[3] = (int)(trace[3] + dy);
						return true;
					}

					break;
				}
			}
			return false;
		}

		// Maps a recognition-space point to the page, snaps it there and maps the result back.
		public final int adjustShapePoint(float viewX, float viewY, float viewRadius, int modes, float[] outPt) {
			_wrk2[0] = viewX; _wrk2[1] = viewY;
			_toStrokeMatrix.mapPoints(_wrk2);
			modes = _se._page._page.getAdjustedShapePoint(_wrk2[0], _wrk2[1], viewRadius, modes, outPt);
			if (modes != 0) {
				_wrk2[0] = outPt[0]; _wrk2[1] = outPt[1];
				_toRecMatrix.mapPoints(_wrk2); // convert back to recognition coordinates
				outPt[0] = _wrk2[0];
				outPt[1] = _wrk2[1];
			}
			return modes;
		}

	}
}
