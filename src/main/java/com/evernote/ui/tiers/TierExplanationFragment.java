/*
 * Gives the tier explanation screen its fragment name and defines intent extra keys for service
 * level, payment method and offer code.
 */
package com.evernote.ui.tiers;

public class TierExplanationFragment extends TierPurchasingFragment {

    public static final String INTENT_SERVICELEVEL = "servicelevel";
    public static final String INTENT_PAYMENT_METHOD = "paymentMethod";
    public static final String INTENT_PAYMENT_OFFER_CODE = "paymentOfferCode";

    @Override
    public String getFragmentName() {
        return "TierExplanationFragment";
    }

}
