/*
 * Talks to the account's server session about promotion ids and loads marketing promotion content
 * for accounts with a China profile. Promotion status queries and "shown" reports run
 * synchronously and must stay off the UI thread. promotionsShown wraps the report in a new thread,
 * queues a PromotionsShownSyncTask when the call yields null, and reports the outcome to a weakly
 * held callback. The marketing entry and card are copied into the MarketingPromotionEntry and
 * MarketingPromotionCard singletons, and the card then drives the PROMOTION_CARD state in
 * MessageManager. Cards whose URL uses the APK update scheme are shown only after UpdateManager
 * reports a new package, both for the single card and for the promotion list.
 */
package com.evernote.api;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.MarketingPromotionCard;
import com.evernote.client.MarketingPromotionEntry;
import com.evernote.client.UnsupportedClientChecker;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.userstore.MarketingPromotionCardOrListReturn;
import com.evernote.edam.userstore.MarketingPromotionCardRequest;
import com.evernote.edam.userstore.MarketingPromotionListRequest;
import com.evernote.edam.userstore.UserStore;
import com.evernote.edam.utility.PromotionStatus;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.sync.PromotionsShownSyncTask;
import com.evernote.sync.SyncTaskManager;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.UpdateManager;
import com.evernote.util.http.UserAgentInterceptor;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries and reports the server side status of promotions shown to the user, and loads the marketing
 * promotion entry, card and list.
 */

public class PromotionsAPI {

    /**
     * Promotion ids sent to the server and matched by the id-list helpers below; tier selection,
     * tier display and targeted upsell ids each come in an Android and a shared variant.
     */
    public static final String TIER_DISPLAY_ANDROID = "tierdisplay_android";
    public static final String TIER_SELECTION_SHARED = "tierselection_shared";
    public static final String TIER_DISPLAY_SHARED = "tierdisplay_shared";
    public static final String SELECTED_PLUS = "selected_plus";
    public static final String SELECTED_PREMIUM = "selected_premium";
    public static final String SELECTED_PLUS_MONTHLY = "selected_plus_mo";
    public static final String SELECTED_PLUS_YEARLY = "selected_plus_yr";
    public static final String SELECTED_PREMIUM_MONTHLY = "selected_premium_mo";
    public static final String SELECTED_PREMIUM_YEARLY = "selected_premium_yr";
    /**
     * Reminder ids returned by getSubscriptionReminderPromotionId for a selected plus or premium
     * id.
     */
    public static final String SUBSCRIPTION_REMINDER_PLUS = "msg_cartAbandon_plus_mobile";
    public static final String SUBSCRIPTION_REMINDER_PREMIUM = "msg_cartAbandon_premium_mobile";
    public static final String TARGET_UPSELL_ANDROID = "targetupsell_android";
    public static final String TARGET_UPSELL_SHARED = "targetupsell_shared";
    public static final String TIER_SELECTION_ANDROID = "tierselection_android";

    public static final Logger LOGGER = Logger.getLogger("PromotionsAPI");

    /**
     * Returns the server's status for each given id. It returns null when the list is empty, when
     * the account is null or not valid, or when the session call throws, so callers cannot tell
     * these cases apart from the result.
     */
    @Nullable
    public static List<PromotionStatus> getPromotionStatusSynchronous(AppAccount aAccount, List<String> aPromotionIds) {
        // Utils.assertNotUIThread guards the synchronous session call below, so callers must
        // already be on a worker thread.
        Utils.assertNotUIThread();

        if (ArraysUtil.isEmpty(aPromotionIds)) {
            LOGGER.warn("getPromotionStatusSynchronous - promotionsIds list is empty; returning null");
            return null;
        }
        if (aAccount != null && aAccount.isValid()) {
            try {
                return EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), aAccount.info())
                        .getPromotionStatus(aPromotionIds);
            } catch (EDAMSystemException e) {
                LOGGER.error("getPromotionStatusSynchronous - EDAMSystemException thrown: ", e);
                LOGGER.error("getPromotionStatusSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode()
                        .name());
            } catch (Exception e) {
                LOGGER.error("getPromotionStatusSynchronous - exception thrown: ", e);
            }
        } else {
            LOGGER.warn("getPromotionStatusSynchronous - accountInfo is null; returning null");
        }
        return null;
    }

    /**
     * Reports the ids as shown to the user and returns the updated statuses. Null means nothing
     * was reported: the account is missing or invalid, the list is empty, or a Throwable was
     * caught. Caught Throwables are also passed to SystemUtils.reportException.
     */
    @Nullable
    public static List<PromotionStatus> promotionsShownSynchronous(AppAccount aAccount, List<String> aPromotionIds) {
        Utils.assertNotUIThread();
        List<PromotionStatus> status = null;

        if (aAccount != null && aAccount.isValid()) {
            if (!ArraysUtil.isEmpty(aPromotionIds)) {
                try {
                    // The test preference forces the failure path, so the null result and the
                    // sync-task fallback in promotionsShown can be exercised without a real server
                    // error.
                    if (Pref.Test.ALWAYS_FAIL_PROMOTIONS_SHOWN_API.getValue()) {
                        throw new Exception("Deliberately failing promotions shown.");
                    }
                    status = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), aAccount.info())
                            .promotionsShown(aPromotionIds);
                } catch (EDAMSystemException e) {
                    LOGGER.error("promotionsShownSynchronous - EDAMSystemException thrown: ", e);
                    LOGGER.error("promotionsShownSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode()
                            .name());
                    SystemUtils.reportException(e);
                } catch (Throwable e) {
                    LOGGER.error("promotionsShownSynchronous - exception thrown: ", e);
                    SystemUtils.reportException(e);
                }
            } else {
                LOGGER.warn("promotionsShownSynchronous - promotionsIds list is empty; returning null");
            }
        } else {
            LOGGER.warn("promotionsShownSynchronous - accountInfo is null; returning null");
        }
        return status;
    }

    /**
     * This method makes the API call to update the server that Evernote shared with the user the promotions
     * that they are able to purchase.
     *
     * @param aAccount       the current account managing calls to this function
     * @param aPromotionIds  promotionIds for promotions just shown to a user.
     * @param aPromotionInfo any UI elements that use the return data from this method should use the PromotionsShown
     *                       interface to receive a status (success, failure, promotion data) once this API is called
     */
    public static void promotionsShown(final AppAccount aAccount,
                                       final List<String> aPromotionIds,
                                       final PromotionsShownInterface aPromotionInfo) {

        // The callback is held weakly so the background thread does not keep the caller reachable;
        // if it has been collected by the time the call ends, no callback is made.
        final WeakReference<PromotionsShownInterface> info = new WeakReference<>(aPromotionInfo);
        // A plain thread runs the blocking report, so both callback methods are invoked on this
        // background thread, not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PromotionStatus> promotionsShown = promotionsShownSynchronous(aAccount, aPromotionIds);

                // Failure -> make sync task
                if (promotionsShown == null) {
                    LOGGER.error("promotionsShown() - promotionsShown API call failed, creating SyncTask");
                    JSONObject message = PromotionsShownSyncTask.constructJSON(new JSONObject(), aPromotionIds, aAccount);
                    PromotionsShownSyncTask task = new PromotionsShownSyncTask(message);
                    SyncTaskManager.addSyncTask(task);
                }

                // Tell UI if they're waiting for the status of this promotion
                PromotionsShownInterface promotionInfo = info.get();
                if (promotionInfo != null) {
                    if (promotionsShown != null) {
                        promotionInfo.promotionShownSucceeded(promotionsShown);
                    } else {
                        promotionInfo.errorReportingPromotionsShown();
                    }
                }
            }
        }).start();
    }

    /**
     * Indexes statuses by promotion id. Null or empty input gives an empty map, and for duplicate
     * ids the later entry wins because put overwrites.
     */
    @NonNull
    public static Map<String, PromotionStatus> promotionListToPromotionMap(List<PromotionStatus> aPromotionStatus) {
        Map<String, PromotionStatus> promotionStatusMap = new HashMap<>();
        if (aPromotionStatus != null && !aPromotionStatus.isEmpty()) {
            for (PromotionStatus promo : aPromotionStatus) {
                promotionStatusMap.put(promo.getPromotionId(), promo);
            }
        }
        return promotionStatusMap;
    }

    /**
     * Single-id form with no callback, so after a failure only the sync-task fallback reacts.
     */
    public static void promotionsShown(AppAccount aAccount, String promotionId) {
        promotionsShown(aAccount, Collections.singletonList(promotionId), null);
    }

    /**
     * Callback for promotionsShown: exactly one of the two methods runs per call while the
     * implementer is still reachable.
     */
    public interface PromotionsShownInterface {
        /**
         * Called with the updated promotion data once the server has been told about the shown promotions.
         *
         * @param aPromotionStatuses updated promotion data with status in it
         */
        void promotionShownSucceeded(List<PromotionStatus> aPromotionStatuses);

        /**
         * Called when the shown promotions could not be reported to the server.
         */
        void errorReportingPromotionsShown();
    }

    /**
     * Membership is checked against a freshly built list on every call.
     */
    public static boolean isPlusPromotionId(String aPromotionId) {
        return getPlusPromotionIdList().contains(aPromotionId);
    }

    public static boolean isPremiumPromotionId(String aPromotionId) {
        return getPremiumPromotionIdList().contains(aPromotionId);
    }

    public static boolean isSubscriptionPromotionId(String aPromotionId) {
        return getSubscriptionPromotionIdList().contains(aPromotionId);
    }

    /**
     * Maps a selected id to its reminder id, with plus checked first: "selected_plus_mo" appears
     * in both the plus and premium lists but yields SUBSCRIPTION_REMINDER_PLUS, while
     * "selected_premium_yr" matches only premium. Any other id, including null, returns null.
     */
    public static String getSubscriptionReminderPromotionId(String aPromotionId) {
        if (isPlusPromotionId(aPromotionId)) {
            return SUBSCRIPTION_REMINDER_PLUS;
        } else if (isPremiumPromotionId(aPromotionId)) {
            return SUBSCRIPTION_REMINDER_PREMIUM;
        }
        return null;
    }

    /**
     * Each getter returns a new ArrayList, so callers may modify the result without affecting
     * other callers or later calls.
     */
    public static List<String> getPlusPromotionIdList() {
        return new ArrayList<>(Arrays.asList(SELECTED_PLUS, SELECTED_PLUS_MONTHLY, SELECTED_PLUS_YEARLY));
    }

    public static List<String> getPremiumPromotionIdList() {
        return new ArrayList<>(
                Arrays.asList(SELECTED_PREMIUM, SELECTED_PLUS_MONTHLY, SELECTED_PLUS_YEARLY,
                        SELECTED_PREMIUM_MONTHLY, SELECTED_PREMIUM_YEARLY));
    }

    public static List<String> getSubscriptionPromotionIdList() {
        return new ArrayList<>(
                Arrays.asList(SELECTED_PLUS, SELECTED_PREMIUM, SELECTED_PLUS_MONTHLY, SELECTED_PLUS_YEARLY,
                        SELECTED_PREMIUM_MONTHLY, SELECTED_PREMIUM_YEARLY));
    }

    public static List<String> getTierSelectionEventPromotionIdsList() {
        return new ArrayList<>(Arrays.asList(TIER_SELECTION_ANDROID, TIER_SELECTION_SHARED));
    }

    public static List<String> getTierDisplayEventPromotionIdsList() {
        return new ArrayList<>(Arrays.asList(TIER_DISPLAY_ANDROID, TIER_DISPLAY_SHARED));
    }

    public static List<String> getTargetedDisplayEventPromotionIdsList() {
        return new ArrayList<>(Arrays.asList(TARGET_UPSELL_ANDROID, TARGET_UPSELL_SHARED));
    }


    /**
     * Fetches the marketing entry for China-profile accounts by a form POST to the service URL and
     * copies the JSON fields into the MarketingPromotionEntry singleton. It returns false and
     * leaves the singleton unchanged for other accounts, an empty service URL, or a failed or null
     * JSON response; it returns true once the fields are set.
     */
    public static boolean refreshAndSaveMarkeingInfo(AppAccount account) {
        if (!account.info().isChinaProfile()) {
            return false;
        }
        LOGGER.debug("refreshAndSaveMarketingInfo");
        if (TextUtils.isEmpty(account.info().getServiceUrl())) {
            return false;
        }
        Request.Builder builder = JSONUtil
                .initRequest(account.info().getServiceUrl() + "/"
                        + "GoldFishInterface.action?getMarketingPromotionActivityEntry=true");
        FormBody.Builder formDataBuilder = new FormBody.Builder();
        formDataBuilder.add("deviceIdentifier", Utils.getDeviceId());
        // If the token cannot be read, the exception is only printed and the form is posted
        // without the auth field.
        try {
            formDataBuilder.add("auth", account.session().getAuthenticationToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.post(formDataBuilder.build());
        JSONObject json = null;
        try {
            json = JSONUtil.requestForJSON(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            GATracker.trackEvent("list_miss", "list_miss_request", "goldfish_miss_event");
            LOGGER.error("get marketing Info data error");
        }
        if (json == null) {
            return false;
        }

        // optBoolean and optString fall back to their defaults for missing keys, so even a partial
        // response overwrites every field of the entry.
        MarketingPromotionEntry entry = MarketingPromotionEntry.getInstance();
        entry.setIsShow(json.optBoolean("IsShow"));
        entry.setIsNew(json.optBoolean("IsShowNew"));
        entry.setText(json.optString("Text"));
        entry.setIconUrl(json.optString("PicUrl"));
        entry.setX2Icon(json.optString("PicX2Url"));
        entry.setEventLabel(json.optString("EntryEvent"));

        return true;
    }

    /**
     * Loads marketing cards through the user store client for China-profile accounts and stores
     * the first card the user has not clicked into the MarketingPromotionCard singleton. It then
     * updates the promotion card message state. The result is true when the singleton's pid is
     * non-zero afterwards, which can be a pid stored by an earlier call when no new card was
     * chosen.
     */
    public static boolean refreshAndSaveMarketingCard(AppAccount account) {

        if (!account.info().isChinaProfile()) {
            return false;
        }

        LOGGER.debug("refreshAndSaveMarketingCard");
        String serviceUrl = account.info().getServiceUrl();
        if (TextUtils.isEmpty(serviceUrl)) {
            return false;
        }

        List<MarketingPromotionCardOrListReturn> promotionCardList = null;
        try {
            // The user store client is built from the account's service URL and the temp path, not
            // taken from the account session.
            UserStore.Client userStoreClient = EDAMUtil.getUserStoreClient(serviceUrl
                    , new File(Global.file().getTempPath()));
            MarketingPromotionCardRequest request = new MarketingPromotionCardRequest();
            request.setDeviceIdentifier(Utils.getDeviceId());
            request.setUserAgent(UserAgentInterceptor.getUserAgentString());
            request.setAuthToken(account.session().getAuthenticationToken());
            String versionName = Evernote.getEvernoteApplicationContext().getPackageManager().
                    getPackageInfo(Evernote.getEvernoteApplicationContext().getPackageName(), 0)
                    .versionName;
            request.setVersion(versionName);
            promotionCardList = userStoreClient.getMarketingPromotionCardV4(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof PackageManager.NameNotFoundException) {
                GATracker.trackEvent("card_miss", "card_miss_version", "goldfish_miss_event");
                e.printStackTrace();
                LOGGER.error("refreshAndSaveMarketingCard PackageManager NameNotFoundException" + e);
            } else if (e instanceof TTransportException || e instanceof IOException || e instanceof JSONException) {
                GATracker.trackEvent("card_miss", "card_miss_request", "goldfish_miss_event");
                LOGGER.error("get marketingCard data error");
            } else {
                e.printStackTrace();
                GATracker.trackEvent("card_miss", "card_miss_token", "goldfish_miss_event");
                LOGGER.error("refreshAndSaveMarketingCard authenticationToken error " + e);
            }
        }

        LOGGER.debug("promo_clicked_ids: " + Pref.PROMO_CLICKED_IDS.getValue());
        // With clicked ids containing 7 and returned pids 7 then 9, card 9 is copied into the
        // singleton. If every pid has been clicked, the singleton keeps its previous values.
        if (promotionCardList != null && promotionCardList.size() > 0) {
            // use the first not clicked marketing card in the return list
            for (MarketingPromotionCardOrListReturn card : promotionCardList) {
                LOGGER.debug("return_result_pid: " + card.getPid());
                if (Pref.PROMO_CLICKED_IDS.getValue().contains(card.getPid())) {
                    continue;
                }
                MarketingPromotionCard promotionCard = MarketingPromotionCard.getInstance();
                promotionCard.setPid(card.getPid());
                promotionCard.setBackGroundColor(card.getBackGroundColor());
                promotionCard.setDueDate(card.getDueDate());
                promotionCard.setPageBannerUrl(card.getPageBannerUrl());
                promotionCard.setPageBannerX2Url(card.getPageBannerX2Url());
                promotionCard.setUrl(card.getUrl());
                promotionCard.setEventLabel(card.getEventLabel());
                promotionCard.setDarkModePageBannerUrl(card.getDarkModePageBannerUrl());
                promotionCard.setDarkModePageBannerX2Url(card.getDarkModePageBannerX2Url());
                promotionCard.setDarkModebackGroundColor(card.getDarkModebackGroundColor());
                break;
            }
        }

        // handleUpdateCard acts only on an APK update URL and refreshPromotionCard only on any
        // other URL, so at most one of them changes the card state.
        handleUpdateCard(account);
        refreshPromotionCard(account);

        return MarketingPromotionCard.getInstance().getPid() != 0 ? true : false;
    }

    /**
     * For an APK update card, asks UpdateManager asynchronously whether a new package exists. A
     * new package shows the card, while no new package or a failed check blocks it.
     */
    public static void handleUpdateCard(final AppAccount account) {
        if (MarketingPromotionCard.getInstance() != null && EngineUrlHelper.isApkUpdateScheme(MarketingPromotionCard.getInstance().getUrl())) {
            UpdateManager.startUpdateChannelInfo(Evernote.getEvernoteApplicationContext(), new UpdateManager.UpdateChannelInfoResult() {
                @Override
                public void failed() {
                    PromotionsAPI.hideUpdateCard();
                }

                @Override
                public void success(boolean hasNewPackage) {
                    if (hasNewPackage) {
                        PromotionsAPI.showUpdateCard(account);
                    } else {
                        PromotionsAPI.hideUpdateCard();
                    }
                }
            });
        }
    }

    /**
     * Forces the promotion card to show for a card with a regular URL, unless the account is null
     * or the user already clicked this pid. The state is set before refreshCards so the refresh
     * sees FORCE_SHOWN.
     */
    public static void refreshPromotionCard(AppAccount account) {
        if (MarketingPromotionCard.getInstance() != null &&
                !EngineUrlHelper.isApkUpdateScheme(MarketingPromotionCard.getInstance().getUrl())) {
            if (account != null && !Pref.PROMO_CLICKED_IDS.getValue().contains(MarketingPromotionCard.getInstance().getPid())) {
                MessageManager.getInstance().setMessageState(Messages.Card.PROMOTION_CARD, Messages.State.FORCE_SHOWN);
                MessageManager.getInstance().refreshCards();
            }
        }
    }

    /**
     * Uses the same account and clicked-pid conditions as refreshPromotionCard, but for the update
     * card. The state check skips both the set and the refresh when the card is already forced
     * shown.
     */
    public static void showUpdateCard(AppAccount account) {
        if (account != null && !Pref.PROMO_CLICKED_IDS.getValue().contains(MarketingPromotionCard.getInstance().getPid())) {
            if (MessageManager.getInstance().getState(Messages.Card.PROMOTION_CARD) != Messages.State.FORCE_SHOWN) {
                MessageManager.getInstance().setMessageState(Messages.Card.PROMOTION_CARD, Messages.State.FORCE_SHOWN);
                MessageManager.getInstance().refreshCards();
            }
        }
    }

    /**
     * Blocks the promotion card; skipping when it is already BLOCKED avoids a redundant
     * refreshCards.
     */
    public static void hideUpdateCard() {
        if (MessageManager.getInstance().getState(Messages.Card.PROMOTION_CARD) != Messages.State.BLOCKED) {
            MessageManager.getInstance().setMessageState(Messages.Card.PROMOTION_CARD, Messages.State.BLOCKED);
            MessageManager.getInstance().refreshCards();
        }
    }

    /**
     * Unlike the entry and card loaders, this method has no China-profile or service URL check,
     * and it lets service errors propagate. A missing package version is only logged, and an empty
     * version is sent. A non-empty list is returned after handleUpdateCards has removed its APK
     * update cards, which may later be put back into the same list object from the update-check
     * callback. An empty or null result returns null without calling the listener.
     */
    public static List<MarketingPromotionCardOrListReturn> refreshAndSaveMarketingPromotionList(AppAccount account, @Nullable final PromotionListUpdateByGoldfish listener)
            throws UnsupportedClientChecker.ClientUnsupportedException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        LOGGER.debug("refreshAndSaveMarketingPromotionList");
        MarketingPromotionListRequest request = new MarketingPromotionListRequest();
        request.setAuthToken(account.session().getAuthenticationToken());
        request.setDeviceIdentifier(Utils.getDeviceId());
        request.setUserAgent(UserAgentInterceptor.getUserAgentString());
        String versionName = "";
        try {
            versionName = Evernote.getEvernoteApplicationContext().getPackageManager().
                    getPackageInfo(Evernote.getEvernoteApplicationContext().getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("refreshAndSaveMarketingPromotionList PackageManager NameNotFoundException" + e);
        }
        request.setVersion(versionName);
        List<MarketingPromotionCardOrListReturn> marketingPromotionList
                = account.session().getUserStoreClient().getMarketingPromotionActivityListV3(request);
        if (marketingPromotionList != null && marketingPromotionList.size() != 0) {
            handleUpdateCards(marketingPromotionList, listener);
            return marketingPromotionList;
        }
        return null;
    }

    /**
     * Splits APK update cards out of the list in place. After one update check, it puts them back
     * at their original positions if a new package exists, and it notifies the listener whether
     * the check succeeded or failed. When no update card is found, no check runs and the listener
     * is not notified.
     */
    public static void handleUpdateCards(final List<MarketingPromotionCardOrListReturn> promotionCardList, @Nullable final PromotionListUpdateByGoldfish listener) {
        if (promotionCardList == null || promotionCardList.size() == 0) {
            return;
        }

        final SparseArray<MarketingPromotionCardOrListReturn> updatePromotionCardArrayMap = new SparseArray<>();
        // Walking backwards keeps the indices of cards not yet visited valid while removing, so
        // each key is the card's position in the original list.
        for (int i = promotionCardList.size() - 1; i >= 0; i--) {
            MarketingPromotionCardOrListReturn promotionCard = promotionCardList.get(i);
            if (promotionCard != null && EngineUrlHelper.isApkUpdateScheme(promotionCard.getUrl())) {
                updatePromotionCardArrayMap.put(i, promotionCard);
                promotionCardList.remove(i);
            }
        }

        if (updatePromotionCardArrayMap.size() > 0) {
            UpdateManager.startUpdateChannelInfo(Evernote.getEvernoteApplicationContext(), new UpdateManager.UpdateChannelInfoResult() {
                @Override
                public void success(boolean hasNewPackage) {
                    if (hasNewPackage) {
                        PromotionsAPI.addUpdatePromotionCards(updatePromotionCardArrayMap, promotionCardList);
                    }

                    if (listener != null) {
                        listener.notifyListUpdate();
                    }
                }

                @Override
                public void failed() {
                    if (listener != null) {
                        listener.notifyListUpdate();
                    }
                }
            });
        }
    }

    /**
     * Reinserts the cards at their recorded positions. SparseArray iterates keys in ascending
     * order, so each earlier insert restores the positions later keys expect: from [A, U1, B, U2],
     * keys 1 and 3 leave [A, B]; inserting at 1 gives [A, U1, B], and inserting at 3 gives [A, U1,
     * B, U2].
     */
    public static void addUpdatePromotionCards(SparseArray<MarketingPromotionCardOrListReturn> updatePromotionCardSparseArray, List<MarketingPromotionCardOrListReturn> cardList) {
        if (updatePromotionCardSparseArray == null || cardList == null) {
            return;
        }

        for (int i = 0; i < updatePromotionCardSparseArray.size(); i++) {
            int index = updatePromotionCardSparseArray.keyAt(i);
            // An index equal to the size is allowed because add(size, x) appends; keys beyond the
            // current size are skipped rather than throwing.
            if (index >= 0 && index <= cardList.size()) {
                MarketingPromotionCardOrListReturn updateCard = updatePromotionCardSparseArray.valueAt(i);
                if (updateCard != null) {
                    cardList.add(index, updateCard);
                }
            }
        }
    }

    /**
     * Notified when an update check started by handleUpdateCards finishes, so the list holder can
     * reread the list, which may now include reinserted update cards.
     */
    public interface PromotionListUpdateByGoldfish {
        void notifyListUpdate();
    }
}
