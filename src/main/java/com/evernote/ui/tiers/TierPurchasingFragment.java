package com.evernote.ui.tiers;

import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;

/**
 * Base class for fragments related to tiers.
 */
public abstract class TierPurchasingFragment extends BetterFragment<BetterFragmentActivity> {

    /**
     * Tier fragments all report dialog id 0 unless a subclass overrides this.
     */
    @Override
    public int getDialogId() {
        return 0;
    }


    /**
     * Interface for tracking purchase events
     */
    public interface OnPurchaseEventListener {

        /**
         * Receives the offer code of the purchase that was made.
         */
        void onPurchase(String offerCode);
    }
}
