/*
 * Synchronized buffer of live stroke points for one page and pen style. Readers get only the
 * values added since their last read, tracked by _consumed. Finished strokes are queued as
 * PointsWithStyle and drained first-in first-out by getLatePointsToRender. A new page or style
 * resets the buffer.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.model.PenStyle;
import com.evernote.eninkcontrol.util.FloatArray;

import java.util.ArrayList;

public class LivePointsToRender {

	public final static int MAX_BUFFERS_QUEUE_SIZE = 3;
	
	public ViewedPage _page;

	public int _consumed;
	public PenStyle _liveStyle;
	public FloatArray _livePoints;
	public ArrayList<PointsWithStyle>_leftToRender = new ArrayList<>();
	
	public LivePointsToRender(int initialSize, int growSize) {
		_livePoints = new FloatArray(initialSize, growSize);
	}

	public synchronized boolean setPage(ViewedPage page) {
		// The same page name returns false and keeps all buffers; the first page or a new one
		// drops both queued and live points.
		if(_page != null && _page._page.getPageName().equals(page._page.getPageName())) 
			return false;
		_page = page;
		_leftToRender.clear();
		clear();
		return true;
	}
	public synchronized boolean setStyle(PenStyle style) {
		// style must be non-null; an equal style keeps the buffered points.
		if(style.equals(_liveStyle)) 
			return false;
		_liveStyle = style;
		clear();
		return true;
	}
	
	public synchronized void addLivePoints(FloatArray points) {
		_livePoints.add(points);
	}
	
	public synchronized float[] getLivePointsToRender() {
		float[] points = _livePoints.extract(_consumed, -1);
		if(points == null)
			return null;
		// _consumed advances by the count returned, so the next read starts after these values; a
		// null result leaves it unchanged.
		_consumed += points.length;
		return points;
	}
	
	public synchronized void clear() {
		_livePoints.clear();
		_consumed = 0;
	}
	
	public synchronized void clearAddedToDoc() {
		_leftToRender.clear();
	}
	
	
	public synchronized void addLivePointsToDoc(PageObject page) {
		// Fewer than three buffered values are discarded; otherwise the unread tail is queued with
		// the current style, and the buffer is reset either way.
		if(_livePoints.size() >= 3) {
			
			float[] points = _livePoints.extract(_consumed, -1);
			if(points != null)
				_leftToRender.add(new PointsWithStyle(points, _liveStyle));
		}
		_livePoints.clear();
		_consumed = 0;
	}
	
	public class PointsWithStyle {
		public PointsWithStyle(float[] array, PenStyle penStyle) {
			_penStyle = penStyle; _array = array;
		}
	public PenStyle _penStyle;
	public float[] _array;
	}
	public synchronized PointsWithStyle getLatePointsToRender() {
		if(_leftToRender.size() > 0)
			return _leftToRender.remove(0);
		return null;
	}
}
