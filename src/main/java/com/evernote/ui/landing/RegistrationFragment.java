/*
 * Drives the account-creation screen of the landing flow. It inflates one of two layouts depending
 * on a visual-cleanup split test, fills the email field from a saved preference or a suggested
 * unused address, and keeps the create button disabled until Login holds bootstrap info. Password
 * typing schedules a delayed validation on a shared Handler, which toggles check and X icons and
 * inline popups. submit() checks email, password and network, stores the attempt in Pref and asks
 * the activity for registration URLs; the activity later calls back into handleRegistrationResult
 * or handleLoginResult, which map server messages to field markers or numbered dialogs built in
 * buildDialog. Whether the Google sign-in group or the full form shows depends on the
 * OPENID_GOOGLE feature and the persisted mShowFullRegisterPage flag.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.state.State;
import com.evernote.client.BootstrapSession;
import com.evernote.client.UnsupportedClientChecker;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.ChinaUtils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.RegistrationUtil;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyUtil;

import java.util.List;

/**
 * The type parameter lets mActivity expose the landing activity's dialog, bootstrap and
 * registration methods. The two handler interfaces are how the activity hands registration and
 * login results back to this fragment.
 */
public class RegistrationFragment<T extends LandingActivityV7> extends ExtendedAuthFragment<T>
        implements LandingInterfaces.RegistrationHandler, LandingInterfaces.LoginHandler {
    /**
     * Argument key read in onCreateView only when there is no saved state, to seed
     * mShowFullRegisterPage on first creation.
     */
    public static final String SHOW_FULL_REGISTER_PAGE = "SHOW_FULL_REGISTER_PAGE";
    public static final Logger LOGGER = Logger.getLogger(RegistrationFragment.class);
    /**
     * Gates the verbose debug logging; it is true on any non-public build.
     */
    public final boolean DEBUG = !Evernote.isPublicBuild();
    /**
     * Quiet period after the last password keystroke. Each keystroke removes the pending check and
     * reposts it, so validation runs 1200 ms after typing stops.
     */
    public static final int VERIFY_DELAY_MS = 1200;
    public static final int VERIFY_LOCAL_CHECK_DELAY_MS = 2000;
    /**
     * When true, submit() rejects even a well-formed email with the account-exists dialog, and
     * focusing the email field shows its popup.
     */
    public boolean mEmailExistsOnServer = false;
    public TextView mError;
    public TextView mTryAgain;
    public TextView mDisclaimer;
    /**
     * Receives focus when back is pressed in the password field, so the password field blurs and
     * its popup is hidden by mOnFocusChangeListener.
     */
    public View mFocusStealer = null;
    public TextView mRegisterButton;
    public TextView mEditEmail;
    public TextView mAlreadyHaveAccountView;
    public EvernoteEditText mEditPassword;
    public TextView mPasswordPopup;
    public TextView mEmailPopup;
    /**
     * Holds the message from the latest failed validatePassword call. Both verify runnables read
     * it for popup text; a successful validation does not clear it.
     */
    public String msPopupMessage;
    public TextView mYxRegMsg;
    public ImageView mEmailCheck;
    public ImageView mEmailX;
    public ImageView mPasswordCheck;
    public ImageView mPasswordX;
    public ViewGroup mLayout;
    public static String INVALID_CAPTCHA; // initialized in init()
    /**
     * EMAIL_EXISTS and EMAIL_DEACTIVATED are matched with contains() against the server error
     * text, so a longer message that embeds either string still reaches its branch. Being static,
     * they hold the strings from the most recent init().
     */
    public static String EMAIL_EXISTS;
    public static String EMAIL_DEACTIVATED;
    public EvernoteScrollView mScrollView;
    public TextView mRegTitle;
    public TextView mRegTitleOpenKeyboard;
    public boolean visibleToUser;
    /**
     * Also acts as a one-time guard: setupSignInWithGoogle returns at once when this is already
     * set.
     */
    public View mSignInButton;
    public View mSignInButton2;

    public Plurr mPlurr;

    public ViewGroup mGoogleSSOOrLayoutGroup;
    public ViewGroup mLayoutWrapper;
    public ViewGroup mConfirmEmailLayoutGroup;
    public ViewGroup mGoogleSSOLayoutGroup;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread. The delayed verify
     * runnables are posted and removed here, which lets submit() cancel pending checks.
     */
    public Handler mHandler = new Handler();
    public boolean mHideKeyboardOnTransition = true;
    /**
     * Shared Login singleton captured at construction; handleRegistrationResult uses it to clear
     * the registration-in-progress flag.
     */
    public Login mLogin = Login.getInstance();

    @State
    public boolean mbUserEdited = false;

    /**
     * When OPENID_GOOGLE is available, false shows only the Google sign-in group and true shows
     * the full email and password form. It is set from arguments on first creation or by the
     * sign-up button.
     */
    @State
    public boolean mShowFullRegisterPage = false;

    /**
     * Must run before any refresh method, because they read the views it binds. The register
     * button is left disabled with a waiting label until bootstrap data lets initRegisterButton
     * enable it through setRegisterText.
     */
    private ViewGroup init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up per inflation so handleRegistrationResult compares server messages against
        // strings in the current locale.
        INVALID_CAPTCHA = mActivity.getString(R.string.invalid_captcha);
        EMAIL_EXISTS = mActivity.getString(R.string.account_exists);
        EMAIL_DEACTIVATED = mActivity.getString(R.string.account_deactivated);

        // mLayout is assigned before bindViews because bindViews finds several views through
        // mLayout rather than through its parameter.
        mLayout = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        bindViews(mLayout);

        String sAlreadyHaveAnAccount = mActivity.getString(R.string.already_have_account);
        String sSignInText = mActivity.getString(R.string.sign_in_caps);
        // The colour span runs from the first occurrence of the sign-in text to the end. For
        // example, if the first string is 24 characters, the span covers index 25 to the end. If
        // the sign-in text also appears inside the first string, the span starts at that earlier
        // occurrence.
        String nondynamicText = sAlreadyHaveAnAccount + " " + sSignInText;
        SpannableString ss = new SpannableString(nondynamicText);

        ForegroundColorSpan fcs = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.new_evernote_green));
        ss.setSpan(fcs, nondynamicText.indexOf(sSignInText), nondynamicText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // findViewById returns null when the inflated layout has no view with that id.
        if (mAlreadyHaveAccountView != null) {
            mAlreadyHaveAccountView.setText(ss);
        }


        mLayout.setBackgroundColor(mActivity.getResources().getColor(com.obnevio.album.R.color.white));
        mRegisterButton.setOnClickListener(mOnClickListener);
        // The disclaimer first gets the template with four empty arguments. handleBootstrapInfo or
        // refreshDisclaimerText later replaces it with linked HTML once bootstrap profiles exist.
        mDisclaimer.setText(String.format(mActivity.getString(R.string.registration_disclaimer), "", "", "", ""));

        // Tapping the email field does not edit it here; it runs the activity's back handling
        // instead.
        mEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        mEditPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of Enter submits, so one key press causes one submit rather
                // than one for down and one for up. Returning true consumes the event.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    submit();

                    return true;
                }

                return false;
            }
        });

        mEditPassword.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Each edit marks the form as user-edited and reschedules mVerifyPasswordRunnable.
        mEditPassword.addTextChangedListener(mPasswordTextWatcher);

        // Restores the address saved by the last submit(). onCreateView may override it with the
        // saved-instance value.
        String email = Pref.REG_PREF_ATTEMPTED_EMAIL.getValue();
        if (!TextUtils.isEmpty(email)) {
            mEditEmail.setText(email);
        }

        mRegisterButton.setEnabled(false);
        mRegisterButton.setText(R.string.waiting_for_connection);

        // Visibility is set up before bootstrap state is applied, so initRegisterButton's label
        // reflects the feature flags already in force.
        refreshForSplitTestGroup();

        // Applies a bootstrap result that may have arrived before this view existed.
        updateWithBootstrap();

        return mLayout;
    }

    /**
     * Replays the cached bootstrap outcome. If info is present it goes to handleBootstrapInfo;
     * otherwise a non-empty activity error string goes to bootstrapErrorReceived. If neither
     * exists nothing changes, and the button waits for bootstrapInfoReceived.
     */
    private void updateWithBootstrap() {
        final BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        if (bootstrapInfoWrapper != null) {
            if (bootstrapInfoWrapper.getBootstrapInfo() != null) {
                handleBootstrapInfo();
            } else {
                if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
                    bootstrapErrorReceived(mActivity.getBootstrapError());
                }
            }
        } else {
            if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
                bootstrapErrorReceived(mActivity.getBootstrapError());
            }
        }
    }

    /**
     * Reads some views from pLayout and others from mLayout, so callers must pass the same root
     * already stored in mLayout.
     */
    public void bindViews(ViewGroup pLayout) {
        mDisclaimer = (TextView) pLayout.findViewById(R.id.landing_disclaimer);
        mRegisterButton = (TextView) pLayout.findViewById(R.id.landing_register_button);
        mTryAgain = (TextView) pLayout.findViewById(R.id.landing_try_again);
        mError = (TextView) pLayout.findViewById(R.id.landing_error);
        mEmailCheck = (ImageView) pLayout.findViewById(R.id.landing_email_check);
        mPasswordCheck = (ImageView) pLayout.findViewById(R.id.landing_password_check);
        mEmailX = (ImageView) pLayout.findViewById(R.id.landing_email_x);
        mPasswordX = (ImageView) pLayout.findViewById(R.id.landing_password_x);
        mEmailPopup = (TextView) pLayout.findViewById(R.id.email_popup);
        mPasswordPopup = (TextView) pLayout.findViewById(R.id.password_popup);
        mEditEmail = (TextView) pLayout.findViewById(R.id.landing_email);
        // use the sign-up hint in the visual cleanup variant
        if(RegVisualCleanupTest.showVisualChange()) {
            mEditEmail.setHint(R.string.email_signup);
        }
        mAlreadyHaveAccountView = (TextView) pLayout.findViewById(R.id.already_have_account_sign_in);
        mEditPassword = (EvernoteEditText) pLayout.findViewById(R.id.landing_password);
        mGoogleSSOLayoutGroup = (ViewGroup)mLayout.findViewById(R.id.google_sso_layout);
        mGoogleSSOOrLayoutGroup = (ViewGroup)mLayout.findViewById(R.id.sso_or_container);
        mConfirmEmailLayoutGroup = (ViewGroup)mLayout.findViewById(R.id.confirm_email_layout);

        mScrollView = (EvernoteScrollView) mLayout.findViewById(R.id.landing_scroll_view);
        mFocusStealer = mLayout.findViewById(R.id.focus_stealer);
        mEmailPopup = (TextView) mLayout.findViewById(R.id.email_popup);
        mPasswordPopup = (TextView) mLayout.findViewById(R.id.password_popup);

        mYxRegMsg = (TextView) mLayout.findViewById(R.id.yx_register_msg);

        mRegTitle = (TextView) mLayout.findViewById(R.id.registration_title);
        mRegTitleOpenKeyboard = (TextView) mLayout.findViewById(R.id.registration_title_open_keyboard);
        // The cast needs mYxRegMsg to exist in both layouts and to sit inside a LinearLayout;
        // otherwise this line throws.
        RedesignLoginAdaptation.marginBottomAdaptation(mYxRegMsg, (LinearLayout.LayoutParams) mYxRegMsg.getLayoutParams(), getResources());
    }

    public int getLayoutId() {
        // The same split-test flag later picks disclaimer link colours and whether the disclaimer
        // shows in the full form.
        return RegVisualCleanupTest.showVisualChange() ? R.layout.landing_registration_fragment_v7_visual_cleanup : R.layout.landing_registration_fragment_v7;
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // Raised by handleLoginResult when registration succeeded but the automatic login failed;
        // its OK button opens the login page.
        case 1054:
            dialog = mActivity.buildErrorDialog(mActivity.getString(R.string.register_error), mActivity.getString(R.string.registered_but_cant_login), mActivity
                    .getString(R.string.ok), new Runnable() {

                @Override
                public void run() {
                    handleSignInRequest();
                }
            }, false);
            break;
        // Raised by handleRegistrationResult for an account-exists message and by submit() when
        // the mobile check finds the login. The Wechat subclass gets its own title and text. The
        // neutral button leads to sign-in.
        case 1053:
            dialog = mActivity.buildErrorNeutralActionDialog(mActivity.getString(this instanceof RegistrationFragmentFromWechat ? R.string.wechat_account_exist_title : R.string.register_error),
                    mActivity.getString(this instanceof RegistrationFragmentFromWechat ? R.string.wechat_account_exist_desc : R.string.email_in_use_dialog),
                    mActivity.getString(R.string.ok),
                    mActivity.getString(R.string.sign_in),
                    new Runnable() {
                        @Override
                        public void run() {
                            handleSignInRequest();
                        }
                    });
            break;
        }
        return dialog;
    }

    /**
     * Does nothing until bindViews has run. It refreshes the suggested email, and a non-null
     * argument (true from the sign-up button) focuses the password field after 200 ms.
     */
    public void fragmentWillBeShown(@Nullable Boolean fromGoogleSSO) {
        if (mEditEmail == null || mEditPassword == null) {
            LOGGER.warn("fragmentWillBeShown - views are not loaded; aborting");
            return;
        }

        refreshEmailEditTextAdapterAndText();

        if (fromGoogleSSO != null) {
            Utils.focusOnEditText(mEditPassword, 200);
        }
        refreshIfGoogleSSO();
    }

    /**
     * Opens the activity's login page with the same flag set used by the already-have-account
     * link.
     */
    public void handleSignInRequest() {
        mActivity.showLoginPage(false, true, false, false, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mPlurr must be set before validatePassword formats its plural length messages, so this
        // must precede any password validation.
        PlurrComponent plurrComponent = Components.INSTANCE.find(mActivity, PlurrComponent.class);
        mPlurr = plurrComponent.plurr();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // init runs first so every later step finds bound views.
        mLayout = init(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // Arguments only seed the flag on first creation; after recreation the @State-restored
        // value wins.
        if (savedInstanceState == null && args != null) {
            mShowFullRegisterPage = args.getBoolean(SHOW_FULL_REGISTER_PAGE, false);
        }

        if (DEBUG) {
            LOGGER.debug("onCreateView - mShowFullRegisterPage:" + mShowFullRegisterPage);
        }

        // A primary profile is ensured before initRegisterButton reads the selected bootstrap
        // profile.
        Login.getInstance().ensurePrimaryProfileSelected();

        initRegisterButton();

        mRegisterButton.setOnClickListener(mOnClickListener);
        mDisclaimer.setText(String.format(mActivity.getString(R.string.registration_disclaimer), "", "", "", ""));


        // Pressing back inside the password field moves focus to mFocusStealer, which blurs the
        // field and hides its popup.
        EvernoteEditText.BackListeningInterface backListener = new EvernoteEditText.BackListeningInterface() {
            @Override
            public void onBackPressed() {
                mFocusStealer.requestFocus();
            }
        };

        // Restores the trimmed email saved in onSaveInstanceState, taking priority over the
        // preference value applied in init.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            mEditEmail.setText(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
        }


        mEditPassword.setBackListeningInterface(backListener);

        refreshForSplitTestGroup();

        refreshIfGoogleSSO();

        mHideKeyboardOnTransition = false;
        return mLayout;
    }

    public void setFocusOnPasswordField() {
        if (mEditPassword != null) {
            mEditPassword.requestFocus();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        if (visibleToUser) {
            this.visibleToUser = visibleToUser;
        }
    }

    /**
     * Picks the product name for the button label. With no selected profile the locale decides.
     * With a profile named "Evernote-China", the alternate name is used, and the button is enabled
     * only when bootstrap info exists. The error and try-again views are hidden whenever the label
     * is set.
     */
    public void initRegisterButton() {
        String defaultTxt = "Evernote";
        BootstrapProfile selectedBootstrapProfile = Login.getInstance().getSelectedBootstrapProfile();
        if (selectedBootstrapProfile == null) {
            if (!ChinaUtils.isChinaLocale(mActivity.getResources().getConfiguration().locale)) {
                defaultTxt = "Evernote";
            } else {
                // Alternate product name used for the China locale or the China profile.
                defaultTxt = "印象笔记";
            }
            setRegisterText(defaultTxt);
            mError.setVisibility(View.GONE);
            mTryAgain.setVisibility(View.GONE);
        } else {
            if (Login.getInstance().getSelectedBootstrapProfile() != null) {
                String profileName = Login.getInstance().getSelectedBootstrapProfile().getName();
                if ("Evernote-China".equals(profileName)) {
                    defaultTxt = "印象笔记";
                }
                BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();
                if (bootstrapInfoWrapper != null && bootstrapInfoWrapper.getBootstrapInfo() != null) {
                    // Reselects profile index 0 before enabling, so registration uses the first
                    // bootstrap profile.
                    Login.getInstance().selectBootstrapProfile(0);
                    setRegisterText(defaultTxt);
                    mError.setVisibility(View.GONE);
                    mTryAgain.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Re-applies bootstrap state because it may have arrived while paused, then refreshes the
     * suggested email, the disclaimer and the message view.
     */
    @Override
    public void onResume() {
        LOGGER.debug("onResume");
        super.onResume();

        Login.getInstance().ensurePrimaryProfileSelected();

        updateWithBootstrap();

        refreshEmailEditTextAdapterAndText();

        refreshDisclaimerText();
        refreshYxMsg();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the trimmed email so onCreateView can restore it after recreation.
        outState.putString("EXTRA_PREFILL_USERNAME", getEmail());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean keyboardShown) {
        super.onSoftKeyboardStateChanged(keyboardShown);
        if (mRegTitle != null) {
            mRegTitle.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
        }
        if (mRegTitleOpenKeyboard != null) {
            mRegTitleOpenKeyboard.setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns early when called before init. With a selected profile, it renders the disclaimer
     * HTML from ServiceURLs, picks the link colour from the split test, and enables the button via
     * initRegisterButton.
     */
    public final void handleBootstrapInfo() {
        LOGGER.debug("handleBootstrapInfo");
        if (mLayout == null) {
            LOGGER.debug("handleBootstrapInfo - not initialized yet, so returning.");
            return;
        }
        BootstrapProfile selectedBootstrapProfile = Login.getInstance().getSelectedBootstrapProfile();
        if (selectedBootstrapProfile != null) {
            Login.getInstance().ensurePrimaryProfileSelected();
            // Html.fromHtml produces link spans; they only respond to taps when the TextView has
            // LinkMovementMethod.
            mDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
            final String defaultTxt = mActivity.getString(R.string.registration_disclaimer);
            final String disclaimerText = ServiceURLs.getDisclaimerText(defaultTxt, null);
            mDisclaimer.setText(Html.fromHtml(disclaimerText));
            mDisclaimer.setLinkTextColor(mActivity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.new_evernote_green : R.color.landing_link_text));
            initRegisterButton();
        }
    }

    /**
     * Renders the same linked disclaimer as handleBootstrapInfo, but takes the text from the
     * activity. It needs bootstrap info with at least one profile and leaves the text untouched
     * otherwise.
     */
    public final void refreshDisclaimerText() {
        if (mDisclaimer == null) {
            return;
        }

        final BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        if (bootstrapInfoWrapper == null) {
            return;
        }
        final BootstrapInfo bootstrapInfo = bootstrapInfoWrapper.getBootstrapInfo();
        if (bootstrapInfo == null || bootstrapInfo.getProfiles() == null
                || bootstrapInfo.getProfiles().size() <= 0) {
            return;
        }

        mDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        final String disclaimerText = mActivity.getDisclaimerText(null);
        mDisclaimer.setText(Html.fromHtml(disclaimerText));
        mDisclaimer.setLinkTextColor(mActivity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.new_evernote_green : R.color.landing_link_text));
    }

    /**
     * Hides the message once a bootstrap profile is selected; nothing here makes it visible again.
     */
    public void refreshYxMsg() {
        final BootstrapProfile selectedBootstrapProfile = Login.getInstance().getSelectedBootstrapProfile();
        if (selectedBootstrapProfile != null) {
            if (mYxRegMsg != null) {
                mYxRegMsg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bootstrapErrorReceived(String mesg) {
        if (mFirstTimeUnsupportedVersion && !UnsupportedClientChecker.lastSupportedResult()) {
            mActivity.betterShowDialog(3976);
            mFirstTimeUnsupportedVersion = false;
        } else if (mFirstTimeNoNetwork) {
            mActivity.betterShowDialog(1059);
            mFirstTimeNoNetwork = false;
        }
    }

    @Override
    public void bootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        LOGGER.debug("bootstrapInfoReceived");
        handleBootstrapInfo();
        refreshEmailEditTextAdapterAndText();
        refreshIfGoogleSSO();
        refreshDisclaimerText();
        refreshYxMsg();
    }

    @Override
    public void bootstrapProfileSelectionUpdated() {
        super.bootstrapProfileSelectionUpdated();
        refreshForSplitTestGroup();
    }

    @Override
    public void notifyVisible() {
        if (mActivity == null) {
            LOGGER.warn("notifyVisible(): null mActivity");
            return;
        }
        final BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();
        if (bootstrapInfoWrapper != null) {
            final BootstrapInfo bootstrapInfo = bootstrapInfoWrapper.getBootstrapInfo();
            if (bootstrapInfo != null) {
                bootstrapInfoReceived(bootstrapInfo);
            } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
                bootstrapErrorReceived(mActivity.getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
            bootstrapErrorReceived(mActivity.getBootstrapError());
        }
        refreshForSplitTestGroup();
    }

    /**
     * Fills the email with the first unused address. The activity must not be finishing, it must
     * have bootstrap info and emails, the list must be non-empty, and the user must not have
     * edited the form.
     */
    public void refreshEmailEditTextAdapterAndText() {
        if (mEditEmail == null) {
            LOGGER.error("refreshEmailEditTextAdapterAndText - mEditEmail is null; aborting");
            return;
        }
        final List<String> emails = Utils.getUnusedEmailsList();
        // The non-short-circuit & evaluates every operand, even when the activity is finishing.
        // The comparison binds tighter, so emails.size() > 0 is computed before the ands.
        final boolean suggest = !mActivity.isFinishing() & mActivity.hasBootstrapInfoAndEmails() & emails.size() > 0;
        if (DEBUG) {
            LOGGER.debug("refreshEmailEditTextAdapterAndText - suggest = " + suggest + "; mbUserEdited = " + mbUserEdited);
        }
        if (suggest && !mbUserEdited) {
            final String email = emails.get(0);
            mEditEmail.setText(email);
            GATracker.trackEvent("internal_android_show", "PopulateCreateEmail", null, 0);
        }
    }

    @Override
    public int getDialogId() {
        return 1050;
    }

    @Override
    public String getTitle(Context context, int dialogId) {
        return context.getString(R.string.create_account_caps);
    }

    @Override
    public boolean handleLoginResult(Intent data) {
        int result = data.getIntExtra("status", 0);
        String mesg = data.getStringExtra("error");
        LOGGER.info("handleLoginStatus()::result=" + result + " mesg=" + mesg);
        if (mActivity == null) {
            LOGGER.warn("handleLoginResult(): mActivity is null");
            return false;
        }

        // Clears the current dialog id first, so an earlier id is not shown again by the deferred
        // path.
        mActivity.mCurrentDialog = null;

        if (result == 1 || result == 4 || result == 5) {
            return false;
        }
        if (mesg.equals(mActivity.getString(R.string.sso_associate_desc))) {
            mActivity.startOpenIdAssociation(data.getStringExtra("extra"));
            return true;
        }
        if (mesg.equals(mActivity.getString(R.string.sso_authentication_required))) {
            return false;
        }
        LOGGER.error(mesg);

        if (checkAndShowUnsupportedVersionDialog()) {
            return true;
        }

        mActivity.msDialogMessage = mActivity.getString(R.string.registered_but_cant_login);
        mActivity.mCurrentDialog = 1054;
        // When the fragment is not visible, the message and id stay on the activity and
        // mShouldShowDialog asks it to show 1054 later.
        if (mIsVisible) {
            mActivity.betterShowDialog(1054);
        } else {
            mActivity.mShouldShowDialog = true;
        }

        return true;
    }

    @Override
    public boolean handleRegistrationResult(Intent data) {
        mLogin.setRegistrationInProgress(false);
        Bundle bundle = data.getExtras();
        String registrationEmail;
        // For OpenID association the address comes from the result, not from the field the user
        // may since have changed.
        if (RegistrationUtil.isOpenIdAssociationNeeded(data)) {
            registrationEmail = data.getStringExtra("email");
        } else {
            registrationEmail = getEmail();
        }
        String registrationPassword = getPassword();
        int resultCode = bundle.getInt("status", 0);
        LOGGER.debug("handleRegisterResult() for::email=" + registrationEmail + "::result=" + resultCode + "::status=" + bundle.getString("error"));
        if (resultCode == 1) {
            GATracker.trackEvent("account_signup", "success_yx_signup", "en_signup_redirect", 1);
            return false;
        }
        // The empty default keeps the contains and equals checks below from seeing null.
        String mesg = bundle.getString("error", "");
        if (!TextUtils.isEmpty(mesg)) {
            GATracker.trackEvent("internal_android_register", "failure", "registration/" + mesg, 0);
        }
        // Routing order: a message containing the captcha text opens the captcha screen, an exact
        // cant_register match shows a retry error, and anything else goes to the conflict,
        // association and account-exists checks below.
        if (mesg.contains(INVALID_CAPTCHA)) {
            showCaptcha(registrationEmail, registrationPassword);
        } else if (mesg.equals(mActivity.getString(R.string.cant_register))) {
            mActivity.showRegisterError(mesg + " " + mActivity.getString(R.string.please_try_again_later));
        } else {
            // An email conflict shows dialog 1056 and returns before any other handling.
            if (RegistrationUtil.isEmailConflict(data)) {
                if (mActivity != null) {
                    mActivity.betterShowDialog(1056);
                    return true;
                }
            }
            if (RegistrationUtil.isOpenIdAssociationNeeded(data)) {
                mActivity.startOpenIdAssociation(registrationEmail);
            } else if (mesg.equals(mActivity.getString(R.string.account_exists))) {
                // The field is marked only if the address is unchanged since submit; otherwise the
                // X would describe a different email.
                if (registrationEmail.equals(getEmail())) {
                    setFieldConfirmation(true, false);
                    mEmailPopup.setText(mesg);
                }
                mActivity.msDialogMessage = mActivity.getString(R.string.email_in_use_dialog);
                mActivity.mCurrentDialog = 1053;
                if (mIsVisible) {
                    mActivity.betterShowDialog(1053);
                } else {
                    mActivity.mShouldShowDialog = true;
                }
            } else {
                if (mesg.contains(EMAIL_DEACTIVATED)) {
                    if (registrationEmail.equals(getEmail())) {
                        setFieldConfirmation(true, false);
                        mEmailPopup.setText(R.string.account_deactivated);
                    }
                }
                // The deactivated and exists checks are independent. If a message contains both,
                // the later setText wins and the popup shows account_exists.
                if (mesg.contains(EMAIL_EXISTS)) {
                    if (registrationEmail.equals(getEmail())) {
                        setFieldConfirmation(true, false);
                        mEmailPopup.setText(R.string.account_exists);
                    }
                }
                mActivity.showRegisterError(mesg);
            }
        }
        return true;
    }

    @Override
    public boolean handleRegistrationUrlsResult(Intent data) {
        return false;
    }

    /**
     * Cancels pending field checks, validates the email, then the password, then the network. Only
     * then does it show progress, store the attempt and request registration URLs. Each failed
     * step shows a dialog and returns early, and the finally block still runs.
     */
    public void submit() {

        // Starts a bootstrap request without waiting for it; the checks below use whatever state
        // is already cached.
        mActivity.getBootstrapInfo();
        try {
            Login.getInstance().ensurePrimaryProfileSelected();

            if (checkAndShowUnsupportedVersionDialog()) {
                return;
            }

            // Removes pending verify runs so they cannot show popups over the dialog or progress
            // that follow.
            mHandler.removeCallbacks(mVerifyEmailRunnable);
            mHandler.removeCallbacks(mVerifyPasswordRunnable);
            String email = getEmail();
            String password = getPassword();
            GATracker.trackEvent("internal_android_register", "submit", "attempt", 0);
            GATracker.trackEvent("account_signup", "click_btn_yx_signup", "en_signup_redirect");
            LOGGER.debug("submit()::email=" + email);
            if (mActivity != null) {
                if(mActivity.validateEmail(email)) {
                    if(mEmailExistsOnServer) {
                        showRegistrationErrorDialog(mActivity.getString(R.string.account_exists), "emailExists");
                        return;
                    }
                }
                else {
                    // For an address that is not a valid email, the outcome is decided
                    // asynchronously by the mobile check callback. This path never starts a
                    // registration.
                    checkExistingMobile(email, new CheckExistingMobileCallback() {
                        @Override
                        public void onCheckFinished(boolean exists) {
                            if (!exists) {
                                showRegistrationErrorDialog(null, "emailValidation");
                            } else {
                                showRegistrationErrorDialog(1053);
                            }
                        }
                    });
                    return;
                }
            }

            if (!validatePassword(password)) {
                showRegistrationErrorDialog(null, "passwordValidation");
                return;
            }

            if (Utils.isNetworkUnreachable(mActivity)) {
                showRegistrationErrorDialog(mActivity.getString(R.string.network_is_unreachable), "networkUnreachable");
                return;
            }

            mActivity.showGenericProgressDialog();
            // The attempted email, password and one-click flag are stored, and any previous mobile
            // attempt is cleared, before the request. init refills the email from this preference
            // next time.
            Pref.REG_PREF_ATTEMPTED_EMAIL.setValue(getEmail());
            Pref.REG_PREF_ATTEMPTED_MOBILE.clear();
            Pref.REG_PREF_ATTEMPTED_PASS.setValue(getPassword());
            Pref.REG_PREF_ONE_CLICK.setValue(false);
            mActivity.requestRegistrationUrls();
        } finally {
            // the user is marked as registered on every submit attempt
            WidgetFleActivity.setUserRegisteredPreference(mActivity, true);
        }
    }

    /**
     * Passes both the trimmed and untrimmed password to Utils and maps the result to a message. A
     * failure writes msPopupMessage and the activity's dialog message as side effects; a success
     * leaves both as they were.
     */
    public boolean validatePassword(String password) {
        String msg = mActivity.getString(R.string.invalid_password);
        boolean valid = true;
        switch (Utils.validatePassword(password, getNonTrimmedPassword())) {
        case EMPTY:
            msg = mActivity.getString(R.string.password_required);
            valid = false;
            break;
        case TOO_LONG:
            // 64 and 6 are only inserted as N into the plural text; the limits themselves are
            // decided inside Utils.validatePassword.
            msg = mPlurr.format(R.string.plural_password_too_long, "N", Integer.toString(64));
            valid = false;
            break;
        case TOO_SHORT:
            msg = mPlurr.format(R.string.plural_password_too_short, "N", Integer.toString(6));
            valid = false;
            break;
        case INVALID:
            msg = mActivity.getString(R.string.invalid_password) + " " + mActivity.getString(R.string.please_try_again);
            valid = false;
            break;
        case VALID:
            break;
        // Any unlisted result counts as invalid and keeps the generic invalid_password message.
        default:
            valid = false;
            break;
        }

        if (!valid) {
            msPopupMessage = msg;
            mActivity.msDialogMessage = msg;
        }
        return valid;
    }

    public final void showRegistrationErrorDialog(int dialogId) {
        mActivity.mCurrentDialog = dialogId;
        mActivity.betterShowDialog(dialogId);
    }

    /**
     * A null logMsg keeps whatever msDialogMessage already holds. Trace: a failed validatePassword
     * in submit sets msDialogMessage, then this call with null shows dialog 1052 with that text.
     */
    public final void showRegistrationErrorDialog(String logMsg, String GALabel) {
        GATracker.trackEvent("internal_android_register", "failure", GALabel, 0L);
        if (logMsg != null) {
            mActivity.msDialogMessage = logMsg;
        }

        mActivity.mCurrentDialog = 1052;

        LOGGER.debug("showRegistrationErrorDialog(): launching REGISTRATION_ERROR dialog");
        mActivity.betterShowDialog(1052);
    }

    /**
     * Passes the credentials to the captcha screen as extras on the activity's own intent.
     */
    public final void showCaptcha(String email, String password) {
        mActivity.showFragment("CAPTCHA_FRAGMENT_TAG");
        Intent data = mActivity.getIntent();
        data.putExtra("email", email);
        data.putExtra("password", password);
        mActivity.setIntent(data);
    }

    public String getEmail() {
        // Returns the trimmed text, or "" when the view is not bound yet.
        return mEditEmail == null ? "" : mEditEmail.getText().toString().trim();
    }

    public String getPassword() {
        // Requires bound views; the result is trimmed, unlike getNonTrimmedPassword.
        return mEditPassword.getText().toString().trim();
    }

    public String getNonTrimmedPassword() {
        // Kept untrimmed so the validator can see leading or trailing spaces that getPassword
        // drops.
        return mEditPassword.getText().toString();
    }

    /**
     * Always shows the sign-in link. With OPENID_GOOGLE it defers the layout to refreshGoogleSSO.
     * Without it, the full form shows, both SSO groups are hidden, and the disclaimer appears only
     * when PrivacyUtil requires it.
     */
    public void refreshForSplitTestGroup() {
        if (mAlreadyHaveAccountView != null) {
            mAlreadyHaveAccountView.setVisibility(View.VISIBLE);
            mAlreadyHaveAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showLoginPage(false, true, false, false, false);
                }
            });
        } else {
            LOGGER.debug("refreshForSplitTestGroup - mAlreadyHaveAccountView is null");
        }

        // All three views must be bound; before bindViews the visibility is left alone.
        if (mRegisterButton != null && mGoogleSSOLayoutGroup != null && mConfirmEmailLayoutGroup != null) {
            if(Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OPENID_GOOGLE, getAccount())) {
                refreshGoogleSSO();
            } else {
                mRegisterButton.setVisibility(View.VISIBLE);
                mConfirmEmailLayoutGroup.setVisibility(View.VISIBLE);
                mGoogleSSOLayoutGroup.setVisibility(View.GONE);
                mGoogleSSOOrLayoutGroup.setVisibility(View.GONE);
                // Show privacy policy and disclaimer if needed
                if (PrivacyUtil.INSTANCE.showPrivacyIfNeeded()) {
                    mDisclaimer.setVisibility(View.VISIBLE);
                } else {
                    mDisclaimer.setVisibility(View.GONE);
                }
            }
        }
    }

    public void refreshIfGoogleSSO() {
        if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OPENID_GOOGLE, getAccount())) {
            refreshGoogleSSO();
        }
    }

    /**
     * With the flag true, the button, form and "or" group show and the Google group hides; with
     * false, only the Google group shows. The disclaimer is hidden in the full form unless the
     * visual-cleanup variant is active, and otherwise follows PrivacyUtil.
     */
    public void refreshGoogleSSO() {
        mRegisterButton.setVisibility(mShowFullRegisterPage ? View.VISIBLE : View.GONE);
        mRegisterButton.setText(R.string.create_account_caps);
        mConfirmEmailLayoutGroup.setVisibility(mShowFullRegisterPage ? View.VISIBLE : View.GONE);
        mGoogleSSOLayoutGroup.setVisibility(mShowFullRegisterPage ? View.GONE : View.VISIBLE);
        mGoogleSSOOrLayoutGroup.setVisibility(mShowFullRegisterPage ? View.VISIBLE : View.GONE);

        if(mShowFullRegisterPage && !RegVisualCleanupTest.showVisualChange()) {
            mDisclaimer.setVisibility(View.GONE);
        } else {
            // Show privacy policy and disclaimer if needed
            if (PrivacyUtil.INSTANCE.showPrivacyIfNeeded()) {
                mDisclaimer.setVisibility(View.VISIBLE);
            } else {
                mDisclaimer.setVisibility(View.GONE);
            }
        }

        setupSignInWithGoogle();
    }

    /**
     * Before views exist, the email goes into a fresh arguments bundle. That bundle replaces any
     * earlier arguments, including SHOW_FULL_REGISTER_PAGE.
     */
    public void setEmail(String email) {
        if(mEditEmail != null) {
            mEditEmail.setText(email);
        } else {
            // not rendered yet; keep the email in the arguments
            Bundle arg = new Bundle();
            arg.putString("EXTRA_PREFILL_USERNAME", email);
            setArguments(arg);
        }
    }

    /**
     * Enables the button. With OPENID_GOOGLE the label is the fixed create-account text; otherwise
     * the product name from initRegisterButton is inserted into start_using_service.
     */
    public void setRegisterText(String defaultTxt) {
        mRegisterButton.setEnabled(true);
        if(Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OPENID_GOOGLE, getAccount())) {
            mRegisterButton.setText(R.string.create_account_caps);
        } else {
            final String registerTextStandard = mActivity.getString(R.string.start_using_service);
            mRegisterButton.setText(String.format(registerTextStandard, defaultTxt));
        }

    }

    /**
     * Shows exactly one of the check and X icons for the chosen field. An exception, such as one
     * from unbound views, is logged instead of thrown.
     */
    public void setFieldConfirmation(boolean bIsEmail, boolean isValid) {
        try {
            if (bIsEmail) {
                if (isValid) {
                    mEmailCheck.setVisibility(View.VISIBLE);
                    mEmailX.setVisibility(View.GONE);
                } else {
                    mEmailCheck.setVisibility(View.GONE);
                    mEmailX.setVisibility(View.VISIBLE);
                }
            } else {
                if (isValid) {
                    mPasswordCheck.setVisibility(View.VISIBLE);
                    mPasswordX.setVisibility(View.GONE);
                } else {
                    mPasswordCheck.setVisibility(View.GONE);
                    mPasswordX.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LOGGER.error("setFieldConfirmation - exception thrown: ", e);
        }
    }

    /**
     * Clearing the popup text matters: the focus listener only reshows a popup whose text is
     * non-empty.
     */
    public void hideFieldConfirmation(boolean bIsEmail) {
        try {
            if (bIsEmail) {
                mEmailX.setVisibility(View.GONE);
                mEmailCheck.setVisibility(View.GONE);
                mEmailPopup.setVisibility(View.GONE);
                mEmailPopup.setText("");
            } else {
                mPasswordX.setVisibility(View.GONE);
                mPasswordCheck.setVisibility(View.GONE);
                mPasswordPopup.setVisibility(View.GONE);
                mPasswordPopup.setText("");
            }
        } catch (Exception e) {
            LOGGER.error("hideFieldConfirmation - exception thrown: ", e);
        }
    }

    public Runnable mVerifyEmailRunnable = new Runnable() {
        // Shows the email check when validation passes. On failure it shows the X and popup text
        // only if msPopupMessage is non-empty, and makes the popup visible only while the email
        // field has focus.
        public void run() {
            mHandler.removeCallbacks(mVerifyEmailRunnable);
            String sEmail = getEmail();
            //mActivity - to omit NPE's
            if (mActivity!= null && mActivity.validateEmail(sEmail)) {
                LOGGER.debug("validateEmail()::" + sEmail + "::passed");
                setFieldConfirmation(true, true);
                mEmailPopup.setVisibility(View.GONE);
            } else {
                LOGGER.debug("validateEmail()::" + sEmail + "::failed");
                if(!TextUtils.isEmpty(msPopupMessage)) {
                    setFieldConfirmation(true, false);
                    mEmailPopup.setText(msPopupMessage);
                    if (mEditEmail.hasFocus()) {
                        mEmailPopup.setVisibility(View.VISIBLE);
                    }
                } else {
                    LOGGER.warn("mVerifyEmailRunnable - trying to show error dialog with no error text; aborting");
                }
            }
        }
    };

    /**
     * One-shot flags that bootstrapErrorReceived clears after first showing its dialogs.
     */
    public boolean mFirstTimeUnsupportedVersion = true;
    public boolean mFirstTimeNoNetwork = true;

    /**
     * Returns true after showing dialog 3976 and setting mShouldShowDialog, so callers such as
     * submit and handleLoginResult stop their own handling.
     */
    public final boolean checkAndShowUnsupportedVersionDialog() {
        if (!UnsupportedClientChecker.lastSupportedResult()) {
            LOGGER.debug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false");
            mActivity.betterShowDialog(3976);
            mActivity.mShouldShowDialog = true;
            return true;
        }
        return false;
    }

    /**
     * Runs 1200 ms after the last password edit. The popup gets the message validatePassword just
     * stored, and becomes visible only while the password field has focus.
     */
    public Runnable mVerifyPasswordRunnable = new Runnable() {
        public void run() {
            mHandler.removeCallbacks(mVerifyPasswordRunnable);
            String pw = getPassword();
            if (validatePassword(pw)) {
                setFieldConfirmation(false, true);
                mPasswordPopup.setVisibility(View.GONE);
            } else {
                setFieldConfirmation(false, false);
                mPasswordPopup.setText(msPopupMessage);
                if (mEditPassword.hasFocus()) {
                    mPasswordPopup.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public TextWatcher mPasswordTextWatcher = new TextWatcher() {
        // Every edit clears the password markers. Empty text schedules nothing, so clearing the
        // field leaves no icon. Example: keys at 0 ms and 500 ms yield one check at 1700 ms.
        public void afterTextChanged(Editable editable) {
            mbUserEdited = true;
            hideFieldConfirmation(false);

            mHandler.removeCallbacks(mVerifyPasswordRunnable);
            if (editable.length() > 0) {
                mHandler.postDelayed(mVerifyPasswordRunnable, VERIFY_DELAY_MS);
            }
        }

        public void beforeTextChanged(CharSequence pwd, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence pwd, int start, int before, int count) {
        }
    };

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // The register button submits. Try-again resets the waiting label and requests bootstrap
        // info again.
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.landing_register_button) {
                submit();
            } else if (id == R.id.landing_try_again) {
                mRegisterButton.setText(R.string.waiting_for_connection);
                mActivity.getBootstrapInfo();
            }
        }
    };

    public View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        // On focus, a popup reappears only if it still holds text and the input still fails;
        // focusing the password also scrolls after 200 ms. On blur, the matching popup is hidden.
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {

            boolean bIsEmail = true, scrollUp = false;
            if (v.getId() == R.id.password) {
                bIsEmail = false;
            }
            if (hasFocus) {
                if (bIsEmail) {
                    LOGGER.debug("onFocusChange()::email is in focus");
                    String email = ((EditText)v).getText().toString();
                    // The email popup shows when the address is known to exist on the server, or
                    // when a message is pending and the email still fails validation.
                    if (mEmailPopup != null && (mEmailExistsOnServer || (!TextUtils.isEmpty(mEmailPopup.getText()) && mActivity != null && !mActivity.validateEmail(email)))) {
                        mEmailPopup.setVisibility(View.VISIBLE);
                    }
                } else {
                    scrollUp = true;
                    String pwd = ((EditText)v).getText().toString();
                    if (mPasswordPopup != null && !TextUtils.isEmpty(mPasswordPopup.getText()) && !validatePassword(pwd)) {
                        mPasswordPopup.setVisibility(View.VISIBLE);
                    }
                }
                if (scrollUp) {
                    v.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Scrolls so the field's top sits 20 px below the scroll view's top;
                            // for example, a top of 600 scrolls to 580.
                            mScrollView.scrollTo(0, v.getTop() - 20);
                        }
                    }, 200);
                }
            } else {
                if (!bIsEmail && mPasswordPopup != null) {
                    mPasswordPopup.setVisibility(View.GONE);
                } else if (mEmailPopup != null) {
                    mEmailPopup.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Hook for checking whether the entered login is already registered as a mobile number;
     * does nothing here.
     *
     * @param email - login which the user is trying to register
     * @param callback - receives true if the login is already registered
     */
    public void checkExistingMobile(String email, CheckExistingMobileCallback callback) {

    }


    /**
     * Runs once, guarded by mSignInButton. The sign-up button switches to the full form and
     * focuses the password; both sign-in buttons are handed to the activity with the value 1201.
     */
    public final void setupSignInWithGoogle() {
        if (mSignInButton != null) {
            return;
        }

        mLayout.findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowFullRegisterPage = true;
                refreshGoogleSSO();
                // true makes fragmentWillBeShown focus the password field after 200 ms.
                fragmentWillBeShown(true);
            }
        });
        mSignInButton = mLayout.findViewById(R.id.sign_in_button);
        mSignInButton2 = mLayout.findViewById(R.id.sign_in_button_2);
        mActivity.initGoogleSignInButton(mSignInButton, 1201);
        mActivity.initGoogleSignInButton(mSignInButton2, 1201);
    }
}
