/*
 * Keeps a de-duplicated list of ad media URLs and downloads each one through Glide into the app's
 * internal storage, under the name AdsCoordinator.getFileNameByUrl gives it. Callers either queue
 * URLs with addMediaUrl or addMediaUrlList and later call lazyDownload, or call startDownload
 * directly with a callback. A URL whose file already exists is skipped, so later calls do not
 * fetch saved files again.
 */
package com.evernote.ui.ads;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaResDownloader {
    public List<String> mMediaUrls = new ArrayList<>();
    public static final Logger LOGGER = Logger.getLogger(MediaResDownloader.class);

    /**
     * Holder class that creates the single instance the first time getInstance touches it.
     */
    public static class MediaResDownloaderHolder {
        public static MediaResDownloader instance = new MediaResDownloader();
    }

    public interface CallBack {
        void onLoadFailed();

        void onResourceReady(File path);
    }

    public static MediaResDownloader getInstance() {
        return MediaResDownloaderHolder.instance;
    }

    private MediaResDownloader() {

    }

    /**
     * Ignores a URL already in the list. The list is guarded by this object's lock, which the
     * batch, remove and download-all methods also hold.
     */
    public synchronized void addMediaUrl(String url) {
        if (!mMediaUrls.contains(url)) {
            mMediaUrls.add(url);
        }
    }

    public synchronized void addMediaUrlList(List<String> urlList) {
        for (String url : urlList) {
            addMediaUrl(url);
        }
    }

    /**
     * Starts a download for every queued URL with no callback. URLs stay queued afterwards, and
     * those already saved return at once from startDownload.
     */
    public synchronized void lazyDownload() {
        for (int i = 0; i < mMediaUrls.size(); i++) {
            startDownload(mMediaUrls.get(i), null);
        }
    }

    public synchronized void removeMediaUrl(String url) {
        mMediaUrls.remove(url);
    }

    public void startDownload(final String mediaUrl, final CallBack callBack) {
        File targetFile = new File(Global.file().getEvernoteInternalPath(), AdsCoordinator.getFileNameByUrl(mediaUrl));
        // An existing file counts as done, so the callback is not called at all in this case.
        if (targetFile.exists()) {
            return;
        }
        final RequestBuilder<File> builder = Glide.with(Evernote.getEvernoteApplicationContext()).downloadOnly();
        builder.listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                LOGGER.info("ads_flows MediaResDownloader 下载失败 : " + AdsCoordinator.getFileNameByUrl(mediaUrl));
                if (callBack != null) {
                    callBack.onLoadFailed();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // Glide returns its own cached file, which is copied to the internal path checked
                // above. The callback still receives Glide's file, not the copy.
                FileUtils.copyFile(resource, new File(Global.file().getEvernoteInternalPath(), AdsCoordinator.getFileNameByUrl(mediaUrl)));
                LOGGER.info("ads_flows MediaResDownloader 下载成功 : " + AdsCoordinator.getFileNameByUrl(mediaUrl));
                if (callBack != null) {
                    callBack.onResourceReady(resource);
                }
                // Returning true tells Glide the result was handled here, so its target is not
                // notified. onLoadFailed returns false and lets the failure continue to the
                // target.
                return true;
            }
        });
        builder.load(mediaUrl);
        builder.submit();
        LOGGER.info("ads_flows MediaResDownloader 开始下载 : " + mediaUrl);

    }
}
