/*
 * Runs the first step of a sign-in flow. The user types an email or username, the fragment asks
 * the bootstrap server how that account signs in, and then hands off to SSO, a password login
 * page, registration, a mobile page or an error dialog. Bootstrap data cached in the Login
 * singleton decides which alternative buttons (Google, WeChat, Yx), which hint and which
 * disclaimer text appear. updateWithBootstrap applies that data on view creation and on every
 * resume, and the bootstrap callbacks re-run the same refresh. All dialogs and page changes go
 * through the host activity, mActivity, while analytics events record autofill use, keyboard
 * display and clicks.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.client.BootstrapSession;
import com.evernote.client.BootstrapUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.IdentityStatus;
import com.evernote.edam.userstore.LoginIdentityInfo;
import com.evernote.edam.userstore.LoginIdentityType;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.evernote.ui.widget.OnAutofillListener;
import com.evernote.util.ChinaUtils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.MobileRegistrationUtil;
import com.evernote.util.SoftKeyboardStateHelper;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatLoginBasicUI;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatUtil;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.ssologin.YxSsoLoginUtil;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

/**
 * The type bound requires the host to be a BetterFragmentActivity that also implements the auth,
 * bootstrap, first-use and autofill interfaces, so mActivity can call all of them without casts. A
 * few methods still cast it to LandingActivityV7 or LandingActivity. Implementing
 * WechatLoginBasicUI lets the WeChat presenter call back into this fragment.
 */
public class BobLandingFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity &
        LandingInterfaces.BootstrapProvider & LandingInterfaces.FirstUserExperience & OnAutofillListener>
        extends BaseAuthFragment<T> implements WechatLoginBasicUI
{

    public static final Logger LOGGER = Logger.getLogger(BobLandingFragment.class);

    /**
     * Root view inflated in init. It stays null until onCreateView, and handleBootstrapInfo uses
     * that as its not-yet-initialized check.
     */
    public ViewGroup mLayout;

    public AggressiveAutoCompleteTextView mEmailText;

    public View mMessageFieldDivider;

    public View mGoogleSignInButton;

    public TextView mReassureTextView;
    public TextView mReassureTitleOpenKeyboard;

    public TextView mDisclaimer;
    public TextView mDisclaimer2;

    public View mContinueButton;
    public IWXAPI mWXAPI;
    public View mWechatSignInButton;
    public View mYxLoginButton;

    /**
     * Only the continue button gets this listener, and only its id is handled. The NOT_FOUND
     * branch of validateInput re-enters here through performClick.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.continue_button)
            {
                validateInput();
                GATracker.trackEvent("login_page", "click_register_button", "");
            }
        }
    };

    /**
     * Created in init with this fragment registered as listener, which is how
     * onSoftKeyboardStateChanged gets keyboard changes.
     */
    public SoftKeyboardStateHelper mKeyboardHelper;

    /**
     * Starts SSOBobActivity for result with request code 1204, carrying the login payload and the
     * host of the currently selected bootstrap service, so the outcome returns to the caller's
     * onActivityResult under that code.
     */
    public static void startBobSso(EvernoteSession.LoginPayload payload, @NonNull Activity caller)
    {
        final Intent intent = new Intent(caller, SSOBobActivity.class);
        payload.putIntoIntent(intent);
        final Login login = Login.getInstance();
        intent.putExtra("EXTRA_SERVICE_HOST", login.getSelectedBootstrapServiceHost());
        caller.startActivityForResult(intent, 1204);
    }

    /**
     * Applies new bootstrap info to the disclaimer, then refreshes buttons and hint. If the view
     * is not built yet, handleBootstrapInfo skips its part but onBootstrapUpdated still runs.
     */
    @Override
    public void bootstrapInfoReceived(BootstrapInfo bootstrapInfo)
    {
        LOGGER.debug("bootstrapInfoReceived");
        handleBootstrapInfo(bootstrapInfo);
        onBootstrapUpdated();
    }

    /**
     * The base class handles the selection change first; afterwards buttons and hint are
     * refreshed, but the disclaimer is not rebuilt here.
     */
    @Override
    public void bootstrapProfileSelectionUpdated()
    {
        super.bootstrapProfileSelectionUpdated();
        onBootstrapUpdated();
    }

    /**
     * Returns the field's raw, untrimmed text, or an empty string when the field is missing or
     * empty, so callers never receive null.
     */
    public String getUsernameOrEmailString()
    {
        String usernameOrEmail = "";
        if (mEmailText != null && !TextUtils.isEmpty(mEmailText.getText()))
        {
            usernameOrEmail = mEmailText.getText().toString();
        }
        return usernameOrEmail;
    }

    /**
     * Rebuilds the disclaimer as linked HTML only when a bootstrap profile is selected; with none
     * selected it keeps the placeholder text set in init.
     */
    public final void handleBootstrapInfo(BootstrapInfo bootstrapInfo)
    {
        LOGGER.debug("handleBootstrapInfo");

        if (mLayout == null)
        {
            LOGGER.debug("handleBootstrapInfo - not initialized yet, so returning.");
            return;
        }

        Login login = Login.getInstance();
        if (login.getSelectedBootstrapProfile() != null)
        {
            login.ensurePrimaryProfileSelected();
            // LinkMovementMethod makes the anchors from Html.fromHtml respond to taps; without it
            // the links would render but do nothing.
            mDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
            String t = mActivity.getString(R.string.registration_disclaimer);
            t = ServiceURLs.getDisclaimerText(t, null);
            mDisclaimer.setText(Html.fromHtml(t));
            mDisclaimer.setLinkTextColor(mActivity.getResources().getColor(R.color.landing_link_text));
        }
    }

    /**
     * Inflates one of two layouts depending on the visual-cleanup test, then finds and wires every
     * view before applying bootstrap state. updateWithBootstrap must stay after all findViewById
     * calls, because its helpers touch mDisclaimer, the Google and WeChat buttons and the email
     * field.
     */
    public final View init(LayoutInflater inflater, ViewGroup container)
    {
        // inflate the form shell
        mLayout = (ViewGroup) inflater.inflate(RegVisualCleanupTest.showVisualChange() ?
                R.layout.bob_landing_visual_cleanup :
                R.layout.bob_landing_layout, container, false);

        mDisclaimer2 = mLayout.findViewById(R.id.landing_disclaimer2);
        mDisclaimer2.setMovementMethod(LinkMovementMethod.getInstance());


        // Reads the install channel through WalleChannelReader, with "android" as the fallback.
        // The second disclaimer is visible only for the two channel names compared below, and only
        // when PrivacyUtil says the privacy notice should show.
        String text = WalleChannelReader.getChannel(Evernote.getEvernoteApplicationContext(), "android");
        if(" yx-tencentad-an-everconnection".equalsIgnoreCase(text) || "tencent-an-cn-everconnection".equalsIgnoreCase(text)){
            //腾讯广告的tag用于控制要不要展示隐私政策
            if(PrivacyUtil.INSTANCE.showPrivacyIfNeeded()) {
                mDisclaimer2.setVisibility(View.VISIBLE);
            }else {
                mDisclaimer2.setVisibility(View.GONE);
            }
            String t = mActivity.getString(R.string.registration_disclaimer);
            t = ServiceURLs.getDisclaimerText(t, null,false);
            mDisclaimer2.setText(Html.fromHtml(t));
            // The link color follows the visual-cleanup test so it matches whichever layout
            // variant was inflated above.
            mDisclaimer2.setLinkTextColor(mActivity.getResources().getColor(RegVisualCleanupTest.showVisualChange()?com.obnevio.album.R.color
                    .yxcommon_day_2dbe60:R.color.landing_link_text));
        }else {
            mDisclaimer2.setVisibility(View.GONE);
        }

        mKeyboardHelper = new SoftKeyboardStateHelper(getActivity());
        mKeyboardHelper.addSoftKeyboardStateListener(this);

        mYxLoginButton = mLayout.findViewById(R.id.yx_login);
        // The Yx button is always given a click listener but stays gone unless showYxLogin is
        // true.
        if(showYxLogin()) {
            mYxLoginButton.setVisibility(View.VISIBLE);
        }else {
            mYxLoginButton.setVisibility(View.GONE);
        }
        mYxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yxLogin();
            }
        });
        mContinueButton = mLayout.findViewById(R.id.continue_button);
        mGoogleSignInButton = mLayout.findViewById(R.id.sign_in_button);
        // The cast assumes the button's parent is a LinearLayout; any other parent would make it
        // throw ClassCastException.
        RedesignLoginAdaptation.marginBottomAdaptation(mGoogleSignInButton,
                (LinearLayout.LayoutParams) mGoogleSignInButton.getLayoutParams(), getResources());
        mWechatSignInButton = mLayout.findViewById(R.id.sign_in_with_wechat);

        mEmailText = mLayout.findViewById(R.id.landing_email);
        mEmailText.setOnAutofillListener(new OnAutofillListener()
        {
            @Override
            public void onAutofill(@NonNull SparseArray<AutofillValue> autofilledValues)
            {
                // Cancels a pending typed-email event, so an autofill arriving within the
                // one-second typing delay is not counted as typing.
                mEmailText.removeCallbacks(mTrackEmailTypeRunnable);
                mActivity.onAutofill(autofilledValues);
            }

            // This listener always answers false. afterTextChanged asks
            // mActivity.hasAutofilledEmail instead, and that answer chooses between the edit and
            // type events.
            @Override
            public boolean hasAutofilledEmail()
            {
                return false;
            }
        });

        if (AutofillTest.Companion.isInTest() && !AutofillTest.Companion.showAutofill())
        {
            // For the control group, make sure AutofillService doesn't pick up on this input field
            ViewCompat.setAutofillHints(mEmailText);
        }

        mEmailText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Tracking runs only in the autofill-shown group and only while the field is
                // attached to a window, which ignores text set before the view is on screen.
                if (!AutofillTest.Companion.showAutofill())
                {
                    return;
                }

                if (!ViewCompat.isAttachedToWindow(mEmailText))
                {
                    return;
                }

                final String action = "DRDNOTE_28241_Autofill";

                // After an autofill, the first edit sends one edit event, and mTrackedEmailEdit
                // blocks any repeat.
                if (mActivity.hasAutofilledEmail())
                {
                    // See if user edits after autofill
                    if (!mTrackedEmailEdit)
                    {
                        GATracker.trackDataWarehouseEvent(
                                "split_test_action", action, "B_Autofill_edit_email");
                        mTrackedEmailEdit = true;
                    }
                }
                else
                {
                    // See if user types instead of autofilling email
                    if (!mTrackedEmailType)
                    {
                        LOGGER.debug("afterTextChanged(): action = " + action + ", POST runnable");
                        // Debounce: each keystroke removes and reposts the runnable, so it fires
                        // only after typing pauses for 1000 ms. For example, keys at 0, 400 and
                        // 900 ms fire the event once, at 1900 ms. After it runs, mTrackedEmailType
                        // stops further posts.
                        mEmailText.removeCallbacks(mTrackEmailTypeRunnable);
                        mEmailText.postDelayed(mTrackEmailTypeRunnable, 1000L);
                    }
                }
            }
        });

        mMessageFieldDivider = mLayout.findViewById(R.id.message_line_divider);
        mEmailText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (mMessageFieldDivider != null)
                {
                    // The divider takes the accent color while the field has focus and the
                    // rule-line color otherwise; nothing happens if the inflated layout has no
                    // divider.
                    int dividerColor = hasFocus ? com.obnevio.album.R.color.yxcommon_day_2dbe60 : R.color.primary_rule_line;
                    mMessageFieldDivider.setBackgroundColor(ContextCompat.getColor(mActivity, dividerColor));
                }
            }
        });

        mEmailText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event)
            {
                // Accepted inputs are a key-down that is either Enter or carries IME_ACTION_DONE,
                // or a Done action with no key event at all. Key-ups and other actions return
                // false so default handling continues. Example: the soft keyboard's Done button
                // gives a null event with IME_ACTION_DONE, so validateInput runs once.
                if (((event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE))
                        || (event == null && actionId == EditorInfo.IME_ACTION_DONE)))
                {
                    validateInput();
                    return true;
                }

                return false;
            }
        });


        mDisclaimer = mLayout.findViewById(R.id.landing_disclaimer);
        // Placeholder disclaimer: four empty arguments fill the resource's format slots.
        // handleBootstrapInfo later replaces this with linked text once a profile is selected.
        mDisclaimer.setText(String.format(mActivity.getString(R.string.registration_disclaimer), "", "", "", ""));

        mReassureTextView = mLayout.findViewById(R.id.reassure_text);
        mReassureTitleOpenKeyboard = mLayout.findViewById(R.id.reassure_title_open_keyboard);

        // A null id from the copy test means no reassure copy. Otherwise both the normal view and
        // the keyboard-open view get the same string, and onSoftKeyboardStateChanged swaps which
        // one is visible.
        Integer id = RegReassureCopyTest.getStringId();
        if (id != null)
        {
            mReassureTextView.setText(getString(id));
            mReassureTitleOpenKeyboard.setText(getString(id));
            mReassureTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mReassureTextView.setVisibility(View.GONE);
        }

        mContinueButton.setOnClickListener(mOnClickListener);

        updateWithBootstrap();

        observeSoftKeyboardShow(mLayout);

        WechatUtil.initWXAPI();

        return mLayout;
    }

    @State
    public boolean mTrackedEmailEdit = false;
    @State
    public boolean mTrackedEmailType = false;

    /**
     * Sends the typed-email event and sets its flag. afterTextChanged posts it on mEmailText with
     * a delay, and the autofill listener cancels it.
     */
    public final Runnable mTrackEmailTypeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            final String action = "DRDNOTE_28241_Autofill";
            LOGGER.debug("afterTextChanged(): action = " + action + ", RUN runnable");
            GATracker.trackDataWarehouseEvent(
                    "split_test_action", action, "B_Autofill_type_email");
            mTrackedEmailType = true;
        }
    };

    /**
     * Sends the keyboard-shown event once per keyboard appearance. Keyboard height is estimated as
     * the root view's height minus the bottom of the visible window frame.
     */
    public final void observeSoftKeyboardShow(View contentView){
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Re-arms the event. It starts true so the first keyboard opening is tracked.
                    public boolean changed = true;
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        contentView.getWindowVisibleDisplayFrame(rect);
                        int screenHeight = contentView.getRootView().getHeight();
                        int keypadHeight = screenHeight - rect.bottom;
                        // Example: a root height of 2000 px and a visible bottom of 1400 px give
                        // 600 px, a ratio of 0.3, above 0.15. The event fires and changed becomes
                        // false. Later layouts stay silent until the ratio drops below 0.15, such
                        // as 0 when the keyboard closes. A ratio of exactly 0.15 changes nothing.
                        double screenHeightRate = (double)keypadHeight / (double)screenHeight;
                        double constHeight = 0.15;
                        if(screenHeightRate > constHeight && changed) {
                            GATracker.trackEvent("account_login", "show_keyboard", "");
                            changed = false;
                        }else if(screenHeightRate < constHeight) {
                            changed = true;
                        }
                    }
                }
        );
    }

    /**
     * Order matters. refreshWechatSignIn runs after refreshGoogleSSO and sets the Google button to
     * gone, so whenever the WeChat button exists the Google button ends hidden. The disclaimer
     * visibility chosen by refreshGoogleSSO stays as it was set.
     */
    public final void onBootstrapUpdated()
    {
        refreshGoogleSSO();
        refreshWechatSignIn();
        refreshEmailInputHint();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return init(inflater, container);
    }

    /**
     * Reapplies bootstrap state on every resume, so changes made while the fragment was not in
     * front appear when it returns.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        updateWithBootstrap();
    }

    /**
     * With the keyboard shown, the reassure text is hidden and its keyboard-open title shown; with
     * the keyboard hidden, the reverse.
     */
    @Override
    public void onSoftKeyboardStateChanged(boolean shown)
    {
        super.onSoftKeyboardStateChanged(shown);

        if (mReassureTextView != null)
        {
            mReassureTextView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }

        if (mReassureTitleOpenKeyboard != null)
        {
            mReassureTitleOpenKeyboard.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates the hint text for the email text entry field
     */
    public final void refreshEmailInputHint()
    {
        if (mEmailText == null)
        {
            return;
        }

        // Reads the currently selected profile, so the hint only changes when this is called again
        // after a switch, as onBootstrapUpdated does.
        Login login = Login.getInstance();
        if (!login.isSelectedBootstrapProfileChinaProfile())
        {
            // Username or email is allowed
            mEmailText.setHint(R.string.email_or_username);
        }
        else
        {
            // Username is not allowed
            mEmailText.setHint(R.string.email);
        }
    }

    public final void refreshGoogleSSO()
    {
        if (mActivity == null)
        {
            LOGGER.debug("refreshGoogleSSO - not initialized yet, so returning.");
            return;
        }

        // The Google sign-in button is only shown when the OpenID Google feature is available for the account.
        if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OPENID_GOOGLE, getAccount()))
        {
            ((LandingActivityV7) mActivity).initGoogleSignInButton(mGoogleSignInButton, 1201);
            // Request code 1201 is handed to LandingActivityV7.initGoogleSignInButton. The
            // disclaimer is shown only with the classic layout, and it is hidden together with the
            // button when the feature is unavailable.
            mGoogleSignInButton.setVisibility(View.VISIBLE);
            GATracker.trackEvent("account_sso", "show_google_sso", "google_sso", 1L);
            if (!RegVisualCleanupTest.showVisualChange())
            {
                mDisclaimer.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            mGoogleSignInButton.setVisibility(View.GONE);
            mDisclaimer.setVisibility(View.GONE);
        }
    }

    public final void refreshWechatSignIn()
    {
        if (mWechatSignInButton == null)
        {
            return;
        }
        // Visible for China-profile accounts, and also while no bootstrap info has been received
        // yet, so the button is there before the profile is known.
        boolean visible = ChinaUtils.isChinaProfile(getAccount())
                        || Login.getInstance().getLastBootstrapInfoWrapper() == null;
        // Assumes landing_wechat_layout exists whenever sign_in_with_wechat does, since the result
        // is used without a null check.
        LinearLayout linearLayout = mLayout.findViewById(R.id.landing_wechat_layout);
        linearLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(visible) {
            RedesignLoginAdaptation.marginBottomAdaptation(linearLayout,
                    (LinearLayout.LayoutParams) linearLayout.getLayoutParams(),
                    getResources());
        }
        mGoogleSignInButton.setVisibility(View.GONE);
        if(visible) {
            GATracker.trackEvent("account_login", "show_wechat_login_btn", "");
        }

        // Each refresh installs a new listener, replacing the one set by the previous refresh.
        mWechatSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("login_page", "click_wechat",
                        " ");
                // The static flags on LandingActivity are set before the logged-in check, so they
                // change even when the click then returns without doing anything.
                LandingActivity.mWechatLoginLoading = true;
                LandingActivity.isWechatLoginFromOneClick = false;
                if (Global.accountManager().isLoggedIn()) {
                    return;
                }

                // The progress dialog shown here is hidden in showQrcodeError.
                // startQrcodeActivityForResult is the other callback the presenter can reach
                // through WechatLoginBasicUI.
                mActivity.showGenericProgressDialog();
                WechatLoginPresenter wechatLoginPresenter = new WechatLoginPresenter(null);
                wechatLoginPresenter.startInvokeWechatSDK(BobLandingFragment.this);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible with an attached activity, it registers itself as the
        // current fragment and shows the upper section; both casts require a LandingActivityV7
        // host.
        if (isVisibleToUser && mActivity != null)
        {
            ((LandingActivityV7) mActivity).setCurrentFragment(this);
            ((LandingActivityV7) mActivity).showUpperSection();
        }
    }

    @Override
    public LandingActivity getTheActivity()
    {
        return (LandingActivity) this.getActivity();
    }

    @Override
    public int getDialogId()
    {
        return 0;
    }

    /**
     * Triggered by the continue button and by the keyboard Done action. Steps are a network check,
     * a local format check, then a server lookup of how the account signs in, whose result is
     * handled on the main thread.
     */
    public void validateInput()
    {
        // When showErrorIfNoNetwork(977) returns true, nothing is validated or requested.
        if (mActivity.showErrorIfNoNetwork(977))
        {
            return;
        }

        String usernameOrEmail = getUsernameOrEmailString();
        boolean inputIsValid = false;
        // Local check only. VALID proceeds, and both invalid kinds set the same message. Any other
        // result is also treated as invalid and keeps the earlier msDialogMessage.
        switch (Utils.validateUsername(usernameOrEmail))
        {
            case VALID:
                inputIsValid = true;
                break;
            case INVALID_USERNAME:
            case INVALID_EMAIL:
                // Both cases show the same "invalid account" message
                mActivity.msDialogMessage = mActivity.getString(R.string.invalid_account);
                break;
        }

        if (!inputIsValid)
        {
            LOGGER.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog");
            // The suffix is appended to the message set above, giving the invalid-account text, a
            // period, then the try-again text. Dialog 977 is recorded as current before it is
            // shown.
            mActivity.msDialogMessage += ". " + mActivity.getString(R.string.please_try_again);
            mActivity.mCurrentDialog = 977;
            mActivity.betterShowDialog(977);
            mEmailText.requestFocus();
            return;
        }

        // Both subscribers below hide this progress dialog: success after the status switch, error
        // before its dialog.
        mActivity.showGenericProgressDialog();

        // Use previous bootstrap info if available, otherwise retrieve it again
        BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();

        Single<BootstrapSession.BootstrapInfoWrapper> obs;

        // Cached bootstrap info avoids a second request; without it the info is fetched on an io
        // thread.
        if (bootstrapInfoWrapper != null)
        {
            obs = Single.just(bootstrapInfoWrapper);
        }
        else
        {
            obs = EvernoteService.getBootstrapInfo(Evernote.getEvernoteApplicationContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle(new Function<Pair<BootstrapSession.BootstrapInfoWrapper, Intent>,
                            SingleSource<? extends BootstrapSession.BootstrapInfoWrapper>>()
                    {
                        @Override
                        public SingleSource<? extends BootstrapSession.BootstrapInfoWrapper> apply(
                                Pair<BootstrapSession.BootstrapInfoWrapper, Intent> bootstrapInfoWrapperIntentPair)
                                throws Exception
                        {
                            // The fetch yields a pair of wrapper and Intent, and only the wrapper
                            // is used. A null wrapper becomes a NullPointerException error, so the
                            // chain ends in the error consumer instead of calling checkEmailExists
                            // on null.
                            BootstrapSession.BootstrapInfoWrapper first = bootstrapInfoWrapperIntentPair.getFirst();
                            if (first != null)
                            {
                                return Single.just(first);
                            } else
                            {
                                return Single.error(new NullPointerException());
                            }
                        }
                    });

        }

        // usernameOrEmail was read once above, so editing the field while the request runs does
        // not change what is checked.
        Single<LoginInfo> single = obs.flatMap(new Function<BootstrapSession.BootstrapInfoWrapper, SingleSource<LoginInfo>>()
        {
            @Override
            public SingleSource<LoginInfo> apply(BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper) throws Exception
            {
                return bootstrapInfoWrapper.checkEmailExists(usernameOrEmail);
            }
        });

        // Network work runs on io and results arrive on the main thread, since both consumers
        // touch views and dialogs.
        single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<LoginInfo>()
                {
                    @Override
                    public void accept(LoginInfo response) throws Exception
                    {
                        LOGGER.debug("mOnClickListener(): R.id.continue_button: received response "
                                + response.getLoginStatus());

                        // Zero means no dialog. Branches that need the generic dialog store a
                        // string resource id here, which is shown after the progress dialog is
                        // hidden.
                        int dialogId = 0;
                        switch (response.getLoginStatus())
                        {
                            // SSO passes the typed name to SSOBobActivity through startBobSso.
                            // PASSWORD and PASSWORD_RESET both call showLogin, differing only in
                            // the reset flag.
                            case SSO:
                                LOGGER.debug("mOnClickListener(): start BoB SSO");
                                EvernoteSession.LoginPayload payload = new EvernoteSession.LoginPayload();
                                payload.username = usernameOrEmail;
                                startBobSso(payload, mActivity);
                                break;
                            case PASSWORD_RESET:
                                LOGGER.error("mOnClickListener(): PASSWORD_RESET not implemented");
                                showLogin(response, true);
                                break;
                            case PASSWORD:
                                LOGGER.debug("mOnClickListener(): show Login");
                                showLogin(response, false);
                                break;
                            case INVITE_PENDING:
                                LOGGER.error("mOnClickListener(): INVITE_PENDING not implemented");
                                dialogId = R.string.bob_sso_invite_pending;
                                break;
                            case NOT_FOUND:
                                // NOT_FOUND tests, in order: phone not found, phone used for
                                // two-factor (dialog 983), username not found, and otherwise
                                // registration. The first match wins.
                                if(MobileRegistrationUtil.isNotFoundPhone(response)) {
                                    mActivity.showMobilePage();
                                }else if (MobileRegistrationUtil.isNotFoundPhoneTwoFactorInUse(response)) {
                                    mActivity.betterShowDialog(983);
                                    GATracker.trackEvent("account_signup", "show_yx_dialog", "used_as_2fa");
                                } else if(MobileRegistrationUtil.isNotFoundUsername(response)) {
                                    ((LandingActivity) mActivity).showLoginError(mActivity.getString(R.string.landing_not_found_username));
                                    GATracker.trackEvent("account_signup", "show_yx_dialog", "username_not_found", 1L);
                                }else {
                                    LOGGER.debug("mOnClickListener(): show Registration");
                                    // Registration opens only when the selected profile's name
                                    // equals the string compared here. Under any other profile the
                                    // bootstrap profile is switched and continue is clicked again,
                                    // which re-runs validateInput with the same text under the new
                                    // profile.
                                    if (Login.getInstance().getSelectedBootstrapProfile().getName().equals("Evernote-China")) {
                                        mActivity.showRegistrationPage(false);
                                        GATracker.trackEvent("account_signup", "enter_yx_signup_page", "email");
                                    } else {
                                        BootstrapUtils.switchProfile();
                                        mContinueButton.performClick();
                                    }
                                }
                                break;
                            case INVALID_FORMAT:
                                LOGGER.error("mOnClickListener(): returned bad error code:" + response);
                                // A VIRTUAL_PHONE identity gets its own login error; any other
                                // INVALID_FORMAT response falls back to the generic dialog.
                                if (response.getIdentityInfo() != null && response.getIdentityInfo().getIdentity() != null &&
                                        response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE) {
                                    ((LandingActivity) mActivity).showLoginError(mActivity.getString(R.string.landing_not_found_mobile_phone));
                                    GATracker.trackEvent("account_login", "show_yx_dialog", "invalid_phone_number", 1L);
                                }else {
                                    dialogId = R.string.mobile_landing_error;
                                }
                                break;
                            default:
                                break;
                        }

                        // Runs after every status, including the default branch, so the progress
                        // dialog is hidden once any response arrives.
                        mActivity.hideGenericProgressDialog();

                        if (dialogId != 0)
                        {
                            mActivity.msDialogMessage = mActivity.getString(dialogId);
                            mActivity.mCurrentDialog = 977;
                            mActivity.betterShowDialog(977);
                            mEmailText.requestFocus();
                        }
                    }

                },
                new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // Reached on a failed request or a null bootstrap wrapper. Dialog 977 is
                        // shown with whatever msDialogMessage the activity currently holds, since
                        // none is set here.
                        LOGGER.error("mOnClickListener(): R.id.continue_button: ERROR", throwable);

                        mActivity.hideGenericProgressDialog();
                        mActivity.mCurrentDialog = 977;
                        mActivity.betterShowDialog(977);
                        mEmailText.requestFocus();
                    }
                });
    }

    /**
     * Opens the password login page. Phone identities that were not found, or are used for
     * two-factor, get a first argument of true and a conflict event. Every other case derives
     * discoverable and phoneEnabled from the identity type.
     */
    public final void showLogin(@NonNull LoginInfo info, boolean resetPassword)
    {
        if (info.getIdentityInfo() != null && info.getIdentityInfo().getIdentity() != null && (info.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE || info.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE)) {
            mActivity.showLoginPage(true, true, false, false, resetPassword);
            GATracker.trackEvent("account_login", "show_username_phone_conflict","");
        } else {
            LoginIdentityInfo loginIdentityInfo = info.getIdentityInfo() != null && info.getIdentityInfo().getIdentity() != null ? info.getIdentityInfo() : null;
            // Discoverable is false only for a phone-number identity, and phoneEnabled is true
            // only for one. A null identity info, or one without an identity, counts as
            // discoverable and is tracked as email.
            boolean discoverable = loginIdentityInfo == null || !loginIdentityInfo.getIdentity().getType().equals(LoginIdentityType.PHONE_NUMBER);
            boolean phoneEnabled = (loginIdentityInfo != null && loginIdentityInfo.getIdentity().getType() == LoginIdentityType.PHONE_NUMBER);
            mActivity.showLoginPage(false, discoverable, phoneEnabled, false, resetPassword);
            // Event label by identity type: a null identity or EMAIL gives "email", USERNAME gives
            // "username", PHONE_NUMBER gives "phone", and any other type the fallback label.
            if(loginIdentityInfo == null || loginIdentityInfo.getIdentity().getType() == LoginIdentityType.EMAIL) {
                GATracker.trackEvent("account_login", "enter_yx_login_page", "email");
            }else if(loginIdentityInfo.getIdentity().getType() == LoginIdentityType.USERNAME) {
                GATracker.trackEvent("account_login", "enter_yx_login_page", "username");
            }else if(loginIdentityInfo.getIdentity().getType() == LoginIdentityType.PHONE_NUMBER) {
                GATracker.trackEvent("account_login", "enter_yx_login_page", "phone");
            }else {
                GATracker.trackEvent("account_login", "enter_yx_login_page", "unkonwn");
            }

        }

    }

    /**
     * Update the views based on the bootstrap status,
     * such as showing Google Sign-in button, or updating the disclaimer message.
     */
    public final void updateWithBootstrap()
    {
        // Notify Login fragment of either a bootstrap info packet or a bootstrap error (not both)
        BootstrapSession.BootstrapInfoWrapper wrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        // Bootstrap info takes precedence over an error: the error string is reported only when
        // there is no info, and onBootstrapUpdated runs in every case.
        if (wrapper != null)
        {
            BootstrapInfo bootstrapInfo = wrapper.getBootstrapInfo();
            if (bootstrapInfo != null)
            {
                handleBootstrapInfo(bootstrapInfo);
            }
            else if (!TextUtils.isEmpty(mActivity.getBootstrapError()))
            {
                bootstrapErrorReceived(mActivity.getBootstrapError());
            }
        }
        else if (!TextUtils.isEmpty(mActivity.getBootstrapError()))
        {
            bootstrapErrorReceived(mActivity.getBootstrapError());
        }

        onBootstrapUpdated();
    }

    /**
     * WechatLoginBasicUI callback; the image string goes unchanged to WechatQrcodeActivity.
     */
    @Override
    public void startQrcodeActivityForResult(String img) {
        WechatQrcodeActivity.startInstance(mActivity, img,true);
    }


    @Override
    public void showQrcodeError() {
        mActivity.hideGenericProgressDialog();
    }

    /**
     * Only a LandingActivityV7 host can start Yx SSO. With any other host the click does nothing,
     * not even the analytics event.
     */
    public final void yxLogin(){
        if(mActivity instanceof LandingActivityV7) {
            ((LandingActivityV7)mActivity).yxSsoLogin();
            GATracker.trackEvent("sso_login","click_authorizationpage_evernote","login_page");
        }
    }

    public final Boolean showYxLogin(){
        // True only when the Yx app is installed and the "isYXSSOHidden" config is false. Because
        // the default is true, a missing config keeps the button hidden.
        return Boolean.valueOf(YxSsoLoginUtil.INSTANCE.isYxbjAppInstalled(requireContext()))
                && !ConfigurationManager.getInstance().getConfig("isYXSSOHidden",Boolean.valueOf(true)).booleanValue();
    }
}
