/*
 * Routes an incoming intent or URI to the right screen and then usually finishes itself. onCreate
 * records campaign attribution on a fresh launch, passes the intent to handleIntent, and finishes
 * when that returns true. handleIntent tries the explicit widget and shortcut actions first, then
 * the scheme proxies and service URLs, then tier deep links through DeepLink and
 * handleDeepLinkUri, and last the ACTION_VIEW note, notebook and space links. Note links go
 * through startNoteActivity, which, while the app is not visible, resolves the owning account on a
 * worker thread, possibly after one sync, and finishes only when that work is done.
 */
package com.evernote.ui.helper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.messaging.MessageThreadActivity;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.note.NoteIntent;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.WorkspaceLinkHelper;
import com.evernote.ui.ContractNoUiActivity;
import com.evernote.ui.ENActivity;
import com.evernote.ui.EvernoteNotePickerActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.note.SharedTemplateData;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.splash.SplashPresenter;
import com.evernote.util.EDAMUsage;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetUtils;
import com.obnevio.bootstrap.BootstrapSchemeProxy;
import com.obnevio.everconnection.R;
import com.obnevio.scannable.ScannableSchemeProxy;
import com.obnevio.scheme.SchemeProxy;

import ext.android.net.UriKt;
import ext.com.evernote.ui.helper.URIBrokerActivityKt;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

public class URIBrokerActivity extends ENActivity {

    public static final Logger LOGGER = Logger.getLogger(URIBrokerActivity.class);

    /**
     * used when starting a {@link ENActivity} with the resulting
     * {@link Intent} of the uri, when we know it is a template
     */
    public static final String EXTRA_IS_TEMPLATES = "URIBrokerActivity_IS_TEMPLATES";

    /**
     * Query parameter that carries the offer code on tier links; handleDeepLinkUri reads it
     * case-insensitively and passes it to the tier carousel.
     */
    public static final String QUERY_PARAM_OFFER_CODE = "offercode";

    /**
     * Configuration key checked in onCreate; when it is absent the default is TRUE, so the
     * broker's loading layout is shown.
     */
    public static final String CONSTANTS_DEEPLINK_LOADING = "deeplink_loading";

    /**
     * Tier deep links that this broker turns into tier carousel screens; fromUri returns the first
     * constant whose link prefixes the lowercased URI.
     */
    public enum DeepLink {
        PLUS_SCREEN("everconnection://show-tiers/plus"),
        PREMIUM_SCREEN("everconnection://show-tiers/premium"),
        PRO_SCREEN("everconnection://show-tiers/professional");

        /**
         * Single prefix used by the one-argument constructor; canHandle returns false at once
         * whenever this is null.
         */
        private final String mLink;
        private final String[] mLinks;
        private final boolean mHasMultiple;

        DeepLink(String link) {
            this.mLink = link;
            this.mLinks = null;
            this.mHasMultiple = false;
        }

        /**
         * Varargs constructor for a constant that matches any of several prefixes; no constant
         * declared here uses it.
         */
        DeepLink(String... links) {
            this.mLinks = links;
            this.mLink = null;
            this.mHasMultiple = true;
        }

        /**
         * Compares by prefix, so query strings and extra path segments after the stored link still
         * match; the caller must pass an already lowercased string, since the stored links are
         * lowercase.
         */
        public boolean canHandle(String link) {
            if (mLink == null) {
                return false;
            }

            if (!mHasMultiple) {
                return link.startsWith(mLink);
            } else {
                for (int i = 0; i < mLinks.length; i++) {
                    if (link.startsWith(mLinks[i])) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Nullable
        public static DeepLink fromUri(Uri uri) {
            if (uri == null) {
                return null;
            }

            // Lowercasing is used only for matching; the offer code is later read from the
            // original URI, so its case is kept.
            String lowerCaseUri = uri.toString().toLowerCase(Locale.US);

            for (DeepLink deepLink : DeepLink.values()) {
                if (deepLink.canHandle(lowerCaseUri)) {
                    return deepLink;
                }
            }

            return null;
        }
    }

    /**
     * Resolves which account a home-screen shortcut or widget belongs to. An explicit
     * EXTRA_ACCOUNT_ID wins. Otherwise the current account's user id is used, unless FILTER_BY
     * equals 2 and LINKED_NB holds a notebook guid, in which case the account that owns that
     * linked notebook is looked up. Only that lookup does real work; every other branch returns an
     * already completed Single.
     */
    public final Single<Integer> getUserIdFromHomeScreenShortcut(@Nullable Intent intent) {
        if (intent == null) {
            LOGGER.error("userContextMatchesGlobal:: Intent is null. Shouldn't happen.");
            return Single.just(AppAccountManagerUtil.getUserIdCompat(Global.accountManager().getAccount()));
        }

        // Checked with hasExtra, so a stored id of 0 is still taken as is rather than replaced by
        // the current account.
        if (intent.hasExtra("EXTRA_ACCOUNT_ID")) {
            return Single.just(intent.getIntExtra("EXTRA_ACCOUNT_ID", 0));
        }

        if (intent.getIntExtra("FILTER_BY", -1) != 2) {
            return Single.just(AppAccountManagerUtil.getUserIdCompat(Global.accountManager().getAccount()));
        }

        final String linkedNotebookGuid = intent.getStringExtra("LINKED_NB");
        if (TextUtils.isEmpty(linkedNotebookGuid)) {
            return Single.just(AppAccountManagerUtil.getUserIdCompat(Global.accountManager().getAccount()));
        }

        // The notebook lookup blocks through blockingSingle, so it is wrapped in fromCallable and
        // moved to the io scheduler to keep it off the main thread; an error in it reaches the
        // subscriber's error consumer in handleIntent.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                //noinspection ConstantConditions
                return AppAccountManagerUtil.getUserIdCompat(Global.defaultAccount().notebooks()
                        .getAccountFromNotebookGuid(linkedNotebookGuid)
                        .blockingSingle()
                );
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        LOGGER.debug("URI broker invoked:" + LogUtil.prettyPrint(intent));

        // The layout is optional; with the flag off the activity has no content view while it
        // routes and finishes.
        if (ConfigurationManager.getInstance().getConfig(CONSTANTS_DEEPLINK_LOADING, Boolean.TRUE)) {
            setContentView(R.layout.activity_uri_broker);
        }

        // Attribution is sent only on the first creation, not when the activity is recreated with
        // saved state, so one launch is counted once.
        if (savedInstanceState == null && intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                GATracker.trackGeneralCampaignAndTrafficSourceAttribution(uri.toString());
            }
        }

        // A true result means routing is done or was handed off, so the broker closes; false comes
        // only from startNoteActivity's background path, which calls finish itself later.
        if (handleIntent(intent)) {
            finish();
        }

        // Runs even after finish() above, because finish only schedules the activity to close and
        // does not stop this method.
        Evernote.setDeepLinked(getAccount());

        // Don't show the churn reduction offer for this session
        ChurnReductionProducer.dontShowChurnReductionForThisSession(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not just on creation.
        EDAMUsage.getInstance().loginInfoEvent(getAccount());
    }

    /**
     * Turns a tier deep link into an intent. It returns null when the URI has no host or matches
     * no DeepLink. A missing offer code is reported but does not stop the link; the carousel then
     * gets a null or empty code. With launchedFromEvernote the carousel intent itself is returned
     * so back navigation leads to the caller. Otherwise a main-activity intent carrying the
     * carousel intent in EXTRA_PRESERVED_INTENT is returned.
     */
    public final Intent handleDeepLinkUri(Uri uri, boolean launchedFromEvernote) {
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            LOGGER.warn("handleDeepLinkUri - uri is empty; returning null");
            return null;
        }

        Intent resultIntent = null;

        final DeepLink deepLink = DeepLink.fromUri(uri);
        if (deepLink == null) {
            LOGGER.warn("handleDeepLinkUri - DeepLink.fromUri() returned null; returning null");
            return null;
        }

        final String offerCode = UriKt.getQueryParameterIgnoreCase(uri, QUERY_PARAM_OFFER_CODE);
        if(TextUtils.isEmpty(offerCode)) {
            LOGGER.warn("handleDeepLinkUri - offercode is null");
            SystemUtils.reportException(new Throwable("Offer code is null: " + uri.toString()));
        }

        // Outside the China profile, a pro link opens the premium page instead.
        DeepLink resolvedDeepLink = deepLink;
        AppAccount account = getAccount();
        if (!account.info().isChinaProfile()) {
            if (resolvedDeepLink == DeepLink.PRO_SCREEN) {
                resolvedDeepLink = DeepLink.PREMIUM_SCREEN;
            }
        }

        // Each case passes true and the chosen service level along with the offer code; the
        // default branch is reached only if a constant exists here without a case.
        switch (resolvedDeepLink) {
            case PRO_SCREEN:
                resultIntent = TierCarouselActivity.generateIntent(
                        Global.defaultAccount(), URIBrokerActivity.this, true, ServiceLevel.PRO, offerCode);
                break;
            case PREMIUM_SCREEN:
                resultIntent = TierCarouselActivity.generateIntent(
                        Global.defaultAccount(), URIBrokerActivity.this, true, ServiceLevel.PREMIUM, offerCode);
                break;
            case PLUS_SCREEN:
                resultIntent = TierCarouselActivity.generateIntent(
                        Global.defaultAccount(), URIBrokerActivity.this, true, ServiceLevel.PLUS, offerCode);
                break;
            default:
                LOGGER.warn("handleDeepLinkUri - no valid case found; returning null");
                break;
        }

        Intent finalIntent;

        // If this intent was initiated from Evernote, we just return the actual intent so that the user
        // can navigate back.
        if (launchedFromEvernote) {
            // A copy is returned so the intent built for the carousel is not shared with the
            // caller.
            finalIntent = new Intent(resultIntent);
        } else {

            // Otherwise start the main activity with the offer intent preserved, so the user can navigate
            // back to Evernote rather than the offer page.
            finalIntent = new Intent("com.obnevio.everconnection.action.DUMMY_ACTION").setClass(URIBrokerActivity.this,
                    NavigationManager.Main.getActivityClass());
            // When no carousel intent was built, the main activity is still started, just without
            // a preserved intent.
            if (resultIntent != null) {
                finalIntent.putExtra("EXTRA_PRESERVED_INTENT", resultIntent);
            }
        }

        return finalIntent;
    }

    /**
     * Dispatches the intent and returns whether onCreate should finish right away. Every branch
     * returns true except startNoteActivity's background path. An unmatched or null intent also
     * returns true, so the broker closes without starting anything.
     */
    public boolean handleIntent(@Nullable Intent initialIntent) {
        if (initialIntent != null) {
            String action = initialIntent.getAction();
            if ("com.obnevio.everconnection.action.VIEW_NOTE_TABLET".equals(action)) {
                // The incoming intent is copied with all its data and extras and only its target
                // class is changed.
                Intent aloneNoteView = new Intent(initialIntent);
                aloneNoteView.setClass(this, NavigationManager.NoteView.getAloneActivityClass());
                return startNoteActivity(aloneNoteView);
            } else if ("com.obnevio.everconnection.action.VIEW_NOTELIST".equals(action)
                    || "com.obnevio.everconnection.action.VIEW_NOTELIST_TABLET".equals(action)) {

                // When this helper reports true the broker stops handling and returns true; the
                // same check guards the other widget message actions below.
                if (WidgetUtils.finishIfNotPlacedBySameUser(initialIntent, this)) {
                    return true;
                }
                Intent mainActivityIntent = new Intent(initialIntent);
                mainActivityIntent.setClass(this, NavigationManager.Main.getActivityClass());
                // CLEAR_TOP brings an existing main activity to the front instead of stacking a
                // new one above the old one.
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivityIntent.putExtra("CLOSE_DRAWER_IMMEDIATE", true);
                // An absent FRAGMENT_ID reads as 0 and is replaced by 2100, so an explicit
                // non-zero id from the shortcut is kept.
                if (mainActivityIntent.getIntExtra("FRAGMENT_ID", 0) == 0) {
                    mainActivityIntent.putExtra("FRAGMENT_ID", 2100);
                }

                // The account id may come from a background lookup, so the main activity is
                // started in the callback on the main thread. Both the success and error paths
                // start the same intent and finish, so a failed lookup still opens the list under
                // whichever account is active. The method returns true before the callback runs.
                getUserIdFromHomeScreenShortcut(initialIntent)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer accountId) throws Exception {
                                final AppAccount currentAccount = Global.accountManager().getAccount();
                                final AppAccount autoLoginAccount = Global.accountManager().getAccount(accountId);

                                // The active user is switched only when some activity is on
                                // screen, the id maps to a known account, and that account differs
                                // from the current one.
                                if (Global.visibility().getActivityOnScreen() != null && autoLoginAccount != null) {
                                    if (!currentAccount.equals(autoLoginAccount)) {
                                        Global.accountManager().setActiveUser(autoLoginAccount);
                                    }
                                }

                                startActivity(mainActivityIntent);
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LOGGER.error("Couldn't get user id from home screen shortcut", throwable);
                                startActivity(mainActivityIntent);
                                finish();
                            }
                        });

                return true;
            } else if ("com.obnevio.everconnection.action.NOTE_PICKER".equals(action)) {
                Intent intent = new Intent(initialIntent);
                intent.setClass(this, EvernoteNotePickerActivity.class);
                // setFlags replaces every flag the incoming intent had; FORWARD_RESULT makes the
                // picker's result go back to whoever started this broker.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("IS_PICKER_MODE", true);

                startActivity(intent);
                return true;
            } else if ("com.obnevio.everconnection.action.VIEW_MESSAGE_NOTES_OVERVIEW".equals(action)) {
                if (WidgetUtils.finishIfNotPlacedBySameUser(initialIntent, this)) {
                    return true;
                }

                Intent callingIntent = new Intent(initialIntent);
                callingIntent.setClass(this, SharedWithMeActivity.class);
                startActivity(callingIntent);
                return true;
            } else if ("com.obnevio.everconnection.action.VIEW_MESSAGE_HOME".equals(action)) {
                if (WidgetUtils.finishIfNotPlacedBySameUser(initialIntent, this)) {
                    return true;
                }

                Intent newIntent = new Intent(initialIntent);
                newIntent.setClass(this, NavigationManager.Main.getActivityClass());
                // Fragment id 3750 is forced here, overriding any FRAGMENT_ID the incoming intent
                // carried.
                newIntent.putExtra("FRAGMENT_ID", 3750);
                startActivity(newIntent);
                return true;
            } else if ("com.obnevio.everconnection.action.VIEW_MESSAGE_THREAD".equals(action)) {
                if (WidgetUtils.finishIfNotPlacedBySameUser(initialIntent, this)) {
                    return true;
                }

                AppAccount currentAccount = Global.accountManager().getAccount();
                AppAccount accountFromIntent = Global.accountManager().getAccount(initialIntent);
                Intent newIntent = new Intent(initialIntent);
                newIntent.putExtra("FRAGMENT_ID", 3750);

                // Accounts are compared by user id. A thread for another signed-in account opens
                // in the standalone MessageThreadActivity, so the current account's main UI is not
                // used for it. A missing account on the intent keeps the normal thread screen.
                if (accountFromIntent != null && accountFromIntent.getUserId() != currentAccount.getUserId()) {
                    // Thread of another account: use the standalone message thread activity.
                    newIntent.setClass(this, MessageThreadActivity.class);
                } else {
                    newIntent.setClass(this, NavigationManager.MessageThread.getActivityClass());
                }

                startActivity(newIntent);
                return true;
            }
            else {
                // Space links are resolved against the business account when it exists and has the
                // workspaces feature; otherwise the current account is used.
                AppAccount currentAccount = getAccount();
                AppAccount businessAccount = AppAccountManagerUtil.getBusinessAccountIfAvailable();
                final AppAccount spaceToAccess;

                if (businessAccount != null && Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, businessAccount)) {
                    spaceToAccess = businessAccount;
                } else {
                    spaceToAccess = currentAccount;
                }

                WorkspaceLinkHelper workspaceLinkHelper = new WorkspaceLinkHelper(spaceToAccess);
                Uri uri = initialIntent.getData();
                //Uri could be null - give it benefit of the doubt and send it on
                if (uri != null) {
                    // Scheme handlers are tried in a fixed order: the general and XG scheme
                    // proxies, then scannable, then bootstrap, then the verify-email and
                    // business-setup service URLs. The first one that accepts the URI handles it
                    // and the broker returns true.
                    SchemeProxy.Companion companion = SchemeProxy.Companion;
                    if (companion.getInstance().isSupport(uri.toString())) {
                        companion.getInstance().startScheme(uri.toString());
                        return true;
                    } else if (companion.getInstance().isSupportXG(uri.toString())) {
                        companion.getInstance().startXGScheme(uri);
                        return true;
                    } else if (ScannableSchemeProxy.INSTANCE.isSupportScannable(uri.toString())) {
                        ScannableSchemeProxy.INSTANCE.startScannableScheme(uri);
                        return true;
                    } else if (BootstrapSchemeProxy.INSTANCE.isSupportBootstrap(uri.toString())) {
                        BootstrapSchemeProxy.INSTANCE.startBootstrapScheme(uri);
                        return true;
                    } else if (ServiceURLs.isVerifyEmailUrl(uri.toString())) {
                        // The verify-email page opens in a web view fitted to the screen; the
                        // dummy action replaces whatever action the created intent had.
                        Intent intent = WebActivity.createWebActivityIntent(this, uri);
                        intent.setAction("com.obnevio.everconnection.action.DUMMY_ACTION");
                        intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
                        startActivity(intent);
                        Evernote.setDeepLinked(getAccount());
                        return true;
                    } else if (ServiceURLs.isBusinessSetupSuccessUrl(uri.toString())) {
                        BillingUtil.startActivityOnBusinessSetupSuccess(this);
                        Evernote.setDeepLinked(getAccount());
                        return true;
                    } else if (uri.toString().startsWith(EvernoteContract.EVERNOTE_SCHEME_URI.toString()) ||
                            uri.toString().startsWith(EvernoteContract.OBNEVIO_SCHEME_URI.toString())) {
                        // Note-linking and space URIs in these schemes are left for the
                        // ACTION_VIEW handling further down. Every other URI in the app schemes is
                        // treated as a deep link and always returns from inside this block.
                        if (NoteLinkHelper.isEvernoteNoteLinkingUri(uri) || workspaceLinkHelper.isSpaceUri(uri)) {
                            // fall through to the stuff below
                        } else {

                            // This extra decides whether the tier intent is returned as is or
                            // preserved inside a main-activity intent; see handleDeepLinkUri.
                            boolean launchedFromEvernote = initialIntent.getBooleanExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", false);

                            Intent deepLinkIntent = handleDeepLinkUri(uri, launchedFromEvernote);


                            // The engine route is taken only when the URI is not a tier link, the
                            // engine helper supports it, and the current account is logged in; any
                            // of these failing falls to the else branch, which opens at least the
                            // main activity.
                            if (deepLinkIntent == null && EngineUrlHelper.isSupportedDeepLink(uri.toString()) && Global.accountManager().getAccount().isLoggedIn()){
                                SplashPresenter.isFromBrowserScheme = true;
                                // Except for discovery note detail links, the app's launch intent
                                // is started first, so the target screen opens on top of the
                                // normal launch.
                                if (!uri.toString().startsWith("everconnection://openDiscoveryNoteDetail")) {
                                    startActivity(getPackageManager()
                                            .getLaunchIntentForPackage(Evernote
                                                    .getEvernoteApplicationContext()
                                                    .getPackageName()));
                                }
                                AppAccount account = Global.accountManager().getAccount();
                                final Intent finalIntent = EngineUrlHelper.getIntentForDeepLink(account, this, uri.toString());
                                // The target intent is started 500 ms after the launch intent was
                                // issued. A null intent from the engine helper starts nothing, but
                                // the deep-link flag is still set.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalIntent != null) {
                                            startActivity(finalIntent);
                                        }
                                        Evernote.setDeepLinked(getAccount());
                                    }
                                }, 500L);
                                return true;
                            } else {
                                // A URI that is neither a tier link nor an engine link just opens
                                // the main activity.
                                if (deepLinkIntent == null) {
                                    deepLinkIntent = new Intent("com.obnevio.everconnection.action.DUMMY_ACTION").setClass(URIBrokerActivity.this,
                                            NavigationManager.Main.getActivityClass());
                                } else {
                                    // A tier link needs a signed-in user; when this check returns
                                    // false, the broker only marks the deep link and returns
                                    // without starting the tier intent itself.
                                    if (!Utils.isLoggedInOrLaunchLogin(this, 0, false, deepLinkIntent)) {
                                        Evernote.setDeepLinked(getAccount());
                                        return true;
                                    }
                                }

                                // Marks intents that came from outside, so the receiving screen
                                // can tell an external deep link from an in-app one.
                                if (!launchedFromEvernote) {
                                    deepLinkIntent.putExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", true);
                                }

                                startActivity(deepLinkIntent);

                                Evernote.setDeepLinked(getAccount());
                                return true;
                            }
                        }
                    }

                    // Note-linking and space URIs are rewritten to web URLs first, so the checks
                    // below can recognise them. originalUri keeps the URI as received for the
                    // template and notebook checks. The rewritten URI is also stored back into
                    // initialIntent, because the intents built below copy it.
                    if (Intent.ACTION_VIEW.equals(action)) {
                        String originalUri = uri.toString();

                        if (NoteLinkHelper.isEvernoteNoteLinkingUri(uri)) {
                            String webUrl = NoteLinkHelper.convertEvernoteNoteLinkToPublicUrl(
                                    Global.accountManager().getAccount(), originalUri);
                            if (webUrl != null) {
                                uri = Uri.parse(webUrl);
                                initialIntent.setData(uri);
                            }
                        }

                        // Runs even if the note-link rewrite above changed the URI, and converts
                        // originalUri, not the rewritten URI. blockingGet waits on the calling
                        // thread for the space conversion.
                        if (workspaceLinkHelper.isSpaceUri(uri)) {
                            Single<String> single = workspaceLinkHelper.convertSpaceNativeLinkToWeb(originalUri);
                            uri = Uri.parse(single.blockingGet());
                            initialIntent.setData(uri);
                        }

                        if (PublicNoteUrl.isValid(uri)) {
                            final Intent newIntent = new Intent(initialIntent);
                            // Template detection reads the URI as received, because the rewritten
                            // public URL may no longer carry the template data.
                            SharedTemplateData stData = SharedTemplateData.fromUri(Uri.parse(originalUri));
                            if (stData.isSharedTemplate()) { // Meaning this is a template, not a regular note
                                // Add current account to intent
                                Global.accountManager().putAccount(newIntent, getAccount());
                                newIntent.putExtra(EXTRA_IS_TEMPLATES, true);
                            }
                            newIntent.setClass(this, NavigationManager.NoteView.getAloneActivityClass());

                            return startNoteActivity(newIntent);
                        } else if (NoteLinkHelper.isWebNoteLink(uri) || NoteLinkHelper.isShortNoteLink(uri)) {
                            Intent intent = new Intent(initialIntent);
                            intent.setAction("com.obnevio.everconnection.action.OPEN_NOTE_LINK");
                            intent.setClass(this, ContractNoUiActivity.class);
                            return startNoteActivity(intent);
                        } else if (originalUri.matches("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)")) {
                            Intent intent = new Intent("ACTION_LINK_NOTEBOOK");
                            intent.setData(initialIntent.getData());
                            intent.setClass(this, NavigationManager.Main.getActivityClass());
                            // The matching string is passed on unchanged as the intent data, with
                            // fragment id 75 and the ACTION_LINK_NOTEBOOK action.
                            intent.putExtra("FRAGMENT_ID", 75);
                            startActivity(intent);
                            return true;
                        } else if (workspaceLinkHelper.isWebSpaceLink(uri)) {
                            URIBrokerActivityKt.startSpaceActivity(this, initialIntent);
                            return true;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Opens a note. While the app is visible, or when the pin lock feature is enabled, it starts
     * the intent directly and returns true. Otherwise it shows a non-cancelable progress dialog
     * and resolves the note's guid and best account on a new thread. It then switches the active
     * user if needed and starts the rerouted intent on the main thread. In that case it returns
     * false because the worker finishes the activity itself.
     */
    public boolean startNoteActivity(final Intent intent) {
        LOGGER.debug("startNoteActivity entered: ");
        if (!Global.visibility().isApplicationVisible() && !PinLockHelper.isFeatureEnabled()) {
            LOGGER.debug("application is not visible, checking if sync and/or account change is needed ...");
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.syncing));
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

            new Thread() {

                @Override
                public void run() {
                    try {
                        // The guid comes from the note intent; failing that, a short note link is
                        // resolved through NoteLinkHelper for the current account. Any other URI
                        // leaves it null.
                        String guid = NoteIntent.of(intent).getNoteGuid();
                        if (guid == null) {
                            Uri uri = intent.getData();
                            if (NoteLinkHelper.isShortNoteLink(uri)) {
                                NoteLinkHelper.NoteLinkInfo noteLinkInfo = NoteLinkHelper.getNoteLinkInfo(getAccount(), uri);
                                if (noteLinkInfo != null) {
                                    guid = noteLinkInfo.guid;
                                }
                            }
                        }

                        if (guid == null) {
                            // With no guid, a toast is shown and the thread returns. The finally
                            // block still dismisses the dialog and finishes, so nothing opens.
                            ToastUtils.showToast(R.string.note_not_found);
                            return;
                        }

                        // Account set on the intent has priority
                        AppAccount bestAccount = Global.accountManager().getAccount(intent);

                        // At most two attempts; the second one follows a sync
                        for (int attempt = 0; attempt < 2; attempt++) {
                            // Null means the intent named no account, or the first attempt dropped
                            // its account before syncing. The permissions helper then picks one,
                            // falling back to the current account on error.
                            if (bestAccount == null) {
                                bestAccount = PermissionsHelper.emitAccountWithBestPermissions(guid, getAccount()).onErrorReturnItem(getAccount()).blockingGet();
                            }
                            try {
                                // Example: note type UNKNOWN on attempt 0 clears bestAccount and
                                // waits for a foreground sync, so attempt 1 looks up the account
                                // again. UNKNOWN on attempt 1 falls through to the default branch.
                                // BUSINESS moves to the legacy business account, and other types
                                // move to the legacy personal account unless the note is a
                                // template; either move happens only when such an account exists.
                                NotesHelper.NoteType noteType = bestAccount.notes().getNoteType(guid);
                                AppAccount newAccount;
                                LOGGER.debug("startNoteActivity()::noteType=" + noteType.name());

                                switch (noteType) {
                                    case BUSINESS:
                                        newAccount = AppAccountManagerUtil.getLegacyBusinessAccountIfAvailable(bestAccount);
                                        if (newAccount != null) {
                                            bestAccount = newAccount;
                                        }
                                        break;

                                    case UNKNOWN:
                                        if (attempt == 0) {
                                            LOGGER.warn("Best account not found... Let's try to sync");
                                            bestAccount = null;
                                            SyncService.startSync(new SyncService.SyncOptions(false, SyncService.SyncType.FOREGROUND),
                                                    "auto sync after failing to find note type for note " + this.getClass().getName());
                                            SyncService.waitUntilSyncFinished();
                                            LOGGER.warn("Sync done!");
                                            break;
                                        }
                                        // There is no break here on purpose; the second UNKNOWN
                                        // falls into the default handling.
                                        LOGGER.warn("Note type still unknown... Let's resign ourselves to fate");
                                    default:
                                        if (!intent.getBooleanExtra(EXTRA_IS_TEMPLATES, false)) {
                                            newAccount = AppAccountManagerUtil.getLegacyPersonalAccountIfAvailable(bestAccount);
                                            if (newAccount != null) {
                                                bestAccount = newAccount;
                                            }
                                        }
                                }
                            } catch (Exception e) {
                                LOGGER.error("Couldn't get note type", e);
                            }

                            // A non-null account ends the loop; only the sync case above leaves it
                            // null, so at most one sync is done.
                            if (bestAccount != null) {
                                break;
                            }
                        }

                        // The active user is switched before the intent is rebuilt, so the note
                        // opens under the account that can see it.
                        if (!getAccount().equals(bestAccount)) {
                            LOGGER.debug("Best account for the note is different from current account. Switching...");
                            Global.accountManager().setActiveUser(bestAccount);
                        }

                        // Attach account in case there is situation when account from intent is wrong
                        Global.accountManager().putAccount(intent, bestAccount);
                        final Intent rerouteIntent = Global.accountManager().putAccount(
                                NavigationManager.startTargetFromAllNotesIntent(URIBrokerActivity.this, intent), bestAccount);

                        // startActivity is posted to the main looper because this code runs on the
                        // worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                LOGGER.debug("...starting main and then opening the note");
                                URIBrokerActivity.this.startActivity(rerouteIntent);
                            }
                        });

                    } finally {
                        // The dialog is dismissed only if the activity has not exited, while
                        // finish() is always called, even after a missing guid or an exception.
                        if (!isExited()) {
                            progress.dismiss();
                        }
                        finish();
                    }
                }
            }.start();
            return false;
        } else {
            LOGGER.debug("application is visible or pinlock is enabled. Just start note activity");
            startActivity(intent);
            return true;
        }
    }
}
