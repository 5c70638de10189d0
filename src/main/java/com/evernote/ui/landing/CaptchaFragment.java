/*
 * Shows a captcha image, collects the user's answer and queues a registration request built from
 * that answer and the credentials in the host activity's launch intent. Work is queued as intents
 * on EvernoteService, and the handle* methods receive the result intents. refreshCaptcha asks the
 * activity for registration URLs. handleRegistrationUrlsResult stores those URLs and queues a
 * captcha fetch, and handleCaptchaResult displays the image. submit validates the input before
 * register queues the request, and handleRegistrationResult either logs in with the launch
 * credentials or refreshes the captcha and reports the error. The views looked up in init must
 * exist before any of these run.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * The three bounds let mActivity be used as a fragment activity, an auth activity and a bootstrap
 * provider at once.
 */
public class CaptchaFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity & LandingInterfaces.BootstrapProvider> extends ExtendedAuthFragment<T> implements LandingInterfaces.CaptchaHandler, LandingInterfaces.RegistrationHandler, LandingInterfaces.LoginHandler {
    public static final Logger LOGGER = Logger.getLogger(CaptchaFragment.class);
    /**
     * Trimmed answer captured by submit and sent by register.
     */
    public String mCaptcha;
    /**
     * Set by handleRegistrationUrlsResult and read by getCaptcha, so the URL results must arrive
     * before a captcha can be fetched.
     */
    public String mCaptchaUrl;
    public ImageView mCaptchaImage;
    public EditText mEditCaptcha;
    public ViewGroup mLayout;
    public TextView mLoadingText;
    /**
     * Dispatches by view id: refresh requests a new captcha, register returns to the registration
     * screen, and confirm runs the same submit path as Enter.
     */
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.refresh_captcha) {
                CaptchaFragment.this.refreshCaptcha();
            } else if (id == R.id.register) {
                CaptchaFragment.this.mActivity.showFragment(CaptchaFragment.this.mActivity.getRegistrationTag());
            } else if (id == R.id.confirm) {
                CaptchaFragment.this.submit();
            }
        }
    };
    public View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Enter submits on key-up and consumes both events, and every other key returns false so
            // the EditText still handles it.
            if (KeyEvent.KEYCODE_ENTER != keyCode) {
                return false;
            }
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                CaptchaFragment.this.submit();
            }
            return true;
        }
    };
    public Button mRefreshCaptcha;
    public String mRegistrationUrl;

    public int getDialogId() {
        return 1125;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return init(layoutInflater, viewGroup, bundle);
    }

    /**
     * Only queues the fetch for mCaptchaUrl; the image is not returned here.
     */
    public final void getCaptcha() {
        Intent intent = new Intent("com.obnevio.everconnection.action.GET_CAPTCHA");
        intent.putExtra("captcha_url", this.mCaptchaUrl);
        EvernoteService.enqueue(intent);
    }

    /**
     * Status 1 means success, and a missing status defaults to 0, a failure. On failure the error
     * is logged and the login screen is shown. Dialog 1 is removed in either case, and the method
     * returns false in every case.
     */
    public boolean handleLoginResult(Intent intent) {
        int status = intent.getIntExtra("status", 0);
        String error = intent.getStringExtra("error");
        Logger logger = LOGGER;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("handleLoginStatus()::result=");
        stringBuilder.append(status);
        stringBuilder.append(" mesg=");
        stringBuilder.append(error);
        logger.info(stringBuilder.toString());
        removeDialog(1);
        if (status != 1) {
            LOGGER.error(error);
            this.mActivity.showFragment(this.mActivity.getLoginTag());
        }
        return false;
    }

    /**
     * Extras must be present, since getExtras is dereferenced directly. On status 1 both URLs are
     * stored before getCaptcha, which reads mCaptchaUrl. Otherwise the error text is stored on the
     * activity before dialog 2 is requested.
     */
    public boolean handleRegistrationUrlsResult(Intent intent) {
        Bundle extras = intent.getExtras();
        boolean success = false;
        if (extras.getInt("status", 0) == 1) {
            this.mRegistrationUrl = extras.getString("register_url");
            this.mCaptchaUrl = extras.getString("captcha_url");
            getCaptcha();
            success = true;
        } else {
            this.mActivity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }
        return success;
    }

    /**
     * Credentials for the follow-up login come from the activity's launch intent, the same source
     * register used. On failure, dialog 1 is removed and a new captcha is requested. An error
     * containing the invalid-captcha string is put in dialog 2, any other error returns to
     * registration, and a null error does neither.
     */
    public boolean handleRegistrationResult(Intent intent) {
        boolean success = false;
        Bundle extras = intent.getExtras();
        Bundle launchExtras = this.mActivity.getIntent().getExtras();
        if (extras.getInt("status", 0) == 1) {
            ToastUtils.showToast(R.string.registration_success, Toast.LENGTH_LONG);
            this.mActivity.loginAction(new EvernoteSession.LoginPayload().setUsername(launchExtras.getString("username")).setPassword(launchExtras.getString("password")));
            success = true;
        } else {
            removeDialog(1);
            refreshCaptcha();
            String error = extras.getString("error");
            if (error != null) {
                if (error.contains(this.mActivity.getString(R.string.invalid_captcha))) {
                    this.mActivity.msDialogMessage = error;
                    showDialog(2);
                } else {
                    this.mActivity.showFragment(this.mActivity.getRegistrationTag());
                }
            }
        }
        return success;
    }

    public boolean handleCaptchaResult(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras.getInt("status", 0) == 1) {
            byte[] byteArray = extras.getByteArray("captcha");
            // An empty or undecodable array yields a null bitmap, which leaves the image view
            // blank.
            this.mCaptchaImage.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            this.mCaptchaImage.setVisibility(View.VISIBLE);
            this.mLoadingText.setVisibility(View.GONE);
            this.mRefreshCaptcha.setEnabled(true);
        } else {
            this.mActivity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }
        return false;
    }

    /**
     * Wires the confirm and refresh buttons to the shared click listener and the answer field to
     * the Enter-key listener. Keyboard focus is forced only on a fresh start, meaning no saved
     * state or an empty bundle. A failure there is logged rather than aborting view creation.
     */
    public final View init(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.mLayout = (ViewGroup) layoutInflater.inflate(R.layout.landing_captcha_fragment, viewGroup, false);
        ((Button) this.mLayout.findViewById(R.id.confirm)).setOnClickListener(this.mOnClickListener);
        this.mCaptchaImage = (ImageView) this.mLayout.findViewById(R.id.captcha);
        this.mEditCaptcha = (EditText) this.mLayout.findViewById(R.id.edit_captcha);
        this.mEditCaptcha.setOnKeyListener(this.mOnKeyListener);
        this.mEditCaptcha.requestFocus();
        this.mRefreshCaptcha = (Button) this.mLayout.findViewById(R.id.refresh_captcha);
        this.mRefreshCaptcha.setOnClickListener(this.mOnClickListener);
        this.mLoadingText = (TextView) this.mLayout.findViewById(R.id.loading_text);
        if (bundle == null || bundle.isEmpty()) {
            try {
                Utils.setKeyboardFocus(this.mEditCaptcha);
            } catch (Exception e) {
                LOGGER.error("Utils.setKeyboardFocus() ", e);
            }
        }
        getDialog().setTitle(R.string.captcha_details_title);
        return this.mLayout;
    }

    /**
     * Keyboard focus is dropped before pausing; any error is logged, so the superclass pause
     * always runs.
     */
    public void onPause() {
        try {
            Utils.cancelKeyboardFocus(this.mEditCaptcha);
        } catch (Exception e) {
            LOGGER.error("onPause() ", e);
        }
        super.onPause();
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Registers as the current fragment whatever the dialog mode, and onDestroy clears the slot
     * after the superclass has run.
     */
    public void onResume() {
        super.onResume();
        this.mActivity.setCurrentFragment(this);
    }

    public void onDestroy() {
        super.onDestroy();
        this.mActivity.setCurrentFragment(null);
        LOGGER.info("onDestroy()");
    }

    /**
     * Puts the UI into a loading state and disables refresh until handleCaptchaResult re-enables
     * it. The new captcha comes via the registration URL request, which leads to getCaptcha,
     * rather than through a direct fetch.
     */
    public void refreshCaptcha() {
        this.mCaptchaImage.setVisibility(View.GONE);
        this.mLoadingText.setVisibility(View.VISIBLE);
        this.mEditCaptcha.setText("");
        this.mRefreshCaptcha.setEnabled(false);
        this.mActivity.requestRegistrationUrls();
    }

    /**
     * The answer is trimmed first, so input made only of whitespace counts as blank. Blank input
     * and an unreachable network each set a message and show dialog 2. Dialog 1 is shown and
     * registration queued only when both checks pass.
     */
    public void submit() {
        this.mCaptcha = this.mEditCaptcha.getText().toString().trim();
        if (TextUtils.isEmpty(this.mCaptcha)) {
            this.mActivity.msDialogMessage = this.mActivity.getString(R.string.blank_captcha);
            showDialog(2);
        } else if (Utils.isNetworkUnreachable(this.mActivity)) {
            this.mActivity.msDialogMessage = this.mActivity.getString(R.string.network_is_unreachable);
            showDialog(2);
        } else {
            showDialog(1);
            register();
        }
    }

    /**
     * Everything except the registration URL and the captcha comes from the host's launch intent
     * extras, which must be non-null. The two OpenID flags default to false when absent. The
     * account is attached before the intent is queued.
     */
    public final void register() {
        LOGGER.debug("register()");
        Bundle extras = this.mActivity.getIntent().getExtras();
        Intent intent = new Intent("com.obnevio.everconnection.action.REGISTER");
        intent.putExtra("register_url", this.mRegistrationUrl);
        intent.putExtra("email", extras.getString("email"));
        intent.putExtra("username", extras.getString("username"));
        intent.putExtra("password", extras.getString("password"));
        intent.putExtra("captcha", this.mCaptcha);
        intent.putExtra("EXTRA_OPENID_PAYLOAD", extras.getString("EXTRA_OPENID_PAYLOAD"));
        intent.putExtra("EXTRA_OPENID_SERVICEPROVIDER", extras.getString("EXTRA_OPENID_SERVICEPROVIDER"));
        intent.putExtra("EXTRA_OPENID_TERMS", extras.getBoolean("EXTRA_OPENID_TERMS", false));
        intent.putExtra("EXTRA_OPENID_REGISTER", extras.getBoolean("EXTRA_OPENID_REGISTER", false));
        Global.accountManager().putAccount(intent, this.mActivity.getAccount());
        EvernoteService.enqueue(intent);
    }
}
