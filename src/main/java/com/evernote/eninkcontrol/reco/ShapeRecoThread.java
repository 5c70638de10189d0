/*
 * Background worker that recognizes one trace at a time. recognizeShape stores the request in a
 * single slot under the lock and wakes the thread. run takes and clears that slot, recognizes the
 * trace outside the lock, and reports back to the AsynchReco only if no newer request arrived
 * meanwhile. An interrupt ends the loop.
 */
package com.evernote.eninkcontrol.reco;

import com.evernote.android.arch.log.compat.Logger;

public class ShapeRecoThread extends Thread implements RiteConstants {

    public static final String TAG = "ShapeRecoThread";

	public RecoRequest _currentRequest;
	public AsynchReco  _caller;
	public ShapeRec _shapeRec = new ShapeRec();

	public void init(AsynchReco caller) {
		_caller = caller;
		// init must run only once, since starting an already started thread throws
		// IllegalThreadStateException.
		start();
	}

	public void recognizeShape(int[] trace, int[] ids) {
        synchronized (this) {
            // A request that has not been taken yet is replaced, so only the latest trace is
            // recognized.
            _currentRequest = new RecoRequest(trace, ids);
            notify();
        }
	}
	@Override
	public void run() {
		try {
			while(true) {
				RecoRequest reqToProcess;
				synchronized (this) {
					while (_currentRequest == null) {
						wait();
					}
					reqToProcess = _currentRequest;
					_currentRequest = null;
				}

				_shapeRec.reset();
				System.nanoTime();
				int[] result = _shapeRec.recognizeTrace(reqToProcess._trace);
				synchronized (this) {
					// a newer request makes this result obsolete
					if (_currentRequest == null) {
						if (_caller != null) {
							_caller.onEmbeddedRecResult(result, reqToProcess._ids);
						}
					}
				}
			}
		} catch (InterruptedException ex) {
			Logger.v("============= run(): INTERRUPTED  " + this);
		}
	}

	public class RecoRequest {
		public int[]	_trace;
		public int[]	_ids;
		public RecoRequest(int[] trace, int[] ids) {
			this._trace = trace;
			this._ids = ids;
		}
	}
}
