/*
 * Holds the ads known on the device, keyed by id and with per-ad display counts, and stores them
 * with Java serialization. Server JSON becomes AdsModel entries through convertJsonToAdsList,
 * which keeps only image or GIF ads that have a media URL for this device. mergeAndCheck folds a
 * fresh server map into the stored one while keeping local counts. check drops expired ads and
 * their cached files, and getTargetAds narrows the map to ads the current user may see now at the
 * highest priority. readData and saveAsSerializable load and store the whole model at a given
 * path.
 */
package com.evernote.ui.ads;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsListModel implements Serializable {
    public static final Logger LOGGER = Logger.getLogger(AdsListModel.class);

    /**
     * Null in a freshly created model, for example when readData falls back to new AdsListModel();
     * mergeAndCheck creates it, and getTargetAds, getMediaUrlList, getMaxAdsVersion, check and
     * toString handle null.
     */
    private HashMap<Integer, AdsModel> mAdsMap;

    public HashMap<Integer, AdsModel> getAdsMap() {
        return mAdsMap;
    }

    public void setAdsMap(HashMap<Integer, AdsModel> adsMap) {
        mAdsMap = adsMap;
    }

    /**
     * One ad as sent by the server, plus the device-side displayTimes counter, which is never read
     * from JSON and starts at 0.
     */
    public static class AdsModel implements Serializable {
        public static final int MEDIA_TYPE_IMAGE = 1;
        public static final int MEDIA_TYPE_GIF = 2;

        public boolean enabled;
        public int adsVersion;
        public int id;
        public int priority;
        public long startTime;
        public long endTime;
        /**
         * Upper bound for displayTimes: getTargetAds skips the ad once displayTimes reaches it, so
         * a value of 0 means the ad is never a target.
         */
        public int visibleTimes;
        public String link;
        public String mediaUrl;
        public int location;
        public int mediaType;
        public int displayTimes; // -1表示不再展示
        public boolean guestVisible;
        public boolean allowNeverShow;

        /**
         * Returns null for a null object, for a mediaType other than 1 or 2, and when the chosen
         * media URL is empty. Absent fields fall back to the opt* defaults of 0, an empty string
         * or false, so an ad missing its enabled flag is treated as disabled.
         */
        public static AdsModel covertJsonToAds(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            // 首先就判读下mediaType,我们只接受1和2的类型
            int mediaType = jsonObject.optInt("mediaType");
            if (mediaType!=MEDIA_TYPE_IMAGE && mediaType!=MEDIA_TYPE_GIF) {
                return null;
            }
            AdsModel adsModel = null;
            try {
                adsModel = new AdsModel();
                adsModel.adsVersion = jsonObject.optInt("adsVersion");
                adsModel.id = jsonObject.optInt("id");
                adsModel.priority = jsonObject.optInt("priority");
                adsModel.startTime = jsonObject.optLong("startTime");
                adsModel.endTime = jsonObject.optLong("endTime");
                adsModel.visibleTimes = jsonObject.optInt("visibleTimes");
                adsModel.link = jsonObject.optString("link");
                adsModel.location = jsonObject.optInt("location");
                adsModel.mediaType = mediaType;
                //根据设备判断资源
                if (TabletUtil.isTablet()) {
                    adsModel.mediaUrl = jsonObject.optString("mediaXxUrl");
                } else {
                    // Phones whose width-to-height ratio comes out below 0.51 take mediaXUrl and
                    // the rest take mediaUrl; tablets always take mediaXxUrl.
                    if (Utils.getScreenWidth() / Utils.getDeviceHeight() < 0.51F) {
                        adsModel.mediaUrl = jsonObject.optString("mediaXUrl");
                    } else {
                        adsModel.mediaUrl = jsonObject.optString("mediaUrl");
                    }
                }
                adsModel.enabled = jsonObject.optBoolean("enabled");
                adsModel.guestVisible = jsonObject.optBoolean("guestVisible");
                adsModel.allowNeverShow = jsonObject.optBoolean("allowNeverShow");

            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.info("ads_flow 解析广告json失败");
                adsModel = null;
            }

            // An ad without a URL for the chosen variant is dropped, because both display and
            // caching depend on that URL.
            if (adsModel != null && TextUtil.isEmpty(adsModel.mediaUrl)) {
                return null;
            }

            LOGGER.info("ads_flow json解析 adsModel.mediaUrl " + adsModel.id + " " + adsModel.mediaUrl);
            return adsModel;
        }

        public static boolean isImage(int mediaType) {
            return mediaType == MEDIA_TYPE_IMAGE;
        }

        public static boolean isGIF(int mediaType) {
            return mediaType == MEDIA_TYPE_GIF;
        }
    }

    /**
     * Entries are keyed by ad id, so when two array items share an id the later one replaces the
     * earlier.
     */
    public static HashMap<Integer, AdsModel> convertJsonToAdsList(JSONObject jsonObject) {
        HashMap<Integer, AdsModel> list = new HashMap<>();
        JSONArray adsArray = jsonObject.optJSONArray("ads");
        for (int i = 0; i < adsArray.length(); i++) {
            JSONObject object = adsArray.optJSONObject(i);
            AdsModel adsModel = AdsModel.covertJsonToAds(object);
            if (adsModel != null) {
                list.put(adsModel.id, adsModel);
            }
        }
        return list;
    }

    /**
     * Unknown ids are ignored. With visibleTimes 3, the third call raises displayTimes from 2 to
     * 3, and from then on the ad is left out of getTargetAds.
     */
    public void addDisplayTimes(int id) {
        if (mAdsMap.containsKey(id)) {
            AdsModel model = mAdsMap.get(id);
            model.displayTimes++;
            mAdsMap.put(id, model);
        }
    }

    /**
     * Includes every stored ad, not only current targets, so media for ads outside their time
     * window is queued as well; the list is empty when the map is null.
     */
    public List<String> getMediaUrlList() {
        List<String> mediaUrlList = new ArrayList<String>();
        if (mAdsMap != null) {
            Iterator iterator = mAdsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iterator.next();
                AdsModel adsModel = (AdsModel) entry.getValue();
                mediaUrlList.add(adsModel.mediaUrl);
            }
        }
        return mediaUrlList;
    }

    /**
     * Highest adsVersion among the stored ads, or -1 when there are none.
     */
    public int getMaxAdsVersion() {
        int version = -1;
        if (mAdsMap != null) {
            Iterator iterator = mAdsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iterator.next();
                AdsModel adsModel = (AdsModel) entry.getValue();
                if (version < adsModel.adsVersion) {
                    version = adsModel.adsVersion;
                }
            }
        }
        return version;
    }

    /**
     * Sets displayTimes to -1, the marker that getTargetAds treats as never show again; unknown
     * ids are ignored.
     */
    public void setNeverDisplay(int id) {
        if (mAdsMap.containsKey(id)) {
            AdsModel model = mAdsMap.get(id);
            model.displayTimes = -1;
            mAdsMap.put(id, model);
        }
    }

    /**
     * Keeps ads that pass four tests: guestVisible when signed out, enabled, displayTimes neither
     * -1 nor at visibleTimes, and startTime < now < endTime. Of those, only the highest priority
     * survives: priorities 2, 5, 5 give a list of the two priority-5 ads. Because the running
     * maximum starts at 0, an ad with negative priority is never returned. Order within the list
     * follows HashMap iteration.
     */
    public List<AdsModel> getTargetAds() {
        List<AdsModel> list = new ArrayList<>();
        if (mAdsMap == null || mAdsMap.size() == 0) {
            return list;
        }

        boolean isLogin = Global.accountManager().isLoggedIn();
        long currentTime = System.currentTimeMillis();
        int priority = 0;
        for (int id : mAdsMap.keySet()) {
            AdsModel adsModel = mAdsMap.get(id);

            boolean isMatched = false;
            if (!isLogin) {
                //如果未登陆，则取guestVisible==true，且enable==true的记录
                isMatched = adsModel.guestVisible;
            } else {
                //如果登录，直接用enable==true的记录
                isMatched = true;
            }

            if (!isMatched) {
                continue;
            }

            if (!adsModel.enabled) {
                continue;
            }

            if (adsModel.displayTimes == -1 || adsModel.displayTimes >= adsModel.visibleTimes) {
                //-1表示不再展示
                continue;
            }

            // Both bounds are exclusive, so an ad whose startTime equals the current millisecond
            // is not yet eligible.
            if (adsModel.startTime >= currentTime || currentTime >= adsModel.endTime) {
                continue;
            }
            //找最大权重
            if (priority < adsModel.priority) {
                list.clear();
                list.add(adsModel);
                priority = adsModel.priority;
            } else if (priority == adsModel.priority) {
                //如果权重相同，有序添加
                list.add(adsModel);
            }
        }
        LOGGER.info("ads_flow 筛选当前可展示的广告，从size=" + mAdsMap.size() + "的列表中获得target广告 长度为" + list.size());
        return list;
    }

    /**
     * Each incoming ad replaces the stored ad with the same id but inherits its displayTimes, so
     * server updates do not reset local counts. Stored ads missing from the incoming map are kept
     * until check removes them for expiry.
     */
    public void mergeAndCheck(HashMap<Integer, AdsModel> adsMap) {
        if (mAdsMap == null) {
            mAdsMap = new HashMap<>();
        }
        LOGGER.info("ads_flow 广告map的长度为" + mAdsMap.size());

        if (adsMap != null) {
            for (int id : adsMap.keySet()) {
                AdsModel adsModel = adsMap.get(id);
                //广告map中存在时
                if (mAdsMap.containsKey(id)) {
                    LOGGER.info("ads_flow " + "次数替换：将id为" + id + "的广告的displayTimes从"
                            + adsModel.displayTimes + "改成" + mAdsMap.get(id).displayTimes);
                    adsModel.displayTimes = mAdsMap.get(id).displayTimes;
                }
                mAdsMap.put(id, adsModel);
            }
        }
        check();
        LOGGER.info("ads_flow check后，广告map的长度为" + mAdsMap.size());
    }

    /**
     * Removes ads whose endTime has passed, through the iterator so the map is not changed
     * mid-iteration, and deletes each one's cached file, named by the last URL segment. Ads that
     * have not started yet are kept.
     */
    public void check() {
        if (mAdsMap != null) {
            Iterator iterator = mAdsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iterator.next();
                AdsModel adsModel = (AdsModel) entry.getValue();
                if (adsModel.endTime < System.currentTimeMillis()) {
                    LOGGER.info("ads_flow checking 删除id为" + adsModel.id + "的广告，因为————> 是否失效:" + (adsModel.endTime < System.currentTimeMillis()));
                    iterator.remove();

                    // 删除本地对应资源文件
                    File file = new File(Global.file().getEvernoteInternalPath(), AdsCoordinator.getFileNameByUrl(adsModel.mediaUrl));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Any failure, including a missing file on first use or an unreadable one, yields an empty
     * model with a null map instead of an exception.
     */
    public static AdsListModel readData(String fileName) {
        AdsListModel adsList = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(fileName));
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            adsList = (AdsListModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adsList == null) {
            adsList = new AdsListModel();
        }
        return adsList;
    }

    /**
     * Writes in a background task and returns at once, so the file receives whatever state the
     * object holds when the task runs; errors are only printed.
     */
    public static void saveAsSerializable(final String fileName, final AdsListModel data) {
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(fileName));
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(data);
                    objectOutputStream.close();
                    fileOutputStream.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Summary for the logs: each ad appears as (id:7 visibleTimes:3 displayTimes:1
     * guestVisble:false), joined with no separator, and a null map gives an empty string.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mAdsMap != null) {
            Iterator iterator = mAdsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iterator.next();
                AdsModel adsModel = (AdsModel) entry.getValue();
                sb.append("(");
                sb.append("id:" + adsModel.id);
                sb.append(" visibleTimes:" + adsModel.visibleTimes
                        + " displayTimes:" + adsModel.displayTimes
                        + " guestVisble:" + adsModel.guestVisible);
                sb.append(")");
            }
        }
        return sb.toString();
    }
}
