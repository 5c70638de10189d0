/*
 * Defines SKU name constants and, in a static initializer, fills three lookup tables. ALL_SKUS
 * holds the four main SKUs followed by numbered offer SKUs, with premium and plus entries
 * interleaved. PREMIUM_SKUS and PLUS_SKUS each hold their own tier's base and offer SKUs in the
 * same order.
 */
package com.evernote.billing;

public final class InternalSKUs {

    private InternalSKUs() {

    }

    public static final String ONE_MONTH_SKU_PREMIUM = "premium_1mon";

    public static final String ONE_YEAR_SKU_PREMIUM = "premium_1year";

    public static final String ONE_MONTH_SKU_PLUS = "plus_1mon";

    public static final String ONE_YEAR_SKU_PLUS = "plus_1year";

    public static final String ONE_MONTH_FREE_TRIALS_SKU_PREMIUM = "premium_1mon_offer_001";
    public static final String ONE_YEAR_FREE_TRIALS_SKU_PREMIUM = "premium_1year_offer_001";

    public static final String ONE_MONTH_SKU_PRO="pro_one_1mon";
    public static final String ONE_YEAR_SKU_PRO="pro_one_1year";

    public static final String[] MAIN_SKUS = {ONE_MONTH_SKU_PREMIUM,
            ONE_YEAR_SKU_PREMIUM, ONE_MONTH_SKU_PLUS, ONE_YEAR_SKU_PLUS};

    public static final String[] MAIN_SKUS_WITH_PRO={ONE_MONTH_SKU_PRO,ONE_YEAR_SKU_PRO,ONE_MONTH_SKU_PREMIUM,ONE_YEAR_SKU_PREMIUM, ONE_MONTH_SKU_PLUS, ONE_YEAR_SKU_PLUS};

    /**
     * Size 10 is 2 base SKUs plus 2 monthly and 6 annual offers, so both tier arrays are filled
     * exactly.
     */
    public static final String[] PREMIUM_SKUS = new String[10];
    public static final String[] PLUS_SKUS = new String[10];
    public static final String[] ALL_SKUS;

    private static final String PREMIUM_MONTHLY_OFFER_PREFIX = "premium_1mon_offer_";
    private static final String PREMIUM_YEARLY_OFFER_PREFIX = "premium_1year_offer_";
    private static final String PLUS_MONTHLY_OFFER_PREFIX = "plus_1mon_offer_";
    private static final String PLUS_YEARLY_OFFER_PREFIX = "plus_1year_offer_";

    private static final int NUM_MONTHLY_SPECIAL_OFFERS = 2;
    private static final int NUM_ANNUAL_SPECIAL_OFFERS = 6;

    static {
        PREMIUM_SKUS[0] = ONE_MONTH_SKU_PREMIUM;
        PREMIUM_SKUS[1] = ONE_YEAR_SKU_PREMIUM;
        PLUS_SKUS[0] = ONE_MONTH_SKU_PLUS;
        PLUS_SKUS[1] = ONE_YEAR_SKU_PLUS;

        // The size is 4 + 2*2 + 6*2 = 20. The pro SKUs are not part of ALL_SKUS.
        ALL_SKUS = new String[MAIN_SKUS.length + NUM_MONTHLY_SPECIAL_OFFERS * 2 + NUM_ANNUAL_SPECIAL_OFFERS * 2];
        int i = 0;
        while (i < MAIN_SKUS.length) {
            ALL_SKUS[i] = MAIN_SKUS[i];
            i++;
        }

        // Offers in the tier arrays start after the two base SKUs, while i continues at 4 in
        // ALL_SKUS.
        int subIndex = 2;
        for (int j = 1; j <= NUM_MONTHLY_SPECIAL_OFFERS; j++) {
            // %03d zero-pads the offer number, so j=1 gives "premium_1mon_offer_001", the same
            // value as ONE_MONTH_FREE_TRIALS_SKU_PREMIUM.
            String sku = PREMIUM_MONTHLY_OFFER_PREFIX + String.format("%03d", j);
            final int plusIndex = i + 1;
            ALL_SKUS[i] = sku;
            PREMIUM_SKUS[subIndex] = sku;
            final String str = PLUS_MONTHLY_OFFER_PREFIX + String.format("%03d", j);
            final int nextIndex = plusIndex + 1;
            ALL_SKUS[plusIndex] = str;
            PLUS_SKUS[subIndex] = str;
            i = nextIndex;
            subIndex++;
        }

        // After the monthly loop, i is 8 and subIndex is 4. This loop fills ALL_SKUS 8..19 and the
        // tier arrays 4..9.
        for (int j = 1; j <= NUM_ANNUAL_SPECIAL_OFFERS; j++) {
            String sku = PREMIUM_YEARLY_OFFER_PREFIX + String.format("%03d", j);
            final int plusIndex = i + 1;
            ALL_SKUS[i] = sku;
            PREMIUM_SKUS[subIndex] = sku;
            final String str = PLUS_YEARLY_OFFER_PREFIX + String.format("%03d", j);
            final int nextIndex = plusIndex + 1;
            ALL_SKUS[plusIndex] = str;
            PLUS_SKUS[subIndex] = str;
            i = nextIndex;
            subIndex++;
        }
    }
}
