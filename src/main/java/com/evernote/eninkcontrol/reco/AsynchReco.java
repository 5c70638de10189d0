/*
 * Routes ink traces to shape recognition and hands the recognized shapes to one
 * IRecoResultListener. When _bUseEmbeddedRec is set, each trace goes to the ShapeRecoThread
 * started by the constructor, and that thread calls back onEmbeddedRecResult. Otherwise the trace
 * is sent out as a broadcast, and the answer is expected as a broadcast that
 * RecResultIntentReceiver picks up.
 */
package com.evernote.eninkcontrol.reco;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AsynchReco extends RecoServerClient{
	public static final String TAG = "AsynchReco";

	public static final String 	RECRESULT_IS_READY = "com.evernote.skitchreco.RECRESULT_IS_READY";

	public Activity			_ctx 				= null;
	public boolean 			_bServiceOn			= false;
	public IRecoResultListener	_asynchResultReceiver = null;
	public RecResultIntentReceiver _recResultIntentReceiver = new RecResultIntentReceiver();

	public boolean				_bUseEmbeddedRec  = true;
	public ShapeRecoThread _embeddedRec;

	public boolean _bSaveTrace = false;
	public int     _iSaveFileIndex = 0;

	/**
	 * The worker thread starts here, so embedded recognition is ready before any trace is posted.
	 */
	public AsynchReco(Activity ctx, IRecoResultListener listener) throws Exception {
		_ctx = ctx;
		_asynchResultReceiver = listener;
		_embeddedRec = new ShapeRecoThread();
		_embeddedRec.init(this);
	}

	public class RecResultIntentReceiver extends BroadcastReceiver {

		private RecResultIntentReceiver() {
		}

		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only the reply action named in the request is handled, and any other broadcast is
			// dropped.
			if (!action.equals(RECRESULT_IS_READY)) {
				return;
			}

			// Only shape answers are forwarded; a reply without this extra, or with no listener
			// set, produces no callback.
			int[] shapesAnswer = intent.getIntArrayExtra(MSG_RECOGNIZED_SHAPES_ANSWER);
			if (shapesAnswer != null) {
				if (_asynchResultReceiver != null) {
					int[] userInts = intent.getIntArrayExtra(MSG_RECOGNIZE_USER_INTS);
					_asynchResultReceiver.onRecoResult(IRecoResultListener.REC_RESULT_SHAPES, shapesAnswer,  userInts);
				}
			}
		}
	};


	public void onEmbeddedRecResult(final int[] shapeResult, final int[] ids) {
		// This is called on the worker thread, so the listener call is moved to the activity's UI
		// thread.
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_asynchResultReceiver.onRecoResult(IRecoResultListener.REC_RESULT_SHAPES,shapeResult, ids);
			}
		});
	}


	public void	 postTraceToRecognition(int[] trace, int[] userInts, int dssFlags) {

		if (trace == null) {
			return;
		}

		if (_bUseEmbeddedRec) {

			if (_bSaveTrace) {
				// The post-increment gives each saved trace the next index, starting at 0.
				Test.saveRecoTrace(_iSaveFileIndex++, trace);
			}

			_embeddedRec.recognizeShape(trace, userInts);
		} else {

			Intent intentReco = new Intent(AsynchReco.MSG_RECOGNIZE);

			intentReco.putExtra(AsynchReco.MSG_RECOGNIZE_PROFILE, SYSPROFILE_DEFAULT);
			// Names the action the reply must carry so the receiver above accepts it.
			intentReco.putExtra(AsynchReco.MSG_RECOGNIZE_RETINTENT, RECRESULT_IS_READY);
			intentReco.putExtra(AsynchReco.MSG_RECOGNIZE_SHAPES_ONLY, true);
			intentReco.putExtra(AsynchReco.MSG_RECOGNIZE_TRACE, trace);
			// When this is omitted, the receiver passes null user ints to the listener.
			if (userInts != null)
				intentReco.putExtra(AsynchReco.MSG_RECOGNIZE_USER_INTS, userInts);

			_ctx.sendBroadcast(intentReco);
		}
	}

}
