/*
 * Runs one background worker that takes queued web clip requests, downloads the images each saved
 * clip ENML references into the note's draft folder, and saves the note draft with those images
 * attached as resources. For each request the worker reads clip_content.enml to collect image URLs
 * and a failure marker, then starts asynchronous downloads. It blocks on a lock until the download
 * callbacks report or a timeout passes, then rewrites the ENML into temp_content.enml with media
 * references. The helpers read the shared current request in mDownloadReqInProgress and the
 * account in mAccount, which start and the worker loop set first. Requests with failed downloads
 * get more passes through their attempt count, and the final draft save waits on a second lock for
 * its callback.
 */
package com.evernote.clipper;

import android.content.Context;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.downloadmanager.DownloadManagerImpl;
import com.evernote.client.downloadmanager.IDownloadNotification;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.Note;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DraftFileUtils;
import com.obnevio.everconnection.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads all the required images from a clip and
 * updates the clip draft with the actual images.
 */

public class ClipperImageDownloader {

    public static final Logger LOGGER = Logger.getLogger("ClipperImageDownloader");
    public static final String SRC_ATTRIBUTE = "src";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile ClipperImageDownloader sInstance;
    /**
     * One parser, reused by getImageUrlList for every request by resetting its input each time.
     */
    public XmlPullParser mXmlPullParser;
    public AppAccount mAccount;
    /**
     * Both timeouts are in milliseconds and bound a single wait call on the matching lock.
     */
    public static final int DRAFT_SAVE_TIMEOUT = 60000;
    public static final int IMAGE_DOWNLOAD_TIMEOUT = 120000;
    /**
     * Cleared at the start of each request and set when the clip text matches the clip_failed
     * message; getResources and updateDraft branch on it.
     */
    public boolean mClipFailed;

    /**
     * Null whenever no worker runs, guarded by mLock; the worker clears it itself before
     * returning, so a later start can create a new one.
     */
    public Thread mWorkerThread = null;
    public final Object mLock = new Object();

    public Queue<ClipInfo> mDownloadRequests = new LinkedList<ClipInfo>();
    /**
     * The request the worker is handling now; every per-request helper reads its note guid, so it
     * must be set before they are called.
     */
    public ClipInfo mDownloadReqInProgress = null;


    /**
     * Guards the generation, pending and success counters and the notification flag, which both
     * the worker and the download callbacks change.
     */
    public final Object mImageDownloadLock = new Object();
    public int mDownloadPendingCount = 0;
    public int mDownloadSuccessCount = 0;
    private int mDownloadGeneration = 0;
    public DownloadManagerImpl mDownloadManager;
    public Context mContext = null;
    public final Object mSaveDraftLock = new Object();
    /**
     * Filled by generateEnmlWithResources and returned to the draft by getResources when resources
     * are available.
     */
    public List<DraftResource> mDraftResourceList = new ArrayList<DraftResource>();
    /**
     * Set by every accepted callback and cleared by the wait loop after each wake, letting the
     * loop tell a callback wake from a timeout.
     */
    public boolean mDownloadNotificationRecvd = false;


    /**
     * The download manager and context are assigned after the parser inside the same try, so a
     * parser factory failure leaves all three null.
     */
    public ClipperImageDownloader(Context context) {
        try {
            mXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            mDownloadManager = new DownloadManagerImpl(null, 3, "ClipperImageDownloader");
            mContext = context;
        } catch (XmlPullParserException e) {
            LOGGER.error("Failed to initialize XmlPullParser: " + e);
        }
    }

    /**
     * Only the context from the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static ClipperImageDownloader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ClipperImageDownloader.class) {
                if (sInstance == null) {
                    sInstance = new ClipperImageDownloader(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Called from worker thread
     */
    public void downloadImages(ArrayList<String> urls) throws Exception {


        Iterator<String> it = urls.iterator();
        // Both counters are reset for each request. Every URL lowers the pending count exactly
        // once, either by the skip below or by the download callback, so the success count can
        // reach urls.size() only if every URL succeeded.
        // Callbacks from an earlier request carry an older generation and are ignored.
        final int generation;
        synchronized (mImageDownloadLock) {
            generation = ++mDownloadGeneration;
            mDownloadPendingCount = urls.size();
            mDownloadSuccessCount = 0;
        }
        // One MD5 digest serves every URL in this call; urlToKey uses it to turn a URL into the
        // file name inside the note's draft folder.
        MessageDigest md = MessageDigest.getInstance("MD5");
        while (it.hasNext()) {
            final String url = it.next();
            try {
                String key = DraftEditHelper.urlToKey(url, md);
                final String path = getNoteDraftFolder(mDownloadReqInProgress.getNoteGuid()) + "/" + key;

                File f = new File(path);
                // Only a non-empty existing file counts as done, so an empty leftover is fetched
                // again. Example: five URLs, three saved on an earlier pass; this pass counts
                // those three as successes and downloads just two.
                if (f.isFile() && f.length() > 0) {
                    LOGGER.debug("Image already exists. Skip Download");
                    LOGGER.debug("Url:" + url);
                    LOGGER.debug("File:" + path);

                    synchronized (mImageDownloadLock) {
                        mDownloadPendingCount--;
                        mDownloadSuccessCount++;
                    }
                    continue;
                }

                // The callback runs later on a download manager thread and captures this call's
                // generation, so it only changes the counters for this request.
                mDownloadManager.startAsyncDownloadExternalUrl(Uri.parse(url),
                        path, new IDownloadNotification() {
                            @Override
                            public void notifyEvent(Uri mediaUri, int what, Object mediaBody, long offset, Object[] args) {
                                synchronized (mImageDownloadLock) {
                                    if (generation != mDownloadGeneration) {
                                        return;
                                    }
                                    mDownloadNotificationRecvd = true;
                                    // 20 signals a completed download
                                    if (what == 20) {
                                        LOGGER.debug("DownloadManager: download complete  " + "uri = " + url);
                                        mDownloadSuccessCount++;
                                    } else {
                                        LOGGER.debug("DownloadManager: download failed " + "reason = " + what + " uri = " + url);
                                    }
                                    // Pending drops for success and failure alike, and notifyAll
                                    // wakes the worker waiting below to recheck the count.
                                    mDownloadPendingCount--;
                                    LOGGER.debug("Notify download complete");
                                    mImageDownloadLock.notifyAll();
                                }
                            }
                        }, null, null);

            } catch (Exception e) {
                LOGGER.error("Image download exception:", e);
            }
        }

        synchronized (mImageDownloadLock) {
            // Each wait ends on a callback's notifyAll or after IMAGE_DOWNLOAD_TIMEOUT. A full
            // timeout with no callback gives up with pending still above zero, so the success
            // count stays below the URL count and the worker treats the request as failed.
            while (mDownloadPendingCount > 0) {
                LOGGER.debug("wait for download to complete");
                mImageDownloadLock.wait(IMAGE_DOWNLOAD_TIMEOUT);
                if (!mDownloadNotificationRecvd) {
                    LOGGER.debug("Image download time out. Bailing, try another time");
                    break;
                }
                mDownloadNotificationRecvd = false;
            }
        }
        LOGGER.debug("download complete");
    }

    /**
     * Called from worker thread.
     */
    public void generateEnmlWithResources() throws IOException {
        String guid = mDownloadReqInProgress.getNoteGuid();
        try {
            // Holds the note's draft edit lock while files are read and written; the outer finally
            // releases it even when opening or converting throws.
            DraftManager.getInstance().lockEditing(guid);
            Reader clipReader = null;
            Writer tempWriter = null;
            try {
                clipReader = new FileReader(getNoteDraftFolder(guid) + "/clip_content.enml");
                tempWriter = getTempContentWriter();
                String root = getNoteDraftFolder(guid);
                // Converts the clip ENML from the reader into temp_content.enml and keeps the
                // resources it returns for getResources.
                mDraftResourceList = DraftEditHelper.replaceImgWithEnMedia(mContext, clipReader, tempWriter, root);
            } finally {
                if (clipReader != null) {
                    clipReader.close();
                }
                if (tempWriter != null) {
                    tempWriter.flush();
                    tempWriter.close();
                }
            }
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }


    /**
     * Called from worker thread
     */

    public ArrayList<String> getImageUrlList() throws IOException {
        Reader reader = null;
        // A set, so a URL repeated in the clip is downloaded once; the returned list does not keep
        // document order.
        HashSet<String> list = new HashSet<String>();
        try {
            reader = new FileReader(getNoteDraftFolder(mDownloadReqInProgress.getNoteGuid()) + "/clip_content.enml");
            mXmlPullParser.setInput(reader);
            int eventType = mXmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Lowercased so that IMG and img tags both match.
                    String name = mXmlPullParser.getName().toLowerCase();
                    if ("img".equals(name)) {
                        String src = mXmlPullParser.getAttributeValue(null, SRC_ATTRIBUTE);
                        // Only sources accepted by isValidUrl are collected.
                        if (ClipperUtil.isValidUrl(src)) {
                            LOGGER.debug("Url found:" + src);
                            list.add(src);
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    String text = mXmlPullParser.getText();
                    // A text node exactly equal to the localized clip_failed message marks the
                    // clip as failed, which later attaches icon 1 to the draft.
                    if (mContext.getString(R.string.clip_failed).equals(text)) {
                        mClipFailed = true;
                    }

                }
                eventType = mXmlPullParser.next();
            }
            LOGGER.debug("End document parsing in getImageUrlList");
        } catch (XmlPullParserException | IOException e) {
            LOGGER.error("Failed to parse enml: " + e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return new ArrayList<>(list);
    }

    /**
     * Returns null when the file helper throws FileNotFoundException; callers append file names to
     * the result without checking.
     */
    public String getNoteDraftFolder(String guid) {
        String root;
        try {
            root = mAccount.getFileHelper().getNoteDraftFolder(guid, false, false);
        } catch (FileNotFoundException e) {
            root = null;
            LOGGER.error("Failed to get note draft folder");
        }
        return root;
    }

    /**
     * FileOutputStream truncates any existing temp_content.enml; the caller must flush and close
     * the writer.
     */
    public final Writer getTempContentWriter() throws IOException {

        String path = getNoteDraftFolder
                (mDownloadReqInProgress.getNoteGuid()) + "/temp_content.enml";
        return new BufferedWriter(new OutputStreamWriter(new
                FileOutputStream(path)), 1024);
    }

    public boolean isClipContentAvailable() {
        String guid = mDownloadReqInProgress.getNoteGuid();
        String path = getNoteDraftFolder
                (guid) + "/clip_content.enml";
        File f = new File(path);

        // A missing clip file, or a directory in its place, is replaced by a status note holding
        // the error icon and the clip_failed message. The worker then saves that note through
        // updateDraft(true, false).
        if (!f.exists() || f.isDirectory()) {

            try {
                DraftFileUtils.saveToFile(guid, path, ClipperUtil.formatStatusNote(SVGIconUtil.load(mContext, R.raw.ic_clip_error), Evernote.getEvernoteApplicationContext().getString(R.string.clip_failed)));
            } catch (IOException e) {
                LOGGER.error("Failed to save clip failure:" + e.toString());
            }

            return false;
        }
        return true;
    }

    public void loadDownloadRequests() {
        // Replaces the whole queue with the account's requests of the web clip content class.
        mDownloadRequests = ClipperUtil.getRequests(mAccount, ContentClassUtil.POST_WEB_CLIP_CONTENT_CLASS);
    }

    public void start(AppAccount account) {
        // The account is stored even when the method returns early below without starting a
        // worker.
        mAccount = account;
        if (Utils.isNetworkUnreachable(mContext)) {
            return;
        }
        if (mAccount == null) {
            return;
        }
        // Under mLock, so at most one worker is created even if start is called again while one
        // runs.
        synchronized (mLock) {
            if (mWorkerThread == null) {
                LOGGER.debug("Creating new worker thread for ClipperImageDownloader");
                mWorkerThread = new ImageDownloaderThread();
                mWorkerThread.start();
            }
        }
    }

    public class ImageDownloaderThread extends Thread {
        private ImageDownloaderThread() {}

        @Override
        public void run() {
            do {
                try {
                    // The queue is reloaded only once it has been drained, so requests dropped
                    // after a failed attempt come back on a later reload.
                    if (mDownloadRequests.isEmpty()) {
                        loadDownloadRequests();
                    }
                    synchronized (mDownloadRequests) {
                        mDownloadReqInProgress = mDownloadRequests.poll();
                    }
                    // An empty queue after reloading ends the worker; the thread field is cleared
                    // under mLock so start can tell no worker is running.
                    if (mDownloadReqInProgress == null) {
                        synchronized (mLock) {
                            LOGGER.debug("Nothing more to download. Killing worker thread");
                            mWorkerThread = null;
                            return;
                        }
                    }
                    mClipFailed = false;
                    // A missing clip still gets its draft saved, with the status note as content
                    // and icon 1 as its only resource.
                    if (!isClipContentAvailable()) {
                        updateDraft(true, false);
                        continue;
                    }
                    ArrayList<String> imgUrlList = getImageUrlList();
                    // With no images the draft is saved from clip_content.enml with no resources,
                    // or with icon 1 alone if the clip was marked failed.
                    if (imgUrlList.isEmpty()) {
                        updateDraft(false, false);
                        continue;
                    }

                    downloadImages(imgUrlList);
                    // With FIRST 0 and LAST 1, attempt counts 0 and 1 only increment the count and
                    // drop the request. At count 2 the check fails and the draft is saved with
                    // whatever images did download.
                    if (mDownloadSuccessCount != imgUrlList.size()) {

                        if (mDownloadReqInProgress.getAttemptCount() <= DownloadAttempt.LAST.getValue()) {
                            LOGGER.debug("One or more images failed to download. Calling updateImageDownloadFailed");
                            GATracker.trackWebClipperEvent("clip_failure", mDownloadReqInProgress.getHost());
                            updateImageDownloadFailed();
                            continue;
                        }
                    }
                    updateDraftWithResources();

                } catch (Exception e) {
                    // Any exception records a failed attempt for the current request and stops the
                    // worker; the next start call creates a new worker.
                    LOGGER.error("Failed to download images for :"
                            + mDownloadReqInProgress + " due to exception:" + e);
                    updateImageDownloadFailed();
                    synchronized (mLock) {
                        mWorkerThread = null;
                        return;
                    }
                }
            } while (true);
        }
    }

    /**
     * Attempt counts up to LAST's value get another pass; larger counts finalize the draft.
     */
    public enum DownloadAttempt {
        FIRST(0),
        LAST(1);

        public final int val;

        DownloadAttempt(int val) {
            this.val = val;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Called within worker thread
     */

    public void updateDraftWithResources() {
        try {
            generateEnmlWithResources();
            updateDraft(true, true);
        } catch (IOException e) {
            LOGGER.error("Failed to generateEnmlWithResources:" + e.toString());
            updateDraft(true, false);
        }
    }

    public void updateImageDownloadFailed() {

        // Above LAST the request is finalized with the images it has; otherwise the stored attempt
        // count is raised by one and the request waits for a later pass.
        int attempt = mDownloadReqInProgress.getAttemptCount();
        if (attempt > DownloadAttempt.LAST.getValue()) {
            updateDraftWithResources();
        } else {
            LOGGER.debug("====== updateImageDownloadFailed =======");
            LOGGER.debug("DownloadAttempt.LAST:" + DownloadAttempt.LAST.getValue());
            LOGGER.debug("Attempt:" + attempt);
            mDownloadReqInProgress.updateAttemptCount(++attempt);
        }
    }

    /**
     * Update the draft with the final Note after downloading image resources
     * Called within worker thread
     */

    public void updateDraft(final boolean hasResources, final boolean isResourceAvailable) {

        // Callers pass (true, true) after a successful ENML conversion, (true, false) for a
        // missing clip or a failed conversion, and (false, false) when the clip has no images.
        final long start = System.currentTimeMillis();
        // Linked requests carry their notebook guid; for the others it is looked up from the note.
        String notebookGuid = mDownloadReqInProgress.isLinked() ?
                mDownloadReqInProgress.getLinkedNBGuid() :
                mAccount.notes().getNotebookGuidForNote(mDownloadReqInProgress.getNoteGuid(), false);
        final String notebookName = mAccount.notebooks().getNotebookName(notebookGuid, mDownloadReqInProgress.isLinked());
        try {

            Draft draft = (new DraftEditNote(mContext, mDownloadReqInProgress.getNoteGuid(), notebookGuid, mDownloadReqInProgress.isLinked(),

                    new DraftSaveInterfaceBaseClass() {

                        public long mStartSaveTime;

                        @Override
                        public boolean onSaveStart() {


                            try {
                                LOGGER.debug("onSaveStart");
                                mStartSaveTime = System.currentTimeMillis();
                                LOGGER.debug(" took " + (mStartSaveTime - start) + " ms to prep draft for save");
                            } catch (Exception e) {
                                LOGGER.debug("" + e);
                            }

                            return true;
                        }

                        @Override
                        public boolean isContentChanged() {
                            // Always reporting changed content makes every call write the draft.
                            return true;
                        }

                        @Override
                        public void setContentChanged(boolean val) {
                            //empty
                        }

                        @Override
                        public void onMetaInfoChanged(MetaInfo metaInfo) {
                            //empty
                        }

                        @Override
                        public Draft.ConflictResolution onConflictDetection(Note remoteVersion) {
                            return Draft.ConflictResolution.NO_RESPONSE;
                        }

                        @Override
                        public void getMetaInfo(MetaInfo metaInfo) {
                            LOGGER.debug("meta info called");
                            // Clears the content class away from the web clip class that
                            // loadDownloadRequests queries, and removes the three clip app data
                            // entries.
                            metaInfo.setContentClass(ContentClass.EMPTY)
                                    .removeAppDataMapValue("ANDROID_CLIP_ATTEMPT")
                                    .removeAppDataMapValue("ANDROID_CLIP_DEVICE_ID")
                                    .removeAppDataMapValue("APP_DATA_ANDROID_CLIP_LOCAL_UUID");
                        }

                        @Override
                        public Uri getSourceENMLUri() {
                            LOGGER.debug("getSourceENMLUri called");
                            String path = getNoteDraftFolder
                                    (mDownloadReqInProgress.getNoteGuid());
                            Uri uri;
                            // Converted content is used only when the resources it points to were
                            // built; otherwise the draft reads the raw clip ENML.
                            if (isResourceAvailable) {
                                uri = Uri.fromFile(new File(path + "/" + "temp_content.enml"));
                            } else {
                                uri = Uri.fromFile(new File(path + "/" + "clip_content.enml"));
                            }
                            return uri;
                        }

                        @Override
                        public List<DraftResource> getResources() {
                            // Failed clips always get icon 1 alone. Otherwise (true, true) returns
                            // the built list, (true, false) returns icon 1, and no resources gives
                            // an empty list.
                            if (mClipFailed) {
                                return Collections.singletonList(ClipperIconCache.makeResource(mContext, 1));
                            }
                            if (hasResources) {
                                if (isResourceAvailable) {
                                    return mDraftResourceList;
                                } else {
                                    return Collections.singletonList(ClipperIconCache.makeResource(mContext, 1));
                                }
                            } else {
                                return new ArrayList<>();
                            }
                        }


                        @Override
                        public void onSaveFinish(String error, String guid, boolean issuedSync) {
                            try {
                                LOGGER.debug("onSaveFinish: error = " + (error == null ? "null" : error));

                                if (notebookName != null)
                                {
                                    LOGGER.debug("onSaveFinish nbname is " + notebookName);
                                    LOGGER.debug("onSaveFinish done: GUID: " + guid);
                                } else {
                                    LOGGER.debug("onSaveFinish nbname is null");
                                }
                            } catch (Exception e) {
                                LOGGER.debug("onSaveFinish", e);
                            } finally {
                                // Runs in finally so the worker waiting on mSaveDraftLock below is
                                // woken even if logging throws.
                                synchronized (mSaveDraftLock) {
                                    mSaveDraftLock.notifyAll();
                                }
                            }
                        }
                    }, mAccount));

            // Icons 0 and 1 are removed from the draft unless the clip failed and no converted
            // resources exist, so a failed clip keeps its failure icon.
            if (!mClipFailed || (hasResources && isResourceAvailable)) {
                final DraftResource clipCompleteIcon = ClipperIconCache.makeResource(mContext, 0);
                final DraftResource sadFaceIcon = ClipperIconCache.makeResource(mContext, 1);
                draft.removeResource(clipCompleteIcon, true, false);
                draft.removeResource(sadFaceIcon, true, false);
            }

            draft.saveAndExit();
            LOGGER.debug("draft.saveAndExit called");
            synchronized (mSaveDraftLock) {
                // Blocks the worker until onSaveFinish notifies or DRAFT_SAVE_TIMEOUT passes, so
                // the next request starts only after this save is done or given up.
                mSaveDraftLock.wait(DRAFT_SAVE_TIMEOUT);
            }

        } catch (Exception e) {
            // Any failure while building or saving the draft is only logged, and the worker goes
            // on to the next request.
            try {
                LOGGER.debug("update clip draft error: " + e);
            } catch (Exception ignore) {

            }
        }
    }
}
