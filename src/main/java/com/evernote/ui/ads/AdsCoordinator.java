/*
 * Picks one advertisement to show and keeps count of how often each ad has been shown. request
 * loads the saved AdsListModel from a per-account file, then asks an AdsUpdater for server data.
 * The updater's listener callbacks merge or prune the saved ads, run handleAdsData and write the
 * model back. handleAdsData queues every media URL for download, prefers target ads whose media
 * file is already cached, picks one at random and reports the outcome through OnAdsDataCallBack.
 * request has to run first, since every later step reads mSavedAdsModel.
 */
package com.evernote.ui.ads;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;
import com.evernote.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdsCoordinator implements AdsUpdater.OnAdsDataLoadedListener {
    public static final Logger LOGGER = Logger.getLogger(AdsCoordinator.class);
    /**
     * Evaluated once at construction, so the file stays tied to the account signed in at that
     * moment: a user id of 42 gives the internal path plus /ads42, and a guest gives /adsguest.
     */
    public final String mAdsDataFilePath = Global.file().getEvernoteInternalPath()
            + "/ads" + (Global.accountManager().isLoggedIn() ? Global.accountManager().getAccount().info().getUserId() : "guest");
    public AdsListModel mSavedAdsModel;
    public AdsUpdater mAdsUpdater;
    public boolean mIsAdDisplayAllowed = true;
    public OnAdsDataCallBack mOnAdsDataCallBack;
    /**
     * Id of the last ad handed to the callback; it stays 0 until one is chosen, and
     * setVisibleTimesToZeroById acts on it.
     */
    public int mCurrentAdId;

    public AdsCoordinator(OnAdsDataCallBack onAdsDataCallBack) {
        this.mOnAdsDataCallBack = onAdsDataCallBack;
    }

    /**
     * The listener is registered inside the background task only after the saved model is read, so
     * onAdsLoaded and onAdsRequestFail find mSavedAdsModel already non-null.
     */
    public void request() {
        mAdsUpdater = new AdsUpdater();
        // 在非主线程去读写本地文件
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // 恢复本地数据
                mSavedAdsModel = AdsListModel.readData(mAdsDataFilePath);
                LOGGER.info("ads_flow 恢复数据：" + mSavedAdsModel.toString());

                mAdsUpdater.setOnAdsDataLoadedListener(AdsCoordinator.this);
                // 拉取服务端数据
                mAdsUpdater.requestAdsData();
            }
        });
    }

    /**
     * Chooses what to show. For example, with three target ads of which only the second has a file
     * under the internal path, localAdsList holds just that one and it is shown from cache. If no
     * target is cached but targets exist, a random one is shown by URL instead.
     */
    public final void handleAdsData() {
        // 交给下载器处理全部资源
        MediaResDownloader.getInstance().addMediaUrlList(mSavedAdsModel.getMediaUrlList());
        // 只保存有缓存的广告列表
        List<AdsListModel.AdsModel> localAdsList = null;
        List<AdsListModel.AdsModel> adsModels = mSavedAdsModel.getTargetAds();
        for (int i = 0; i < adsModels.size(); i++) {
            AdsListModel.AdsModel adsModel = adsModels.get(i);
            // Cached media is found by the last URL path segment, the same name check uses when it
            // deletes the files of expired ads.
            File file = new File(Global.file().getEvernoteInternalPath(), getFileNameByUrl(adsModel.mediaUrl));
            LOGGER.info("ads_flow id = " + adsModel.id + "的资源有无缓存 " + file.exists());
            if (file.exists()) {
                if (localAdsList == null) {
                    localAdsList = new ArrayList<>();
                }
                localAdsList.add(adsModel);
            }
        }

        // The download queue and the filtering above run even without a callback; only the display
        // step is skipped.
        if (mOnAdsDataCallBack == null) {
            return;
        }

        if (!mIsAdDisplayAllowed) {
            mOnAdsDataCallBack.adFailed();
            return;
        }

        if (localAdsList != null && localAdsList.size() != 0) {
            int size = localAdsList.size();
            int index = new Random().nextInt(size);
            LOGGER.info("ads_flow " + "在size=" + size + "的广告列表中选出index=" + index + "显示");
            AdsListModel.AdsModel adsModel = localAdsList.get(index);
            File file = new File(Global.file().getEvernoteInternalPath(), getFileNameByUrl(adsModel.mediaUrl));
            // Existence is checked again just before display; a missing file is reported through
            // adFailed rather than falling back to an uncached ad.
            if (file.exists()) {
                LOGGER.info("ads_flow " + "当前展示id为" + adsModel.id + "的有缓存广告 " + file.getAbsolutePath());
                mCurrentAdId = adsModel.id;
                mOnAdsDataCallBack.displayCachedAd(adsModel.mediaType, file, adsModel.link, adsModel.allowNeverShow);
                //缓存广告，直接减1
                mSavedAdsModel.addDisplayTimes(adsModel.id);
                LOGGER.info("ads_flow " + "当前展示id为" + adsModel.id + "的有缓存广告的可见次数减1");
            } else {
                mOnAdsDataCallBack.adFailed();
            }
        } else if (adsModels.isEmpty()) {
            mOnAdsDataCallBack.noAdToShow();
        } else {
            // 在没有缓存的情况下，直接展示无缓存广告
            int size = adsModels.size();
            int index = new Random().nextInt(size);
            LOGGER.info("ads_flow " + "在size=" + size + "的广告列表中选出index=" + index + "显示");
            final AdsListModel.AdsModel adsModel = adsModels.get(index);
            LOGGER.info("ads_flow " + "当前展示id为" + adsModel.id + "的无缓存广告");
            mCurrentAdId = adsModel.id;
            // For an uncached ad the count rises only when the UI calls onAdShown, so a display
            // that never reaches that call is not counted.
            mOnAdsDataCallBack.displayAd(adsModel.mediaType, adsModel.mediaUrl, adsModel.link, adsModel.allowNeverShow, new CallBack() {
                @Override
                public void onAdShown() {
                    mSavedAdsModel.addDisplayTimes(adsModel.id);
                    LOGGER.info("ads_flow 当前id为" + adsModel.id + "的广告可见次数减1");
                }
            });
        }
    }

    /**
     * Returns the text after the last '/', so a/b/c.png gives c.png; a URL with no '/' comes back
     * whole.
     */
    public static String getFileNameByUrl(String url) {
        String[] strings = url.split("/");
        return strings[strings.length - 1];
    }

    public void setIsAdDisplayAllowed(boolean isAllow) {
        mIsAdDisplayAllowed = isAllow;
    }

    /**
     * Fresh server ads replace the stored entries with the same id but keep their local display
     * counts, and are then shown and saved.
     */
    @Override
    public void onAdsLoaded(AdsListModel adsListModel) {
        mSavedAdsModel.mergeAndCheck(adsListModel.getAdsMap());
        // 处理数据
        handleAdsData();
        // 持久化数据
        saveAdsData();
    }

    /**
     * On a failed request the stored ads are still pruned of expired entries, shown and saved.
     */
    @Override
    public void onAdsRequestFail() {
        mSavedAdsModel.check();
        // 处理数据
        handleAdsData();
        // 持久化数据
        saveAdsData();
    }

    /**
     * Saving is skipped until request's background read has produced a model.
     */
    public void saveAdsData() {
        if (mSavedAdsModel == null) {
            return;
        }
        AdsListModel.saveAsSerializable(mAdsDataFilePath, mSavedAdsModel);
        LOGGER.info("ads_flow 持久化ads数据：" + mSavedAdsModel.toString());
    }

    /**
     * Marks the most recently chosen ad with displayTimes -1, which getTargetAds treats as never
     * show again; the change reaches disk only at the next saveAdsData.
     */
    public void setVisibleTimesToZeroById() {
        mSavedAdsModel.setNeverDisplay(mCurrentAdId);
    }

    /**
     * Each handleAdsData pass that gets past the null-callback check calls one of these methods.
     */
    public interface OnAdsDataCallBack {
        void displayCachedAd(int mediaType, File mediaResFile, String link, boolean allowNeverShow);

        void displayAd(int mediaType, String mediaUrl, String link, boolean allowNeverShow, CallBack callBack);

        void noAdToShow();

        void adFailed();
    }

    /**
     * Lets the UI report that an uncached ad actually appeared, so its display count is raised
     * only then.
     */
    public static abstract class CallBack {
        public abstract void onAdShown();
    }
}
