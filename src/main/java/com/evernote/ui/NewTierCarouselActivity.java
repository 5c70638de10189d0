/*
 * Offers overloads that build the intent for the tier upgrade carousel, plus a helper that tags
 * such an intent with a highlighted feature. The overloads funnel into the nine-argument
 * generateIntent and fill defaults on the way: fromChoiceScreen false, a null service level, null
 * promo and offer codes, and allowRevoke false. The plain overloads name this class as target,
 * while the opaque and seven-argument ones name TierCarouselOpaqueActivity. That final overload
 * and the TSD overload both delegate to LaunchYXBJManager.INSTANCE. The activity itself only
 * reports that it is pin lockable.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.AppAccount;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.utility.TsdTiming;
import com.evernote.edam.utility.TsdType;
import com.evernote.edam.utility.TsdVariation;
import com.evernote.ui.tiers.yxbj.LaunchYXBJManager;

public class NewTierCarouselActivity extends BetterFragmentActivity {

    /**
     * Of these extra keys, only EXTRA_HIGHLIGHTED_FEATURE is written in this class, by
     * addHighlightedFeatureToIntent.
     */
    public static final String EXTRA_COMMERCE_OFFER_CODE = "extra_commerce_offer_code";
    public static final String EXTRA_COMMERCE_PROMO_CODE = "extra_commerce_promo_code";
    public static final String EXTRA_COMMERCE_INCENTIVEREVOKABLE = "extra_commerce_incentiverevokable";
    public static final String EXTRA_COMMERCE_ACTIVITY_CODE = "extra_commerce_activity_code";

    public static final String EXTRA_TSD_VARIATION = "extra_tsd_variation";
    public static final String EXTRA_IN_SELECTION = "extra_in_selection";
    public static final String EXTRA_CAROUSEL_STARTING_SELECTION = "extra_start_in";
    public static final String EXTRA_FROM_CHOICE_SCREEN = "extra_from_choice_screen";
    public static final String EXTRA_HIGHLIGHTED_FEATURE = "extra_highlighted_feature";

    // control flags
    public final static int FLAG_3_BUTTONS          = 0x00000001;
    /**
     * Each flag is a distinct bit, so flags combine with OR. For example, FLAG_TARGETED |
     * FLAG_AFTER_FLE is 0x14, and (flags & FLAG_AFTER_FLE) != 0 tests one bit regardless of the
     * others.
     */
    public final static int FLAG_ENABLE_DISMISS     = 0x00000002;
    public final static int FLAG_TARGETED           = 0x00000004;
    public final static int FLAG_BEFORE_FLE         = 0x00000008;
    public final static int FLAG_AFTER_FLE          = 0x00000010;
    public final static int FLAG_SINGLES_DAY        = 0x00000020;
    public final static int FLAG_DYNAMIC_PROMOTIONS = 0x00000040;
    public final static int FLAG_FROM_PRODUCER      = 0x00000100;
    public final static int FLAG_TEST_ENABLED       = 0x00000200;


    /**
     * Shortest form: it passes fromChoiceScreen false, and the next overload adds a null service
     * level.
     */
    public static Intent generateIntent(final AppAccount acct, final Context context, final String improveValueProp) {
        return generateIntent(acct, context, false, improveValueProp);
    }

    /**
     * Same as the five-argument generateIntent but targets TierCarouselOpaqueActivity.
     */
    public static Intent generateIntentOpaqueBackground(final AppAccount acct, final Context context, final boolean fromChoiceScreen, @Nullable final ServiceLevel serviceLevel, final String fromFeature) {
        return generateIntent(acct, context, TierCarouselOpaqueActivity.class, fromChoiceScreen, serviceLevel, fromFeature);
    }

    public static Intent generateIntent(final AppAccount acct, final Context context, final boolean fromChoiceScreen, final String improveValueProp) {
        return generateIntent(acct, context, fromChoiceScreen, null, improveValueProp);
    }

    /**
     * Forwards the promo and offer codes and allowRevoke unchanged to the final overload.
     */
    public static Intent generateIntentOpaqueBackground(final AppAccount acct, final Context context, final boolean fromChoiceScreen,
                                                        @Nullable final ServiceLevel serviceLevel, final String fromFeature,
                                                        final String promoCode, final String offerCode, final boolean allowRevoke) {
        return generateIntent(acct, context, TierCarouselOpaqueActivity.class, fromChoiceScreen, serviceLevel,
                fromFeature, promoCode, offerCode, allowRevoke);
    }

    public static Intent generateIntent(final AppAccount acct, final Context context, final boolean fromChoiceScreen, @Nullable ServiceLevel serviceLevel, final String fromFeature) {
        return generateIntent(acct, context, NewTierCarouselActivity.class,
                fromChoiceScreen, serviceLevel, fromFeature);
    }

    /**
     * Unlike the five-argument form, this one targets TierCarouselOpaqueActivity and always passes
     * allowRevoke false.
     */
    public static Intent generateIntent(final AppAccount acct, final Context context,
                                        final boolean fromChoiceScreen, @Nullable ServiceLevel serviceLevel,
                                        final String fromFeature, final String promoCode,
                                        final String offerCode) {

        return generateIntent(acct, context,
                TierCarouselOpaqueActivity.class,
                fromChoiceScreen, serviceLevel,
                fromFeature, promoCode, offerCode, false);
    }


    /**
     * Fills in null promo and offer codes and allowRevoke false.
     */
    public static Intent generateIntent(final AppAccount acct, final Context context,
                                        final Class targetActivity, final boolean fromChoiceScreen,
                                        @Nullable final ServiceLevel serviceLevel, final String fromFeature) {


        // passes null promoCode and offerCode;
        return generateIntent(acct, context, targetActivity, fromChoiceScreen, serviceLevel,
                fromFeature, null, null, false);

    }

    /**
     * Builds the intent through LaunchYXBJManager; only the service level, feature, promo code and offer code are used.
     */
    public static Intent generateIntent(final AppAccount acct, final Context context,
                                        final Class targetActivity, final boolean fromChoiceScreen,
                                        @Nullable final ServiceLevel serviceLevel,
                                        final String fromFeature, final String promocode,
                                        final String offerCode, final boolean allowRevoke) {

        // A null serviceLevel coming from the shorter overloads is passed straight through to
        // LaunchYXBJManager.
        return LaunchYXBJManager.INSTANCE.generateCallYXBJIntent(context, serviceLevel, fromFeature, promocode,
                offerCode);
    }

    /**
     * Builds the intent through LaunchYXBJManager; only the feature name is used.
     */
    public static Intent generateIntent(final Context context, final TsdTiming timing, final TsdVariation variation,
                                        final TsdType tsdType, final String improveValueProp) {

        return LaunchYXBJManager.INSTANCE.generateCallYXBJIntent(context, improveValueProp);
    }

    /**
     * Adds highlightedFeature String to given sendToCarouselActivity Intent
     */
    public static void addHighlightedFeatureToIntent(Intent sendToCarouselActivity, String highlightedFeatureString) {
        // A null intent, or a null or empty feature string, logs a warning and leaves the intent
        // unchanged. For example, "" adds nothing, while "OFFLINE" is stored under
        // EXTRA_HIGHLIGHTED_FEATURE.
        if (sendToCarouselActivity == null ||
                TextUtils.isEmpty(highlightedFeatureString)) {
            LOGGER.warn("addHighlightedFeatureToIntent - at least one param is bad; aborting!");
            return;
        }
        sendToCarouselActivity.putExtra(EXTRA_HIGHLIGHTED_FEATURE, highlightedFeatureString);
    }


    /**
     * Always true, and the opaque subclass inherits it unchanged.
     */
    @Override
    public boolean isPinLockable() {
        return true;
    }


    /**
     * Adds no members; the opaque overloads pass this class as their target in place of
     * NewTierCarouselActivity.
     */
    public static class TierCarouselOpaqueActivity extends NewTierCarouselActivity {
    }
}
