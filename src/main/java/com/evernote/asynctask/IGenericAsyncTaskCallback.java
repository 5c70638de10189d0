package com.evernote.asynctask;

/**
 * Generic async task callback for _do-it-yourself_
 * async task.
 */
public interface IGenericAsyncTaskCallback<Result> extends IAsyncTaskResult<Result> {

	/**
	 * Called in background to perform the work to be done
	 */
	public Result doInBackground() throws Exception;

}
