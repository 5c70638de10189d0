/*
 * Entry point and static helpers for the tier upsell carousel. The account-based intent builders
 * pick an activity class, choosing the China-profile variant when needed, and all end in one
 * overload that gets its intent from LaunchYXBJManager. The TSD overload instead targets this
 * activity directly, packing timing, variation and type into an int bit field under
 * EXTRA_TSD_VARIATION. determineSplitTestGroup picks between the 2-up and organic expanded
 * carousel groups. resolveTsdVariation uses that group to map a requested variation onto one the
 * carousel supports.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.utility.TsdTiming;
import com.evernote.edam.utility.TsdType;
import com.evernote.edam.utility.TsdVariation;
import com.evernote.tiers.ServiceLevelFeatureHelper;
import com.evernote.ui.tiers.yxbj.LaunchYXBJManager;
import com.obnevio.everconnection.R;

public class TierCarouselActivity extends BetterFragmentActivity {

    /**
     * Bits of the EXTRA_TSD_VARIATION field, combined with |. Their values 1, 2, 4, 8, 16, 32, 64,
     * 256 and 512 are distinct powers of two, so each can be tested on its own.
     */
    public static final int FLAG_3_BUTTONS = 1;

    public static final int FLAG_ENABLE_DISMISS = 2;

    public static final int FLAG_TARGETED = 4;

    /**
     * determineSplitTestGroup treats an offer code starting with this prefix as contextual, which
     * is one of the conditions for the 2-up group.
     */
    public static final String CONTEXTUAL_OFFER_CODE_PREFIX = "ctxt_";

    /**
     * This extra holds the int built by convertTsdVariationToBitFlags plus FLAG_FROM_PRODUCER, not
     * a TsdVariation value.
     */
    public static final String EXTRA_TSD_VARIATION = "extra_tsd_variation";

    public static final String EXTRA_COMMERCE_OFFER_CODE = "extra_commerce_offer_code";

    public static final String EXTRA_HIGHLIGHTED_FEATURE = "extra_highlighted_feature";

    public static final String EXTRA_IN_SELECTION = "extra_in_selection";

    public static final String EXTRA_CAROUSEL_STARTING_SELECTION = "extra_start_in";

    /**
     * addFromChoiceScreenToIntent sets this extra to true.
     */
    public static final String EXTRA_FROM_CHOICE_SCREEN = "extra_from_choice_screen";

    public static final int FLAG_BEFORE_FLE = 8;

    public static final int FLAG_AFTER_FLE = 16;

    public static final int FLAG_SINGLES_DAY = 32;

    public static final int FLAG_DYNAMIC_PROMOTIONS = 64;

    public static final int FLAG_FROM_PRODUCER = 256;

    public static final int FLAG_TEST_ENABLED = 512;

    public static final Logger LOGGER = Logger.getLogger(TierCarouselActivity.class);

    /**
     * These group ids are returned by determineSplitTestGroup. Only 11 counts as multi-tier in
     * isSplitTestGroupUsingMultiTier.
     */
    public static final int NEW_TC_CONTEXTUAL_2_UP = 11;

    public static final String NEW_TC_CONTEXTUAL_2_UP_OFFER_CODE = "2up";

    public static final int NEW_TC_ORGANIC_EXPANDED = 14;

    public static final String NEW_TC_ORGANIC_EXPANDED_OFFER_CODE = "sequential_carousel";

    /**
     * Read from resources when the class is initialized, so the application context must already
     * exist when this class is first loaded. Resources.getDimension returns the value in pixels.
     */
    public static final float MAX_TRANSLATION_Y = Evernote.getEvernoteApplicationContext().getResources().getDimension(R.dimen.carousel_tablet_page_max_elevation);

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * A null intent is logged and ignored rather than throwing.
     */
    public static void addFromChoiceScreenToIntent(Intent intent) {
        if (intent == null) {
            LOGGER.warn("addFromChoiceScreenToIntent - intent is null; aborting!");
            return;
        }
        intent.putExtra(EXTRA_FROM_CHOICE_SCREEN, true);
    }

    /**
     * Defaults to no sign-up on dismiss and no current level. account must be non-null because a
     * later overload calls account.info().
     */
    public static Intent generateIntent(AppAccount account, Context context, String serviceLevelCommerceOfferCode) {
        return generateIntent(account, context, false, serviceLevelCommerceOfferCode);
    }

    /**
     * China-profile accounts get the opaque class nested in NewTierCarouselActivity, and all
     * others get the one nested here. Both are then passed to the final overload.
     */
    @SuppressWarnings("SameParameterValue")
    public static Intent generateIntentOpaqueBackground(AppAccount account, Context context, boolean showSignUpOnDismiss, @Nullable ServiceLevel currentLevel,
                                                        @Nullable String serviceLevelCommerceOfferCode) {
        AppAccountInfo accountInfo = account.info();
        Class activityClazz = (accountInfo.isChinaProfile() ? NewTierCarouselActivity.TierCarouselOpaqueActivity.class : TierCarouselOpaqueActivity.class);
        return generateIntent(account, context, activityClazz, showSignUpOnDismiss, currentLevel, serviceLevelCommerceOfferCode);
    }

    public static Intent generateIntent(AppAccount account, Context context, boolean showSignUpOnDismiss, String serviceLevelCommerceOfferCode) {
        return generateIntent(account, context, showSignUpOnDismiss, null, serviceLevelCommerceOfferCode);
    }

    /**
     * Chooses NewTierCarouselActivity for China-profile accounts and this class otherwise.
     */
    public static Intent generateIntent(AppAccount account, Context context, boolean showSignUpOnDismiss, @Nullable ServiceLevel currentLevel, String serviceLevelCommerceOfferCode) {
        AppAccountInfo accountInfo = account.info();
        Class activityClazz = (accountInfo.isChinaProfile() ? NewTierCarouselActivity.class : TierCarouselActivity.class);
        return generateIntent(account, context, activityClazz, showSignUpOnDismiss, currentLevel, serviceLevelCommerceOfferCode);
    }

    /**
     * Every account-based overload ends here. The returned intent is built by LaunchYXBJManager
     * from the context, the current level and the offer code.
     */
    public static Intent generateIntent(AppAccount account, Context context, Class activityClazz, boolean showSignUpOnDismiss, @Nullable ServiceLevel currentLevel, String serviceLevelCommerceOfferCode) {
        return LaunchYXBJManager.INSTANCE.generateCallYXBJIntent(context, currentLevel, serviceLevelCommerceOfferCode);
    }

    public static void addHighlightedFeatureToIntent(Intent sendToCarouselActivity, String highlightedFeatureString) {
        NewTierCarouselActivity.addHighlightedFeatureToIntent(sendToCarouselActivity, highlightedFeatureString);
    }

    /**
     * Returns a constant true, which makes determineSplitTestGroup return NEW_TC_ORGANIC_EXPANDED
     * before it looks at the offer code.
     */
    public static boolean isEnablingYXNativePayment() {
        return true;
    }

    /**
     * Targets this activity directly. Example: timing AFTER_FLE, variation
     * FULLSCREEN3BUTTONS_NODISMISS and a null type give 1 | 16 = 17, then | 256 = 273, which is
     * stored under EXTRA_TSD_VARIATION.
     */
    public static Intent generateIntent(Context context, TsdTiming timing, TsdVariation variation, TsdType type, String serviceLevelCommerceOfferCode) {
        Intent intent = new Intent(context, TierCarouselActivity.class);

        intent.putExtra(EXTRA_COMMERCE_OFFER_CODE, serviceLevelCommerceOfferCode);

        int truncatedVar = convertTsdVariationToBitFlags(timing, variation, type);
        // FLAG_FROM_PRODUCER is added on this path whatever the inputs are.
        truncatedVar |= FLAG_FROM_PRODUCER;
        intent.putExtra(EXTRA_TSD_VARIATION, truncatedVar);

        return intent;
    }

    /**
     * Only 11 (NEW_TC_CONTEXTUAL_2_UP) returns true. Every other value, including 14, returns
     * false.
     */
    public static boolean isSplitTestGroupUsingMultiTier(int splitTestGroup) {
        switch (splitTestGroup) {
            case NEW_TC_CONTEXTUAL_2_UP: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Each argument may be null and then adds no bits, so three nulls give 0. Example:
     * FULLSCREEN_DISCOUNT, TARGETED_UPSELL and BEFORE_FLE give 66 | 4 | 8 = 78.
     */
    public static int convertTsdVariationToBitFlags(TsdTiming timing, TsdVariation variation, TsdType type) {
        int rawFlags = 0;

        if (variation != null) {
            switch (variation) {
                // Adds no bits, meaning one button with dismiss disabled, the same as a null
                // variation.
                case FULLSCREEN1BUTTON_NODISMISS: {
                    rawFlags |= 0;
                    break;
                }
                case FULLSCREEN3BUTTONS_DISMISS:
                case FULLSCREEN3BUTTONS_DEFAULT: {
                    rawFlags |= 3; // signifies 3 buttons + enabledismiss
                    break;
                }
                case FULLSCREEN3BUTTONS_NODISMISS: {
                    rawFlags |= 1; // just signifies 3 buttons
                    break;
                }
                case FULLSCREEN_DISCOUNT: {
                    rawFlags |= 66; // 2 == enable_dismiss, 64 == dynamic promotions
                    break;
                }
                // Any variation without its own case only enables dismiss. Placing default before
                // the SINGLESDAY case does not matter: SINGLESDAY still matches its own label, and
                // every case breaks, so nothing falls through.
                default: {
                    rawFlags |= 2;
                    break;
                }
                case FULLSCREEN_SINGLESDAY: {
                    rawFlags |= 34; // 2 == enabledismiss, 32 == singlesday pricing
                    break;
                }
            }
        }

        if (type != null) {
            // Only TARGETED_UPSELL sets a bit; any other type adds nothing.
            switch (type) {
                case TARGETED_UPSELL: {
                    rawFlags |= FLAG_TARGETED;
                    break;
                }
            }
        }

        if (timing != null) {
            // Only BEFORE_FLE (8) and AFTER_FLE (16) set bits; any other timing adds nothing.
            switch (timing) {
                case BEFORE_FLE: {
                    rawFlags |= FLAG_BEFORE_FLE;
                    break;
                }
                case AFTER_FLE: {
                    rawFlags |= FLAG_AFTER_FLE;
                    break;
                }
            }
        }

        return rawFlags;
    }

    /**
     * With no highlighted feature, featureIsPremiumOnly stays false.
     */
    public static int determineSplitTestGroup(AppAccountInfo accountInfo, @Nullable String commerceOfferCode) {
        return determineSplitTestGroup(accountInfo, commerceOfferCode, null);
    }

    /**
     * NEW_TC_CONTEXTUAL_2_UP is returned only when four things hold: the offer code has the
     * contextual prefix, any highlighted feature is in the Plus list, the user isn't paying and
     * the Plus tier isn't disabled. Every other path returns NEW_TC_ORGANIC_EXPANDED. Because
     * isEnablingYXNativePayment returns true, the first check currently returns organic expanded
     * on every call.
     */
    public static int determineSplitTestGroup(AppAccountInfo accountInfo, @Nullable String commerceOfferCode, @Nullable String highlightedFeature) {
        LOGGER.debug("determineSplitTestGroup - offerCode = " + commerceOfferCode);
        if (BillingUtil.isAmazon() || isEnablingYXNativePayment()) {
            LOGGER.debug("determineSplitTestGroup - isAmazon() is true; defaulting to organic expanded");
            return NEW_TC_ORGANIC_EXPANDED;
        }

        // TextUtils.isEmpty is true for both null and "", so both end here.
        if (TextUtils.isEmpty(commerceOfferCode)) {
            LOGGER.warn("determineSplitTestGroup - offerCode is empty; defaulting to organic expanded");
            return NEW_TC_ORGANIC_EXPANDED;
        }

        boolean featureIsPremiumOnly = false;
        // A null or empty feature leaves featureIsPremiumOnly false, so it never blocks the 2-up
        // group.
        if (!TextUtils.isEmpty(highlightedFeature)) {
            featureIsPremiumOnly = !ServiceLevelFeatureHelper.isFeatureInPlusFeatureList(highlightedFeature);
        }
        // A null accountInfo counts as non-paying.
        boolean isPayingUser = (accountInfo != null && accountInfo.isPayingUser());
        // The empty check above guarantees commerceOfferCode is non-null here, so startsWith
        // cannot throw.
        boolean isContextualOfferCode = commerceOfferCode.startsWith(CONTEXTUAL_OFFER_CODE_PREFIX);

        LOGGER.debug("determineSplitTestGroup - isContextualOfferCode = " + isContextualOfferCode + "; highlightedFeature = " + highlightedFeature
                + "; featureIsPremiumOnly = " + featureIsPremiumOnly + "; isPayingUser = " + isPayingUser);

        // When the early checks pass, an offer code "ctxt_a" with no feature, a non-paying user
        // and Plus enabled yields 11, while the code "a" yields 14.
        if (isContextualOfferCode && !featureIsPremiumOnly && !isPayingUser && !TiersNoPlusTest.disablePlusTier()) {
            return NEW_TC_CONTEXTUAL_2_UP;
        } else {
            return NEW_TC_ORGANIC_EXPANDED;
        }
    }

    /**
     * A null variation returns FULLSCREEN1BUTTON_DISMISS without computing a group.
     */
    public static TsdVariation resolveTsdVariation(AppAccountInfo accountInfo, TsdVariation variation, @Nullable String offerCode) {
        if (variation == null) {
            LOGGER.warn("resolveTsdVariation - variation is null; returning FULLSCREEN1BUTTON_DISMISS");
            return TsdVariation.FULLSCREEN1BUTTON_DISMISS;
        }

        int splitTestGroup = TierCarouselActivity.determineSplitTestGroup(accountInfo, offerCode);
        // cases are TsdVariation ordinals
        switch (variation.ordinal()) {
            // Because the switch uses ordinals, these branches depend on the declaration order of
            // TsdVariation, and reordering that enum changes which variation lands in each branch.
            // Ordinals 2, 16 and 17 are returned unchanged.
            case 2:
            case 16:
            case 17: {
                return variation;
            }
            // Ordinal 1 is always replaced by FULLSCREEN1BUTTON_DISMISS.
            case 1: {
                return TsdVariation.FULLSCREEN1BUTTON_DISMISS;
            }
            // Ordinals 5 and 6 become FULLSCREEN1BUTTON_DISMISS only for the multi-tier group 11.
            // With determineSplitTestGroup currently always giving 14, they are returned
            // unchanged.
            case 5:
            case 6: {
                if (isSplitTestGroupUsingMultiTier(splitTestGroup)) {
                    return TsdVariation.FULLSCREEN1BUTTON_DISMISS;
                } else {
                    return variation;
                }
            }
            // Ordinal 7 becomes FULLSCREEN1BUTTON_NODISMISS for group 11 and is otherwise returned
            // unchanged.
            case 7: {
                if (isSplitTestGroupUsingMultiTier(splitTestGroup)) {
                    return TsdVariation.FULLSCREEN1BUTTON_NODISMISS;
                } else {
                    return variation;
                }
            }
            // Any other ordinal, such as 0 or 3, is logged by name and resolved to
            // FULLSCREEN1BUTTON_DISMISS.
            default: {
                StringBuilder sb = new StringBuilder();
                sb.append("Given ");
                sb.append(variation.name());
                sb.append(" which is unsupported. Will resolve as: ");
                sb.append(TsdVariation.FULLSCREEN1BUTTON_DISMISS.name());
                LOGGER.debug(sb.toString());
                return TsdVariation.FULLSCREEN1BUTTON_DISMISS;
            }
        }
    }

    /**
     * Adds no members. As a separate class, it lets generateIntentOpaqueBackground target a
     * different activity class from the default carousel.
     */
    public static class TierCarouselOpaqueActivity extends TierCarouselActivity {
    }

}
