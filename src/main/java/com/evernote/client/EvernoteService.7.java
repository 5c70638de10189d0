package com.evernote.client;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.CollectImagesJobType;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.engine.EngineBroker;
import com.evernote.help.TutorialManager;
import com.evernote.messages.EvernoteGCM;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.MessageManager;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.Login;
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView;
import com.evernote.util.DateFormatterUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.PromoUtil;
import com.evernote.util.http.NetworkRestrictions;
import com.evernote.util.ossupport.AccountsHelper;
import com.evernote.util.ossupport.SyncHelper;
import com.microsoft.appcenter.AppCenter;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;

import ext.android.content.ContextExtensionsKt;
import ext.android.content.ContextKt;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EvernoteService extends EvernoteJobIntentService {
    public static EvernoteSession sTwoFactorSession;
    public static final Logger LOGGER = Logger.getLogger(EvernoteService.class.getSimpleName());
    public static Map<Integer, EvernoteSession> sSessions = new HashMap();
    public static final boolean DEBUG = Global.features().isInternalBuild();

    @NonNull
    public static synchronized EvernoteSession getSession(Context context, AppAccountInfo info) throws EDAMUserException,
            EDAMSystemException, TException, EDAMNotFoundException, UnsupportedClientChecker.ClientUnsupportedException {
        // A missing account info or an account that is no longer valid is rejected before the
        // cache is consulted, so no session is ever cached for it.
        if (info == null || !info.getAccount().isValid()) {
            LOGGER.error("getSession(): Passed a null account info!!! Throwing exception!");
            throw new EDAMUserException(EDAMErrorCode.UNKNOWN);
        }
        // Sessions are cached per user id, and this method is synchronized on the class, so
        // concurrent callers for one user get the same session instead of racing to build two.
        EvernoteSession cachedSession = sSessions.get(info.getUserId());
        if (cachedSession != null) {
            // A cached session is reused as is unless it reports that it needs re-authentication.
            if (!cachedSession.needReauthentication()) {
                return cachedSession;
            }
            LOGGER.info("getSession()::Needs needReauthentication");
            // Refreshing in place keeps the cached instance that other callers may already hold;
            // only when the refresh throws is a new session built below.
            try {
                cachedSession.refreshAuthentication();
                return cachedSession;
            } catch (Exception e) {
                // fall through and create a fresh session
                LOGGER.error("getSession():: Failed to refresh auth", e);
            }
        }
        EvernoteSession newSession = initSession(context, info, EvernoteSession.getConsumerKey(),
                EvernoteSession.getConsumerSecret());
        // The new session replaces any stale entry for this user, so the next call returns it from
        // the cache.
        sSessions.put(info.getUserId(), newSession);
        return newSession;
    }

    /**
     * Completes a login by creating the account, registering it and starting per-user services.
     * showed2FA is passed as true from the business SSO path, which skips the logged-out-user
     * cleanup and the Login reset and success broadcast near the end.
     */
    public final void finishLogin(String username, boolean showed2FA, boolean isOpenId, EvernoteSession session, String wechatToken) {
        EvernoteSession evernoteSession = session;
        if (DEBUG) {
            LOGGER.debug("finishLogin - finished at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }
        NetworkRestrictions.instance().onAppLaunched();
        GATracker.trackPageView("/login_success");
        GATracker.trackEvent("internal_android_login", "login", "success", 0L);
        GATracker.trackEvent("account", "login_action", "log_in", 0L);
        GATracker.trackEvent("account_login", "success_yx_login", "en_signup_redirect", 1L);
        String loginType = "regular_log_in";
        // Open-id logins are reported as a data warehouse event and password logins as a regular
        // event, each with its own login type label.
        if (isOpenId) {
            loginType = "google_openid_log_in";
        }
        if (isOpenId) {
            GATracker.trackDataWarehouseEvent("account", "login_action", loginType);
            Evernote.isNewUser();
        } else {
            GATracker.trackEvent("account", "login_action", loginType);
            Evernote.isNewUser();
        }
        GATracker.dispatchLocalHits();
        AppAccount acc = null;
        AppAccountInfo acctInfo = null;
        User user = null;
        BootstrapProfile userProfile = Login.getInstance().getSelectedBootstrapProfile();
        try {
            user = evernoteSession.getUser();
            if (AppCenter.isConfigured()) {
                AppCenter.setUserId(String.valueOf(user.getId()));
            }
            GATracker.trackDataWarehouseEvent("split_test_association", "GeneralAssociation", String.valueOf(user.getId()));
            // A user id missing from the persisted logged-out set means no earlier session of this
            // user was kept, so any leftover files for that id are cleared before the account is
            // created.
            if (!Pref.PERSISTED_LOGGED_OUT_USERS.getValue().contains(user.getId())) {
                LOGGER.debug("finishLogin(): logging in with a fresh Account object. Trying to wipe invalid state for " + user.getId());
                Global.accountManager().clearInvalidAccountFilesIfAny(user.getId());
            }
            acc = Global.accountManager().createAccount(user.getId());
            acctInfo = acc.info();
            Login login = Login.getInstance();
            BootstrapSession.BootstrapInfoWrapper bsInfoWrapper = login.getLastBootstrapInfoWrapper();
            BootstrapUtils.setAccountBootstrapProfile(this, acctInfo, userProfile, bsInfoWrapper != null ? bsInfoWrapper.getBootstrapServerUrl() : null);
            acctInfo.setIsBusinessSSONeeded(evernoteSession.needsBusinessSSO());
            acctInfo.setCanAccessBusiness(!evernoteSession.needsBusinessSSO());
            // The user context is switched only for a legacy business account that needs business
            // SSO while the account is in its business context.
            boolean isSwitchCxt = evernoteSession.needsBusinessSSO() && acctInfo.isUserLegacyBusinessAccount() && acc.isBusinessContext();
            if (isSwitchCxt) {
                Global.accountManager().switchUserContext();
            }
            acctInfo.setBusinessId(user.getAccounting().getBusinessId());
            updateAccountInfoWithFreshUserData(evernoteSession, acc);
            SyncService.saveUserAndPremiumInfo(evernoteSession, Evernote.getEvernoteApplicationContext(), evernoteSession.getUser(), acc);
            acctInfo.setUserMobile(user.getLoginChannels());
            // When the account cannot be added or an account was revoked, accounts that are not
            // logged in are removed first and the check is then repeated.
            if (!Global.accountManager().canAddAccount(acc) || Global.accountManager().hasAccountRevoked()) {
                LOGGER.warn("finishLogin(): can not add account, attempting to remove non-logged in accounts");
                for (AppAccount account : Global.accountManager().getAccounts()) {
                    if (!account.isLoggedIn()) {
                        Global.accountManager().removeAccount(account.getUserId(), true);
                        LOGGER.debug("finishLogin(): removed inactive account from account manager with userid:" + account.getUserId());
                    }
                }
                // Still blocked after pruning: the error text depends on whether the current
                // account is in its business context or is a legacy business account, and the
                // login stops without adding the account.
                if (!Global.accountManager().canAddAccount(acc)) {
                    LOGGER.error("finishLogin(): can not add account, let's show an error");
                    AppAccount currentAccount = Global.accountManager().getAccount();
                    handleLoginFailure(getApplicationContext().getString((!currentAccount.isPersonalContext() && !currentAccount.info().isUserLegacyBusinessAccount()) ? R.string.add_personal_account_issue : R.string.add_business_account_issue));
                    return;
                }
                LOGGER.debug("finishLogin(): account pruning succeeded! we are now able to add the current account.");
            }
        } catch (Exception e) {
            LOGGER.error("finishLogin", e);
            handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            return;
        }
        HashMap<GoogleAnalyticsDimension, String> map = new HashMap();
        map.put(GoogleAnalyticsDimension.USER_ID, String.valueOf(user.getId()));
        if (TextUtils.isEmpty(wechatToken)) {
            GATracker.trackEventWithCustomDimensions("login_page", "login_success", " ", map);
        } else {
            GATracker.trackEventWithCustomDimensions("login_page", "wechat_login_success", " ", map);
        }
        if (!showed2FA) {
            Set<Integer> persistedLoggedOutUsers = Pref.PERSISTED_LOGGED_OUT_USERS.getValue();
            // Nothing is done when no logged-out users were persisted or the account has no user
            // id yet (-1).
            if (!(persistedLoggedOutUsers.isEmpty() || acctInfo.getUserId() == -1)) {
                persistedLoggedOutUsers.remove(acctInfo.getUserId());
                // If this user was the only persisted logged-out user, the same person signed in
                // again, so the offline search index is rebuilt from scratch. Otherwise the files
                // of the other persisted users are cleared, skipping id 0.
                if (persistedLoggedOutUsers.isEmpty()) {
                    LOGGER.debug("finishLogin - same user logged in again");
                    OfflineSearchUtil.clearSearchIndex(acc);
                    OfflineSearchUtil.forceSearchIndexing(acc);
                } else {
                    LOGGER.debug("finishLogin - had persisted logged out users other than userIdOnLogIn");
                    for (Integer i : persistedLoggedOutUsers) {
                        int prevUserId = i.intValue();
                        if (prevUserId != 0) {
                            Global.accountManager().clearInvalidAccountFilesIfAny(prevUserId);
                        }
                    }
                }
            }
            // The set is reset after either branch, so each persisted logout is handled by one
            // login only.
            Pref.PERSISTED_LOGGED_OUT_USERS.resetToDefaultValue();
        }
        // The account is added only after its info and premium data were saved above.
        Global.accountManager().addAccount(acc, Global.accountManager().createAccountComponent(acc));
        evernoteSession.refreshAccount();
        if (user.getServiceLevel() == ServiceLevel.BUSINESS) {
            saveDefaultAndUserNotebook(evernoteSession, acc);
        }
        EngineBroker.fireUpEngines(getApplicationContext());
        LOGGER.debug("finishLogin(): getting SplitTesting instance");
        SplitTesting.getInstance().onUserLogin();
        LOGGER.debug("finishLogin(): got SplitTesting instance");
        new PromoUtil().checkApplicablePromos(this, acctInfo, true);
        MessageManager.getInstance().handleFinishLogin(acc);
        EvernoteWebSocketService.refreshRegistration(this, acc);
        // Captured as a final local so the background thread below can use it.
        final int userIdOnLogIn = acctInfo.getUserId();
        // Register the platform account and set up auto sync after a short delay, off the calling thread
        new Thread() {
            @Override
            public void run() {
                try {
                    // The delay is four seconds; an interrupt only shortens it and the
                    // registration still runs.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                }
                AccountsHelper platformAccounts = AccountsHelper.getInstance();
                platformAccounts.addAccount(userIdOnLogIn, username);
                // Auto sync and the sync alarm are set up only while a single account is logged
                // in.
                if (!Global.accountManager().hasMultipleLoggedInAccounts()) {
                    SyncHelper.getInstance().enableUserAutoSync(EvernoteService.this.getApplicationContext());
                    SyncHelper.setSyncAlarm(EvernoteService.this.getApplicationContext());
                }
                EvernoteGCM.getInstance().refreshRegistration();
            }
        }.start();
        Pref.ATTEMPTED_USERNAME.clear();
        GATracker.refreshUser();
        TutorialManager.INSTANCE.reloadTutorials();
        NotificationUtil.enableNewNoteNotificationIfRequired(getApplicationContext());
        // The success broadcast (status 1) is sent only on the regular path; the business SSO path
        // in logIn sends status 5 itself after this method returns.
        if (!showed2FA) {
            Login.getInstance().setLastBootstrapInfoWrapper(null);
            Login.getInstance().reset();
            Login.getInstance().setUserLoggedOutWillingly(userIdOnLogIn, false);
            Intent intent2 = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
            intent2.putExtra("status", 1);
            Global.accountManager().putAccount(intent2, acc);
            ContextKt.sendEvernoteBroadcast(this, intent2);
        }
        Pref.NOTIFIED_USER_FORCIBLY_SIGNED_OUT.clear();
        SuperNotePaywallInfoManager.Companion.getInstance().triggerPaywallInfoUpdate();
        EngineBroker.userLoggedIn();
        enableAndStartSync("finishLogin," + getClass().getName());
        ReminderService.startServiceIfNeeded();
        BackgroundTaskService.onUserLogin();
        // The dashboard prefetch is subscribed on the main thread, since it creates a WebView, and
        // the result is not observed.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                Components.INSTANCE.find(EvernoteService.this, AppComponent.class).workspaceDashboardLoader().prefetch(WorkspaceDashboardWebView.Companion.obtain(EvernoteService.this), ContextExtensionsKt.isNightModeEnabled(EvernoteService.this));
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();

        ConfigurationManager.getInstance().forceToFetchAppConfig();
        CollectManager collectManager = CollectManager.create(this);
        // The image collect job is scheduled immediately only if it has never run before.
        if (collectManager.getStorage().getCollectJobRunCount() == 0) {
            collectManager.scheduleCollectJob(CollectImagesJobType.IMMEDIATELY, Collections.emptyList());
        }

        // Personal info is requested only when the new profile page is enabled and the remote
        // config shows the discovery homepage; the config defaults to false.
        if (CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", Boolean.FALSE).booleanValue()) {
            CommonUserInfoManager.getInstance().requestPersonalInfo();
        }
    }

    public final void handleLoginFailure(String errMsg, @Nullable String username) {
        handleLoginFailure(errMsg, username, null);
    }

    /**
     * Returns true when the attempt was handled: a two-factor or SSO result was broadcast, login
     * or reauth finished, the user is already logged in, or an open-id failure was reported. With
     * processException set, most failures are left to the caller and not passed to
     * handleLoginFailure.
     */
    public final boolean logIn(EvernoteSession.LoginPayload loginPayload, boolean doClearPrefs, boolean processException, boolean shouldReauthenticate) {
        if (DEBUG) {
            LOGGER.debug("logIn - started at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }
        if (Global.features().isUserInternalBuild()) {
            FileUtils.logDirDeepSnapshot(getApplicationContext().getFilesDir(),
                    "@==================== Snapshot of Internal Storage at login ");
            FileUtils.logDirDeepSnapshot(getApplicationContext().getExternalFilesDir(null),
                    "==================== Snapshot of External Storage at login ");
        }
        LOGGER.debug("logIn() " + loginPayload.username);
        BootstrapProfile userProfile = Login.getInstance().getSelectedBootstrapProfile();
        // Without a selected bootstrap profile or a service url there is nowhere to log in to, so
        // the attempt fails before any session is created.
        if (userProfile == null) {
            if (!processException) {
                handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            }
            return false;
        }
        String url = getServiceUrl(userProfile);
        if (url == null) {
            if (!processException) {
                handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            }
            return false;
        }
        InitSessionResult result = initSession(getApplicationContext(), loginPayload, url, false);
        String errMsg = result.getErrMessage();
        String extra = result.getExtra();
        AppAccount acc;
        if (result.getUser() != null) {
            acc = Global.accountManager().getAccount(result.getUser().getId());
        } else {
            acc = null;
        }
        boolean alreadyLoggedIn;
        // An account that is already logged in turns a successful session into a failure message.
        // Below, this failure is reported even when processException is set, and the call returns
        // true.
        if (acc != null && acc.isLoggedIn()) {
            LOGGER.warn("already logged in");
            errMsg = getResources().getString(R.string.already_logged_in);
            alreadyLoggedIn = true;
        } else {
            alreadyLoggedIn = false;
        }
        if (errMsg == null && result.getSession() != null) {
            EvernoteSession session = result.getSession();
            if (doClearPrefs) {
                clearPrefs();
            }
            try {
                // The username falls back to the one on the session's user; failing to read it is
                // only logged, and the login goes on with a null username.
                if (loginPayload.username == null) {
                    loginPayload.username = session.getUser().getUsername();
                }
            } catch (Exception e) {
                LOGGER.error("logIn(): failed to get username", e);
            }
            // Two-factor is still pending, so no account is created here. The user id comes from
            // the static two-factor session, not from this session.
            if (session.isTwoFactorInProgress()) {
                Intent intent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                intent.putExtra("status", 4);
                intent.putExtra("two_factor_hint", session.getTwoFactorHint());
                intent.putExtra("username", loginPayload.username);
                intent.putExtra("userid", sTwoFactorSession.mUserId);
                String openIdTokenPayload = loginPayload.openIdTokenPayload;
                if (openIdTokenPayload != null) {
                    intent.putExtra("token_payload", openIdTokenPayload);
                }
                ContextKt.sendEvernoteBroadcast(this, intent);
                return true;
            }
            // Business SSO is needed: the account is finished with showed2FA set to true, and the
            // caller gets status 5 instead of the regular success broadcast.
            if (session.needsBusinessSSO()) {
                finishLogin(loginPayload.username, true, loginPayload.openIdTokenPayload != null, session,
                        loginPayload.wechatAuthToken);
                Intent intent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                intent.putExtra("status", 5);
                intent.putExtra("username", loginPayload.username);
                String openIdTokenPayload = loginPayload.openIdTokenPayload;
                if (openIdTokenPayload != null) {
                    intent.putExtra("token_payload", openIdTokenPayload);
                    // The open-id token is linked only when a username and password were also
                    // given. If linking is rejected, the account that was just finished is logged
                    // out again.
                    if (loginPayload.username != null && loginPayload.password != null) {
                        try {
                            associateOpenId(session, loginPayload.openIdTokenPayload);
                        } catch (EDAMUserException e) {
                            LOGGER.error("logIn(): associateOpenId failed while requiring business SSO", e);
                            String userExceptionMessage = getUserExceptionMessage(getApplicationContext(), e, true);
                            if (!processException) {
                                handleLoginFailure(userExceptionMessage);
                            }
                            try {
                                User user = session.getUser();
                                logOut(Global.accountManager().getAccount(user.getId()), false, false);
                            } catch (Exception e1) {
                                LOGGER.error("logIn(): failed to log out after open id association failure", e1);
                            }
                            return false;
                        } catch (Exception e) {
                            LOGGER.error("logIn(): failed business SSO", e);
                            if (!processException) {
                                handleLoginFailure(errMsg);
                            }
                            return false;
                        }
                    }
                }
                ContextKt.sendEvernoteBroadcast(this, intent);
                return true;
            }
            try {
                // Same rule as above: the open-id token is linked only for a username and password
                // login.
                if (loginPayload.username != null && loginPayload.password != null) {
                    String openIdTokenPayload = loginPayload.openIdTokenPayload;
                    if (openIdTokenPayload != null) {
                        associateOpenId(session, openIdTokenPayload);
                    }
                }
                if (shouldReauthenticate) {
                    finishReauth(session.getUser().getId(), false, session);
                    return true;
                }
                finishLogin(loginPayload.username, false, loginPayload.openIdTokenPayload != null, session,
                        loginPayload.wechatAuthToken);
                return true;
            } catch (EDAMUserException e) {
                LOGGER.error("logIn(): failed", e);
                // For open-id logins the message is taken from the exception; otherwise errMsg
                // from the session result is passed on.
                if (loginPayload.openIdTokenPayload != null) {
                    errMsg = getUserExceptionMessage(getApplicationContext(), e, true);
                }
                if (!processException) {
                    handleLoginFailure(errMsg);
                }
            } catch (Exception e) {
                LOGGER.error("logIn(): failed", e);
                if (!processException) {
                    handleLoginFailure(errMsg);
                }
            }
            return false;
        }
        // Open-id failure: the username comes from the result extra, or else from the email in the
        // token, so the failure screen can show it.
        if (loginPayload.openIdTokenPayload != null && !alreadyLoggedIn) {
            LOGGER.error("logIn(): payload not null");
            if (loginPayload.username == null) {
                LOGGER.error("logIn(): username is null, attempt to retrieve new username");
                loginPayload.username = extra;
                if (extra == null) {
                    loginPayload.username = GoogleIdUtil.getInstance().getEmail(loginPayload.openIdTokenPayload);
                }
            }
            LOGGER.error("logIn(): payload not null, username:" + loginPayload.username);
            // These known messages are always reported, even with processException set, and return
            // true. A deactivated username is reported without a username, and the two SSO cases
            // also pass the payload.
            if (getString(R.string.username_deactivated).equals(errMsg)) {
                handleLoginFailure(errMsg, null);
                return true;
            }
            if (getString(R.string.sso_authentication_required).equals(errMsg)) {
                handleLoginFailure(errMsg, loginPayload.username, loginPayload);
                return true;
            }
            if (getString(R.string.sso_associate_desc).equals(errMsg)) {
                handleLoginFailure(errMsg, loginPayload.username, loginPayload);
                return true;
            }
            if (getString(R.string.something_went_wrong).equals(errMsg)) {
                handleLoginFailure(errMsg, loginPayload.username);
                return true;
            }
            if (!processException) {
                handleLoginFailure(errMsg, loginPayload.username);
            }
        } else {
            if (!processException || alreadyLoggedIn) {
                handleLoginFailure(errMsg);
            }
            if (alreadyLoggedIn) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-authenticates an existing account against the service url stored for it, not the
     * bootstrap profile.
     */
    public final void reauthenticate(int userId, EvernoteSession.LoginPayload loginPayload, boolean doClearPrefs, boolean processException) {
        LOGGER.debug("reauthenticate()");
        AppAccount acc = Global.accountManager().getAccount(userId);
        Intent intent;
        if (acc == null) {
            handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            return;
        }
        String url = acc.info().getServiceUrl();
        if (url == null) {
            handleLoginFailure(getApplicationContext().getString(R.string.sign_in_issue));
            return;
        }
        InitSessionResult result = initSession(getApplicationContext(), loginPayload, url, true, processException);
        final String errMsg = result.getErrMessage();
        String extra = result.getExtra();
        // With processException set, only a non-empty error is acted on, by broadcasting
        // EXPUNGE_USER_AUTH with status 0, the error, the extra and the payload. A successful
        // session is not finished on this path.
        if (processException) {
            if (!TextUtils.isEmpty(errMsg)) {
                intent = new Intent("com.obnevio.everconnection.action.EXPUNGE_USER_AUTH");
                intent.putExtra("status", 0);
                intent.putExtra("error", errMsg);
                if (extra != null) {
                    intent.putExtra("extra", extra);
                }
                if (loginPayload != null) {
                    loginPayload.putIntoIntent(intent);
                }
                ContextKt.sendEvernoteBroadcast(this, intent);
                return;
            }
            return;
        } else if (errMsg == null && result.getSession() != null) {
            EvernoteSession session = result.getSession();
            GATracker.trackEvent("internal_android_login", "reauthenticate", "success", 0L);
            if (doClearPrefs) {
                clearPrefs();
            }
            if (session.isTwoFactorInProgress()) {
                intent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                intent.putExtra("status", 4);
                intent.putExtra("two_factor_hint", session.getTwoFactorHint());
                intent.putExtra("username", loginPayload.username);
                intent.putExtra("userid", userId);
                ContextKt.sendEvernoteBroadcast(this, intent);
                return;
            } else if (session.needsBusinessSSO()) {
                finishReauth(userId, true, session);
                intent = new Intent("com.obnevio.everconnection.action.LOGIN_RESULT");
                intent.putExtra("status", 5);
                intent.putExtra("username", loginPayload.username);
                intent.putExtra("userid", userId);
                ContextKt.sendEvernoteBroadcast(this, intent);
                return;
            } else {
                try {
                    // The open-id token is linked only when a username and password were given, as
                    // in logIn.
                    if (loginPayload.username != null && loginPayload.password != null) {
                        String openIdTokenPayload = loginPayload.openIdTokenPayload;
                        if (openIdTokenPayload != null) {
                            associateOpenId(session, openIdTokenPayload);
                        }
                    }
                    finishReauth(userId, false, session);
                } catch (EDAMUserException e) {
                    LOGGER.error("reauthenticate(): failed", e);
                    handleLoginFailure(loginPayload.openIdTokenPayload != null
                            ? getUserExceptionMessage(getApplicationContext(), e, true) : errMsg);
                } catch (Exception e1) {
                    LOGGER.error("reauthenticate(): failed", e1);
                    handleLoginFailure(errMsg);
                }
                return;
            }
        } else {
            // The result extra is passed in the username position of handleLoginFailure.
            handleLoginFailure(errMsg, extra);
            return;
        }
    }
}
