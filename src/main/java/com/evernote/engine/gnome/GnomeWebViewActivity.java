/*
 * Shows a server-built HTML choice screen in a WebView and turns taps on its links into purchases,
 * logout, deep links or dismissal. The screen type in the launching intent picks the content
 * source: manage-devices, note and quota screens fetch their HTML through GnomeEngine callbacks,
 * and any other type reads the base URL and HTML from intent extras. All of these paths go through
 * contentLoaded, which sets the account's auth cookie first and then loads the page on the main
 * thread. Link taps are routed through overrideUrlLoading and EngineUrlHelper into the billing
 * fragment, logout, deep links or finish. Two broadcast receivers are registered in onCreate and
 * unregistered in onDestroy. The logout receiver closes the screen when logout is done, and the
 * service-level receiver and onResume both call dismissIfNeeded to close it once the account's
 * level no longer needs it.
 */
package com.evernote.engine.gnome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.billing.WebBilling;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.market.billing.provider.BillingProviderType;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.util.Global;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.WebViewLogUtil;
import com.obnevio.everconnection.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * Implements OnPurchaseEventListener so purchase requests, whether from a tier fragment or from
 * overrideUrlLoading, both end in onPurchase and the same billing fragment.
 */
public class GnomeWebViewActivity extends BetterFragmentActivity implements TierPurchasingFragment.OnPurchaseEventListener {
    public static final Logger LOGGER = Logger.getLogger(GnomeWebViewActivity.class);
    /**
     * Read once when the class loads; it gates the verbose logs that print URLs, offer codes and
     * service levels.
     */
    public static final boolean DEBUG = Global.features().isInternalBuild();

    /**
     * Screen type values carried in EXTRA_SCREEN_TYPE. A missing extra reads as 0, which is
     * DEFAULT_CHOICE_SCREEN and makes onCreate take the base URL and HTML from the intent extras.
     */
    public static final int DEFAULT_CHOICE_SCREEN = 0;
    public static final int NOTE_CHOICE_SCREEN = 2;
    public static final int QUOTA_CHOICE_SCREEN = 3;
    public static final int BUSINESS_CARD_CHOICE_SCREEN = 4;
    public static final int MANAGE_DEVICES_SCREEN = 1;
    public static final String EXTRA_SCREEN_TYPE = "EXTRA_SCREEN_TYPE";

    public static final String EXTRA_NOTE_GUID = "EXTRA_NOTE_GUID";

    public static final String EXTRA_ATTACHMENT_URI = "EXTRA_ATTACHMENT_URI";

    public static final String EXTRA_IS_LINKED = "EXTRA_IS_LINKED";

    /**
     * Result extra that carries the screen type back to the caller when the note or quota screen
     * has no content to show.
     */
    public static final String EXTRA_CODE_SHOW_DEFAULT_DIALOG = "EXTRA_CODE_SHOW_DEFAULT_DIALOG";
    public static final int REQUEST_CODE_SHOW_DEFAULT_DIALOG = 6666;

    public static final String EXTRA_BASE_URL = "EXTRA_BASE_URL";

    public static final String EXTRA_HTML_CONTENT = "EXTRA_HTML_CONTENT";

    public static final String EXTRA_MANAGE_DEVICES_MODE = "EXTRA_MANAGE_DEVICES_MODE";

    /**
     * Assigned in onCreate and set to null by cleanUpWebView, so later callbacks must null-check
     * it before use.
     */
    public WebView mWebView;

    public View mLoadingView;

    /**
     * Builds a default-screen intent: no screen type is set, so onCreate loads the base URL and
     * HTML passed here directly and does not fetch from GnomeEngine.
     */
    public static Intent generateIntent(Context context, AppAccount account, String baseUrl, String htmlContent) {
        final Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra(EXTRA_BASE_URL, baseUrl);
        intent.putExtra(EXTRA_HTML_CONTENT, htmlContent);
        Global.accountManager().putAccount(intent, account);
        return intent;
    }

    /**
     * onCreate derives manage-devices mode from the screen type extra set here, and that mode
     * stops dismissIfNeeded from closing the screen on a service-level change.
     */
    public static Intent generateIntentForManagingDevices(Context context, AppAccount account) {
        final Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra(EXTRA_MANAGE_DEVICES_MODE, true);
        intent.putExtra(EXTRA_SCREEN_TYPE, MANAGE_DEVICES_SCREEN);
        Global.accountManager().putAccount(intent, account);
        return intent;
    }

    /**
     * The note GUID, attachment URI and linked flag are read back in onCreate and passed to
     * GnomeEngine.preloadNoteChoiceScreen.
     */
    public static Intent generateIntentForNoteChoiceScreen(@NonNull Context context, @NonNull AppAccount account, @NonNull String noteGuid, String attachmentUri, boolean linked) {
        final Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra(EXTRA_SCREEN_TYPE, NOTE_CHOICE_SCREEN);
        intent.putExtra(EXTRA_NOTE_GUID, noteGuid);
        intent.putExtra(EXTRA_ATTACHMENT_URI, attachmentUri);
        intent.putExtra(EXTRA_IS_LINKED, linked);
        Global.accountManager().putAccount(intent, account);
        return intent;
    }

    /**
     * The linked flag is read back in onCreate and passed to GnomeEngine.preloadQuotaChoiceScreen.
     */
    public static Intent generateIntentForQuotaChoiceScreen(@NonNull Context context, @NonNull AppAccount account, boolean linked) {
        final Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra(EXTRA_SCREEN_TYPE, QUOTA_CHOICE_SCREEN);
        intent.putExtra(EXTRA_IS_LINKED, linked);
        Global.accountManager().putAccount(intent, account);
        return intent;
    }

    /**
     * Created by logOut and dismissed by mLogoutBroadcastReceiver; it stays null if this instance
     * never started a logout.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Set by logOut and cleared by the logout receiver, so repeated LOG_OUT links do not open a
     * second dialog or queue a second logout.
     */
    public boolean mLogOutInProgress;
    public boolean mManageDevicesMode;
    /**
     * Non-null only when the billing provider is GOOGLE or WEB and BillingUtil returns a fragment;
     * purchase handling checks it before use.
     */
    public BillingFragmentInterface mBillingFragment;
    public BillingProviderType mBillingProviderType;
    public int mScreenType;
    public String mNoteGuid;
    /**
     * Holds the price-event subscription; the subscriber disposes it and sets it to null after the
     * first emission.
     */
    public Disposable mDisposable;

    /**
     * Stops any load, detaches both clients so no further page callbacks reach this activity,
     * blanks the page and drops the reference. finish and onDestroy both call it, and the second
     * call takes the null branch. An exception is logged but not rethrown, and in that case
     * mWebView keeps its reference.
     */
    public final void cleanUpWebView() {
        LOGGER.debug("cleanUpWebView - called");
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.loadUrl("about:blank");
                mWebView = null;
                LOGGER.debug("cleanUpWebView - clean complete");
            } catch (Exception exception) {
                LOGGER.error("cleanUpWebView - exception cleaning up mWebView: ", exception);
            }
        } else {
            LOGGER.debug("cleanUpWebView - mWebView is null already; no need to clean up");
        }
    }

    /**
     * Empty content is handled in two ways. Note and quota screens return RESULT_OK with their
     * screen type in EXTRA_CODE_SHOW_DEFAULT_DIALOG, and other screens show a network toast; both
     * then call finish(false). The auth cookie for baseUrl is then set, and only after that
     * completes is the page loaded, so its requests carry the account's cookie.
     */
    public void contentLoaded(final String baseUrl, final String htmlContent, final AppAccount account) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(htmlContent)) {
            if (mScreenType == NOTE_CHOICE_SCREEN || mScreenType == QUOTA_CHOICE_SCREEN) {
                final Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRA_CODE_SHOW_DEFAULT_DIALOG, mScreenType);
                setResult(Activity.RESULT_OK, returnIntent);
            } else {
                ToastUtils.showToast(R.string.network_is_unreachable);
            }
            finish(false);
        }

        if (DEBUG) {
            LOGGER.debug("contentLoaded - baseUrl = " + baseUrl);
        }

        // Only a completion action is given, so the page is loaded only if setting the cookie
        // completes.
        Global.cookieUtil().setAuthCookie("GnomeWebViewActivity", baseUrl, account).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                contentLoadedAndCookieSet(baseUrl, htmlContent);
            }
        });
    }

    /**
     * The cookie completion may arrive after the activity began finishing, and it may not arrive
     * on the main thread. So this checks isFinishing first and then hops to the main thread before
     * touching views.
     */
    public void contentLoadedAndCookieSet(final String baseUrl, final String htmlContent) {
        LOGGER.debug("contentLoadedAndCookieSet - called");
        if (isFinishing()) {
            LOGGER.warn("contentLoadedAndCookieSet - isFinishing() returned true; aborting");
            return;
        }

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // cleanUpWebView may already have set mWebView to null by the time this runnable
                // runs.
                if (mWebView == null || mLoadingView == null) {
                    LOGGER.warn("contentLoadedAndCookieSet - mWebView or mLoadingView are null; aborting");
                    return;
                }
                // Load the html content with the baseUrl so that relative references on the page resolve against that domain
                mWebView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);
                // Hides the spinner shown in onCreate as soon as the load is issued, not when the
                // page finishes rendering.
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Decides whether the screen is still needed; it runs from onResume and from the service-level
     * broadcast. The checks run in this order: a pending upgrade flag, a missing auth token,
     * manage-devices mode, and then the service level. For example, a non-China PLUS account
     * finishes with a sync on the default screen but stays on the note or quota screen.
     */
    public synchronized void dismissIfNeeded(@NonNull String caller, @Nullable ServiceLevel newServiceLevel) {
        if (DEBUG) {
            LOGGER.debug("dismissIfNeeded - called by caller = " + caller);
        }

        if (GnomeEngine.getInstance().getDidUpgrade()) {
            if (DEBUG) {
                LOGGER.debug("dismissIfNeeded - getDidUpgrade() returned true; dismissing now");
            }
            // The upgrade flag is cleared before finishing, so a later check on another screen
            // does not dismiss again for the same upgrade.
            GnomeEngine.getInstance().setDidUpgrade(false);
            finish(true);
            return;
        }

        // A valid account whose auth token is empty cannot use the page, so the screen closes
        // without a sync.
        if (getAccount().isValid() && TextUtils.isEmpty(getAccount().info().getAuthToken())) {
            LOGGER.warn("dismissIfNeeded - authToken is empty; finishing");
            finish(false);
            return;
        }

        if (mManageDevicesMode) {
            if (DEBUG) {
                LOGGER.debug("dismissIfNeeded - mManageDevicesMode is true; no need to dismiss");
            }
            return;
        }

        final ServiceLevel serviceLevel;
        // The level from the broadcast wins. If no level was broadcast and the account is invalid,
        // the level stays null and the method returns without dismissing.
        if (newServiceLevel != null || !getAccount().isValid()) {
            serviceLevel = newServiceLevel;
        } else {
            serviceLevel = getAccount().info().getServiceLevel();
        }

        if (serviceLevel == null) {
            if (DEBUG) {
                LOGGER.error("dismissIfNeeded - serviceLevel is null; aborting");
            }
            return;
        } else {
            if (DEBUG) {
                LOGGER.debug("dismissIfNeeded - serviceLevel = " + serviceLevel);
            }
        }

        // Outside China, only PLUS keeps the note and quota screens open. Any level other than
        // BASIC or PLUS finishes with a sync.
        if (!getAccount().info().isChinaProfile()) { // NOT CHINA
            switch (serviceLevel) {
                case BASIC:
                    if (DEBUG) {
                        LOGGER.debug("dismissIfNeeded - serviceLevel is still Basic");
                    }
                    break;
                case PLUS:
                    if (mScreenType == NOTE_CHOICE_SCREEN || mScreenType == QUOTA_CHOICE_SCREEN) {
                        if (DEBUG) {
                            LOGGER.debug("dismissIfNeeded - don't dismiss note and quota choice screen for plus");
                        }
                    } else {
                        finish(true);
                    }
                    break;
                case PREMIUM:
                default:
                    finish(true);
                    break;
            }
        } else { // CHINA
            // For China profiles, PREMIUM is treated like PLUS and keeps the note and quota
            // screens open. Any level other than BASIC, PLUS or PREMIUM finishes.
            switch (serviceLevel) {
                case BASIC:
                    if (DEBUG) {
                        LOGGER.debug("dismissIfNeeded - serviceLevel is still Basic");
                    }
                    break;
                case PLUS:
                case PREMIUM:
                    if (mScreenType == NOTE_CHOICE_SCREEN || mScreenType == QUOTA_CHOICE_SCREEN) {
                        if (DEBUG) {
                            LOGGER.debug("dismissIfNeeded - don't dismiss note and quota choice screen for plus");
                        }
                    } else {
                        finish(true);
                    }
                    break;
                default:
                    finish(true);
                    break;
            }
        }
    }

    /**
     * Several paths can call this: receivers, link actions, onResume and onCreate. The isFinishing
     * guard makes every call after the first a no-op, so a sync is requested at most once per
     * close. The WebView is torn down before the activity itself finishes.
     */
    public synchronized void finish(boolean startSync) {
        if (isFinishing()) {
            LOGGER.warn("finish - isFinishing() is true; aborting");
            return;
        }

        LOGGER.debug("finish - doSync = " + startSync);

        if (startSync) {
            SyncService.startSync(this, null, "GnomeWebViewActivity");
        }

        cleanUpWebView();
        super.finish();
    }

    /**
     * Returns true when the network is unreachable and, in that case, also shows a toast and
     * finishes. An exception during the check counts as offline but does not finish the activity,
     * so callers must only return early.
     */
    public final boolean isOffline() {
        try {
            if (Utils.isNetworkUnreachable(this)) {
                LOGGER.warn("isOffline - network is unreachable; finishing");
                ToastUtils.showToast(R.string.network_is_unreachable);
                finish(false);
                return true;
            }
        } catch (Exception exception) {
            LOGGER.warn("isOffline - exception thrown: ", exception);
            return true;
        }
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Shows a non-cancelable progress dialog and queues the LOG_OUT action for this account with
     * EvernoteService. The dialog and the activity stay until mLogoutBroadcastReceiver gets
     * LOGOUT_DONE.
     */
    public final void logOut() {
        if (mLogOutInProgress) {
            LOGGER.warn("logOut - log out already in progress; aborting");
            return;
        }

        mLogOutInProgress = true;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.signing_out));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        Intent logoutIntent = new Intent("com.obnevio.everconnection.action.LOG_OUT");
        Global.accountManager().putAccount(logoutIntent, getAccount());
        EvernoteService.enqueue(logoutIntent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOGGER.debug("onActivityResult - called with requestCode = " + requestCode + "; resultCode = " + resultCode);

        if (mBillingFragment != null) {
            LOGGER.debug("onActivityResult - passing result to mBillingFragment");
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mScreenType == MANAGE_DEVICES_SCREEN || mScreenType == NOTE_CHOICE_SCREEN || mScreenType == QUOTA_CHOICE_SCREEN) {
            super.onBackPressed();
        } else if (Pref.Test.ALLOW_BACK_BUTTON_CHOICE_SCREEN.getValue()) {
            // allow onBackPressed on the choice screen only if we have set the pref
            LOGGER.warn("onBackPressed - ALLOW_BACK_BUTTON_CHOICE_SCREEN is true so allowing super.onBackPressed()");
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners are registered before any early return, so the unregister calls in onDestroy
        // always match a registration.
        super.onCreate(savedInstanceState);

        registerListeners();

        // A recreated instance may show stale content, so it closes with a sync instead of
        // restoring the page.
        if (savedInstanceState != null) {
            LOGGER.warn("onCreate - savedInstanceState is not null -> we were recreated -> we may be stale; finishing activity with sync now");
            finish(true);
            return;
        }

        if (isOffline()) {
            LOGGER.warn("onCreate - isOffline returned true; returning");
            return;
        }

        if (!getAccount().isValid()) {
            LOGGER.warn("onCreate - accountInfo is null; finishing");
            ToastUtils.showToast(R.string.network_is_unreachable);
            finish(false);
            return;
        }
        // Only GOOGLE and WEB providers get a billing fragment. With any other provider, or none,
        // mBillingFragment stays null and purchase links are not acted on.
        mBillingProviderType = getAccount().billingUtil().getBillingProviderType(this);
        if (mBillingProviderType != null) {
            LOGGER.debug("onCreate - billing provider = " + mBillingProviderType.name());
            //获取购买Fragment
            if (BillingProviderType.GOOGLE.equals(mBillingProviderType) ||
                    BillingProviderType.WEB.equals(mBillingProviderType)) {
                mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState,
                        getAccount(), "choice_screen");
                if (mBillingFragment != null) {
                    // Takes only the first price emission: the subscriber disposes its own
                    // subscription on receipt and only logs it.
                    mDisposable = mBillingFragment.observePriceEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Map<String, Price>>() {
                                @Override
                                public void accept(Map<String, Price> stringPriceMap) throws Exception {
                                    if (mDisposable != null) {
                                        mDisposable.dispose();
                                        mDisposable = null;
                                    }
                                    LOGGER.debug("configurePrices - called");
                                }
                            });
                }
            }
        }

        setContentView(R.layout.gnome_engine_web_view_activity);
        // A missing extra reads as 0, which is DEFAULT_CHOICE_SCREEN.
        mScreenType = getIntent().getIntExtra(EXTRA_SCREEN_TYPE, 0);
        mManageDevicesMode = mScreenType == MANAGE_DEVICES_SCREEN;
        mWebView = (WebView) findViewById(R.id.gnome_engine_message_web_view);
        mLoadingView = findViewById(R.id.gnome_engine_message_loading_view);

        final WebSettings webSettings = mWebView.getSettings();
        if (webSettings == null) {
            LOGGER.warn("onCreate - webSettings are null; finishing");
            finish(false);
            return;
        }

        // The page needs JavaScript. LOAD_NO_CACHE makes each load fetch a fresh copy and not
        // reuse a cached one.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Internal builds add WebView debug logging. Both branches send link taps to the same
        // overrideUrlLoading.
        if (Global.features().isInternalBuild()) {
            WebViewLogUtil.enableDebugLogging(mWebView, "GnomeWebViewActivity", new WebViewLogUtil.OverrideUrlLoadingInterface() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return overrideUrlLoading(view, url);
                }
            });
        } else {
            mWebView.setWebViewClient(new RenderAwareWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    return overrideUrlLoading(view, url);
                }
            });
        }

        LOGGER.debug("onCreate - mManageDevicesMode = " + mManageDevicesMode);
        // The loading view stays visible until contentLoadedAndCookieSet hides it after issuing
        // the page load.
        mLoadingView.setVisibility(View.VISIBLE);
        boolean linked = getIntent().getBooleanExtra(EXTRA_IS_LINKED, false);
        // The manage-devices, note and quota screens wait for a GnomeEngine callback, which feeds
        // contentLoaded. The default screen already has its content in the intent and also records
        // a paywall-enforced event.
        switch (mScreenType) {
            case MANAGE_DEVICES_SCREEN:
                GnomeEngine.getInstance().preloadManageDevicesHtml(getAccount(), new GnomeEngineCallbackInterface() {
                    @Override
                    public boolean showChoiceScreen(AppAccount account, final String baseUrl, final String htmlContent) {
                        contentLoaded(baseUrl, htmlContent, account);
                        return true;
                    }
                });
                break;
            case NOTE_CHOICE_SCREEN:
                final String noteGuid = getIntent().getStringExtra(EXTRA_NOTE_GUID);
                final String attachmentUri = getIntent().getStringExtra(EXTRA_ATTACHMENT_URI);
                GnomeEngine.getInstance().preloadNoteChoiceScreen(getAccount(), mScreenType, noteGuid, attachmentUri, linked, new GnomeEngineCallbackInterface() {
                    @Override
                    public boolean showChoiceScreen(AppAccount account, final String baseUrl, final String htmlContent) {
                        contentLoaded(baseUrl, htmlContent, account);
                        return true;
                    }
                });
                break;
            case QUOTA_CHOICE_SCREEN:
                GnomeEngine.getInstance().preloadQuotaChoiceScreen(getAccount(), mScreenType, linked, new GnomeEngineCallbackInterface() {
                    @Override
                    public boolean showChoiceScreen(AppAccount account, final String baseUrl, final String htmlContent) {
                        contentLoaded(baseUrl, htmlContent, account);
                        return true;
                    }
                });
                break;
            default:
                final Intent intent = getIntent();
                contentLoaded(intent.getStringExtra(EXTRA_BASE_URL), intent.getStringExtra(EXTRA_HTML_CONTENT), getAccount());
                Global.tracker().track("paywall-enforced", "paywall_type", "three_devices");
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receivers that onCreate registered, then releases the WebView if finish
        // has not already done so.
        super.onDestroy();
        unregisterListeners();
        cleanUpWebView();
    }

    @Override
    public void onPurchase(@Nullable final String internalSku) {
        LOGGER.debug("onPurchase - called with internal internalSku = " + internalSku);

        if (mBillingFragment == null) {
            LOGGER.warn("onPurchase - mBillingFragment is null; aborting!");
            return;
        }
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
        mBillingFragment.purchaseItem(internalSku, this);
    }

    @Override
    public void onResume() {
        // Re-checks on every return to the screen, for example after the purchase flow, so an
        // upgraded account closes it.
        super.onResume();
        dismissIfNeeded("onResume", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The engine's showing-message flag is true exactly between onStart and onStop of this
        // screen.
        GnomeEngine.getInstance().setShowingMessage(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        GnomeEngine.getInstance().setShowingMessage(false);
    }

    /**
     * Returns true when the link was handled here, and false to let the WebView load the URL
     * itself. Supported engine actions are tried first, then deep links. When offline it returns
     * false, and isOffline may already have finished the activity.
     */
    public boolean overrideUrlLoading(final WebView view, final String url) {
        if (isOffline()) {
            LOGGER.warn("overrideUrlLoading - isOffline returned true; returning false");
            return false;
        }

        boolean ret = false;
        LOGGER.debug("overrideUrlLoading - url  = " + url);

        if (EngineUrlHelper.isSupportedAction(url, mBillingFragment, mBillingProviderType, EngineUrlHelper.CallingEngine.GNOME)) {
            switch (EngineUrlHelper.getActionForLink(url, mBillingFragment, mBillingProviderType, EngineUrlHelper.CallingEngine.GNOME)) {
                case START_PURCHASE:
                    LOGGER.debug("overrideUrlLoading - START_PURCHASE received");
                    String offerCode = EngineUrlHelper.getOfferCodeFromUrl(url);

                    // For example, a purchase link without an offer code is treated as the
                    // "choice_screen" offer.
                    if (TextUtils.isEmpty(offerCode)) {
                        LOGGER.warn("overrideUrlLoading - offerCode is empty; defaulting to stub offer code for choice screen");
                        offerCode = "choice_screen";
                    }
                    mBillingFragment.updateOfferCode(offerCode);

                    final String internalSku;
                    final String itemCode;

                    // A Google fragment under the GOOGLE provider buys by internal SKU taken from
                    // the URL. Otherwise the item code from the URL is set on the WebBilling
                    // fragment and the SKU passed on is null.
                    if (mBillingFragment instanceof GoogleBillingFragment && BillingProviderType.GOOGLE.equals(mBillingProviderType)) {
                        itemCode = null;
                        internalSku = EngineUrlHelper.getInternalSkuForPurchaseFromUrl(url);
                    } else {
                        itemCode = EngineUrlHelper.getItemCodeFromUrl(url);
                        internalSku = null;
                        ((WebBilling) mBillingFragment).setItemCode(itemCode);
                    }

                    if (DEBUG) {
                        LOGGER.debug("overrideUrlLoading - offerCode = " + offerCode + "; internalSku = " + internalSku + "; itemCode = " + itemCode);
                    }

                    onPurchase(internalSku);
                    ret = true;
                    break;
                case FINISH_ACTIVITY:
                    LOGGER.debug("overrideUrlLoading - FINISH_ACTIVITY received; finishing activity");
                    finish(true);
                    ret = true;
                    break;
                case LOG_OUT:
                    LOGGER.debug("overrideUrlLoading - LOG_OUT received");
                    logOut();
                    ret = true;
                    break;
                // An unrecognised action closes the screen with a sync, not leaving the user on a
                // page whose link did nothing.
                case UNKNOWN_ACTION:
                    LOGGER.warn("overrideUrlLoading - UNKNOWN_ACTION received; finishing activity");
                    finish(true);
                    ret = true;
                    break;
                default:
                    break;
            }
            // Only a handled action returns here; the default case falls through to the deep-link
            // check.
            if (ret) {
                return true;
            }
        }

        if (EngineUrlHelper.isSupportedDeepLink(url, EngineUrlHelper.CallingEngine.GNOME)) {
            final Intent intent = EngineUrlHelper.getIntentForDeepLink(getAccount(), this, url);
            // The carousel highlight is QUOTA_LEVEL for the note and quota screens and
            // DEVICE_COUNT for all others. After opening the target, this screen closes without a
            // sync.
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, mScreenType == NOTE_CHOICE_SCREEN || mScreenType == QUOTA_CHOICE_SCREEN ? "QUOTA_LEVEL" : "DEVICE_COUNT");
            if (intent != null) {
                startActivity(intent);
                finish(false);
                ret = true;
            } else {
                LOGGER.error("overrideUrlLoading - getIntentForDeepLink() returned a null intent");
            }
        }

        // Stays false when neither an action nor a deep link matched, so the WebView navigates
        // normally.
        return ret;
    }

    @Override
    public String getGAName() {
        return "GnomeWebViewActivity";
    }

    //监听服务等级以及是否退出操作
    public BroadcastReceiver mLogoutBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("mLogoutBroadcastReceiver/onReceive - called");
            // The dialog is null if the logout-done broadcast arrives without this instance having
            // called logOut, so the dismiss is guarded. The finally block always clears the flag
            // and closes the screen.
            try {
                mProgressDialog.dismiss();
            } catch (Exception exception) {
                LOGGER.error("mLogoutBroadcastReceiver/onReceive - exception thrown: ", exception);
            } finally {
                mLogOutInProgress = false;
                finish(false);
            }
        }
    };

    /**
     * Reads EXTRA_SERVICE_LEVEL_NEW with -1 as the default. findByValue returns null for an
     * unknown value, and then dismissIfNeeded falls back to the account's stored level.
     */
    public BroadcastReceiver mServiceLevelChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("mServiceLevelChangeBroadcastReceiver/onReceive - called");
            final ServiceLevel serviceLevel;
            if (intent != null) {
                serviceLevel = ServiceLevel.findByValue(intent.getIntExtra("EXTRA_SERVICE_LEVEL_NEW", -1));
            } else {
                serviceLevel = null;
            }

            if (serviceLevel != null) {
                LOGGER.debug("mServiceLevelChangeBroadcastReceiver/onReceive - newServiceLevel = " + serviceLevel);
            }

            dismissIfNeeded("mServiceLevelChangeBroadcastReceiver", serviceLevel);
        }
    };

    /**
     * RECEIVER_NOT_EXPORTED limits both receivers to broadcasts sent from within the app. They are
     * registered at the start of onCreate and stay registered until onDestroy.
     */
    public final void registerListeners() {
        IntentFilter logoutDoneFilter = new IntentFilter("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        this.registerReceiver(mLogoutBroadcastReceiver, logoutDoneFilter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter serviceLevelChangeFilter = new IntentFilter("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED");
        this.registerReceiver(mServiceLevelChangeBroadcastReceiver, serviceLevelChangeFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Both receivers must have been registered for these calls to succeed; onCreate registers them
     * before any early return.
     */
    public final void unregisterListeners() {
        unregisterReceiver(mLogoutBroadcastReceiver);
        unregisterReceiver(mServiceLevelChangeBroadcastReceiver);
    }
}
