/*
 * Builds and recognizes the web addresses the app opens for its service pages. Builder methods
 * join a caller-supplied service base URL with the relative path constants and query parameters.
 * The is…Url predicates classify a URL by substring match against those same constants, so
 * changing one constant changes both building and matching. getDisclaimerText wraps the terms and
 * privacy links in HTML anchors. getTrustedHosts assembles hosts from fixed defaults, every
 * account's info and the selected bootstrap profile, and keeps the result in a static field only
 * while an account is logged in.
 */
package com.evernote.constants;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.NullAccountInfoException;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.edam.userstore.BootstrapSettings;
import com.evernote.ui.helper.Login;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ServiceURLs {

    public static final Logger LOGGER = Logger.getLogger(ServiceURLs.class);
    /**
     * Read once, when the class is first loaded, from the release properties; getSignupUrl appends
     * it unencoded as the code query parameter.
     */
    public static final String REGISTRATION_CODE = Global.releaseProperties().getReferralCode();


    /**
     * Seed hosts for every set that getTrustedHosts builds. The set is unmodifiable, so
     * getTrustedHosts copies it into a fresh HashSet before adding account and profile hosts.
     */
    public static final Set<String> DEFAULT_TRUSTED_HOSTS = Collections.unmodifiableSet(new HashSet<String>() {{
        add("evernote.com");
        add("stage.evernote.com");
        add("sandbox.evernote.com");
        add("app.preprod.evernote.com");
        // by default, we always trust Obnevio's domains
        add("www.obnevio.com");
        add("stage-www.obnevio.com");
        add("app.obnevio.com");
        add("stage.obnevio.com");
    }});

    /**
     * Stays null until getTrustedHosts runs while an account is logged in. After that, later
     * logged-in calls return this same set without rebuilding it. Account or profile changes made
     * after that point do not show up until the field is set back to null.
     */
    public static Set<String> cachedTrustedHosts;

    /**
     * Takes two %s arguments, in order, for String.format.
     */
    public static final String SHARE_LINK = "sh/%s/%s";

    /**
     * Uses the positional %1$s twice. For example, format(SHARE_THUMB, "a", "b") yields
     * "sh/a/b/thm/note/a".
     */
    public static final String SHARE_THUMB = "sh/%1$s/%2$s/thm/note/%1$s";

    public static final String TOS_PATH = "legal/tos/";

    public static final String LEGAL_PRIVACY_POLICY_PATH = "legal-privacy/everconnection/";

    public static final String TOS_EN_URL = "https://www.obnevio.com/en/legal/tos/";

    public static final String LEGAL_PRIVACY_POLICY_EN_URL = "https://www.obnevio.com/en/legal-privacy/";

    public static final String UPGRADE_ACTION = "Checkout.action";

    public static final String MORE_QUOTA = "QuotaCheckout.action";

    public static final String REGISTRATION_ACTION = "Registration.action";

    public static final String BUSINESS_SETUP_SUCCESS = "evernote://business/tsp-setup-complete";

    public static final String BUSINESS_SETUP_MINIMAL_COMPLETE = "evernote://business/tsp-minimal-setup-complete";

    public static final String BUSINESS_SETUP_ACTION = "business/BusinessSimpleSetupStart.action";

    public static final String OAUTH = "oauth";

    public static final String PREMIUM_SKU_MAPPING = "/download/android/commerce/PremiumCommerceSku.json";

    public static final String PREMIUM_SKU_MAPPING_AMAZON = "/download/amazon/commerce/PremiumCommerceSku.json";

    public static final String TWO_FACTOR_HELP_ACTION = "TwoStepHelp.action";

    public static final String SETTINGS_ACTION = "Settings.action";

    public static final String CONTEXT_SETTINGS_ACTION = "ContextSettings.action";

    public static final String COMMERCE_CATALOG = "commerce/catalog";

    public static final String POINTS_ACTION = "Points.action";

    public static final String PRIVACY_POLICY_PATH = "legal-privacy/everconnection/";

    public static final String USAGE_SURVEY = "UsageSurvey.action";

    public static final String VERIFY_EMAIL = "EmailVerification.action";

    public static final String SUPPORT_LOGIN = "SupportLogin.action";

    public static final String CHANGE_EMAIL= "secure/ChangeEmail.action";

    public static final String CONNECTED_ACCOUNTS= "ConnectedServices.action";

    /**
     * Includes a host as well as a path, so isShareEndWithFXUrl matches only that host's fx path,
     * not any URL ending in /fx.
     */
    public static final String SHARE_END_WITH_FX = "app.obnevio.com/fx";

    /**
     * Shared by getUpgradeUrl, which adds it as a path segment, and isUpgradeUrl, which matches it
     * as a substring.
     */
    public static final String TIERED_UPGRADE_ACTION = "subscriptions";

    public static final String USER_GUIDELINES = "contact/support/kb/#!/article/89416158";

    public static final String MARKET_CHECKOUT = "market/checkout";

    public static final String ORIGIN = "evernote-android";

    public static final String MOBILE_BINDING_URL = "registration/index.html";

    public static final String PHONENUMBER_MANAGEMENT = "phonenumber-management";

    public static final String WECHAT_AUTH_VERIFY = "/third/auth/v1/verifyWechatAuth";

    public static final String CMCC_AUTH_VERIFY = "/third/auth/v1/cmpassport/verify";

    public static final String WECHAT_BINDING_STATUS = "/third/auth/v1/checkBindStatusByAuthToken";

    public static final String WECHAT_GENERATE_QRCODE = "/third/auth/v1/generateWechatQRCode";

    public static final String WECHAT_CHECK_QRCODE = "/third/auth/v1/loginStatusCheck";

    public static final String WECHAT_BIND_URL = "/third/auth/v1/bindUserByAuthToken";

    public static final String WECHAT_UNBIND_URL = "/third/auth/v1/unbindUserByAuthToken";

    public static final String MOBILE_GET_OTP = "/SendOneTimePassword.action";

    public static final String MOBILE_RESET_PASSWORD = "/ResetPasswordJSON.action";

    public static final String MOBILE_RESET_VERIFY_CAPTCHA = "/PreResetPassword.action";

    /**
     * Uses the selected bootstrap profile's marketing URL as the link base, so it returns "" while
     * no profile is selected.
     */
    public static String getDisclaimerText(String format, String termsOfUse) {
        return getDisclaimerText(format, termsOfUse, true);
    }

    /**
     * The format must consume four arguments when termsOfUse is null: terms anchor open and close,
     * then privacy anchor open and close. When termsOfUse is given, it must consume five, with
     * termsOfUse first. For example, "%sTerms%s and %sPrivacy%s" with a null termsOfUse gives two
     * complete anchors. Unused extra arguments are ignored by String.format, but too few throw
     * MissingFormatArgumentException.
     */
    public static String getDisclaimerText(String format, String termsOfUse, boolean withEvernoteURL) {
        String serviceUrl;
        if(withEvernoteURL) {
            // Without a selected profile there is no marketing URL to link to, so an empty string
            // is returned instead of a disclaimer with broken links.
            if (Login.getInstance().getSelectedBootstrapProfile() == null) {
                return "";
            }
            serviceUrl = Login.getInstance().getSelectedBootstrapProfile().getSettings().getMarketingUrl();
        } else {
            // The landing_disclaimer_url configuration value is used, and the built-in default
            // applies when the key is unset.
            serviceUrl = ConfigurationManager.getInstance().getConfig("landing_disclaimer_url","https://www.obnevio.com");
        }
        // The terms link goes through getTermsOfServiceUrl. A logged-in account that is not a
        // China profile therefore gets the fixed English page whatever serviceUrl is. The privacy
        // link is always built from serviceUrl.
        String tnc = new StringBuilder().append("<a href=\"").append(ServiceURLs.getTermsOfServiceUrl(serviceUrl)).append("\">").toString();
        String tncEnd = "</a>";
        String pp = new StringBuilder().append("<a href=\"").append(ServiceURLs.getPrivacyPolicyUrl(serviceUrl)).append("\">").toString();
        String ppEnd = "</a>";
        if (termsOfUse == null) {
            return String.format(format, new Object[]{tnc, tncEnd, pp, ppEnd});
        }
        return String.format(format, new Object[]{termsOfUse, tnc, tncEnd, pp, ppEnd});
    }

    /**
     * When logged in, the English terms of service page is returned unless the check fails.
     * */
    public static String getTermsOfServiceUrl(String serviceUrl) {
        boolean isLogin = Global.accountManager().isLoggedIn();
        if((isLogin) && !Global.accountManager().getAccount().info().isChinaProfile()){
            return TOS_EN_URL;
        }

        return new StringBuilder().append(serviceUrl).append("/").append(TOS_PATH).toString();
    }

    /**
     * Unlike getLegalPrivacyPolicyUrl, this never checks login state. The two path constants it
     * could use hold the same text.
     */
    public static String getPrivacyPolicyUrl(String serviceUrl) {
        return new StringBuilder().append(serviceUrl).append("/").append(PRIVACY_POLICY_PATH).toString();
    }

    /**
     * When logged in, the English privacy policy page is returned unless the check fails.
     * */
    public static String getLegalPrivacyPolicyUrl(String serviceUrl) {

        // Follows the same login and isChinaProfile rule as getTermsOfServiceUrl, but falls back
        // to LEGAL_PRIVACY_POLICY_PATH.
        boolean isLogin = Global.accountManager().isLoggedIn();
        if((isLogin) && !Global.accountManager().getAccount().info().isChinaProfile()){
            return LEGAL_PRIVACY_POLICY_EN_URL;
        }

        return new StringBuilder().append(serviceUrl).append("/").append(LEGAL_PRIVACY_POLICY_PATH).toString();
    }

    public static String getSignupUrl(String serviceUrl) {
        return new StringBuilder().append(serviceUrl).append("/").append(REGISTRATION_ACTION)
                .append("?code=").append(REGISTRATION_CODE).toString();
    }

    public static String getBusinessSetupUrl(String serviceUrl) {
        // The layout value is "android_tablet" or "android_phone", taken from getLayoutParam at
        // call time.
        return serviceUrl + "/" + BUSINESS_SETUP_ACTION + "?layout=" + getLayoutParam();
    }

    public static Uri getUpgradeUrl(AppAccount account) throws NullAccountInfoException {
        // Goes through Uri.Builder, so the layout value is encoded as a query parameter. Any
        // NullAccountInfoException from account.info() propagates to the caller.
        return Uri.parse(account.info().getServiceUrl()).buildUpon()
                .appendEncodedPath(TIERED_UPGRADE_ACTION).appendQueryParameter("layout", getLayoutParam()).build();
    }

    public static String getAmazonSKUMappingUrl(String serviceUrl) {
        // Plain concatenation: the constant already starts with a slash.
        return serviceUrl + PREMIUM_SKU_MAPPING_AMAZON;
    }

    public static String getGooglePlaySKUMappingUrl(String serviceUrl) {
        return serviceUrl + PREMIUM_SKU_MAPPING;
    }

    public static String getLayoutParam() {
        return TabletUtil.isTablet() ? "android_tablet" : "android_phone";
    }

    public static String getTwoFactorHelp(String serviceUrl) {
        return new StringBuilder().append(serviceUrl).append("/").append(TWO_FACTOR_HELP_ACTION).toString();
    }

    public static String getUsageSurveyUrl(String serviceUrl) {
        return new StringBuilder().append(serviceUrl).append("/").append(USAGE_SURVEY).toString();
    }

    public static String getUserGuidelinesUrl(String serviceUrl) {
        return new StringBuilder().append(serviceUrl).append("/").append(USER_GUIDELINES).toString();
    }

    public static String getChangeEmailUrl(String serviceUrl) {
        return new StringBuilder().append(serviceUrl).append("/").append(CHANGE_EMAIL).toString();
    }

    /**
     * Each SKU is mapped through BillingUtil.getWebBillingItemCode and added as a repeated sku
     * parameter. An empty array yields the bare catalog URL, and a null array throws
     * NullPointerException in the loop.
     */
    public static String getCommerceCatalogUrl(String serviceUrl, String[] skus, String authCookie) {
        Uri.Builder uriBuilder = Uri.parse(serviceUrl + "/" + COMMERCE_CATALOG).buildUpon();
        for (String sku : skus) {
            uriBuilder.appendQueryParameter("sku", BillingUtil.getWebBillingItemCode(sku));
        }
        // With an auth cookie, the result is serviceUrl/setAuthToken carrying the cookie as auth
        // and the full catalog URL, encoded, as the targetUrl parameter.
        if (authCookie != null) {
            return Uri.parse(serviceUrl).buildUpon()
                    .appendPath("setAuthToken")
                    .appendQueryParameter("auth", authCookie)
                    .appendQueryParameter("targetUrl", uriBuilder.toString())
                    .toString();
        } else {
            return uriBuilder.toString();
        }
    }

    public static String getContextSettingsUrl(String serviceUrl) {
        return new StringBuilder().append(serviceUrl).append("/").append(CONTEXT_SETTINGS_ACTION).toString();
    }

    /**
     * Returns a boxed Boolean, but the expression never yields null.
     */
    public static Boolean isPointsUrl(String url) {
        return url != null && url.contains(POINTS_ACTION);
    }

    public static String getPointsUrl(String serviceUrl) {
        return new StringBuilder().append(serviceUrl).append("/").append(POINTS_ACTION).append("?layout=embedded").toString();
    }

    /**
     * Like the other predicates, this is a case-sensitive substring test anywhere in the URL,
     * including its query string. A null URL is always false.
     */
    public static boolean isSignupUrl(String url) {
        return url != null && url.contains(REGISTRATION_ACTION);
    }

    public static boolean isUpgradeUrl(String url) {
        // The quota exclusion is needed because "QuotaCheckout.action" contains "Checkout.action".
        // Without it, a URL such as ".../QuotaCheckout.action" would count as an upgrade.
        return url != null &&
                (url.contains(UPGRADE_ACTION) || url.contains(TIERED_UPGRADE_ACTION)) &&
                !url.contains(MORE_QUOTA);
    }

    public static boolean isShareEndWithFXUrl(String url) {
        return url != null && url.contains(SHARE_END_WITH_FX);
    }

    public static boolean isSupportLogin(String url) {
        return url != null && url.contains(SUPPORT_LOGIN);
    }

    public static boolean isVerifyEmailUrl(String url) {
        return url != null && url.contains(VERIFY_EMAIL);
    }

    public static boolean isBusinessSetupUrl(String url) {
        return url != null && url.contains(BUSINESS_SETUP_ACTION);
    }

    public static boolean isMobileBindingUrl(String url) {
        return url != null && (url.contains(MOBILE_BINDING_URL) || url.contains(PHONENUMBER_MANAGEMENT));
    }

    public static boolean isBusinessSetupSuccessUrl(String url) {
        return url != null && url.contains(BUSINESS_SETUP_SUCCESS);
    }

    public static boolean isBusinessSetupMinimalCompleteUrl(String url) {
        return url != null && url.contains(BUSINESS_SETUP_MINIMAL_COMPLETE);
    }

    public static boolean isTwoFactorHelp(String url) {
        return url != null && url.contains(TWO_FACTOR_HELP_ACTION);
    }

    public static boolean isSettingsUrl(String url) {
        // The leading slash keeps ".../ContextSettings.action" from matching here, since
        // "ContextSettings.action" contains "Settings.action".
        return url != null && url.contains("/" + SETTINGS_ACTION);
    }

    public static boolean isPostItUrl(String url) {
        return url != null && url.contains("postit");
    }

    public static boolean isMarketCheckoutUrl(String url) {
        return url != null && url.contains(MARKET_CHECKOUT);
    }

    public static boolean isOauthUrl(String url) {
        // Matches "oauth" anywhere in the URL, so any host or path containing that text counts.
        return url != null && url.contains(OAUTH);
    }

    public static boolean isContextSettingsUrl(String url) {
        return url != null && url.contains("/" + CONTEXT_SETTINGS_ACTION);
    }

    public static boolean isTermsOfServiceUrl(String url) {
        // Matches both TOS_EN_URL and URLs built by getTermsOfServiceUrl, since each contains
        // "legal/tos/".
        return url != null && url.contains(TOS_PATH);
    }

    public static boolean isPrivacyUrl(String url) {
        return url != null && url.contains("/privacy");
    }

    public static boolean isUsageSurveyUrl(String url) {
        return url != null && url.contains(USAGE_SURVEY);
    }

    public static boolean isMoleskineUrl(String url) {
        return url != null && url.contains("moleskine");
    }

    public static boolean isChangeEmailUrl(String url) {
        return url != null && url.contains(CHANGE_EMAIL);
    }

    public static boolean isUserGuideLineUrl(String url) {
        return url != null && url.contains(USER_GUIDELINES);
    }

    public static Set<String> getTrustedHosts() {

        // When logged in, the cached set of trusted hosts is reused.
        if(Global.accountManager().isLoggedIn() && cachedTrustedHosts != null) {
            return cachedTrustedHosts;
        }

        // The set is copied because DEFAULT_TRUSTED_HOSTS is unmodifiable and this set is extended
        // below.
        Set<String> trustedHosts = new HashSet<>(DEFAULT_TRUSTED_HOSTS);
        // Full URLs collected here are reduced to their hosts in the parsing loop below. Using a
        // set means a URL shared by several accounts is parsed only once.
        final Set<String> trustedUrls = new HashSet<>();
        Iterator it = Global.accountManager().getAccounts().iterator();
        while (it.hasNext()) {
            AppAccountInfo appAccountInfo = ((AppAccount)it.next()).info();
            // The service host is already a bare host, so it goes straight into trustedHosts
            // without parsing.
            trustedHosts.add(appAccountInfo.getServiceHost());
            trustedUrls.add(appAccountInfo.getMarketingUrl());
            trustedUrls.add(appAccountInfo.getBootstrapServerUrl());
            trustedUrls.add(appAccountInfo.getCardscanUrl());
            trustedUrls.add(appAccountInfo.getMessageStoreUrl());
            trustedUrls.add(appAccountInfo.getNotestoreUrl());
            trustedUrls.add(appAccountInfo.getSupportUrl());
            trustedUrls.add(appAccountInfo.getWebPrefixUrl());
            trustedUrls.add(appAccountInfo.getUserWebSocketUrl());
            trustedUrls.add(appAccountInfo.getUserEvernoteEmail());
        }
        BootstrapProfile activeAndRegisteredProfile = Login.getInstance().getSelectedBootstrapProfile();
        // Both the profile and its settings are checked. When either is missing, only defaults,
        // account hosts and the fixed help URLs contribute.
        if (activeAndRegisteredProfile != null && activeAndRegisteredProfile.getSettings() != null) {
            BootstrapSettings bootstrapSettings = activeAndRegisteredProfile.getSettings();
            trustedHosts.add(bootstrapSettings.getServiceHost());
            trustedUrls.add(bootstrapSettings.getMarketingUrl());
            trustedUrls.add(bootstrapSettings.getSupportUrl());
            trustedUrls.add(bootstrapSettings.getCardscanUrl());
            trustedUrls.add(bootstrapSettings.getAccountEmailDomain());
        }
        // help center articles are trusted as well
        trustedUrls.add("https://help.evernote.com/hc/articles/209129077?layout=tight");
        trustedUrls.add("https://help.evernote.com/hc/articles/209126867?layout=tight");

        // An entry whose parsed URI has no host adds nothing. Any exception while parsing is
        // logged and that entry skipped, so one bad value does not stop the rest.
        for(String trustedUrl: trustedUrls) {
            try {
                Uri uri = Uri.parse(trustedUrl);
                if (uri.getHost() != null) {
                    trustedHosts.add(uri.getHost());
                }
            } catch (Exception e) {
                LOGGER.warn("Couldn't parse trustedUrl: " + trustedUrl);
            }
        }

        // Only logged-in results are cached. While logged out, every call rebuilds the set from
        // scratch.
        if(Global.accountManager().isLoggedIn()) {
            cachedTrustedHosts = trustedHosts;
        }

        return trustedHosts;
    }

    /**
     * Requires an exact, case-sensitive match of the whole host. A subdomain of a listed host is
     * not trusted unless it is listed itself. Each call may rebuild the set when nothing is
     * cached.
     */
    public static boolean isTrustedHost(String host) {
        final Set<String> hosts = getTrustedHosts();

        return hosts.contains(host);
    }

    public static boolean isTrustedHost(@NonNull Uri url) {
        // Uri.getHost() returns null for a URI without an authority, and that null is passed on to
        // the set lookup.
        return isTrustedHost(url.getHost());
    }
}
