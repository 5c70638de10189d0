/*
 * Runs the download described by a DownloadInformation, choosing the path by its mDownloadType: a
 * resource read through an account session into a file, a bitmap decoded whole or as one region
 * from an HTTP body, an HTTP body handed live to registered callbacks, or an external URL saved to
 * disk. The paths that produce files write to a temporary file, flush and fsync it, then rename it
 * onto mTargetPath. On success each path reports elapsed milliseconds to the owning
 * DownloadManager through addStats. Errors are logged and rethrown, except a non-success response
 * on the source path, which is reported to the callbacks instead.
 */
package com.evernote.client.downloadmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountComponent;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.http.RequestBuilderHelper;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;

import ext.com.evernote.android.arch.dagger.component.ComponentsKt;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class HttpConnectionManager implements IConnectionManager {

    public static final boolean DEBUG = false;
    public static final Logger LOGGER = Logger.getLogger(HttpConnectionManager.class);

    /**
     * Receives timing and byte statistics from every successful download; set once by the
     * constructor.
     */
    public DownloadManager mDownloadManager;

    public HttpConnectionManager(DownloadManager dm) {
        this.mDownloadManager = dm;
    }

    @Override
    public long download(DownloadInformation anInformation) throws Exception {
        // RESOURCE and EXTERNAL_URL return a byte count, while BITMAP and SOURCE return 0 and
        // deliver their result through mBitmap or the callbacks; any other type falls through to
        // the exception below.
        if (anInformation.mDownloadType == DownloadInformation.Type.RESOURCE) {
            return downloadResource(anInformation);
        } else {
            if (anInformation.mDownloadType == DownloadInformation.Type.BITMAP) {
                anInformation.mBitmap = downloadBitmap(anInformation);
                return 0;
            }

            if (anInformation.mDownloadType == DownloadInformation.Type.SOURCE) {
                downloadAsSource(anInformation);
                return 0;
            }

            if (anInformation.mDownloadType == DownloadInformation.Type.EXTERNAL_URL) {
                return downloadExternalUrl(anInformation);
            }
        }
        throw new Exception("download type:" + anInformation.mDownloadType + " not supported");
    }

    public Bitmap downloadBitmap(DownloadInformation anInformation) throws Exception {
        ResponseBody entity = null;
        Bitmap bitmap = null;
        int totalRead = 0;

        long start = System.nanoTime();
        // mExtras must be non-null here; either key may be absent, and a null region selects a
        // whole-image decode.
        BitmapFactory.Options options = (BitmapFactory.Options) anInformation.mExtras.get("BITMAP_OPTIONS");
        Rect region = (Rect) anInformation.mExtras.get("BITMAP_RECT");
        try {
            // The request runs synchronously on the calling thread through execute(), so this
            // method blocks until the response arrives.
            Request.Builder builder = RequestBuilderHelper.createRequestBuilder().url(anInformation.mDownloadUri.toString());
            Response response = Global.httpClient().newCall(builder.build()).execute();
            entity = response.body();
            if (response.isSuccessful() && entity != null) {
                InputStream is = entity.byteStream();
                long contentLength = entity.contentLength();
                if (region == null) {
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } else {
                    // The region decoder reads the whole stream but builds pixels only for the
                    // requested Rect, applying the same options.
                    BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(is, false);
                    bitmap = bitmapRegionDecoder.decodeRegion(region, options);
                }
                // Elapsed time is nanoseconds divided by 1,000,000, so 250,000,000 ns logs as
                // 250ms.
                LOGGER.info("HTTP Response in " + (System.nanoTime() - start) / 1000000 + "ms, totallen=" + totalRead + "content-len =" + contentLength);
            } else {
                // A non-2xx status or a missing body becomes an IOException, so the catch below
                // logs it and rethrows it.
                throw new IOException("HTTP Response code: " + response.code());
            }
        } catch (Exception e) {
            LOGGER.error("Exception getting entity for " + anInformation.mDownloadUri + "::" + (System.nanoTime() - start) / 1000000 + "ms, total Read: " + totalRead + "::error=", e);
            throw e;
        } finally {
            // Runs on success and on failure, so the response body is always released.
            Util.closeQuietly(entity);
        }
        long stop = System.nanoTime();
        mDownloadManager.addStats((stop - start) / 1000000, totalRead);
        return bitmap;
    }

    public long downloadExternalUrl(final DownloadInformation anInformation) throws Exception {
        ResponseBody entity = null;
        long totalRead = 0;
        FileOutputStream outputStream = null;
        // Bytes go to a sibling ".tmp" file, so "/x/a.jpg" is written as "/x/a.jpg.tmp" and the
        // target name appears only once the write is complete.
        String tempFile = anInformation.mTargetPath + ".tmp";
        long start = System.nanoTime();
        try {

            Request.Builder builder = RequestBuilderHelper.createRequestBuilder(anInformation.mDownloadUri.toString());
            Response response = Global.httpClient().newCall(builder.build()).execute();
            entity = response.body();
            if (response.isSuccessful()) {
                if (entity != null && entity.contentType() != null) {
                    // The MIME string drops any parameters: for "image/png; charset=x" it is built
                    // as "image" + "/" + "png".
                    anInformation.setMime(entity.contentType().type() + "/" + entity.contentType().subtype());
                }
                long contentLength = entity.contentLength();
                outputStream = new FileOutputStream(tempFile);
                BufferedSink outStream = Okio.buffer(Okio.sink(outputStream));

                // writeAll drains the whole body into the file and returns the byte count, which
                // becomes this method's result.
                totalRead = outStream.writeAll(entity.source());
                outStream.flush();
                // Flushing the buffer and then syncing the descriptor puts the bytes on disk
                // before the rename makes the file visible.
                outputStream.getFD().sync();
                outStream.close();
                // the temp file is complete, so it is no longer removed on a later failure
                outputStream = null;
                File f = new File(tempFile);
                f.renameTo(new File(anInformation.mTargetPath));
                LOGGER.info("HTTP Response in " + (System.nanoTime() - start) / 1000000 + "ms, totallen=" + totalRead + "content-len =" + contentLength);
                long stop = System.nanoTime();
                // Only the elapsed time is recorded here; the byte count passed is 0.
                mDownloadManager.addStats((stop - start) / 1000000, 0);
            } else {
                throw new IOException("HTTP Response code: " + response.code());
            }
        } catch (Exception e) {
            LOGGER.error("Exception getting entity for " + anInformation.mDownloadUri + "::" + (System.nanoTime() - start) / 1000000 + "ms, total Read: " + totalRead + "::error=", e);
            throw e;
        } finally {
            Util.closeQuietly(entity);
            // outputStream is still set only when a failure happened after the temp file was
            // opened and before it was completed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                    // ignore
                }
                try {
                    File f = new File(tempFile);
                    if (f.exists()) {
                        // The partial file is first moved to a name with a millisecond suffix and
                        // then deleted, which frees the ".tmp" name right away.
                        File fail = new File(tempFile + "_" + System.currentTimeMillis());
                        f.renameTo(fail);
                        fail.delete();
                    }
                } catch (Throwable th) {
                    // Cleanup errors are logged and swallowed, so the exception rethrown from the
                    // catch block is the one that reaches the caller.
                    LOGGER.error("download:handler error deleting failed file", th);
                }
            }
        }
        return totalRead;
    }

    public long downloadResource(DownloadInformation anInformation) throws Exception {
        FileOutputStream fileOutputStream = null;
        File temporaryFile;
        String noteGuid = null;
        boolean isLinked = false;
        String notebookGuid = null;
        String singleNoteStoreUrl = null;
        String publicNoteUrl = null;
        long totalRead;
        try {

            // The resource is written to this temporary file and moved onto mTargetPath only after
            // the read succeeds.
            temporaryFile = Utils.createTempFile();
            fileOutputStream = new FileOutputStream(temporaryFile);
            BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
            Context ctx = Evernote.getEvernoteApplicationContext();
            long start = System.nanoTime();
            EvernoteSession session = EvernoteService.getSession(ctx, anInformation.mAccount.info());
            // Extras are optional; when the map or a key is missing, the download is treated as
            // not linked and the GUIDs and URLs stay null.
            if (anInformation.mExtras != null) {
                Boolean bIsLinked = (Boolean) anInformation.mExtras.get("is_linked");
                if (bIsLinked != null) {
                    isLinked = bIsLinked;
                }
                notebookGuid = (String) anInformation.mExtras.get("notebook_guid");
                if (notebookGuid == null) {
                    notebookGuid = null;
                }
                singleNoteStoreUrl = (String) anInformation.mExtras.get("SINGLE_NOTE_STORE_URL");
                if (singleNoteStoreUrl == null) {
                    singleNoteStoreUrl = null;
                }
                publicNoteUrl = (String) anInformation.mExtras.get("PUBLIC_NOTE_URL");
                // An empty public note URL counts as absent, just like a missing one.
                if (TextUtils.isEmpty(publicNoteUrl)) {
                    publicNoteUrl = null;
                }
                noteGuid = (String) anInformation.mExtras.get("note_guid");
                if (noteGuid == null) {
                    noteGuid = null;
                }
            }
            // The session is chosen in this order: linked notebook, then single note store URL,
            // then public note URL, else the account session; for example, is_linked true together
            // with a store URL still uses the linked session.
            BaseSession sessionOrSingleSession = session;
            if (isLinked) {
                sessionOrSingleSession = session.getLinkedNotebookSession(ctx, anInformation.mAccount.notebooks()
						.getLocalLinkedNotebookLinkInfo(notebookGuid).linkedNotebook);
            } else if (!TextUtils.isEmpty(singleNoteStoreUrl)) {
                sessionOrSingleSession = session.getSingleSession(singleNoteStoreUrl, noteGuid);
            } else if (!TextUtils.isEmpty(publicNoteUrl)) {
                sessionOrSingleSession = session.getSingleSessionForPublicNote(PublicNoteUrl.fromUri(publicNoteUrl));
            }
            // readResource streams the resource named by the download URI into the buffered file
            // stream and returns the number of bytes read.
            totalRead = sessionOrSingleSession.readResource(anInformation.mDownloadUri.toString(), outputStream);
            long stop = System.nanoTime();
            // Stats are recorded before the flush and sync, so the time measured leaves out the
            // disk sync.
            mDownloadManager.addStats((stop - start) / 1000000, totalRead);
            outputStream.flush();
            fileOutputStream.getFD().sync();
            outputStream.close();
        } catch (Exception e) {
            // Only the underlying file stream is closed before the original exception is rethrown.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable t) {
                    // ignore
                }
            }
            throw e;
        }
        // The rename runs only after the try block completed, so the target path is never given a
        // partly written file.
        File targetFile = new File(anInformation.mTargetPath);
        if (noteGuid != null) {
            // keep the note from being edited while its resource file is replaced
            try {
                // Unlocking in finally releases the edit lock even if the rename throws.
                DraftManager.getInstance().lockEditing(noteGuid);
                temporaryFile.renameTo(targetFile);
            } finally {
                DraftManager.getInstance().unlockEditing(noteGuid);
            }
        } else {
            temporaryFile.renameTo(targetFile);
        }
        return totalRead;
    }

    public void downloadAsSource(DownloadInformation anInformation) throws Exception {
        long start = System.nanoTime();
        String url = anInformation.mDownloadUri.toString();

        Request.Builder builder = RequestBuilderHelper.createRequestBuilder();
        // Without an account, or without an account component, the request is sent to the URL
        // unchanged and with no auth.
        AppAccount account = anInformation.mAccount;
        String authToken = null;
        String basePath = null;
        if (account != null) {
            Context ctx = Evernote.getEvernoteApplicationContext();
            AppAccountComponent component = (AppAccountComponent) ComponentsKt.findAccountComponent(Components.INSTANCE, ctx, account);
            EvernoteSession session = EvernoteService.getSession(ctx, account.info());
            if (component != null) {
                // blockingFirst blocks the calling thread until the token provider emits its first
                // value.
                authToken = component.tempAuthTokenProvider().getTempAuthTokenObservable().blockingFirst();
                basePath = session.getServiceUrl();
            }
        }
        if (basePath != null && authToken != null && url.contains(basePath)) {
            StringBuilder sb = new StringBuilder().append(basePath).append("/setAuthToken?");
            sb.append("auth=").append(Uri.encode(authToken));
            sb.append("&redirect=").append(Uri.encode(url));
            url = sb.toString();
            builder.url(url);
            String cookie = Global.cookieUtil().getCookieAuthString(authToken);
            // The auth token is also sent as a cookie built from the same token.
            builder.addHeader("Cookie", cookie);
        } else {
            builder.url(url);
        }

        Response response;
        ResponseBody entity;
        try {
            response = Global.httpClient().newCall(builder.build()).execute();
            entity = response.body();
        } catch (Exception e) {
            // A failure to execute the request is logged and rethrown without notifying any
            // callback.
            LOGGER.error("downloadAsSource:exception trying to execute request for " + anInformation.mDownloadUri + " : " + e.getMessage(), e);
            throw e;
        }
        if (!response.isSuccessful()) {
            Util.closeQuietly(entity);
            try {
                // A non-success response is reported as action 21 with the HTTP status and no
                // data, and the method then returns normally instead of throwing.
                notifyCallBacks(anInformation, 21, response.code(), null, 0);
            } catch (Exception e) {
                LOGGER.error("unable to notify...");
            }
            return;
        }
        BufferedSource source;
        long contentLength;
        try {
            // The source stays open so the callbacks can read it; notifyCallBacks closes it after
            // they all return.
            source = entity.source();
            contentLength = entity.contentLength();
            LOGGER.info("HTTP Response in " + (System.nanoTime() - start) / 1000000 + "ms, content-len =" + contentLength);
        } catch (Exception e) {
            Util.closeQuietly(entity);
            LOGGER.error("Exception getting entity for " + anInformation.mDownloadUri + "::" + (System.nanoTime() - start) / 1000000 + "ms ::error=", e);
            throw e;
        }
        long stop = System.nanoTime();
        mDownloadManager.addStats((stop - start) / 1000000, 0);
        try {
            // Success is reported as action 20 with extra 200, the open source and the content
            // length.
            notifyCallBacks(anInformation, 20, 200, source, contentLength);
        } catch (Exception e) {
            LOGGER.error("HttpConnectionManager", e);
        }
    }


    public void notifyCallBacks(final DownloadInformation anInformation, int aAction, int aExtra, Source aData, long contentLength) {

        // The two arrays run in parallel: state[i] is passed as the userdata for list[i].
        Object[] list = anInformation.getCallbackList();
        Object[] state = anInformation.getCallbackStatesList();

        Uri oj = anInformation.mDownloadUri;


        for (int i = 0; i < list.length; i++) {
            try {
                // Only SOURCE downloads deliver events; each payload is [aExtra, aData, mime].
                if (anInformation.mDownloadType == DownloadInformation.Type.SOURCE) {
                    ((IDownloadNotification) list[i]).notifyEvent(oj, aAction, state[i], contentLength, new Object[]{aExtra, aData, anInformation.getMime()});
                }
            } catch (Exception e) {
                // A callback that throws is logged, and the remaining callbacks are still
                // notified.
                LOGGER.error("DownloadManager exception in notifying client," + Thread.currentThread().getName(), e);
            }
        }
        // Closing after the loop means every callback must consume the stream inside notifyEvent;
        // a null aData, as with action 21, is ignored by closeQuietly.
        Util.closeQuietly(aData);
    }

    @Override
    public void abort(DownloadInformation anInformation) throws Exception {
        throw new RuntimeException("not implemented");

    }

    /**
     * Every download closes its own response body and streams, so no shared state is torn down
     * here.
     */
    @Override
    public void stop() {
    }

    @Override
    public int getProtocol() {
        return 100;
    }
}
