/*
 * Runs a single sign-on login in a web view. onCreate reads the service host and login payload
 * from the intent, and loadWebView opens that host's SSO page for the username. handleUrlRedirect
 * watches for the success and failure URLs. Success copies the token into the payload and returns
 * it as RESULT_OK, while failure shows a toast with the code and leaves the page open.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.client.EvernoteSession;
import com.evernote.thrift.TEnum;
import com.evernote.util.ToastUtils;

public class SSOBobActivity extends SSOWebActivity {

    public static final String EXTRA_SERVICE_HOST = "EXTRA_SERVICE_HOST";

    public EvernoteSession.LoginPayload mPayload;
    public String       mServiceHost;

    @Override
    public boolean handleUrlRedirect(String url) {

        LOGGER.debug("handleUrlRedirect(): " + url);

        if (url.startsWith("evernote://business/auth/success")) {

            // The 32-character prefix plus one separator character is skipped, so the token starts
            // at index 33.
            String authToken = url.substring(33);

            Intent data = new Intent();
            mPayload.setAuthToken(authToken);
            mPayload.putIntoIntent(data);

            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }

        else if (url.startsWith("evernote://business/auth/failure")) {

            // Both prefixes are 32 characters long, so the same index 33 leaves only the numeric
            // code.
            String errorString = url.substring(33);
            // A code that is not numeric makes Integer.valueOf throw NumberFormatException.
            SsoLoginFailure.findByValue(Integer.valueOf(errorString));
            ToastUtils.showToast("login failed with code: " + errorString);

            // Returning true marks the URL as handled, and the activity stays open on failure.
            return true;
        }

        return false;
    }

    @Override
    public void loadWebView() {

        // Uri.encode escapes the username, so characters such as @ or spaces can't break the query
        // string.
        String redirectUrl = "https://" + mServiceHost + "/SsoLogin.action?loginName=" + Uri.encode(mPayload.username) + "&source=INLINE";

        LOGGER.debug("loadWebView(): " + redirectUrl);
        mWebView.loadUrl(redirectUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        mServiceHost = intent.getStringExtra(EXTRA_SERVICE_HOST);
        // Both fields are read before super.onCreate, so they are set before the base activity's
        // setup runs.
        mPayload = new EvernoteSession.LoginPayload(intent);

        super.onCreate(savedInstanceState);
    }

    /**
     * Maps the failure codes 1 through 6 to named values. findByValue returns null for any other
     * code, for example 0 or 7.
     */
    public enum SsoLoginFailure implements TEnum {

        UNKNOWN(1), AUTHENTICATION_FAILED(2), NOT_FOUND(3),
        EMAIL_MISMATCH(4), EXPIRED(5), INVALID(6);

        private final int value;

        private SsoLoginFailure(int value) {
          this.value = value;
        }

        /**
         * Get the integer value of this enum value.
         */
        @Override
        public int getValue() {
          return value;
        }

        /**
         * Find the enum type by its integer value.
         * @return null if the value is not found.
         */
        public static SsoLoginFailure findByValue(int value) {
          switch (value) {
            case 1:
              return UNKNOWN;
            case 2:
              return AUTHENTICATION_FAILED;
            case 3:
              return NOT_FOUND;
            case 4:
              return EMAIL_MISMATCH;
            case 5:
              return EXPIRED;
            case 6:
              return INVALID;
            default:
              return null;
          }
        }
    }
}
