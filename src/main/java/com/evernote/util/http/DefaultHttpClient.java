package com.evernote.util.http;

import com.evernote.android.arch.log.compat.Logger;

import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * a standard http client that wraps call cancellation in a try block to avoid crashing
 *
 */
public class DefaultHttpClient {
	public static final Logger LOGGER = Logger.getLogger(DefaultHttpClient.class);
	
	public final OkHttpClient mClient = EvernoteOkHttpClient.getHttpClient();
	
	public Call newCall(Request _request) {
		return mClient.newCall(_request);
	}

	/**
	 * cancel any queued or running calls with this tag
	 * This method does nothing if the tag is null
	 *
	 * @param _tag used in filtering request to be cancelled
	 */
	public void cancel(Object _tag) {
		// Queued and running calls are gathered into one list, so a matching call is cancelled in
		// either state. Any exception is logged and ends the loop instead of reaching the caller.
		try {
			LinkedList<Call> calls = new LinkedList<>();
			calls.addAll(mClient.dispatcher().queuedCalls());
			calls.addAll(mClient.dispatcher().runningCalls());
			
			for (Call call : calls) {
				// A null tag never matches, so nothing is cancelled.
				if (_tag != null && call.request().tag().equals(_tag)) {
					call.cancel();
				}
			}
		}
		catch (Exception e) {
			LOGGER.error("cancel - exception thrown cancelling call: ", e);
		}
	}
}
