package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.landing.viewmodel.YxAuthLoginViewModel;
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.KeyboardUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatBindingStatusListener;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatOperationCommonListener;
import com.obnevio.login.LoginWechatCreateAccountActivity;
import com.obnevio.ssologin.YxSsoCallback;
import com.obnevio.ssologin.YxSsoConstants;
import com.obnevio.ssologin.YxSsoLoginUtil;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The sign-in / register screen. Its home page is the BobLandingFragment; the login, registration,
 * mobile sign-up and WeChat binding pages are pushed on top of it (back goes one page back). The
 * upper section is the toolbar, which the home page shows and the WeChat pages hide.
 */
public class LandingActivityV7 extends LandingActivity implements WechatBindingStatusListener {

    public static final Logger LOGGER = Logger.getLogger(LandingActivityV7.class);

    public static final String HOME_PAGE_TAG = "HOME_PAGE_TAG";
    public static final String LOGIN_PAGE_TAG = "LOGIN_PAGE_TAG";
    public static final String REGISTRATION_PAGE_TAG = "REGISTRATION_PAGE_TAG";
    public static final String MOBILE_PAGE_TAG = "MOBILE_PAGE_TAG";
    public static final String WECHAT_CREATE_WITH_MOBILE_PAGE_TAG = "WECHAT_CREATE_WITH_MOBILE_PAGE_TAG";

    // Request codes of the Google sign-in buttons: 1201 signs up, 1202 signs in.
    public static final int RC_GOOGLE_SIGN_UP = 1201;
    public static final int RC_GOOGLE_SIGN_IN = 1202;
    // BobLandingFragment.startBobSso
    public static final int RC_BOB_SSO = 1204;

    /**
     * Result code of the last WeChat "create account" screen (LoginWechatCreateAccountActivity):
     * 1026 means the user chose to bind an existing account.
     */
    public static int wechatV2CreateResultCode = 0;

    public View mUpperSection;

    public GoogleApiClient mGoogleApiClient;

    @Override
    public void initUI(Bundle savedInstanceState) {
        setContentView(R.layout.landing_activity_v7);
        mInputManager = new KeyboardUtil.LoggedInputMethodManager(
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar = toolbar;
        mUpperSection = toolbar;
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionBarHomeIconClicked();
            }
        });

        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back on the home page: it is current again (LandingActivity handles the pages).
                if (mFragmentManager.getBackStackEntryCount() == 0) {
                    BaseAuthFragment home = (BaseAuthFragment) mFragmentManager.findFragmentByTag(HOME_PAGE_TAG);
                    if (home != null) {
                        setCurrentFragment(home);
                        home.setUserVisibleHint(true);
                    }
                }
                refreshNavigationIcon();
            }
        });

        if (savedInstanceState == null) {
            BobLandingFragment<LandingActivityV7> home = new BobLandingFragment<>();
            mFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, home, HOME_PAGE_TAG)
                    .commitNow();
            setCurrentFragment(home);
            home.setUserVisibleHint(true);
        } else {
            int count = mFragmentManager.getBackStackEntryCount();
            String tag = count > 0 ? mFragmentManager.getBackStackEntryAt(count - 1).getName() : HOME_PAGE_TAG;
            BaseAuthFragment current = (BaseAuthFragment) mFragmentManager.findFragmentByTag(tag);
            if (current != null) {
                setCurrentFragment(current);
            }
        }
        refreshNavigationIcon();
    }

    public final void refreshNavigationIcon() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            toolbar.setNavigationIcon(R.drawable.ic_back_green);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Pushes a page over the current one. It becomes the current fragment, and its visibility hint
     * lets it show or hide the upper section.
     */
    public void showPage(BaseAuthFragment fragment, String tag) {
        if (mHideKeyboardOnTransition && mInputManager != null) {
            mInputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
        setCurrentFragment(fragment);
        fragment.setUserVisibleHint(true);
        fragment.notifyVisible();
    }

    // What the user typed on the home page, handed on to the login and registration pages.
    public final String getHomePageInput() {
        BaseAuthFragment current = getCurrentFragment();
        if (current instanceof BobLandingFragment) {
            String input = ((BobLandingFragment) current).getUsernameOrEmailString();
            return TextUtils.isEmpty(input) ? null : input;
        }
        return null;
    }

    @Override
    public void showLoginPage(boolean fromSettings, boolean isResetPassword, boolean canSwitchService,
                              boolean isFromMobile, boolean setFocus) {
        // Within the WeChat flow the login binds the WeChat account to the account signed in.
        LoginFragmentV7 fragment = isDoingWechatLogin() ? new LoginFragmentFromWechat() : new LoginFragmentV7();
        String email = getHomePageInput();
        fragment.setIsFromMobile(isFromMobile);
        fragment.setCouldSwitchService(canSwitchService);
        fragment.setIsResetPassword(isResetPassword);
        showPage(fragment, LOGIN_PAGE_TAG);
        // the page's fields exist once it is shown
        if (email != null) {
            fragment.setEmail(email);
        }
        if (setFocus) {
            fragment.setFocusOnPasswordField();
        }
    }

    @Override
    public void showRegistrationPage(boolean fromSettings) {
        showRegistrationPage(fromSettings, null);
    }

    public void showRegistrationPage(boolean fromSettings, String email) {
        RegistrationFragment fragment = isDoingWechatLogin() ? new RegistrationFragmentFromWechat() : new RegistrationFragment();
        if (email == null) {
            email = getHomePageInput();
        }
        showPage(fragment, REGISTRATION_PAGE_TAG);
        if (email != null) {
            fragment.setEmail(email);
        }
    }

    @Override
    public void showMobilePage() {
        showPage(new MobileCreateFragment<>(), MOBILE_PAGE_TAG);
    }

    @Override
    public void showWechatCreateWithMobilePage() {
        showPage(new WechatCreateWithMobileFragment(), WECHAT_CREATE_WITH_MOBILE_PAGE_TAG);
    }

    /**
     * Drops every page (and auth dialog) above the home page.
     */
    public void backToHomePage() {
        mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showUpperSection() {
        if (mUpperSection != null) {
            mUpperSection.setVisibility(View.VISIBLE);
        }
    }

    public void hideUpperSection() {
        if (mUpperSection != null) {
            mUpperSection.setVisibility(View.GONE);
        }
    }

    @Override
    public String getLoginTag() {
        return LOGIN_PAGE_TAG;
    }

    @Override
    public String getRegistrationTag() {
        return REGISTRATION_PAGE_TAG;
    }

    @Override
    public boolean showFragment(String tag, Bundle args) {
        if (LOGIN_PAGE_TAG.equals(tag)) {
            showLoginPage(false, false, false, false, false);
            return true;
        }
        if (REGISTRATION_PAGE_TAG.equals(tag)) {
            showRegistrationPage(false);
            return true;
        }
        return super.showFragment(tag, args);
    }

    @Override
    public void handleLoginSuccess(AppAccount account, boolean loginWithSmartLockCredentials) {
        setAccount(account, false);
        exitActivityOnSuccessfulLogin();
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleIdUtil.getGoogleApiClient(this, null, null);
        }
        return mGoogleApiClient;
    }

    /**
     * A click on the button starts the Google sign-in; its result comes back with the request code.
     */
    public void initGoogleSignInButton(View button, final int requestCode) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleApiClient client = getGoogleApiClient();
                if (client == null) {
                    LOGGER.warn("initGoogleSignInButton - no Google API client; aborting");
                    return;
                }
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), requestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE_SIGN_UP || requestCode == RC_GOOGLE_SIGN_IN) {
            if (resultCode == RESULT_OK && data != null) {
                loginOpenId(GoogleIdUtil.getInstance().getTokenPayload(data), requestCode == RC_GOOGLE_SIGN_UP);
            }
            return;
        }
        if (requestCode == RC_BOB_SSO) {
            if (resultCode == RESULT_OK && data != null) {
                loginAction(new EvernoteSession.LoginPayload(data));
            }
            return;
        }
        if (requestCode == LoginWechatCreateAccountActivity.RESULT_CODE_WECHAT_LOGININ) {
            wechatV2CreateResultCode = resultCode;
            if (resultCode == LoginWechatCreateAccountActivity.RESULT_CODE_WECHAT_CREATE_ACCOUNT) {
                String token = data != null ? data.getStringExtra("authenticationToken") : null;
                if (!TextUtils.isEmpty(token)) {
                    loginAction(new EvernoteSession.LoginPayload().setWechatAuthToken(token));
                }
            } else if (resultCode == LoginWechatCreateAccountActivity.RESULT_CODE_WECHAT_BIND_EXIST_ACCOUNT) {
                showPage(new LoginFragmentFromWechat(), LOGIN_PAGE_TAG);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---- WeChat sign-in: the code from the WeChat app is checked with the service ----

    @Override
    public void onWechatCodeReturned(String wechatCode) {
        showGenericProgressDialog();
        new WechatLoginPresenter(null).beginVerifyWechatCode(this, wechatCode);
    }

    @Override
    public void onWechatAuthorized(JSONObject data) {
        JSONObject content = data.optJSONObject("content");
        String authToken = content != null ? content.optString("authToken") : null;
        if (TextUtils.isEmpty(authToken)) {
            onWechatBindStatusGetError(getString(R.string.wechat_operation_fail));
            return;
        }
        loginAction(new EvernoteSession.LoginPayload().setWechatAuthToken(authToken));
    }

    @Override
    public void onWechatNotBinded() {
        // No account has this WeChat yet: create one or bind an existing one.
        hideGenericProgressDialog();
        new WechatLoginPresenter(null).createUserByWeChat(this);
    }

    @Override
    public void onWechatBindStatusGetError(String msg) {
        hideGenericProgressDialog();
        showLoginError(msg);
    }

    @Override
    public void bindAccountWithWechat(WechatOperationCommonListener listener) {
        new WechatLoginPresenter(null).bindAccountWithWechat(
                Global.accountManager().getAccount().info().getAuthToken(), listener);
    }

    // ---- sign-in through the other app of the family (its SSO) ----

    public void yxSsoLogin() {
        if (!YxSsoLoginUtil.INSTANCE.isYxbjAppSupport(this)) {
            YxSsoLoginUtil.INSTANCE.launchWebToDownloadApp(this, YxSsoConstants.YXBJ_APP_PACKAGE_NAME);
            return;
        }
        YxSsoLoginUtil.INSTANCE.setCallBack(new YxSsoCallback() {
            @Override
            public void callback(String data, int code) {
                YxSsoLoginUtil.INSTANCE.unregisterReceiver(LandingActivityV7.this);
                if (code != YxSsoConstants.RESULT_CODE_SUCCESS || TextUtils.isEmpty(data)) {
                    return;
                }
                showGenericProgressDialog();
                new ViewModelProvider(LandingActivityV7.this).get(YxAuthLoginViewModel.class).getYxToken(data,
                        new Function2<String, Boolean, Unit>() {
                            @Override
                            public Unit invoke(final String token, final Boolean isSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSuccess) {
                                            loginAction(new EvernoteSession.LoginPayload().setYxAuthToken(token));
                                        } else {
                                            hideGenericProgressDialog();
                                            showLoginError(getString(R.string.sign_in_issue));
                                        }
                                    }
                                });
                                return Unit.INSTANCE;
                            }
                        });
            }
        });
        YxSsoLoginUtil.INSTANCE.registerReceiver(this);
        String appName = getString(R.string.app_name);
        if (!YxSsoLoginUtil.INSTANCE.getYxCode(this, EvernoteSession.getConsumerKey(), appName, appName,
                R.mipmap.ic_launcher_round)) {
            YxSsoLoginUtil.INSTANCE.unregisterReceiver(this);
        }
    }

    @Override
    public void onDestroy() {
        YxSsoLoginUtil.INSTANCE.unregisterReceiver(this);
        super.onDestroy();
    }

    // ---- dialogs of the auth fragments ----

    /**
     * The service does not support this version any more: update from the store or close.
     */
    public static <T extends Activity> Dialog buildUnsupportedVersionDialog(final T activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.version_unsupported_title)
                .setMessage(R.string.version_unsupported_dlg)
                .setPositiveButton(R.string.version_unsupported_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketUtils.updateCurrentApp(activity);
                    }
                })
                .setNegativeButton(R.string.version_unsupported_later, null)
                .setCancelable(true)
                .create();
    }

    /**
     * The account was signed out because this version is outdated: update from the store.
     */
    public static <T extends Activity> Dialog buildUpdateAppVersionDialog(final T activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.version_unsupported_title)
                .setMessage(R.string.app_update_message)
                .setPositiveButton(R.string.version_unsupported_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketUtils.updateCurrentApp(activity);
                    }
                })
                .setNegativeButton(R.string.version_unsupported_later, null)
                .setCancelable(true)
                .create();
    }
}
