/*
 * Runs a full-screen WebView that opens only URLs the app has approved, and turns some page
 * navigations into native actions. The static intent builders add each target to a shared static
 * whitelist before launching. onCreate checks the data URI, or derives one from the intent action,
 * and resets the cookie store. It then registers the JavaScript bridges and picks a loading
 * strategy by URL type: a plain load, an auth cookie followed by a load, or a setAuthToken
 * redirect, some of them after a background session lookup posted back through mHandler. The
 * WebViewClient maps special schemes and completion URLs to results, sync, new activities or
 * finish. mLock and mbIsExited keep late callbacks away from a destroyed activity, and
 * mLoadedPageAllowed gates the bridges that hand out tokens or profile data.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.InternalSKUs;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NullAccountInfoException;
import com.evernote.client.SyncService;
import com.evernote.client.UnsupportedClientChecker;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.context.ContextItemWrapper;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.RelatedContentAccess;
import com.evernote.edam.type.RelatedContentType;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.properties.ReleaseProperties;
import com.evernote.share.PromotionShareDialogFragment;
import com.evernote.share.channels.ShareChannels;
import com.evernote.share.model.ShareInfo;
import com.evernote.thrift.TException;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.AuthenticationUtil;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ActionTracker;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.LogUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.URLUtil;
import com.evernote.util.ViewUtil;
import com.evernote.util.http.UserAgentInterceptor;
import com.evernote.util.ossupport.AccountAuthenticatorResponseHelper;
import com.evernote.util.ossupport.AccountsHelper;
import com.obnevio.everconnection.R;
import com.obnevio.share.utils.ShareUtils;

import io.reactivex.functions.Action;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pin-lockable activity that is also the click listener for the save-image and share buttons
 * inside the optional share panel.
 */
public class WebActivity
extends LockableActivity
implements View.OnClickListener {
    /**
     * Matched with contains() in shouldOverrideUrlLoading. A hit finishes this screen and then
     * opens the business-setup success screen.
     */
    public static final String BUSINESS_SETUP_SUCCESS = "evernote://business/tsp-setup-complete";
    /**
     * The only dialog id onCreateDialog builds. It is shown for load errors and for failed session
     * lookups; any other id returns null.
     */
    public static final int DLG_ERROR = 2;
    /**
     * Intent extra keys. Most call sites in this class use the literal strings instead of these
     * constants, so a changed value must also be changed at every literal or the sender and reader
     * stop matching.
     */
    public static final String EXTRA_CONTEXT_ACCESS_TYPE = "EXTRA_CONTEXT_ACCESS_TYPE";
    public static final String EXTRA_CONTEXT_CLIP_URL = "EXTRA_CONTEXT_CLIP_URL";
    public static final String EXTRA_CONTEXT_CONTACT_ID = "EXTRA_CONTEXT_CONTACT_ID";
    public static final String EXTRA_CONTEXT_CONTACT_NAME = "EXTRA_CONTEXT_CONTACT_NAME";
    public static final String EXTRA_CONTEXT_CONTENT_TYPE = "EXTRA_CONTEXT_CONTENT_TYPE";
    public static final String EXTRA_CONTEXT_CUSTOM_DIMENSIONS = "EXTRA_CONTEXT_CUSTOM_DIMENSIONS";
    public static final String EXTRA_CONTEXT_DATE = "EXTRA_CONTEXT_DATE";
    public static final String EXTRA_CONTEXT_SOURCE_NAME = "EXTRA_CONTEXT_SOURCE_NAME";
    public static final String EXTRA_CONTEXT_TITLE = "EXTRA_CONTEXT_TITLE";
    public static final String EXTRA_CONTEXT_VISIBLE_URL = "EXTRA_CONTEXT_VISIBLE_URL";
    public static final String EXTRA_FIT_WEB_PAGE_TO_VIEW = "EXTRA_FIT_WEB_PAGE_TO_VIEW";
    public static final String EXTRA_FROM_AD = "EXTRA_FROM_AD";
    public static final String EXTRA_FROM_XG_PUSH = "EXTRA_FROM_XG_PUSH";
    public static final String EXTRA_ITEM_CODE = "EXTRA_ITEM_CODE";
    public static final String EXTRA_LEFT_ICON_STYLE = "EXTRA_LEFT_ICON_STYLE";
    public static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";
    public static final String EXTRA_PROMO_LABEL = "EXTRA_PROMO_LABEL";
    public static final String EXTRA_SET_COOKIE = "EXTRA_SET_COOKIE";
    public static final String EXTRA_SHOW_HEADER = "EXTRA_SHOW_HEADER";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    /**
     * Read from EXTRA_LEFT_ICON_STYLE only when the header is shown. CLOSE is the default and
     * shows a close icon that calls close(). Any other value shows a back arrow that calls
     * onBackPressed.
     */
    public static final int LEFT_ICON_STYLE_BACK = 1;
    public static final int LEFT_ICON_STYLE_CLOSE = 0;
    /**
     * Also matched with contains(), so the marker can appear anywhere in a longer URL and still
     * finish the screen.
     */
    public static final String MARKET_WEB_CHECKOUT_SUCCESS = "evernote://checkoutComplete?success=yes";
    /**
     * Request code for the notebook picker. onActivityResult sends that result to saveArticle.
     */
    public static final int REQUEST_CODE_CHOOSE_NOTEBOOK = 1;
    /**
     * Request code for the tier-upgrade confirmation screen. Its result is copied to this
     * activity's result, and the activity then finishes.
     */
    public static final int REQUEST_CODE_TIER_SUCCESS = 34215;
    /**
     * Bundle key for the whitelist copy written in onSaveInstanceState and merged back in
     * onCreate, so approvals survive a recreated process.
     */
    public static final String SI_WHITELIST_URIS = "SI_WHITELIST_URIS";
    public static final String WEB_ACTIVITY_CAN_SHARE_EXTRA = "can_share_extra";
    public static final String WEB_ACTIVITY_TITLE_EXTRA = "title_extra";
    /**
     * Static, so it applies to every instance. When true, onPageFinished copies the page title
     * into the activity title.
     */
    public static boolean mSetTitleFromPage;
    /**
     * Static label set by JSPromotionBridge.putActivityStatus and sent as the analytics action in
     * close() when the header is shown. A value set on one screen carries over to the next.
     */
    public static String promoAction;
    public static final Logger LOGGER = Logger.getLogger(WebActivity.class);
    /**
     * Shared by all instances and only ever grown here. onCreate tests a launch URI against it by
     * exact Uri equality, while isPageOriginAllowed compares hosts only.
     */
    public static Set<Uri> sWhitelistUris = new HashSet<Uri>();
    /**
     * Filled by the static initializer with one web billing item code per internal SKU, at the
     * same index. The upgrade branch matches these by substring to choose a page title.
     */
    public static final String[] UPGRADE_PLUS_PARAMS = new String[InternalSKUs.PLUS_SKUS.length];
    public static final String[] UPGRADE_PREMIUM_PARAMS = new String[InternalSKUs.PREMIUM_SKUS.length];
    /**
     * Prefix-matched by isUpgradeSuccessUrl. A hit starts the refresh-and-confirm flow in
     * upgradeSuccessCallback.
     */
    public static final String[] UPGRADE_SUCCESS_URLS = new String[]{"native://backgroundSync", "native://sync/checkout"};
    /**
     * Substring-matched by isActivationUrl. A hit starts a sync while the page keeps loading.
     */
    public static final String[] UPGRADE_ACTIVATION_URLS = new String[]{"/Activate.action", "/MultitierActivate.action"};
    public LinearLayout mActionBarCustomView;
    /**
     * Snapshot of the web view, taken just before save or share. startToShare reads it, so it must
     * be assigned first.
     */
    public Bitmap mBitmap;
    public String mClipUrl;
    public Context mContext;
    /**
     * True when the launch extras give the direct-link embedded access type. It enables the custom
     * action bar and sends every intercepted navigation to outside apps.
     */
    public boolean mDirectLinkEmbeddedView;
    public ImageView mMarketClose;
    public EvernoteTextView mMarketHeadText;
    public RelativeLayout mMarketHeadView;
    /**
     * True when the content type extra is the person-profile type. It hides Save, sets the chat
     * recipient from the contact extras and enables the message-link handling in
     * shouldOverrideUrlLoading.
     */
    public boolean mProfile;
    public ProgressBar mProgressBar;
    public ProgressDialog mProgressDialog;
    public String mPromoLable;
    public EvernoteTextView mRightView;
    /**
     * Set only by the change-email and verify-email branches of onCreate. close() uses it to pick
     * a sync or a plain finish.
     */
    public Screen mScreen;
    public View mShareLayout;
    public ViewStub mShareLayoutViewStub;
    /**
     * Set when an external-app navigation fails and cleared when it succeeds. The download
     * listener acts only while it is true.
     */
    public boolean mToDownloadAppByAds;
    public ImageView mWebBack;
    public WebView mWebView;
    public RelativeLayout mWebviewErrorContainer;
    public ImageView mWebviewErrorImage;
    /**
     * Set for the support and two-factor help pages so isPinLockable returns false and the pin pad
     * does not cover them.
     */
    public boolean mIgnorePinLock = false;
    /**
     * Set when the upgrade page is opened, then consumed once in onStop to grant a pin-lock grace
     * period.
     */
    public boolean mShouldApplyBonusGracePeriod = false;
    public final JSPromotionBridge mJSPromotionBridge = new JSPromotionBridge();
    /**
     * Guards mbIsExited and the web view teardown. WebViewClient callbacks and onDestroy then
     * never interleave on a half-destroyed view.
     */
    public final Object mLock = new Object();
    public boolean mbIsExited = false;
    public boolean mShowHeader = false;
    /**
     * Created during construction, which Android runs on the main thread, so posted runnables run
     * on the UI thread. Background lookups use it to touch views.
     */
    public Handler mHandler = new Handler();
    /**
     * Fraction from 0 to 1 already shown on the progress bar. onCreate seeds it with 0.1 so real
     * load progress is scaled into the remaining 90 percent.
     */
    public float mWebViewProgress = 0.0f;
    public AccountAuthenticatorResponseHelper mAccountAuthenticatorResponse = null;
    /**
     * Stays null unless the OAuth callback path sets it through setAccountAuthenticatorResult.
     * finish() sends it as the authenticator result, or reports cancel when it is null.
     */
    public Bundle mResultBundle = null;
    /**
     * Set only for OAuth URLs, from the auth_callback_url extra. A navigation whose scheme equals
     * it counts as OAuth success.
     */
    public String mCustomCallbackScheme = null;
    /**
     * Written on the UI thread by the page callbacks and read on the WebView's JavaScript bridge
     * thread, which is why it is volatile. It is true only while the current page's host is
     * trusted or whitelisted.
     */
    private volatile boolean mLoadedPageAllowed = false;
    /**
     * Drives the thin progress bar. It rescales WebView progress so the bar never drops below the
     * 10 percent start shown by onCreate.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient(){

        @Override
        public void onProgressChanged(WebView view, int progress) {
            try {
                LOGGER.debug("onProgressChanged()" + progress);
                super.onProgressChanged(view, progress);
                // A finished load hides the bar and resets the offset to zero, so the next
                // navigation starts from an empty bar.
                if (progress >= 100) {
                    WebActivity.this.mProgressBar.setVisibility(View.GONE);
                    WebActivity.this.mWebViewProgress = 0.0f;
                } else {
                    // Worked example: with the offset 0.1, start is 10, and a reported progress of
                    // 50 becomes 10 + 90*50/100 = 55. Integer division truncates, so the bar can
                    // lag by under one percent.
                    float initialProgress = WebActivity.this.mWebViewProgress;
                    if (initialProgress > 0.0) {
                        // continue from the initial progress instead of jumping back
                        int start = (int)(initialProgress * 100.0f);
                        progress = (int)((float)start + (100 - start) * progress / 100);
                    }
                    WebActivity.this.mProgressBar.setVisibility(View.VISIBLE);
                    WebActivity.this.mProgressBar.setProgress(progress);
                }
            }
            catch (Exception exception) {
                // Failures here are only logged, so a progress update can never take down page
                // rendering.
                LOGGER.error("onProgressChanged", exception);
            }
        }
    };

    static {
        // Turns every internal SKU into the item code the web billing page uses. The arrays stay
        // index-aligned with the SKU lists.
        for (int n = 0; n < InternalSKUs.PLUS_SKUS.length; ++n) {
            UPGRADE_PLUS_PARAMS[n] = BillingUtil.getWebBillingItemCode(InternalSKUs.PLUS_SKUS[n]);
        }
        for (int n = 0; n < InternalSKUs.PREMIUM_SKUS.length; ++n) {
            UPGRADE_PREMIUM_PARAMS[n] = BillingUtil.getWebBillingItemCode(InternalSKUs.PREMIUM_SKUS[n]);
        }
    }

    /**
     * Uri equality decides membership, so the same Uri added again leaves one entry. Entries are
     * never removed while the process lives.
     */
    public static void addUriToWhiteList(Uri uri) {
        sWhitelistUris.add(uri);
    }

    /**
     * Used only to gate the token-returning JavaScript bridges. An empty URL or one with no host,
     * such as an about: page, gives false. Otherwise the host must be a trusted service host or
     * match a whitelisted host, ignoring case and regardless of path, scheme or port.
     */
    private static boolean isPageOriginAllowed(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        if (ServiceURLs.isTrustedHost(host)) {
            return true;
        }
        for (Uri whitelisted : sWhitelistUris) {
            if (host.equalsIgnoreCase(whitelisted.getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the team-setup URL from the account's service URL and whitelists it, so onCreate
     * accepts the exact Uri and routes it to the business-setup branch.
     */
    public static Intent createIntentForTeamStarterPackSetup(AppAccount appAccount) {
        Uri uri = Uri.parse(ServiceURLs.getBusinessSetupUrl(appAccount.info().getServiceUrl()));
        WebActivity.addUriToWhiteList(uri);
        return IntentHelper.forActivity(WebActivity.class).withData(uri).get();
    }

    public static Intent createIntentForUpgrade(AppAccount account, Context context) {
        return WebActivity.createIntentForUpgrade(account, context, null);
    }

    public static Intent createIntentForUpgrade(AppAccount account, Context context, String offerCode) {
        return WebActivity.createIntentForUpgrade(account, context, null, offerCode);
    }

    /**
     * With a non-null itemCode the code is also added to the URL as a query parameter. Both codes
     * always go into extras (possibly null) for postWebPurchaseCallback. The FROM_XG_PUSH flag
     * makes onCreate use the default browser user agent plus the standard suffix. With no account
     * info, the returned intent points at the main activity instead and a log-in toast is shown.
     */
    public static Intent createIntentForUpgrade(AppAccount account, Context context, String itemCode, String offerCode) {
        Intent intent = new Intent();
        try {
            Uri uri = ServiceURLs.getUpgradeUrl(account);
            intent.setClass(context, WebActivity.class);
            if (itemCode != null) {
                uri = uri.buildUpon().appendQueryParameter("itemCode", itemCode).build();
            }
            intent.putExtra("EXTRA_ITEM_CODE", itemCode);
            intent.putExtra("EXTRA_OFFER_CODE", offerCode);
            intent.putExtra("EXTRA_FROM_XG_PUSH", true);
            LogUtil.logDebug(LOGGER, "createIntentForUpgrade url:" + uri);
            WebActivity.addUriToWhiteList(uri);
            intent.setData(uri);
        }
        catch (NullAccountInfoException nullAccountInfoException) {
            LOGGER.error("AppAccountInfo is null, can not go to web billing");
            ToastUtils.showToast(context.getString(R.string.please_log_in));
            intent.setClass(context, NavigationManager.Main.getActivityClass());
        }
        return intent;
    }

    /**
     * Every factory below adds its target to the whitelist before building the intent. Starting
     * this activity with any other URL fails onCreate's check unless the host is trusted.
     */
    public static Intent createPhoneNumberHelp(Context context, Uri uri) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        return intent;
    }

    public static Intent createTicketExchangeActivityIntent(Context context, Uri uri) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        // Back-arrow style with the header shown, so the left icon steps back through web history
        // instead of closing.
        intent.putExtra("EXTRA_SHOW_HEADER", true);
        intent.putExtra("EXTRA_LEFT_ICON_STYLE", LEFT_ICON_STYLE_BACK);
        GATracker.trackEvent("activate", "show_activate", "");
        return intent;
    }

    /**
     * Plain launch: no header, no cookie injection, and the app's own user agent.
     */
    public static Intent createWebActivityIntent(Context context, Uri uri) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        return intent;
    }

    public static Intent createWebActivityIntent(Context context, Uri uri, boolean setCookie) {
        return WebActivity.createWebActivityIntent(context, uri, setCookie, false);
    }

    /**
     * setCookie makes onCreate add the auth cookie for the account's service URL when logged in.
     * showHeader enables the in-layout title bar with its close or back icon.
     */
    public static Intent createWebActivityIntent(Context context, Uri uri, boolean setCookie, boolean showHeader) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        intent.putExtra("EXTRA_SET_COOKIE", setCookie);
        intent.putExtra("EXTRA_SHOW_HEADER", showHeader);
        return intent;
    }

    /**
     * The FROM_AD flag switches onCreate to the default WebView user agent with the standard
     * suffix instead of the app user agent.
     */
    public static Intent createWebActivityIntentFromAds(Context context, Uri uri) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("EXTRA_FROM_AD", true);
        intent.setData(uri);
        return intent;
    }

    public static Intent createWebActivityIntentFromXgPush(Context context, Uri uri) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("EXTRA_FROM_XG_PUSH", true);
        intent.setData(uri);
        return intent;
    }

    /**
     * The header is shown and the cookie forced, and the promo label is kept so close() can report
     * it with promoAction.
     */
    public static Intent createWebMarketActivityIntent(Context context, Uri uri, String promoLabel) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        intent.putExtra("EXTRA_SHOW_HEADER", true);
        intent.putExtra("EXTRA_PROMO_LABEL", promoLabel);
        intent.putExtra("EXTRA_SET_COOKIE", true);
        return intent;
    }

    public static Intent createWebMobileBindingActivityIntent(Context context, Uri uri) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        return intent;
    }

    /**
     * Back-arrow header with a fixed title from title_extra. onCreate applies that title last,
     * overriding branch titles set earlier in onCreate.
     */
    public static Intent createWorkOrderWebActivityIntent(Context context, Uri uri, String title) {
        WebActivity.addUriToWhiteList(uri);
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        intent.putExtra("EXTRA_LEFT_ICON_STYLE", LEFT_ICON_STYLE_BACK);
        intent.putExtra("EXTRA_SHOW_HEADER", true);
        intent.putExtra("title_extra", title);
        return intent;
    }

    /**
     * Substring test, so a URL passes if any activation path appears anywhere in it, including
     * inside a query. Empty or null gives false.
     */
    public static boolean isActivationUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String activationUrl : UPGRADE_ACTIVATION_URLS) {
            if (!url.contains(activationUrl)) continue;
            return true;
        }
        return false;
    }

    public static boolean isUpgradeSuccessUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String successUrl : UPGRADE_SUCCESS_URLS) {
            if (!url.startsWith(successUrl)) continue;
            return true;
        }
        return false;
    }

    @Override
    public Dialog buildDialog(int id) {
        return this.onCreateDialog(id);
    }

    /**
     * With a known screen and account info, verify-email starts an app sync and then opens
     * HomeActivity. Update-email only finishes and returns early, so the promo analytics below are
     * skipped. Every other case records analytics when the header is shown and then finishes.
     */
    public void close() {
        if (this.mScreen != null && this.getAccount().info() != null) {
            Screen screen = this.mScreen;
            if (screen == Screen.EMAIL_VERIFY) {
                SyncService.startSync(this, new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP), "EmailVerify");
            } else if (screen == Screen.EMAIL_UPDATE) {
                this.finish();
                return;
            }
            this.startActivity(new Intent(this, HomeActivity.class));
        }
        if (this.mShowHeader) {
            GATracker.trackEvent("perk_detail", promoAction, this.mPromoLable);
        }
        this.finish();
    }

    /**
     * Refreshes user and premium info on the calling thread, then finishes. If the refresh throws,
     * the error is only printed and the page stays open. It is reached from the header button and
     * from a JavaScript bridge thread.
     */
    public final void closeAndSyncUserStatus() {
        try {
            SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(this.getAccount()));
            this.finish();
        }
        catch (EDAMUserException exception) {
            exception.printStackTrace();
        }
        catch (EDAMSystemException exception) {
            exception.printStackTrace();
        }
        catch (TException exception) {
            exception.printStackTrace();
        }
        catch (EDAMNotFoundException exception) {
            exception.printStackTrace();
        }
        catch (UnsupportedClientChecker.ClientUnsupportedException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void finish() {
        if (this.mAccountAuthenticatorResponse.hasValidAccountAuthenticatorResponse()) {
            Bundle bundle = this.mResultBundle;
            if (bundle != null) {
                this.mAccountAuthenticatorResponse.onResult(bundle);
            } else {
                this.mAccountAuthenticatorResponse.onError(4, "canceled");
            }
            this.mAccountAuthenticatorResponse.destroyAccountAuthenticatorResponse();
        }
        super.finish();
    }

    @Override
    @Deprecated
    public View getCustomView() {
        // Inflated once, only for direct-link embedded views. For profiles the save button is
        // hidden, so only chat gets a listener.
        if (this.mDirectLinkEmbeddedView && this.mActionBarCustomView == null) {
            this.mActionBarCustomView = (LinearLayout)this.getLayoutInflater().inflate(R.layout.web_ab_custom_view, null);
            this.mActionBarCustomView.findViewById(R.id.chat_icon).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    WebActivity.this.handleChatAction();
                }
            });
            View view = this.mActionBarCustomView.findViewById(R.id.save_view);
            if (this.mProfile) {
                this.mActionBarCustomView.findViewById(R.id.save_view).setVisibility(View.GONE);
            } else {
                view.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        WebActivity.this.handleSaveAction();
                    }
                });
            }
        }
        return this.mActionBarCustomView;
    }

    @Override
    public int getOptionMenuResId() {
        // Returning 0 means no options-menu resource comes from this activity through the base
        // class.
        return 0;
    }

    /**
     * Builds the default chat message from the context extras: title, newline, source name, the
     * long-style date when the date extra is non-zero, newline, and the visible URL.
     */
    public final String getPretypedAnswer() {
        Intent intent = this.getIntent();
        StringBuffer buffer = new StringBuffer(1000);
        buffer.append(intent.getStringExtra("EXTRA_CONTEXT_TITLE"));
        buffer.append('\n');
        buffer.append(intent.getStringExtra("EXTRA_CONTEXT_SOURCE_NAME"));
        buffer.append(".  ");
        long date = intent.getLongExtra("EXTRA_CONTEXT_DATE", 0L);
        if (date != 0L) {
            buffer.append(DateFormat.getDateInstance(1).format(Long.valueOf(date)));
        }
        buffer.append('\n');
        buffer.append(intent.getStringExtra("EXTRA_CONTEXT_VISIBLE_URL"));
        return buffer.toString();
    }

    @Override
    public String getTitleText() {
        return this.getTitle().toString();
    }

    /**
     * For a profile with both contact name and id, one preset recipient is built. Otherwise the
     * recipient list is null and the composer starts empty. Non-profile chats get the pretyped
     * article summary.
     */
    public void handleChatAction() {
        RecipientItem[] recipients = null;
        if (this.mProfile) {
            Intent intent = this.getIntent();
            String contactName = intent.getStringExtra("EXTRA_CONTEXT_CONTACT_NAME");
            String contactId = intent.getStringExtra("EXTRA_CONTEXT_CONTACT_ID");
            if (contactName != null && contactId != null) {
                recipients = new RecipientItem[]{new RecipientItem(RecipientProviderType.Identities.getProvider(), contactName, contactId, ContactType.EVERNOTE)};
            }
        }
        Intent intent = new MessageComposerIntent.MessageComposerIntentBuilder(this).setIsNewThread(true).setRecipients(recipients).build();
        if (!this.mProfile) {
            intent.putExtra("EXTRA_PRETYPED_ANSWER", this.getPretypedAnswer());
        }
        this.logContextAnalyticsEvent("start_chat");
        this.startActivity(intent);
    }

    public void handleSaveAction() {
        this.logContextAnalyticsEvent("save");
        this.showNotebookPicker();
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return !this.mIgnorePinLock;
    }

    public boolean loadUrlWithAuth(String title, final String targetUrl, String trackingAction) {
        // Returns false and loads nothing when the auth token is empty. Otherwise the title is set
        // at once, the URL loads only after the auth cookie has been written, and the caller gets
        // true.
        if (TextUtils.isEmpty(this.getAccount().info().getAuthToken())) {
            return false;
        }
        this.setTitle(title);
        Global.cookieUtil().setAuthCookie("WebActivity.loadUrlWithAuth", this.getAccount()).subscribe(new Action(){

            @Override
            public void run() throws Exception {
                WebActivity.this.mWebView.loadUrl(targetUrl);
            }
        });
        GATracker.trackEvent("internal_android_show", trackingAction, "", 0L);
        return true;
    }

    /**
     * Analytics are sent only when the launch carried a custom-dimensions bundle. Screens opened
     * without context data report nothing.
     */
    public void logContextAnalyticsEvent(String action) {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle dimensions = intent.getBundleExtra("EXTRA_CONTEXT_CUSTOM_DIMENSIONS");
            if (dimensions != null) {
                GATracker.trackEventWithCustomDimensions("context", "embedded_view_action", action, ContextItemWrapper.getCustomDimensionMapFromBundle(dimensions, true));
            }
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        if (this.mWebView != null && this.mWebView.canGoBack()) {
            this.mWebView.goBack();
        } else {
            this.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_CHOOSE_NOTEBOOK) {
            if (requestCode == 34215) {
                this.setResult(resultCode, intent);
                this.finish();
            }
        } else {
            this.saveArticle(resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        if (this.mWebView != null && this.mWebView.canGoBack()) {
            this.mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        ShareChannels shareChannels;
        switch (view.getId()) {
            case 2131362396: {
                this.finish();
                shareChannels = null;
                break;
            }
            case R.id.dialog_save_image: {
                PermissionManager permissionManager = PermissionManager.instance();
                Permission permission = Permission.STORAGE;
                if (!permissionManager.hasPermission(permission)) {
                    PermissionManager.instance().askForPermissionAsync(permission);
                    shareChannels = null;
                    break;
                }
                this.mBitmap = ViewUtil.convertViewToBitmap(this.mWebView);
                // Saves the snapshot to the gallery under a fixed title and description.
                MediaStore.Images.Media.insertImage(this.getContentResolver(), this.mBitmap, "\u5370\u8c61\u4e2a\u4eba\u4e3b\u9875\u5361\u7247", "\u5370\u8c61\u4e2a\u4eba\u4e3b\u9875\u5361\u7247");
                ToastUtils.showToast(R.string.save_success);
                shareChannels = null;
                break;
            }
            case R.id.dialog_share_moment: {
                shareChannels = ShareChannels.MOMENTS;
                break;
            }
            case R.id.dialog_share_qq: {
                shareChannels = ShareChannels.QQ;
                break;
            }
            case R.id.dialog_share_qzone: {
                shareChannels = ShareChannels.QZONE;
                break;
            }
            case R.id.dialog_share_wechat: {
                shareChannels = ShareChannels.WECHAT;
                break;
            }
            case R.id.dialog_share_weibo: {
                shareChannels = ShareChannels.WEIBO;
                break;
            }
            default: {
                shareChannels = null;
                break;
            }
        }
        // Only the share-channel buttons get this far. They share the snapshot as an image
        // message.
        if (shareChannels == null) return;
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setMsgTypeToImg();
        this.mBitmap = ViewUtil.convertViewToBitmap(this.mWebView);
        this.startToShare(shareInfo, shareChannels);
    }

    @Override
    @TargetApi(19)
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below. The whitelist is restored before the URI check, the authenticator
        // helper is set before any early finish, and cookies are reset before the branches add
        // auth cookies.
        super.onCreate(savedInstanceState);
        ActionBarUtil.setStatusBarColor(this, this.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
        if (savedInstanceState != null) {
            // After process death the static whitelist is empty again, so the saved copy is merged
            // back in before this launch's URI is validated.
            ArrayList<Uri> savedWhitelist = savedInstanceState.getParcelableArrayList("SI_WHITELIST_URIS");
            if (savedWhitelist != null) {
                sWhitelistUris.addAll(savedWhitelist);
            }
        }
        this.mContext = this;
        View contentView = this.getLayoutInflater().inflate(R.layout.web_activity, null, false);
        Intent intent = this.getIntent();
        // 0 means the extra is absent and leaves mProfile false. The same rule applies to the
        // access type below.
        int contentType = intent.getIntExtra("EXTRA_CONTEXT_CONTENT_TYPE", 0);
        if (contentType != 0) {
            this.mProfile = RelatedContentType.findByValue(contentType) == RelatedContentType.PROFILE_PERSON;
        }
        int accessType = intent.getIntExtra("EXTRA_CONTEXT_ACCESS_TYPE", 0);
        if (accessType != 0) {
            this.mDirectLinkEmbeddedView = RelatedContentAccess.findByValue(accessType) == RelatedContentAccess.DIRECT_LINK_EMBEDDED_VIEW;
        }
        this.mClipUrl = intent.getStringExtra("EXTRA_CONTEXT_CLIP_URL");
        this.setContentView(contentView);
        this.mShowHeader = intent.getBooleanExtra("EXTRA_SHOW_HEADER", false);
        this.mPromoLable = intent.getStringExtra("EXTRA_PROMO_LABEL");
        this.mWebviewErrorContainer = (RelativeLayout)this.findViewById(R.id.web_view_error_container);
        this.mWebviewErrorImage = (ImageView)this.findViewById(R.id.web_view_error);
        // Final because the header button's click listener reads it later to choose between
        // opening the share panel and sync-and-close.
        final boolean canShare = intent.getBooleanExtra("can_share_extra", false);
        if (this.mShowHeader) {
            this.mMarketHeadView = (RelativeLayout)this.findViewById(R.id.web_activity_header);
            this.mMarketHeadView.setVisibility(View.VISIBLE);
            this.mMarketHeadText = (EvernoteTextView)this.findViewById(R.id.web_activity_title);
            this.mMarketHeadText.setText(intent.getStringExtra("title_extra"));
            this.mMarketHeadText.setTextColor(this.getResources().getColor(R.color.gray_33));
            this.mRightView = (EvernoteTextView)this.findViewById(R.id.completed);
            if (canShare) {
                // Share mode locks the screen to portrait, then inflates the share panel hidden.
                // Tapping outside its buttons hides it again.
                this.setRequestedOrientation(1);
                this.mRightView.setVisibility(View.VISIBLE);
                this.mRightView.setText(R.string.save_or_share);
                this.mShareLayoutViewStub = (ViewStub)this.findViewById(R.id.share_layout_view_stub);
                this.mShareLayout = this.mShareLayoutViewStub.inflate();
                this.mShareLayout.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        WebActivity.this.mShareLayout.setVisibility(View.GONE);
                    }
                });
                this.mShareLayout.setVisibility(View.GONE);
                int[] shareItemIds = new int[]{R.id.dialog_save_image, R.id.dialog_share_wechat, R.id.dialog_share_moment, R.id.dialog_share_weibo, R.id.dialog_share_qzone, R.id.dialog_share_qq};
                // Six buttons, the save image button and five share channels, all routed to this
                // activity's onClick.
                for (int index = 0; index < 6; index++) {
                    this.findViewById(shareItemIds[index]).setOnClickListener(this);
                }
            }
            this.mRightView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    if (canShare) {
                        WebActivity.this.mShareLayout.setVisibility(View.VISIBLE);
                        GATracker.trackEvent("YearEndSummary", "page_share", "");
                        return;
                    }
                    WebActivity.this.closeAndSyncUserStatus();
                }
            });
            this.mMarketClose = (ImageView)this.findViewById(R.id.web_activity_close);
            this.mWebBack = (ImageView)this.findViewById(R.id.web_activity_back);
            // Without the extra the style defaults to CLOSE. Only the icon for the chosen style is
            // shown and wired.
            if (intent.getIntExtra("EXTRA_LEFT_ICON_STYLE", LEFT_ICON_STYLE_CLOSE) == LEFT_ICON_STYLE_CLOSE) {
                this.mMarketClose.setVisibility(View.VISIBLE);
                this.mWebBack.setVisibility(View.GONE);
                this.mMarketClose.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        WebActivity.this.close();
                    }
                });
            } else {
                this.mMarketClose.setVisibility(View.GONE);
                this.mWebBack.setVisibility(View.VISIBLE);
                this.mWebBack.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        WebActivity.this.onBackPressed();
                    }
                });
            }
        }
        // Takes the authenticator response passed in the intent, if any. A valid one is told the
        // request is still running, so finish() later owes it a result or a cancel.
        this.mAccountAuthenticatorResponse = AccountAuthenticatorResponseHelper.getInstance();
        this.mAccountAuthenticatorResponse.createAccountAuthenticatorResponse(this.getIntent().getParcelableExtra("accountAuthenticatorResponse"));
        if (this.mAccountAuthenticatorResponse.hasValidAccountAuthenticatorResponse()) {
            this.mAccountAuthenticatorResponse.onRequestContinued();
        }
        // With no data URI, two custom actions map to built-in URLs, one of them depending on the
        // account's profile. Any other case leaves the string null, and the activity finishes
        // below.
        String uriString = this.getIntent().getDataString();
        if (TextUtils.isEmpty(uriString)) {
            String action = this.getIntent().getAction();
            AppAccountInfo accountInfo = this.getAccount().info();
            if (action != null && accountInfo != null) {
                if (action.equals("com.obnevio.everconnection.action.MOLESKINE_GETTING_STARTED")) {
                    if (accountInfo.isChinaProfile()) {
                        uriString = accountInfo.getServiceUrl() + "/getting_started/moleskine/";
                    } else {
                        uriString = "https://help.example/hc/articles/209126867?layout=tight";
                    }
                } else if (action.equals("com.obnevio.everconnection.action.MOLESKINE_ORDER_NOW")) {
                    uriString = accountInfo.getServiceUrl() + "/moleskine/";
                }
            }
        }
        if (uriString == null) {
            this.finish();
            return;
        }
        try {
            if (!uriString.contains("http")) {
                uriString = "http://" + uriString;
            }
            Uri uri = Uri.parse(uriString);
            // The launch URI must be exactly a whitelisted Uri or have a trusted host. Anything
            // else finishes here before the web view is configured.
            if (!sWhitelistUris.contains(uri) && !ServiceURLs.isTrustedHost(uri.getHost())) {
                LOGGER.error("Untrusted Host: " + uri.getHost());
                this.finish();
                return;
            }
        }
        catch (Exception exception) {
            LOGGER.error("Couldn't parse uri: " + uriString, exception);
            this.finish();
            return;
        }
        // Clears all existing cookies on every launch, so the only cookies present are the auth
        // cookies set below for this screen.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        // Two-factor help takes its auth value from the URL's own auth query parameter and sets it
        // for the URL's scheme and host, then syncs the cookie store at once.
        if (ServiceURLs.isTwoFactorHelp(uriString)) {
            Uri uri = Uri.parse(uriString);
            cookieManager.setCookie(uri.getScheme() + "://" + uri.getHost(), "auth=" + uri.getQueryParameter("auth"));
            CookieSyncManager.getInstance().sync();
        } else if (ServiceURLs.isShareEndWithFXUrl(uriString) || this.getIntent().getBooleanExtra("EXTRA_SET_COOKIE", false)) {
            cookieManager.setAcceptCookie(true);
            if (this.getAccount().isLoggedIn()) {
                cookieManager.setCookie(this.getAccount().info().getServiceUrl(), "auth=" + this.getAccount().info().getAuthToken());
            }
        }
        this.mWebView = (WebView)this.findViewById(R.id.web_view);
        this.mProgressBar = (ProgressBar)this.findViewById(R.id.load_progress);
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setDomStorageEnabled(true);
        this.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // These names become global JavaScript objects on every page this view loads. The token
        // bridges check mLoadedPageAllowed themselves.
        this.mWebView.addJavascriptInterface(this.mJSPromotionBridge, "PromotionBridge");
        this.mWebView.addJavascriptInterface(new JSMobileBindingBridge(), "BindPhoneNumberBridge");
        JSPersonalInfoBridge personalInfoBridge = new JSPersonalInfoBridge();
        personalInfoBridge.mOwner = this;
        this.mWebView.addJavascriptInterface(personalInfoBridge, "PersonalInfoBridge");
        this.mWebView.addJavascriptInterface(new JSOperateTitleBarBridge(), "OperateTitleBarBridge");
        this.mWebView.addJavascriptInterface(new CommonNativeActionHandler(), "commonNativeActionHandler");
        this.mWebView.addJavascriptInterface(new InviteOperationBridge(), "ETInviteOperation");
        this.mWebView.addJavascriptInterface(new OpenGuideDownloadPage(), "ETOpenGuideDownloadPage");
        // -1 is the WebSettings default cache mode, so normal HTTP caching rules apply.
        this.mWebView.getSettings().setCacheMode(-1);
        this.mWebView.evaluateJavascript("enable();", null);
        // App-launched pages get the app's own user agent. Ad and push launches get the stock
        // WebView agent with only the standard suffix added.
        if (!intent.getBooleanExtra("EXTRA_FROM_AD", false) && !intent.getBooleanExtra("EXTRA_FROM_XG_PUSH", false)) {
            this.mWebView.getSettings().setUserAgentString(UserAgentInterceptor.getUserAgentString());
        } else {
            this.mWebView.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(this).concat(UserAgentInterceptor.getStandardUserAgentSuffixString()));
        }
        // Fits wide pages to the screen and enables pinch zoom.
        if (intent.getBooleanExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", false)) {
            WebSettings settings = this.mWebView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
        }
        // Remote web debugging is enabled only on non-public builds running KitKat or later.
        if (SystemUtils.isKitKatOrGreater() && !Evernote.isPublicBuild()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        Logger logger = LOGGER;
        // the query may carry an auth token, so it is left out of the log
        logger.info("uriString=" + Uri.parse(uriString).buildUpon().clearQuery().build());
        this.mWebView.setWebViewClient(new RenderAwareWebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The origin check runs again at page finish, because redirects can change the
                // final URL. Bridges read the newest value.
                WebActivity.this.mLoadedPageAllowed = WebActivity.isPageOriginAllowed(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebActivity.this.mLoadedPageAllowed = WebActivity.isPageOriginAllowed(url);
                // Checked under mLock, so a load that ends after onDestroy does not touch the
                // released progress bar.
                synchronized (WebActivity.this.mLock) {
                    if (!WebActivity.this.mbIsExited) {
                        WebActivity.this.mProgressBar.setVisibility(View.GONE);
                    }
                }
                if (WebActivity.mSetTitleFromPage) {
                    WebView webView = WebActivity.this.mWebView;
                    if (webView != null) {
                        WebActivity.this.setTitle(webView.getTitle());
                    }
                }
                if (WebActivity.this.mShowHeader) {
                    WebView webView = WebActivity.this.mWebView;
                    if (webView != null && !TextUtil.isEmpty(webView.getTitle())) {
                        WebActivity webActivity = WebActivity.this;
                        webActivity.setMarketTitle(webActivity.mWebView.getTitle());
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                RenderAwareWebViewClient.LOGGER.error("WebActivity:onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
                synchronized (WebActivity.this.mLock) {
                    if (!WebActivity.this.mbIsExited) {
                        // A load error on the two-factor help URL is treated as an expired
                        // session. The caller gets OK with AUTH_EXPIRED, and this screen finishes.
                        if (ServiceURLs.isTwoFactorHelp(failingUrl)) {
                            GATracker.trackEvent("internal_android_show", "TwoFactorHelpSuccess", "", 0L);
                            Intent result = new Intent();
                            result.putExtra("AUTH_EXPIRED", true);
                            WebActivity.this.setResult(Activity.RESULT_OK, result);
                            WebActivity.this.finish();
                            return;
                        }
                        // Any other load error shows the error image and the load-error dialog.
                        // Closing that dialog finishes the activity.
                        WebActivity.this.mWebviewErrorContainer.setVisibility(View.VISIBLE);
                        WebActivity.this.mWebviewErrorImage.setVisibility(View.VISIBLE);
                        WebActivity.this.mProgressBar.setVisibility(View.GONE);
                        WebActivity.this.betterShowDialog(DLG_ERROR);
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger clientLogger = RenderAwareWebViewClient.LOGGER;
                clientLogger.info("shouldOverrideUrlLoading()::url=" + url);
                Uri uri = Uri.parse(url);
                // Checked first and by substring, so a close marker anywhere in the URL closes the
                // screen, even inside another scheme.
                if (url.contains("native://close")) {
                    clientLogger.info("shouldOverrideUrlLoading()::native close");
                    WebActivity.this.close();
                    return true;
                }
                // Supported deep links never load in the page. The intent is started when it can
                // be built and only logged otherwise; both cases return true.
                if (EngineUrlHelper.isSupportedDeepLink(url)) {
                    Intent deepLinkIntent = EngineUrlHelper.getIntentForDeepLink(WebActivity.this.getAccount(), WebActivity.this.mContext, url);
                    if (deepLinkIntent != null) {
                        WebActivity.this.startActivity(deepLinkIntent);
                    } else {
                        clientLogger.error("shouldOverrideUrlLoading - deep link branch returned a null intent");
                    }
                    return true;
                }
                // Payment-app URL prefixes skip all handling below and go to the external-app
                // launch at the end of this method.
                if (!url.startsWith("alipays:") && !url.startsWith("alipay") && !url.startsWith("weixin:")) {
                    // Reaching this page means the web purchase is complete, so the post-purchase
                    // flow starts and the page is not loaded.
                    if (url.contains("MobileBrowserSupportAlert.action")) {
                        WebActivity.this.postWebPurchaseCallback();
                        return true;
                    }
                    // A URL in the OAuth callback scheme saves its full text as the authenticator
                    // result before finish(). finish() then reports it as success.
                    if (uri != null && WebActivity.this.mCustomCallbackScheme != null && uri.getScheme().equals(WebActivity.this.mCustomCallbackScheme)) {
                        clientLogger.info("shouldOverrideUrlLoading()::oauth success");
                        GATracker.trackEvent("internal_android_show", "OAuthSuccess", "", 0L);
                        WebActivity.this.setResult(Activity.RESULT_OK);
                        Bundle bundle = new Bundle();
                        bundle.putString("auth_result_url", uri.toString());
                        WebActivity.this.setAccountAuthenticatorResult(bundle);
                        WebActivity.this.finish();
                    } else if (AuthenticationUtil.isWebPasswordResetSuccessResultLink(url)) {
                        clientLogger.info("shouldOverrideUrlLoading()::web password reset success");
                        GATracker.trackEvent("internal_android_show", "WebPasswordResetSuccess", "", 0L);
                        SystemService.notificationManager(WebActivity.this.getApplicationContext()).cancel(14);
                        WebActivity.this.setResult(Activity.RESULT_OK);
                        WebActivity.this.finish();
                    } else if (ServiceURLs.isTwoFactorHelp(url)) {
                        clientLogger.info("shouldOverrideUrlLoading()::2 factor help");
                        if (url.contains("complete")) {
                            GATracker.trackEvent("internal_android_show", "TwoFactorHelpSuccess", "", 0L);
                            String hint = uri.getQueryParameter("hint");
                            WebActivity.this.setResult(Activity.RESULT_OK);
                            WebActivity.this.finish();
                            if (!TextUtils.isEmpty(hint)) {
                                ToastUtils.showToast(WebActivity.this.getString(R.string.new_code_sent, hint), Toast.LENGTH_LONG);
                            }
                        }
                    } else {
                        // Upgrade-success URLs are consumed and never loaded. The refresh and
                        // confirmation run asynchronously.
                        if (WebActivity.isUpgradeSuccessUrl(url)) {
                            clientLogger.info("shouldOverrideUrlLoading()::upgrade success");
                            WebActivity.this.upgradeSuccessCallback(url);
                            return true;
                        }
                        if ("native".equals(uri.getScheme())) {
                            clientLogger.info("shouldOverrideUrlLoading()::is native");
                            if (uri.getPathSegments().size() >= 1) {
                                Pref.ATTEMPTED_USERNAME.setValue(uri.getPathSegments().get(0));
                                clientLogger.info("Name=" + uri.getPathSegments().get(0));
                                WebActivity.this.setResult(Activity.RESULT_OK);
                                WebActivity.this.finish();
                                return true;
                            }
                        } else if (url.contains("phonenumberhelp")) {
                            WebActivity webActivity = WebActivity.this;
                            webActivity.startActivity(WebActivity.createPhoneNumberHelp(webActivity, Uri.parse("https://support-cn.example/hc/articles/71794")));
                        } else if (WebActivity.isActivationUrl(url)) {
                            clientLogger.info("shouldOverrideUrlLoading()::Upgrade to premium successful via web");
                            SyncService.startSync(Evernote.getEvernoteApplicationContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "Upgrade to premium(2)," + this.getClass().getName());
                        } else if (!TextUtils.isEmpty(url) && url.contains("evernote://checkoutComplete?success=yes")) {
                            clientLogger.info("shouldOverrideUrlLoading()::web checkout success");
                            WebActivity.this.finish();
                        } else if (!TextUtils.isEmpty(url) && url.contains("evernote://business/tsp-setup-complete")) {
                            clientLogger.info("shouldOverrideUrlLoading()::biz setup success");
                            WebActivity.this.finish();
                            BillingUtil.startActivityOnBusinessSetupSuccess(WebActivity.this);
                        } else {
                            // Minimal business setup completion marks the account as set up and
                            // syncs without loading the URL.
                            if (ServiceURLs.isBusinessSetupMinimalCompleteUrl(url)) {
                                LogUtil.logDebug(clientLogger, "shouldOverrideUrlLoading()::BusinessMinimalSetupComplete, start sync");
                                WebActivity.this.getAccount().info().setTeamStarterPackSetupCompleted();
                                SyncService.startSync(Evernote.getEvernoteApplicationContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "business setup completed " + WebActivity.class.getName());
                                return true;
                            }
                            if (WebActivity.this.mProfile) {
                                LogUtil.logDebug(clientLogger, "shouldOverrideUrlLoading()::mProfile true");
                                List<String> pathSegments = uri.getPathSegments();
                                String scheme = uri.getScheme();
                                if ("evernote".equals(scheme) && pathSegments.size() == 3 && "msg".equals(pathSegments.get(0)) && "send".equals(pathSegments.get(1))) {
                                    try {
                                        JSONArray recipientsJson = new JSONArray(pathSegments.get(2));
                                        ArrayList<RecipientItem> recipients = new ArrayList<RecipientItem>();
                                        if (recipientsJson.length() > 0) {
                                            JSONObject recipientJson = (JSONObject)recipientsJson.get(0);
                                            recipients.add(new RecipientItem(RecipientProviderType.Identities.getProvider(), recipientJson.getString("name").replace('+', ' '), recipientJson.getString("id"), ContactType.findByValue(recipientJson.getInt("type"))));
                                            Intent composerIntent = new MessageComposerIntent.MessageComposerIntentBuilder(WebActivity.this).setIsNewThread(true).setRecipients(recipients.toArray(new RecipientItem[recipients.size()])).build();
                                            WebActivity.this.startActivity(composerIntent);
                                            return true;
                                        }
                                    }
                                    catch (Exception exception) {
                                        RenderAwareWebViewClient.LOGGER.debug("Exception while create Recipients list: ", exception);
                                    }
                                } else if ("mailto".equals(scheme) || "tel".equals(scheme) || "sms".equals(scheme)) {
                                    LogUtil.logDebug(clientLogger, "shouldOverrideUrlLoading()::mailto/tel/sms encountered");
                                    try {
                                        Intent viewIntent = Intent.parseUri(url, 0);
                                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        WebActivity.this.startActivity(viewIntent);
                                        return true;
                                    }
                                    catch (URISyntaxException exception) {
                                        RenderAwareWebViewClient.LOGGER.debug("Exception on start activity fo url=" + url, exception);
                                    }
                                }
                            } else if (WebActivity.this.mDirectLinkEmbeddedView) {
                                LogUtil.logDebug(clientLogger, "shouldOverrideUrlLoading()::mDirectLinkEmbeddedView true");
                                try {
                                    Intent viewIntent = Intent.parseUri(url, 0);
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    WebActivity.this.logContextAnalyticsEvent("open_in_browser");
                                    WebActivity.this.startActivity(viewIntent);
                                    return true;
                                }
                                catch (URISyntaxException exception) {
                                    RenderAwareWebViewClient.LOGGER.debug("Exception on start activity fo url=" + url, exception);
                                }
                            } else if (!url.startsWith("http")) {
                                try {
                                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    WebActivity.this.startActivityForResultUnsafely(viewIntent, -1);
                                    WebActivity.this.mToDownloadAppByAds = false;
                                }
                                catch (Exception exception) {
                                    exception.printStackTrace();
                                    WebActivity.this.mToDownloadAppByAds = true;
                                }
                                return true;
                            }
                        }
                    }
                    // A URL reaching here loads normally in the web view. Support-login pages are
                    // also recorded as a page view.
                    if (ServiceURLs.isSupportLogin(url)) {
                        GATracker.trackPageView("/supportTicketSubmission");
                    }
                    return false;
                }
                clientLogger.info("shouldOverrideUrlLoading()::alipay and wxpay native prior");
                try {
                    Intent payIntent = new Intent();
                    payIntent.setAction("android.intent.action.VIEW");
                    payIntent.setData(Uri.parse(url));
                    // Clears all intent flags so the payment app starts in this task. If no app
                    // handles it, a toast is shown and false lets the web view try the URL itself.
                    payIntent.setFlags(0);
                    WebActivity.this.startActivity(payIntent);
                    return true;
                }
                catch (Exception exception) {
                    ToastUtils.makeToast(R.string.alipay_not_installed, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        });
        this.mWebView.setDownloadListener(new DownloadListener(){

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Downloads are ignored unless an earlier external-app launch failed. In that case
                // the download URL opens as a browsable VIEW intent.
                if (WebActivity.this.mToDownloadAppByAds) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    viewIntent.addCategory("android.intent.category.BROWSABLE");
                    viewIntent.setData(uri);
                    WebActivity.this.startActivity(viewIntent);
                }
            }
        });
        this.mWebView.setWebChromeClient(this.mWebChromeClient);
        // Shows the bar at 10 percent at once. The chrome client then scales real progress from
        // this offset.
        this.mWebViewProgress = 0.1f;
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.mProgressBar.setProgress((int)(this.mWebViewProgress * 100.0f));
        // The first matching branch wins, so specific URL tests must stay ahead of the broad
        // profile, direct-link and whitelist checks. Unmatched URLs finish the activity.
        if (AuthenticationUtil.isWebPasswordResetLink(uriString)) {
            this.setTitle(this.getString(R.string.forgot_password_submit));
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "WebPasswordReset", "", 0L);
        } else if (ServiceURLs.isSignupUrl(uriString)) {
            this.setTitle(this.getString(R.string.create_account));
            String accountName = AccountsHelper.getInstance().getAccountName("com.google");
            if (!TextUtils.isEmpty(accountName)) {
                // Joins with "&", which assumes the signup URL already has a query string. The
                // account name is URL-encoded.
                uriString = uriString + "&email=" + Uri.encode(accountName);
            }
            logger.info("uriString=" + uriString);
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "WebRegistration", "", 0L);
        } else if (ServiceURLs.isTermsOfServiceUrl(uriString)) {
            this.setTitle(this.getString(R.string.terms_of_service));
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "TermsOfService", "", 0L);
            GATracker.trackPageView("/termsOfService");
        } else if (this.getAccount().info() != null && (this.getAccount().info().isChinaProfile() && this.getAccount().info().getSupportUrl() != null && uriString.startsWith(this.getAccount().info().getSupportUrl()) || uriString.contains("https://help.example/hc/?layout=inapp"))) {
            this.setTitle(this.getString(R.string.help_and_learning_title));
            // A random rnd parameter makes every open a new URL, so cached copies are not reused.
            // The load waits for the auth cookie.
            this.setAuthCookieAndLoad(uriString + "&rnd=" + Math.random());
            GATracker.trackEvent("internal_android_show", "WebCustomerSupport", "", 0L);
        } else if (ServiceURLs.isUpgradeUrl(uriString)) {
            final String finalUriString = uriString;
            // The session lookup runs off the UI thread. Results come back through mHandler, and
            // the isFinishing check drops them if the screen is already closing.
            new Thread(new Runnable(){

                @Override
                public void run() {
                    // A logged-out user gets the raw upgrade URL, without auth or extra
                    // parameters, so the site can ask them to log in.
                    if (!WebActivity.this.getAccount().isLoggedIn()) {
                        WebActivity.this.mHandler.post(new Runnable(){

                            @Override
                            public void run() {
                                LOGGER.info("User not logged in, login before upgrade");
                                WebActivity.this.mWebView.loadUrl(finalUriString);
                            }
                        });
                        return;
                    }
                    // Starts as an error, so an empty token and a thrown lookup both end in the
                    // error dialog.
                    boolean error = true;
                    try {
                        error = TextUtils.isEmpty(EvernoteService.getSession(WebActivity.this, WebActivity.this.getAccount().info()).getAuthenticationToken());
                    }
                    catch (Exception exception) {
                        // a failed session lookup counts as an authentication error
                    }
                    final boolean authError = error;
                    WebActivity.this.mHandler.post(new Runnable(){

                        @Override
                        public void run() {
                            if (WebActivity.this.isFinishing()) {
                                return;
                            }
                            if (!authError) {
                                String title = "";
                                // The premium scan runs after the plus scan, so a URL that
                                // contains codes from both lists gets the premium title.
                                for (String plusParam : WebActivity.UPGRADE_PLUS_PARAMS) {
                                    if (finalUriString.contains(plusParam)) {
                                        title = WebActivity.this.getResources().getString(R.string.upgrade_to_plus_title);
                                        break;
                                    }
                                }
                                for (String premiumParam : WebActivity.UPGRADE_PREMIUM_PARAMS) {
                                    if (finalUriString.contains(premiumParam)) {
                                        title = WebActivity.this.getResources().getString(R.string.upgrade_to_premium_title);
                                        break;
                                    }
                                }
                                // Adds an origin marker, the tracked upgrade entry point when one
                                // exists, and the layout parameter. loadUrlWithAuth then sets the
                                // title, which replaces any title_extra applied at the end of
                                // onCreate.
                                Uri.Builder builder = Uri.parse(finalUriString).buildUpon().appendQueryParameter("origin", Uri.encode("evernote-android"));
                                String entryPoint = ActionTracker.getEntryPoint(WebActivity.this, "action.tracker.upgrade_to_premium");
                                if (entryPoint != null) {
                                    builder.appendQueryParameter("offer", entryPoint);
                                }
                                builder.appendQueryParameter("layout", ServiceURLs.getLayoutParam());
                                WebActivity.this.loadUrlWithAuth(title, builder.toString(), "WebUpgrade");
                                return;
                            }
                            LOGGER.error("WebActivity: authentication error");
                            WebActivity.this.betterShowDialog(DLG_ERROR);
                        }
                    });
                }
            }).start();
            // onStop later grants the purchase grace period, so coming back from the upgrade flow
            // does not ask for the pin at once.
            this.mShouldApplyBonusGracePeriod = true;
            GATracker.trackEvent("internal_android_show", "WebUpgrade", "", 0L);
        } else if (ServiceURLs.isSettingsUrl(uriString)) {
            this.setTitle(this.getString(R.string.pref_status_manage_subscription));
            new Thread(new Runnable(){

                @Override
                public void run() {
                    boolean error = true;
                    String authToken = null;
                    try {
                        // The error flag clears only after the token call returns, so any
                        // exception keeps it set and shows the error dialog.
                        authToken = EvernoteService.getSession(WebActivity.this, WebActivity.this.getAccount().info()).getAuthenticationToken();
                        error = false;
                    }
                    catch (Exception exception) {
                        // reported as an authentication error below
                    }
                    final boolean authError = error;
                    final String auth = authToken;
                    WebActivity.this.mHandler.post(new Runnable(){

                        @Override
                        public void run() {
                            if (WebActivity.this.isFinishing()) {
                                return;
                            }
                            if (authError) {
                                LOGGER.error("WebActivity:authentcation error-2");
                                WebActivity.this.betterShowDialog(DLG_ERROR);
                            } else {
                                // The encoded token goes to setAuthToken, which then redirects to
                                // the settings page, so the web session starts already logged in.
                                String settingsUrl = WebActivity.this.getAccount().info().getServiceUrl() + "/setAuthToken?auth=" + Uri.encode(auth) + "&redirect=" + Uri.encode("/Settings.action");
                                LOGGER.info("Manage subscriptions::newuriString");
                                WebActivity.this.mWebView.loadUrl(settingsUrl);
                            }
                        }
                    });
                }
            }).start();
            GATracker.trackEvent("internal_android_show", "WebManageSubscriptions", "", 0L);
        } else if (uriString.equals("https://help.example/hc/articles/209126867?layout=tight")) {
            this.setTitle(this.getString(R.string.moleskine_guide));
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "Moleskine", "", 0L);
        } else if (uriString.equals("https://help.example/hc/articles/209129077?layout=tight")) {
            this.setTitle(this.getString(R.string.post_it_guide));
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "Moleskine", "", 0L);
        } else if (ServiceURLs.isMoleskineUrl(uriString)) {
            this.setTitle(this.getString(R.string.moleskine));
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "Moleskine", "", 0L);
        } else if (ServiceURLs.isPostItUrl(uriString)) {
            this.setTitle(this.getString(R.string.post_it));
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "PostIt", "", 0L);
        } else if (ServiceURLs.isPrivacyUrl(uriString)) {
            this.setTitle(this.getString(R.string.privacy_policy));
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "Privacy_Policy", "", 0L);
            GATracker.trackPageView("/privacyPolicy");
        } else if (uriString.contains("/contact/support/")) {
            this.setTitle(this.getString(R.string.customer_support_title));
            // The support page skips the pin lock and gets a random parameter, so a cached copy is
            // not reused.
            this.mIgnorePinLock = true;
            this.mWebView.loadUrl(uriString + "?rnd=" + Math.random());
            GATracker.trackEvent("internal_android_show", "WebCustomerSupport", "", 0L);
        } else if (ServiceURLs.isTwoFactorHelp(uriString)) {
            this.setTitle(this.getString(R.string.two_factor_help_title));
            // When the pin pad is already locked, the help page opens without asking for it again.
            if (PinLockHelper.isPinPadLocked(this)) {
                this.mIgnorePinLock = true;
            }
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "TwoFactorHelp", "", 0L);
        } else if (ServiceURLs.isOauthUrl(uriString)) {
            this.setTitle(this.getString(R.string.oauth_access));
            this.mWebView.loadUrl(uriString);
            GATracker.trackEvent("internal_android_show", "Oauth", "", 0L);
            // Stored after the load starts. shouldOverrideUrlLoading compares later navigation
            // schemes against it.
            this.mCustomCallbackScheme = intent.getStringExtra("auth_callback_url");
        } else if (ServiceURLs.isPointsUrl(uriString)) {
            this.setTitle(this.getString(R.string.manage_points));
            GATracker.trackEvent("internal_android_show", "points", "", 0L);
            new Thread(new Runnable(){

                @Override
                public void run() {
                    boolean error = true;
                    String authToken = null;
                    try {
                        authToken = EvernoteService.getSession(WebActivity.this, WebActivity.this.getAccount().info()).getAuthenticationToken();
                        error = false;
                    }
                    catch (Exception exception) {
                        // reported as an authentication error below
                    }
                    final boolean authError = error;
                    final String auth = authToken;
                    WebActivity.this.mHandler.post(new Runnable(){

                        @Override
                        public void run() {
                            if (WebActivity.this.isFinishing()) {
                                return;
                            }
                            if (authError) {
                                LOGGER.error("WebActivity: authentication error");
                                WebActivity.this.betterShowDialog(DLG_ERROR);
                            } else {
                                String serviceUrl = WebActivity.this.getAccount().info().getServiceUrl();
                                // Builds the setAuthToken URL with the token encoded, redirecting
                                // to the points page in embedded layout.
                                String redirect = "/" + Uri.encode("Points.action") + "?layout=embedded";
                                String pointsUrl = serviceUrl + "/setAuthToken?auth=" + Uri.encode(auth) + "&redirect=" + redirect;
                                LOGGER.info("Viewing Points");
                                WebActivity.this.mWebView.loadUrl(pointsUrl);
                            }
                        }
                    });
                }
            }).start();
        } else if (ServiceURLs.isChangeEmailUrl(uriString)) {
            // Marks the screen so close() only finishes. Logged-in users go through setAuthToken
            // with the encoded change-email page as the redirect; logged-out users load the raw
            // URL.
            this.mScreen = Screen.EMAIL_UPDATE;
            this.setTitle(this.getString(R.string.update_email_title));
            String redirect = "/" + Uri.encode("secure/ChangeEmail.action?layout=android&embed=true");
            String targetUrl = this.getAccount().isLoggedIn() ? this.getAccount().info().getServiceUrl() + "/setAuthToken?auth=" + Uri.encode(this.getAccount().info().getAuthToken()) + "&layout=android&embed=true&redirect=" + redirect : uriString;
            logger.info("Updating Email");
            this.mWebView.loadUrl(targetUrl);
        } else if (ServiceURLs.isVerifyEmailUrl(uriString)) {
            this.mScreen = Screen.EMAIL_VERIFY;
            GATracker.trackPageView("/emailVerifyLink");
            this.setTitle(this.getString(R.string.verify_email_title));
            // Keeps the launch URL's encoded query, such as a verification key, inside the encoded
            // redirect. close() for this screen syncs and opens HomeActivity.
            String redirect = "/" + Uri.encode("EmailVerification.action?layout=android&embed=true&" + Uri.parse(uriString).getEncodedQuery());
            String targetUrl = this.getAccount().isLoggedIn() ? this.getAccount().info().getServiceUrl() + "/setAuthToken?auth=" + Uri.encode(this.getAccount().info().getAuthToken()) + "&layout=android&embed=true&redirect=" + redirect : uriString;
            logger.info("Verifying Email");
            this.mWebView.loadUrl(targetUrl);
        } else if (ServiceURLs.isMarketCheckoutUrl(uriString)) {
            // When logged out, nothing loads and the screen stays blank. When logged in, the
            // checkout URL is passed as targetUrl to setAuthToken.
            if (this.getAccount().isLoggedIn()) {
                this.setTitle(this.getString(R.string.checkout));
                String targetUrl = Uri.parse(this.getAccount().info().getServiceUrl()).buildUpon().appendPath("setAuthToken").appendQueryParameter("auth", this.getAccount().info().getAuthToken()).appendQueryParameter("targetUrl", uriString).toString();
                this.mWebView.loadUrl(targetUrl);
                GATracker.trackEvent("internal_android_show", "MarketWebCheckout", "", 0L);
            }
        } else if (ServiceURLs.isContextSettingsUrl(uriString)) {
            if (this.getAccount().isLoggedIn()) {
                this.setTitle("");
                // Appends "?layout=android" to the target before it is passed, URL-encoded, as
                // setAuthToken's targetUrl.
                String targetUrl = Uri.parse(this.getAccount().info().getServiceUrl()).buildUpon().appendPath("setAuthToken").appendQueryParameter("auth", this.getAccount().info().getAuthToken()).appendQueryParameter("targetUrl", uriString + "?layout=android").toString();
                this.mWebView.loadUrl(targetUrl);
                GATracker.trackEvent("internal_android_show", "ContextSettings", "", 0L);
            }
        } else if (ServiceURLs.isBusinessSetupUrl(uriString)) {
            // The setup-started mark is set only when loadUrlWithAuth succeeded, that is, when an
            // auth token exists.
            if (this.loadUrlWithAuth(this.getString(R.string.team_starter_pack_setup_title), uriString, "BusinessSimpleSetupStart")) {
                this.getAccount().info().setTeamStarterPackSetupStarted();
            }
        } else if (ServiceURLs.isUserGuideLineUrl(uriString)) {
            this.setTitle(R.string.user_guidelines);
            this.mWebView.loadUrl(uriString);
        } else if (ServiceURLs.isUsageSurveyUrl(uriString)) {
            // The usage survey loads only after the auth cookie has been written.
            this.setAuthCookieAndLoad(uriString);
        } else if (this.mProfile) {
            if (this.getAccount().isLoggedIn()) {
                this.setTitle("");
                // Appends "&layout=android", which assumes the profile URL already has a query.
                // When logged out, nothing loads.
                String targetUrl = Uri.parse(this.getAccount().info().getServiceUrl()).buildUpon().appendPath("setAuthToken").appendQueryParameter("auth", this.getAccount().info().getAuthToken()).appendQueryParameter("targetUrl", uriString + "&layout=android").toString();
                this.mWebView.loadUrl(targetUrl);
                GATracker.trackEvent("internal_android_show", "ShowPersonProfile", "", 0L);
            }
        } else if (this.mDirectLinkEmbeddedView) {
            if (this.getAccount().isLoggedIn()) {
                this.setTitle("");
                this.mWebView.loadUrl(uriString);
                GATracker.trackEvent("internal_android_show", "ShowDirectLinkEmbeddedView", "", 0L);
            }
        } else if (ServiceURLs.isMobileBindingUrl(uriString)) {
            // The auth cookie is set for the service URL, not the binding URL, and synced before
            // loading. Without a token the page loads without it.
            if (!TextUtils.isEmpty(this.getAccount().info().getAuthToken())) {
                cookieManager.setCookie(this.getAccount().info().getServiceUrl(), "auth=" + this.getAccount().info().getAuthToken());
                CookieSyncManager.getInstance().sync();
            }
            this.mWebView.loadUrl(uriString);
        } else if (sWhitelistUris.contains(Uri.parse(uriString))) {
            // A whitelisted URL gets the auth cookie only when its host is trusted, so other
            // whitelisted hosts never receive the token.
            if (!TextUtils.isEmpty(this.getAccount().info().getAuthToken()) && ServiceURLs.isTrustedHost(Uri.parse(uriString).getHost())) {
                cookieManager.setCookie(uriString, "auth=" + this.getAccount().info().getAuthToken());
                CookieSyncManager.getInstance().sync();
            }
            this.setTitle(this.getString(R.string.security_update_faqs));
            this.mWebView.loadUrl(uriString);
        } else {
            // Reaching here means the URI passed validation but matched no branch. It is recorded
            // and the screen closes.
            GATracker.trackEvent("internal_android_show", "UnknownWebUri", uriString, 0L);
            logger.warn("Tried to open unsupported url " + uriString);
            logger.warn("To get the url auto-white-listed use createWebActivityIntent to launch WebActivity");
            this.finish();
        }
        try {
            // Applied after every branch, so a non-empty title extra overrides the titles set
            // above. Titles set later by async loads can still replace it.
            if (intent.hasExtra("title_extra")) {
                String title = intent.getStringExtra("title_extra");
                if (!TextUtils.isEmpty(title)) {
                    this.setTitle(title);
                }
            }
        }
        catch (Exception exception) {
            LOGGER.error("onCreate - exception thrown setting custom title: ", exception);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id != DLG_ERROR) {
            return null;
        }
        // The message depends on network state when the dialog is built. Both OK and cancel remove
        // the dialog and finish the activity.
        return new AlertDialog.Builder(this).setTitle(R.string.page_load_error).setMessage(Utils.isNetworkUnreachable(this) ? R.string.network_is_unreachable : R.string.page_load_error_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                WebActivity.this.betterRemoveDialog(DLG_ERROR);
                WebActivity.this.finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                WebActivity.this.betterRemoveDialog(DLG_ERROR);
                WebActivity.this.finish();
            }
        }).create();
    }

    @Override
    public void onDestroy() {
        synchronized (this.mLock) {
            this.mbIsExited = true;
            if (this.mWebView != null) {
                this.mWebView.stopLoading();
                this.mWebView.clearView();
                this.mWebView.destroy();
                this.mWebView = null;
            }
            try {
                ((ViewGroup)this.getWindow().getDecorView()).removeAllViews();
            }
            catch (Exception exception) {
                LOGGER.warn("onDestroy - exception thrown trying to remove all views on decor view: ", exception);
            }
            super.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != R.id.save) {
            if (itemId != R.id.work_chat) {
                return super.onOptionsItemSelected(menuItem);
            }
            this.handleChatAction();
            return true;
        }
        this.handleSaveAction();
        return true;
    }

    @Override
    public void onPause() {
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
        this.mWebView.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (MenuItem menuItem : ActionBarUtil.getMenuItemList(menu)) {
            if (menuItem.getItemId() != R.id.save || !this.mProfile) continue;
            menuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        if (Preferences.getDefaultPreferences().getBoolean("extra_click_share", false)) {
            this.mWebView.loadUrl("javascript:window.eventReceiver.addLotteryAmount();");
            Preferences.getDefaultPreferences().edit().putBoolean("extra_click_share", false).apply();
        }
        this.mWebView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!sWhitelistUris.isEmpty()) {
            outState.putParcelableArrayList("SI_WHITELIST_URIS", new ArrayList<Uri>(sWhitelistUris));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.mShouldApplyBonusGracePeriod) {
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
            this.mShouldApplyBonusGracePeriod = false;
        }
    }

    /**
     * Dismisses any loading dialog and stops at BASIC level, since there was no upgrade. Otherwise
     * it posts a notification, starts a sync and, if present, maps the item code back to an
     * internal SKU. It then either finishes with OK for new users in the premium-education test or
     * opens the tier confirmation screen under its request code.
     */
    public void postWebPurchaseCallback() {
        LOGGER.debug("postWebPurchaseCallback - called");
        ProgressDialog progressDialog = this.mProgressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ServiceLevel serviceLevel = this.getAccount().info().getServiceLevel();
        if (serviceLevel == ServiceLevel.BASIC) {
            return;
        }
        String title = serviceLevel == ServiceLevel.PLUS ? this.getString(R.string.upgraded_to_plus) : this.getString(R.string.upgraded_to_premium);
        String text = serviceLevel == ServiceLevel.PLUS ? this.getString(R.string.promo_success_plus) : this.getString(R.string.promo_success_premium);
        NotificationUtil.notifyStatus(this.getApplicationContext(), this.getAccount(), 1, new ENNotificationsBuilder(this.getApplicationContext()).setContentTitle(title).setContentText(text).build());
        SyncService.startSync(Evernote.getEvernoteApplicationContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "Upgrade to " + serviceLevel.name() + ", " + this.getClass().getName());
        Intent intent = this.getIntent();
        String internalSku = null;
        String offerCode;
        if (intent != null) {
            offerCode = intent.getStringExtra("EXTRA_OFFER_CODE");
            internalSku = BillingUtil.getInternalSkuFromWebBillingItemCode(intent.getStringExtra("EXTRA_ITEM_CODE"));
        } else {
            offerCode = null;
        }
        if (PremiumEducationPostConversionTest.showPremiumEducation() && Evernote.isNewUser()) {
            this.setResult(-1);
            this.finish();
            return;
        }
        this.startActivityForResult(this.getAccount().billingUtil().generateTierUpgradeConfirmationIntent(this, serviceLevel, internalSku, offerCode), 34215);
    }

    /**
     * Runs only for an OK picker result with data and a clip URL. The import and sync run on a
     * worker thread, and toasts return to the UI through showToastAsynch.
     */
    public final void saveArticle(int resultCode, Intent data) {
        if (this.mClipUrl != null && resultCode == Activity.RESULT_OK && data != null) {
            final String targetNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
            final String targetNotebookName = data.getStringExtra("EXTRA_NB_TITLE");
            final boolean isTargetLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
            new Thread(new Runnable(){

                @Override
                public void run() {
                    boolean failed = true;
                    try {
                        AppAccount account = WebActivity.this.getAccount();
                        EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), account.info());
                        BaseSession targetSession = session;
                        String originalNotebookGuid;
                        // A linked notebook is imported through that notebook's own session, using
                        // its original GUID. A personal notebook uses the picked GUID directly.
                        if (isTargetLinked) {
                            targetSession = session.getLinkedNotebookSession(targetNotebookGuid);
                            originalNotebookGuid = account.notebooks().getOriginalNotebookGuid(targetNotebookGuid);
                        } else {
                            originalNotebookGuid = targetNotebookGuid;
                        }
                        // Imports the ENEX content behind mClipUrl into the chosen notebook, then
                        // syncs and reports the notebook name in a short toast.
                        targetSession.importNotesFromEnex(WebActivity.this.mClipUrl, originalNotebookGuid, true, true, false);
                        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "After save article to notebook: " + targetNotebookName);
                        WebActivity.this.showToastAsynch(String.format(WebActivity.this.getString(R.string.saved_into), targetNotebookName), 0);
                        failed = false;
                    }
                    catch (EDAMUserException exception) {
                        LOGGER.error("saveArticle() error=" + exception.toString() + "\nparameter=" + exception.getParameter(), exception);
                    }
                    catch (EDAMNotFoundException exception) {
                        LOGGER.error("saveArticle() error=" + exception.toString() + "\nidentifier=" + exception.getIdentifier() + "\nkey=" + exception.getKey(), exception);
                    }
                    catch (Exception exception) {
                        LOGGER.error("saveArticle() error=" + exception, exception);
                    }
                    // A failure flag instead of a toast in each catch means every failure path
                    // shows the same error message exactly once.
                    if (failed) {
                        WebActivity.this.showToastAsynch(WebActivity.this.getString(R.string.error_while_saving_the_article), 0);
                    }
                }
            }).start();
        }
    }

    /**
     * Stored for finish(), which sends it to the authenticator response.
     */
    public final void setAccountAuthenticatorResult(Bundle bundle) {
        this.mResultBundle = bundle;
    }

    /**
     * The load runs when the cookie completes, which may be after the screen closed, so it checks
     * mbIsExited and the nulled web view first.
     */
    public final void setAuthCookieAndLoad(final String uriString) {
        Global.cookieUtil().setAuthCookie("connected accounts pref", this.getAccount()).subscribe(new Action(){

            @Override
            public void run() throws Exception {
                if (!WebActivity.this.mbIsExited && WebActivity.this.mWebView != null) {
                    WebActivity.this.mWebView.loadUrl(uriString);
                }
            }
        });
    }

    /**
     * Updates the header title only while it is visible. The title bar bridge can hide it, in
     * which case page titles are ignored.
     */
    public void setMarketTitle(String title) {
        EvernoteTextView evernoteTextView = this.mMarketHeadText;
        if (evernoteTextView != null && evernoteTextView.getVisibility() == View.VISIBLE) {
            this.mMarketHeadText.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        this.refreshActionBar();
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        this.refreshActionBar();
    }

    /**
     * The picker keeps the current account and waits up to 3000 ms for a selected notebook to
     * finish uploading. Its result comes back under REQUEST_CODE_CHOOSE_NOTEBOOK.
     */
    public final void showNotebookPicker() {
        Intent intent = new Intent();
        intent.setClass(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        intent.putExtra("EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK", true);
        intent.putExtra("EXTRA_MAX_UPLOAD_WAIT_MS", 3000);
        this.startActivityForResult(intent, REQUEST_CODE_CHOOSE_NOTEBOOK);
    }

    /**
     * Safe to call from worker threads because the toast is posted to the main-thread handler. It
     * is skipped once the activity has been destroyed.
     */
    public void showToastAsynch(final String message, final int duration) {
        this.mHandler.post(new Runnable(){

            @Override
            public void run() {
                if (WebActivity.this.mbIsExited) {
                    return;
                }
                ToastUtils.showToast(message, duration);
            }
        });
    }

    /**
     * Opens the URL through a system chooser with a fixed prompt, so the user picks which browser
     * handles it.
     */
    public final void startDownloadEverTeam(String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        this.startActivity(Intent.createChooser(intent, "\u8bf7\u9009\u62e9\u6d4f\u89c8\u5668"));
    }

    /**
     * Uses the snapshot taken in onClick for both the full image and a size-limited byte
     * thumbnail, then sends it to the chosen channel.
     */
    public final void startToShare(ShareInfo shareInfo, ShareChannels shareChannels) {
        shareInfo.setBmp(this.mBitmap);
        shareInfo.thumbData = Utils.getBitmapByteArray(this.mBitmap, 307200);
        ShareUtils.getInstance().shareDiversion(this, shareChannels, shareInfo);
    }

    /**
     * Shows a cancelable loading dialog, then refreshes user and premium info on a worker thread.
     * Only the success path dismisses the dialog, through postWebPurchaseCallback on the UI
     * thread. A logged-out account or an exception just logs.
     */
    public void upgradeSuccessCallback(String url) {
        LOGGER.info("upgradeSuccessCallback - called");
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setMessage(this.getString(R.string.loading));
        this.mProgressDialog.setIndeterminate(true);
        this.mProgressDialog.setCancelable(true);
        this.mProgressDialog.show();
        new Thread(new Runnable(){

            @Override
            public void run() {
                try {
                    if (!WebActivity.this.getAccount().isLoggedIn()) {
                        LOGGER.error("upgradeSuccessCallback - account is not logged in");
                        return;
                    }
                    AppAccountInfo accountInfo = WebActivity.this.getAccount().info();
                    SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(WebActivity.this, accountInfo));
                    WebActivity.this.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            WebActivity.this.postWebPurchaseCallback();
                        }
                    });
                }
                catch (Exception exception) {
                    LOGGER.error("upgradeSuccessCallback - exception thrown: ", exception);
                }
            }
        }).start();
    }

    /**
     * Methods are called by page scripts on the WebView's bridge thread, not the UI thread.
     */
    public class CommonNativeActionHandler {

        @JavascriptInterface
        public void closeCurrentPage() {
            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void popupShareDialog() {
            LOGGER.info("popupShareDialog");
            // Posted to the web view, because reading its URL must happen on the UI thread. The
            // share dialog opens only when a token exists and the page URL has an activityCode
            // parameter.
            WebActivity.this.mWebView.post(new Runnable(){

                @Override
                public void run() {
                    String authToken = null;
                    Map<String, String> queryParams = null;
                    try {
                        authToken = Global.accountManager().getAccount().session().getAuthenticationToken();
                        queryParams = URLUtil.getQueryParams(WebActivity.this.mWebView.getUrl());
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(authToken) && queryParams != null && queryParams.containsKey("activityCode")) {
                        PromotionShareDialogFragment.startShareDialogFragment(WebActivity.this, queryParams.get("activityCode"));
                    }
                }
            });
        }
    }

    /**
     * Lets the phone-binding page ask the app to refresh user status and close. The refresh runs
     * on the bridge thread.
     */
    public class JSMobileBindingBridge {

        @JavascriptInterface
        public void closeCurrentController() {
            WebActivity.this.closeAndSyncUserStatus();
        }
    }

    /**
     * Each call posts its view change to the view's own thread, because bridge calls arrive off
     * the UI thread. The header views are looked up only when the header is shown.
     */
    public class JSOperateTitleBarBridge {

        @JavascriptInterface
        public void hideLeftBackIcon() {
            WebActivity.this.mWebBack.post(new Runnable(){

                @Override
                public void run() {
                    WebActivity.this.mWebBack.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void hideRightView() {
            WebActivity.this.mRightView.post(new Runnable(){

                @Override
                public void run() {
                    WebActivity.this.mRightView.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void hideTitle() {
            WebActivity.this.mMarketHeadText.post(new Runnable(){

                @Override
                public void run() {
                    WebActivity.this.mMarketHeadText.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void showLeftBackIcon() {
            WebActivity.this.mWebBack.post(new Runnable(){

                @Override
                public void run() {
                    WebActivity.this.mWebBack.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void showRightView() {
            WebActivity.this.mRightView.post(new Runnable(){

                @Override
                public void run() {
                    WebActivity.this.mRightView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void showTitle() {
            WebActivity.this.mMarketHeadText.post(new Runnable(){

                @Override
                public void run() {
                    WebActivity.this.mMarketHeadText.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Static, so it reaches the activity only through mOwner, which onCreate sets. Token and photo
     * requests are gated on the owner's mLoadedPageAllowed.
     */
    public static class JSPersonalInfoBridge {
        private WebActivity mOwner;

        private boolean isCallerAllowed() {
            WebActivity owner = this.mOwner;
            return owner == null || owner.mLoadedPageAllowed;
        }

        @JavascriptInterface
        public String getChannel() {
            // Not gated: returns the build's referral code to any page.
            return ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getReferralCode();
        }

        /**
         * Returns "{}" when the page is not allowed. The token field is a session token created
         * from the account's auth token. An exception partway leaves the fields already added.
         */
        @JavascriptInterface
        public String getPersonalInfo() {
            JSONObject jSONObject = new JSONObject();
            if (!this.isCallerAllowed()) {
                return jSONObject.toString();
            }
            try {
                String authenticationToken = Global.accountManager().getAccount().session().getAuthenticationToken();
                jSONObject.put("token", Global.accountManager().getAccount().session().getUserStoreClient().createSessionAuthenticationToken(authenticationToken));
                jSONObject.put("nick_name", Global.accountManager().getAccount().info().isNameSet() ? Global.accountManager().getAccount().info().getDisplayUsername() : Global.accountManager().getAccount().info().getUsername());
                jSONObject.put("photo_url", Global.accountManager().getAccount().info().getPhotoUrl());
                jSONObject.put("phone_num", Global.accountManager().getAccount().info().getUserMobile());
                jSONObject.put("email", Global.accountManager().getAccount().info().getUserEmail());
                jSONObject.put("user_id", Global.accountManager().getAccount().getUserId());
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return jSONObject.toString();
        }

        @JavascriptInterface
        public String getPlatform() {
            return "Android";
        }

        /**
         * Returns "" when the page is not allowed. Otherwise the large avatar is encoded as
         * lossless PNG and then Base64 with default flags, which wraps lines.
         */
        @JavascriptInterface
        public String getUserPhotoByBase64() {
            if (!this.isCallerAllowed()) {
                return "";
            }
            Bitmap bitmap = Global.accountManager().getAccount().avatars().getBitmapSync(Uri.parse(Global.accountManager().getAccount().info().getPhotoUrl()), AvatarSize.LARGE);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
        }

        @JavascriptInterface
        public boolean isLocaleEnglish() {
            return LocaleUtil.isLanguageEnglish();
        }

        @JavascriptInterface
        public boolean isLocaleSimplifiedChinese() {
            return LocaleUtil.isLocaleSimplifiedChinese();
        }

        @JavascriptInterface
        public void syncAccountInfo() {
            // Starts an ordinary sync, not a forced one, with a caller tag for logs.
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "Sync Account info," + this.getClass().getName());
        }
    }

    public class JSPromotionBridge {

        /**
         * Gated by the page origin. An allowed page gets a session token, the consumer key and the
         * device id as JSON; any other page gets "{}".
         */
        @JavascriptInterface
        public String getParams() {
            JSONObject jSONObject = new JSONObject();
            if (!WebActivity.this.mLoadedPageAllowed) {
                return jSONObject.toString();
            }
            try {
                String authenticationToken = WebActivity.this.getAccount().session().getAuthenticationToken();
                String sessionToken = WebActivity.this.getAccount().session().getUserStoreClient().createSessionAuthenticationToken(authenticationToken);
                String consumerKey = EvernoteSession.getConsumerKey();
                String deviceId = Utils.getDeviceId();
                jSONObject.put("token", sessionToken);
                jSONObject.put("consumerKey", consumerKey);
                jSONObject.put("deviceIdentifier", deviceId);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return jSONObject.toString();
        }

        @JavascriptInterface
        public void putActivityStatus(String json) {
            try {
                JSONObject status = new JSONObject(json);
                switch (status.getInt("status")) {
                    default: {
                        promoAction = "close_status_A";
                        break;
                    }
                    case 7: {
                        promoAction = "close_status_F";
                        break;
                    }
                    case 6: {
                        promoAction = "close_status_D";
                        break;
                    }
                    case 5: {
                        promoAction = "close_status_C";
                        break;
                    }
                    case 4: {
                        promoAction = "close_status_E";
                        break;
                    }
                    case 3: {
                        promoAction = "close_status_B";
                        break;
                    }
                    case 2: {
                        promoAction = "close_status_A";
                        break;
                    }
                    case 1: {
                        promoAction = "close_status_A-";
                    }
                }
                LOGGER.error("PROMOTION JSON is " + status.getInt("status"));
            }
            catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
        }

        @JavascriptInterface
        public void startSync() {
            try {
                EvernoteService.enableAndStartSync("ExpungeNoteAsyncTask");
            }
            catch (Exception exception) {
                LOGGER.error(exception);
            }
        }
    }

    public class InviteOperationBridge {

        /**
         * Saves a Base64 image from the page to the gallery under a fixed title. For data-URI
         * input, the part from the comma onward is decoded. Without storage permission it only
         * requests it, so the page must call again. Bitmaps that fail to decode are skipped.
         */
        @JavascriptInterface
        public void setImageByBase64(String base64Image) {
            try {
                if (base64Image != null && base64Image.length() > 0) {
                    if (PermissionManager.instance().hasPermission(Permission.STORAGE)) {
                        String encoded = base64Image.startsWith("data:image/") && base64Image.contains(",") ? base64Image.substring(base64Image.indexOf(",")) : base64Image;
                        byte[] bytes = Base64.decode(encoded, 0);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null && WebActivity.this.getContentResolver() != null) {
                            MediaStore.Images.Media.insertImage(WebActivity.this.getContentResolver(), bitmap, "\u9080\u8bf7\u4e8c\u7ef4\u7801", "\u9080\u8bf7\u4e8c\u7ef4\u7801");
                            ToastUtils.showToast(R.string.save_success);
                        }
                    } else {
                        PermissionManager.instance().askForPermissionAsync(Permission.STORAGE);
                    }
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public class OpenGuideDownloadPage {

        /**
         * Lets a page open a download link outside the app through the browser chooser.
         */
        @JavascriptInterface
        public void openGuideDownloadPage(String url) {
            WebActivity.this.startDownloadEverTeam(url);
        }
    }

    /**
     * Marks the two email screens whose close() behaves differently: update just finishes, verify
     * syncs and returns home.
     */
    public enum Screen {
        EMAIL_UPDATE,
        EMAIL_VERIFY
    }

}
