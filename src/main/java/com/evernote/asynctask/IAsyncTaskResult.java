package com.evernote.asynctask;

/**
 * Generic async task callback
 */
public interface IAsyncTaskResult<Result> {

	/**
	 * Called when the async task completes, with the exception if one was thrown
	 */
	public void result(Exception e, Result result);

	/**
	 * Called if async task is cancelled
	 */
	public void cancelled();
	
}
