/*
 * Sends one updateParticipants request for a message thread and reports the outcome to a callback
 * on the main thread. Callers set the participants to add and remove before execute. The
 * background step opens a message store connection, makes the call, starts a sync on success and
 * always closes the connection. onPostExecute then passes any exception and the result to the
 * callback.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.edam.messagestore.UpdateParticipantsResult;
import com.evernote.edam.messagestore.UpdateParticipantsSpec;
import com.evernote.edam.type.Contact;

import java.util.List;

public class UpdateParticipantsAsyncTask extends AsyncTask<Void, Void, Void> {

	public AppAccount mAccount;
	public long mThreadId;
	public IAsyncTaskResult mCallback;
	
	/**
	 * Null when the matching setter was never called; the value goes into the spec unchanged.
	 */
	public List<Contact> mParticipantsToAdd = null;
	public List<Long> mParticipantsToRemove = null;
	
	public UpdateParticipantsResult mResult = null;
	public Exception mException = null;
	public Context mContext;


	public UpdateParticipantsAsyncTask(AppAccount account, long threadId, IAsyncTaskResult callback) {
		mContext = Evernote.getEvernoteApplicationContext();
		mAccount = account;
		mThreadId = threadId;
		mCallback = callback;
	}

	public void setParticipantsToAdd(List<Contact> participantsIn) 
	{
		mParticipantsToAdd = participantsIn;
	}
	
	public void setParticipantsToRemove(List<Long> participantsIn) 
	{
		mParticipantsToRemove = participantsIn;
	}
	
	
	@Override
	public Void doInBackground(Void... unused) {

		UpdateParticipantsSpec spec = new UpdateParticipantsSpec();
		spec.setThreadId(mThreadId);
		spec.setParticipantsToAdd(mParticipantsToAdd);
		spec.setParticipantsToRemove(mParticipantsToRemove);

		SyncConnection<MessageStore.Client> messageStore = null;

		try {
			EvernoteSession session = com.evernote.client.EvernoteService.getSession(mContext, mAccount.info());
			messageStore = session.getMessageStoreSyncConnection();
			mResult = messageStore.getClient().updateParticipants(session.getAuthenticationToken(), spec);

			//Kickstart the MessageSyncService
			com.evernote.client.MessageSyncService.startSync(mAccount);

		} catch (Exception exception) {
			// The exception is stored instead of rethrown, so on failure mResult stays null and
			// the callback receives the exception.
			mException = exception;
		} finally {
			if (messageStore != null) {
				try {
					// Errors from closing are ignored so they cannot replace the outcome of the
					// update.
					messageStore.close();
				} catch (Exception loggedMessage) {}
			}
		}

		return null;
	}

	@Override
	public void onPostExecute(Void unused) {		
		// Without a callback, the result and any exception are discarded.
		if (mCallback == null) {
			return;
		}
		mCallback.result(mException, mResult);
		
	}

}
