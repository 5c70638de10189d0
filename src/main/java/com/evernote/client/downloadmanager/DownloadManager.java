/*
 * Defines the download operations the client calls: blocking and asynchronous file downloads,
 * bitmap, input-stream and external URL downloads, note downloads, stats and cancellation. It also
 * holds the status, protocol and priority codes and the extras keys passed with them. create()
 * returns a DownloadManagerImpl for a valid account and the shared NO_OP instance otherwise, so
 * callers always get a usable object and need no null check. Each asynchronous start takes an
 * IDownloadNotification together with an opaque caller state object.
 */
package com.evernote.client.downloadmanager;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.AppAccount;

import java.util.HashMap;

public abstract class DownloadManager {

    /**
     * A shared instance whose methods all do nothing: asynchronous starts never invoke their
     * callback, and both startDownload overloads return 0 without throwing.
     */
    public static DownloadManager NO_OP = new DownloadManager() {

        @Override
        public void stopDownload(Uri downloadUri) {
        }

        @Override
        public void stop() {
        }

        @Override
        public void startAsyncDownloadInputStream(Uri downloadUri, IDownloadNotification callback, Object objectState, int protocol, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public void startAsyncDownloadExternalUrl(Uri downloadUri, String targetPath, IDownloadNotification callback,  Object objectState, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public void startAsyncDownload(Uri downloadUri, String targetPath, IDownloadNotification callback, Object objectState, int priority, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public void startAsyncDownload(Uri downloadUri, String targetPath, IDownloadNotification callback, Object objectState, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public void startAsyncBitmapDownload(Uri downloadUri, BitmapFactory.Options ops, Rect rect, IDownloadNotification callback, Object objectState, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public long startDownload(Uri downloadUri, String targetPath, int protocol, HashMap<String, Object> extras) throws Exception {
            return 0;
        }

        @Override
        public long startDownload(Uri downloadUri, String targetPath, HashMap<String, Object> extras) throws Exception {
            return 0;
        }

        @Override
        public void resetStats() {
        }

        @Override
        public void init(int nThreads) {
        }

        @Override
        public void downloadNote(String guid, String webApiUrlPrefix, boolean shouldFetchResources) throws Exception {
        }

        @Override
        public void addStats(long bytesIn, long bytesOut) {
        }

        @Override
        public void addConnectionManager(IConnectionManager connectionManager){
        }
    };

    /**
     * @param account non-null account from which to create download manager
     */
    public static DownloadManager create(@NonNull AppAccount account) {
        // Validity is checked only here, so a manager built for a valid account is kept even if
        // the account later becomes invalid; each call builds a new manager rather than reusing
        // one.
        return account.isValid()? new DownloadManagerImpl(account,0, "default_downloadmanager") : NO_OP;
    }
	
	public abstract void addConnectionManager(IConnectionManager connectionManager);

	public abstract void addStats(long bytesIn, long bytesOut);

	public abstract void downloadNote(String noteGuid, String webApiUrlPrefix,  boolean addDownloadNotification) throws Exception;

	public abstract void init(int nThreads);

	public abstract void resetStats();

	public abstract void startAsyncBitmapDownload(Uri binaryResourceDownloadUrl, BitmapFactory.Options opts,
			Rect rect, IDownloadNotification callback, Object objectState, HashMap<String, Object> extras)
			throws Exception;

    /**
     * Takes a priority chosen by the caller; the overload after it takes none and leaves the
     * choice to the implementation.
     */
    public abstract void startAsyncDownload(Uri binaryResourceDownloadUrl, String targetPath, IDownloadNotification callback,
                                            Object objectState, int priority, HashMap<String, Object> extras) throws Exception;

    public abstract void startAsyncDownload(Uri binaryResourceDownloadUrl, String targetPath, IDownloadNotification callback,
                                            Object objectState, HashMap<String, Object> extras) throws Exception;

	public abstract void startAsyncDownloadExternalUrl(Uri downloadUri, String targetPath, IDownloadNotification callback,
			Object objectState, HashMap<String, Object> extras) throws Exception;

	/**
	 * Unlike the other asynchronous starts, this one has no target path and takes a protocol code
	 * such as PROTOCOL_HTTP or PROTOCOL_UNDEFINED.
	 */
	public abstract void startAsyncDownloadInputStream(Uri downloadUri, IDownloadNotification callback, Object objectState, int protocol,
			HashMap<String, Object> extras) throws Exception;

	/**
	 * These are the blocking variants and they return a long; on NO_OP that value is always 0.
	 */
	public abstract long startDownload(Uri binaryResourceDownloadUrl, String targetPath, int protocol, HashMap<String, Object> extras) throws Exception;

	public abstract long startDownload(Uri binaryResourceDownloadUrl, String targetPath, HashMap<String, Object> extras)
			throws Exception;

	public abstract void stop();

	public abstract void stopDownload(Uri binaryResourceDownloadUrl);

    /**
     * Key names for entries in the extras maps passed to the start methods and to
     * DownloadInformation.
     */
    public static class Extras {

        /**
         * Extra param name for IS_LINKED
         */
        public static final String IS_LINKED = "is_linked";

        /**
         * Extra param name for NOTEBOOK_GUID
         */
        public static final String NOTEBOOK_GUID = "notebook_guid";

        /**
         * Extra param name for NOTE_GUID
         */
        public static final String NOTE_GUID = "note_guid";


        public static final String PUBLIC_NOTE_URL = "PUBLIC_NOTE_URL";
        public static final String SINGLE_NOTE_STORE_URL = "SINGLE_NOTE_STORE_URL";

        /**
         * These keys name the same kinds of values as the BitmapFactory.Options and Rect
         * parameters of startAsyncBitmapDownload.
         */
        public static final String BITMAP_OPTIONS = "BITMAP_OPTIONS";
        public static final String BITMAP_RECT = "BITMAP_RECT";
    }

	/* statics */
	public static final int DOWNLOAD_NETWORK_ERROR = 22;
	/**
	 * The result codes fill the range 20 to 24: 20 is complete, 21 is a general error, 22 is
	 * network, 23 is server and 24 is aborted.
	 */
	public static final int DOWNLOAD_SERVER_ERROR = 23;
    public static final int DOWNLOAD_COMPLETE = 20;
    public static final int DOWNLOAD_ABORTED = 24;
	/**
	 * The protocol codes 0 and 100 lie outside the result range 20 to 24 and the priority range 10
	 * to 12, so no int value belongs to two of these groups.
	 */
	public static final int PROTOCOL_HTTP = 100;
	public static final int PROTOCOL_UNDEFINED = 0;
	public static final int DOWNLOAD_ERROR = 21;
	/**
	 * Priority values rise from 10 to 12 in the order normal, critical, then critical with abort
	 * of the current download.
	 */
	public static final int DOWNLOAD_PRIORITY_NORMAL = 10;
	public static final int DOWNLOAD_PRIORITY_CRITICAL = 11;
	public static final int DOWNLOAD_PRIORITY_CRITICAL_ABORT_CURRENT = 12;
}
