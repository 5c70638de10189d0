package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.Preferences;
import com.evernote.client.AppAccount;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.util.Global;

/**
 * Base class for promotion producers
 * 
 * Keeps the promotion status together with a time window in which it is considered
 * fresh, and only queries the individual promotion again once that window has passed.
 * The wantToShowInternal abstract method is guaranteed to not be called if it is
 * outside of the valid fresh status time window.
 *
 */
public abstract class PromotionsProducer implements DialogProducer {

    /**
     * The subclass updateStatus returns this to skip recording a timestamp, so the next call tries
     * again.
     */
    public static final long STATUS_INVALID = -2;

    /**
     * Callback invoked once the promotion has been shown.
     *
     */
    public interface PromotionsProducerCallback {
        void onDialogShown();
    }
    
    /**
     * Intent extra set to true on every intent launched by showDialog.
     */
    public static String MOCK_REORDER_TO_FRONT = "MOCK_REORDER_TO_FRONT";
    
    /**
     * One-shot values: the subclass sets them, and showDialog launches and then clears them.
     */
    public Intent mIntent = null;
    public PromotionsProducerCallback mCallback = null;
    
    public String mPref;
    public String mPrefFreshness;
    
    /**
     * Two preference keys are used. pref holds the time of the last recorded update, and pref +
     * "_freshness" holds its fresh length in milliseconds; "promo" gives "promo_freshness".
     */
    public PromotionsProducer(String pref) {
        mPref  = pref;
        mPrefFreshness = pref + "_freshness";
    }
    
    /**
     * Returns for how long, in milliseconds, the current state stays fresh.
     * Special status STATUS_INVALID means that the next execution will try getting the data
     * again.
     */
    public abstract long updateStatus(Context context, AppAccount account);
    
    /**
     * After the data is fresh, tells you whether to show the promotion or not.
     */
    public abstract boolean wantToShowInternal(Context context, AppAccount account, ShowDialogCallOrigin callOrigin, boolean isUserInitiated);
    
    public abstract boolean shouldUpdateFromBackgroundTask();
    
    /**
     * The first thing this method does is to evaluate whether status updating is necessary or not.
     */
    @Override
    public final void updateStatus(MessageManager messageManager,
            AppAccount account, Messages.Message message, Context context) {
        // -1 means no update was ever recorded, so the update runs right away.
        long timestamp = Preferences.getLongValue(mPref, -1);
        if (timestamp == -1) {
            long newFreshness = updateStatus(context, account);
            if (newFreshness != STATUS_INVALID) {
                Preferences.writeLong(mPref, System.currentTimeMillis());
                Preferences.writeLong(mPrefFreshness, newFreshness);
            }
            return;
        }
        // Status is stale once elapsed time exceeds the length. Updated at 1000 with length 500,
        // it is still fresh at 1500 and updated again at 1501. A stored length of -1 makes every
        // call update.
        if (System.currentTimeMillis() - timestamp > getStatusFreshnessLength()) {
            long newFreshness = updateStatus(context, account);
            if (newFreshness != STATUS_INVALID) {
                Preferences.writeLong(mPref, System.currentTimeMillis());
                Preferences.writeLong(mPrefFreshness, newFreshness);
            }
            return;
        }
    }

    @Override // DialogProducer
    public final boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin callOrigin) {
        return wantToShow(context, account, callOrigin, false);
    }

    private long getStatusFreshnessLength() {
        // Returns 0 when never written, so an unset length is stale as soon as any time passes.
        return Preferences.getLongValue(mPrefFreshness, 0l);
    }
    
    /**
     * Executes simple check logic to decide if we should show the promotion.
     * Note that this won't try updating the status if it's not fresh.
     */
    public final boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin callOrigin, boolean isUserInitiated) {
        // A length of -1 skips the freshness check entirely.
        if (getStatusFreshnessLength() == -1) {
            return wantToShowInternal(context, account, callOrigin, isUserInitiated);
        }
        long timestamp = Preferences.getLongValue(mPref, -1);
        // A stale or never-updated status hides the promotion without refreshing it; only
        // updateStatus refreshes.
        if (timestamp == -1 || System.currentTimeMillis() - timestamp > getStatusFreshnessLength()) {
            return false;
        }
        return wantToShowInternal(context, account, callOrigin, isUserInitiated);
    }
    
    @Override // DialogProducer
    public final boolean showDialog(Context context, AppAccount account, Messages.Dialog.DialogStateListener listener) {
        if (mIntent != null) {
            // A non-activity context is swapped for the activity on screen. If there is none,
            // mIntent is kept for a later call.
            if (!(context instanceof Activity)) {
                context = Global.visibility().getActivityOnScreen();
                if (context == null) {
                    return false;
                }
            }
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra(MOCK_REORDER_TO_FRONT, true);
            context.startActivity(mIntent);
            
            if (mCallback != null) {
                mCallback.onDialogShown();
            }
            mIntent = null;
            mCallback = null;
            return true;
        }
        return false;
    }
}
