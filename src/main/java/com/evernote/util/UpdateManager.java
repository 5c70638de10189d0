/*
 * Decides how the app gets its own update, from a per-channel config that is keyed by the referral
 * code and that holds an app-store package name and a card-visibility flag. The server's channel
 * version is compared with the bundled asset version and the SharedPreferences version, and the
 * server detail list is downloaded only when it is strictly newer. The chosen source then feeds
 * startUpdateApkProcess, which runs an AutoUpdate XML check and opens either a store or the
 * browser. Instance fields such as serverChannelVersion, channelInfo and updateToPackage carry
 * state between these steps, so each run uses its own instance.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.common.util.AutoUpdate;
import com.evernote.common.util.AutoUpdateInfo;
import com.evernote.properties.ReleaseProperties;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obnevio.everconnection.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * There are 2 ways to complete an update, depending on the referral code
 * ReleaseProperties.getInstance().getReferralCode():
 * 1. the channel of the referral code has a store configured: jump to that mobile store,
 * fall back to the download link of the update xml if the store can't be opened
 * other channel name = other
 * <p>
 * 2. no store configured: check the website update xml and open the download link in a browser
 */

public class UpdateManager {

    /**
     * success receives the result of isUpdateCardVisible. failed is called when the server version
     * can't be read or the detail download errors. Both are delivered on the main thread.
     */
    public interface UpdateChannelInfoResult {
        void success(boolean isVisible);

        void failed();
    }

    /**
     * newUpdate fires after a store or browser redirect has been attempted for a found update.
     * noUpdate fires when the check finds nothing or fails. When no listener is set, noApkUpdate
     * shows a toast instead.
     */
    public interface UpdateApkResult {
        void newUpdate();

        void noUpdate();
    }

    /**
     * Selects which source getChannelInfo reads a channel's entry from.
     */
    @IntDef({SHARED_PREF, ASSET_FILE, LOCAL_CACHE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelInfoLocation {
    }

    /**
     * Per-channel keys written by updateChannelDetail into the UPDATE_CHANNEL_INFO_FILE_NAME
     * preferences.
     */
    public static final int SHARED_PREF = 0;
    /**
     * The bundled LOCAL_CHANNEL_DETAIL_PATH asset, which is parsed again on every lookup.
     */
    public static final int ASSET_FILE = 1;
    /**
     * The channelInfo list held by this instance after a download. getChannelInfo falls back to
     * the asset when that list is null or empty.
     */
    public static final int LOCAL_CACHE = 2;

    /**
     * The package whose update is checked. getUpdatePath maps it to the first path segment of
     * FLAVOR_UPDATE_URI.
     */
    @StringDef({EVERNOTE_PKG_NAME, OBNEVIO_PKG_NAME})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpdateToPackage {

    }

    /**
     * The goldfishVisibilityState value that makes a channel show the update card. Any other value
     * hides it, including the -1 default read from SharedPreferences.
     */
    public static final int SHOW_GOLD_FISH = 1;

    @IntDef({DEEPLINK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GASource {
    }

    /**
     * The only declared GA source. It is passed unchanged as the last argument of every GATracker
     * event here.
     */
    public static final int DEEPLINK = 1;

    public static final String BAIDU_APPSTORE_HANDLE_URI_CLASS = "com.baidu.appsearch.UrlHandlerActivity";
    public static final String BAIDU_APPSTORE_PKG_NAME = "com.baidu.appsearch";
    public static final String EVERNOTE_UPDATE_PATH = "signedEvernote";
    /**
     * The first %s is filled by getUpdatePath() and the second by a channel name, either WEBSITE
     * or the referral code, so each channel has its own update_<channel>.xml.
     */
    public static final String FLAVOR_UPDATE_URI = "https://update.notes.example/public/android_voicenote/%s/updateInfo/update_%s.xml";
    /**
     * jumpToCurrentChannelStore appends a package name to this prefix to build the store link.
     */
    public static final String MARKET_SCHEME = "market://details?id=";
    /**
     * Channel name used for the update XML when no store is configured. startAutoUpdateApkCheck
     * rebuilds this URL and compares it with the one it checked to choose browser or store
     * handling.
     */
    public static final String WEBSITE = "website-an-cn-voicenote";
    public static final String OBNEVIO_UPDATE_PATH = "signedObnevio";
    /**
     * Appended to a channel name to form its store key, for example channel "abc" gives
     * "abc_store".
     */
    public static final String CHANNEL_INFO_STORE_SUFFIX = "_store";
    /**
     * Appended to the store package in the GA label only when a store redirect succeeded. This
     * tells it apart from the browser fallback label, which carries the bare store name.
     */
    public static final String GA_EVENT_STORE_SUFFIX = "_store";
    public static final String CHANNEL_INFO_GOLDFISH_SUFFIX = "_goldfish";
    public static final String EVERNOTE_PKG_NAME = "com.evernote";
    public static final String OBNEVIO_PKG_NAME = "com.obnevio.everconnection";
    public static final String CHANNEL_INFO_VERSION_URL = "https://update.notes.example/public/android_voicenote/channel_version.json";
    public static final String CHANNEL_INFO_DETAIL_URL = "https://update.notes.example/public/android_voicenote/channel_detail.json";
    /**
     * A single preferences file holds the channel version, the refresh timestamp and every
     * per-channel key. That is why clearChannelDetail's clear() also drops the version and the
     * timestamp until they are rewritten.
     */
    public static final String UPDATE_CHANNEL_INFO_FILE_NAME = "update_channel_info";
    public static final String UPDATE_CHANNEL_INFO_VERSION_KEY = "channel_version_key";
    public static final String UPDATE_CHANNEL_INFO_TIMESTAMPS_KEY = "update_timestamps_key";
    /**
     * Sentinel for any source that can't supply a version. Versions parsed from digit-only strings
     * are never negative, so a failed source never wins the comparison in startUpdateChannelInfo.
     */
    public static final int CHANNEL_INFO_VERSION_FAILED_CODE = -1;
    /**
     * isChannelInfoNeedUpdate treats the channel info as stale once this many milliseconds have
     * passed since the stored timestamp.
     */
    public static final long CHANNEL_INFO_UPDATE_PERIOD = 86400000L; //24h 24 * 60 * 60 * 1000
    /**
     * Fallback entry consulted by isUpdateCardVisible when the referral code's own entry has no
     * store.
     */
    public static final String OTHER_CHANNEL_NAME = "other";
    /**
     * Asset paths, read with the application's AssetManager. They are used when the asset is the
     * newer local source or when the cache is empty.
     */
    public static final String LOCAL_CHANNEL_VERSION_PATH = "update/channel_version.json";
    public static final String LOCAL_CHANNEL_DETAIL_PATH = "update/channel_detail.json";

    public static final Logger LOGGER = Logger.getLogger(UpdateManager.class);

    /**
     * Only startAutoUpdateApkCheck reads this. If the context has been collected by then, the
     * check returns without calling any listener.
     */
    public WeakReference<Context> weakRefContext; //lazy get context, prevent memory leak
    /**
     * Filled by downloadChannelDetail. It stays null on a fresh instance, in which case
     * LOCAL_CACHE lookups fall back to the asset.
     */
    public List<ChannelInfo> channelInfo;
    /**
     * Written by the server emitter and later persisted by updateLocalChannelVersion. For this
     * reason updateChannelDetail must run on the same instance after the server fetch, otherwise
     * the stored version would be 0.
     */
    public int serverChannelVersion = 0;  //update channel info temp save data
    /**
     * Set by startUpdateProcess. jumpToCurrentChannelStore may overwrite it, which changes what
     * later getUpdatePath calls on this instance return.
     */
    public String updateToPackage; //current package to be updated
    /**
     * Read once when the instance is built. It is used as the channel key for every lookup and as
     * the XML name for store channels.
     */
    public String referralCode = ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getReferralCode();
    /**
     * Only isUpdateCardVisible sets these two fields. The isXxxConfigShowCard checks read them, so
     * those checks are meaningful only after it has run.
     */
    public ChannelInfo currentChannelInfo; //save current state in one go
    public ChannelInfo otherChannelInfo;   //save current state in one go
    public int gaSource = DEEPLINK;
    public UpdateApkResult updateApkResult;
    public UpdateChannelInfoResult updateChannelInfoResult;

    /**
     * Each static entry point builds a fresh instance, so cached channel info and fields are never
     * shared between runs.
     */
    public static void startUpdateProcessToPackage(Context context, @UpdateToPackage String packageName, @GASource int source) {
        new UpdateManager(context).setGaSource(source).startUpdateProcess(packageName);
    }

    /**
     * Always checks the updates of the running app's own package, whatever package a caller might
     * expect.
     */
    public static void startUpdateProcessWithResult(
            Context context, UpdateManager.UpdateApkResult updateApkResult, @GASource int source) {
        new UpdateManager(context, updateApkResult).setGaSource(source).startUpdateProcess(Evernote.getEvernoteApplicationContext().getPackageName());
    }

    /**
     * Refreshes the channel info only when the 24h period has passed. No APK check follows.
     */
    public static void updateChannelInfoOnlyIfNeeded(Context context) {
        new UpdateManager(context).updateChannelInfoIfNeeded();
    }

    /**
     * Forces a refresh regardless of the stored timestamp. Passing true skips the APK check
     * afterwards.
     */
    public static void startUpdateChannelInfo(Context context) {
        new UpdateManager(context).startUpdateChannelInfo(true);
    }

    public static void startUpdateChannelInfo(Context context, UpdateManager.UpdateChannelInfoResult updateChannelInfoResult) {
        new UpdateManager(context, updateChannelInfoResult).startUpdateChannelInfo(true);
    }

    /**
     * Leaves weakRefContext null, so any APK check started from this instance stops at once.
     */
    public UpdateManager() {
    }

    public UpdateManager(Context context) {
        weakRefContext = new WeakReference<>(context);
    }

    public UpdateManager(Context context, UpdateManager.UpdateApkResult updateApkResult) {
        weakRefContext = new WeakReference<>(context);
        this.updateApkResult = updateApkResult;
    }

    public UpdateManager(Context context, UpdateManager.UpdateChannelInfoResult updateChannelInfoResult) {
        weakRefContext = new WeakReference<>(context);
        this.updateChannelInfoResult = updateChannelInfoResult;
    }

    /**
     * Returns this so the static helpers can chain the call into startUpdateProcess.
     */
    public final UpdateManager setGaSource(@GASource int gaSource) {
        this.gaSource = gaSource;
        return this;
    }

    /**
     * A stale config is refreshed first, and the APK check then follows from the refresh because
     * it passes false. A fresh config goes straight to the check using the per-channel values in
     * SharedPreferences.
     */
    public final void startUpdateProcess(@UpdateToPackage String updateToPackage) {
        this.updateToPackage = updateToPackage;
        if (isChannelInfoNeedUpdate()) {
            startUpdateChannelInfo(false);
        } else {
            startUpdateApkProcess(SHARED_PREF);
        }
    }

    /**
     * Fetches the update XML at updateUrl off the main thread and handles the result on the main
     * thread. An empty URL or a missing context returns without calling any listener or showing a
     * toast.
     */
    public final void startAutoUpdateApkCheck(String updateUrl) {
        if (TextUtils.isEmpty(updateUrl)) return;

        Context context = getWeakRefContext();
        if (context == null) return;

        // The Runnable is run immediately on the calling thread. Only the AutoUpdate work moves to
        // the io scheduler.
        new Runnable() {
            @Override
            public void run() {
                AutoUpdate.emitAutoUpdateCheck(context, updateUrl)
                        .subscribeOn(Schedulers.io())//run in io thread, return in mainThread.
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AutoUpdateInfo>() {
                            @Override
                            public void accept(AutoUpdateInfo autoUpdateInfo) throws Exception {
                                if (autoUpdateInfo != null && autoUpdateInfo.isUpdateFound()) {//new apk Update
                                    // Only the URL built from WEBSITE counts as the website check.
                                    // Any other URL is treated as a channel's store XML.
                                    if (TextUtil.equals(
                                            String.format(FLAVOR_UPDATE_URI, getUpdatePath(), WEBSITE), updateUrl)) {//if current check is website update xml
                                        jumpToBrowser(context, autoUpdateInfo.getDownloadUri());
                                        GATracker.trackEvent(
                                                "update",
                                                "click_redirect",
                                                String.format("update_%s", WEBSITE),
                                                gaSource);
                                    } else {//check store update xml
                                        // The store is read from SharedPreferences here, whichever
                                        // location startUpdateApkProcess used. The GA label
                                        // records which redirect happened.
                                        if (jumpToCurrentChannelStore(getChannelStore(SHARED_PREF, referralCode))) {
                                            GATracker.trackEvent(
                                                    "update",
                                                    "click_redirect",
                                                    String.format("update_%s", getChannelStore(SHARED_PREF, referralCode) + GA_EVENT_STORE_SUFFIX),
                                                    gaSource);
                                        } else {
                                            // If the store can't be opened, the XML's download
                                            // link is used instead, so a found update still leads
                                            // somewhere.
                                            jumpToBrowser(context, autoUpdateInfo.getDownloadUri());
                                            GATracker.trackEvent(
                                                    "update",
                                                    "click_redirect",
                                                    String.format("update_%s", getChannelStore(SHARED_PREF, referralCode)),
                                                    gaSource);
                                        }
                                    }

                                    // Called after either redirect attempt, even if jumpToBrowser
                                    // did nothing because the download URI was null.
                                    if (updateApkResult != null) {
                                        updateApkResult.newUpdate();
                                    }
                                } else {//no apk update
                                    noApkUpdate();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed check is reported exactly like "no update", so callers
                                // can't tell the two apart.
                                noApkUpdate();
                            }
                        });
            }
        }.run();
    }

    @Nullable
    public final Context getWeakRefContext() {
        if (weakRefContext != null && weakRefContext.get() != null) {
            return weakRefContext.get();
        }
        return null;
    }

    /**
     * Compares the channel versions of the server, the local asset file and SharedPref.
     * The channel detail is downloaded only when the server version is newer than both,
     * otherwise the channel info of the asset file or SharedPref is used.
     */
    @WorkerThread
    public final void startUpdateChannelInfo(boolean updateChannelInfoOnly) {
        // Each of the three sources maps its errors to -1 through onErrorReturn, so zip always
        // gets three values and the function below always runs. For example, server 5, asset 3 and
        // preferences 4 downloads the detail with SHARED_PREF as fallback. Server -1, asset 3 and
        // preferences 4 skips the download and reports failed.
        Single.zip(emitGetChannelVersionFromServer(), emitGetChannelVersionFromAsset(), emitGetChannelVersionFromSharedPref(),
                new Function3<Integer, Integer, Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer serverVersion, Integer assetVersion, Integer sharedPrefVersion) throws Exception {
                        LOGGER.debug("ServerVersion is : " + serverVersion + ", assetVersion is : " + assetVersion + ", sharedPrefVersion is : " + sharedPrefVersion + ".");
                        // The comparison is strict. A server version equal to either local version
                        // counts as up to date and downloads nothing.
                        if (serverVersion > assetVersion && serverVersion > sharedPrefVersion) {
                            // The fallback is the newer of the two local sources. A tie, such as
                            // both -1, goes to SHARED_PREF.
                            downloadChannelDetail(updateChannelInfoOnly, assetVersion > sharedPrefVersion ? ASSET_FILE : SHARED_PREF);
                        } else {
                            @ChannelInfoLocation int updateChannelInfoFailedUseLocation = assetVersion > sharedPrefVersion ? ASSET_FILE : SHARED_PREF;
                            if (!updateChannelInfoOnly) {
                                startUpdateApkProcess(updateChannelInfoFailedUseLocation);
                            }
                            // The timestamp is refreshed even when the server version could not be
                            // read, so the next automatic refresh waits another 24h.
                            updateLocalChannelInfoTimestamps();

                            if (updateChannelInfoResult != null) {
                                // Only a server version of -1 counts as a failed read. Otherwise
                                // visibility comes from the local source picked above.
                                final boolean serverVersionRead = serverVersion != CHANNEL_INFO_VERSION_FAILED_CODE;
                                final boolean isVisible = serverVersionRead && isUpdateCardVisible(updateChannelInfoFailedUseLocation);
                                // This function runs on the io scheduler, so the listener is
                                // posted to the main thread.
                                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (serverVersionRead) {
                                            updateChannelInfoResult.success(isVisible);
                                        } else {
                                            updateChannelInfoResult.failed();
                                        }
                                    }
                                });
                            }
                        }

                        // subscribe() with no consumers ignores this value. The work lies in the
                        // side effects above.
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Downloads the detail list and uses it for the visibility result and, unless only the channel
     * info was requested, for the APK check. The list is used only if updateChannelDetail managed
     * to persist it. Otherwise the caller's local fallback stays in force.
     */
    public final void downloadChannelDetail(final boolean updateChannelInfoOnly, final @ChannelInfoLocation int updateChannelInfoFailedUseLocation) {
        emitDownloadChannelDetailFile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<ChannelInfo>>() {
                    @Override
                    public void accept(List<ChannelInfo> channelInfoList) throws Exception {
                        // Kept on the instance so LOCAL_CACHE lookups in getChannelInfo can read
                        // it.
                        channelInfo = channelInfoList;
                        @ChannelInfoLocation int updateChannelInfoFailedUseLocationNew = updateChannelInfoFailedUseLocation;
                        // A non-empty list is persisted and switches the source to LOCAL_CACHE. An
                        // empty list keeps the fallback location.
                        if (updateChannelDetail(channelInfoList)) {
                            updateChannelInfoFailedUseLocationNew = LOCAL_CACHE;
                        }

                        if (updateChannelInfoResult != null) {
                            if (channelInfo != null) {
                                updateChannelInfoResult.success(isUpdateCardVisible(updateChannelInfoFailedUseLocationNew));
                            } else {
                                updateChannelInfoResult.failed();
                            }
                        }

                        if (!updateChannelInfoOnly) {
                            startUpdateApkProcess(updateChannelInfoFailedUseLocationNew);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (updateChannelInfoResult != null) {
                            updateChannelInfoResult.failed();
                        }

                        // a failed download (e.g. no list returned) still continues with the local channel info
                        if (!updateChannelInfoOnly) {
                            startUpdateApkProcess(updateChannelInfoFailedUseLocation);
                        }
                    }
                });
    }

    /**
     * Replaces the stored per-channel entries with the list's entries, skipping null ones, then
     * stores the version and the timestamp. A null or empty list returns false and leaves the
     * preferences untouched.
     */
    public final boolean updateChannelDetail(List<ChannelInfo> channelInfoList) {
        if (channelInfoList != null && channelInfoList.size() > 0) {
            // Clearing first makes sure channels missing from the new list don't keep old store or
            // visibility values.
            clearChannelDetail();
            SharedPreferences.Editor editor = getChannelInfoSharedPrefEditor();
            for (ChannelInfo channelInfo : channelInfoList) {
                if (channelInfo != null) {
                    editor.putString(getChannelStorePrefKey(channelInfo.channel), channelInfo.store);
                    editor.putInt(getChannelGoldfishPrefKey(channelInfo.channel), channelInfo.goldfishVisibilityState);
                }
            }
            editor.apply();

            // Persists serverChannelVersion as fetched earlier on this instance, so the next
            // comparison sees the downloaded version as the local one.
            updateLocalChannelVersion();
            updateLocalChannelInfoTimestamps();

            return true;
        }

        return false;
    }

    /**
     * Clears the whole preferences file, including the version and timestamp keys.
     */
    public final void clearChannelDetail() {
        SharedPreferences.Editor editor = getChannelInfoSharedPrefEditor();
        editor.clear();
        editor.apply();
    }

    /**
     * Reads the channel version from the server. A 200 response whose version is all digits gives
     * that number. Any other status, any parse failure or any exception gives -1. The result is
     * also stored in serverChannelVersion.
     */
    public final Single<Integer> emitGetChannelVersionFromServer() {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final String fileUrl = CHANNEL_INFO_VERSION_URL;
                HttpURLConnection conn = null;
                try {
                    LOGGER.debug("Download channel info version file: " + fileUrl);
                    URL url = new URL(fileUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                        ChannelVersion channelVersion = new Gson().fromJson(inputStreamReader, ChannelVersion.class);
                        // A null body, a missing version field or non-digit text is treated as a
                        // failed read.
                        if (channelVersion != null && TextUtils.isDigitsOnly(channelVersion.version)) {
                            serverChannelVersion = Integer.parseInt(channelVersion.version);
                            LOGGER.debug("Download success: " + channelVersion.version);
                        } else {
                            serverChannelVersion = CHANNEL_INFO_VERSION_FAILED_CODE;
                            LOGGER.debug("Download failed.");
                        }
                    } else {
                        LOGGER.debug("Failed to retrieve channel info version file. HTTP response code: " + responseCode);
                        serverChannelVersion = CHANNEL_INFO_VERSION_FAILED_CODE;
                    }
                } catch (Exception e) {
                    LogUtil.logExceptionStackTraceDebug(e);
                    serverChannelVersion = CHANNEL_INFO_VERSION_FAILED_CODE;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                return serverChannelVersion;
            }
        }).onErrorReturn(new io.reactivex.functions.Function<Throwable, Integer>() {
            @Override
            public Integer apply(Throwable throwable) throws Exception {
                return CHANNEL_INFO_VERSION_FAILED_CODE;
            }
        });
    }

    /**
     * Reads the bundled version JSON line by line into one string. It returns the parsed number,
     * or -1 if the asset is missing, unreadable or not all digits.
     */
    public final Single<Integer> emitGetChannelVersionFromAsset() {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                InputStream inputStream = null;
                try {
                    AssetManager assetManager = Evernote.getEvernoteApplicationContext().getResources().getAssets();
                    inputStream = assetManager.open(LOCAL_CHANNEL_VERSION_PATH);
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    String version = builder.toString();
                    ChannelVersion channelVersion = new Gson().fromJson(version, ChannelVersion.class);
                    if (channelVersion != null && TextUtils.isDigitsOnly(channelVersion.version)) {
                        LOGGER.debug("Local channel version is " + Integer.parseInt(channelVersion.version));
                        return Integer.parseInt(channelVersion.version);
                    }
                } catch (Exception e) {
                    LogUtil.logExceptionStackTraceDebug(e);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                return CHANNEL_INFO_VERSION_FAILED_CODE;
            }
        }).onErrorReturn(new io.reactivex.functions.Function<Throwable, Integer>() {
            @Override
            public Integer apply(Throwable throwable) throws Exception {
                return CHANNEL_INFO_VERSION_FAILED_CODE;
            }
        });
    }

    /**
     * Returns the version last stored by updateLocalChannelVersion, or -1 when none was ever
     * stored.
     */
    public final Single<Integer> emitGetChannelVersionFromSharedPref() {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SharedPreferences sharedPreferences = Evernote.getEvernoteApplicationContext().getSharedPreferences(UPDATE_CHANNEL_INFO_FILE_NAME, Context.MODE_PRIVATE);
                return sharedPreferences.getInt(UPDATE_CHANNEL_INFO_VERSION_KEY, CHANNEL_INFO_VERSION_FAILED_CODE);
            }
        }).onErrorReturn(new io.reactivex.functions.Function<Throwable, Integer>() {
            @Override
            public Integer apply(Throwable throwable) throws Exception {
                return CHANNEL_INFO_VERSION_FAILED_CODE;
            }
        });
    }

    /**
     * Unlike the version emitters, this has no onErrorReturn. A null list, which happens on a
     * non-200 response or an exception, is not a legal RxJava 2 value, so it reaches
     * downloadChannelDetail's error consumer.
     */
    public final Single<List<ChannelInfo>> emitDownloadChannelDetailFile() {
        return Single.fromCallable(new Callable<List<ChannelInfo>>() {
            @Override
            public List<ChannelInfo> call() throws Exception {
                List<ChannelInfo> channelInfoList = null;

                final String fileUrl = CHANNEL_INFO_DETAIL_URL;
                HttpURLConnection conn = null;
                try {
                    LOGGER.debug("Download channel info detail file: " + fileUrl);
                    URL url = new URL(fileUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                        channelInfoList = new Gson().fromJson(inputStreamReader, new TypeToken<List<ChannelInfo>>() {
                        }.getType());
                    } else {
                        LOGGER.debug("Failed to retrieve channel info detail file. HTTP response code: " + responseCode);
                    }
                } catch (Exception e) {
                    LogUtil.logExceptionStackTraceDebug(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                return channelInfoList;
            }
        });
    }

    /**
     * Refreshes the channel info only, with no APK check, and only when the stored timestamp is
     * older than 24h.
     */
    public final void updateChannelInfoIfNeeded() {
        if (isChannelInfoNeedUpdate()) {
            startUpdateChannelInfo(true);
        }
    }

    public final void updateLocalChannelVersion() {
        SharedPreferences.Editor editor = getChannelInfoSharedPrefEditor();
        editor.putInt(UPDATE_CHANNEL_INFO_VERSION_KEY, serverChannelVersion);
        editor.apply();
    }

    /**
     * Written on every successful or fallback refresh. isChannelInfoNeedUpdate measures the 24h
     * period from this value.
     */
    public final void updateLocalChannelInfoTimestamps() {
        SharedPreferences.Editor editor = getChannelInfoSharedPrefEditor();
        editor.putLong(UPDATE_CHANNEL_INFO_TIMESTAMPS_KEY, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * With no stored timestamp the default -1 plus 24h lies far in the past, so the first call
     * always returns true. With a timestamp T, the result turns true once the current time exceeds
     * T + 86400000.
     */
    public final boolean isChannelInfoNeedUpdate() {
        SharedPreferences sharedPreferences = Evernote.getEvernoteApplicationContext().getSharedPreferences(UPDATE_CHANNEL_INFO_FILE_NAME, Context.MODE_PRIVATE);
        long timestamps = sharedPreferences.getLong(UPDATE_CHANNEL_INFO_TIMESTAMPS_KEY, -1);
        return Long.compare(timestamps + CHANNEL_INFO_UPDATE_PERIOD, System.currentTimeMillis()) < 0;
    }

    public final SharedPreferences.Editor getChannelInfoSharedPrefEditor() {
        return Evernote.getEvernoteApplicationContext().getSharedPreferences(UPDATE_CHANNEL_INFO_FILE_NAME, Context.MODE_PRIVATE).edit();
    }

    public final String getUpdatePath() {
        // Any package other than EVERNOTE_PKG_NAME, including null, maps to the Obnevio path.
        return TextUtil.equals(updateToPackage, EVERNOTE_PKG_NAME) ? EVERNOTE_UPDATE_PATH : OBNEVIO_UPDATE_PATH;
    }

    /**
     * start update apk after
     * 1. update channel info success
     * 2. update channel failed and get channel info from sharedPref success
     * 3. update channel failed and get channel info from local asset file
     */
    public final void startUpdateApkProcess(@ChannelInfoLocation int updateChannelInfoFailedUseLocation) {
        // A channel without a store is checked against the website XML. A channel with a store is
        // checked against the XML named by its referral code.
        if (TextUtils.isEmpty(getChannelStore(updateChannelInfoFailedUseLocation, referralCode))) { //store is null ,  only update 官网
            startAutoUpdateApkCheck(String.format(FLAVOR_UPDATE_URI, getUpdatePath(), WEBSITE));
        } else { //when store has value.
            startAutoUpdateApkCheck(String.format(FLAVOR_UPDATE_URI, getUpdatePath(), referralCode));
        }
    }

    /**
     * SHARED_PREF reads the preference keys. LOCAL_CACHE reads the in-memory list only when it has
     * entries. Everything else, including ASSET_FILE and an empty cache, parses the asset.
     */
    public final ChannelInfo getChannelInfo(@ChannelInfoLocation int updateChannelInfoFailedUseLocation, String channel) {
        ChannelInfo channelInfo = null;
        if (updateChannelInfoFailedUseLocation == SHARED_PREF) {
            channelInfo = getChannelInfoFromSharedPref(channel);
        } else if (updateChannelInfoFailedUseLocation == LOCAL_CACHE && this.channelInfo != null && this.channelInfo.size() > 0) {
            channelInfo = getChannelInfoFromCache(channel);
        } else {
            channelInfo = getChannelInfoFromAssets(channel);
        }

        return channelInfo;
    }

    /**
     * Returns the channel's store package, or null when the chosen source has no entry for the
     * channel.
     */
    public final String getChannelStore(@ChannelInfoLocation int updateChannelInfoFailedUseLocation, String channel) {
        ChannelInfo channelInfo = getChannelInfo(updateChannelInfoFailedUseLocation, channel);
        if (channelInfo != null) {
            return channelInfo.store;
        }

        return null;
    }

    public final String getChannelStorePrefKey(String channel) {
        return channel + CHANNEL_INFO_STORE_SUFFIX;
    }

    public final String getChannelGoldfishPrefKey(String channel) {
        return channel + CHANNEL_INFO_GOLDFISH_SUFFIX;
    }

    /**
     * Without a listener the user sees a short "no updates" toast. The GA event is tracked in both
     * cases.
     */
    public final void noApkUpdate() {
        if (updateApkResult != null) {
            updateApkResult.noUpdate();
        } else {
            ToastUtils.showToast(R.string.no_updates, Toast.LENGTH_SHORT);
        }
        GATracker.trackEvent("update", "click_no_update", "update_no_update", gaSource);
    }

    /**
     * Returns the first entry whose channel equals the given one. It returns null if the asset is
     * missing or unparsable, or if no entry matches.
     */
    public final ChannelInfo getChannelInfoFromAssets(String channel) {
        try {
            AssetManager assetManager = Evernote.getEvernoteApplicationContext().getResources().getAssets();
            InputStream inputStream = assetManager.open(LOCAL_CHANNEL_DETAIL_PATH);
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String channelInfoJson = builder.toString();
            List<ChannelInfo> channelInfoList = new Gson().fromJson(channelInfoJson, new TypeToken<List<ChannelInfo>>() {
            }.getType());
            if (channelInfoList != null) {
                for (ChannelInfo info : channelInfoList) {
                    if (info != null && !TextUtil.isEmpty(info.channel) && info.channel.equals(channel)) {
                        return info;
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.logExceptionStackTraceDebug(e);
        }

        return null;
    }

    /**
     * Never returns null. Missing keys give a null store and a visibility of -1, so "not
     * configured" here depends only on the store being empty.
     */
    public final ChannelInfo getChannelInfoFromSharedPref(String channel) {
        SharedPreferences sharedPreferences = Evernote.getEvernoteApplicationContext().getSharedPreferences(UPDATE_CHANNEL_INFO_FILE_NAME, Context.MODE_PRIVATE);
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.channel = channel;
        channelInfo.store = sharedPreferences.getString(getChannelStorePrefKey(channel), null);
        channelInfo.goldfishVisibilityState = sharedPreferences.getInt(getChannelGoldfishPrefKey(channel), -1);
        return channelInfo;
    }

    /**
     * Linear scan for the first matching entry. getChannelInfo calls this only after checking that
     * channelInfo is non-null and non-empty.
     */
    public final ChannelInfo getChannelInfoFromCache(String channel) {
        for (ChannelInfo info : channelInfo) {
            if (info != null && !TextUtil.isEmpty(info.channel) && info.channel.equals(channel)) {
                return info;
            }
        }

        return null;
    }

    /**
     * One entry of the channel detail JSON. The field names come from the SerializedName
     * annotations, and "goldfish" maps to goldfishVisibilityState.
     */
    public static class ChannelInfo {
        @SerializedName("channel")
        public String channel; //渠道号

        @SerializedName("store")
        public String store; //应用商店包名

        @SerializedName("goldfish")
        public int goldfishVisibilityState; //是否显示小鱼标记 0 不显示（默认值） 1 显示.
    }

    /**
     * The version is kept as a string and parsed only after an all-digits check.
     */
    public static class ChannelVersion {
        @SerializedName("version")
        public String version;
    }

    /**
     * The current channel shows the card only when it has a store and its visibility equals
     * SHOW_GOLD_FISH.
     */
    public final boolean isCurrentChannelConfigShowCard() {
        return currentChannelInfo != null && !TextUtils.isEmpty(currentChannelInfo.store) && currentChannelInfo.goldfishVisibilityState == SHOW_GOLD_FISH;
    }

    /**
     * Unlike the current channel, the other entry needs no store, only the visibility flag.
     */
    public final boolean isOtherChannelConfigShowCard() {
        return otherChannelInfo != null && otherChannelInfo.goldfishVisibilityState == SHOW_GOLD_FISH;
    }

    /**
     * save current state into variables */
    public final boolean isUpdateCardVisible(@ChannelInfoLocation int updateChannelInfoFailedUseLocation) {
        currentChannelInfo = getChannelInfo(updateChannelInfoFailedUseLocation, referralCode);
        otherChannelInfo = getChannelInfo(updateChannelInfoFailedUseLocation, OTHER_CHANNEL_NAME);

        if (isCurrentChannelConfigShowCard()) {
            return true;
        } else if (isCurrentChannelNotConfig() && isOtherChannelConfigShowCard()) {
            return true;
        }

        return false;
    }

    /**
     * 若当前渠道在表中无对应的表项则认为当前渠道未配置. */
    public final boolean isCurrentChannelNotConfig() {
        return currentChannelInfo == null || TextUtils.isEmpty(currentChannelInfo.store);
    }

    /**
     * Opens the store's page for the app. It returns true only if an activity was started, and
     * false for an empty store, an unresolvable intent or any exception, which lets the caller
     * fall back to the browser.
     */
    public final boolean jumpToCurrentChannelStore(@Nullable String store) {
        if (TextUtil.isEmpty(store)) {

            return false;
        }

        /**process Evernote like application*/
        if (!TextUtil.equals(updateToPackage, OBNEVIO_PKG_NAME)) {
            updateToPackage = OBNEVIO_PKG_NAME;
        }

        try {
            Uri appMarketUrl = Uri.parse(MARKET_SCHEME + updateToPackage);
            Intent appMarketIntent = new Intent(Intent.ACTION_VIEW, appMarketUrl);
            // Restricting the intent to the store package keeps other apps that handle the market
            // scheme from receiving it.
            appMarketIntent.setPackage(store);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            appMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager packageManager = Evernote.getEvernoteApplicationContext().getPackageManager();
            // resolveActivity is checked first, so startActivity runs only when the store can
            // handle the intent.
            if (appMarketIntent.resolveActivity(packageManager) != null) { // It means if user have the app store and go to appstore

                Evernote.getEvernoteApplicationContext().startActivity(appMarketIntent);
                return true;
            } else if (handleBaiduAppStore(store, appMarketIntent) && appMarketIntent.resolveActivity(packageManager) != null) {

                Evernote.getEvernoteApplicationContext().startActivity(appMarketIntent);
                return true;
            } else {

                LOGGER.debug("No Intent available to handle action.");
                return false;
            }
        } catch (Exception e) {
            LogUtil.logExceptionStackTraceDebug(e);
            return false;
        }
    }

    /**
     * Changes the intent only when the store matches BAIDU_APPSTORE_PKG_NAME and the intent is
     * non-null. It returns whether it did.
     */
    public final boolean handleBaiduAppStore(String appStoreName, Intent intent) {
        if (TextUtil.equals(appStoreName, BAIDU_APPSTORE_PKG_NAME) && intent != null) {
            intent.setClassName(appStoreName, BAIDU_APPSTORE_HANDLE_URI_CLASS);
            return true;
        }

        return false;
    }

    /**
     * Does nothing when the context or the URI is null. Otherwise it opens the download link
     * through ACTION_VIEW in a new task.
     */
    public final void jumpToBrowser(Context context, Uri downloadUri) {
        if (context != null && downloadUri != null) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW, downloadUri);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        }
    }

}
