/*
 * Holds the state of one queued download: its kind, account, URI, target path, priority and the
 * listeners waiting on it. Each instance takes a process-wide tie-breaker number when built, so
 * downloads with equal priority can still be ordered. Listeners and their caller state sit in two
 * parallel lists that are appended together under the instance lock. clear() drops those lists and
 * the payload references once the record is done.
 */
package com.evernote.client.downloadmanager;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.client.AppAccount;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadInformation {

	public enum Type{
		INVALID(-1), RESOURCE(1), BITMAP(2), SOURCE(3), EXTERNAL_URL(4);

		private int mDownloadType;

		Type(int type){
			this.mDownloadType = type;
		}

		public int getValue(){
			return this.mDownloadType;
		}

		/**
		 * Scans the constants in order; an id with no match, such as 0, throws, while -1 yields
		 * INVALID, which the constructor then rejects.
		 */
		public static Type fromInt(int value) {
		    for (Type type : Type.values()) {
		      if (type.getValue() == value) return type;
		    }

		    throw new RuntimeException("invalid download type id");
		  }

	};


	public Bitmap mBitmap;

	public String mMime;
	public final Type mDownloadType;
	public final int mProtocol;

	public final AppAccount mAccount;
	public final Uri mDownloadUri;
	public final String mTargetPath;
	public final int mPriority;


	public final int mTiebreakerPrioirty;

	public HashMap<String, Object> mExtras;

	/**
	 * Parallel to mObjectState: the listener at index i pairs with the state at index i, so the
	 * two lists are only ever appended together.
	 */
	public ArrayList<IDownloadNotification> mNotificationCallbacks = new ArrayList<IDownloadNotification>();
	public ArrayList mObjectState = new ArrayList();

	public final long mCreated;


	public boolean mAbortDownload;
	public boolean mDownloading;

	public static int mInternalTieBreakerCounter = 1;

	/**
	 * The first listener and its state become entry 0 of the two lists; null values are stored as
	 * given.
	 */
	public DownloadInformation(Type type, AppAccount account, int protocol, Uri downloadUri,
			String targetPath, IDownloadNotification notification, int priority, Object state,
			HashMap<String, Object> extras) {

		mCreated = System.currentTimeMillis();

		mDownloadType = type;
		if(mDownloadType == Type.INVALID)
			throw new RuntimeException("invalid download type:" + mDownloadType);

		mAccount = account;
		mProtocol = protocol;
		mDownloadUri = downloadUri;
		mTargetPath = targetPath;
		mNotificationCallbacks.add(notification);
		mPriority = priority;
		mObjectState.add(state);
		mTiebreakerPrioirty = getInternalCounter();
		mExtras = extras;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("uri[").append(mDownloadUri).append("] ")
					.append("path[").append(mTargetPath).append("] ")
					.append("priority[").append(mPriority).append("] ")
					.append("created[").append(mCreated).append("] ")
					.append("abort[").append(mAbortDownload).append("] ")
					.append("downloading[").append(mDownloading).append("]");

		return strBuilder.toString();
	}

	/**
	 * Increments before returning, so the first value handed out is 2; if the int wraps past its
	 * maximum to a negative, it restarts at 1 so results stay positive.
	 */
	public static synchronized int getInternalCounter() {
		mInternalTieBreakerCounter++;
		if (mInternalTieBreakerCounter <= 0) {
			mInternalTieBreakerCounter = 1;
		}
		return mInternalTieBreakerCounter;
	}


	public synchronized void addCallback(IDownloadNotification notification, Object objectState){
		mNotificationCallbacks.add(notification);
		mObjectState.add(objectState);
	}

	/**
	 * Afterwards both lists are null, so addCallback and the list getters must not be called on a
	 * cleared record.
	 */
	public void clear(){

		mNotificationCallbacks.clear();
		mNotificationCallbacks = null;

		mObjectState.clear();
		mObjectState = null;

		mExtras = null;
		mBitmap = null;
		mMime = null;

	}
	public synchronized Object[] getCallbackList() {
		return mNotificationCallbacks.toArray();
	}
	public synchronized Object[] getCallbackStatesList() {
		return mObjectState.toArray();
	}

	public String getMime(){
		return mMime;
	}

	public boolean isCurrentlyDownloading(){
		return mDownloading;
	}

	public boolean isDownloadAborted(){
		return mAbortDownload;
	}

	public void setCurrentlyDownloading(boolean isDownloading){
		mDownloading = isDownloading;
	}

	public void setDownloadAborted(boolean abort){
		mAbortDownload = abort;
	}

	public void setMime(String mime){
		mMime = mime;
	}
}
