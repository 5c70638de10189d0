/*
 * Sync task that tells the promotions service which promotion IDs were shown for one account. The
 * IDs and the account's user ID are stored in the task's JSON args, so a task rebuilt from JSON
 * through initArgsFromJSONInternal recovers both before runTaskInternal uses them.
 */
package com.evernote.sync;

import com.evernote.api.PromotionsAPI;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionsShownSyncTask extends SyncTask {

    private List<String> mPromotionIds;
    private AppAccount mAccount;

    private static final String KEY_PROMOTION_IDS = "KEY_PROMOTION_IDS";
    private static final String KEY_USER_ID = "KEY_USER_ID";

    public PromotionsShownSyncTask(JSONObject args) {
        super(args);
    }

    /**
     * Writes the IDs as a JSON array under KEY_PROMOTION_IDS and the user ID under KEY_USER_ID
     * into the given object and returns that same object; any exception is swallowed, leaving
     * whatever keys were already put.
     */
    public static JSONObject constructJSON(JSONObject args, List<String> promotionIds, AppAccount account) {
        try {
            JSONArray idsArray = new JSONArray();
            for (String id : promotionIds) {
                idsArray.put(id);
            }
            args.put(KEY_PROMOTION_IDS, idsArray);
            args.put(KEY_USER_ID, account.getUserId());
        } catch (Exception e) {
        }
        return args;
    }

    @Override
    public JSONObject convertArgsToJSONInternal(JSONObject args) {
        return constructJSON(args, mPromotionIds, mAccount);
    }

    @Override
    public void initArgsFromJSONInternal(JSONObject args) {
        // Reverses constructJSON: the account is looked up again by user ID, and the IDs are
        // copied in array order.
        try {
            JSONArray idsArray = args.getJSONArray(KEY_PROMOTION_IDS);
            int userId = args.getInt(KEY_USER_ID);
            mAccount = Global.accountManager().getAccount(userId);

            mPromotionIds = new ArrayList<>();
            for (int i = 0; i < idsArray.length(); i++) {
                mPromotionIds.add(idsArray.getString(i));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean runTaskInternal() {
        // Try to refetch and update the marketing information
        PromotionsAPI.refreshAndSaveMarkeingInfo(mAccount);
        PromotionsAPI.refreshAndSaveMarketingCard(mAccount);

        // The task succeeds only when the shown-promotions call returns a non-null result; the two
        // refresh calls before it do not affect the result.
        return PromotionsAPI.promotionsShownSynchronous(mAccount, mPromotionIds) != null;
    }

}
