package com.evernote.log;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.DateFormatterUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.ThreadUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Critical breadcrumbs are compiled into categories and stored into memory, up until PERSIST_INTERVAL is reached,
 * which triggers a flush call to persist to disk
 *
 * Developer Documentation:
 *
 * When calling record, a boolean may be supplied to trigger a flush to disk right away.
 * In its absence, the default behaviour of critical breadcrumb logging will persist in memory,
 * up until certain events to trigger a flush to disk.
 *
 *
 *
 */

public class CriticalBreadcrumbLogger {

    public static final Logger LOGGER = Logger.getLogger(CriticalBreadcrumbLogger.class);

    /**
     * Keys come from getCurrentTimeYearWithDayOfYearForUS, so there is one list per day. Insertion
     * order is kept, so flushes visit days in the order they were first recorded.
     */
    public static LinkedHashMap<String, LinkedList> sCriticalBreadcrumbsMap = new LinkedHashMap<String, LinkedList>();

    // separates the parts of a breadcrumb
    public static final String SEPARATOR = " - ";
    public static final String DATALOSS_PREFIX = "DATA - ";
    public static final String DELETE_PREFIX = "DELETE - ";
    public static final String NEW_LINE = "\n";

    /**
     * confirm that everything has been flushed to disk correctly
     */
    public static boolean allEventsFlushedToDisk() {

        // inner iteration to check if every list is empty
        Iterator it = sCriticalBreadcrumbsMap.entrySet().iterator();
        // Set to true as soon as one non-empty list is found, so true here means crumbs are still
        // waiting to be written.
        boolean allListsEmpty = false;
        while(it.hasNext()) {
            Map.Entry crumbListEntry = (Map.Entry)it.next();
            LinkedList breadcrumbs = (LinkedList) crumbListEntry.getValue();
            if((breadcrumbs != null) && (!breadcrumbs.isEmpty())) {
                allListsEmpty = true;
                break;
            }
        }

        // True only when every day list is null or empty and no flush is running.
        return !allListsEmpty && !sFlushInProgress.get();
    }

    /**
     * special logger for data loss events.
     * @param objectType type of the affected object
     * @param context where the event happened
     * @param details any additional details to be recorded, this entry will be treated as sensitive content unless EMPTY.
     */
    public static synchronized void recordDatalossEvent(@Nullable String objectType, @Nullable String context, @Nullable String details) {
        recordPotentiallySensitiveEvent(DATALOSS_PREFIX, objectType, context, details);
    }

    /**
     * special logger for document delete events
     * @param objectType type of the deleted object
     * @param context where the event happened
     * @param details any additional details to be recorded, this entry will be treated as sensitive content unless EMPTY.
     */
    public static synchronized void recordDeleteEvent(@Nullable String objectType, @Nullable String context, @Nullable String details) {
        recordPotentiallySensitiveEvent(DELETE_PREFIX, objectType, context, details);
    }

    /**
     * Helper function to record a resource object deletion from the Rich Text Editor.
     */
    public static synchronized void recordResourceDelete(@Nullable JSONObject jObj) {
        recordDeleteEvent("resource", "text composer", filenameAndMimeTypeFromJsonReource(jObj));
    }

    /**
     * Helper function to record a potentially lost data event from the Rich Text Editor.
     */
    public static synchronized void recordPotentialDataLoss(@Nullable JSONObject jObj) {
        recordDatalossEvent("resource", "text composer", filenameAndMimeTypeFromJsonReource(jObj));
    }

    /**
     * Helper function to parse filename and mime type
     */
    public static synchronized String filenameAndMimeTypeFromJsonReource(@Nullable JSONObject jObj) {
        // These defaults survive when jObj is null or a key is missing, because both failures are
        // caught below. If only "mime" is absent the result is e.g. "photo.jpg/MIME".
        String filename = "FILENAME";
        String mime = "MIME";
        try {
            filename = jObj.getString("filename");
            mime = jObj.getString("mime");
        } catch (Exception e) {
            LOGGER.error("recordResourceDelete - exception thrown: ", e);
        }
        return filename + "/" + mime;
    }

    /**
     * Helper function to record a potentially sensitive event to the persistent critical breadcrumbs.
     */
    public static synchronized void recordPotentiallySensitiveEvent(@NonNull String identifierPrefix, @Nullable String objectType, @Nullable String context, @Nullable String details) {
        // Empty or null type and context are replaced with placeholders so the entry always has
        // both parts.
        if(TextUtils.isEmpty(objectType)) {
            objectType = "EMPTY_OBJECT_TYPE";
        }

        if (TextUtils.isEmpty(context)) {
            context = "EMPTY_CONTEXT";
        }
        boolean isSensitive = false;
        // Non-empty details make the crumb sensitive. The in-memory trail then gets only prefix,
        // type and context, e.g. "!!! - DELETE - note - list", while the details go only into the
        // critical map and the files.
        if(TextUtils.isEmpty(details)) {
            details = "";
        } else {
            details = SEPARATOR + details;
            isSensitive = true;
            BreadcrumbLogger.logCriticalBreadcrumb(identifierPrefix + objectType + SEPARATOR + context);
        }

        // Passes true, so every delete or data-loss event requests a flush. That flush still runs
        // on a background thread, because flushBreadcrumbsToDisk calls prepareFlushToDisk(false).
        recordImpl(identifierPrefix + objectType + SEPARATOR + context + details, true, isSensitive);
    }

    /**
     * Notebook deletion
     */
    public static synchronized void recordNotebookDelete(@NonNull String context, @Nullable String details) {
        recordDeleteEvent("notebook", context, details);
    }
                                    
    /**
     * Note deletion
     */
    public static synchronized void recordNoteDelete(@NonNull String context, @Nullable String details) {
        recordDeleteEvent("note", context, details);
    }

    public static synchronized void recordEmptyingTrash() {
        recordDeleteEvent("trash", "emptying trash", null);
    }

    /**
     * NonSensitive Logger Events
     */
    public static synchronized void record(@NonNull String msg) {
        record(msg, false);
    }

    /**
     * for the times when we want a flush to disk to be started right away
     */
    public static synchronized void record(@NonNull String msg, boolean synchronouslyFlushToDisk) {
        String key =  DateFormatterUtil.getCurrentTimeYearWithDayOfYearForUS();
        recordImpl(msg,  key, synchronouslyFlushToDisk, false);
    }

    /**
     * Impl Methods
     */
    public static synchronized void recordImpl(@NonNull String msg, boolean synchronouslyFlushToDisk, boolean isSensitiveCrumb) {
        String key =  DateFormatterUtil.getCurrentTimeYearWithDayOfYearForUS();
        recordImpl(msg,  key, synchronouslyFlushToDisk, isSensitiveCrumb);
    }

    public static synchronized void recordImpl(@NonNull String msg, String key, boolean synchronouslyFlushToDisk) {
        recordImpl(msg, key, synchronouslyFlushToDisk, false);
    }

    public static synchronized void recordImpl(@NonNull String msg, String key, boolean synchronouslyFlushToDisk, boolean isSensitiveCrumb) {

        // The periodic flush starts lazily on the first recorded crumb and is not disposed in this
        // class. Observable.interval ticks every 10 seconds on RxJava's computation scheduler.
        if (sFlushToDiskDisposable == null) {
            sFlushToDiskDisposable = Observable.interval(
                    FLUSH_TO_DISK_INTERVAL_SECONDS,
                    TimeUnit.SECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long tick) throws Exception {
                            flushBreadcrumbsToDisk();
                        }
                    });
        }

        // Sensitive crumbs were already copied to the trail without their details, so they are
        // skipped here.
        if(!isSensitiveCrumb) {
            BreadcrumbLogger.logCriticalBreadcrumb(msg);
        }

        // The timestamp is added after the copy to the trail, because BreadcrumbLogger.record adds
        // its own.
        msg = msg + " @ " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS();
        if (Global.features().isInternalBuild()) {
            LOGGER.debug("record -  key = " + key + "; critical breadcrumb = " + msg + "; sensitiveCrumb = " + isSensitiveCrumb);
        }

        LinkedList<String> breadcrumbsForDayList = sCriticalBreadcrumbsMap.get(key);

        // The first crumb for a new day key creates that day's list and triggers pruning, so a day
        // rollover trims old files.
        if(breadcrumbsForDayList == null) {
            breadcrumbsForDayList = new LinkedList<String>();
            sCriticalBreadcrumbsMap.put(key, breadcrumbsForDayList);
            pruneStaleBreadcrumbFiles();
        }

        breadcrumbsForDayList.add(msg);

        // A flush clears the list, so its size normally climbs back to 100 before the next
        // size-triggered flush. If that flush was skipped because one was already running, the
        // next size trigger is at 200.
        if (synchronouslyFlushToDisk || (breadcrumbsForDayList.size()) % PERSIST_INTERVAL == 0) {
            flushBreadcrumbsToDisk();
        }
    }

    /**
     * flush critical breadcrumbs to disk, one day at a time.
     */
    public static synchronized void flushBreadcrumbsToDisk() {
        prepareFlushToDisk(false);
    }

    /**
     * this call will cause the calling thread to block. use this method only sparingly.
     */
    public static synchronized void synchronouslyFlushToDisk() {
        prepareFlushToDisk(true);
    }

    /**
     * async-safe flush mechanism to prepare to flush the contents of the entire CriticalBreadcrumbs array to disk
     */
    public static void prepareFlushToDisk(boolean synchronouslyFlushToDisk) {

        // At most one flush runs at a time. A request arriving during a flush is dropped, not
        // queued; pending crumbs wait for the next trigger or timer tick.
        if (sFlushInProgress.get()) {
            LOGGER.warn("prepareFlushToDisk - flush already in progress; aborting");
            return;
        }

        sFlushInProgress.set(true);

        if (synchronouslyFlushToDisk) {
            try {
                iterateAndFlushToDisk();
            }
            catch(Exception e) {
                LOGGER.error("prepareFlushToDisk - exception thrown: ", e);
            } finally {
                // Cleared in finally so a failed flush never blocks later flushes.
                sFlushInProgress.set(false);
            }
        }
        else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        iterateAndFlushToDisk();
                    }
                    catch(Exception e) {
                        LOGGER.error("prepareFlushToDisk - exception thrown: ", e);
                    } finally {
                        sFlushInProgress.set(false);
                    }
                }
            };
            // Returns before anything is written. The background thread iterates the map after the
            // caller has released the class lock.
            ThreadUtil.runOnBackgroundThread(r);
        }


    }

    public static void iterateAndFlushToDisk() {
        // outer iteration over categories, one day at a time
        Iterator it = sCriticalBreadcrumbsMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry crumbListEntry = (Map.Entry)it.next();
            String key = (String)crumbListEntry.getKey();
            LinkedList breadcrumbs = (LinkedList) crumbListEntry.getValue();
            if((breadcrumbs != null) && (!breadcrumbs.isEmpty())) {
                int overFlowSuffix = getBestFileSuffix(key);
                flushBreadcrumbsToDiskImpl(key, overFlowSuffix, breadcrumbs);
            }
        }
    }

    /**
     * implement the actual flushing to disk
     */
    public static void flushBreadcrumbsToDiskImpl(String key, int overFlowSuffix, LinkedList<String> breadcrumbsForDay) {

        // get the file path to write to - if the existing file gets too large, then the method will handle the recursive call
        String filePath = "";
        // The suffix is zero-padded to three digits: 7 becomes "007", 42 becomes "042", 123 stays
        // "123". From 1000 upward it grows to four digits.
        if(overFlowSuffix < 10) {
            filePath = getFilePathForBreadcrumbFile(key, "00" + overFlowSuffix);
        }
        else if (overFlowSuffix < 100) {
            filePath = getFilePathForBreadcrumbFile(key, "0" + overFlowSuffix);
        }
        else {
            filePath = getFilePathForBreadcrumbFile(key, "" + overFlowSuffix);
        }

        // make sure file path we want to write to is not getting too big; if it is, we repeat this method and bump the overFlowSuffix
        final long length = FileUtils.getFileLength(filePath);
        // Files over 51200 bytes roll over to the next suffix, one recursion per full file. The
        // size check comes before the append, so a single append can push a file past the limit.
        if (length > MAX_FILE_SIZE) {
            // recursive call
            LOGGER.debug("flushBreadcrumbsToDisk - for filePath at " + filePath + " file is too big; bumping overflowSuffix and trying again");
            flushBreadcrumbsToDiskImpl(key, (overFlowSuffix + 1), breadcrumbsForDay);
            return;
        }
        else {
            // record the best file overflowSuffix in map, for easier retrieval
            sBestFileSuffixMap.put(key, overFlowSuffix);
        }

        // append breadcrumbs to file and THEN clear out your temporary list; build flush string up
        StringBuilder strBuilder = new StringBuilder();
        int writtenCount;
        synchronized (CriticalBreadcrumbLogger.class) {
            writtenCount = breadcrumbsForDay.size();
            for (String breadcrumb : breadcrumbsForDay) {
                strBuilder.append(breadcrumb).append(NEW_LINE);
            }
        }

        LOGGER.debug("flushBreadcrumbsToDisk - breadcrumbsForDay size = " + writtenCount);

        try {
            FileUtils.appendToFile(filePath, strBuilder.toString());
        }
        catch (Exception e) {
            LOGGER.error("flushBreadcrumbsToDisk - exception thrown: ", e);
        }

        // The written crumbs are removed whether or not the append succeeded, so crumbs from a failed write
        // are not retried.
        synchronized (CriticalBreadcrumbLogger.class) {
            breadcrumbsForDay.subList(0, writtenCount).clear();
        }

        LOGGER.debug("flushBreadcrumbsToDisk - file size = " + MemoryStatus.formatSize(FileUtils.getFileLength(filePath)));

        // Pruning also runs after every flush, so a rollover file can push the oldest files out.
        pruneStaleBreadcrumbFiles();
    }

    /**
     * Returns the critical breadcrumb files, or an empty list
     */
    public static synchronized List<File> getCriticalBreadcrumbFiles() {
        List<File> list = null;
        try {
            list = FileUtils.getFilesInDirectory(getDirectoryPathForBreadcrumbFiles(), true);
        } catch (Exception e) {
            LOGGER.error("getCriticalBreadcrumbFiles - exception thrown: ", e);
        }
        // Never returns null; a failed or null listing gives an empty list.
        if (list == null) {
            list = new ArrayList<File>();
        }
        return list;
    }

    public static synchronized String criticalBreadcrumbListToString() {
        StringBuilder strBuilder = new StringBuilder();
        try {
            List<File> filesInDirectory = FileUtils.getFilesInDirectory(getDirectoryPathForBreadcrumbFiles(), true);
            if (filesInDirectory == null) {
                LOGGER.warn("criticalBreadcrumbListToString - getFilesInDirectory returned null; returning empty string");
                return "";
            }
            // Walks the listing from last to first, writing each file's name line followed by its
            // contents. An exception mid-loop returns what was built so far.
            for (int i = filesInDirectory.size() - 1; i >= 0; i--) {
                File file = filesInDirectory.get(i);
                strBuilder.append(file.getName()).append(NEW_LINE);
                strBuilder.append(FileUtils.readFromFile(file)).append(NEW_LINE);
            }

            LOGGER.debug("criticalBreadcrumbListToString - sb.length = " + strBuilder.length());
        }
        catch (Exception e) {
            LOGGER.error("criticalBreadcrumbListToString - exception thrown: ", e);
        }
        return strBuilder.toString();
    }

    public static synchronized void deleteAllBreadcrumbFiles() {
        try {
            FileUtils.deleteDirectory(new File(getDirectoryPathForBreadcrumbFiles()));
        }
        catch (Exception e) {
            LOGGER.error("deleteAllBreadcrumbFiles - exception thrown: ", e);
        }
    }

    /**
     * File path helpers
     */
    public static synchronized int getBestFileSuffix(String key) {
        int overflowSuffix = 0;

        // A cache hit skips the disk. Entries stay in the cache when the files are deleted, so the
        // cached suffix stays in use for that key.
        if (sBestFileSuffixMap.containsKey(key)) {
            return sBestFileSuffixMap.get(key);
        }

        // grab the most recent file path for the key to calculate the overflowSuffix
        try {
            List<File> filesInDirectory = FileUtils.getFilesInDirectoryWithStringInFileName(getDirectoryPathForBreadcrumbFiles(), key, true);
            if ((filesInDirectory != null) && (filesInDirectory.size() > 0)) {
                File mostRecentFileForDay = filesInDirectory.get(filesInDirectory.size() - 1);
                LOGGER.debug("getBestFileSuffix - most recent file = " + mostRecentFileForDay.getName());
                // For a name like "<key>_003.txt" the last "_" part is "003", giving 3. A part
                // that cannot be parsed is caught and 0 is used.
                String[] fileNameParts = mostRecentFileForDay.getName().replace(".txt","").split("_");
                // get the last suffix: [key, suffix]
                overflowSuffix = Integer.parseInt(fileNameParts[fileNameParts.length - 1]);
                LOGGER.debug("getBestFileSuffix - after calculation, best overflowSuffix = " + overflowSuffix);
            }
        }
        catch (Exception e) {
            LOGGER.error("getBestFileSuffix - exception thrown determining filename suffix: ", e);
        }
        return overflowSuffix;

    }

    public static synchronized String getDirectoryPathForBreadcrumbFiles() {
        return getDirectoryPathForBreadcrumbFiles(null);
    }

    // flavor of this method takes an application context for initialization, to return the app's file directory.
    public static synchronized String getDirectoryPathForBreadcrumbFiles(@Nullable Context applicationContext) {
        // Computed once; the first call fixes the path and later contexts are ignored.
        if(sDirectoryForBreadcrumbFiles == null) {
            if (applicationContext == null) {
                LOGGER.warn("getDirectoryPathForBreadcrumbFiles - sDirectoryForBreadcrumbFiles and passed context was null; falling back to getApplicationContext()");
                applicationContext = Evernote.getEvernoteApplicationContext();
            }
            // Ends with a separator so getFilePathForBreadcrumbFile can append the file name
            // directly.
            sDirectoryForBreadcrumbFiles = String.valueOf(applicationContext.getFilesDir()) + File.separator + CRITICAL_BREADCRUMB_DIRECTORY + File.separator;
        }
        return sDirectoryForBreadcrumbFiles;
    }

    public static synchronized String getFilePathForBreadcrumbFile(String key, String overFlowSuffix) {
        return getDirectoryPathForBreadcrumbFiles() + key + "_" + overFlowSuffix + ".txt";
    }

    /**
     * It is good practice to init critical breadcrumb logger at the start of the application.
     * The only Android Context dependency required by CriticalBreadcrumbLogger is application
     * context, in order to identify the files directory for our device.
     */
    public static synchronized void init(Context applicationContext) {
        getDirectoryPathForBreadcrumbFiles(applicationContext);
    }

    public static synchronized void pruneStaleBreadcrumbFiles() {
        try {
            List<File> filesInDirectory = FileUtils.getFilesInDirectory(getDirectoryPathForBreadcrumbFiles(), true);

            if (filesInDirectory == null) {
                LOGGER.warn("pruneStaleBreadcrumbFiles - filesInDirectory is null; aborting");
                return;
            }

            // At most 10 files are kept. With 13 files, the first 3 in listing order are deleted.
            if (filesInDirectory.size() <= MAX_FILES_TO_KEEP) {
                return;
            }

            if (Global.features().isInternalBuild()) {
                StringBuilder logBuilder = new StringBuilder("pruneStaleBreadcrumbFiles - file names in directory = ");
                for (File f : filesInDirectory) {
                    logBuilder.append(f.getName()).append(", ");
                }
                // The substring drops the trailing ", "; the listing holds more than 10 names
                // here.
                LOGGER.debug(logBuilder.toString().substring(0, logBuilder.length() - 2));
            }

            int filesRemoved = 0;
            int filesToRemove = filesInDirectory.size() - MAX_FILES_TO_KEEP;
            for (File f : filesInDirectory) {
                if (filesRemoved >= filesToRemove) {
                    break;
                }
                LOGGER.debug("pruneStaleBreadcrumbFiles - removing file at path = " + f.getAbsolutePath());
                FileUtils.deleteFile(f.getPath());
                filesRemoved++;
            }

            LOGGER.debug("pruneStaleBreadcrumbFiles - filesToRemove = " + filesToRemove + "; filesRemoved = " + filesRemoved);
        }
        catch (Exception e) {
            LOGGER.error("pruneStaleBreadcrumbFiles - exception thrown on pruning: ", e);
        }
    }

    public static final int MAX_FILES_TO_KEEP = 10;
    public static final String CRITICAL_BREADCRUMB_DIRECTORY = "crumbs";
    public static Disposable sFlushToDiskDisposable;
    public static final int PERSIST_INTERVAL = 100;
    /**
     * 50 * 1024 = 51200 bytes.
     */
    public static final long MAX_FILE_SIZE = 50*1024; // in bytes
    public static final long FLUSH_TO_DISK_INTERVAL_SECONDS = 10;
    public static LinkedHashMap<String, Integer> sBestFileSuffixMap = new LinkedHashMap<String, Integer>();
    public static String sDirectoryForBreadcrumbFiles;
    public static AtomicBoolean sFlushInProgress = new AtomicBoolean(false);

}
