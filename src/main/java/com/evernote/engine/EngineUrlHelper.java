/*
 * Turns deep-link urls from the communication engines into app actions. isSupportedDeepLink
 * decides whether a url starts with a known prefix. getIntentForDeepLink builds the Intent for it
 * by trying the prefixes in a fixed order and reading its query parameters. getActionForLink sorts
 * close, logout and purchase links into a UrlAction without building an Intent.
 * overrideUrlLoadingForCommEngine is the comm-engine entry: it preprocesses the url through
 * CommEngine, hands it to EngineUrlHandlerHelper, and dismisses the placement's message when that
 * fails. The get...FromUrl helpers parse and check the choice-screen purchase parameters that both
 * paths share, and every member is static, so no state is kept between calls.
 */
package com.evernote.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.net.Uri;
import android.os.UserManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.billing.TransparentBillingActivity;
import com.evernote.billing.WebBilling;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.comm.CommEngine;
import com.evernote.market.billing.provider.BillingProviderType;
import com.evernote.messages.ExploreEvernoteActivity;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.util.Global;
import com.evernote.util.URLUtil;
import com.evernote.util.UpdateManager;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.everconnection.EverConnectionMainActivity;
import com.obnevio.everconnection.flutter.FlutterPage;
import com.obnevio.everconnection.quicknote.QuickNoteActivity;
import com.obnevio.login.LoginUtils;
import com.obnevio.promotion.AddCalendarEventActivity;
import com.obnevio.wallet.TranscriptionsPaymentActivity;
import com.obnevio.wallet.WalletRechargeActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * This class has utility methods for interpreting urls coming from the engine as deep links.
 */

public class EngineUrlHelper {
/**
 * Shared by every method here, and passed on to EngineUrlHandlerHelper.handleUrl so that its
 * messages go to the same log.
 */
public static final Logger LOGGER = Logger.getLogger(EngineUrlHelper.class);

/**
 * Each plain/_OBNEVIO pair holds the same string, except the choice-screen pairs, which differ in
 * scheme. Code checks both members of a pair, so either may be changed on its own.
 */
public static final String LAUNCH_MSG = "everconnection://invite";
public static final String LAUNCH_MSG_OBNEVIO = "everconnection://invite";
public static final String LAUNCH_NEW_NOTE = "everconnection://newNote";
public static final String LAUNCH_NEW_NOTE_OBNEVIO = "everconnection://newNote";
public static final String LAUNCH_NEW_CAMERA_NOTE = "everconnection://camera";
public static final String LAUNCH_NEW_CAMERA_NOTE_OBNEVIO = "everconnection://camera";
public static final String LAUNCH_CLIPPER_EDUCATION = "everconnection://clipperEducation";
public static final String LAUNCH_CLIPPER_EDUCATION_OBNEVIO = "everconnection://clipperEducation";
public static final String LAUNCH_ALL_NOTES = "everconnection://allNotes";
public static final String LAUNCH_ALL_NOTES_OBNEVIO = "everconnection://allNotes";
public static final String LAUNCH_NOTEBOOKS = "everconnection://notebooks";
public static final String LAUNCH_NOTEBOOKS_OBNEVIO = "everconnection://notebooks";
public static final String LAUNCH_DISCOVER_PUBLIC_NOTEBOOK = "everconnection://discoverPublicNotebook";
public static final String LAUNCH_DISCOVER_PUBLIC_NOTEBOOK_OBNEVIO = "everconnection://discoverPublicNotebook";
public static final String LAUNCH_TO_DO_LISTS = "everconnection://todoLists";
public static final String LAUNCH_TO_DO_LISTS_OBNEVIO = "everconnection://todoLists";
public static final String LAUNCH_EXPLORE_EVERNOTE = "everconnection://exploreEvernote";
public static final String LAUNCH_EXPLORE_EVERNOTE_OBNEVIO = "everconnection://exploreEvernote";
public static final String LAUNCH_MINDMAP = "everconnection://mindmap";
public static final String LAUNCH_MINDMAP_OBNEVIO = "everconnection://mindmap";
public static final String LAUNCH_SUPERNOTE = "everconnection://create_supernote";
public static final String LAUNCH_SUPERNOTE_OBNEVIO = "everconnection://create_supernote";
public static final String LAUNCH_MOBILE_BINDING = "everconnection://mobileBinding";
public static final String LAUNCH_MOBILE_BINDING_OBNEVIO = "everconnection://mobileBinding";
public static final String REGISTER = "everconnection://register";
public static final String REGISTER_OBNEVIO = "everconnection://register";
/**
 * Query keys and values for register links: "action" picks the login or register landing page, and
 * "group" must parse as an int to override the landing group.
 */
public static final String REGISTER_ACTION_QUERY_PARAM_KEY = "action";
public static final String REGISTER_ACTION_LOGIN_QUERY_VALUE = "login";
public static final String REGISTER_ACTION_REGISTER_QUERY_VALUE = "register";
public static final String REGISTER_LANDING_GROUP_QUERY_PARAM_KEY = "group";
public static final String LAUNCH_NOTEBOOKS_OPEN_NOTEBOOK_NAME_QUERY_PARAM_KEY = "notebookName";
public static final String LAUNCH_SKITTLE_QUERY_PARAM_KEY = "skittle";
public static final String LAUNCH_SKITTLE_OPEN_QUERY_VALUE = "open";
public static final String OPEN_IN_WEB_ACTIVITY_PREFIX = "everconnection://openWebActivity";
public static final String OPEN_IN_WEB_ACTIVITY_PREFIX_OBNEVIO = "everconnection://openWebActivity";
public static final String UPGRADE_TO_PREMIUM_PREFIX = "everconnection://upgradeToPremium";
public static final String UPGRADE_TO_PREMIUM_PREFIX_OBNEVIO = "everconnection://upgradeToPremium";
public static final String UPGRADE_TO_PRO_PREFIX = "everconnection://upgradeToProfessional";
public static final String UPGRADE_TO_PRO_PREFIX_OBNEVIO = "everconnection://upgradeToProfessional";
public static final String UPGRADE_TO_PLUS_PREFIX = "everconnection://upgradeToPlus";
public static final String UPGRADE_TO_PLUS_PREFIX_OBNEVIO = "everconnection://upgradeToPlus";
/**
 * Query keys read by the upgradeTo... links. On a China profile the extra promo, activity and
 * incentiveRevokable keys choose which NewTierCarouselActivity overload is called.
 */
public static final String UPGRADE_TO_OFFER_CODE_PARAM_KEY = "offerCode";
public static final String UPGRADE_TO_PROMO_CODE_PARAM_KEY = "promoCode";
public static final String UPGRADE_TO_ACTIVITY_CODE_PARAM_KEY = "activityCode";
public static final String UPGRADE_TO_INCENTIVEREVOKABLE_CODE_PARAM_KEY = "incentiveRevokable";
/**
 * Offer code used by the upgradeTo... links when the url carries no offerCode parameter.
 */
public static final String UPGRADE_TO_STUB_OFFER_CODE = "engine";

/**
 * Query keys for openWebActivity links; isSupportedDeepLink accepts such a link only when the
 * "url" value passes URLUtil.queryParamsMapContainsValidUrl.
 */
public static final String OPEN_IN_WEB_ACTIVITY_URL_PARAM_KEY = "url";
public static final String OPEN_IN_WEB_ACTIVITY_TITLE_PARAM_KEY = "title";
public static final String OPEN_IN_WEB_ACTIVITY_CAN_SHARE_PARAM_KEY = "can_share";

/**
 * Item code and offer code are both optional; which of them are present decides which
 * WebActivity.createIntentForUpgrade overload getIntentForDeepLink calls.
 */
public static final String UPGRADE_VIA_WEB_ACTIVITY_PREFIX = "everconnection://upgradeViaWebActivity";
public static final String UPGRADE_VIA_WEB_ACTIVITY_PREFIX_OBNEVIO = "everconnection://upgradeViaWebActivity";
public static final String UPGRADE_VIA_WEB_ACTIVITY_OFFER_CODE_PARAM_KEY = "offerCode";
public static final String UPGRADE_VIA_WEB_ACTIVITY_ITEM_CODE_PARAM_KEY = "itemCode";

/**
 * Comm-engine checkout link; getIntentForDeepLink returns null for it unless the "itemCode" query
 * key is present.
 */
public static final String CE_CHECKOUT = "everconnection://commeng/purchase";
public static final String CE_CHECKOUT_OBNEVIO = "everconnection://commeng/purchase";
public static final String CE_CHECKOUT_ITEM_CODE = "itemCode";

/**
 * Keys read from choice-screen purchase urls by getServiceLevelFromUrl,
 * getInternalSkuForPurchaseFromUrl and getOfferCodeFromUrl.
 */
public static final String CHOICE_SCREEN_PURCHASE_SUBSCRIPTION_PERIOD_PARAM_KEY = "subscriptionPeriod";
public static final String CHOICE_SCREEN_PURCHASE_SERVICE_LEVEL_PARAM_KEY = "serviceLevel";
public static final String CHOICE_SCREEN_PURCHASE_OFFER_CODE_PARAM_KEY = "offerCode";
/**
 * Default offer code for choice-screen purchases when the url has no offerCode, and in
 * getIntentForDeepLink also when the value is empty.
 */
public static final String CHOICE_SCREEN_PURCHASE_STUB_OFFER_CODE = "choice_screen";
/**
 * Choice-screen prefixes are acted on by getActionForLink only for the GNOME engine. Apart from
 * the purchase pair, isSupportedDeepLink does not list them.
 */
public static final String CHOICE_SCREEN_LOGOUT_PREFIX = "evernote://choice/logout";
public static final String CHOICE_SCREEN_LOGOUT_PREFIX_OBNEVIO = "obnevio://choice/logout";
public static final String CHOICE_SCREEN_CLOSE_PREFIX = "evernote://choice/close";
public static final String CHOICE_SCREEN_CLOSE_PREFIX_OBNEVIO = "obnevio://choice/close";
public static final String CHOICE_SCREEN_PURCHASE_PREFIX = "evernote://choice/purchase";
public static final String CHOICE_SCREEN_PURCHASE_PREFIX_OBNEVIO = "obnevio://choice/purchase";
public static final String CHOICE_SCREEN_PURCHASE_ITEM_CODE_PARAM_KEY = "itemCode";

/**
 * Matched by getActionForLink before the engine is checked, so a close link finishes the activity
 * whichever engine sent it.
 */
public static final String ENGINE_CLOSE_PREFIX = "everconnection://close";
public static final String ENGINE_CLOSE_PREFIX_OBNEVIO = "everconnection://close";

/**
 * Subscription periods accepted by getInternalSkuForPurchaseFromUrl, compared ignoring case; any
 * other value is cleared to null.
 */
public static final String MONTHLY = "monthly";
public static final String YEARLY = "yearly";

/**
 * Service levels accepted by getServiceLevelFromUrl, compared ignoring case; the value is returned
 * with the url's own casing, so callers compare with equalsIgnoreCase too.
 */
public static final String PLUS = "plus";
public static final String PREMIUM = "premium";
public static final String PROFESSIONAL = "professional";

// Obnevio Start
public static final String APP_UPDATE = "everconnection://update";
/**
 * Handled in getIntentForDeepLink by starting the update process directly instead of returning an
 * Intent.
 */
public static final String APP_UPDATE_OBNEVIO = "everconnection://update";

/**
 * These prefixes have no _OBNEVIO twin and are matched by one startsWith each.
 */
public static final String USER_HOME_PAGE= "everconnection://openDiscoveryHomePage";
public static final String NOTE_FEED_DETAIL = "everconnection://openDiscoveryNoteDetail";
public static final String EVERHUB_TOPIC = "everconnection://discovery/subject";
public static final String NOTE_FEEDS = "everconnection://openDiscoveryList";
public static final String QUICK_NOTE = "everconnection://quickMemo";

/**
 * Query key read only by the all-notes and notebooks branch; the value "calendar" fires an
 * analytics event there.
 */
public static final String LAUNCH_FROM = "_from";
public static final String ADD_CALENDAR_EVENT = "everconnection://addCalendarEvent?from=calendar";

/**
 * Opens the launcher's main activity as a side effect; the branch builds no Intent, so
 * getIntentForDeepLink returns null for it.
 */
public static final String OPEN_APP = "everconnection://openApp";

public static final String UPDATE_PARAM_PKG_KEY = "pkg";

public static final String SUPER_TEMPLATE = "everconnection://superTemplate";
public static final String VOICE_TRANSCRIPTIONS = "everconnection://voice/transcriptions";

public static final String OPEN_MESSAGE_CENTER = "everconnection://openMessageCenter";

public static final String WALLET_RECHARGE = "everconnection://wallet/recharge";

// real-name authentication
public static final String REAL_NAME_AUTHENTICATION = "everconnection://verified";

/**
 * Boolean extra set to true on the intents built for register links and for all-notes or notebooks
 * links.
 */
public static final String FROM_ENGINE_HELPER_EXTRA = "FROM_ENGINE_HELPER_EXTRA";

/**
 * Query keys looked up by urlContainsSyncQueryParam and urlContainsCloseQueryParam.
 */
public static final String SYNC_QUERY_PARAM = "sync";
public static final String CLOSE_QUERY_PARAM = "close";

public static final String EDIT_PROFILE = "everconnection://editProfile";
public static final String BUSINESS_CARD_DETAILS = "everconnection://businessCardDetails";

/**
 * Its value is copied unchanged into the camera intent's CAMERA_OCR_KEY extra.
 */
public static final String CAMERA_ACTION_QUERY_PARAM_KEY = "type";
// Obnevio End

public static enum UrlAction {
    /**
     * Result of getActionForLink; UNKNOWN_ACTION means none of the close, logout or purchase rules
     * matched, and isSupportedAction treats that as unsupported.
     */
    FINISH_ACTIVITY,
    LOG_OUT,
    START_PURCHASE,
    UNKNOWN_ACTION
}

/**
 * Tells the helpers which engine sent the url; only GNOME unlocks the choice-screen handling in
 * getActionForLink and isSupportedDeepLink.
 */
public static enum CallingEngine {
    COMM,   // comm engine
    GNOME,
    OEM  // OEM engine
}

/**
 * Determines the action for engine close links and, when called from the GNOME engine, for the
 * choice screen close, logout and purchase links.
 *
 * @param url for which to determine the action
 * @param billingFragment the billing fragment invoking this method
 * @param billingProvider billing provider being used
 * @param callingEngine the engine the url comes from
 *
 * @return the url action for the link
 */
@NonNull
public static UrlAction getActionForLink(@NonNull String url,
                                         @Nullable BillingFragmentInterface billingFragment,
                                         @Nullable BillingProviderType billingProvider,
                                         @NonNull CallingEngine callingEngine) {
    // Checked first and for every engine, so a close link never reaches the purchase parsing
    // below.
    if ((url.startsWith(ENGINE_CLOSE_PREFIX) || url.startsWith(ENGINE_CLOSE_PREFIX_OBNEVIO))) {
        return UrlAction.FINISH_ACTIVITY;
    } else if (CallingEngine.GNOME.equals(callingEngine)) {
        if (url.startsWith(CHOICE_SCREEN_CLOSE_PREFIX)|| url.startsWith(CHOICE_SCREEN_CLOSE_PREFIX_OBNEVIO)) {
            return UrlAction.FINISH_ACTIVITY;
        } else if (url.startsWith(CHOICE_SCREEN_LOGOUT_PREFIX)|| url.startsWith(CHOICE_SCREEN_LOGOUT_PREFIX_OBNEVIO)) {
            return UrlAction.LOG_OUT;
        } else if (url.startsWith(CHOICE_SCREEN_PURCHASE_PREFIX)|| url.startsWith(CHOICE_SCREEN_PURCHASE_PREFIX_OBNEVIO)) {
            final String purchaseSku = getInternalSkuForPurchaseFromUrl(url);
            if (!TextUtils.isEmpty(purchaseSku)) {
                if (billingFragment instanceof GoogleBillingFragment
                        && BillingProviderType.GOOGLE.equals(billingProvider)) {
                    LOGGER.debug("getActionForLink - returning START_PURCHASE for GOOGLE");
                    return UrlAction.START_PURCHASE;
                } else {
                    LOGGER.warn("getActionForLink - found purchaseSku but not GOOGLE billing");
                }
            }
            // Reached when there is no sku or Google billing is not active. A url with an itemCode
            // is then accepted only for WebBilling with the WEB provider; a url carrying both keys
            // can still succeed here.
            final String itemCode = getItemCodeFromUrl(url);
            if (!TextUtils.isEmpty(itemCode)) {
                if (billingFragment instanceof WebBilling
                        && BillingProviderType.WEB.equals(billingProvider)) {
                    LOGGER.debug("getActionForLink - returning START_PURCHASE for WEB");
                    return UrlAction.START_PURCHASE;
                } else {
                    LOGGER.warn("getActionForLink - found itemCode but not WEB billing");
                }
            }
        }
    }

    // Also reached by COMM and OEM callers for choice-screen links, and by a GNOME purchase link
    // that fits neither billing setup.
    return UrlAction.UNKNOWN_ACTION;
}

/**
 * Matches the url against each known prefix in turn and builds an Intent from its query
 * parameters. The upgradeTo... branches call account.info(), so account must be non-null for those
 * links. The real-name, edit-profile, quick-note and user-home-page branches read the current
 * account from Global.accountManager(). Any parse failure inside a try branch is logged and gives
 * null.
 */
@Nullable
public static Intent getIntentForDeepLink(AppAccount account, Context context, @NonNull String url) {

    // Branches are tried in order with startsWith, so the first matching prefix wins and anything
    // after the prefix (extra path, query) is allowed. Each plain/_OBNEVIO pair currently holds
    // the same string, so either check of a pair matches. Unmatched urls, and branches that fall
    // through, return null.
    if (url.startsWith(CE_CHECKOUT) || url.startsWith(CE_CHECKOUT_OBNEVIO)) {
        // URLUtil.getQueryParamsExceptionless is used throughout; every branch that reads
        // parameters calls it on the map it returns without a null check.
        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
        if (queryParams.containsKey(CE_CHECKOUT_ITEM_CODE)) {
            final String itemCode = queryParams.get(CE_CHECKOUT_ITEM_CODE);
            // The third argument is always null for engine checkout links.
            return TransparentBillingActivity.createIntent(context, itemCode, null);
        } else {
            LOGGER.error("No " + CE_CHECKOUT_ITEM_CODE + " found when handling CE_CHECKOUT");
            return null;
        }
    } else if (url.startsWith(LAUNCH_NEW_NOTE) || url.startsWith(LAUNCH_NEW_NOTE_OBNEVIO)) {
        // Implicit intents by action string; the caller resolves which activity handles them.
        return new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
    } else if (url.startsWith(LAUNCH_SUPERNOTE) || url.startsWith(LAUNCH_SUPERNOTE_OBNEVIO)) {

        // The SOURCE extra marks the new note with the super-note content class.
        final Intent intent = new Intent("com.obnevio.everconnection.action.SUPER_NOTE");
        intent.putExtra("SOURCE", ContentClassUtil.SUPER_NOTE_CONTENT_CLASS);
        return intent;

    } else if (url.startsWith(LAUNCH_EXPLORE_EVERNOTE) || url.startsWith(LAUNCH_EXPLORE_EVERNOTE_OBNEVIO)) {
        return new Intent(context, ExploreEvernoteActivity.class);

    } else if (url.startsWith(LAUNCH_NEW_CAMERA_NOTE) || url.startsWith(LAUNCH_NEW_CAMERA_NOTE_OBNEVIO)) {
        // The camera intent is returned whether or not "type" is present; without it the
        // CAMERA_OCR_KEY extra is simply absent.
        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
        final Intent intent = new Intent("com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT");

        // pass the "type" query param on as the CAMERA_OCR_KEY extra
        if (queryParams.containsKey(CAMERA_ACTION_QUERY_PARAM_KEY)) {
            intent.putExtra("CAMERA_OCR_KEY", queryParams.get(CAMERA_ACTION_QUERY_PARAM_KEY));
        }
        return intent;

    } else if (url.startsWith(LAUNCH_CLIPPER_EDUCATION) || url.startsWith(LAUNCH_CLIPPER_EDUCATION_OBNEVIO)) {
        return new Intent(context, ClipperEducationDialogActivity.class);

    } else if (url.startsWith(REGISTER) || url.startsWith(REGISTER_OBNEVIO)) {
        // Register links open the landing screen; isSupportedDeepLink accepts them only while no
        // one is logged in.
        final Intent intent = new Intent(context, LandingActivityV7.class);

        intent.putExtra(FROM_ENGINE_HELPER_EXTRA, true);

        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

        // An action other than "login" or "register" is logged and adds no extra, so the landing
        // screen opens with its defaults.
        if (queryParams.containsKey(REGISTER_ACTION_QUERY_PARAM_KEY)) {
            final String action = queryParams.get(REGISTER_ACTION_QUERY_PARAM_KEY);

            if (REGISTER_ACTION_LOGIN_QUERY_VALUE.equals(action)) {
                intent.putExtra("EXTRA_LAND_ON_LOGIN", true);
            } else if (REGISTER_ACTION_REGISTER_QUERY_VALUE.equals(action)) {
                intent.putExtra("EXTRA_LAND_ON_REGISTER", true);
            } else {
                LOGGER.warn("getIntentForDeepLink - unsupported value for REGISTER_ACTION_QUERY_PARAM_KEY: " + action);
            }
        }

        // For example "group=3" adds EXTRA_OVERRIDE_LANDING_GROUP=3. A value such as "abc", or a
        // key present with a null value, makes parseInt throw; the exception is caught and the
        // extra left out.
        if (queryParams.containsKey(REGISTER_LANDING_GROUP_QUERY_PARAM_KEY)) {
            try {
                intent.putExtra("EXTRA_OVERRIDE_LANDING_GROUP", Integer.parseInt(queryParams.get(REGISTER_LANDING_GROUP_QUERY_PARAM_KEY)));
            } catch (Exception exception) {
                LOGGER.warn("getIntentForDeepLink - exception thrown parsing REGISTER_LANDING_GROUP_QUERY_PARAM_KEY: ", exception);
            }
        }

        return intent;
    } else if (url.startsWith(LAUNCH_ALL_NOTES) || url.startsWith(LAUNCH_NOTEBOOKS)
                    || url.startsWith(LAUNCH_ALL_NOTES_OBNEVIO) || url.startsWith(LAUNCH_NOTEBOOKS_OBNEVIO)) {

        // Both prefixes share this branch; isAllNotes picks the base intent, and the notebook name
        // is honoured only for notebooks links.
        final boolean isAllNotes = url.startsWith(LAUNCH_ALL_NOTES) || url.startsWith(LAUNCH_ALL_NOTES_OBNEVIO);
        final Intent intent;
        if (isAllNotes) {
            intent = NavigationManager.getLaunchAllNotesIntent(context);
        } else {
            intent = NavigationManager.getLaunchNotebooksIntent(context);
        }

        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

        if (!isAllNotes && queryParams.containsKey(LAUNCH_NOTEBOOKS_OPEN_NOTEBOOK_NAME_QUERY_PARAM_KEY)) {
            intent.putExtra("AUTO_OPEN_NOTEBOOK_NAME", queryParams.get(LAUNCH_NOTEBOOKS_OPEN_NOTEBOOK_NAME_QUERY_PARAM_KEY));

            if (queryParams.containsKey(LAUNCH_SKITTLE_QUERY_PARAM_KEY)) {
                intent.putExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", LAUNCH_SKITTLE_OPEN_QUERY_VALUE.equals(queryParams.get(LAUNCH_SKITTLE_QUERY_PARAM_KEY)));
            }
        }

        // Applies to both all-notes and notebooks links and needs the exact value "open".
        if (queryParams.containsKey(LAUNCH_SKITTLE_QUERY_PARAM_KEY)
                && LAUNCH_SKITTLE_OPEN_QUERY_VALUE.equals(queryParams.get(LAUNCH_SKITTLE_QUERY_PARAM_KEY))) {
            intent.putExtra("AUTO_OPEN_SKITTLE_EXTRA", true);
        }

        // Only tracks the click; the value does not change the intent.
        if (queryParams.containsKey(LAUNCH_FROM)) {
            final String launchFrom = queryParams.get(LAUNCH_FROM);
            if (!TextUtils.isEmpty(launchFrom) && launchFrom.equals("calendar")) {
                GATracker.trackEvent("2020_double_11_promotion", "click_calendar_open_app", "");
            }
        }

        intent.putExtra(FROM_ENGINE_HELPER_EXTRA, true);

        return intent;

    } else if (url.startsWith(LAUNCH_DISCOVER_PUBLIC_NOTEBOOK) || url.startsWith(LAUNCH_DISCOVER_PUBLIC_NOTEBOOK_OBNEVIO)) {
        return NavigationManager.getLaunchDiscoverPublicNotebook(context);

    } else if (url.startsWith(CHOICE_SCREEN_PURCHASE_PREFIX) || url.startsWith(CHOICE_SCREEN_PURCHASE_PREFIX_OBNEVIO)) {
        // The choice-screen purchase link is also served here for any caller, not only through
        // getActionForLink.
        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

        // The offer code falls back to the stub both when the key is absent and when its value is
        // empty, so a usable code always reaches the carousel.
        String offerCode = CHOICE_SCREEN_PURCHASE_STUB_OFFER_CODE;
        if (queryParams.containsKey(CHOICE_SCREEN_PURCHASE_OFFER_CODE_PARAM_KEY)) {
            offerCode = queryParams.get(CHOICE_SCREEN_PURCHASE_OFFER_CODE_PARAM_KEY);
        }
        if (TextUtils.isEmpty(offerCode)) {
            LOGGER.warn("getIntentForDeepLink - offer code pulled from url is empty; defaulting to stub");
            offerCode = CHOICE_SCREEN_PURCHASE_STUB_OFFER_CODE;
        }

        ServiceLevel serviceLevel = null;
        if (!TextUtils.isEmpty(offerCode)) {
            // no service level is set when the offer code is contextual
            if (!offerCode.startsWith("ctxt_")) {
                // getServiceLevelFromUrl has already dropped values other than plus, premium or
                // professional, so a url such as "serviceLevel=Premium" maps to
                // ServiceLevel.PREMIUM and an unknown value leaves serviceLevel null.
                final String serviceLevelFromUrl = getServiceLevelFromUrl(url);
                if (!TextUtils.isEmpty(serviceLevelFromUrl)) {
                    if (PLUS.equalsIgnoreCase(serviceLevelFromUrl)) {
                        serviceLevel = ServiceLevel.PLUS;
                    } else if (PREMIUM.equalsIgnoreCase(serviceLevelFromUrl)) {
                        serviceLevel = ServiceLevel.PREMIUM;
                    } else if (PROFESSIONAL.equalsIgnoreCase(serviceLevelFromUrl)) {
                        serviceLevel = ServiceLevel.PRO;
                    } else {
                        LOGGER.warn("getIntentForDeepLink - unhandled service level in url = " + serviceLevelFromUrl);
                    }
                }
            } else {
                LOGGER.debug("getIntentForDeepLink - offer code is contextual; ignoring service level query param");
            }
        }

        final Intent intent;
        // A null serviceLevel is passed through as is; the call gets the already defaulted offer
        // code.
        intent = TierCarouselActivity.generateIntentOpaqueBackground(account, context, true, serviceLevel, offerCode);
        // Marks the intent as coming from the choice screen, after it is created.
        TierCarouselActivity.addFromChoiceScreenToIntent(intent);
        return intent;
    } else if (url.startsWith(LAUNCH_MOBILE_BINDING) || url.startsWith(LAUNCH_MOBILE_BINDING_OBNEVIO)) {
        // The "from" value is passed on, defaulting to "deeplink" when it is missing or empty.
        final String from = URLUtil.getQueryParamsExceptionless(url).get("from");
        return LoginUtils.getBindMobileWebActivityIntent(context, TextUtils.isEmpty(from) ? "deeplink" : from);
    } else if (url.startsWith(UPGRADE_TO_PRO_PREFIX)
            || url.startsWith(UPGRADE_TO_PRO_PREFIX_OBNEVIO)
            || url.startsWith(UPGRADE_TO_PREMIUM_PREFIX)
            || url.startsWith(UPGRADE_TO_PREMIUM_PREFIX_OBNEVIO)
            || url.startsWith(UPGRADE_TO_PLUS_PREFIX)
            || url.startsWith(UPGRADE_TO_PLUS_PREFIX_OBNEVIO)) {

        // The prefix decides the starting level: Professional gives PRO, Premium gives PREMIUM,
        // and the Plus prefix, the only one left, gives PLUS.
        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

        ServiceLevel serviceLevel;
        if (url.startsWith(UPGRADE_TO_PRO_PREFIX)
                || url.startsWith(UPGRADE_TO_PRO_PREFIX_OBNEVIO)) {
            serviceLevel = ServiceLevel.PRO;
        } else if (url.startsWith(UPGRADE_TO_PREMIUM_PREFIX)
                || url.startsWith(UPGRADE_TO_PREMIUM_PREFIX_OBNEVIO)) {
            serviceLevel = ServiceLevel.PREMIUM;
        } else {
            serviceLevel = ServiceLevel.PLUS;
        }

        // outside of China profiles, Professional upgrades fall back to Premium
        if (ServiceLevel.PRO == serviceLevel && !account.info().isChinaProfile()) {
            serviceLevel = ServiceLevel.PREMIUM;
        }

        // Only China profiles use NewTierCarouselActivity, and only they read the promo, activity
        // and incentive keys.
        if (queryParams.containsKey(UPGRADE_TO_OFFER_CODE_PARAM_KEY)) {
            if (account.info().isChinaProfile()) {
                // All three extra keys present selects the fullest overload. incentiveRevokable is
                // compared case-sensitively, so only "true" gives true, and a key present with a
                // null value would throw here.
                if (queryParams.containsKey(UPGRADE_TO_PROMO_CODE_PARAM_KEY) &&
                        queryParams.containsKey(UPGRADE_TO_ACTIVITY_CODE_PARAM_KEY) &&
                        queryParams.containsKey(UPGRADE_TO_INCENTIVEREVOKABLE_CODE_PARAM_KEY)) {
                    return NewTierCarouselActivity.generateIntentOpaqueBackground(account, context, true, serviceLevel,
                            queryParams.get(UPGRADE_TO_OFFER_CODE_PARAM_KEY),
                            queryParams.get(UPGRADE_TO_PROMO_CODE_PARAM_KEY),
                            queryParams.get(UPGRADE_TO_ACTIVITY_CODE_PARAM_KEY),
                            queryParams.get(UPGRADE_TO_INCENTIVEREVOKABLE_CODE_PARAM_KEY).equals("true"));
                } else if (queryParams.containsKey(UPGRADE_TO_PROMO_CODE_PARAM_KEY)) {
                    // With only a promo code, the activity code is passed as null and the
                    // revokable flag as false.
                    return NewTierCarouselActivity.generateIntentOpaqueBackground(account, context, true, serviceLevel,
                            queryParams.get(UPGRADE_TO_OFFER_CODE_PARAM_KEY),
                            queryParams.get(UPGRADE_TO_PROMO_CODE_PARAM_KEY),
                            null, false);
                } else {
                    // An offer code alone uses the short overload, as the non-China path does.
                    return NewTierCarouselActivity.generateIntentOpaqueBackground(account, context, true, serviceLevel,
                            queryParams.get(UPGRADE_TO_OFFER_CODE_PARAM_KEY));
                }
            } else {
                return TierCarouselActivity.generateIntentOpaqueBackground(account, context, true, serviceLevel,
                        queryParams.get(UPGRADE_TO_OFFER_CODE_PARAM_KEY));
            }
        } else {
            LOGGER.warn("getIntentForDeepLink - UPGRADE_TO_PREMIUM_PREFIX url missing offer code query param");
            // Without an offer code both carousels still open, using the stub code "engine".
            return account.info().isChinaProfile()
                    ? NewTierCarouselActivity.generateIntentOpaqueBackground(account, context, true, serviceLevel, UPGRADE_TO_STUB_OFFER_CODE)
                    : TierCarouselActivity.generateIntentOpaqueBackground(account, context, true, serviceLevel, UPGRADE_TO_STUB_OFFER_CODE);
        }

    } else if (url.startsWith(OPEN_IN_WEB_ACTIVITY_PREFIX) || url.startsWith(OPEN_IN_WEB_ACTIVITY_PREFIX_OBNEVIO)) {

        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

        // The url value is handed to Uri.parse unchecked here; the check happens in
        // isSupportedDeepLink, which requires a valid url for this prefix.
        final String urlParam = queryParams.get(OPEN_IN_WEB_ACTIVITY_URL_PARAM_KEY);
        Intent webActivityIntent = WebActivity.createWebActivityIntent(context, Uri.parse(urlParam));

        if (queryParams.containsKey(OPEN_IN_WEB_ACTIVITY_TITLE_PARAM_KEY)) {
            webActivityIntent.putExtra("title_extra", queryParams.get(OPEN_IN_WEB_ACTIVITY_TITLE_PARAM_KEY));
        }

        // can_share is true for "true" in any casing; any present key also turns on the share
        // header, even when the value is false.
        if (queryParams.containsKey(OPEN_IN_WEB_ACTIVITY_CAN_SHARE_PARAM_KEY)) {
            webActivityIntent.putExtra("can_share_extra",
                        queryParams.get(OPEN_IN_WEB_ACTIVITY_CAN_SHARE_PARAM_KEY).equalsIgnoreCase("true"));
            // show the header dedicated to the share option
            webActivityIntent.putExtra("EXTRA_SHOW_HEADER", true);
        }
        return webActivityIntent;
    } else if (url.startsWith(UPGRADE_VIA_WEB_ACTIVITY_PREFIX)
            || url.startsWith(UPGRADE_VIA_WEB_ACTIVITY_PREFIX_OBNEVIO)) {

        final Map<String, String> queryParams = URLUtil.getQueryParamsExceptionless(url);

        final String offerCode;
        final String itemCode;

        // Absent keys leave the codes null; an empty value counts as absent in the checks below.
        if (queryParams.containsKey(UPGRADE_VIA_WEB_ACTIVITY_ITEM_CODE_PARAM_KEY)) {
            itemCode = queryParams.get(UPGRADE_VIA_WEB_ACTIVITY_ITEM_CODE_PARAM_KEY);
        } else {
            itemCode = null;
        }

        if (queryParams.containsKey(UPGRADE_VIA_WEB_ACTIVITY_OFFER_CODE_PARAM_KEY)) {
            offerCode = queryParams.get(UPGRADE_VIA_WEB_ACTIVITY_OFFER_CODE_PARAM_KEY);
        } else {
            offerCode = null;
        }

        // For example itemCode=a with offerCode=b uses the two-code overload; offerCode=b alone
        // uses the offer-code overload; itemCode=a alone falls to the bare overload and the item
        // code is not used.
        if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(offerCode)) {
            return WebActivity.createIntentForUpgrade(
                    account,
                    context,
                    itemCode,
                    offerCode);
        } else if(!TextUtils.isEmpty(offerCode)) {
            return WebActivity.createIntentForUpgrade(
                    account,
                    context,
                    offerCode);
        } else {
            return WebActivity.createIntentForUpgrade(
                    account,
                    context);
        }
    } else if (url.startsWith(REAL_NAME_AUTHENTICATION)) {
        // The try covers the whole branch, so a missing or non-numeric userId makes parseInt throw
        // and the method returns null.
        try {
            final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

            final int userId = Integer.parseInt(queryParams.get("userId"));

            // A link for a different user opens the main screen flagged with user_id_not_equal
            // instead of the verification screen.
            if(userId != Global.accountManager().getAccount().getUserId()) {
                return getUserIdNotEqualIntent(context);
            }

            Intent intent = new Intent();

            // CLEAR_TOP brings an existing main activity to the front with the
            // real_name_authentication flag, clearing the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("real_name_authentication", true);
            intent.setClass(context, EverConnectionMainActivity.class);

            return intent;
        } catch (Exception exception) {
            LOGGER.error("getIntentForDeepLink - exception thrown parsing REAL_NAME_AUTHENTICATION: ", exception);
            return null;
        }
    } else if (url.startsWith(EDIT_PROFILE)) {
        try {
            final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

            // Both ids are parsed before the user check, so a bad profileId returns null even when
            // the userId belongs to another user.
            final int userId = Integer.parseInt(queryParams.get("userId"));
            final int profileId = Integer.parseInt(queryParams.get("profileId"));

            if(userId != Global.accountManager().getAccount().getUserId()) {
                return getUserIdNotEqualIntent(context);
            }

            return FlutterPage.INSTANCE.getLaunchEditProfileIntent(context, profileId);
        } catch (Exception exception) {
            LOGGER.error("getIntentForDeepLink - exception thrown parsing EDIT_PROFILE: ", exception);
            return null;
        }
    } else if (url.startsWith(BUSINESS_CARD_DETAILS)) {
        try {
            final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

            // Unlike the edit-profile and quick-note links, no userId is checked; only profileId
            // must parse as an int.
            final int profileId = Integer.parseInt(queryParams.get("profileId"));

            return FlutterPage.INSTANCE.getLaunchBusinessCardDetailsIntent(context, profileId, null, 0);
        } catch (Exception exception) {
            LOGGER.error("getIntentForDeepLink - exception thrown parsing BUSINESS_CARD_DETAILS: ", exception);
            return null;
        }
    } else if (url.startsWith(QUICK_NOTE)) {
        try {
            final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);

            // userId and profileId must both parse; a missing guid becomes an empty group id.
            final int userId = Integer.parseInt(queryParams.get("userId"));
            final int profileId = Integer.parseInt(queryParams.get("profileId"));
            String groupId = queryParams.get("guid");
            groupId = groupId == null ? "" : groupId;

            if (userId != Global.accountManager().getAccount().getUserId()) {
                return getUserIdNotEqualIntent(context);
            }

            // The quick-note intent is built only after the userId matches the current account.
            return QuickNoteActivity.quickNoteIntent(context, profileId, false, "", true, groupId);
        } catch (Exception exception) {
            LOGGER.error("getIntentForDeepLink - exception thrown parsing EDIT_PROFILE: ", exception);
            return null;
        }
    }
    // Obnevio Start
    else if (url.startsWith(APP_UPDATE) || url.startsWith(APP_UPDATE_OBNEVIO)) {
        final String pkg = URLUtil.getQueryParamsExceptionless(url).get(UPDATE_PARAM_PKG_KEY);
        // Starts the update process directly and builds no Intent, so after this branch the method
        // reaches the final return null.
        UpdateManager.startUpdateProcessToPackage(context, "com.obnevio.everconnection", 1);
    } else if (url.startsWith(NOTE_FEED_DETAIL)) {
        final Map<String, String> queryParams = URLUtil.getQueryParamsExceptionless(url);
        final String noteGuid = queryParams.get("noteGuid");
        final String userId = queryParams.get("userId");
        final String widgetUrl = queryParams.get("widgetUrl");
        // Without widgetUrl the detail page is looked up by note guid and the full deep-link url
        // is passed along; with it, the clipper-url variant is used.
        if(TextUtils.isEmpty(widgetUrl)) {
            return EverHubNoteDetailWebActivity.createNoteFeedsDetailIntentByGuid(context, noteGuid, EverHubNoteDetailWebActivity.FROM_DEEPLINK, url);
        } else {
            return EverHubNoteDetailWebActivity.createNoteFeedsDetailIntentByClipperUrl(context, noteGuid, widgetUrl, EverHubNoteDetailWebActivity.FROM_DEEPLINK);
        }
    } else if (url.startsWith(NOTE_FEEDS)) {
        Intent intent = new Intent();
        // fragment id of the discovery list
        intent.putExtra("FRAGMENT_ID", 6375);
        // Opens the main navigation activity on the fragment given by FRAGMENT_ID.
        intent.setClass(context, NavigationManager.Main.getActivityClass());
        return intent;
    } else if (url.startsWith(USER_HOME_PAGE)
            && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
        // Only reached when the discovery_homepage_visible config is true; when it is false the
        // url matches no later branch and the method returns null.
        final Map<String, String> queryParams = URLUtil.getQueryParamsExceptionless(url);
        // The key here is "userID", spelled differently from the "userId" the other branches read.
        // When it is empty the current account's id is used, so a home page always has a user.
        String userId = queryParams.get("userID");
        if (TextUtils.isEmpty(userId)) {
            userId = String.valueOf(Global.accountManager().getAccount().getUserId());
        }
        try {
            return HomePageActivity.getHomePageIntent(context, Integer.parseInt(userId));
        } catch (NumberFormatException exception) {
            LOGGER.error("getIntentForDeepLink - exception thrown parsing USER_HOME_PAGE: ", exception);
            return null;
        }
    } else if(url.startsWith(EVERHUB_TOPIC)) {
        // The guid may be null when the key is absent; it is passed through unchanged.
        final Map<String, String> queryParams = URLUtil.getQueryParamsExceptionless(url);
        final String guid = queryParams.get("guid");
        return EverhubTopicListActivity.createEverhubTopicListIntent(context, guid);
    } else if(url.startsWith(ADD_CALENDAR_EVENT)) {
        return AddCalendarEventActivity.createIntent(context);
    } else if(url.startsWith(OPEN_APP)) {
        try {
            // Starts the component named "com.evernote.ui.HomeActivity" in this app's package, as
            // the first profile returned by UserManager; any failure is only printed, and the
            // branch returns null.
            LauncherApps launcher = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            launcher.startMainActivity(new ComponentName(context.getPackageName(),"com.evernote.ui.HomeActivity"), um.getUserProfiles().get(0), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } else if (url.startsWith(SUPER_TEMPLATE)) {
        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
        // promo is true only for the exact value "true"; the three ids are passed as found,
        // possibly null.
        return TemplateGalleryActivity.launchSupernoteTemplatesByDeeplink(context,
                queryParams.get("promo") != null ? queryParams.get("promo").equals("true") : false,
                queryParams.get("seriesId"),
                queryParams.get("subseriesId"),
                queryParams.get("templateId"));
    } else if(url.startsWith(WALLET_RECHARGE)) {
        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
        // The promo code is read with the upgrade links' "promoCode" key.
        return WalletRechargeActivity.createWalletRechargeIntent(context, queryParams.get(UPGRADE_TO_PROMO_CODE_PARAM_KEY), true);
    } else if (url.startsWith(VOICE_TRANSCRIPTIONS)) {
        return TranscriptionsPaymentActivity.createTranscriptionsPaymentIntent(context);
    } else if (url.startsWith(OPEN_MESSAGE_CENTER)) {
        return FlutterPage.INSTANCE.getLaunchMessageCenter(context);
    }
    // Obnevio End
    return null;
}

/**
 * If the supplied url is supported by this utility class, then true is returned; otherwise the
 * result will be false.
 *
 * @param url The url to be tested.
 *
 * @return true if the url is supported by this class
 */
public static boolean isSupportedDeepLink(@Nullable String url) {
    // Defaults to COMM, so choice-screen purchase links are not supported through this overload.
    return isSupportedDeepLink(url, CallingEngine.COMM);
}

/**
 * The order matters: a GNOME purchase link is accepted before any other test, openWebActivity
 * links also need a valid url parameter, and register links are accepted only while logged out.
 * Everything else is accepted if it starts with a prefix from the list below.
 */
public static boolean isSupportedDeepLink(@Nullable String url, @NonNull CallingEngine callingEngine) {
    if (TextUtils.isEmpty(url)) {
        return false;
    } else if (CallingEngine.GNOME.equals(callingEngine)
            && (url.startsWith(CHOICE_SCREEN_PURCHASE_PREFIX) || url.startsWith(CHOICE_SCREEN_PURCHASE_PREFIX_OBNEVIO))) {
        // Only the purchase choice-screen pair is accepted; close and logout choice links are left
        // to getActionForLink and isSupportedAction.
        return true;
    } else if (url.startsWith(OPEN_IN_WEB_ACTIVITY_PREFIX) || url.startsWith(OPEN_IN_WEB_ACTIVITY_PREFIX_OBNEVIO)) {
        final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
        return URLUtil.queryParamsMapContainsValidUrl(queryParams, OPEN_IN_WEB_ACTIVITY_URL_PARAM_KEY);
    } else if (url.startsWith(REGISTER) || url.startsWith(REGISTER_OBNEVIO)) {
        return !Global.accountManager().isLoggedIn();
    } else {
        // Prefix list for the plain startsWith test. The array is built again on each call, and
        // its order does not matter because any match returns true.
        final String[] supportedSchemes = new String[] {
            OPEN_APP,
            UPGRADE_TO_PRO_PREFIX,
            UPGRADE_TO_PRO_PREFIX_OBNEVIO,
            UPGRADE_TO_PREMIUM_PREFIX,
            UPGRADE_TO_PREMIUM_PREFIX_OBNEVIO,
            UPGRADE_TO_PLUS_PREFIX,
            UPGRADE_TO_PLUS_PREFIX_OBNEVIO,
            UPGRADE_VIA_WEB_ACTIVITY_PREFIX,
            UPGRADE_VIA_WEB_ACTIVITY_PREFIX_OBNEVIO,
            LAUNCH_NEW_NOTE,
            LAUNCH_NEW_NOTE_OBNEVIO,
            LAUNCH_NEW_CAMERA_NOTE,
            LAUNCH_NEW_CAMERA_NOTE_OBNEVIO,
            LAUNCH_CLIPPER_EDUCATION,
            LAUNCH_CLIPPER_EDUCATION_OBNEVIO,
            LAUNCH_ALL_NOTES,
            LAUNCH_ALL_NOTES_OBNEVIO,
            LAUNCH_NOTEBOOKS,
            LAUNCH_NOTEBOOKS_OBNEVIO,
            LAUNCH_DISCOVER_PUBLIC_NOTEBOOK,
            LAUNCH_DISCOVER_PUBLIC_NOTEBOOK_OBNEVIO,
            LAUNCH_TO_DO_LISTS,
            LAUNCH_TO_DO_LISTS_OBNEVIO,
            LAUNCH_EXPLORE_EVERNOTE,
            LAUNCH_EXPLORE_EVERNOTE_OBNEVIO,
            LAUNCH_MINDMAP,
            LAUNCH_MINDMAP_OBNEVIO,
            LAUNCH_SUPERNOTE,
            LAUNCH_SUPERNOTE_OBNEVIO,
            LAUNCH_MSG,
            LAUNCH_MSG_OBNEVIO,
            CE_CHECKOUT,
            CE_CHECKOUT_OBNEVIO,
            LAUNCH_MOBILE_BINDING,
            LAUNCH_MOBILE_BINDING_OBNEVIO,
            APP_UPDATE,
            APP_UPDATE_OBNEVIO,
            NOTE_FEED_DETAIL,
            NOTE_FEEDS,
            USER_HOME_PAGE,
            EVERHUB_TOPIC,
            ADD_CALENDAR_EVENT,
            SUPER_TEMPLATE,
            WALLET_RECHARGE,
            VOICE_TRANSCRIPTIONS,
            OPEN_MESSAGE_CENTER,
            EDIT_PROFILE,
            REAL_NAME_AUTHENTICATION,
            QUICK_NOTE,
            BUSINESS_CARD_DETAILS,
        };

        for (int i = 0; i < supportedSchemes.length; i++) {
            if (url.startsWith(supportedSchemes[i])) {
                return true;
            }
        }
    }
    // Empty urls return false before this point; this line is reached when no listed prefix
    // matches.
    return false;
}

/**
 * A wrapper for overrideUrlLoadingForCommEngine that checks the weak ref for null and
 * calls overrideUrlLoadingForCommEngine with it.
 *
 * @param caller the caller to include for logging
 * @param account the account to use (can be null)
 * @param activityWeakReference weak ref to activity to use for opening the url (can be null)
 * @param placement the comm engine placement from which the url is originating
 * @param url the url to handle
 * @return always true
 */
public static boolean overrideUrlLoadingForCommEngine(String caller,
                                                      @Nullable AppAccount account,
                                                      @Nullable WeakReference<? extends Activity> activityWeakReference,
                                                      @NonNull CommEnginePlacement placement,
                                                      String url) {
    final Activity activity;
    // A null reference and a reference whose activity has been collected both end as a null
    // activity, which the overload below treats as unhandled.
    if (activityWeakReference != null) {
        activity = activityWeakReference.get();
    } else {
        LOGGER.warn("overrideUrlLoadingForCommEngine - activityWeakReference param is null");
        activity = null;
    }
    return overrideUrlLoadingForCommEngine(caller, account, activity, placement, url);
}

/**
 * First preprocesses the URL through the comm engine. Then it will attempt to handle the URL by
 * sending it to EngineUrlHandlerHelper. If that can't handle it, the message is dismissed and
 * the comm engine cleans up following an "unhandled URL" exception.
 *
 * @param caller the caller to include for logging
 * @param account the account to use (can be null)
 * @param activity the activity to use for opening the url (can be null)
 * @param placement the comm engine placement from which the url is originating
 * @param url the url to handle
 * @return always true
 */
public static boolean overrideUrlLoadingForCommEngine(String caller,
                                                      @Nullable AppAccount account,
                                                      @Nullable Activity activity,
                                                      @NonNull CommEnginePlacement placement,
                                                      String url) {
    LOGGER.debug("overrideUrlLoading - caller = " + caller + "placement = " + placement + "; url = " + url);

    // The url the engine returns, not the raw one, is what gets handled and logged below.
    final String extractedUrl = CommEngine.getInstance().preprocessUrl(placement, url);
    LOGGER.debug("overrideUrlLoading - url after processing = " + extractedUrl);

    if (activity != null) {
        // A true result from EngineUrlHandlerHelper ends the call; the engine message is left as
        // it is.
        if (EngineUrlHandlerHelper.handleUrl(activity, extractedUrl, account, CallingEngine.COMM, LOGGER)) {
            return true;
        }
    } else {
        LOGGER.warn("overrideUrlLoadingForCommEngine - activity param is null so unable to call handleUrl");
    }

    // Reached when there is no activity or the handler returned false: the placement's message is
    // dismissed first, then the engine is cleaned up with an exception naming the caller.
    CommEngine.getInstance().dismissMessage(placement);
    CommEngine.getInstance().cleanUpFollowingException(new Exception(caller + " - unhandled URL"), placement);

    // The result is true on every path, whether or not the url was handled.
    return true;
}

/**
 * True when the url carries a "close" query key, as decided by URLUtil.urlContainsQueryParam.
 */
public static boolean urlContainsCloseQueryParam(@Nullable String url) {
    return URLUtil.urlContainsQueryParam(url, CLOSE_QUERY_PARAM);
}

/**
 * True when the url carries a "sync" query key, as decided by URLUtil.urlContainsQueryParam.
 */
public static boolean urlContainsSyncQueryParam(@Nullable String url) {
    return URLUtil.urlContainsQueryParam(url, SYNC_QUERY_PARAM);
}

/**
 * Maps the serviceLevel and subscriptionPeriod query values to an internal sku; getActionForLink
 * uses a non-empty result to allow a Google purchase.
 */
@Nullable
public static String getInternalSkuForPurchaseFromUrl(@Nullable String url) {
    if (TextUtils.isEmpty(url)) {
        LOGGER.warn("getInternalSkuForPurchaseFromUrl - url is empty; returning null");
        return null;
    }

    // A url with no query parameters cannot name a plan, so it returns null early.
    final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
    if (queryParams == null || queryParams.isEmpty()) {
        LOGGER.warn("getInternalSkuForPurchaseFromUrl - queryParams is null or empty; returning null");
        return null;
    }

    String sku = null;
    String period = null;
    // Already limited to plus, premium or professional, or null.
    final String serviceLevel = getServiceLevelFromUrl(url);
    if (queryParams.containsKey(CHOICE_SCREEN_PURCHASE_SUBSCRIPTION_PERIOD_PARAM_KEY)) {
        period = queryParams.get(CHOICE_SCREEN_PURCHASE_SUBSCRIPTION_PERIOD_PARAM_KEY);
        // A present but unknown period, such as "weekly", is cleared to null, which leads to the
        // null return below.
        if (period != null && !period.equalsIgnoreCase(MONTHLY) && !period.equalsIgnoreCase(YEARLY)) {
            LOGGER.warn("getInternalSkuForPurchaseFromUrl - clearing bad period = " + period);
            period = null;
        }
    }
    // Both values are needed; for example serviceLevel=plus with no subscriptionPeriod gives null.
    if (TextUtils.isEmpty(serviceLevel) || TextUtils.isEmpty(period)) {
        LOGGER.warn("getInternalSkuForPurchaseFromUrl - serviceLevel and/or period are empty; returning null");
        return null;
    }

    // Matching ignores case on both values, so
    // "serviceLevel=Professional&subscriptionPeriod=MONTHLY" gives "pro_one_1mon".
    if (serviceLevel.equalsIgnoreCase(PLUS)) {
        if (period.equalsIgnoreCase(MONTHLY)) {
            sku = "plus_1mon";
        } else if (period.equalsIgnoreCase(YEARLY)) {
            sku = "plus_1year";
        }
    } else if (serviceLevel.equalsIgnoreCase(PREMIUM)) {
        if (period.equalsIgnoreCase(MONTHLY)) {
            sku = "premium_1mon";
        } else if (period.equalsIgnoreCase(YEARLY)) {
            sku = "premium_1year";
        }
    } else if (serviceLevel.equalsIgnoreCase(PROFESSIONAL)) {
        if (period.equalsIgnoreCase(MONTHLY)) {
            sku = "pro_one_1mon";
        } else if (period.equalsIgnoreCase(YEARLY)) {
            sku = "pro_one_1year";
        }
    }

    if (TextUtils.isEmpty(sku)) {
        LOGGER.warn("getInternalSkuForPurchaseFromUrl - no match found for serviceLevel = " + serviceLevel + "; period = " + period);
    }
    LOGGER.debug("getInternalSkuForPurchaseFromUrl - returning " + sku);

    return sku;
}

/**
 * Returns the raw itemCode query value; null when the url is empty, has no query parameters or
 * lacks the key.
 */
@Nullable
public static String getItemCodeFromUrl(@Nullable String url) {
    if (TextUtils.isEmpty(url)) {
        LOGGER.warn("getItemCodeFromUrl - url is empty; returning null");
        return null;
    }

    final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
    if (queryParams == null || queryParams.isEmpty()) {
        LOGGER.warn("getItemCodeFromUrl - queryParams is null or empty; returning null");
        return null;
    }

    // A present key is returned as is, with no check on its content.
    final String itemItemCode = queryParams.get(CHOICE_SCREEN_PURCHASE_ITEM_CODE_PARAM_KEY);
    LOGGER.debug("getItemCodeFromUrl - itemCode = " + itemItemCode);

    return itemItemCode;
}

/**
 * Returns the offerCode query value, or the "choice_screen" stub when the key is absent; null only
 * for an empty url.
 */
@Nullable
public static String getOfferCodeFromUrl(@Nullable String url) {
    if (TextUtils.isEmpty(url)) {
        LOGGER.warn("getServiceLevelFromUrl - url is empty; returning null");
        return null;
    }

    final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
    String offerCode = CHOICE_SCREEN_PURCHASE_STUB_OFFER_CODE;
    // A present key's value is returned as is, even when empty; the choice-screen branch of
    // getIntentForDeepLink instead replaces an empty code with the stub.
    if (queryParams.containsKey(CHOICE_SCREEN_PURCHASE_OFFER_CODE_PARAM_KEY)) {
        offerCode = queryParams.get(CHOICE_SCREEN_PURCHASE_OFFER_CODE_PARAM_KEY);
    }
    LOGGER.debug("getOfferCodeFromUrl - returning offer code = " + offerCode);

    return offerCode;
}

/**
 * Returns the serviceLevel query value when it is plus, premium or professional in any casing,
 * keeping the url's casing, and null otherwise.
 */
@Nullable
public static String getServiceLevelFromUrl(@Nullable String url) {
    if (TextUtils.isEmpty(url)) {
        LOGGER.warn("getServiceLevelFromUrl - url is empty; returning null");
        return null;
    }

    final Map<String,String> queryParams = URLUtil.getQueryParamsExceptionless(url);
    String serviceLevel = null;
    if (queryParams.containsKey(CHOICE_SCREEN_PURCHASE_SERVICE_LEVEL_PARAM_KEY)) {
        serviceLevel = queryParams.get(CHOICE_SCREEN_PURCHASE_SERVICE_LEVEL_PARAM_KEY);
    }
    // Null is fine for the service level, but bad values should be ignored
    if (serviceLevel != null && !serviceLevel.equalsIgnoreCase(PLUS) && !serviceLevel.equalsIgnoreCase(PREMIUM) && !serviceLevel.equalsIgnoreCase(PROFESSIONAL)) {
        // For example "serviceLevel=gold" is logged and becomes null, the same as an absent key.
        LOGGER.warn("getServiceLevelFromUrl - clearing bad service level = " + serviceLevel);
        serviceLevel = null;
    }
    LOGGER.debug("getOfferCodeFromUrl - returning service level = " + serviceLevel);

    return serviceLevel;
}

/**
 * True only when getActionForLink finds a close, logout or purchase action; an empty url is
 * rejected before parsing.
 */
public static boolean isSupportedAction(@Nullable String url,
                                 @Nullable BillingFragmentInterface billingFragment,
                                 @Nullable BillingProviderType billingProvider,
                                 @NonNull CallingEngine callingEngine) {
    if (TextUtils.isEmpty(url)) {
        return false;
    }

    return getActionForLink(url, billingFragment, billingProvider, callingEngine) != UrlAction.UNKNOWN_ACTION;
}

/**
 * True for urls starting with APP_UPDATE or APP_UPDATE_OBNEVIO; an empty url is never one.
 */
public static boolean isApkUpdateScheme(String url) {
    if (TextUtils.isEmpty(url)) {
        return false;
    }
    return url.startsWith(APP_UPDATE) || url.startsWith(APP_UPDATE_OBNEVIO);
}

/**
 * Shared by the real-name, edit-profile and quick-note links when the link's userId is not the
 * current account's.
 */
public static Intent getUserIdNotEqualIntent(Context context) {
    Intent intent = new Intent();

    // CLEAR_TOP returns to an existing main activity, which receives the user_id_not_equal flag.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("user_id_not_equal", true);
    intent.setClass(context, EverConnectionMainActivity.class);

    return intent;
}
}
