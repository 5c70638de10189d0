/*
 * Shows a four-digit PIN pad that either checks the stored PIN or, in setup mode, takes a new PIN
 * twice and saves it, and it switches to a password lockout screen after more than ten failed
 * attempts. Digits go from the on-screen pad into the focused box, then through that box's
 * PasswordTextWatcher into handleKeyEvent, and the fourth digit triggers handlePinEnter. That
 * method verifies the PIN, saves it, or counts a failure. A retained headless FingerprintFragment
 * supplies biometric events, which setupFingerprint turns into an unlock or into error UI. On the
 * lockout screen the password is enqueued for reauthentication, and the result broadcast reaches
 * handleLoginResult, which unlocks, shows a two-factor fragment or reports the error. A static
 * instance reference and a stop timestamp, shared by all instances, keep one PIN screen alive at a
 * time and dismiss a screen restarted right after a widget cancel.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.rx.Transformers;
import com.evernote.android.state.State;
import com.evernote.android.ui.pinlock.BiometricsSubjectHolder;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.client.AppAccount;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.AskSSOActivity;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.LandingInterfaces;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.ui.landing.TwoFactorFragment;
import com.evernote.util.EDAMUsage;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class PinLockActivity extends LandingActivity implements LandingInterfaces.AuthActivity, LandingInterfaces.LoginHandler {
    public static final String GA_NAME = "PinLockActivity";
    /**
     * Injected in onCreate before init runs. It reports whether biometrics are enabled and whether
     * it draws its own prompt (willHandleInternally), and it creates a new secret key after the
     * old one was invalidated.
     */
    @Inject
    @VisibleForTesting
    public BiometricsAuthenticator mBiometricsAuthenticator;
    @State
    public CharSequence mFingerPrintError;
    /**
     * Set on a non-recoverable fingerprint error. It makes canUseFingerprint return false and lets
     * removeFingerprintFragmentIfNecessary drop the fragment.
     */
    @State
    public boolean mFingerprintFailedPermanently;
    /**
     * Copied from every fingerprint error event. When it is true, the next correct PIN asks the
     * authenticator for a new secret key.
     */
    @State
    public boolean mFingerprintKeyPermanentlyInvalided;
    /**
     * True from sending the reauthentication request until handleLoginResult or the abort message
     * clears it. It is saved under SI_IS_AUTHENTICATING, so a recreated screen shows the progress
     * dialog again.
     */
    public boolean mIsAuthenticating;
    /**
     * Set in onPause and cleared in onResume. While it is true, showFragment only records the tag
     * for later and unlockPinlockFailed does nothing.
     */
    public boolean mIsPaused;
    public TextView mLockOutHeaderTextView;
    public TextView mLockOutLandscapeHeaderTextView;
    public Button mLockOutSignInButton;
    public EditText mPassword;
    /**
     * The four PIN boxes in entry order. Each digit typed is also kept as an int in the matching
     * mPinText field.
     */
    public TextView mPin1;
    public TextView mPin2;
    public TextView mPin3;
    public TextView mPin4;
    /**
     * Password lockout panel. Its visibility decides whether the sign-in button sends the password
     * or only submits the PIN.
     */
    public View mPinLockOutView;
    public Dialog mProgressDialog;
    public TextView mSubTitleMsg;
    public TextView mTitleMsg;
    private BaseAuthFragment mFragment;
    private ImageView mEvernoteLogo;
    private BroadcastReceiver mLoginBroadcastReceiver;
    private ImageView mLockOutLogo;
    private Button mLockOutForgotPasswordButton;
    private FingerprintFragment mFingerprintFragment;
    private String mFragmentToShow;
    /**
     * Mirrors the persisted pad-lock flag read in init. Once it is true, fingerprint is
     * unavailable and Back only moves the task to the back.
     */
    private boolean mIsPinPadLocked;
    /**
     * Stays false for the first 200 ms after onCreate, so errors raised while the screen is being
     * built don't shake the pad.
     */
    private boolean mShakeAnimationEnabled;
    private boolean mLaunchedFromCamera;
    /**
     * Subscription to the fingerprint error events. While it is live, setupFingerprint does not
     * subscribe again.
     */
    private Disposable mFingerprintDisposable;
    private RelativeLayout mNumpadLyt;
    private View mPinLayoutInnerRootView;
    private View mPinLyt;
    /**
     * The same four boxes as mPin1 to mPin4, in order. handleKeyEvent uses indexes 0 to 2 to mask
     * the box before the one just typed.
     */
    private List<TextView> mDisplayEntryList;
    /**
     * Title shown when the screen is idle. It is -1 until init picks one. mChangeTitleRunnable and
     * handleKeyEvent both bring the title back to it.
     */
    public int mInitialTitleRes;
    /**
     * Digit entered in each box, or -1 when the box is empty. getEnteredPin returns a PIN only
     * when all four are set.
     */
    private int mPinText1;
    private int mPinText2;
    private int mPinText3;
    private int mPinText4;
    /**
     * One of Extra.MODE_VERIFY, MODE_VERIFY_NONBLOCKING or MODE_SETUP. init reads it from the MODE
     * extra, and it defaults to verify.
     */
    private int mMode;
    public FragmentManager mFragmentManager;
    /**
     * In setup mode, the first PIN entered, kept until the confirmation matches it.
     */
    private String mInitialPin;
    /**
     * The step within setup mode: INTERNAL_MODE_ENTER for the first entry and
     * INTERNAL_MODE_CONFIRM for the repeat. It is saved and restored only for setup.
     */
    private int mInternalMode;
    /**
     * The message code that ends a reauthentication wait. It is sent 20000 ms after a restored
     * authentication dialog is shown again, and handleLoginResult removes it.
     */
    public int MSG_ABORT_PROGRESS;
    private View mLockOutLogoHeaderTextViewContainerView;
    private View mLogoHeaderTextViewContainerView;
    private SpringSystem mSpringSystem;
    private Handler mHandler;
    private View.OnClickListener mNumericPadClickListener;
    private Runnable mChangeTitleRunnable;
    public View.OnClickListener mLockOutClickListener;
    public static final Logger LOGGER;
    private static final boolean DEBUG;
    public static final int PIN_LOCK_ACTIVITY_REQUEST_CODE = 33200;
    private static final String SECURITY_SYMBOL = "•";
    private static final String SI_PIN1 = "SI_PIN1";
    private static final String SI_PIN2 = "SI_PIN2";
    private static final String SI_PIN3 = "SI_PIN3";
    private static final String SI_PIN4 = "SI_PIN4";
    private static final String SI_INTERNAL_MODE = "SI_INTERNAL_MODE";
    private static final String SI_INITIAL_PIN = "SI_INITIAL_PIN";
    private static final String SI_IS_AUTHENTICATING = "SI_IS_AUTHENTICATING";
    private static final int INTERNAL_MODE_ENTER = 0;
    private static final int INTERNAL_MODE_CONFIRM = 1;
    private static final float SECURITY_ASTERISK_TEXT_SIZE = 50.0F;
    private static final float NUMBER_TEXT_SIZE = 24.0F;
    private static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";
    private static final String PASSWORD_RESET = "PASSWORD_RESET";
    /**
     * Set by setLaunchedFromWidgetFlag and reset at the end of every handleCancelOrBackPressed, so
     * it affects only one cancel.
     */
    private static boolean sLaunchedFromWidget;
    /**
     * Time of the last widget-launched cancel, or -1 when none is pending. killIfNeeded finishes a
     * PIN screen that starts within 500 ms of it.
     */
    private static long sTimeLastStopped;
    /**
     * The live PIN screen, if any. A fresh onCreate finishes the previous instance, and finish
     * clears this field only while it still points at the instance finishing.
     */
    public static PinLockActivity sCurrentPinLockActivity;
    
    /**
     * Fields start in verify mode, in the first setup step, with all four digits empty. The
     * handler and the listeners are built here, so they exist before init wires them to views.
     */
    public PinLockActivity() {
        super();
        this.mIsPinPadLocked = false;
        this.mPinText1 = -1;
        this.mPinText2 = -1;
        this.mPinText3 = -1;
        this.mPinText4 = -1;
        this.mMode = Extra.MODE_VERIFY;
        this.mInitialPin = null;
        this.mInternalMode = INTERNAL_MODE_ENTER;
        this.mInitialTitleRes = -1;
        this.MSG_ABORT_PROGRESS = 1;
        // Handles only MSG_ABORT_PROGRESS, which ends a reauthentication that produced no result
        // in time. Every other message goes to the default handling.
        this.mHandler = new Handler() {
            public void handleMessage(final Message message) {
                if (message.what == PinLockActivity.this.MSG_ABORT_PROGRESS) {
                    try {
                        if (PinLockActivity.this.mProgressDialog != null && PinLockActivity.this.mProgressDialog.isShowing()) {
                            PinLockActivity.this.mProgressDialog.dismiss();
                        }
                    }
                    catch (Exception ex) {}
                    // Cleared even when dismiss throws, so a later sign-in can start a fresh
                    // dialog.
                    PinLockActivity.this.mProgressDialog = null;
                    PinLockActivity.this.mIsAuthenticating = false;
                }
                else {
                    super.handleMessage(message);
                }
            }
        };
        this.mNumericPadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Keys act only on the PIN box that has focus. If focus is anywhere else, every
                // pad key, delete and OK included, is ignored.
                final View currentFocus = PinLockActivity.this.getCurrentFocus();
                TextView textView;
                if (currentFocus instanceof TextView) {
                    textView = (TextView)currentFocus;
                }
                else {
                    textView = null;
                }
                if (textView != null && (textView.equals(PinLockActivity.this.mPin1) || textView.equals(PinLockActivity.this.mPin2) || textView.equals(PinLockActivity.this.mPin3) || textView.equals(PinLockActivity.this.mPin4))) {
                    int number = -1;
                    switch (view.getId()) {
                        case R.id.num_zero: {
                            number = 0;
                            break;
                        }
                        case R.id.num_one: {
                            number = 1;
                            break;
                        }
                        case R.id.num_two: {
                            number = 2;
                            break;
                        }
                        case R.id.num_three: {
                            number = 3;
                            break;
                        }
                        case R.id.num_four: {
                            number = 4;
                            break;
                        }
                        case R.id.num_five: {
                            number = 5;
                            break;
                        }
                        case R.id.num_six: {
                            number = 6;
                            break;
                        }
                        case R.id.num_seven: {
                            number = 7;
                            break;
                        }
                        case R.id.num_eight: {
                            number = 8;
                            break;
                        }
                        case R.id.num_nine: {
                            number = 9;
                            break;
                        }
                        case R.id.num_delete: {
                            PinLockActivity.this.deletePressed(textView);
                            break;
                        }
                        case R.id.num_ok: {
                            // The OK key of the pad cancels the screen, just as Back does.
                            PinLockActivity.this.handleCancelOrBackPressed("cancel");
                            break;
                        }
                    }
                    // Setting the text fires that box's PasswordTextWatcher, which records the
                    // digit and moves focus. Delete and OK leave number at -1 and skip this step.
                    if (number != -1) {
                        textView.setText("" + number);
                        PinLockActivity.this.setTextSizeForNumber(textView);
                    }
                }
            }
        };
        this.mChangeTitleRunnable = new Runnable() {
            @Override
            public void run() {
                PinLockActivity.this.mTitleMsg.setText(PinLockActivity.this.mInitialTitleRes);
            }
        };
        this.mLockOutClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                switch (view.getId()) {
                    case R.id.btn_lock_out_sign_in: {
                        // The same button submits the PIN while the lockout panel is hidden, for
                        // example in setup mode, where it reads continue or ok. Once the panel is
                        // visible, it sends the password instead.
                        if (PinLockActivity.this.mPinLockOutView.getVisibility() == View.VISIBLE) {
                            if (Utils.isNetworkUnreachable(PinLockActivity.this)) {
                                PinLockActivity.LOGGER.warn("mLockOutClickListener - sign in button clicked but user is not online");
                                final int[] location = new int[2];
                                PinLockActivity.this.mLockOutSignInButton.getLocationOnScreen(location);
                                // The toast is placed at the button's on-screen y position.
                                new ToastUtils.ToastBuilder(R.string.network_is_unreachable).setGravity(Gravity.TOP).setOffset(0, location[1]).show();
                                return;
                            }
                            // A password shorter than 6 characters after trimming is not sent; the
                            // invalid-password message is shown instead.
                            final String password = PinLockActivity.this.mPassword.getText().toString().trim();
                            if (password.length() < 6) {
                                PinLockActivity.this.unlockPinlockFailed(null);
                                return;
                            }
                            // Any earlier dialog is dismissed first, so mProgressDialog tracks
                            // only one dialog.
                            if (PinLockActivity.this.mProgressDialog != null && PinLockActivity.this.mProgressDialog.isShowing()) {
                                PinLockActivity.this.mProgressDialog.dismiss();
                            }
                            // This dialog is not cancelable. A cancelable one would call
                            // unlockPinlockFailed when the user cancels it.
                            PinLockActivity.this.mProgressDialog = PinLockActivity.this.buildProgressDialog(PinLockActivity.this.getString(R.string.authenticating), false);
                            PinLockActivity.this.mProgressDialog.show();
                            // The request carries the user id, the username and the password, with
                            // clear_prefs false. Its result comes back as a broadcast to
                            // mLoginBroadcastReceiver and then to handleLoginResult.
                            if (PinLockActivity.this.getAccount().isValid()) {
                                final Intent intent = new Intent("com.obnevio.everconnection.action.REAUTHENTICATE");
                                intent.putExtra("userid", PinLockActivity.this.getAccount().getUserId());
                                intent.putExtra("username", PinLockActivity.this.getAccount().info().getUsername());
                                intent.putExtra("password", password);
                                intent.putExtra("clear_prefs", false);
                                PinLockActivity.this.mIsAuthenticating = true;
                                EvernoteService.enqueue(intent);
                                return;
                            }
                            PinLockActivity.LOGGER.warn("mLockOutClickListener - accountInfo is null");
                            return;
                        }
                        else {
                            PinLockActivity.this.handlePinEnter();
                            break;
                        }
                    }
                    case R.id.btn_lock_out_forgot_password: {
                        // Shows the password-reset fragment. If the screen is paused, showFragment
                        // keeps the tag until onResume.
                        PinLockActivity.this.showFragment("PASSWORD_RESET");
                        break;
                    }
                }
            }
        };
    }
    
    /**
     * From an Activity, the screen is started for a result with request code 33200. Any other
     * context needs FLAG_ACTIVITY_NEW_TASK and gets no result. The caller string is used only for
     * logging.
     */
    public static void launch(final Context context, final String caller, final boolean launchedFromCamera) {
        if (PinLockHandler.DEBUG) {
            PinLockActivity.LOGGER.debug("launch - called from caller = " + caller);
        }
        final Intent intent = new Intent();
        intent.setClass(context, PinLockActivity.class);
        intent.putExtra("LAUNCHED_FROM_CAMERA", launchedFromCamera);
        final boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (isActivity) {
            ((Activity)context).startActivityForResult(intent, PIN_LOCK_ACTIVITY_REQUEST_CODE);
        }
        else {
            context.startActivity(intent);
        }
    }
    
    private static void logd(final String message) {
        if (PinLockActivity.DEBUG) {
            PinLockActivity.LOGGER.debug(message);
        }
    }
    
    /**
     * Returns false when the authenticator draws its own biometric prompt. In that case the idle
     * title doesn't mention fingerprint, and typing doesn't send resetError.
     */
    private boolean shouldHandleFingerprintUi() {
        return !this.mBiometricsAuthenticator.willHandleInternally();
    }
    
    /**
     * The fragment is removed only after a permanent fingerprint failure or a pad lock. Removing
     * it ends the source of fingerprint events for this screen.
     */
    private void removeFingerprintFragmentIfNecessary() {
        if (this.mFingerprintFragment != null && (this.mFingerprintFailedPermanently || this.mIsPinPadLocked)) {
            this.getSupportFragmentManager().beginTransaction().remove(this.mFingerprintFragment).commit();
            this.mFingerprintFragment = null;
        }
    }
    
    /**
     * Fingerprint is offered only in the two verify modes, and only before a permanent failure or
     * a pad lock. The authenticator must also report that it is enabled.
     */
    private boolean canUseFingerprint() {
        return !this.mFingerprintFailedPermanently && !this.mIsPinPadLocked && this.mMode != Extra.MODE_SETUP && this.mBiometricsAuthenticator.isEnabled();
    }
    
    /**
     * Called from onResume and needs mFingerprintFragment, which onCreate sets up. Only the error
     * subscription's disposable is stored. If it is still live, both subscriptions already exist.
     * Once it has been disposed, both are made again on the next resume.
     */
    private void setupFingerprint() {
        if (this.mFingerprintFragment == null || (this.mFingerprintDisposable != null && !this.mFingerprintDisposable.isDisposed())) {
            return;
        }
        final Observable fingerprintEvents = this.mFingerprintFragment.observeFingerprint().compose(Transformers.bindObservableWhileVisible(this));
        fingerprintEvents.ofType(BiometricsAuthenticator.AuthenticationSuccessEvent.class).subscribe(new Consumer<BiometricsAuthenticator.AuthenticationSuccessEvent>() {
            @Override
            public void accept(final BiometricsAuthenticator.AuthenticationSuccessEvent authenticationSuccessEvent) throws Exception {
                PinLockActivity.LOGGER.debug("Fingerprint success");
                // The failed-attempt counter is reset exactly as for a correct PIN.
                PinLockActivity.this.setResult(Activity.RESULT_OK);
                Pref.PIN_LOCK_FAILED_ATTEMPTS.resetToDefaultValue();
                PinLockActivity.this.finishAfterPinVerification();
            }
        });
        this.mFingerprintDisposable = fingerprintEvents.ofType(BiometricsAuthenticator.AuthenticationErrorEvent.class).subscribe(new Consumer<BiometricsAuthenticator.AuthenticationErrorEvent>() {
            @Override
            public void accept(final BiometricsAuthenticator.AuthenticationErrorEvent authenticationErrorEvent) throws Exception {
                PinLockActivity.LOGGER.debug("Fingerprint error " + authenticationErrorEvent);
                // Any partial PIN is cleared, whatever the error.
                PinLockActivity.this.clearPins();
                // A recoverable error only puts its message in the title. A permanent error also
                // stores the message in mFingerPrintError, so it survives recreation.
                if (authenticationErrorEvent.recoverable()) {
                    PinLockActivity.this.mTitleMsg.setText(authenticationErrorEvent.messageId());
                    PinLockActivity.this.mSubTitleMsg.setVisibility(View.INVISIBLE);
                }
                else {
                    PinLockActivity.this.mFingerprintFailedPermanently = true;
                    PinLockActivity.this.mFingerPrintError = PinLockActivity.this.getString(authenticationErrorEvent.messageId());
                    PinLockActivity.this.showFingerprintError(PinLockActivity.this.mFingerPrintError);
                }
                PinLockActivity.this.mFingerprintKeyPermanentlyInvalided = authenticationErrorEvent.keyPermanentlyInvalidated();
                // Runs after the flags are set, so a permanent failure removes the fragment here.
                PinLockActivity.this.removeFingerprintFragmentIfNecessary();
                PinLockActivity.this.playErrorAnimation();
            }
        });
    }
    
    /**
     * Also makes pinlock_try the idle title, so later title restores don't bring back the
     * fingerprint prompt.
     */
    private void showFingerprintError(final CharSequence text) {
        this.mInitialTitleRes = R.string.pinlock_try;
        this.mTitleMsg.setText(R.string.pinlock_try);
        this.mSubTitleMsg.setVisibility(View.VISIBLE);
        this.mSubTitleMsg.setText(text);
        // getMeasuredHeight is 0 before the first layout. That is why onCreate waits for the
        // logo's first measure before calling this method with a restored error.
        if (!ViewUtil.isLandscape(this) || TabletUtil.isTablet()) {
            // place the sub title just below the title
            this.mSubTitleMsg.setTranslationY(this.mTitleMsg.getMeasuredHeight() + com.evernote.android.multishotcamera.util.ViewUtil.dpToPixels(this, 2.0f));
        }
    }
    
    /**
     * Does nothing in the first 200 ms after onCreate. The spring runs from 1 to 0 with tension
     * 100 and friction 2, and the pad row's offset is value × 150 px. The row therefore starts 150
     * px to the right, swings around its place under the low friction, and settles at translation
     * 0.
     */
    private void playErrorAnimation() {
        if (!this.mShakeAnimationEnabled) {
            return;
        }
        // The spring system is created once and reused by every later shake.
        if (this.mSpringSystem == null) {
            this.mSpringSystem = SpringSystem.create();
        }
        final Spring shakeSpring = this.mSpringSystem.createSpring();
        shakeSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100.0, 2.0));
        shakeSpring.setCurrentValue(1.0);
        shakeSpring.setEndValue(0.0);
        shakeSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(final Spring spring) {
                PinLockActivity.this.mPinLyt.setTranslationX((float)spring.getCurrentValue() * 150.0f);
            }
        });
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // A fresh launch (null bundle) replaces any PIN screen still alive and finishes it with
        // RESULT_OK. A recreation with a saved bundle leaves it alone.
        if (PinLockActivity.sCurrentPinLockActivity != null && bundle == null) {
            logd("sCurrentPinLockActivity = " + PinLockActivity.sCurrentPinLockActivity + " and new pin lock launched. Finishing " + PinLockActivity.sCurrentPinLockActivity);
            PinLockActivity.sCurrentPinLockActivity.setResult(Activity.RESULT_OK);
            PinLockActivity.sCurrentPinLockActivity.finish();
        }
        PinLockActivity.sCurrentPinLockActivity = this;
        logd("sCurrentPinLockActivity is now " + PinLockActivity.sCurrentPinLockActivity);
        // May finish this instance at once if it starts within 500 ms of a widget cancel.
        this.killIfNeeded("onCreate");
        // Default result is RESULT_OK. Only the cancel/back path changes it, to RESULT_CANCELED.
        this.setResult(Activity.RESULT_OK);
        PinLockHelper.setPinLockActivityRunning(true);
        // Injection has to come before init, because init calls canUseFingerprint, which uses
        // mBiometricsAuthenticator.
        Components.INSTANCE.find(this, PinLockComponent.class).inject(this);
        this.init(bundle);
        // A retained fragment left from before recreation is found by its tag. A new headless
        // fragment is added only when fingerprint can be used.
        this.mFingerprintFragment = (FingerprintFragment)this.getSupportFragmentManager().findFragmentByTag("FingerprintFragment");
        if (this.mFingerprintFragment == null && this.canUseFingerprint()) {
            this.mFingerprintFragment = new FingerprintFragment();
            this.getSupportFragmentManager().beginTransaction().add(this.mFingerprintFragment, "FingerprintFragment").commit();
        }
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PinLockActivity.this.mShakeAnimationEnabled = true;
            }
        }, 200L);
        // A permanent fingerprint error restored from state is shown again after the layout's
        // first measure. showFingerprintError positions the subtitle from the title's measured
        // height.
        if (this.mFingerPrintError != null) {
            final View evernoteLogo = this.mEvernoteLogo;
            final com.evernote.android.multishotcamera.util.ViewUtil.MeasureMeantCallback measureMeantCallback = new com.evernote.android.multishotcamera.util.ViewUtil.MeasureMeantCallback() {
                @Override
                public void onMeasured(final View view, final int width, final int height) {
                    if (PinLockActivity.this.mFingerPrintError != null) {
                        PinLockActivity.this.showFingerprintError(PinLockActivity.this.mFingerPrintError);
                    }
                }
            };
            com.evernote.android.multishotcamera.util.ViewUtil.waitForFirstMeasureMent(evernoteLogo, measureMeantCallback);
        }
    }
    
    /**
     * Masked boxes show the bullet at 50 dip, and digit boxes use 24 sp, so the two looks differ
     * in size.
     */
    private void setTextSizeForSecuritySymbol(final TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50.0f);
    }
    
    public void setTextSizeForNumber(final TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
    }
    
    /**
     * Order matters here. Mode and layout come first, then views and listeners, then the title,
     * then restored or first-start state, then the pad-lock check, and only then the receiver and
     * the restored authentication dialog.
     */
    private void init(final Bundle bundle) {
        this.mMode = this.getIntent().getIntExtra("MODE", Extra.MODE_VERIFY);
        this.mLaunchedFromCamera = this.getIntent().getBooleanExtra("LAUNCHED_FROM_CAMERA", false);
        this.setContentView(R.layout.pin_layout);
        this.mFragmentManager = this.getSupportFragmentManager();
        // The top back-stack entry's name is the tag passed to showFragment. The fragment shown
        // last therefore becomes the current one, and activity results and dialogs are forwarded
        // to it. When the back stack drops to zero entries, the old reference is kept.
        this.mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final int backStackEntryCount = PinLockActivity.this.mFragmentManager.getBackStackEntryCount();
                if (backStackEntryCount > 0) {
                    PinLockActivity.this.setCurrentFragment((BaseAuthFragment)PinLockActivity.this.mFragmentManager.findFragmentByTag(PinLockActivity.this.mFragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName()));
                }
            }
        });
        this.bindViews();
        this.setPinDisplayTagsAndTextChangeListeners();
        // A non-blocking verify passes true as bypassPinTimeout when asking whether the PIN lock
        // is enabled.
        final boolean bypassPinTimeout = this.mMode == Extra.MODE_VERIFY_NONBLOCKING;
        if (this.mMode == Extra.MODE_SETUP) {
            this.mInitialTitleRes = R.string.set_pinlock;
            this.mLockOutSignInButton.setText(R.string.btn_continue);
        }
        else {
            // If the PIN lock is not enabled, the screen finishes at once. The rest of init is
            // skipped, including the receiver registration.
            if (!PinLockHelper.isEnabled("init/PinLockActivity", bypassPinTimeout)) {
                PinLockActivity.LOGGER.info("init - PIN is not enabled; finishing PinLockActivity");
                this.finish();
                return;
            }
            // The idle title mentions fingerprint only when fingerprint is usable and this screen
            // draws the fingerprint UI itself.
            this.mInitialTitleRes = (this.canUseFingerprint() && this.shouldHandleFingerprintUi() ? R.string.pinlock_fingerprint_try : R.string.pinlock_try);
            this.mLockOutSignInButton.setText(R.string.ok);
        }
        this.mTitleMsg.setText(this.mInitialTitleRes);
        // Only a non-empty saved bundle is restored. On first start, a bootstrap-info request is
        // enqueued when no cached profiles exist, and the first box takes focus.
        if (bundle != null) {
            if (!bundle.isEmpty()) {
                this.restoreFromSavedInstanceState(bundle);
            }
        }
        else {
            final BootstrapSession.BootstrapInfoWrapper lastBootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();
            if (lastBootstrapInfoWrapper == null || lastBootstrapInfoWrapper.getBootstrapInfo() == null || lastBootstrapInfoWrapper.getBootstrapInfo().getProfiles() == null || lastBootstrapInfoWrapper.getBootstrapInfo().getProfiles().size() == 0) {
                final Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO");
                Global.accountManager().putAccount(intent, this.getAccount());
                EvernoteService.enqueue(intent);
            }
            this.mPin1.requestFocus();
        }
        // The persisted pad-lock flag is checked after restoring. lockPinPad may also already have
        // run during restore, if more than 10 failures were recorded.
        this.mIsPinPadLocked = PinLockHelper.isPinPadLocked(this.getApplicationContext());
        if (this.mIsPinPadLocked) {
            PinLockActivity.LOGGER.debug("password is required to disable pinlock.");
            this.lockPinPad();
        }
        final IntentFilter intentFilter = new IntentFilter("com.obnevio.everconnection.action.LOGIN_RESULT");
        intentFilter.addAction("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT");
        // Reset-password results go to handleResetPasswordResult. Every other action this filter
        // lets through, which is only the login result, goes to handleLoginResult.
        this.mLoginBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                if ("com.obnevio.everconnection.action.RESET_PASSWORD_RESULT".equals(intent.getAction())) {
                    PinLockActivity.this.handleResetPasswordResult(intent);
                }
                else {
                    PinLockActivity.this.handleLoginResult(intent);
                }
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. onDestroy unregisters
        // the receiver.
        this.registerReceiver(this.mLoginBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        // A reauthentication that was in progress before recreation gets a cancelable dialog
        // again. If no result arrives within 20000 ms, MSG_ABORT_PROGRESS dismisses the dialog and
        // clears mIsAuthenticating.
        if (this.mIsAuthenticating) {
            this.mProgressDialog = this.buildProgressDialog(this.getString(R.string.authenticating), true);
            this.mProgressDialog.show();
            this.mHandler.sendEmptyMessageDelayed(this.MSG_ABORT_PROGRESS, 20000L);
        }
    }
    
    /**
     * The main screen and the lockout panel each contain a container, a logo and a header with the
     * same ids. Those lookups are therefore scoped to mPinLayoutInnerRootView or mPinLockOutView.
     * The landscape header and the forgot-password button can be null and are checked where they
     * are used.
     */
    private void bindViews() {
        this.initNumericPad();
        this.mPinLyt = this.findViewById(R.id.pin_box_lyt);
        this.mPin1 = (TextView)this.findViewById(R.id.pin1);
        this.mPin2 = (TextView)this.findViewById(R.id.pin2);
        this.mPin3 = (TextView)this.findViewById(R.id.pin3);
        this.mPin4 = (TextView)this.findViewById(R.id.pin4);
        this.mPin1.requestFocus();
        final Iterator<TextView> iterator = (this.mDisplayEntryList = new ArrayList<TextView>(Arrays.asList(this.mPin1, this.mPin2, this.mPin3, this.mPin4))).iterator();
        while (iterator.hasNext()) {
            // TYPE_NULL keeps the soft keyboard away; digits come only from the on-screen pad.
            iterator.next().setInputType(InputType.TYPE_NULL);
        }
        this.mPinLockOutView = this.findViewById(R.id.pin_lock_out_view);
        this.mPassword = (EditText)this.findViewById(R.id.password);
        this.mLockOutForgotPasswordButton = (Button)this.findViewById(R.id.btn_lock_out_forgot_password);
        if (this.mLockOutForgotPasswordButton != null) {
            // underline the text
            this.mLockOutForgotPasswordButton.setPaintFlags(this.mLockOutForgotPasswordButton.getPaintFlags() | 0x8);
        }
        this.mLockOutLandscapeHeaderTextView = (TextView)this.findViewById(R.id.lock_out_header_text_view_landscape);
        this.mLockOutLogoHeaderTextViewContainerView = this.mPinLockOutView.findViewById(R.id.logo_header_text_view_container);
        this.mLockOutHeaderTextView = (TextView)this.mPinLockOutView.findViewById(R.id.headerText);
        this.mLockOutLogo = (ImageView)this.mPinLockOutView.findViewById(R.id.evernote_logo);
        this.mLockOutSignInButton = (Button)this.findViewById(R.id.btn_lock_out_sign_in);
        this.mPinLayoutInnerRootView = this.findViewById(R.id.pin_layout_inner_root_view);
        this.mLogoHeaderTextViewContainerView = this.mPinLayoutInnerRootView.findViewById(R.id.logo_header_text_view_container);
        this.mEvernoteLogo = (ImageView)this.mPinLayoutInnerRootView.findViewById(R.id.evernote_logo);
        this.mTitleMsg = (TextView)this.mPinLayoutInnerRootView.findViewById(R.id.headerText);
        this.mSubTitleMsg = (TextView)this.mPinLayoutInnerRootView.findViewById(R.id.header_subText);
    }
    
    /**
     * Each restored digit is written into its box. Setting the text fires that box's watcher, so
     * handleKeyEvent records the digit, masks the previous box and moves focus, just as when the
     * digit was typed.
     */
    private void restoreFromSavedInstanceState(final Bundle bundle) {
        this.mPinText1 = bundle.getInt("SI_PIN1", -1);
        this.mPinText2 = bundle.getInt("SI_PIN2", -1);
        this.mPinText3 = bundle.getInt("SI_PIN3", -1);
        this.mPinText4 = bundle.getInt("SI_PIN4", -1);
        if (this.mPinText1 != -1) {
            this.mPin1.setText(String.valueOf(this.mPinText1));
            this.setTextSizeForNumber(this.mPin1);
        }
        if (this.mPinText2 != -1) {
            this.mPin2.setText(String.valueOf(this.mPinText2));
            this.setTextSizeForNumber(this.mPin2);
        }
        if (this.mPinText3 != -1) {
            this.mPin3.setText(String.valueOf(this.mPinText3));
            this.setTextSizeForNumber(this.mPin3);
        }
        if (this.mPinText4 != -1) {
            this.mPin4.setText(String.valueOf(this.mPinText4));
            this.setTextSizeForNumber(this.mPin4);
        }
        // Setup progress is restored only in setup mode, and the confirm step also restores its
        // title and button text. In the verify modes, the failure count is checked instead.
        if (this.mMode == Extra.MODE_SETUP) {
            this.mInternalMode = bundle.getInt("SI_INTERNAL_MODE");
            this.mInitialPin = bundle.getString("SI_INITIAL_PIN");
            if (this.mInternalMode == INTERNAL_MODE_CONFIRM) {
                this.mInitialTitleRes = R.string.confirm_pinlock;
                this.mTitleMsg.setText(R.string.confirm_pinlock);
                this.mLockOutSignInButton.setText(R.string.ok);
            }
        }
        else if (Pref.PIN_LOCK_FAILED_ATTEMPTS.getValue() > 10) {
            this.lockPinPad();
        }
        // Read here but acted on only at the end of init, after the receiver is registered.
        this.mIsAuthenticating = bundle.getBoolean("SI_IS_AUTHENTICATING", false);
    }
    
    @Override
    public BaseAuthFragment getCurrentFragment() {
        return this.mFragment;
    }
    
    @Override
    public void setCurrentFragment(final BaseAuthFragment fragment) {
        this.mFragment = fragment;
    }
    
    /**
     * Every digit key, OK and delete share mNumericPadClickListener, which tells them apart by
     * view id.
     */
    private void initNumericPad() {
        this.mNumpadLyt = (RelativeLayout)this.findViewById(R.id.numpad_lyt);
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_one));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_two));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_three));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_four));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_five));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_six));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_seven));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_eight));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_nine));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_zero));
        this.addNumberPadClickListenerToView(this.mNumpadLyt.findViewById(R.id.num_ok));
        ((ImageButton)this.mNumpadLyt.findViewById(R.id.num_delete)).setOnClickListener(this.mNumericPadClickListener);
    }
    
    private void addNumberPadClickListenerToView(final View view) {
        view.setOnClickListener(this.mNumericPadClickListener);
    }
    
    private void setPinDisplayTagsAndTextChangeListeners() {
        this.mPin1.setTag(2);
        this.mPin2.setTag(3);
        this.mPin3.setTag(4);
        this.mPin4.setTag(5);
        // Each box gets its own watcher bound to it, so a digit is credited to the box whose text
        // changed.
        this.mPin1.addTextChangedListener(new PasswordTextWatcher(this.mPin1));
        this.mPin2.addTextChangedListener(new PasswordTextWatcher(this.mPin2));
        this.mPin3.addTextChangedListener(new PasswordTextWatcher(this.mPin3));
        this.mPin4.addTextChangedListener(new PasswordTextWatcher(this.mPin4));
        this.mLockOutSignInButton.setOnClickListener(this.mLockOutClickListener);
        if (this.mLockOutForgotPasswordButton != null) {
            this.mLockOutForgotPasswordButton.setOnClickListener(this.mLockOutClickListener);
        }
        // Any editor action in the password field, such as the keyboard's done key, acts as a
        // press of the sign-in button.
        this.mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                PinLockActivity.this.mLockOutClickListener.onClick(PinLockActivity.this.mLockOutSignInButton);
                return false;
            }
        });
    }
    
    /**
     * A value of -1 marks an empty slot.
     */
    private boolean isPinEntered() {
        return this.mPinText1 != -1 && this.mPinText2 != -1 && this.mPinText3 != -1 && this.mPinText4 != -1;
    }
    
    /**
     * Called by the watcher of the box whose text changed; digit -1 is ignored. Typing cancels
     * toasts, clears any fingerprint error, cancels a pending title restore and shows the idle
     * title again.
     */
    public void handleKeyEvent(final View view, int digit) {
        if (digit != -1) {
            ToastUtils.cancelAllToasts();
            this.mFingerPrintError = null;
            if (this.mFingerprintFragment != null && this.shouldHandleFingerprintUi()) {
                this.mFingerprintFragment.resetError();
            }
            final TextView textView = (TextView)view;
            textView.setText(Integer.toString(digit));
            this.setTextSizeForNumber(textView);
            this.mHandler.removeCallbacks(this.mChangeTitleRunnable);
            this.mTitleMsg.setText(this.mInitialTitleRes);
            this.mSubTitleMsg.setVisibility(View.INVISIBLE);
            // each new digit masks the previous box with the security symbol
            switch (view.getId()) {
                // Example for PIN 1234. Typing 1 in pin1 moves focus to pin2. Typing 2 in pin2
                // turns pin1 into a bullet and moves focus to pin3. Typing 3 masks pin2. Typing 4
                // masks pin3, leaves 4 visible in pin4, and sends "1234" to handlePinEnter.
                case R.id.pin1: {
                    this.mPin2.requestFocus();
                    this.mPinText1 = digit;
                    break;
                }
                case R.id.pin2: {
                    this.mPin3.requestFocus();
                    // Writing the bullet fires that box's watcher too, but the bullet doesn't
                    // parse as a number, so it is ignored.
                    this.mDisplayEntryList.get(0).setText("•");
                    this.setTextSizeForSecuritySymbol(this.mDisplayEntryList.get(0));
                    this.mPinText2 = digit;
                    break;
                }
                case R.id.pin3: {
                    this.mPin4.requestFocus();
                    this.mDisplayEntryList.get(1).setText("•");
                    this.setTextSizeForSecuritySymbol(this.mDisplayEntryList.get(1));
                    this.mPinText3 = digit;
                    break;
                }
                case R.id.pin4: {
                    this.mPinText4 = digit;
                    this.mDisplayEntryList.get(2).setText("•");
                    this.setTextSizeForSecuritySymbol(this.mDisplayEntryList.get(2));
                    this.handlePinEnter();
                    break;
                }
            }
        }
    }
    
    /**
     * Also reached from the sign-in button while the lockout panel is hidden. With fewer than four
     * digits, it clears the boxes and shows the pinlock_not_entered toast.
     */
    public void handlePinEnter() {
        final String enteredPin = this.getEnteredPin();
        if (TextUtils.isEmpty(enteredPin)) {
            this.resetPins(R.string.pinlock_not_entered);
            return;
        }
        if (this.mMode == Extra.MODE_SETUP) {
            // The first setup entry is stored and the boxes are cleared without a toast. The title
            // switches to confirm_pinlock.
            if (this.mInternalMode == INTERNAL_MODE_ENTER) {
                this.mInternalMode = INTERNAL_MODE_CONFIRM;
                this.mInitialPin = enteredPin;
                this.mInitialTitleRes = R.string.confirm_pinlock;
                this.mTitleMsg.setText(R.string.confirm_pinlock);
                this.mLockOutSignInButton.setText(R.string.ok);
                this.resetPins(-1);
            }
            else if (enteredPin.equals(this.mInitialPin)) {
                PinLockHelper.setPin(this.getApplicationContext(), enteredPin);
                ToastUtils.showToast(this.getResources().getString(R.string.pin_lock_activated));
                Pref.PIN_LOCK_FAILED_ATTEMPTS.resetToDefaultValue();
                this.finishAfterPinVerification();
            }
            else {
                // On a mismatch, the confirm step stays active and the first PIN is kept, so only
                // the confirmation has to be retried.
                this.resetPins(R.string.confirm_mismatch);
            }
        }
        else if (PinLockHelper.verifyPin(this.getApplicationContext(), enteredPin)) {
            // A correct PIN resets the failure count and unlocks, with RESULT_OK.
            this.setResult(Activity.RESULT_OK);
            Pref.PIN_LOCK_FAILED_ATTEMPTS.resetToDefaultValue();
            this.finishAfterPinVerification();
            // The new key is requested after finishing has begun. Errors from creating it are
            // logged and then swallowed by onErrorComplete.
            if (this.mFingerprintKeyPermanentlyInvalided) {
                this.mBiometricsAuthenticator.createNewSecretKey().onErrorComplete(new Predicate<Throwable>() {
                    public boolean test(final Throwable t) throws Exception {
                        PinLockActivity.LOGGER.error("A new secret key couldn't be created", t);
                        return true;
                    }
                }).subscribe();
            }
        }
        else {
            // The count has to exceed 10. At 10, the title shows pinlock_failed and the boxes
            // clear, with the idle title returning 2 s later. One more failure makes it 11 and
            // locks the pad.
            Pref.PIN_LOCK_FAILED_ATTEMPTS.increment();
            if (Pref.PIN_LOCK_FAILED_ATTEMPTS.getValue() > 10) {
                this.lockPinPad();
            }
            else {
                this.mTitleMsg.setText(this.getResources().getString(R.string.pinlock_failed));
                this.resetPins(-1);
                this.playErrorAnimation();
            }
        }
    }
    
    /**
     * Concatenates the four digits as text. For example, 0, 4, 0 and 7 give "0407", so a leading
     * zero is kept.
     */
    private String getEnteredPin() {
        if (!this.isPinEntered()) {
            return null;
        }
        return "" + this.mPinText1 + this.mPinText2 + this.mPinText3 + this.mPinText4;
    }
    
    /**
     * Hides the pin boxes and the pad, and shows the password lockout panel with pinlock_reset as
     * the idle title. It also removes the fingerprint fragment.
     */
    private void lockPinPad() {
        // The lock is persisted only the first time, so later calls don't write it again.
        if (!this.mIsPinPadLocked) {
            PinLockHelper.setLockPinPad(this.getApplicationContext(), true);
        }
        this.mIsPinPadLocked = true;
        this.mPinLyt.setVisibility(View.GONE);
        this.mNumpadLyt.setVisibility(View.GONE);
        this.mTitleMsg.setText(this.mInitialTitleRes = R.string.pinlock_reset);
        this.mTitleMsg.setMaxLines(7);
        // A layout with the landscape header puts the message there. Otherwise the lockout header
        // takes the message and the main title is hidden.
        if (this.mLockOutLandscapeHeaderTextView != null) {
            this.mLockOutLandscapeHeaderTextView.setText(R.string.pinlock_reset);
        }
        else if (this.mLockOutHeaderTextView != null) {
            this.mLockOutHeaderTextView.setText(R.string.pinlock_reset);
            this.mLockOutHeaderTextView.setMaxLines(7);
            this.mTitleMsg.setVisibility(View.GONE);
        }
        this.mLockOutSignInButton.setText(R.string.sign_in);
        this.mLogoHeaderTextViewContainerView.setVisibility(View.GONE);
        this.mEvernoteLogo.setVisibility(View.GONE);
        // The lockout logo is shown in portrait or on a tablet, and the main logo and header
        // container are always hidden.
        if (!ViewUtil.isLandscape(this) || TabletUtil.isTablet()) {
            this.mLockOutLogo.setVisibility(View.VISIBLE);
        }
        this.mPinLockOutView.setVisibility(View.VISIBLE);
        this.mPassword.requestFocus();
        this.removeFingerprintFragmentIfNecessary();
    }
    
    /**
     * Moves focus back, then clears the last digit that is set. Example: after 5 and 8, focus is
     * on pin3. Delete moves focus to pin2, clears mPinText2 and blanks pin2, while pin1 still
     * shows its bullet.
     */
    public void deletePressed(final TextView textView) {
        this.focusPrevious(textView);
        final View focus = this.getCurrentFocus();
        if (this.mPinText4 != -1) {
            this.mPinText4 = -1;
        }
        else if (this.mPinText3 != -1) {
            this.mPinText3 = -1;
        }
        else if (this.mPinText2 != -1) {
            this.mPinText2 = -1;
        }
        else if (this.mPinText1 != -1) {
            this.mPinText1 = -1;
        }
        // Blanking the box fires its watcher with empty text, which returns at once.
        if (focus instanceof TextView) {
            try {
                ((TextView)focus).setText("");
            }
            catch (Exception ex) {
                PinLockActivity.LOGGER.error("deletePressed - exception thrown: ", ex);
            }
        }
    }
    
    /**
     * pin1 keeps focus on itself, so deleting from the first box stays there.
     */
    private void focusPrevious(final View view) {
        switch (view.getId()) {
            case R.id.pin1: {
                this.mPin1.requestFocus();
                break;
            }
            case R.id.pin2: {
                this.mPin1.requestFocus();
                break;
            }
            case R.id.pin3: {
                this.mPin2.requestFocus();
                break;
            }
            case R.id.pin4: {
                this.mPin3.requestFocus();
                break;
            }
        }
    }
    
    /**
     * The entries are written before super, into the same bundle that init later reads back.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        bundle.putInt("SI_INTERNAL_MODE", this.mInternalMode);
        bundle.putString("SI_INITIAL_PIN", this.mInitialPin);
        bundle.putInt("SI_PIN1", this.mPinText1);
        bundle.putInt("SI_PIN2", this.mPinText2);
        bundle.putInt("SI_PIN3", this.mPinText3);
        bundle.putInt("SI_PIN4", this.mPinText4);
        bundle.putBoolean("SI_IS_AUTHENTICATING", this.mIsAuthenticating);
        super.onSaveInstanceState(bundle);
    }
    
    /**
     * Clears the digits and the boxes, focuses the first box, and cancels a pending title restore.
     * The title itself is left unchanged.
     */
    private void clearPins() {
        this.mPinText1 = -1;
        this.mPinText2 = -1;
        this.mPinText3 = -1;
        this.mPinText4 = -1;
        this.mPin1.setText("");
        this.mPin2.setText("");
        this.mPin3.setText("");
        this.mPin4.setText("");
        this.mPin1.requestFocus();
        this.mHandler.removeCallbacks(this.mChangeTitleRunnable);
    }
    
    /**
     * With -1, there is no toast, and the idle title returns after 2000 ms. With any other
     * resource, a toast appears at the pin row's on-screen height.
     */
    private void resetPins(@StringRes final int messageRes) {
        this.clearPins();
        if (messageRes != -1) {
            final int[] location = new int[2];
            this.mPinLyt.getLocationOnScreen(location);
            new ToastUtils.ToastBuilder(messageRes).setGravity(Gravity.TOP).setOffset(0, location[1]).show();
        }
        else {
            this.mHandler.postDelayed(this.mChangeTitleRunnable, 2000L);
        }
    }
    
    /**
     * Affects only the next handleCancelOrBackPressed, which clears the flag.
     */
    public static void setLaunchedFromWidgetFlag() {
        PinLockActivity.sLaunchedFromWidget = true;
    }
    
    /**
     * The fingerprint subscription is made first, then the restart check runs. A fragment
     * requested while the screen was paused is shown now.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.setupFingerprint();
        this.killIfNeeded("onResume");
        KeyboardUtil.hideKeyboardWithCurrentFocus(this);
        GATracker.trackPageView("/passcode");
        this.mIsPaused = false;
        EDAMUsage.getInstance().loginInfoEvent(this.getAccount());
        this.showFragment(this.mFragmentToShow);
    }
    
    @Override
    public void onPause() {
        this.mIsPaused = true;
        super.onPause();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop events are sent only when the privacy consent check passes.
        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackActivityStart(this);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackActivityStop(this);
        }
    }
    
    @Override
    public void onDestroy() {
        // Dismisses any dialog and unregisters the receiver before super. An exception from
        // unregistering is ignored.
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
        if (this.mLoginBroadcastReceiver != null) {
            try {
                this.unregisterReceiver(this.mLoginBroadcastReceiver);
            }
            catch (Exception ex) {}
            this.mLoginBroadcastReceiver = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Results are forwarded to the current auth fragment, such as the reset-password or
        // two-factor fragment opened through showFragment.
        super.onActivityResult(requestCode, resultCode, intent);
        final Fragment currentFragment = this.getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    // finishes this instance when it is started again right after being dismissed
    private void killIfNeeded(final String caller) {
        // A value of -1 means no recent widget cancel. Example: a cancel at 10000 ms and a new
        // start at 10300 ms give 300 < 500. This instance then finishes, the app goes to the
        // background, and the mark resets to -1 so the next start isn't affected.
        final long timeSinceLastStopped = System.currentTimeMillis() - PinLockActivity.sTimeLastStopped;
        PinLockActivity.LOGGER.debug("killIfNeeded - caller = " + caller + "; timeSinceLastFinished = " + timeSinceLastStopped);
        if (PinLockActivity.sTimeLastStopped != -1L && timeSinceLastStopped < 500L) {
            PinLockActivity.LOGGER.warn("killIfNeeded - conditions met; calling finish");
            this.finish();
            this.sendTaskToBackground();
            PinLockActivity.sTimeLastStopped = -1L;
        }
    }
    
    private void sendTaskToBackground() {
        PinLockActivity.LOGGER.debug("sendTaskToBackground called");
        SystemUtils.backgroundApp(this);
    }
    
    /**
     * Ends the lockout after a password sign-in. It clears the pad lock and disables the PIN lock,
     * and the caller gets RESULT_OK with RESULT_PINLOCK_DEACTIVATED set to true. The toast is
     * skipped while paused.
     */
    public void unlockPinLockSuccessful() {
        PinLockHelper.setLockPinPad(this.getApplicationContext(), false);
        PinLockHelper.disable(this.getApplicationContext());
        if (!this.mIsPaused) {
            ToastUtils.showToast(R.string.pinlock_deactivated, Toast.LENGTH_SHORT);
        }
        final Intent intent = new Intent();
        intent.putExtra("RESULT_PINLOCK_DEACTIVATED", true);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }
    
    /**
     * Only dialogs that belong to the current auth fragment are built, by that fragment. Any other
     * id returns null.
     */
    @Override
    public Dialog buildDialog(final int id) {
        final BaseAuthFragment currentFragment = this.getCurrentFragment();
        if (currentFragment != null && FragmentIDs.FragmentDialogs.dialogBelongsToBaseFragment(id, currentFragment)) {
            final Dialog dialog = currentFragment.buildDialog(id);
            if (dialog != null) {
                return dialog;
            }
        }
        return null;
    }
    
    /**
     * Cancelling the dialog calls unlockPinlockFailed(null), which shows the invalid-password
     * message on the lockout screen.
     */
    @Override
    public Dialog buildProgressDialog(final String message, final boolean cancelable) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialogInterface) {
                PinLockActivity.this.unlockPinlockFailed(null);
            }
        });
        return progressDialog;
    }
    
    /**
     * These LandingInterfaces callbacks are not used by this screen and do nothing.
     */
    @Override
    public void showLoginPage(final boolean fromSettings, final boolean isResetPassword, final boolean canSwitchService, final boolean isFromMobile, final boolean setFocus) {
    }
    
    @Override
    public void showRegistrationPage(final boolean fromSettings) {
    }
    
    @Override
    public void showWechatCreateWithMobilePage() {
    }
    
    @Override
    public void showMobilePage() {
    }
    
    @Override
    public boolean launchResetPasswordWebActivity(final String host, final String username, final int requestCode) {
        return false;
    }
    
    @Override
    public void exitActivity(final boolean hadSendError) {
    }
    
    @Override
    public void initUI(final Bundle bundle) {
    }
    
    @Override
    public void loginAction(final EvernoteSession.LoginPayload loginPayload) {
    }
    
    /**
     * Enqueues the reset request and shows dialog 1651 through the base class's dialog state.
     * handleResetPasswordResult removes that dialog when the result broadcast arrives.
     */
    @Override
    public void resetPasswordAction(final String username, final String email) {
        GATracker.trackEvent("internal_android_show", "PinLockActivity", "/reset_password", 0L);
        final Intent intent = new Intent("com.obnevio.everconnection.action.RESET_PASSWORD");
        intent.putExtra("username", username);
        intent.putExtra("email", email);
        Global.accountManager().putAccount(intent, this.getAccount());
        EvernoteService.enqueue(intent);
        this.mCurrentDialog = 1651;
        this.mShouldShowDialog = true;
        this.betterShowDialog(1651);
    }
    
    /**
     * Only Back is taken over here; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        switch (keyCode) {
            default: {
                return super.onKeyDown(keyCode, keyEvent);
            }
            case KeyEvent.KEYCODE_BACK: {
                // Back while locked to password entry only sends the task to the background, so
                // the lockout can't be dismissed with Back.
                if (this.mIsPinPadLocked) {
                    this.moveTaskToBack(true);
                }
                else {
                    this.handleCancelOrBackPressed("onKeyDown");
                }
                return true;
            }
        }
    }
    
    /**
     * Always reports RESULT_CANCELED. Setup only finishes. A non-blocking verify finishes, and
     * also closes lockable activities when launched from a widget. A blocking verify always closes
     * lockable activities.
     */
    public void handleCancelOrBackPressed(final String caller) {
        PinLockActivity.LOGGER.debug("handleCancelOrBackPressed - caller = " + caller);
        // RESULT_CANCELED replaces the RESULT_OK set in onCreate.
        this.setResult(Activity.RESULT_CANCELED);
        // A non-blocking check that was not started from a widget refreshes the last-active time
        // before closing.
        if (!PinLockActivity.sLaunchedFromWidget && this.mMode == Extra.MODE_VERIFY_NONBLOCKING) {
            PinLockHelper.refreshTimeLastActive(true, true);
        }
        if (this.mMode == Extra.MODE_SETUP) {
            PinLockActivity.LOGGER.debug("handleCancelOrBackPressed - MODE_SETUP");
            this.finish();
        }
        else if (this.mMode == Extra.MODE_VERIFY_NONBLOCKING) {
            PinLockActivity.LOGGER.debug("handleCancelOrBackPressed - MODE_VERIFY_NONBLOCKING; sLaunchedFromWidget = " + PinLockActivity.sLaunchedFromWidget);
            // From a widget, the cancel time is recorded for killIfNeeded, and lockable activities
            // are told through a local broadcast to finish.
            if (PinLockActivity.sLaunchedFromWidget) {
                PinLockActivity.sTimeLastStopped = System.currentTimeMillis();
                this.finishAllLockableActivities();
            }
            this.finishThis();
        }
        else {
            // A blocking verify always tells lockable activities to finish. The cancel time is
            // recorded only for a widget launch.
            PinLockActivity.LOGGER.debug("handleCancelOrBackPressed - else branch; sLaunchedFromWidget = " + PinLockActivity.sLaunchedFromWidget);
            if (PinLockActivity.sLaunchedFromWidget) {
                PinLockActivity.sTimeLastStopped = System.currentTimeMillis();
            }
            this.finishAllLockableActivities();
            this.finishThis();
        }
        PinLockActivity.sLaunchedFromWidget = false;
    }
    
    /**
     * Sent only through LocalBroadcastManager, so only receivers inside this process hear it.
     */
    private void finishAllLockableActivities() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obnevio.everconnection.action.USER_FAILED_PASSCODE"));
    }
    
    /**
     * When started from the camera, finishAffinity ends this activity together with the activities
     * below it in the task that share its affinity.
     */
    private void finishThis() {
        if (this.mLaunchedFromCamera) {
            this.finishAffinity();
        }
        else {
            this.finish();
        }
    }
    
    /**
     * Every way out of the screen ends here, so this is the one place where the static instance
     * reference is released.
     */
    @Override
    public void finish() {
        if (PinLockActivity.sCurrentPinLockActivity == this) {
            PinLockActivity.sCurrentPinLockActivity = null;
        }
        super.finish();
    }
    
    /**
     * Shared by PIN, fingerprint and setup success. It marks the screen as no longer running,
     * refreshes the last-active time and unlocks the tracked activities before finishing. The
     * caller sees whatever result was set before, RESULT_OK unless it was changed.
     */
    private void finishAfterPinVerification() {
        PinLockActivity.LOGGER.info("finishAfterPinVerification - called");
        PinLockHelper.setPinLockActivityRunning(false);
        PinLockHelper.refreshTimeLastActive(true);
        PinLockHandler.unlockCurrentActivityList();
        this.finish();
    }
    
    /**
     * Does nothing while paused. The message replaces both the main title and the lockout header,
     * and pinlock_password returns after 2000 ms if the screen is still not paused.
     */
    public void unlockPinlockFailed(final String errorMessage) {
        if (this.mIsPaused) {
            return;
        }
        PinLockActivity.LOGGER.debug("unlockPinlockFailed - error message = " + errorMessage);
        this.mPassword.requestFocus();
        String error;
        // A null or empty message, or one equal to the invalid_password text, becomes "invalid
        // password" plus "please try again" and clears the field. Any other server message is
        // shown unchanged.
        if (this.getString(R.string.invalid_password).equals(errorMessage) || TextUtils.isEmpty(errorMessage)) {
            error = this.getString(R.string.invalid_password) + " " + this.getString(R.string.please_try_again);
            this.mPassword.setText("");
        }
        else {
            error = errorMessage;
        }
        this.mTitleMsg.setText(error);
        if (this.mLockOutLandscapeHeaderTextView != null) {
            this.mLockOutLandscapeHeaderTextView.setText(error);
        }
        else if (this.mLockOutHeaderTextView != null) {
            this.mLockOutHeaderTextView.setText(error);
        }
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PinLockActivity.this.mIsPaused) {
                    PinLockActivity.this.mTitleMsg.setText(R.string.pinlock_password);
                    if (PinLockActivity.this.mLockOutLandscapeHeaderTextView != null) {
                        PinLockActivity.this.mLockOutLandscapeHeaderTextView.setText(R.string.pinlock_password);
                    }
                    else if (PinLockActivity.this.mLockOutHeaderTextView != null) {
                        PinLockActivity.this.mLockOutHeaderTextView.setText(R.string.pinlock_password);
                    }
                }
            }
        }, 2000L);
    }
    
    @Override
    public void showGenericProgressDialog() {
    }
    
    @Override
    public void hideGenericProgressDialog() {
    }
    
    @Override
    public boolean showErrorIfNoNetwork(final int dialogId) {
        return false;
    }
    
    @Override
    public String getGAName() {
        return PinLockActivity.GA_NAME;
    }
    
    /**
     * The PIN screen itself is never locked.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }
    
    @Override
    public boolean showFragment(final String tag) {
        return this.showFragment(tag, null);
    }
    
    /**
     * A null tag is a successful no-op. While paused, the tag is kept and shown in onResume. Only
     * the two known tags open a fragment, and any other tag returns false.
     */
    @Override
    public boolean showFragment(final String tag, final Bundle bundle) {
        if (tag == null) {
            return true;
        }
        if (this.mIsPaused) {
            this.mFragmentToShow = tag;
            return true;
        }
        this.mFragmentToShow = null;
        BaseAuthFragment fragment;
        if (tag.equals("PASSWORD_RESET")) {
            fragment = new ResetPasswordFragmentFullScreen();
        }
        else {
            if (!tag.equals("TWO_FACTOR_FRAGMENT_TAG")) {
                return false;
            }
            fragment = new TwoFactorFragment();
        }
        // The back-stack entry is named after the tag, which the back-stack listener in init uses
        // to find this fragment again.
        final FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
        transaction.addToBackStack(tag);
        fragment.setDialogMode(true);
        fragment.show(transaction, tag);
        return true;
    }
    
    /**
     * The current fragment handles the result first, if it can. Otherwise a snackbar shows success
     * for status 1 or the error string. Extras must not be null, because getInt is called on them
     * directly.
     */
    @Override
    public boolean handleResetPasswordResult(final Intent intent) {
        this.betterRemoveDialog(1651);
        final Bundle extras = intent.getExtras();
        this.mCurrentDialog = null;
        this.mShouldShowDialog = false;
        final Fragment currentFragment = this.getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof LandingInterfaces.ResetPasswordHandler && ((LandingInterfaces.ResetPasswordHandler)currentFragment).handleResetPasswordResult(intent)) {
            return true;
        }
        if (extras.getInt("status", 0) == 1) {
            SnackbarUtils.showSnackbar(this.getRootView(), R.string.password_reset_success, 0);
        }
        else {
            SnackbarUtils.showSnackbar(this.getRootView(), extras.getString("error"), 0);
        }
        return false;
    }
    
    /**
     * The current fragment handles the result first, if it can. Otherwise the pending
     * authentication ends, the dialog and the abort timer are cleared, and the action is chosen by
     * the status extra, which defaults to 0.
     */
    @Override
    public boolean handleLoginResult(final Intent intent) {
        this.betterRemoveDialog(976);
        this.mCurrentDialog = null;
        this.mShouldShowDialog = false;
        PinLockActivity.LOGGER.info("handleLoginResult() started");
        final Fragment currentFragment = this.getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof LandingInterfaces.LoginHandler && ((LandingInterfaces.LoginHandler)currentFragment).handleLoginResult(intent)) {
            return true;
        }
        this.mIsAuthenticating = false;
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
        this.mHandler.removeMessages(this.MSG_ABORT_PROGRESS);
        final int status = intent.getIntExtra("status", 0);
        final String error = intent.getStringExtra("error");
        PinLockActivity.LOGGER.debug("handleLoginResult - result = " + ((status == 1) ? "success" : "failure") + "; errorStr = " + (TextUtils.isEmpty(error) ? "EMPTY_STRING" : error));
        switch (status) {
            // Any status not listed below counts as a failure. It is posted to the handler, so the
            // message appears after this call returns.
            default: {
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PinLockActivity.this.unlockPinlockFailed(error);
                    }
                });
                break;
            }
            // All result extras are copied into the activity intent and the PIN lock is disabled.
            // Then AskSSOActivity is started.
            case 5: {
                this.hideGenericProgressDialog();
                Login.getInstance().setCheckSSOWithUser(true);
                final Intent activityIntent = this.getIntent();
                activityIntent.putExtras(intent.getExtras());
                this.setIntent(activityIntent);
                this.unlockPinLockSuccessful();
                this.startActivity(new Intent(this, AskSSOActivity.class));
                break;
            }
            // Username, user id and two-factor hint are copied into the activity intent, marked as
            // reauth, for the two-factor fragment shown next. The screen stays open.
            case 4: {
                final Intent activityIntent = this.getIntent();
                activityIntent.putExtra("username", intent.getStringExtra("username"));
                activityIntent.putExtra("userid", intent.getIntExtra("userid", 0));
                activityIntent.putExtra("two_factor_hint", intent.getStringExtra("two_factor_hint"));
                activityIntent.putExtra("reauth", true);
                this.setIntent(activityIntent);
                this.showFragment("TWO_FACTOR_FRAGMENT_TAG");
                break;
            }
            // Success is also posted, so unlocking runs after this method returns.
            case 1: {
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PinLockActivity.this.unlockPinLockSuccessful();
                    }
                });
                break;
            }
        }
        return false;
    }
    
    @Override
    public String getRegistrationTag() {
        return null;
    }
    
    @Override
    public String getLoginTag() {
        return null;
    }
    
    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }
    
    @Override
    public void logoutAction() {
    }
    
    @Override
    public void handleLoginSuccess(final AppAccount appAccount, final boolean loginWithSmartLockCredentials) {
    }
    
    @Override
    public void exitActivityOnSuccessfulLogin() {
    }
    
    @Override
    public void showRegisterError(final String message) {
    }
    
    static {
        // sTimeLastStopped starts at -1, so killIfNeeded does nothing until a widget cancel is
        // recorded. DEBUG turns on logd only in internal builds.
        LOGGER = Logger.getLogger("PinLockActivity");
        DEBUG = Global.features().isInternalBuild();
        PinLockActivity.sTimeLastStopped = -1L;
        PinLockActivity.sLaunchedFromWidget = false;
    }
    
    /**
     * Launch-intent keys and values. MODE selects verify (0), non-blocking verify (1) or setup
     * (2), and a result may carry RESULT_PINLOCK_DEACTIVATED.
     */
    public static class Extra
    {
        public static final String MODE = "MODE";
        public static final String LAUNCHED_FROM_CAMERA = "LAUNCHED_FROM_CAMERA";
        public static final int MODE_VERIFY_NONBLOCKING = 1;
        public static final int MODE_SETUP = 2;
        public static final int MODE_VERIFY = 0;
        public static final String RESULT_PINLOCK_DEACTIVATED = "RESULT_PINLOCK_DEACTIVATED";
    }
    
    /**
     * Headless fragment with no view. It bridges to BiometricsSubjectHolder, so fingerprint events
     * keep flowing to a single subject across activity recreation.
     */
    public static final class FingerprintFragment extends Fragment
    {
        public static final String TAG = "FingerprintFragment";
        private long mOwnerId;
        @Inject
        @VisibleForTesting
        public BiometricsSubjectHolder mFingerprintSubjectHolder;
        
        public FingerprintFragment() {
            super();
            // Retained, so the same instance and owner id survive configuration changes, and
            // onCreate in the activity finds it again by tag.
            this.setRetainInstance(true);
        }
        
        /**
         * Valid only after onCreate has set the owner id. Events come from the subject that the
         * holder keeps for that id.
         */
        public Observable<BiometricsAuthenticator.AuthenticationEvent> observeFingerprint() {
            return this.mFingerprintSubjectHolder.getSubject(this.mOwnerId);
        }
        
        @Override
        public void onCreate(@Nullable final Bundle bundle) {
            super.onCreate(bundle);
            // The owner id is this instance's hash code. Because the fragment is retained, the id
            // stays the same while the fragment lives.
            this.mOwnerId = this.hashCode();
            Components.INSTANCE.find(this, FingerprintFragmentComponent.class).inject(this);
            this.mFingerprintSubjectHolder.setOwnerId(this.mOwnerId);
        }
        
        @Override
        public void onDestroy() {
            // The subject for this owner is disposed only when the fragment itself is destroyed.
            this.mFingerprintSubjectHolder.dispose(this.mOwnerId);
            super.onDestroy();
        }
        
        /**
         * Pushes the holder's reset event into the same subject that observeFingerprint returns.
         */
        public void resetError() {
            this.mFingerprintSubjectHolder.getSubject(this.mOwnerId).onNext(BiometricsSubjectHolder.getResetEvent());
        }
    }
    
    /**
     * Turns a text change in one PIN box into a call to handleKeyEvent for that box.
     */
    public class PasswordTextWatcher implements TextWatcher
    {
        private TextView mText;
        private boolean mBlockCompletion;
        
        public PasswordTextWatcher(final View view) {
            super();
            this.mBlockCompletion = false;
            this.mText = (TextView)view;
        }
        
        /**
         * Empty text, from delete or clearPins, and non-numeric text, such as the bullet, are both
         * ignored.
         */
        @Override
        public void afterTextChanged(final Editable editable) {
            final String text = editable.toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            final int number = this.getNumber(text);
            if (number != -1) {
                // ignore the text changes made while handling this one
                if (this.mBlockCompletion) {
                    return;
                }
                // The guard is set because handleKeyEvent writes the same digit back into this
                // box, which calls this method again before it returns.
                this.mBlockCompletion = true;
                PinLockActivity.this.handleKeyEvent(this.mText, number);
                this.mBlockCompletion = false;
            }
        }
        
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        }
        
        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        }
        
        /**
         * Returns -1 for any text that doesn't parse as an int after trimming, such as the bullet
         * symbol.
         */
        private int getNumber(final String text) {
            int number = -1;
            try {
                number = Integer.parseInt(text.trim());
            }
            catch (Exception ex) {
                number = -1;
            }
            return number;
        }
    }
}
